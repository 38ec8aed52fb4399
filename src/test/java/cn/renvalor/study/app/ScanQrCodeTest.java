/*
 * Builds the capture screen, hands it a decoded QR result and checks that it finishes with
 * RESULT_OK and the text under EXTRA_RESULT, and posts exactly one QrCodeScanEvent on the default
 * EventBus.
 */
package cn.renvalor.study.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import cn.renvalor.study.activity.ScanQrCodeActivity;
import cn.renvalor.study.event.QrCodeScanEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A decoded code handed to the capture screen reaches the app as a scan. */
@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeTest {

    public final List<QrCodeScanEvent> events = new ArrayList<>();

    @Subscribe
    public void on(QrCodeScanEvent event) {
        events.add(event);
    }

    @Test
    public void decodedResultIsReturnedAndPosted() {
        ScanQrCodeActivity activity = Robolectric.buildActivity(ScanQrCodeActivity.class).setup().get();
        // Registering after the activity is built means only events from handleDecode are counted.
        EventBus.getDefault().register(this);
        try {
            activity.handleDecode(new Result("group:42", null, null, BarcodeFormat.QR_CODE), null);
        } finally {
            // The default bus is static, so unregistering keeps this test instance from receiving
            // later tests' events.
            EventBus.getDefault().unregister(this);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("group:42", shadowOf(activity).getResultIntent().getStringExtra("EXTRA_RESULT"));
        assertEquals(1, events.size());
    }
}
