/*
 * Shows one news item by id as a paged comment list whose header holds a WebView with the article
 * HTML and a row of keyword chips. While no news record is held, a load fetches the full record,
 * which carries the first comments; every later load, including refreshes, fetches comments only,
 * so the article is fetched once. After each refresh the comment count, header HTML and keyword
 * chips are filled from that record. Page scripts can set the WebView height through the "App"
 * bridge, and a comment posted from the bottom input dialog triggers a refresh once the server
 * accepts it.
 */
package cn.renvalor.study.fragment.index.news;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.dialog.BottomInputDialog;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.news.NewsInfo;
import cn.renvalor.study.model.service3.resource.Remark;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.Paging;
import com.andframe.api.adapter.AnimatedAdapter;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.util.android.AfDensity;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;
import com.flyco.roundview.RoundViewDelegate;

import java.util.List;
import java.util.Objects;

@ItemsHeader(R.id.news_detail_header)
@StatusContentViewId(R.id.news_detail_comments)
@BindLayout(R.layout.fragment_news_detail)
@StatusBarPaddingType(Toolbar.class)
public class NewsDetailFragment extends ApItemsFragment<Remark> {

    @BindView
    private Toolbar mToolbar;
    @BindView
    private WebView mWebView;

    @BindViewModule(R.id.news_detail_keys)
    private ItemsViewer mItemsViewer;

    /**
     * Extra is optional, so this default title stays when the caller passes none.
     */
    @InjectExtra(necessary = false, value = "EXTRA_DEPUTY")
    private String mTitle = "新闻资讯";

    /**
     * News id sent with every detail, comment-list and comment-post request.
     */
    @InjectExtra("EXTRA_DATA")
    private String mMessageId;

