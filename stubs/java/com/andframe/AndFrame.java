/* Stand-in for the AndFrame framework facade AndFrame: static entry points to the framework's services. */
package com.andframe;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.andframe.api.Cacher;
import com.andframe.api.DialogBuilder;
import com.andframe.api.Toaster;
import com.andframe.api.pager.PagerManager;
import com.andframe.api.query.ListQuery;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.service.UpdateService;
import com.andframe.api.task.TaskExecutor;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;
import com.andframe.caches.AfPrivateCacher;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.impl.query.AfListQuery;
import com.andframe.impl.viewer.ViewerWrapper;
import com.andframe.task.AfDispatcher;
import com.andframe.task.AfTaskExecutor;

import java.util.Arrays;
import java.util.Collection;

/** Every service is looked up on the running AfApp when asked for, so this class is safe during class init. */
public class AndFrame {

    private static AfApp app() {
        return AfApp.get();
    }

    public static ViewQuery<? extends ViewQuery> query(View... views) {
        View root = views != null && views.length > 0 ? views[0] : null;
        ViewQuery<? extends ViewQuery> query = app().newViewQuery(new ViewerWrapper(root));
        if (views != null && views.length > 1) {
            query.with(views);
        }
        return query;
    }

    public static <T> ListQuery<T> query(Collection<T> collection) {
        return new AfListQuery<>(collection);
    }

    public static <T> ListQuery<T> query(T[] array) {
        return new AfListQuery<>(Arrays.asList(array));
    }

    public static TaskExecutor task() {
        AfApp app = app();
        return app == null ? new AfTaskExecutor() : app.getTaskExecutor();
    }

    public static PagerManager pager() {
        return app().getPagerManager();
    }

    public static UpdateService update() {
        return app().getUpdateService();
    }

    public static AfExceptionHandler error() {
        return app().getExceptionHandler();
    }

    public static Context context(Object owner) {
        if (owner instanceof Context) {
            return (Context) owner;
        } else if (owner instanceof Viewer) {
            return ((Viewer) owner).getContext();
        } else if (owner instanceof Fragment) {
            return ((Fragment) owner).getContext();
        } else if (owner instanceof android.app.Fragment) {
            return ((android.app.Fragment) owner).getActivity();
        } else if (owner instanceof View) {
            return ((View) owner).getContext();
        }
        return app();
    }

    public static DialogBuilder dialog(Context context) {
        return app().newDialogBuilder(context);
    }

    public static DialogBuilder dialog(Object owner) {
        return dialog(context(owner));
    }

    public static Toaster toast() {
        return app().getToaster();
    }

    public static Toaster toast(Object owner) {
        Context context = context(owner);
        return context == null ? toast() : app().newToaster(context);
    }

    public static Cacher cache() {
        return new AfPrivateCacher();
    }

    public static Cacher cache(String name) {
        return new AfPrivateCacher(name);
    }

    public static void dispatch(Runnable runnable) {
        AfDispatcher.dispatch(runnable);
    }

    public static void dispatch(Runnable runnable, long delay) {
        AfDispatcher.dispatch(runnable, delay);
    }

    public static void dispatch(long delay, Runnable runnable) {
        AfDispatcher.dispatch(runnable, delay);
    }
}
