/*
 * Inflates every XML file under src/main/res/layout through an inflater that carries the app
 * theme, and sorts each failure by its cause chain into one of three lists. Only the
 * resource-error list fails the test; missing view classes and errors from widget code are printed
 * to standard output. Each layout's id comes from the generated R.layout class by reflection, so
 * every file name must match a field there. The helpers walk the cause chain: hasCause checks
 * every link, while root and rootMessage use only the deepest cause.
 */
package cn.renvalor.study.res;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import cn.renvalor.study.app.R;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.view.ContextThemeWrapper;

/**
 * Every app layout inflates (under the app theme) without a missing-resource or bad-attribute
 * error. A layout whose view class is not on the class path yet (a stand-in or own widget still to
 * come) is only listed, not failed.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {

    @Test
    public void everyAppLayoutInflates() throws Exception {
        // The layouts inflate against the app theme, so attributes they take from the theme
        // resolve as they would in the app.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        // The path is relative to the working directory, so the test must run from the module
        // root; a missing directory gives null and fails the assert below.
        String[] names = new File("src/main/res/layout").list();
        assertTrue("no layouts found", names != null && names.length > 0);
        List<String> failed = new ArrayList<>();
        List<String> missingClass = new ArrayList<>();
        List<String> widgetCode = new ArrayList<>();
        int inflated = 0;
        for (String file : names) {
            // replace removes every ".xml" in the name, not only a trailing one; "item_list.xml"
            // becomes "item_list".
            String name = file.replace(".xml", "");
            // This lookup is outside the try, so a file with no matching R.layout field throws
            // NoSuchFieldException and ends the whole test instead of being listed.
            int id = R.layout.class.getField(name).getInt(null);
            try {
                View view;
                try {
                    // With a parent and attachToRoot false, the parent's layout params are applied
                    // but the view is not added; the FrameLayout is thrown away afterwards.
                    view = inflater.inflate(id, new FrameLayout(context), false);
                } catch (android.view.InflateException e) {
                    // Only an InflateException whose message mentions "<merge" is retried; any
                    // other inflate error is rethrown to the outer handler. With attachToRoot true
                    // the inflater returns the FrameLayout, so view is not null.
                    if (e.getMessage() == null || !e.getMessage().contains("<merge")) {
                        throw e;
                    }
                    // A <merge> layout is inflated into the widget that owns it.
                    view = inflater.inflate(id, new FrameLayout(context), true);
                }
                assertTrue(name, view != null);
                inflated++;
            } catch (Throwable e) {
                // The whole chain is searched for a missing class first, so a
                // ClassNotFoundException wrapped in an InflateException is listed here and not
                // among resource errors.
                if (hasCause(e, ClassNotFoundException.class) || hasCause(e, NoClassDefFoundError.class)) {
                    missingClass.add(name + ": " + rootMessage(e));
                } else if (isResourceError(root(e))) {
                    failed.add(name + ": " + rootMessage(e));
                } else {
                    // A widget's own code failing outside the app (e.g. no AfApp in this test).
                    widgetCode.add(name + ": " + rootMessage(e));
                }
            }
        }
        System.out.println("layouts inflated: " + inflated + ", waiting for view classes: " + missingClass.size());
        for (String m : missingClass) {
            System.out.println("  " + m);
        }
        System.out.println("widget code that needs the app: " + widgetCode.size());
        for (String m : widgetCode) {
            System.out.println("  " + m);
        }
        // Only resource errors fail the test, and the message lists each one with its root
        // exception.
        assertTrue("layouts that fail to inflate:\n" + String.join("\n", failed), failed.isEmpty());
    }

    /**
     * Checks e itself and then each cause in turn, using isInstance so subclasses of type also
     * match.
     */
    private static boolean hasCause(Throwable e, Class<? extends Throwable> type) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The exception types counted as a broken layout or resource rather than as failing widget
     * code; callers pass only a root cause.
     */
    private static boolean isResourceError(Throwable t) {
        return t instanceof android.content.res.Resources.NotFoundException
                || t instanceof android.view.InflateException
                || t instanceof UnsupportedOperationException
                || t instanceof ClassCastException
                || t instanceof NumberFormatException
                || t instanceof org.xmlpull.v1.XmlPullParserException;
    }

    /**
     * Follows getCause down to the deepest throwable; the self-cause check stops at a throwable
     * that names itself as its cause.
     */
    private static Throwable root(Throwable e) {
        Throwable t = e;
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }

    /**
     * Formats the root cause as its simple class name and message; the message part reads "null"
     * when getMessage returns null.
     */
    private static String rootMessage(Throwable e) {
        Throwable t = root(e);
        return t.getClass().getSimpleName() + " " + t.getMessage();
    }
}
