// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): makes the IWXAPI. WeChat itself is not on
// this device, so this stand-in also plays the WeChat client, one that never pays or signs in:
// every request is answered ERR_USER_CANCEL, sent back the way WeChat answers, by starting the
// app's wxapi.WXPayEntryActivity (pay) or wxapi.WXEntryActivity (other requests), whose
// handleIntent hands the BaseResp to its IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    static final String EXTRA_CODE = "_wxapi_baseresp_errcode";
    static final String EXTRA_STR = "_wxapi_baseresp_errstr";
    /** The API level this stand-in reports: the lowest one that takes pay requests. */
    static final int SUPPORT_API = 0x22000001;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORT_API;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req == null || !req.checkArgs()) {
                    return false;
                }
                String entry = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
                try {
                    for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                            PackageManager.GET_ACTIVITIES).activities) {
                        if (info.name.endsWith(entry)) {
                            Intent intent = new Intent().setClassName(app, info.name)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                                    .putExtra(EXTRA_CODE, BaseResp.ERR_USER_CANCEL)
                                    .putExtra(EXTRA_STR, "没有微信客户端，未完成");
                            app.startActivity(intent);
                            return true;
                        }
                    }
                } catch (Exception ignored) {
                }
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_CODE, BaseResp.ERR_USER_CANCEL);
                resp.errStr = intent.getStringExtra(EXTRA_STR);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
