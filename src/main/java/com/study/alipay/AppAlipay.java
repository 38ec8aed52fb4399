package com.study.alipay;

import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.andframe.$;
import com.andframe.api.pager.Pager;
import com.andframe.api.task.builder.LoadBuilder;
import com.andframe.exception.AfToastException;

import java.util.Map;

/**
 * Alipay payment, the counterpart of AppWxpay: the order string made by the server goes to the
 * Alipay SDK, and only its success status ("9000") lets the builder's loadSuccess run.
 */
public class AppAlipay {

    /**
     * Pays on a worker thread behind a "正在支付..." dialog of the pager. The caller adds loadSuccess
     * (it receives the SDK's result map) and posts the builder. A cancelled or failed payment ends
     * in the builder's failure path with its reason as the toast.
     */
    public static LoadBuilder<Map<String, String>> payV2(Pager pager, String payInfo) {
        return $.task().builder(pager).wait(pager, "支付").load(() -> {
            Map<String, String> result = new PayTask(pager.getActivity()).payV2(payInfo, true);
            String status = result.get("resultStatus");
            if ("9000".equals(status)) {
                return result;
            } else if ("6001".equals(status)) {
                throw new AfToastException("支付已取消");
            } else if ("8000".equals(status) || "6004".equals(status)) {
                throw new AfToastException("支付结果确认中，请稍后查看");
            }
            String memo = result.get("memo");
            throw new AfToastException(TextUtils.isEmpty(memo) ? "支付失败(" + status + ")" : memo);
        });
    }
}
