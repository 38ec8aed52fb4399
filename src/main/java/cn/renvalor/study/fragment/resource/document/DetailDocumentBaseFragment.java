/*
 * Shows a document resource as a PDF in a swipeable pager under a collapsing app bar. When the
 * resource arrives, onTaskLoaded hands its URL to prepareDocument, which opens a cached file
 * directly or downloads to a temp file, opens that, and saves it into the disk cache. loadPdfFile
 * builds the pager adapter, attaches the toolbar page indicator, and reads the PDF bookmarks to
 * decide which toolbar action shows. Toolbar visibility doubles as the full-screen flag, toggled
 * by page taps and by the app bar offset, which also swaps the document title for the page
 * indicator. The directory child page and the bookmark page call back here to move the pager to a
 * chosen page.
 */
package cn.renvalor.study.fragment.resource.document;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.nekocode.toolbarindicator.ToolbarIndicator;
import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.resource.DetailResourceBaseFragment;
import cn.renvalor.study.model.service3.resource.Directory;
import cn.renvalor.study.model.service3.resource.Resource;
import cn.renvalor.study.widget.AppBarExpandedLayout;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindTouch;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.Task;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.task.AfDownloader;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPadding;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;
import com.shockwave.pdfium.PdfDocument;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

/**
 * Generic over the Resource subtype T loaded by the base class, which then calls onTaskLoaded
 * here. It listens to app bar offsets for the title and full-screen swaps, and to popup menu
 * clicks for the more-actions menu.
 */
@BindLayout(R.layout.fragment_detail_document)
@StatusContentViewType(CoordinatorLayout.class)
@StatusBarPadding(R.id.toolbar_fake)
@StatusBarPaddingType(Toolbar.class)
public abstract class DetailDocumentBaseFragment<T extends Resource> extends DetailResourceBaseFragment<T> implements AppBarLayout.OnOffsetChangedListener, PopupMenu.OnMenuItemClickListener {

    @BindView(R.id.fdd_toolbar)
    protected Toolbar mToolbar;
    @BindView
    protected AppBarExpandedLayout mAppBarLayout;
    @BindView
    protected PDFViewPager mPdfViewPager;
    @BindView
    protected ToolbarIndicator mToolbarIndicator;

    /**
     * Assigned by every loadPdfFile call, even when the PDF failed to open, so callers check
     * getCount before paging.
     */
    protected PDFPagerAdapter mPdfPagerAdapter;
    /**
     * Keyed by the document URL; prepareDocument looks files up here and downloadPdfFile saves
     * into it.
     */
    protected ApDiskCache mDocumentCache = App.app().getDocumentDiskCache();
    /**
     * Path of the latest download's temp file; it stays null when the document came from the
     * cache, so onDestroy then deletes nothing.
     */
    protected String mDownloadPath;
    /**
     * Outline read from the opened PDF; it decides whether the more button shows and is handed to
     * the bookmark page.
     */
    protected List<PdfDocument.Bookmark> mBookmarks;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // Kept hidden until loadPdfFile binds it to the pager.
        mToolbarIndicator.setVisibility(View.INVISIBLE);
        $(R.id.fdd_title, R.id.toolbar_fake).text(mResName);
        // Both buttons start gone; loadPdfFile shows the more button only when the PDF has
        // bookmarks.
        $(R.id.toolbar_bookmark).gone().clicked(v-> doShowBookmarks());
        $(R.id.toolbar_more).gone().clicked(this::doShowMoreAction);

