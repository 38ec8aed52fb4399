/*
 * Shows the trial-preview page of a video resource: onTaskLoading fetches the trial data and
 * onTaskLoaded fills the header fields, the expandable directory and the comment list. As the
 * player's progress listener, the fragment gets onTryPlayEnded, which offers a purchase dialog
 * unless mHideBuy is set. A purchase of this resource is caught either through the
 * ResourceBoughtEvent subscription or, on resume, through the static
 * MineBuyResourceFragment.mLastBuyResId. Either way the page is swapped for
 * DetailVideoPlayFragment and closed. mHideBuy also hides the buy, price, share and collect
 * controls.
 */
package cn.renvalor.study.fragment.resource.video;

import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListDirectoryAdapter;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.api.VideoPlayer;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBuyResourceFragment;
import cn.renvalor.study.fragment.resource.DetailCommentFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.ResourceFound;

import com.andframe.adapter.AfHeaderFooterAdapter;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.lifecycle.OnResume;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.impl.viewer.AfView;
import com.andframe.model.Page;
import com.andframe.util.android.AfDensity;
import com.zallanex.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_video_preview)
public class DetailVideoPreviewFragment extends DetailVideoBaseFragment<ResourceFound> implements VideoPlayer.ProgressListener {

    /**
     * Optional group id passed straight to the trial-resource request; it may be null.
     */
    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    private String mGroupId;
    /**
     * Read from "EXTRA_MAIN"; when true the buy button, price, share and collect are hidden and
     * the trial-end dialog is not shown.
     */
    @InjectExtra(value = "EXTRA_MAIN", necessary = false)
    private boolean mHideBuy = false;

    @BindView(R.id.detail_list_header_lyt)
    private View mHeader;
    @BindViewModule
    private ItemsViewer mItemsViewer;
    /**
     * Wraps ListResCommentAdapter so mHeader becomes the first row of the comment list.
     */
    private AfHeaderFooterAdapter<Remark> mCommentAdapter;

    @BindView(R.id.detail_directory_lty)
    private ExpandableLayout mExpandableLayout;
    @BindView(R.id.detail_directory_arrow)
    private View mArrow;
    @BindView
    private RecyclerView mRecyclerView;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Without this registration the player would not call onTryPlayEnded, so the trial would
        // end with no purchase prompt.
        mVideoPlayer.setProgressChangedListener(this);
        $(R.id.detail_title).text(mResName);

        $(R.id.toolbar_share, R.id.toolbar_collect)
                .gone(mHideBuy);

        // Refreshes the wrapping adapter, because that is the one attached to mItemsViewer.
        ListResCommentAdapter.PagerListener listener = () -> mCommentAdapter.notifyDataSetChanged();
        ListResCommentAdapter adapter = new ListResCommentAdapter(null, listener);
        mCommentAdapter = new AfHeaderFooterAdapter<>(adapter);
        mCommentAdapter.addHeaderView(new AfView(mHeader).breakaway());
        mItemsViewer.setAdapter(mCommentAdapter);

