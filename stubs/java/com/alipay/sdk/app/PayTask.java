// Stand-in for the Alipay SDK (com.alipay.sdk.app): pays an order through the Alipay app. Alipay is
// not on this device and nothing here takes money, so every payment answers "6001" (cancelled,
// unpaid). Like the real call it blocks, so it must not run on the main thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "没有支付宝客户端，支付未完成");
        result.put("result", "");
        return result;
    }
}
