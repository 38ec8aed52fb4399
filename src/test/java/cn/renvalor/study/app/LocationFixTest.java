/*
 * Grants location, enables GPS, starts the app's location service under a caller key, feeds the
 * device one fix and checks that getLastLocation is set and that Network's static latitude and
 * longitude hold the fix.
 */
package cn.renvalor.study.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.renvalor.study.$;
import cn.renvalor.study.network.Network;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App's location service reports the position a test sets on the device. */
@RunWith(RobolectricTestRunner.class)
public class LocationFixTest {

    @Test
    public void devicePositionReachesNetworkFields() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before start so the service may listen for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A plain object serves as the key; stop is called with the same object at the end.
        Object caller = new Object();
        $.location.start(caller);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Idling the main looper runs the location callbacks the fix posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull($.location.getLastLocation());
        // A tolerance of 1e-9 accepts only the fix's own values.
        assertEquals(31.23, Network.latitude, 1e-9);
        assertEquals(121.47, Network.longitude, 1e-9);
        $.location.stop(caller);
    }
}
