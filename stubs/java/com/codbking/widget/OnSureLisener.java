// Stand-in for codbking PickTime's OnSureLisener: receives the picked date when "sure" is tapped.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
