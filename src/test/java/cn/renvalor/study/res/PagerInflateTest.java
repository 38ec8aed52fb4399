/*
 * Finds fragment and activity classes by walking the source tree, keeps those that are concrete,
 * of the wanted kind and carry @BindLayout, and opens each one under Robolectric with the app
 * theme. Fragments are added to a plain AppCompatActivity host, while activities are built and set
 * up directly. Every failure goes through classify, which reduces it to its root cause and files
 * it as a resource error or another error; only resource errors fail a test, the rest are printed.
 * Each page gets its own controller, which is paused, stopped and destroyed in a finally block
 * whether or not the page opened.
 */
package cn.renvalor.study.res;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.InflateException;
import cn.renvalor.study.app.R;
import com.andframe.annotation.pager.BindLayout;
import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every Fragment of the app with a {@code @BindLayout} opens in a host activity without a
 * resource error (missing resource, bad attribute, view of the wrong type). Failures of the page's
 * own logic without its extras or server are listed, not failed.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerInflateTest {

    @Test
    public void everyFragmentOpensWithoutResourceError() throws Exception {
        List<String> resourceErrors = new ArrayList<>();
        List<String> otherErrors = new ArrayList<>();
        int opened = 0;
        for (Class<?> type : fragments()) {
            // A new host activity for each fragment, so one fragment's state is not left in the
            // next one's host.
            ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class);
            // The theme is set on the built activity before setup, so it is already in place when
            // onCreate runs.
            host.get().setTheme(R.style.AppTheme);
            try {
                host.setup();
                // Each fragment needs a no-argument constructor; without one,
                // NoSuchMethodException is thrown and filed as another error.
                Fragment fragment = (Fragment) type.getDeclaredConstructor().newInstance();
                // commitNow runs the transaction at once, so the view exists, or the failure has
                // been thrown, before the next line; android.R.id.content is the host's content
                // frame.
                host.get().getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment).commitNow();
                // A fragment that gives no view fails this assert; the AssertionError is caught
                // below and, not being a resource type, lands in otherErrors.
                assertTrue(type.getName(), fragment.getView() != null);
                opened++;
            } catch (Throwable e) {
                classify(type, e, resourceErrors, otherErrors);
            } finally {
                try {
                    // Errors while closing are swallowed so they cannot replace the error already
                    // recorded for the page.
                    host.pause().stop().destroy();
                } catch (Throwable ignored) {
                    // a page that failed to open may not close cleanly
                }
            }
        }
        System.out.println("fragments opened: " + opened + ", failed outside resources: " + otherErrors.size());
        for (String line : otherErrors) {
            System.out.println("  " + line);
        }
        assertTrue(String.join("\n", resourceErrors), resourceErrors.isEmpty());
    }

    @Test
    public void everyActivityOpensWithoutResourceError() throws Exception {
        List<String> resourceErrors = new ArrayList<>();
        List<String> otherErrors = new ArrayList<>();
        int opened = 0;
        // Activities come from the same source scan, under the activity package and filtered to
        // Activity subclasses.
        for (Class<?> type : pagers("cn/renvalor/study/activity", android.app.Activity.class)) {
            ActivityController<? extends android.app.Activity> controller = null;
            try {
                // buildActivity sits inside the try so a failure while building is classified too;
                // controller then stays null and teardown is skipped.
                controller = Robolectric.buildActivity(type.asSubclass(android.app.Activity.class));
                controller.get().setTheme(R.style.AppTheme);
                // setup runs create, start, postCreate, resume and visible, and opened counts only
                // activities that get through all of them.
                controller.setup();
                opened++;
            } catch (Throwable e) {
                classify(type, e, resourceErrors, otherErrors);
            } finally {
                try {
                    if (controller != null) {
                        controller.pause().stop().destroy();
                    }
                } catch (Throwable ignored) {
                    // a page that failed to open may not close cleanly
                }
            }
        }
        System.out.println("activities opened: " + opened + ", failed outside resources: " + otherErrors.size());
        for (String line : otherErrors) {
            System.out.println("  " + line);
        }
        assertTrue(String.join("\n", resourceErrors), resourceErrors.isEmpty());
    }

    /**
     * Files one line of the form "class: RootType message" into resourceErrors or otherErrors.
     */
    private static void classify(Class<?> type, Throwable e, List<String> resourceErrors, List<String> otherErrors) {
        Throwable root = e;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String line = type.getName() + ": " + root.getClass().getSimpleName() + " " + root.getMessage();
        // && binds tighter than ||, so NotFoundException and InflateException always count, while
        // a ClassCastException counts only when its message contains "widget"; a null message
        // becomes "null" through String.valueOf and goes to otherErrors.
        if (root instanceof Resources.NotFoundException || root instanceof InflateException
                || root instanceof ClassCastException && String.valueOf(root.getMessage()).contains("widget")) {
            resourceErrors.add(line);
        } else {
            otherErrors.add(line);
        }
    }

    private static List<Class<?>> fragments() throws Exception {
        return pagers("cn/renvalor/study/fragment", Fragment.class);
    }

    /**
     * Lists classes from source files, not from the class path: each .java file under
     * src/main/java/dir becomes a class name, and sorting gives a stable order in which pages
     * open.
     */
    private static List<Class<?>> pagers(String dir, Class<?> kind) throws Exception {
        // Relative to the working directory, so the test must run from the module root.
        Path base = Paths.get("src/main/java");
        List<String> names;
        try (Stream<Path> files = Files.walk(base.resolve(dir))) {
            // For cn/renvalor/study/fragment/MyPage.java under base the name becomes
            // cn.renvalor.study.fragment.MyPage; separators turn into dots whatever the platform's
            // separator is.
            names = files.filter(p -> p.toString().endsWith(".java"))
                    .map(p -> base.relativize(p).toString().replace(File.separatorChar, '.').replace(".java", ""))
                    .sorted().collect(Collectors.toList());
        }
        List<Class<?>> out = new ArrayList<>();
        for (String name : names) {
            // initialize false loads each class without running its static initialisers; a source
            // file whose class is not compiled throws ClassNotFoundException here and ends the
            // test.
            Class<?> c = Class.forName(name, false, PagerInflateTest.class.getClassLoader());
            // Abstract classes are skipped because newInstance and buildActivity cannot create
            // them, and getAnnotation sees BindLayout only when it is retained at runtime.
            if (kind.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())
                    && c.getAnnotation(BindLayout.class) != null) {
                out.add(c);
            }
        }
        return out;
    }
}
