/* Stand-in for the AndFrame framework AfApp: application start-up, service factories, meta-data and paths. */
package com.andframe.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.andframe.api.DialogBuilder;
import com.andframe.api.Toaster;
import com.andframe.api.pager.PagerManager;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.service.UpdateService;
import com.andframe.api.task.TaskExecutor;
import com.andframe.api.viewer.Viewer;
import com.andframe.caches.AfJsonCache;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfDialogBuilder;
import com.andframe.impl.pager.AfPagerManager;
import com.andframe.impl.pager.status.DefaultStatusLayoutManager;
import com.andframe.impl.refresh.DefaultRefreshLayoutManager;
import com.andframe.impl.toaster.AfToaster;
import com.andframe.impl.viewer.AfViewQuery;
import com.andframe.task.AfTaskExecutor;

import java.io.File;

public class AfApp extends Application {

    private static final String STATE_NAME = "AfApp.state";
    private static AfApp app;
    private static Thread.UncaughtExceptionHandler sSystemHandler;
    private static Thread.UncaughtExceptionHandler sHandler;
    private static final ThreadLocal<Boolean> sHandling = new ThreadLocal<>();

    private PagerManager mPagerManager;
    private AfExceptionHandler mExceptionHandler;
    private TaskExecutor mTaskExecutor;
    private UpdateService mUpdateService;
    private Toaster mToaster;
    private Boolean mDebug;

    public AfApp() {
        app = this;
    }

    public static AfApp get() {
        return app;
    }

    public static AfApp getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        try {
            initApp();
        } catch (Throwable e) {
            AfExceptionHandler.handle(e, "AfApp.initApp");
        }
        if (Thread.getDefaultUncaughtExceptionHandler() != sHandler || sHandler == null) {
            sSystemHandler = Thread.getDefaultUncaughtExceptionHandler();
            // Installed after initApp, in front of any handler the SDKs set there (again if the host replaced it); it reports through the exception handler of the current app.
            Thread.setDefaultUncaughtExceptionHandler(sHandler = (thread, ex) -> {
                if (sHandling.get() != null) {
                    return; // a handler the SDKs chained back to us
                }
                sHandling.set(true);
                try {
                    AfApp current = AfApp.get();
                    if (current != null) {
                        current.getExceptionHandler().uncaughtException(thread, ex);
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (sSystemHandler != null) {
                        sSystemHandler.uncaughtException(thread, ex);
                    }
                } finally {
                    sHandling.remove();
                }
            });
        }
        AfJsonCache state = new AfJsonCache(this, STATE_NAME);
        if (state.getBoolean(STATE_NAME, false)) {
            state.remove(STATE_NAME);
            try {
                onRestoreInstanceState(state);
            } catch (Throwable e) {
                AfExceptionHandler.handle(e, "AfApp.onRestoreInstanceState");
            }
        }
    }

    protected void initApp() throws Exception {
    }

    protected void initLeakCanary() {
    }

    /** Called by the pagers when the system saves their state: keeps app state across process death. */
    public void onSaveInstanceState() {
        AfJsonCache state = new AfJsonCache(this, STATE_NAME);
        try {
            onSaveInstanceState(state);
            state.put(STATE_NAME, true);
        } catch (Throwable e) {
            AfExceptionHandler.handle(e, "AfApp.onSaveInstanceState");
        }
    }

    protected void onSaveInstanceState(AfJsonCache outState) {
    }

    protected void onRestoreInstanceState(AfJsonCache inState) {
    }

    protected Class<? extends Activity> getMainActivityClass() {
        return null;
    }

    public boolean isUserLoggedIn() {
        return false;
    }

    public boolean isDebug() {
        if (mDebug == null) {
            try {
                mDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (Throwable e) {
                return false;
            }
        }
        return mDebug;
    }

    public String getMetaData(String key) {
        return getMetaData(key, null);
    }

    public String getMetaData(String key, String defValue) {
        Object value = getMetaData().get(key);
        return value == null ? defValue : String.valueOf(value);
    }

    /** The application's manifest meta-data (empty when none). */
    public Bundle getMetaData() {
        try {
            Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (meta != null) {
                return meta;
            }
        } catch (Throwable ignored) {
        }
        return new Bundle();
    }

    /** A directory under the external files dir (or the internal files dir), created when missing. */
    public File getWorkspacePath(String sub) {
        File root = null;
        try {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                root = getExternalFilesDir(null);
            }
        } catch (Throwable ignored) {
        }
        if (root == null) {
            root = getFilesDir();
        }
        File file = sub == null ? root : new File(root, sub);
        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }
        return file;
    }

    public String getAppName() {
        try {
            return getApplicationInfo().loadLabel(getPackageManager()).toString();
        } catch (Throwable e) {
            return getPackageName();
        }
    }

    public String getVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "0.0.0" : info.versionName;
        } catch (Throwable e) {
            return "0.0.0";
        }
    }

    // ---- shared services, one per application instance ----

    public PagerManager getPagerManager() {
        if (mPagerManager == null) {
            mPagerManager = newPagerManager();
        }
        return mPagerManager;
    }

    public AfExceptionHandler getExceptionHandler() {
        if (mExceptionHandler == null) {
            mExceptionHandler = newExceptionHandler();
        }
        return mExceptionHandler;
    }

    public TaskExecutor getTaskExecutor() {
        if (mTaskExecutor == null) {
            mTaskExecutor = newTaskExecutor();
        }
        return mTaskExecutor;
    }

    public UpdateService getUpdateService() {
        if (mUpdateService == null) {
            mUpdateService = newUpdateService();
        }
        return mUpdateService;
    }

    public Toaster getToaster() {
        if (mToaster == null) {
            mToaster = newToaster(this);
        }
        return mToaster;
    }

    // ---- factories, overridden by the app ----

    public PagerManager newPagerManager() {
        return new AfPagerManager();
    }

    public AfExceptionHandler newExceptionHandler() {
        return new AfExceptionHandler();
    }

    public TaskExecutor newTaskExecutor() {
        return new AfTaskExecutor();
    }

    public UpdateService newUpdateService() {
        return null;
    }

    public StatusLayoutManager newStatusManager(Context context) {
        return new DefaultStatusLayoutManager(context);
    }

    public RefreshLayoutManager newRefreshManager(Context context) {
        return new DefaultRefreshLayoutManager(context);
    }

    public ViewQuery<? extends ViewQuery> newViewQuery(Viewer viewer) {
        return new AfViewQuery<>(viewer);
    }

    public DialogBuilder newDialogBuilder(Context context) {
        return new AfDialogBuilder(context);
    }

    public Toaster newToaster(Context context) {
        return new AfToaster(context);
    }
}
