// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): a pay request.
package com.tencent.mm.sdk.modelpay;

import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String signType;
    public String extData;
    public Options options;

    public static class Options {
        public String callbackClassName;
    }

    /** Every field WeChat needs to identify and verify the order must be present. */
    @Override
    public boolean checkArgs() {
        for (String s : new String[]{appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign}) {
            if (TextUtils.isEmpty(s)) {
                return false;
            }
        }
        return true;
    }
}
