/*
 * Drives both pay modules from a bare AfActivity wrapped in a PagerWrapper. WeChat pay starts its
 * entry activity, which answers with a toast and never calls success. Alipay ends in its exception
 * callback with a cancel message and never calls loadSuccess.
 */
package cn.renvalor.study.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.andframe.activity.AfActivity;
import com.andframe.impl.wrapper.PagerWrapper;
import com.lib.wxpay.AppWxpay;
import com.lib.wxpay.wxapi.WXPayEntryActivity;
import com.study.alipay.AppAlipay;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Both pay modules run whole in App and end unpaid; the success step never runs. */
@RunWith(RobolectricTestRunner.class)
public class PayUnpaidTest {

    @Test
    public void wechatPayComesBackCancelledThroughTheEntryActivity() {
        Activity activity = Robolectric.buildActivity(AfActivity.class).setup().get();
        PayReq req = new PayReq();
        // The chained assignment gives each required request field the same non-empty value.
        req.partnerId = req.prepayId = req.nonceStr = req.timeStamp = req.sign = "x";
        AtomicBoolean paid = new AtomicBoolean();
        AppWxpay.pay(req, new PagerWrapper(activity)).success(() -> paid.set(true)).post();
        // The pay call answers through a started WXPayEntryActivity, and this intent is what gets
        // checked and opened.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Opening the entry activity with that intent delivers the result to the pay module.
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(paid.get());
        // The toast is the only sign of the outcome, so its exact text is checked.
        assertEquals("没有微信客户端，未完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayEndsInTheFailurePath() throws Exception {
        Activity activity = Robolectric.buildActivity(AfActivity.class).setup().get();
        AtomicBoolean paid = new AtomicBoolean();
        AtomicReference<Throwable> failed = new AtomicReference<>();
        AppAlipay.payV2(new PagerWrapper(activity), "order").loadSuccess(r -> paid.set(true))
                .exception(failed::set).post();
        // The exception can arrive later, so the test polls up to 100 times at 50 ms, about 5 s,
        // idling the main looper each time.
        for (int i = 0; i < 100 && failed.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(failed.get());
        assertEquals("支付已取消", failed.get().getMessage());
        assertFalse(paid.get());
    }
}