        // The pager is given the full screen height so it fills the screen as the app bar
        // collapses above it.
        $(mPdfViewPager).height(AfDensity.getHeightPixels());
        mAppBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from closing the adapter are only printed, so the temp file below is still
        // deleted.
        try {
            if (mPdfPagerAdapter != null) {
                mPdfPagerAdapter.close();
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The temp file is this page's own; the disk cache keeps its copy of the document.
        if (mDownloadPath != null) {
            new File(mDownloadPath).delete();
        }
    }

    /**
     * A directory picks a page in one of two ways. An entry whose StartPos and EndPos are both
     * zero uses its list position as the page index. An entry with StartPos above zero is a
     * 1-based page number, so StartPos 5 goes to page index 4. Any other entry, or an index past
     * the page count, changes nothing.
     */
    public void onDirectoryClick(Directory directory,int pos) {
        if(directory.EndPos ==0 && directory.StartPos ==0){
            if(mPdfPagerAdapter!=null && mPdfPagerAdapter.getCount() > pos) {
                mPdfViewPager.setCurrentItem(pos);
                mAppBarLayout.setExpanded(true,true);
            }
        }else if(directory.StartPos >0){
            int position = directory.StartPos -1;
            if(mPdfPagerAdapter!=null && mPdfPagerAdapter.getCount() > position) {
                mPdfViewPager.setCurrentItem(position);
                mAppBarLayout.setExpanded(true,true);
            }
        }
    }

    @Override
    public void showContent() {
        super.showContent();
        // The fake toolbar covers the progress, empty and error states, when no PDF is shown; it
        // is hidden once content appears.
        $(R.id.toolbar_fake).gone();
    }

    @Override
    public void showProgress() {
        super.showProgress();
        // The fake toolbar is not shown again while a refresh layout is mid-refresh.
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
    public void showError(String message) {
        super.showError(message);
        $(R.id.toolbar_fake).visible();
    }

    @BindTouch(R.id.fdd_close)
    public boolean onTouch(View v, MotionEvent event) {
        // The touch is on the close view, so getX is relative to it. Only an up event within 50 dp
        // of its left edge closes the page: up at 30 dp finishes, up at 80 dp does not. Every
        // touch is consumed.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            if (AfDensity.px2dp(event.getX()) < 50) {
                finish();
            }
        }
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // offset 当 offset=0 表示完全展开
        // offset 当 完全折叠时 offset = -AppBar.Height
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        // The fraction runs from 1 when expanded to 0 when collapsed, and the accelerate
        // interpolator squares it. With range 300 and offset -150 the fraction is 0.5, so alpha is
        // 0.25.
        float alpha = new AccelerateInterpolator().getInterpolation((totalScrollRange + offset) * 1.0f / totalScrollRange);
        // Only the alpha byte is set, so the toolbar turns black at up to 102 of 255 opacity. An
        // alpha of 0.25 gives 25.
        int color = ((int) (alpha * 102)) << 24;
        mToolbar.setBackgroundColor(color);

        // Below 0.1 (fraction under about 0.32) the bar is nearly collapsed, so the toolbar
        // returns and the main title shows. Above 0.9 the page indicator shows. Between the two
        // thresholds nothing switches, so small scrolls do not flicker.
        if (alpha < 0.1 && isFullScreen()) {
            unFlagFullScreen();
        }
        if (alpha < 0.1 && (!isMainTitle())) {
            showMainTitle();
        }
        if (alpha > 0.9 && isMainTitle()) {
            showPageTitle();
        }
    }

    /**
     * The title's visibility is the only record of which header is showing.
     */
    protected boolean isMainTitle() {
        return $(R.id.fdd_title).isVisible();
    }

    protected void showMainTitle() {
        // The guard keeps repeated offset callbacks from restarting the slide animations.
        if (!$(R.id.fdd_title).isVisible()) {
            Animation outAnimation = AnimationUtils.makeOutAnimation(getContext(), true);
            $(mToolbarIndicator).animation(outAnimation).gone();

            Animation inAnimation = AnimationUtils.makeInAnimation(getContext(), true);
            $(R.id.fdd_title).animation(inAnimation).visible();
        }
    }

    protected void showPageTitle() {
        if ($(R.id.fdd_title).isVisible()) {
            Animation outAnimation = AnimationUtils.makeOutAnimation(getContext(), false);
            $(R.id.fdd_title).animation(outAnimation).gone();

            Animation inAnimation = AnimationUtils.makeInAnimation(getContext(), false);
            $(mToolbarIndicator).animation(inAnimation).visible();
        }
    }

    private void doShowBookmarks() {
        // getPageIdx is a long, so it is cast to an int for the pager.
        DetailDocumentBookmarksFragment.select(this, mBookmarks, bookmark -> {
            mPdfViewPager.setCurrentItem((int) bookmark.getPageIdx());
        });
    }

