package com.valnora.activity;

/**
 * The main (home) activity of the com.valnora layer: a back press only leaves it when repeated
 * within two seconds.
 */
public class ApMainActivity extends ApActivity {

    private static final long EXIT_INTERVAL = 2000;

    private long mLastBackPressed;

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        if (now - mLastBackPressed > EXIT_INTERVAL) {
            mLastBackPressed = now;
            makeToastShort("再按一次退出");
            return;
        }
        super.onBackPressed();
    }
}
