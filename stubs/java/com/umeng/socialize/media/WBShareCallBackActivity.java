// Stand-in for Umeng share (com.umeng.socialize): the activity Weibo returns to after a share. No
// Weibo app is here, so one that is started has nothing to hand on and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
