package cn.renvalor.study;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import com.google.gson.JsonArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * Base of the job tests: the replacement backend on loopback at the manifest's port, fresh from its
 * seed for each test, and helpers that let the app's UI thread and worker threads run.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static StubServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
        server.reset();
    }

    @After
    public void settleAfter() throws Exception {
        settle(200);
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper (and its clock) and lets worker threads post back, for about millis. */
    protected static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the condition holds; fails after 400 rounds and 20 s (a slower machine gets the time). */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        for (int i = 0; (i < 400 || System.currentTimeMillis() < end) && !condition.getAsBoolean(); i++) {
            settle(25);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected static <A extends Activity> A launch(Class<A> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Opens the activity the app started last, as the system would. */
    protected static Activity followStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity started", next != null);
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** The backend user id of a seeded phone. */
    protected static String userId(String phone) {
        return server.userByPhone(phone).get("Id").getAsString();
    }

    /**
     * Grants location and gives the device a GPS fix with this address. The app's location client is a
     * static made with the first App of this JVM and keeps that App's context, while Robolectric makes an
     * App per test: so the fix goes to the client's context (and its geocoder) as well as to this test's.
     */
    protected static void locate(double latitude, double longitude, String address) throws ReflectiveOperationException {
        Object client = field(cn.renvalor.study.$.location, "client");
        Application clientApp = (Application) field(client, "context");
        Address line = new Address(Locale.CHINA);
        line.setAddressLine(0, address);
        shadowOf((Geocoder) field(client, "geocoder")).setFromLocation(Collections.singletonList(line));
        for (Application app : new Application[] {RuntimeEnvironment.getApplication(), clientApp}) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationManager device = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(latitude);
            fix.setLongitude(longitude);
            fix.setTime(System.currentTimeMillis());
            shadowOf(device).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(device).simulateLocation(fix);
        }
        if (cn.renvalor.study.$.location.isStart()) {    // a client an earlier test's page left running listens again
            ((com.amap.api.location.AMapLocationClient) client).startLocation();
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** A copy of a backend table. */
    protected static JsonArray table(String name) {
        synchronized (server) {
            JsonArray rows = server.state().getAsJsonArray(name);
            return rows == null ? new JsonArray() : rows.deepCopy();
        }
    }
}