    private void doShowMoreAction(View view) {
        // The popup is rebuilt on each tap with share and contents entries. onMenuItemClick
        // dispatches them by the same ids the toolbar views use.
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        popupMenu.getMenu().add(Menu.NONE, R.id.toolbar_share, 0, R.string.share)
                .setIcon(R.mipmap.ic_toolbar_share);
        popupMenu.getMenu().add(Menu.NONE, R.id.toolbar_bookmark, 0, "目录")
                .setIcon(R.drawable.ic_toolbar_bookmark_white_24dp);
        if (popupMenu.getMenu() instanceof MenuBuilder) {
            // 让弹出菜单显示图标
            ((MenuBuilder) popupMenu.getMenu()).setOptionalIconsVisible(true);
        }
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    private void prepareDocument(String url) {
        // On a cache hit no temp file is made and mDownloadPath is left unchanged.
        File file = mDocumentCache.get(url);
        if (file != null) {
            loadPdfFile(file.getAbsolutePath());
        } else {
            downloadPdfFile(url);
        }
    }

    @Override
    public void onTaskLoaded(T data) {
        mResData = data;
        // The titles are replaced with the loaded name, and the collect control is hidden on this
        // page.
        $(R.id.fdd_title, R.id.toolbar_fake).text(data.Name);

        $(R.id.fdd_play_count).text("阅读\n%d", data.PlayCount);
        $(R.id.fdd_collect).gone();

        // The document load starts before postEvent publishes the loaded resource.
        prepareDocument(mResData.Url);

        postEvent(data);
    }

    @Override
    public void onTaskFailed(Task task) {
        super.onTaskFailed(task);
    }

    protected void downloadPdfFile(String url) {
        showProgress();
        // Every download writes to its own temp file in the cache directory. It is opened from
        // there, then copied into the cache under the URL in a background task.
        String savePath = mDownloadPath = new File(mDocumentCache.getDirectory(), "download_" + UUID.randomUUID() + ".tmp").getAbsolutePath();
        AfDownloader.download(url, savePath, new AfDownloader.DownloadViewerListener() {
            @Override
            public void onDownloadProgress(AfDownloader.DownloadEntity entity, float time, long size, long all) {
                // Integer percent: 512000 of 2048000 bytes gives 25%.
                showProgress("已加载" + (size * 100 / all) + "%");
            }

            @Override
            public boolean onDownloadFinish(AfDownloader.DownloadEntity entity) {
                // If the fragment has left its context, nothing is opened or cached.
                if (getContext() == null) {
                    return false;
                }
                // The temp file is opened at once, so the display does not wait for the cache
                // save.
                loadPdfFile(entity.DownloadPath);
                $.task().builder(this).working(() -> {
                    File downloadFile = new File(entity.DownloadPath);
                    InputStream inputStream = new FileInputStream(downloadFile);
                    try {
                        // Saved under the URL so the next prepareDocument finds it; the stream is
                        // closed in finally even if the save throws.
                        mDocumentCache.save(url, inputStream, null);
                    } finally {
                        inputStream.close();
                    }
                }).post();
                return super.onDownloadFinish(entity);
            }

            @Override
            public boolean onDownloadFail(AfDownloader.DownloadEntity entity, String error, Throwable exception) {
                // The error shows the exception's tip, or a generic load-failed message.
                showError(AfExceptionHandler.tip(exception, "文档加载失败"));
                return super.onDownloadFail(entity, error, exception);
            }
        });
    }

    protected void loadPdfFile(String filePath) {
        // Page taps on the adapter toggle full screen through onPageTapClick.
        mPdfPagerAdapter = new PDFPagerAdapter.Builder(getContext())
                .setPdfPath(filePath)
                .setTitle(mResData.Name)
                .setOnPageClickListener((v) -> onPageTapClick())
                .create();
        // A failed open is reported through getErrorMessage rather than thrown; an empty message
        // means success.
        if (TextUtils.isEmpty(mPdfPagerAdapter.getErrorMessage())) {
            mPdfViewPager.setAdapter(mPdfPagerAdapter);
            postEvent(mPdfViewPager);

            mToolbarIndicator.setViewPager(mPdfViewPager);
            mToolbarIndicator.setVisibility(View.VISIBLE);
            // Schedules the toolbar to hide after the reader has seen the first page.
            flagFullScreenTimer();
            showContent();
            // Snaps the app bar open without animation, so the offset callback starts from the
            // expanded state.
            mAppBarLayout.setExpanded(true, false);

            mBookmarks = mPdfPagerAdapter.getBookmarks();
            // The more menu appears only when bookmarks exist; otherwise share is offered
            // directly.
            $(R.id.toolbar_more).visible(mBookmarks != null && mBookmarks.size() > 0);
            $(R.id.toolbar_share).visible(mBookmarks == null || mBookmarks.size() == 0);
        } else {
            showError(mPdfPagerAdapter.getErrorMessage());
        }
    }

    protected void onPageTapClick() {
        if (isFullScreen()) {
            unFlagFullScreen();
        } else {
            flagFullScreen();
        }
    }

    protected boolean isFullScreen() {
        // Full screen has no field of its own: it means the toolbar is not visible.
        return !$(mToolbar).isVisible();
    }

    protected void unFlagFullScreen() {
        // The toolbar slides in from the top and the bottom bar from the bottom; the guard skips
        // this when already shown.
        if (!$(mToolbar).isVisible()) {
            mToolbar.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.top_in));
            mToolbar.setVisibility(View.VISIBLE);
            $(R.id.fdd_page_bottom).animation(AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in)).visible();
        }
    }

    protected void flagFullScreen() {
        if ($(mToolbar).isVisible()) {
            Context context = getContext();
            // This can run from the delayed dispatch after the fragment has lost its context, so
            // the null check skips the animation then. The bottom bar turns INVISIBLE, not GONE,
            // so it keeps its space.
            if(context != null) {
                mToolbar.setAnimation(AnimationUtils.loadAnimation(context, R.anim.top_out));
                mToolbar.setVisibility(View.GONE);
                $(R.id.fdd_page_bottom).animation(AnimationUtils.loadAnimation(context, R.anim.bottom_out)).visibility(View.INVISIBLE);
            }
        }
    }


    protected void flagFullScreenTimer() {
        // Runs flagFullScreen through $.dispatch with a delay of 2000.
        $.dispatch(this::flagFullScreen, 2000);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_share) {
            doShareResource();
        } else if (item.getItemId() == R.id.toolbar_bookmark) {
            doShowBookmarks();
        }
        // Returning false leaves the click unconsumed after it is handled.
        return false;
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View view) {
        // No refresh layout manager, so mRefreshLayoutManager checks in showProgress see no
        // refresh in progress.
        return null;
    }
}