        // Turns the arrow 90 degrees when expanded and back to 0 when collapsed. onTaskLoaded
        // replaces mExpandableLayout and sets this listener again.
        mExpandableLayout.setOnExpandListener(v -> mArrow.setRotation(v ? 90 : 0));
    }

    @Override
    protected void setNestedScrollingEnabled(boolean enabled){
        // Acts only on a real change. When disabled, the list gets a fixed height that fills the
        // screen below its top, e.g. 1920 - 600 = 1320 px. When enabled it goes back to -1, which
        // is MATCH_PARENT.
        if (mNestedScrollingEnabled != enabled) {
            mRecyclerView.setNestedScrollingEnabled(enabled);
            $(mRecyclerView)
                    .height(enabled ? -1 : AfDensity.getHeightPixels() - mRecyclerView.getTop());
        }
        super.setNestedScrollingEnabled(enabled);
    }

    @BindClick(R.id.detail_buy)
    public void onBuyResClick(){
        // Reads mResData.Price, so the loaded data must already be present.
        startFragment(MinePurchaseFragment.class, "EXTRA_MAIN", mResId, "EXTRA_DEPUTY", mResName, "EXTRA_DATA", mResData.Price);
    }

    @BindClick(R.id.detail_list_header)
    private void onHeaderClick() {
        // Uses the larger of the server count and the loaded remarks, e.g. RemarkCount 3 with 5
        // loaded gives 5, and 0 before the data arrives.
        int count = mResData == null ? 0 : Math.max(mResData.RemarkCount, mResData.getRemarks().size());
        startFragment(DetailCommentFragment.class, "EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName, "EXTRA_INDEX", count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event) {
        //资源更新
        if (TextUtils.equals(event.resId, mResId)) {
            // The static marker is cleared first so that onResumed does not replay the same
            // purchase.
            MineBuyResourceFragment.mLastBuyResId = null;
            startFragment(DetailVideoPlayFragment.class, "EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName);
            finish();
        }
    }

    @OnResume
    public void onResumed() {
        // Catches purchases that finished while no event reached this page and handles them the
        // same way as the event.
        if (TextUtils.equals(MineBuyResourceFragment.mLastBuyResId, mResId)) {
            on(new ResourceBoughtEvent(MineBuyResourceFragment.mLastBuyResId));
        }
    }

    @Override
    public ResourceFound onTaskLoading() throws Exception {
        // Runs a blocking request on the task thread, using Page(15, 0) converted by
        // ServicePage.from.
        return $.requireBody($.service3.getTryResourceVideo(mResId, mGroupId, ServicePage.from(new Page(15, 0))).execute()).parser();
    }

    @Override
    public void onTaskLoaded(ResourceFound data) {
        super.onTaskLoaded(data);
        // The trial length is multiplied by 1000 before it goes to the player, e.g. 30 becomes
        // 30000.
        mVideoPlayer.setTryPlayTimeLen(data.TryPlayTimeLen * 1000);
        // Stops the displayed count from being smaller than the remarks actually returned, the
        // same rule onHeaderClick uses.
        data.RemarkCount = Math.max(data.RemarkCount, data.getRemarks().size());
        $(R.id.detail_title).text(data.Name);
        // The average score is halved for the rating view, e.g. 8 shows as 4.
        $(R.id.detail_grade).rating(data.AvgScore / 2);
        $(R.id.detail_author).text(data.FromName);
        $(R.id.detail_description).html(wrappedHtml(data));
        $(R.id.detail_play_count).html("<font color='#%s'>查看</font><br>%d", com.valnora.R.color.colorTextAssistant, data.PlayCount);
        $(R.id.detail_buy_count).html("<font color='#%s'>购买</font><br>%d", com.valnora.R.color.colorTextAssistant, data.BuyCount);
        $(R.id.detail_exer_count).html("<font color='#%s'>习题</font><br>%d", com.valnora.R.color.colorTextAssistant, data.ExerCount);
        $(R.id.detail_attach_count).html("<font color='#%s'>附件</font><br>%d", com.valnora.R.color.colorTextAssistant, data.AttachCount);
        $(R.id.detail_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, data.RemarkCount);

        $(R.id.detail_price).html("<font color='#%s'><big><big><big>%s</big></big></big></font> 元"
            , com.valnora.R.color.colorOrange
            , data.getPrice()).visible(data.Price > 0 && !mHideBuy);
        $(R.id.detail_buy).visible(!mHideBuy);

        $(R.id.toolbar_collect).checked(data.IsCollect).gone(mHideBuy);

        if (data.getDirs().size() > 0) {
            $(R.id.detail_directory_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, data.getDirs().size());
            // Sets the directory adapter, then measures the list so its full height is known
            // before the layout is rebuilt.
            Point size = $(R.id.detail_directory_list).adapter(new ListDirectoryAdapter(data.getDirs())).measure();

            //替换默认的高度0
            $(R.id.detail_directory_lty).toChild(1).height(size.y);

            // 用新的可展开布局替换原目录布局
            View[] views = $(R.id.detail_directory_lty).breakChildren();
            // Moves both detached children into a new ExpandableLayout that takes the old layout's
            // place.
            $(R.id.detail_directory_lty).replace(mExpandableLayout = (ExpandableLayout) $.query(new ExpandableLayout(getContext()))
                    .addView(views[0]).addView(views[1])
                    .view());
            // Keeps the same id so that later lookups of detail_directory_lty find the new layout.
            mExpandableLayout.setId(R.id.detail_directory_lty);
            mExpandableLayout.setBackgroundResource(com.valnora.R.drawable.af_background_panel);
            mExpandableLayout.setOnExpandListener(v -> mArrow.setRotation(v ? 90 : 0));
            // Opens the directory after a 1000 ms delay.
            $.dispatch(() -> mExpandableLayout.expand(), 1000);
        } else {
            // 隐藏目录
            $(R.id.detail_directory_lty).gone();
        }

        // Comments are set last, once the header row above them has been filled.
        mCommentAdapter.set(data.getRemarks());
    }

    /**
     * These callbacks are required by VideoPlayer.ProgressListener and do nothing on this page.
     */
    @Override
    public void onPlayEnded(long last) {

    }

    @Override
    public boolean onTryPlayEnded() {
        // The return value reports whether the purchase dialog was shown.
        if (!mHideBuy) {
            Dialog dialog = $.dialog(getContext()).showDialog(" ", "试播结束，点击<font color='#%s'>【立即购买】</font><br/>购买本课程资源！"
                    , "取消", null, "立即购买", (e, i) -> onBuyResClick());

            Window window = dialog.getWindow();
            if (window != null) {
                // Restyling is posted to the decor view so the dialog's TextViews exist. Each one
                // is then adjusted by its text: the message gets orange highlight, margin and
                // icon, the buy button gets a colour selector, and the blank title is hidden.
                window.getDecorView().post(() -> $.query(dialog.getWindow().getDecorView()).query(TextView.class)
                        .foreach(TextView.class, v -> {
                            if (v.getText() == "试播结束，点击<font color='#%s'>【立即购买】</font><br/>购买本课程资源！") {
                                $.query(v).marginTop(10).html("试播结束，点击<font color='#%s'>【立即购买】</font><br/>购买本课程资源！", com.valnora.R.color.colorOrange)
                                        .drawablePadding(10).drawableTop(R.mipmap.dialog_player_btn);
                            } else if ("立即购买" == v.getText()) {
                                StateListDrawable selector = new StateListDrawable();
                                // The pressed state must be added before the empty state set,
                                // because StateListDrawable uses the first entry that matches and
                                // an empty set matches every state.
                                selector.addState(new int[] {android.R.attr.state_pressed}, getResources().getDrawable(com.valnora.R.color.colorOrangeDark));
                                selector.addState(new int[] { }, getResources().getDrawable(com.valnora.R.color.colorOrange));
                                $.query(v).background(selector).textColorId(com.andframe.R.color.white);
                            } else if (" " == v.getText()){
                                v.setVisibility(View.GONE);
                            }
                        }));
            }
        }
        return !mHideBuy;
    }

    @Override
    public void onSeekTo(long position) {

    }

    @Override
    public void onProgressChanged(int watched, long currentPosition, long duration) {

    }

    /**
     * Turns span colour styles into font colour attributes for the html() rendering. For example,
     * <span style="color: #f00;">x</span> becomes <font color='#f00'>x</font>. An empty Memo gives
     * a placeholder line instead.
     */
    private String wrappedHtml(ResourceFound data) {
        if (TextUtils.isEmpty(data.Memo)) {
            return "暂无介绍<br>";
        }
        return data.Memo.replaceAll("<span", "<font")
                .replaceAll("</span", "</font")
                .replaceAll("style=\"color:\\s*", "color='")
                .replaceAll(";\"", "'");

    }
}
