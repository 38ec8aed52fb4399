// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): the answer WeChat returns to the app.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public static final int ERR_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
}
