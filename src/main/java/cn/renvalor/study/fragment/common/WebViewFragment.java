/*
 * Shows the page at the injected URL in a WebView under a toolbar, which is titled from the
 * optional injected title. onViewCreated requests the load and configures the settings. It then
 * installs a WebViewClient that turns navigation, errors and finished loads into showProgress,
 * showError and showContent calls. The client's mLoadFailed flag carries a main-frame failure from
 * an error callback to the next onPageFinished. When no title was injected, a WebChromeClient
 * copies short page titles into the toolbar. The add-button popup offers to open the same URL
 * through an ACTION_VIEW intent.
 */
package cn.renvalor.study.fragment.common;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.renvalor.study.app.R;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.pager.status.RefreshLayoutManager;
import com.andframe.api.task.Task;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

@BindLayout(R.layout.fragment_webview)
@StatusBarPaddingType(Toolbar.class)
public class WebViewFragment extends ApStatusFragment {

    @BindView
    protected Toolbar mToolbar;

    @BindView
    protected WebView mWebView;

    @InjectExtra(remark = "链接地址", value = "EXTRA_DATA")
    protected String mUrl;

    @InjectExtra(necessary = false, value = "EXTRA_DEPUTY")
    protected String mTitle;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        mToolbar.setTitle(mTitle);
        mWebView.loadUrl(mUrl);

        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);

        //让WebView支持放大、缩小功能
        settings.setSupportZoom(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content mode exists only from API 21, so older devices keep their default
            // handling of HTTP resources on HTTPS pages.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //隐藏竖直滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        //隐藏水平滚动条
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);

        mWebView.setWebViewClient(new WebViewClient() {
            // This flag belongs to this client instance and is shared by both error overloads and
            // onPageFinished.
            private boolean mLoadFailed;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // In this string overload the URL is loaded in this same view, and true is
                // returned so the WebView does not also handle it.
                showProgress();
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                showProgress();
                // The request overload defers to the default, which lets the WebView load the URL
                // itself, after showing progress.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This overload applies no main-frame check, so any error it reports marks the
                // load failed.
                mLoadFailed = true;
                showError(description);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError e) {
                // Cancelling stops the load on any certificate error instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError e) {
                super.onReceivedError(view, request, e);
                // Failures of subresources such as images or scripts are ignored, so one broken
                // asset does not replace the page with the error state.
                if (!request.isForMainFrame()) {
                    return;
                }
                mLoadFailed = true;
                // WebResourceError.getDescription exists from API 23, so older builds fall back to
                // toString.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showError(e.getDescription().toString());
                } else {
                    showError(e.toString());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished load switches the page to its content state unless it failed.
                if (!mLoadFailed) {
                    showContent();
                }
                // The reset lets a retry after a failure show content again: the failed finish
                // skips showContent, and the next successful finish calls it.
                mLoadFailed = false;
            }
        });

        if (TextUtils.isEmpty(mTitle)) {
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Only titles of 1 to 8 characters are used; for example an 8-character title
                    // is shown, while a 9-character or empty one leaves the toolbar unchanged.
                    if (title != null && title.length() > 0 && title.length() < 9) {
                        mToolbar.setTitle(title);
                    }
                }
            });
        }
    }

    /**
     * Left empty, so a finished task triggers nothing here.
     */
    @Override
    public void onTaskFinish(Task task, Object result) {
    }

    @BindClick(R.id.af_fragment_add_iv)
    private void onAddClick(View view) {
        PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
        // A single item is added, in group 0 at order 0.
        popupMenu.getMenu().add(0, R.id.menu_group_exit, 0, "浏览器打开")
                .setIcon(R.drawable.ic_menu_group_exit_white_24dp);

        popupMenu.setOnMenuItemClickListener(item -> {
            // The catch covers whatever parsing or starting the activity throws, including having
            // no app that handles ACTION_VIEW, and answers with a short toast.
            try {
                Uri uri = Uri.parse(mUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Throwable e) {
                makeToastShort("未安装浏览器");
            }
            // Returning false reports the click as not consumed by this listener.
            return false;
        });
        popupMenu.show();
    }

    @Override
    public RefreshLayoutManager initRefreshLayoutManager(View view) {
        return null;
    }
}