    /**
     * Null until the first load succeeds and never reset here; it picks the endpoint in
     * onTaskLoadList and feeds the header on refresh.
     */
    private NewsInfo mNewsInfo;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mTitle);
        // Hidden at start; onTaskLoadedRefresh shows it only when the adapter holds at least one
        // comment.
        $(R.id.news_detail_comment_count).gone();
        $(R.id.bottomInputBar).clicked(v -> {
            BottomInputDialog.Builder builder = new BottomInputDialog.Builder();
            // Rejects empty text and text shorter than four characters with a toast and returns
            // false; for example "abc" is rejected while "abcd" is posted and true is returned.
            builder.setTitle("输入评论").setHint("评论内容至少四个字").setListener((s, text) -> {
                if (TextUtils.isEmpty(text)) {
                    makeToastShort("请输入评论内容");
                    return false;
                }
                if (text.length() < 4) {
                    makeToastShort("评论内容至少四个字");
                    return false;
                }
                submitTask(text);
                return true;
            }).show(getChildFragmentManager());
        });

        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setVerticalScrollbarOverlay(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setHorizontalScrollbarOverlay(false);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Zero-size UNSPECIFIED specs let the WebView measure to its own content size once
                // the page has loaded.
                int w = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED);
                mWebView.measure(w, h);
            }
        });
        // Exposes this fragment to page scripts as the object App, so a script can call
        // App.resize(height); only methods marked @JavascriptInterface are reachable.
        mWebView.addJavascriptInterface(this, "App");
    }

    @Override
    public void initItemsAnimated(AnimatedAdapter<Remark> adapter) {
        // Comment rows are added without item animation.
        adapter.setEnableAnimated(false);
    }

    /**
     * Bridge calls do not arrive on the UI thread, so the layout change is posted there;
     * getActivity() must be non-null or this throws. The height is scaled by screen density, e.g.
     * 300 at density 2.0 gives 600 px, and the width is the full screen width.
     */
    @JavascriptInterface
    public void resize(final float height) {
        Objects.requireNonNull(getActivity()).runOnUiThread(() -> {
            final ViewGroup.LayoutParams params = new RecyclerView.LayoutParams(
                    getResources().getDisplayMetrics().widthPixels, (int) (height * getResources()
                    .getDisplayMetrics().density));
            mWebView.setLayoutParams(params);

        });
    }

    /**
     * Posts the comment with a wait prompt; on success onRefresh reloads, which goes through
     * listNewsRemark because mNewsInfo is already set, so the new comment appears without
     * re-fetching the article.
     */
    private void submitTask(String content) {
        $.task().builder(this).wait(this, "评论").working(() -> {
            return $.requireBody($.service3.postNewsRemarkInfo(mMessageId,
                    content).execute()).parser();
        }).success(this::onRefresh).post();
    }

    @Override
    public List<Remark> onTaskLoadList(Paging paging) throws Exception {
        // The first load uses the detail endpoint and returns the comments embedded in it; later
        // pages and refreshes use the comment-list endpoint.
        if (mNewsInfo == null) {
            mNewsInfo = $.requireBody($.service3.getNewsInfo(mMessageId,
                    ServicePage.from(paging)).execute()).parser();
            return mNewsInfo.RemarkList;
        }
        return $.requireBody($.service3.listNewsRemark(mMessageId,
                ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public boolean isEmpty(List<Remark> data) {
        // Empty only when there are no comments and no news record, so an article with zero
        // comments still shows its content instead of the empty status.
        return super.isEmpty(data) && mNewsInfo == null;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging taskWithPaging, List<Remark> data) {
        super.onTaskLoadedRefresh(taskWithPaging, data);
        // The count is the number of items the adapter holds after the refresh.
        $(R.id.news_detail_comment_count).text("%d", mAdapter.size())
                .visible(mAdapter.size() > 0);
        if (mNewsInfo != null) {
            // Header HTML is rebuilt on every refresh from the stored record.
            $(mWebView).html(htmlContent(mNewsInfo));
            if (mNewsInfo.KeyList != null && mNewsInfo.KeyList.size() > 0) {
                mItemsViewer.setAdapter(new KeyAdapter(mNewsInfo.KeyList));
                // Tapping a chip opens the search results for that keyword.
                mItemsViewer.setOnItemClickListener((parent, itemView, position, id) -> {
                    startFragment(NewsSearchResultFragment.class, "EXTRA_DATA", mNewsInfo.KeyList
                            .get(position));
                });
                $(mItemsViewer.getItemsView()).visible();
            } else {
                $(mItemsViewer.getItemsView()).gone();
            }
        }
    }

    /**
     * Title, source, publish time and read info are HTML-escaped, while Content is inserted as-is
     * so its own markup renders.
     */
    private String htmlContent(NewsInfo newsInfo) {
        return String.format("<h3>%s</h3>\n<p style='color:#999999'> %s %s %s </p>\n%s",
                htmlText(newsInfo.Title), htmlText(newsInfo.Source), htmlText(newsInfo.PubTime),
                htmlText(newsInfo.ReadInfo), newsInfo.Content);
    }

    private static String htmlText(Object value) {
        // String.valueOf turns a null field into the text "null" before escaping.
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    @Override
    public ItemViewer<Remark> newItemViewer(int position) {
        // Reuses the shared comment row with an empty callback and type 3, and hides its grade
        // view because news comments carry no grade.
        return new ListResCommentAdapter.ResCommentItem(() -> {
        }) {

            {
                type = 3;
            }

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                $(R.id.livc_comment_grade).gone();
            }
        };
    }

    /**
     * Backs the keyword row; each keyword gets its own KeyItem.
     */
    class KeyAdapter extends AfListAdapter<String> {
        KeyAdapter(List<String> data) {
            super(data);
        }

        @Override
        public ItemViewer<String> newItemViewer(int position) {
            return new KeyItem();
        }
    }

    class KeyItem extends AfItemViewer<String> {

        @Override
        protected View onCreateView(ViewGroup parent, Context context) {
            // Builds each keyword chip in code: a rounded text view with a 0.5dp light-grey
            // stroke, grey fill, 5dp padding and 5dp side margins.
            RoundTextView roundTextView = new RoundTextView(context);
            RoundViewDelegate delegate = roundTextView.getDelegate();
            delegate.setStrokeWidth(AfDensity.dp2px(0.5f));
            delegate.setStrokeColor(0xFFDDDDDD);
            delegate.setBackgroundColor(0xFFEEEEEE);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            $.query(roundTextView).padding(5f).layoutParams(params).margin(5f, 0f, 5f, 0f);
            return roundTextView;
        }

        @Override
        public void onBinding(String data, int position) {
            // Binds the keyword text to the chip view.
            $().text(data);
        }
    }
}
