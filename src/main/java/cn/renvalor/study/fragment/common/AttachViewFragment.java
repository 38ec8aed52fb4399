/*
 * Previews an attachment as a PDF. The attachment from the extra becomes the page's loaded data,
 * and onTaskLoaded then downloads its Url to a uniquely named temp file in the document disk cache
 * directory, showing percentage progress meanwhile. When the download finishes, a background task
 * copies the file into the cache keyed by the url, and the file is opened in the PDFViewPager. A
 * failed download shows an error status. mDownloadPath remembers the temp file so that onDestroy
 * can delete it. The toolbar shows the attachment name and has an action that downloads the
 * attachment.
 */
package cn.renvalor.study.fragment.common;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.Attach;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindView;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.task.AfDownloader;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;
import com.nostra13.universalimageloader.cache.disc.impl.ext.ApDiskCache;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

@BindLayout(R.layout.fragment_attach_view)
@StatusContentViewType(PDFViewPager.class)
@StatusBarPaddingType(Toolbar.class)
public class AttachViewFragment extends ApStatusFragment<Attach> {

    @InjectExtra("EXTRA_DATA")
    private Attach mAttach;

    @BindView
    protected Toolbar mToolbar;
    @BindView
    protected PDFViewPager mPdfViewPager;

    protected ApDiskCache mDocumentCache = App.app().getDocumentDiskCache();
    protected PDFPagerAdapter mPdfPagerAdapter;
    protected AfDownloader.DownloadViewerListener mDownloadListener;
    protected String mDownloadPath;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // A null or empty Name falls back to a fixed preview title.
        mToolbar.setTitle(TextUtils.isEmpty(mAttach.Name) ? "附件预览" : mAttach.Name);
        $(R.id.toolbar_action).clicked(v -> mAttach.download());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDownloadPath != null) {
            new File(mDownloadPath).delete();
        }
    }

    @Override
    public Attach onTaskLoading() throws Exception {
        // No request happens here; the attachment is already known, and the actual download starts
        // in onTaskLoaded.
        return mAttach;
    }

    @Override
    public void onTaskLoaded(Attach data) {
        super.onTaskLoaded(data);
        downloadPdfFile(data.Url);
    }

    protected void downloadPdfFile(final String url) {
        showProgress();
        // Every preview downloads to its own temp file, deleted when the page is destroyed.
        String path = mDownloadPath = new File(mDocumentCache.getDirectory(), "download_" + UUID.randomUUID() + ".tmp").getAbsolutePath();
        mDownloadListener = new AfDownloader.DownloadViewerListener() {
            @Override
            public void onDownloadProgress(AfDownloader.DownloadEntity entity, float len, long progress, long total) {
                // The multiplication comes before the integer division, so 512 of 2048 bytes gives
                // 51200 / 2048 = 25 rather than 0.
                AttachViewFragment.this.showProgress("已加载" + progress * 100 / total + "%");
            }

            @Override
            public boolean onDownloadFinish(AfDownloader.DownloadEntity entity) {
                // Keep the downloaded document in the cache under its url
                $.task().builder(this).working(() -> {
                    // The stream is closed in finally even when the cache save throws.
                    InputStream stream = new FileInputStream(new File(entity.DownloadPath));
                    try {
                        mDocumentCache.save(url, stream, null);
                    } finally {
                        stream.close();
                    }
                }).post();
                // The download can finish after this page has been recycled, so the pager is only
                // built while the page is still alive.
                if (!AttachViewFragment.this.isRecycled()) {
                    loadPdfFile(entity.DownloadPath);
                }
                return super.onDownloadFinish(entity);
            }

            @Override
            public boolean onDownloadFail(AfDownloader.DownloadEntity entity, String message, Throwable e) {
                AttachViewFragment.this.showError(AfExceptionHandler.tip(e, "文档加载失败"));
                return super.onDownloadFail(entity, message, e);
            }
        };
        AfDownloader.download(url, path, mDownloadListener);
    }

    protected void loadPdfFile(String pdfPath) {
        mPdfPagerAdapter = new PDFPagerAdapter.Builder(getContext())
                .setPdfPath(pdfPath)
                .setTitle(mAttach.Name)
                .setOnPageClickListener(v -> onPageTapClick())
                .create();
        // An empty error message from the adapter means the file opened. Otherwise that message
        // becomes the error status and the pager gets no adapter.
        if (TextUtils.isEmpty(mPdfPagerAdapter.getErrorMessage())) {
            mPdfViewPager.setAdapter(mPdfPagerAdapter);
            // The pager is also published as an event once it has its adapter.
            postEvent(mPdfViewPager);
            showContent();
        } else {
            showError(mPdfPagerAdapter.getErrorMessage());
        }
    }

    private void onPageTapClick() {

    }
}
