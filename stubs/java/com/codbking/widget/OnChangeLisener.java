// Stand-in for codbking PickTime's OnChangeLisener: told of every change of the picked date.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
