package com.lib.wxpay.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import com.lib.wxpay.AppWxpay;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * Invisible relay: passes the WeChat pay result to AppWxpay and closes itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(this);
		setContentView(layout);
		// handleIntent calls back into onResp, so the result reaches AppWxpay before finish.
		AppWxpay.handleIntent(getIntent(), this);
		finish();
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed because getIntent would otherwise still return the first intent.
        setIntent(intent);
        AppWxpay.handleIntent(getIntent(), this);
    }

    @Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		AppWxpay.onResp(resp);
	}

}
