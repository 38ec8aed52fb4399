/*
 * Application class that sets up app-wide resources and holds the logged-in user. On init it
 * installs the nine-grid image loader, a document disk cache, the DAO database with its region
 * data, and avatar placeholders. Login, logout, getUserInfo and the save/restore hooks keep
 * mLoginUser, Network.USER_ID and LiveService in step. doQuickMark routes scanned code text to
 * pages or an external viewer, and the push callbacks open pages. The remaining overrides give the
 * framework app-specific status layouts, view queries, dialogs, task executor, update service and
 * exception handler.
 */
package cn.renvalor.study.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.renvalor.study.$;
import cn.renvalor.study.R;
import cn.renvalor.study.activity.IndexMainActivity;
import cn.renvalor.study.activity.IndexSplashActivity;
import cn.renvalor.study.dialog.AppDialogBuilder;
import cn.renvalor.study.event.user.UserInfoUpdatedEvent;
import cn.renvalor.study.event.user.UserLoginEvent;
import cn.renvalor.study.fragment.common.WebViewFragment;
import cn.renvalor.study.fragment.group.GroupScanCheckInFragment;
import cn.renvalor.study.fragment.group.GroupScanJoinFragment;
import cn.renvalor.study.fragment.index.news.NewsDetailFragment;
import cn.renvalor.study.model.database.DaoMaster;
import cn.renvalor.study.model.database.DaoSession;
import cn.renvalor.study.model.database.RegionDao;
import cn.renvalor.study.model.entity.DebugLog;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service.Region;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.network.Network;
import cn.renvalor.study.util.RegionUtil;

import com.andframe.api.Cacher;
import com.andframe.api.DialogBuilder;
import com.andframe.api.pager.Pager;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.service.UpdateService;
import com.andframe.api.task.TaskExecutor;
import com.andframe.api.viewer.Viewer;
import com.andframe.application.AfApp;
import com.andframe.caches.AfJsonCache;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.impl.pager.status.DefaultStatusLayoutManager;
import com.andframe.model.Page;
import com.andframe.task.AfHandlerDataTask;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarTranslucent;
import com.google.gson.Gson;
import com.lib.umeng.UmengApp;
import com.lzy.ninegrid.NineGridView;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.szysky.customize.siv.ImageLoader;
import com.umeng.message.entity.UMessage;
import com.vivo.push.model.UPSNotificationMessage;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 类 名: App
 * 描 述: App基础配置类
 * <p>
 */
public class App extends UmengApp {
    /**
     * Suffix on an image URL asking for a thumbnail; UniversalImageLoader strips it and loads the
     * bare URL at 90x90.
     */
    public static final String TAG_THUMB = "?Thumbnail=true";

    /**
     * Cache key for the marker sent with the next region sync; it starts at the epoch and is
     * replaced by the server's msg after each sync.
     */
    private static final String KEY_LAST_GET_TIME_REGION = "KEY_LASTGETTIME_REGION1";

    /**
     * Database objects built once in initGreenDao; mDaoSession is what dao() returns and stays
     * null until initApp has run.
     */
    private DaoMaster.DevOpenHelper mDaoHelper;
    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;
    private ApDiskCache mDocumentDiskCache;
    /**
     * Signed-in user; null means logged out, as isUserLoggedIn checks. It is carried across
     * process recreation by the save/restore hooks.
     */
    private LoginUser mLoginUser;

    public ApDiskCache getDocumentDiskCache() {
        return mDocumentDiskCache;
    }

    @Override
    protected Class<? extends Activity> getMainActivityClass() {
        return IndexMainActivity.class;
    }

    /**
     * Casts the framework's application instance, so it only works when App is the registered
     * application class.
     */
    public static App app() {
        return (App) get();
    }

