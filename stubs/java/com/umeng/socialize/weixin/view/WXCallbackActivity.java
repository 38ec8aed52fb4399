// Stand-in for Umeng share (com.umeng.socialize): the activity WeChat returns to after a share or
// sign-in. Nothing is shared to WeChat here, so one that is started has nothing to hand on and
// closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
