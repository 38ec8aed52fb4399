/*
 * Sends vendor push broadcasts to the app's own receivers and checks what App does with them: a
 * registration id becomes the device token, a notification message or click starts an activity,
 * and a registration feedback starts none.
 */
package cn.renvalor.study.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.activity.IndexSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's vendor push receivers run through the push stand-ins into App. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        // setPackage limits the broadcast to receivers in the app's own package.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        // Idling the main looper lets the receivers run before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vivoRegistrationIdBecomesTheDeviceToken() {
        send(new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("regId", "vivo-reg-1"));
        assertEquals("vivo-reg-1", App.app().getDeviceToken());
    }

    @Test
    public void vendorNotificationClicksBringTheAppForward() {
        // A message with a msgId and skipContent opens the main screen directly.
        send(new Intent("com.vivo.pushclient.action.RECEIVE").putExtra("msgId", 7L).putExtra("skipContent", "x"));
        assertEquals(IndexMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // A Meizu message starts at the splash screen instead.
        send(new Intent("com.meizu.flyme.push.intent.MESSAGE"));
        assertEquals(IndexSplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        send(new Intent("com.meizu.flyme.push.intent.REGISTER.FEEDBACK"));
        // Each earlier getNextStartedActivity removed its intent, so null here means the feedback
        // started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
