/*
 * Starts the replacement backend, launches the splash activity and then follows the
 * started-activity intents one screen at a time, for at most six screens. For each screen it lets
 * the app run, draws the window's decor view into a PNG and writes an indented view tree beside
 * it. The screen names reached are printed at the end, and the backend is stopped even when a
 * screen fails.
 */
package cn.renvalor.study;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import cn.renvalor.study.activity.IndexSplashActivity;
import stubserver.StubServer;

/**
 * The start command (README "Start"): boots the app in its host, Robolectric, from the manifest's
 * launcher activity with the replacement backend on loopback, follows each screen the app opens and
 * writes a picture and a view-tree dump of each to target/screens. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The backend port can be set with the stub.server.port system property and defaults to
        // 18080.
        StubServer server = StubServer.start(Integer.getInteger("stub.server.port", 18080));
        File out = new File(System.getProperty("screens.dir", "target/screens"));
        out.mkdirs();
        List<String> reached = new ArrayList<>();
        try {
            Activity activity = Robolectric.buildActivity(IndexSplashActivity.class).setup().get();
            // The loop ends after the sixth screen, or as soon as a screen starts no further
            // activity.
            for (int screen = 1; activity != null && screen <= 6; screen++) {
                // The short settle lets the screen load its content before it is drawn.
                settle(1500);
                String name = screen + "-" + activity.getClass().getSimpleName();
                shoot(activity, new File(out, name));
                reached.add(name);
                // The longer settle gives the screen time to start its successor, for example
                // after a splash delay.
                settle(2500);
                // getNextStartedActivity removes the intent it returns, so each started activity
                // is followed once.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // Building with the started intent passes its extras on to the next screen.
                activity = next == null ? null : (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            server.stop();
        }
        System.out.println("Screens reached (pictures and view trees in " + out + "): " + reached);
    }

    /** Lets the main looper, the app's worker threads and the clock run for the given time. */
    static void settle(long millis) throws InterruptedException {
        // Each round moves the main looper's clock 100 ms and sleeps 20 ms of real time for worker
        // threads; settle(1500) is 15 rounds, about 300 ms of real time.
        for (long t = 0; t < millis; t += 100) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // A final idle runs whatever is still due at the current clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void shoot(Activity activity, File base) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A view that was never laid out reports 0 by 0, and createBitmap rejects a zero size, so
        // each side is at least 1.
        int w = Math.max(decor.getWidth(), 1), h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream fos = new FileOutputStream(base.getPath() + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        try (PrintWriter pw = new PrintWriter(base.getPath() + ".txt", "UTF-8")) {
            dump(decor, "", pw);
        }
    }

    static void dump(View v, String indent, PrintWriter pw) {
        // Views that are invisible or gone are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        pw.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent + "  ", pw);
            }
        }
    }

    /**
     * getResourceEntryName throws for an id that has no resource entry, such as a generated one;
     * the view is then written without a name.
     */
    static String safeName(View v) {
        try {
            return " #" + v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
