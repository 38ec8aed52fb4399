// Stand-in for FlycoDialog's OnBtnClickL: one button's click callback.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
