/*
 * Shows a trial preview of a document resource: header details, an expandable directory and the
 * first comments. onViewCreated builds the comment adapter with the header layout as its first
 * row. onTaskLoading fetches the resource, and onTaskLoaded fills the header, rebuilds the
 * directory container and loads the comments into that adapter, so onViewCreated has to run first.
 * Buying goes through MinePurchaseFragment; once the resource is bought, either a
 * ResourceBoughtEvent or the resume check on MineBuyResourceFragment.mLastBuyResId opens
 * DetailDocumentReadFragment and closes this page.
 */
package cn.renvalor.study.fragment.resource.document;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListDirectoryAdapter;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBuyResourceFragment;
import cn.renvalor.study.fragment.resource.DetailCommentFragment;
import cn.renvalor.study.fragment.resource.DetailResourceBaseFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.ResourceFound;

import com.andframe.adapter.AfHeaderFooterAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.lifecycle.OnResume;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.model.Page;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.zallanex.expandablelayout.ExpandableLayout;

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_document_preview)
@StatusContentViewType(RecyclerView.class)
@StatusBarPaddingType(Toolbar.class)
public class DetailDocumentPreviewFragment extends DetailResourceBaseFragment<ResourceFound> {

    @BindView(R.id.detail_header_lyt)
    private View mHeader;
    @BindView(R.id.detail_directory_arrow)
    private View mArrow;
    @BindView(R.id.detail_directory_lty)
    private ExpandableLayout mExpandableLayout;
    /**
     * When true, the share, collect, buy and price views stay hidden.
     */
    @InjectExtra(necessary = false, value = "EXTRA_MAIN")
    private boolean mHideBuy = false;
    /**
     * Passed to the preview request together with mResId.
     */
    @InjectExtra(necessary = false, value = "EXTRA_GROUP")
    protected String mGroupId;
    @BindView
    private Toolbar mToolbar;
    @BindView
    private RecyclerView mRecyclerView;
    @BindViewModule
    private ItemsViewer mItemsViewer;
    /**
     * Wraps the comment adapter so the detail header scrolls as the list's first row.
     */
    private AfHeaderFooterAdapter<Remark> mCommentAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mResName);
        $(R.id.toolbar_share, R.id.toolbar_collect).gone(mHideBuy);
        // The callback notifies the wrapping adapter, so the header row and the comments are
        // redrawn together.
        ListResCommentAdapter.PagerListener listener = () -> mCommentAdapter.notifyDataSetChanged();
        ListResCommentAdapter commentAdapter = new ListResCommentAdapter(null, listener);
        mCommentAdapter = new AfHeaderFooterAdapter<>(commentAdapter);
        // The header is detached from its parent layout before it becomes the adapter's header
        // view; requireNonNull fails at once if nothing was detached.
        mCommentAdapter.addHeaderView(Objects.requireNonNull($(mHeader).breakView()));
        mItemsViewer.setAdapter(mCommentAdapter);
    }

    @BindClick(R.id.detail_buy_but)
    public void onBuyResClick(){
        startFragment(MinePurchaseFragment.class, "EXTRA_MAIN", mResId,
                "EXTRA_DEPUTY", mResName, "EXTRA_DATA", mResData.Price);
    }

    @BindClick(R.id.detail_header_lyt)
    private void onHeaderClick() {
        // Takes the larger of the server's remark count and the loaded comments; for example,
        // RemarkCount 3 with 5 loaded rows passes 5.
        int count = mCommentAdapter.size();
        if (mResData != null) {
            count = Math.max(mResData.RemarkCount, count);
        }
        startFragment(DetailCommentFragment.class, "EXTRA_DATA", mResId,
                "EXTRA_DEPUTY", mResName, "EXTRA_INDEX", count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event) {
        // Events for other resources are ignored; a match replaces this preview with the reader
        // page.
        if (TextUtils.equals(event.resId, mResId)) {
            startFragment(DetailDocumentReadFragment.class,
                    "EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName);
            finish();
        }
    }

    @OnResume
    public void onResumed() {
        // Repeats the bought check each time the page resumes, using the id recorded by
        // MineBuyResourceFragment, so returning from a purchase also switches to the reader.
        if (TextUtils.equals(MineBuyResourceFragment.mLastBuyResId, mResId)) {
            on(new ResourceBoughtEvent(MineBuyResourceFragment.mLastBuyResId));
        }
    }

    @Override
    public ResourceFound onTaskLoading() throws Exception {
        return $.requireBody($.service3.getTryResourceDocument(mResId, mGroupId,
                ServicePage.from(new Page(0,15))).execute()).parser();
    }

    @Override
    public void onTaskLoaded(ResourceFound data) {
        mResData = data;
        // The count is raised to at least the number of remarks returned, so the header never
        // shows fewer than the visible comments.
        mResData.RemarkCount = Math.max(mResData.RemarkCount, mResData.getRemarks().size());
        mToolbar.setTitle(mResData.Name);
        $(R.id.detail_title).text(mResData.Name);
        // The average score is halved before it is shown as a rating, so a score of 8 shows as 4.
        $(R.id.detail_grade).rating(mResData.AvgScore / 2);
        $(R.id.detail_author).text(mResData.FromName);
        $(R.id.detail_description).html(wrappedHtml(mResData));
        $(R.id.detail_play_count).html("<font color='#%s'>查看</font><br>%d",
                com.valnora.R.color.colorTextAssistant, mResData.PlayCount);
        $(R.id.detail_buy_count).html("<font color='#%s'>购买</font><br>%d",
                com.valnora.R.color.colorTextAssistant, mResData.BuyCount);
        $(R.id.detail_exer_count).html("<font color='#%s'>习题</font><br>%d",
                com.valnora.R.color.colorTextAssistant, mResData.ExerCount);
        $(R.id.detail_attach_count).html("<font color='#%s'>附件</font><br>%d",
                com.valnora.R.color.colorTextAssistant, mResData.AttachCount);
        $(R.id.detail_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, mResData.RemarkCount);
        $(R.id.detail_price).html("<font color='#%s'><big><big><big>%s</big></big></big></font> 元",
                com.valnora.R.color.colorOrange, mResData.getPrice()).visible(mResData.Price > 0 && !mHideBuy);
        $(R.id.detail_buy).visible(!mHideBuy);
        $(R.id.toolbar_collect).checked(mResData.IsCollect);
        if (mResData.getDirs().size() > 0) {
            $(R.id.detail_directory_count).html("<font color='#%s'>%d</font> 条",
                    com.valnora.R.color.colorOrange, mResData.getDirs().size());
            // The directory list is measured after it gets its adapter, and that height is fixed
            // on the container's second child so the expandable layout knows its full size.
            Point point = $(R.id.detail_directory_list)
                    .adapter(new ListDirectoryAdapter(mResData.getDirs()))
                    .measure();
            $(R.id.detail_directory_lty).toChild(1).height(point.y);
            // The two children are detached and moved into a new ExpandableLayout, which takes the
            // old container's place.
            View[] views = $(R.id.detail_directory_lty).breakChildren();
            mExpandableLayout = new ExpandableLayout(getContext());
            $(R.id.detail_directory_lty).replace($.query(mExpandableLayout)
                    .addView(views[0]).addView(views[1]).view());
            // Reusing the old id keeps later lookups by detail_directory_lty working; clearIdCache
            // drops any cached reference to the replaced view.
            mExpandableLayout.setId(R.id.detail_directory_lty);
            mExpandableLayout.setBackgroundResource(com.valnora.R.drawable.af_background_panel);
            // The arrow turns 90 degrees while the directory is expanded and returns to 0 when it
            // collapses.
            mExpandableLayout.setOnExpandListener(expand -> mArrow.setRotation(expand ? 90 : 0));
            // The directory expands after a 1000 ms delay instead of during layout.
            $.dispatch(()->mExpandableLayout.expand(), 1000);
            $().clearIdCache();
        } else {
            // With no directory entries the whole directory block is hidden.
            $(R.id.detail_directory_lty).gone();
        }
        mCommentAdapter.set(mResData.getRemarks());
    }

    // Turns span color styles into font tags so the description renders as html
    private String wrappedHtml(ResourceFound data) {
        // An empty or null Memo gives placeholder text followed by a line break.
        if (TextUtils.isEmpty(data.Memo)){
            return "暂无介绍<br>";
        }
        // For example, <span style="color: #f00;">x</span> becomes <font color='#f00'>x</font>:
        // the tags are renamed, the style prefix and the spaces after "color:" become color=', and
        // the closing ;" becomes '.
        return data.Memo
                .replaceAll("<span", "<font")
                .replaceAll("</span", "</font")
                .replaceAll("style=\"color:\\s*", "color='")
                .replaceAll(";\"", "'");
    }
}
