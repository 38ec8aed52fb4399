/*
 * Base screen for viewing a loaded resource as a PDF document. When the resource arrives, its URL
 * is looked up in the document disk cache: a hit is opened directly, while a miss is downloaded to
 * a temp file, copied into the cache in the background and then opened. Opening builds a pager
 * adapter, switches to landscape for wide pages, wires the page indicator and hides the toolbar
 * after two seconds. Scrolling the app bar fades the toolbar and swaps the main title for the page
 * indicator. Page taps, a popup menu and the back key toggle full screen, jump to bookmarks,
 * share, collect and rotate.
 */
package cn.renvalor.study.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnimationUtils;

import cn.nekocode.toolbarindicator.ToolbarIndicator;
import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.document.DetailDocumentBookmarksFragment;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.Resource;
import cn.renvalor.study.widget.AppBarExpandedLayout;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.Task;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.task.AfDownloader;
import com.andframe.util.android.AfDensity;
import com.valnora.activity.ApStatusActivity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.shockwave.pdfium.PdfDocument;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PdfRendererParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

@BindLayout(R.layout.fragment_detail_document)
@StatusContentViewType(CoordinatorLayout.class)
@StatusBarPadding(R.id.toolbar_fake)
@StatusBarPaddingType(Toolbar.class)
public abstract class DocumentBaseActivity<T extends Resource>
        extends ApStatusActivity<T> implements AppBarLayout.OnOffsetChangedListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Resource id from the launching intent; the name extra below is replaced by the loaded
     * resource's Name when it is empty.
     */
    @InjectExtra("EXTRA_DATA")
    protected String mResId;
    @InjectExtra("EXTRA_DEPUTY")
    protected String mResName;
    @BindView(R.id.fdd_toolbar)
    protected Toolbar mToolbar;
    @BindView
    protected AppBarExpandedLayout mAppBarLayout;
    @BindView
    protected ToolbarIndicator mToolbarIndicator;
    @BindView
    protected PDFViewPager mPdfViewPager;

    /**
     * Set in onTaskLoaded. Collecting, sharing and loadPdfFile all read it.
     */
    protected T mResData;
    protected ApDiskCache mDocumentCache = App.app().getDocumentDiskCache();
    protected PDFPagerAdapter mPdfPagerAdapter;
    protected AfDownloader.DownloadViewerListener mDownloadListener;
    /**
     * Path of the most recent download's temp file, deleted in onDestroy.
     */
    protected String mDownloadPath;
    /**
     * Bookmarks of the open document; when null or empty, the more menu is hidden and the share
     * button is shown instead.
     */
    protected List<PdfDocument.Bookmark> mBookmarks;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Detail wiring runs before base wiring, and subclasses may override either hook.
        onViewCreatedDetail();
        onViewCreatedBase();
    }

    public void onViewCreatedDetail() {
        $(R.id.toolbar_share).clicked(v -> {
            doShareResource();
        });
        $(R.id.toolbar_collect).clicked(v -> {
            doCollectResource();
        });
    }

    protected void doShareResource() {
        AppShareCenter.doShareResource(this, mResData);
    }

    protected void doCollectResource() {
        // Without loaded data the screen reloads instead of calling the service.
        if (mResData == null) {
            onRefresh();
            makeToastShort("数据加载失败...");
            return;
        }
        // Sends 1 to collect when the resource is not yet collected and 0 to uncollect it. The
        // local flag and the checked state are flipped only after the call succeeds.
        $.task().builder(this)
                .working(() -> $.requireBody($.service3.unOrCollectRes(mResData.Id, mResData.IsCollect ? 0 : 1).execute()).parser())
                .success(() -> {
                    mResData.IsCollect = !mResData.IsCollect;
                    if (mResData.IsCollect) {
                        makeToastShort("收藏成功");
                    } else {
                        makeToastShort("取消收藏成功");
                    }
                    $(R.id.toolbar_collect).checked(mResData.IsCollect);
                }).exception(e -> makeToastShort(AfExceptionHandler.tip(e, "收藏操作失败")))
                .post();
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View root) {
        return null;
    }

    public void onDirectoryClick(Directory directory, int pos) {
        // When both positions are zero the entry carries no page, so its list position is used as
        // the page index. Otherwise StartPos is a 1-based page, so StartPos 5 opens pager index 4.
        // Indexes beyond the adapter's page count are ignored, as are entries whose StartPos is
        // zero or less while EndPos is nonzero.
        if (directory.EndPos == 0 && directory.StartPos == 0) {
            if (mPdfPagerAdapter != null && mPdfPagerAdapter.getCount() > pos) {
                mPdfViewPager.setCurrentItem(pos);
                mAppBarLayout.setExpanded(true, true);
            }
        } else if (directory.StartPos > 0) {
            int index = directory.StartPos - 1;
            if (mPdfPagerAdapter != null && mPdfPagerAdapter.getCount() > index) {
                mPdfViewPager.setCurrentItem(index);
                mAppBarLayout.setExpanded(true, true);
            }
        }
    }

    public void onViewCreatedBase() {
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        mToolbarIndicator.setVisibility(View.INVISIBLE);
        // The intent's name fills both the real and the fake toolbar titles before the data loads.
        $(R.id.fdd_title, R.id.toolbar_fake).text(mResName);
        // The bookmark and more buttons start hidden; loadPdfFile reveals one of them once the
        // document is open.
        $(R.id.toolbar_bookmark).gone().clicked(v -> doShowBookmarks());
        $(R.id.toolbar_more).gone().clicked(v -> doShowMoreAction(v));
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDownloadListener = null;
        try {
            if (mPdfPagerAdapter != null) {
                // Closing the adapter releases the opened document. Errors here are only printed,
                // so the temp file below is still removed.
                mPdfPagerAdapter.close();
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The temp file is this screen's own; the disk cache keeps its copy of the document.
        if (mDownloadPath != null) {
            new File(mDownloadPath).delete();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the pager at the full screen height of the new orientation.
        $(mPdfViewPager).height(AfDensity.getHeightPixels());
    }

    @Override
    public void showContent() {
        super.showContent();
        // The fake toolbar stands in only while there is no content; the progress, empty and error
        // states bring it back.
        $(R.id.toolbar_fake).gone();
    }

    @Override
    public void showProgress() {
        super.showProgress();
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showProgress(String message) {
        super.showProgress(message);
        if (mRefreshLayoutManager == null || !mRefreshLayoutManager.isRefreshing()) {
            $(R.id.toolbar_fake).visible();
        }
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        $(R.id.toolbar_fake).visible();
    }

    @Override
    public void showError(String error) {
        super.showError(error);
        $(R.id.toolbar_fake).visible();
    }

    @BindTouch(R.id.toolbar_fake)
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger lift less than 50 dp from the view's left edge closes the screen, and
        // every touch on this view is consumed either way.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (AfDensity.px2dp(event.getX()) < 50) {
                finish();
            }
        }
        return true;
    }

    protected boolean isShowDialog = false;
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        int total = appBarLayout.getTotalScrollRange();
        // offset runs from -total when collapsed to 0 when expanded, so the input runs from 0 to 1
        // and the default accelerate curve squares it. For example, total 200 and offset -100 give
        // 0.5 and a rate of 0.25.
        float rate = new AccelerateInterpolator().getInterpolation((offset + total) * 1.0f / total);
        // The rate scales the alpha of a black background up to 102: a rate of 0.25 gives alpha
        // 25, and a fully expanded bar gives 102.
        mToolbar.setBackgroundColor(((int) (rate * 102)) << 24);
        // Near collapse the toolbar is restored and the main title is shown; near full expansion
        // the page indicator replaces the title. Between 0.1 and 0.9 the title state is left as it
        // is.
        if (rate < 0.1 && isFullScreen()) {
            unFlagFullScreen();
        }
        if (rate < 0.1 && !isMainTitle()) {
            showMainTitle();
        }
        if (rate > 0.9 && isMainTitle()) {
            showPageTitle();
        }
    }

    protected boolean isMainTitle() {
        return $(R.id.fdd_title).isVisible();
    }

    protected void showMainTitle() {
        // Each swap checks the title's visibility first, so repeated offset callbacks do not
        // replay the animations.
        if (!$(R.id.fdd_title).isVisible()) {
            $(mToolbarIndicator).animation(AnimationUtils.makeOutAnimation(getContext(), true)).gone();
            $(R.id.fdd_title).animation(AnimationUtils.makeInAnimation(getContext(), true)).visible();
        }
    }

    protected void showPageTitle() {
        if ($(R.id.fdd_title).isVisible()) {
            $(R.id.fdd_title).animation(AnimationUtils.makeOutAnimation(getContext(), false)).gone();
            $(mToolbarIndicator).animation(AnimationUtils.makeInAnimation(getContext(), false)).visible();
        }
    }

    private void doShowBookmarks() {
        // Choosing a bookmark moves the pager to its page index, narrowed to an int.
        DetailDocumentBookmarksFragment.select(this, mBookmarks, bookmark -> {
            mPdfViewPager.setCurrentItem((int) bookmark.getPageIdx());
        });
    }

    private void doShowMoreAction(View v) {
        DisplayMetrics metrics = AfDensity.getDisplayMetrics();
        // The label of the rotation entry follows the current display shape, not the requested
        // orientation.
        boolean landScape = (metrics.widthPixels > metrics.heightPixels);
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        popupMenu.getMenu().add(Menu.NONE, R.id.toolbar_share, Menu.NONE, R.string.share).setIcon(R.mipmap.ic_toolbar_share);
        popupMenu.getMenu().add(Menu.NONE, R.id.toolbar_bookmark, Menu.NONE, "目录").setIcon(R.drawable.ic_toolbar_bookmark_white_24dp);
        if (landScape) {
            // The rotation entry reuses the toolbar_fake id, which onMenuItemClick matches on.
            popupMenu.getMenu().add(Menu.NONE, R.id.toolbar_fake, Menu.NONE, "竖屏").setIcon(R.drawable.ic_toolbar_rotation_white_24dp);
        } else {
            popupMenu.getMenu().add(Menu.NONE, R.id.toolbar_fake, Menu.NONE, "横屏").setIcon(R.drawable.ic_toolbar_rotation_white_24dp);
        }
        // Popup icons show only when the menu is a MenuBuilder that is told to display optional
        // icons.
        if (popupMenu.getMenu() instanceof MenuBuilder) {
            ((MenuBuilder) popupMenu.getMenu()).setOptionalIconsVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    private void prepareDocument(final String url) {
        // The URL is the cache key, the same key used when a finished download is saved.
        File file = mDocumentCache.get(url);
        if (file != null) {
            loadPdfFile(file.getAbsolutePath());
        } else {
            downloadPdfFile(url);
        }
    }

    @Override
    public void onTaskLoaded(T resData) {
        mResData = resData;
        if (TextUtils.isEmpty(mResName)) {
            $(R.id.fdd_title, R.id.toolbar_fake).text(resData.Name);
        }
        $(R.id.fdd_play_count).text("阅读\n%d", resData.PlayCount);
        $(R.id.fdd_collect).gone();
        // 处理获取下来的资源
        prepareDocument(resData.Url);
        postEvent(resData);
    }

    @Override
    public void onTaskFailed(Task task) {
        super.onTaskFailed(task);
    }

    protected void downloadPdfFile(final String url) {
        showProgress();
        // Every download writes to its own temp file in the cache directory.
        String path = mDownloadPath = new File(mDocumentCache.getDirectory(), "download_" + UUID.randomUUID() + ".tmp").getAbsolutePath();
        AfDownloader.download(url, path, mDownloadListener = new AfDownloader.DownloadViewerListener() {
            @Override
            public void onDownloadProgress(AfDownloader.DownloadEntity entity, float baifen, long completed, long total) {
                // Integer percent from byte counts: 512 of 2048 bytes shows 25%.
                DocumentBaseActivity.this.showProgress("已加载" + (100 * completed / total) + "%");
            }

            @Override
            public boolean onDownloadFinish(final AfDownloader.DownloadEntity entity) {
                // The copy into the cache runs as a background task while the temp file is opened
                // at once, so a later visit finds the document in the cache.
                $.task().builder(this).working(() -> {
                    InputStream input = new FileInputStream(new File(entity.DownloadPath));
                    try {
                        mDocumentCache.save(url, input, null);
                    } finally {
                        input.close();
                    }
                }).post();
                // Nothing is loaded once the activity has been recycled.
                if (!DocumentBaseActivity.this.isRecycled()) {
                    DocumentBaseActivity.this.loadPdfFile(entity.DownloadPath);
                }
                return super.onDownloadFinish(entity);
            }

            @Override
            public boolean onDownloadFail(AfDownloader.DownloadEntity entity, String path, Throwable exception) {
                DocumentBaseActivity.this.showError(AfExceptionHandler.tip(exception, "文档加载失败"));
                return super.onDownloadFail(entity, path, exception);
            }
        });
    }

    protected void loadPdfFile(String path) {
        // mResData must already be set, since its Name becomes the adapter's title.
        mPdfPagerAdapter = new PDFPagerAdapter.Builder(getContext())
                .setPdfPath(path)
                .setTitle(mResData.Name)
                .setOnPageClickListener(view -> onPageTapClick())
                .create();
        // An empty error message means the file opened.
        if (TextUtils.isEmpty(mPdfPagerAdapter.getErrorMessage())) {
            // 分析文档尺寸
            PdfRendererParams params = mPdfPagerAdapter.getParams();
            // Pages wider than 1.5 times their height count as wide: 1200 by 700 qualifies,
            // because 1200 exceeds 1050.
            if (params != null && params.getWidth() > (params.getHeight() * 3 / 2)) {
                // Requested orientation 1 is portrait and 0 is landscape. Only a portrait screen
                // is switched, with an explanatory dialog two seconds later, and isShowDialog
                // records that the switch happened.
                if (getRequestedOrientation() == 1) {
                    isShowDialog = true;
                    setRequestedOrientation(0);
                    $.dispatch(2000L, () -> $.dialog(this).builder()
                            .title("横屏提示")
                            .key("DocumentBaseActivity.SCREEN_ORIENTATION_LANDSCAPE")
                            .message("文档的尺寸比较适合横屏阅读，\n我们已经为您切换横屏，\r\n如果想切换会竖屏可以\r\n1.点击屏幕中的文档\r\n2.在弹出的标题右侧点击菜单\r\n3.在弹出的菜单中点击竖屏")
                            .show());
                }
            }
            mPdfViewPager.setAdapter(mPdfPagerAdapter);
            postEvent(mPdfViewPager);
            mToolbarIndicator.setViewPager(mPdfViewPager);
            mToolbarIndicator.setVisibility(View.VISIBLE);
            flagFullScreenTimer();
            showContent();
            mAppBarLayout.setExpanded(true, false);
            mBookmarks = mPdfPagerAdapter.getBookmarks();
            // With bookmarks present, the more menu holds both share and the table of contents, so
            // the separate share button is hidden.
            $(R.id.toolbar_more).visible(mBookmarks != null && mBookmarks.size() > 0);
            $(R.id.toolbar_share).visible(mBookmarks == null || mBookmarks.size() == 0);
        } else {
            showError(mPdfPagerAdapter.getErrorMessage());
        }
    }

    protected  void onPageTapClick() {
        // Full screen means the toolbar is hidden, so each tap on a page toggles the toolbar and
        // the bottom bar together.
        if (isFullScreen()) {
            unFlagFullScreen();
        } else {
            flagFullScreen();
        }
    }

    protected boolean isFullScreen() {
        return !$(mToolbar).isVisible();
    }

    protected void unFlagFullScreen() {
        if (!$(mToolbar).isVisible()) {
            mToolbar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_in));
            mToolbar.setVisibility(View.VISIBLE);
            $(R.id.fdd_page_bottom).animation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in) ).visible();
        }
    }

    protected void flagFullScreen() {
        if ($(mToolbar).isVisible()) {
            Context context = getContext();
            // The delayed call from flagFullScreenTimer does nothing if no context is available
            // when it runs.
            if (context == null) {
                return;
            }
            mToolbar.setAnimation(AnimationUtils.loadAnimation(context, R.anim.top_out));
            mToolbar.setVisibility(View.GONE);
            // The bottom bar becomes INVISIBLE and keeps its space, while the toolbar becomes
            // GONE.
            $(R.id.fdd_page_bottom).animation(AnimationUtils.loadAnimation(context, R.anim.bottom_out)).visibility(View.INVISIBLE);
        }
    }

    protected void flagFullScreenTimer() {
        // Two seconds after a document opens, the toolbar and bottom bar hide unless they are
        // already hidden.
        $.dispatch(() -> {
            flagFullScreen();
        }, 2000L);

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_share) {
            doShareResource();
        } else if (item.getItemId() == R.id.toolbar_bookmark) {
            doShowBookmarks();
        } else if (item.getItemId() == R.id.toolbar_fake){
            // Toggles between landscape and portrait; any requested orientation other than
            // landscape switches to landscape.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
        // Returning false reports the click as not consumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // In landscape the first back press returns to portrait; back leaves the screen only in
        // other orientations.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

}
