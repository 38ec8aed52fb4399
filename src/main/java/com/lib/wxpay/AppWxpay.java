package com.lib.wxpay;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.andframe.$;
import com.andframe.api.pager.Pager;
import com.andframe.api.task.Task;
import com.andframe.api.task.builder.WaitBuilder;
import com.andframe.application.AfApp;
import com.andframe.exception.AfToastException;
import com.andframe.feature.AfJsoner;
import com.andframe.impl.task.InternalWaitTask;
import com.andframe.impl.task.WaitTaskBuilder;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppWxpay {

    /**
     * Only one payment can be pending; a new pay call replaces it, and onResp clears it.
     */
    private static InternalWaitTask mTask;
    /**
     * Registers at class load with the application context; pay re-creates the API with the
     * current activity.
     */
    static String APPID = AfApp.get().getMetaData("THIRD_WEIXIN_APPID");
    static IWXAPI WXAPI
            = WXAPIFactory.createWXAPI(AfApp.get(), APPID, false);

    static {
        WXAPI.registerApp(APPID);
    }

    public static WaitBuilder pay(PayReq req, Pager pager) {
        WaitBuilder builder = $.task().builder(AppWxpay.class).wait(pager, "");
        // prepare is called again from onResp on success, so it marks success and returns false
        // instead of doing work.
        mTask = new InternalWaitTask((WaitTaskBuilder) builder) {
            @Override
            public boolean prepare() {
                mStatus = Task.Status.success;
                return false;
            }

            @Override
            public void onCancel() {
                mStatus = Task.Status.failed;
            }

        };
        WXAPI = WXAPIFactory.createWXAPI($.pager().currentActivity(), APPID, false);
        WXAPI.registerApp(APPID);

        req.appId = APPID;
        req.packageValue = "Sign=WXPay";
        req.extData = "app data";

        // Invalid arguments finish the task at once: cancel sets the failed status before the
        // exception is attached and delivered.
        if(!req.checkArgs()) {
            mTask.cancel();
            mTask.mException = new AfToastException("参数不正确");
            mTask.handleMessage();
            return builder;
        }

        if(canWxPay()) {
            req.options = new PayReq.Options();
            req.signType = "MD5";
            WXAPI.sendReq(req);
        } else {
            mTask.cancel();
            mTask.mException = new AfToastException("请更新微信客户端");
            mTask.handleMessage();
        }
        return builder;
    }

    /**
     * Maps the WeChat result onto the pending task; with no pending task the response is ignored,
     * including a repeat.
     */
    public static void onResp(BaseResp resp) {
        if(mTask != null) {
            // 0 is success, -1 is reported as a verification failure, and any other code uses
            // errStr or a JSON dump of the response.
            if(resp.errCode == 0){
                mTask.prepare();
            } else if(resp.errCode == -1) {
                mTask.cancel();
                mTask.mException = new AfToastException("验证失败");
            } else {
                mTask.cancel();
                mTask.mException = new AfToastException(
                        TextUtils.isEmpty(resp.errStr) ? "支付失败:"+ AfJsoner.toJson(resp) : resp.errStr);
            }
            mTask.handleMessage();
            mTask = null;
        }
    }

    /**
     * Returns true only if WeChat is installed and reports an API level of at least the fixed
     * minimum; otherwise it shows a toast.
     */
    public static boolean canWxPay() {
        if(!WXAPI.isWXAppInstalled()) {
            Toast.makeText(AfApp.get(), "请更新微信客户端", Toast.LENGTH_SHORT).show();
        } else if(WXAPI.getWXAppSupportAPI() >= 570425345){
            return true;
        } else {
            Toast.makeText(AfApp.get(), "请更新微信客户端", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    public static void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        WXAPI.handleIntent(intent, handler);
    }
}
