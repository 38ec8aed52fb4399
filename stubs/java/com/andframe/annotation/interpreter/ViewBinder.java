/* Stand-in for the AndFrame framework ViewBinder: binds @BindView/@BindViewModule fields and listener methods to a view tree. */
package com.andframe.annotation.interpreter;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindCheckedChangeGroup;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindClickType;
import com.andframe.annotation.view.BindItemClick;
import com.andframe.annotation.view.BindLongClick;
import com.andframe.annotation.view.BindLongClickType;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.api.viewer.Viewer;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.impl.viewer.ItemsGridViewWrapper;
import com.andframe.impl.viewer.ItemsListViewWrapper;
import com.andframe.impl.viewer.ItemsRecyclerViewWrapper;
import com.andframe.impl.viewer.ViewerWrapper;
import com.andframe.module.AfViewModuler;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewBinder {

    public static void doBind(Viewer viewer) {
        doBind(viewer, viewer);
    }

    public static void doBind(Object target) {
        if (target instanceof Viewer) {
            doBind(target, (Viewer) target);
        }
    }

    /** Binds the fields, then the listeners, then calls the @BindViewCreated methods (base class first). */
    public static void doBind(Object target, Viewer root) {
        if (target == null || root == null) {
            return;
        }
        List<Field> fields = ReflecterUtil.fields(target.getClass());
        List<Method> methods = ReflecterUtil.methods(target.getClass());
        for (Field field : fields) {
            try {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind != null) {
                    bindView(target, field, bind.value(), root);
                }
                BindViewModule module = field.getAnnotation(BindViewModule.class);
                if (module != null) {
                    bindModule(target, field, module.value(), root);
                }
            } catch (Throwable e) {
                AfExceptionHandler.handle(e, "ViewBinder.doBind(" + target.getClass().getSimpleName() + "." + field.getName() + ")");
            }
        }
        for (Method method : methods) {
            try {
                bindMethod(target, method, root);
            } catch (Throwable e) {
                AfExceptionHandler.handle(e, "ViewBinder.doBind(" + target.getClass().getSimpleName() + "." + method.getName() + ")");
            }
        }
        for (Method method : methods) {
            if (method.isAnnotationPresent(BindViewCreated.class)) {
                ReflecterUtil.invoke(target, method);
            }
        }
    }

    /** Views of type under root (root included), depth-first pre-order. */
    public static <V> List<V> findByType(View root, Class<V> type, boolean first) {
        List<V> list = new ArrayList<>();
        collect(root, type, list, first);
        return list;
    }

    private static <V> boolean collect(View view, Class<V> type, List<V> list, boolean first) {
        if (view == null) {
            return false;
        }
        if (type.isInstance(view)) {
            list.add(type.cast(view));
            if (first) {
                return true;
            }
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (collect(group.getChildAt(i), type, list, first)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View find(Viewer root, int id) {
        try {
            return root.findViewById(id);
        } catch (Throwable e) {
            return null;
        }
    }

    private static List<View> views(Viewer root, int[] ids) {
        List<View> list = new ArrayList<>();
        for (int id : ids) {
            View view = find(root, id);
            if (view != null) {
                list.add(view);
            }
        }
        return list;
    }

    private static void bindView(Object target, Field field, int[] ids, Viewer root) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (type.isArray()) {
            Class<?> component = type.getComponentType();
            List<Object> found = new ArrayList<>();
            if (ids.length > 0) {
                for (View view : views(root, ids)) {
                    if (component.isInstance(view)) {
                        found.add(view);
                    }
                }
            } else {
                found.addAll(findByType(root.getView(), component, false));
            }
            Object array = Array.newInstance(component, found.size());
            for (int i = 0; i < found.size(); i++) {
                Array.set(array, i, found.get(i));
            }
            field.set(target, array);
            return;
        }
        Object view = null;
        if (ids.length > 0) {
            View found = find(root, ids[0]);
            view = type.isInstance(found) ? found : null;
        } else {
            List<?> list = findByType(root.getView(), type, true);
            view = list.isEmpty() ? null : list.get(0);
            if (view instanceof View && ((View) view).getId() == View.NO_ID) {
                // A view found by type may have no id in the layout; pagers and fragments need one.
                ((View) view).setId(View.generateViewId());
            }
        }
        if (view != null) {
            field.set(target, view);
        }
    }

    private static void bindModule(Object target, Field field, int[] ids, Viewer root) throws Exception {
        Class<?> type = field.getType();
        if (ItemsViewer.class.isAssignableFrom(type)) {
            View view = ids.length > 0 ? find(root, ids[0]) : null;
            if (view == null && ids.length == 0) {
                List<View> list = findByType(root.getView(), View.class, false);
                for (View item : list) {
                    if (item instanceof RecyclerView || item instanceof AbsListView) {
                        view = item;
                        break;
                    }
                }
            }
            ItemsViewer<?> viewer = newItemsViewer(view);
            if (viewer != null && type.isInstance(viewer)) {
                field.set(target, viewer);
            }
        } else if (AfViewModuler.class.isAssignableFrom(type)) {
            int id = ids.length > 0 ? ids[0] : -1;
            if (id == -1) {
                BindLayout layout = ReflecterUtil.annotation(type, BindLayout.class);
                id = layout == null ? -1 : layout.value();
            }
            View view = id == -1 ? root.getView() : find(root, id);
            if (view == null) {
                return;
            }
            java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object module = constructor.newInstance();
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == View.class && c.getName().startsWith("com.andframe.")) {
                        f.setAccessible(true);
                        f.set(module, view);
                    }
                }
            }
            doBind(module, new ViewerWrapper(view));
            field.set(target, module);
        }
    }

    /** Wraps a RecyclerView, ListView or GridView as an ItemsViewer (null for anything else). */
    public static ItemsViewer<?> newItemsViewer(View view) {
        if (view instanceof RecyclerView) {
            return new ItemsRecyclerViewWrapper((RecyclerView) view);
        } else if (view instanceof ListView) {
            return new ItemsListViewWrapper((ListView) view);
        } else if (view instanceof GridView) {
            return new ItemsGridViewWrapper((GridView) view);
        }
        return null;
    }

    private static void bindMethod(Object target, Method method, Viewer root) {
        BindClick click = method.getAnnotation(BindClick.class);
        if (click != null) {
            for (View view : views(root, click.value())) {
                view.setOnClickListener(clickListener(target, method, click.intervalTime()));
            }
        }
        BindClickType clickType = method.getAnnotation(BindClickType.class);
        if (clickType != null) {
            // A method that takes the MotionEvent gets the touches (it picks ACTION_UP itself).
            boolean touch = java.util.Arrays.asList(method.getParameterTypes()).contains(MotionEvent.class);
            for (Class<? extends View> type : clickType.value()) {
                for (View view : findByType(root.getView(), type, false)) {
                    if (touch) {
                        view.setOnTouchListener((v, e) -> ReflecterUtil.invoke(target, method, v, e) == Boolean.TRUE);
                    } else {
                        view.setOnClickListener(clickListener(target, method, 500));
                    }
                }
            }
        }
        BindLongClick longClick = method.getAnnotation(BindLongClick.class);
        if (longClick != null) {
            for (View view : views(root, longClick.value())) {
                view.setOnLongClickListener(v -> consumed(ReflecterUtil.invoke(target, method, v)));
            }
        }
        BindLongClickType longClickType = method.getAnnotation(BindLongClickType.class);
        if (longClickType != null) {
            for (Class<? extends View> type : longClickType.value()) {
                for (View view : findByType(root.getView(), type, false)) {
                    view.setOnLongClickListener(v -> consumed(ReflecterUtil.invoke(target, method, v)));
                }
            }
        }
        BindTouch touch = method.getAnnotation(BindTouch.class);
        if (touch != null) {
            for (View view : views(root, touch.value())) {
                view.setOnTouchListener((v, event) -> consumed(ReflecterUtil.invoke(target, method, v, event)));
            }
        }
        BindCheckedChangeGroup checked = method.getAnnotation(BindCheckedChangeGroup.class);
        if (checked != null) {
            for (View view : views(root, checked.value())) {
                if (view instanceof RadioGroup) {
                    ((RadioGroup) view).setOnCheckedChangeListener((group, id) -> ReflecterUtil.invoke(target, method, group, id));
                }
            }
        }
        BindItemClick itemClick = method.getAnnotation(BindItemClick.class);
        if (itemClick != null) {
            List<View> list = itemClick.value().length > 0 ? views(root, itemClick.value())
                    : new ArrayList<>(findByType(root.getView(), AdapterView.class, true));
            for (View view : list) {
                AdapterView.OnItemClickListener listener = (parent, v, position, id) ->
                        ReflecterUtil.invoke(target, method, parent, v, position, id);
                if (view instanceof AdapterView) {
                    ((AdapterView<?>) view).setOnItemClickListener(listener);
                } else {
                    ItemsViewer<?> viewer = newItemsViewer(view);
                    if (viewer != null) {
                        viewer.setOnItemClickListener(listener);
                    }
                }
            }
        }
    }

    private static boolean consumed(Object result) {
        return !(result instanceof Boolean) || (Boolean) result;
    }

    private static View.OnClickListener clickListener(Object target, Method method, long interval) {
        return new View.OnClickListener() {
            long last = Long.MIN_VALUE / 2;

            @Override
            public void onClick(View v) {
                // A second click within the interval is dropped (two taps never share one uptime
                // millisecond, so clicks at the very same instant, as a paused test clock gives, pass).
                long now = SystemClock.uptimeMillis();
                if (interval > 0 && now > last && now - last < interval) {
                    return;
                }
                last = now;
                ReflecterUtil.invoke(target, method, v, (MotionEvent) null);
            }
        };
    }
}