    public App() {
        super();
        // Logger output goes through this adapter, which is only added in debug builds.
        if (isDebug()) {
            Logger.addLogAdapter(new AndroidLogAdapter());
            Logger.d("App():" + android.os.Process.myPid());
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void initApp() throws Exception {
        // Super runs first so the framework is ready; initDiskCache may throw IOException, which
        // propagates out of initApp, and initGreenDao must run before anything calls dao().
        super.initApp();
        getWorkspacePath("temp");
        // 九宫格控件相关
        initNineGrid();
        initDiskCache();
        initGreenDao();
        initAvatar();
        if (isDebug()) {
            Logger.i(String.format("Build.ID = %s", Build.ID));
            Logger.i(String.format("Build.TYPE = %s", Build.TYPE));
            Logger.i(String.format("Build.HOST = %s", Build.HOST));
            Logger.i(String.format("Build.USER = %s", Build.USER));
            Logger.i(String.format("Build.DEVICE = %s", Build.DEVICE));
            Logger.i(String.format("Build.DISPLAY = %s", Build.DISPLAY));
            Logger.i(String.format("Build.HARDWARE = %s", Build.HARDWARE));
            Logger.i(String.format("Build.PRODUCT = %s", Build.PRODUCT));
            Logger.i(String.format("Build.BOOTLOADER = %s", Build.BOOTLOADER));
            Logger.i(String.format("Build.FINGERPRINT = %s", Build.FINGERPRINT));
            Logger.json($.gson.toJson(new DebugLog()));
        }
    }

    @Override
    protected void onSaveInstanceState(AfJsonCache outState) {
        super.onSaveInstanceState(outState);
        // Stored under "user" so onRestoreInstanceState can bring the user back after the process
        // is recreated.
        outState.put("user", mLoginUser);
        Logger.d("App::onSaveInstanceState():" + new Gson().toJson(mLoginUser));
    }

    @Override
    protected void onRestoreInstanceState(AfJsonCache outState) {
        super.onRestoreInstanceState(outState);
        mLoginUser = outState.get("user", LoginUser.class);
        Logger.d("App::onRestoreInstanceState():" + new Gson().toJson(mLoginUser));
        // Network.USER_ID has to match the restored user; a null restore leaves it untouched.
        if (mLoginUser != null) {
            Network.USER_ID = mLoginUser.UserId;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (isDebug()) {
            Logger.d("App().finalize:" + android.os.Process.myPid());
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (isDebug()) {
            Logger.d("onTerminate:" + android.os.Process.myPid());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (isDebug()) {
            Logger.d("onLowMemory:" + android.os.Process.myPid());
        }
    }

    private void initAvatar() {
        ImageLoader.getInstance(this).setLoadErrResId(R.mipmap.image_avatar);
        ImageLoader.getInstance(this).setLoadingResId(R.mipmap.image_default);
    }

    @Override
    protected void initLeakCanary() {
        super.initLeakCanary();
    }

    private void initNineGrid() {
        NineGridView.setImageLoader(new UniversalImageLoader());
    }

    private void initDiskCache() throws IOException {
        File file = new File(getExternalCacheDir(), "document");
        mDocumentDiskCache = new ApDiskCache(file, new Md5FileNameGenerator(), 50 * 1024 * 1024);
    }

    private class UniversalImageLoader implements NineGridView.ImageLoader {
        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            // Only URLs with a dot after the first character are checked for a file-type icon; the
            // rest go straight to the image loader.
            if (url.indexOf('.') > 0) {
                String postfix = url.substring(url.lastIndexOf('.') + 1);
                String key = "icon_file_" + postfix.toLowerCase();
                // The suffix is compared in lowercase because the key was lowercased; trimming it
                // turns the example key into "icon_file_pdf".
                if (key.endsWith(TAG_THUMB.toLowerCase())) {
                    key = key.substring(0, key.length() - TAG_THUMB.length());
                }
                // getIdentifier returns 0 when no mipmap of that name exists, so a URL without a
                // matching icon falls through to a normal image load.
                int identifier = App.app().getResources()
                        .getIdentifier(App.app().getPackageName() + ":mipmap/" + key, null, null);
                if (identifier > 0) {
                    $.query(imageView).image(identifier);
                    return;
                }
            }
            // Here the suffix must match exactly; the thumbnail is requested with the suffix
            // removed and decoded at 90x90.
            if (url.endsWith(TAG_THUMB)) {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url.substring(0, url.length() - TAG_THUMB.length()), imageView, new ImageSize(90, 90));
            } else {
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
            }
        }

        @Override
        public Bitmap getCacheImage(String url) {
            // Returns null for every URL, so this loader offers no cached bitmaps.
            return null;
        }
    }

    /**
     * Handles scanned code text: typed codes go to in-app pages, http(s) links open in an external
     * viewer, and anything else shows an invalid-code toast.
     */
    public void doQuickMark(Pager pager, String result) {// 处理二维码功能
        // Typed codes look like TYPE{#}CODE or TYPE{#}CODE{#}EXTRA, e.g. "GROUP{#}42" gives type
        // GROUP and code 42; split drops trailing empty pieces, so "NEWS{#}" has one part and
        // falls to the URL check.
        String[] parts = result.split("\\{#\\}");
        if (parts.length == 2 || parts.length == 3) {
            String code = parts[1];
            String type = parts[0];
            if (TextUtils.equals("RES", type) || TextUtils.equals("GROUP", type)) {
                // RES and GROUP codes are resolved by the server while a wait dialog shows on the
                // pager; the parsed result then opens its own page.
                $.task().builder(this)
                        .wait(pager, "识别二维码")
                        .load(() -> $.requireBody($.service3.getScanData(type, code).execute()).parser())
                        .loadSuccess(resource -> resource.startPager(pager))
                        .post();
            } else if (TextUtils.equals("SIGN-ENTER", type) || TextUtils.equals("SIGN-EXIT", type)) {
                // Check-in codes pass the code as EXTRA_MAIN and the SIGN-ENTER or SIGN-EXIT type
                // as EXTRA_DATA.
                pager.startFragment(GroupScanCheckInFragment.class, "EXTRA_MAIN" ,code,"EXTRA_DATA", type);
            } else if (TextUtils.equals("NEWS", type)) {
                // News codes fetch the article with a zero page, then open the detail page by the
                // returned Id.
                $.task().builder(this)
                        .wait(pager, "识别二维码")
                        .load(() -> $.requireBody($.service3.getNewsInfo(code, ServicePage.from(new Page(0, 0))).execute()).parser())
                        .loadSuccess(info -> pager.startFragment(NewsDetailFragment.class, "EXTRA_DATA", info.Id))
                        .post();
            } else if (TextUtils.equals("ADD-GROUP", type)) {
                // The optional third part becomes EXTRA_DEPUTY; with only two parts it is null.
                pager.startPager(GroupScanJoinFragment.class, "EXTRA_DATA", parts[1], "EXTRA_DEPUTY", parts.length > 2 ? parts[2] : null);
            } else {
                // Any other typed code goes to the web view page, with the code as data and the
                // type as deputy.
                pager.startFragment(WebViewFragment.class, "EXTRA_DATA", code, "EXTRA_DEPUTY", type);
            }
        } else if (result.startsWith("https://") || result.startsWith("http://")) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri uri = Uri.parse(result);
            intent.setData(uri);
            // The activity is started from the application context, not an activity, so NEW_TASK
            // is required.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            pager.makeToastShort("无效的二维码");
        }
    }

    @Override
    public void startForeground() {
        // Bringing the app to the foreground goes through the splash screen.
        $.pager().startForeground(IndexSplashActivity.class);
    }

    @Override
    protected void onMessageNewsClick(UMessage msg, String resId) {
        // A tapped news push opens the news detail page for resId.
        $.pager().startFragment(NewsDetailFragment.class, "EXTRA_DATA", resId);
    }

    @Override
    public void onVivoMessageClicked(UPSNotificationMessage message) {
        // This push click only brings the main activity forward; the message contents are not
        // read.
        $.pager().startForeground(IndexMainActivity.class);
    }

    private void initGreenDao() {
        // Database file is notes-db, opened writable here on the calling thread.
        mDaoHelper = new DaoMaster.DevOpenHelper(this, "notes-db", null);
        mDaoMaster = new DaoMaster(mDaoHelper.getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();

        RegionDao regionDao = mDaoSession.getRegionDao();
        // An empty region table is seeded from bundled data, a filled one is synced incrementally
        // from the server; both run as background tasks.
        if (regionDao.count() == 0) {
            initRegionWidthAssets(regionDao);
        } else {
            updateRegionWidthService(regionDao);
        }
    }

    private void updateRegionWidthService(RegionDao regionDao) {
        $.task().builder(this).working(() -> {
            // 更新区域信息
            Cacher cache = $.cache();
            // With no stored marker the sync asks for all changes since the epoch.
            String regiontime = cache.getString(KEY_LAST_GET_TIME_REGION, AfDateFormat.format("yyyy-MM-dd HH:mm:ss.000", new Date(0)));
            ApiResult<List<Region>> result = $.service3.regions(regiontime).execute().body();
            // A null body leaves the marker unchanged, so the next launch retries from the same
            // point.
            if (result != null) {
                for (Region region : result.parser()) {
                    // Flagged regions are deleted by Code, others inserted or overwritten; a
                    // failing row is logged and skipped so the rest still apply.
                    if (region.isFlagDelete()) {
                        regionDao.deleteByKey(region.Code);
                    } else {
                        try {
                            regionDao.insertOrReplace(region);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The server's msg field becomes the marker for the next sync.
                cache.put(KEY_LAST_GET_TIME_REGION, result.msg);
            }
        }).post();
    }

    private void initRegionWidthAssets(RegionDao regionDao) {
        $.task().builder(this).working(() -> {
            // Seeding happens in one transaction, and the marker is reset to the epoch so the next
            // launch's sync fetches every server change.
            regionDao.insertInTx(RegionUtil.allRegion(getResources()));
            $.cache().put(KEY_LAST_GET_TIME_REGION, AfDateFormat.format("yyyy-MM-dd HH:mm:ss.000", new Date(0)));
        }).post();
    }

    public DaoSession dao() {
        return mDaoSession;
    }

    public LoginUser getLoginUser() {
        return mLoginUser;
    }

    @Override
    public boolean isUserLoggedIn() {
        return mLoginUser != null;
    }

    /**
     * A null user only clears the field; Network.USER_ID, the sign-in hooks and LiveService are
     * left as they were.
     */
    public void login(LoginUser user) {
        mLoginUser = user;
        if (user != null) {
            Network.USER_ID = user.UserId;
            onUserSignIn(user.UserId);
            loadMessageCount(user.UserId);
            startService(new Intent(this, LiveService.class));
        }
    }

    public void logout() {
        // Does nothing when no user is logged in.
        if (isUserLoggedIn()) {
            mLoginUser = null;
            UserLoginTask.clearCache();
            $.event().post(new UserLoginEvent(null));
            if (Network.USER_ID != null) {
                // The server logout runs in the background and USER_ID is cleared only in its
                // fina11y step, so the logout request can still carry the id.
                $.task().builder(this)
                        .working(() -> $.service3.logout())
                        .fina11y(() -> Network.USER_ID = null)
                        .post();
            }
            onUserSignOff();
            stopService(new Intent(this, LiveService.class));
        }
    }

    /**
     * Falls back from the in-memory user to the cached login, which is logged in again; if both
     * are missing the error is reported and a placeholder with an empty UserId is returned instead
     * of null.
     */
    public UserInfo getUserInfo() {
        if (mLoginUser != null) {
            return mLoginUser.UserInfo;
        }
        LoginUser user = UserLoginTask.cacheForLoginUser();
        if (user != null) {
            Network.USER_ID = user.UserId;
            login(user);
            return user.UserInfo;
        }
        AfExceptionHandler.handle("登录信息丢失，无法恢复", "App.getUserInfo");
        return new UserInfo() {
            {
                UserId = "";
            }
        };
    }

    public void setUserInfo(UserInfo info) {
        // Ignored when logged out; otherwise listeners learn of the change through
        // UserInfoUpdatedEvent.
        if (mLoginUser != null) {
            mLoginUser.UserInfo = info;
            $.event().post(new UserInfoUpdatedEvent(info));
        }
    }

    public void requestUpdateUserInfo() {
        if (mLoginUser == null) {
            return;
        }
        // Loads in the background; the result is applied only when the task succeeded and returned
        // non-null info.
        $.task().execute(new AfHandlerDataTask<UserInfo>() {
            @Override
            protected UserInfo onLoadData() throws Exception {
                return $.service3.userInfo();
            }

            @Override
            protected void onHandle(UserInfo result) {
                if (success() && result != null) {
                    setUserInfo(result);
                }
            }
        });
    }

    @Override
    public StatusLayoutManager newStatusManager(Context context) {
        return new DefaultStatusLayoutManager(context) {
            @Override
            public void autoCompletedLayout(){
                super.autoCompletedLayout();
                // Each status layout that exists has its empty-text and progress-logo views set to
                // the app name; layouts that were never created are null and skipped.
                for (View view : Arrays.asList(mEmptyLayout, mErrorLayout, mInvalidNetLayout, mProgressLayout)) {
                    if (view != null) {
                        $.query(view).query(R.id.module_empty_text, R.id.status_progress_logo)
                                .text(AfApp.get().getAppName());
                    }
                }
            }
        };
    }

    /**
     * This and the factories below hand the framework the app's own implementations.
     */
    @Override
    public ViewQuery<? extends ViewQuery> newViewQuery(Viewer viewer) {
        return new AppViewQuery(viewer);
    }

    @Override
    public DialogBuilder newDialogBuilder(Context context) {
        return new AppDialogBuilder(context);
    }

    @Override
    public StatusBarTranslucent defaultStatusBarTranslucent() {
        // Annotation instance built in code as the framework's default status bar setting: black
        // color with a value of 0.
        return new StatusBarTranslucent() {
            @Override
            public Class<? extends Annotation> annotationType() {
                return StatusBarTranslucent.class;
            }

            @Override
            public int color() {
                return android.R.color.black;
            }

            @Override
            public float value() {
                return 0;
            }
        };
    }

    @Override
    public TaskExecutor newTaskExecutor() {
        return AppTaskExecutor.getInstance();
    }

    @Override
    public UpdateService newUpdateService() {
        return new AppUpdateService();
    }

    @Override
    public AfExceptionHandler newExceptionHandler() {
        return new ExceptionHandler();
    }
}
