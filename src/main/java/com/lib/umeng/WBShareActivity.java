package com.lib.umeng;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
