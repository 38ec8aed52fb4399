/*
 * Checks that each app class annotated with @BindLayout gets from its inflated layout every view
 * it binds. The test finds classes by walking the source tree, loads them without initializing
 * them, and adds their nested classes. For each class whose annotation names a layout resource, it
 * inflates the layout and walks the class and its app superclasses, checking field and
 * click-method annotations against the view tree. Problems are collected into one list, so a
 * single run reports every mismatch.
 */
package cn.renvalor.study.res;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import cn.renvalor.study.app.R;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindLongClick;
import com.andframe.annotation.view.BindView;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * For every class of the app with {@code @BindLayout(R.layout.x)} (pages and item viewers),
 * its inflated layout holds what the class binds: each {@code @BindView} id with a view of the
 * field's type, one view of the field's type for a {@code @BindView} without id, and each
 * {@code @BindClick}/{@code @BindLongClick} id, the numbers pinned in public.xml included (superclass
 * fields and methods too).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutBindingTest {

    @Test
    public void everyBoundLayoutHoldsWhatItsClassBinds() throws Exception {
        // A theme wrapper lets layouts that use AppTheme attributes inflate.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        List<String> problems = new ArrayList<>();
        int checked = 0;
        for (Class<?> type : appClasses()) {
            BindLayout layout = type.getAnnotation(BindLayout.class);
            // Skips classes without the annotation, and those whose value is a resource of some
            // type other than layout.
            if (layout == null || !"layout".equals(context.getResources().getResourceTypeName(layout.value()))) {
                continue;
            }
            ViewGroup parent = new FrameLayout(context);
            View root;
            try {
                // Inflating without attaching fails for a layout whose root is merge. The catch
                // then retries attached to the FrameLayout, and root becomes that parent.
                root = LayoutInflater.from(context).inflate(layout.value(), parent, false);
            } catch (android.view.InflateException e) {
                root = LayoutInflater.from(context).inflate(layout.value(), parent, true);
            }
            checked++;
            String where = type.getName() + " (" + context.getResources().getResourceEntryName(layout.value()) + ")";
            // Climbs the superclasses only while they are app classes, so framework base classes
            // are not checked.
            for (Class<?> c = type; c != null && isApp(c); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    BindView bind = field.getAnnotation(BindView.class);
                    if (bind == null) {
                        continue;
                    }
                    // An array field is checked by its element type.
                    Class<?> want = field.getType().isArray() ? field.getType().getComponentType() : field.getType();
                    // With no id given, any view of the wanted type anywhere in the tree satisfies
                    // the binding. The tree is searched depth-first.
                    if (bind.value().length == 0) {
                        if (find(root, want) == null) {
                            problems.add(where + ": no " + want.getSimpleName() + " for " + field.getName());
                        }
                    }
                    // Each listed id must exist in the tree and be an instance of the field's
                    // type.
                    for (int id : bind.value()) {
                        View view = root.findViewById(id);
                        if (view == null) {
                            problems.add(where + ": no view " + name(context, id) + " for " + field.getName());
                        } else if (!want.isInstance(view)) {
                            problems.add(where + ": " + name(context, id) + " is " + view.getClass().getSimpleName()
                                    + ", field " + field.getName() + " wants " + want.getSimpleName());
                        }
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    BindClick click = method.getAnnotation(BindClick.class);
                    BindLongClick longClick = method.getAnnotation(BindLongClick.class);
                    // Ids of both click annotations are merged; only their existence is checked,
                    // not their view type.
                    List<Integer> ids = new ArrayList<>();
                    for (int id : click == null ? new int[0] : click.value()) {
                        ids.add(id);
                    }
                    for (int id : longClick == null ? new int[0] : longClick.value()) {
                        ids.add(id);
                    }
                    for (int id : ids) {
                        if (root.findViewById(id) == null) {
                            problems.add(where + ": no view " + name(context, id) + " for click " + method.getName());
                        }
                    }
                }
            }
        }
        System.out.println("bound layouts checked: " + checked);
        // A guard against a scan that found almost nothing, for instance when the source path
        // resolves elsewhere; more than 100 layouts must be checked.
        assertTrue("checked none", checked > 100);
        assertTrue(String.join("\n", problems), problems.isEmpty());
    }

    private static boolean isApp(Class<?> c) {
        return c.getName().startsWith("cn.renvalor.study.");
    }

    /**
     * Falls back to the number when the id has no resource entry name.
     */
    private static String name(Context context, int id) {
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return String.valueOf(id);
        }
    }

    /**
     * Pre-order, depth-first search that returns the first view, itself included, that is an
     * instance of the type.
     */
    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every top-level class of src/main/java/cn/renvalor/study and the classes nested in them. */
    private static List<Class<?>> appClasses() throws Exception {
        // Relative to the working directory, so the test must run from the module's directory.
        Path base = Paths.get("src/main/java");
        List<String> names;
        try (Stream<Path> files = Files.walk(base.resolve("cn/renvalor/study"))) {
            names = files.filter(p -> p.toString().endsWith(".java"))
                    .map(p -> base.relativize(p).toString().replace(File.separatorChar, '.').replace(".java", ""))
                    .collect(Collectors.toList());
        }
        List<Class<?>> out = new ArrayList<>();
        for (String name : names) {
            try {
                // Loaded with initialize=false, so static initializers do not run during the scan.
                addWithNested(Class.forName(name, false, LayoutBindingTest.class.getClassLoader()), out);
            } catch (ClassNotFoundException | NoClassDefFoundError e) {
                // R and friends, or a file that declares no class of its own name
            }
        }
        return out;
    }

    /**
     * Recurses so that nested classes at any depth are checked too.
     */
    private static void addWithNested(Class<?> c, List<Class<?>> out) {
        out.add(c);
        for (Class<?> nested : c.getDeclaredClasses()) {
            addWithNested(nested, out);
        }
    }
}
