/*
 * Trial-preview screen for a purchasable video resource. It loads the resource with its first page
 * of 15 comments, fills the header, a collapsible directory and a comment list, and limits
 * playback to the trial length. When the trial ends it offers purchase, unless the extras asked to
 * hide buying. A purchase signalled by event, or recorded in a static field and noticed on resume,
 * replaces this screen with the study screen.
 */
package cn.renvalor.study.activity;

import android.annotation.SuppressLint;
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
public class VideoPreviewActivity extends VideoBaseActivity<ResourceFound> implements VideoPlayer.ProgressListener {

    private @BindView(R.id.detail_list_header_lyt) View mHeader;
    private @BindView(R.id.detail_directory_lty) ExpandableLayout mExpandableLayout;
    private @BindView(R.id.detail_directory_arrow) View mArrow;
    private @BindView RecyclerView mRecyclerView;
    private @BindViewModule ItemsViewer mItemsViewer;
    @InjectExtra(value = "EXTRA_GROUP" ,necessary = false) private String mGroupId;
    /**
     * When true, the share, collect, price and buy controls are hidden, and trial end shows only a
     * notice dialog.
     */
    @InjectExtra(value = "EXTRA_MAIN" ,necessary = false) private boolean mHideBuy = false;
    private AfHeaderFooterAdapter<Remark> mCommentAdapter;
    @Override
    @SuppressLint("SetTextI18n")
    public void onViewCreated() {
        super.onViewCreated();
        mVideoPlayer.setProgressChangedListener(this);
        $(R.id.detail_title).text(mResName);
        $(R.id.toolbar_share,R.id.toolbar_collect).gone(mHideBuy);
        // evaluate
        ListResCommentAdapter.PagerListener pagerListener = () -> mCommentAdapter.notifyDataSetChanged();
        ListResCommentAdapter adapter = new ListResCommentAdapter(null, pagerListener);
        mCommentAdapter = new AfHeaderFooterAdapter<>(adapter);
        // The detail header is detached from its layout and becomes the list's header row, so it
        // scrolls with the comments.
        mCommentAdapter.addHeaderView(new AfView(mHeader).breakaway());
        mItemsViewer.setAdapter(mCommentAdapter);
        mExpandableLayout.setOnExpandListener(expanded -> mArrow.setRotation(expanded ? 90 : 0));
    }

    @Override
    protected void setNestedScrollingEnabled(boolean enabled) {
        // Runs before super because super updates the shared flag. When disabled, the list gets a
        // fixed height of screen height minus its top, for example 1920 - 600 = 1320px. When
        // enabled, the height goes back to -1.
        if (mNestedScrollingEnabled != enabled) {
            mRecyclerView.setNestedScrollingEnabled(enabled);
            $(mRecyclerView).height(enabled ? -1 : AfDensity.getHeightPixels() - mRecyclerView.getTop());
        }
        super.setNestedScrollingEnabled(enabled);
    }

    @BindClick(R.id.detail_buy)
    public void onBuyResClick(){
        // Reads the price from mResData, so it expects onTaskLoaded to have run.
        startFragment(MinePurchaseFragment.class,"EXTRA_MAIN",mResId,"EXTRA_DEPUTY",mResName,"EXTRA_DATA",mResData.Price);
    }

    @BindClick(R.id.detail_list_header_lyt)
    private void onHeaderClick(){
        int count = 0;
        if(mResData != null){
            // Uses the larger of the server count and the loaded list, for example 3 versus 15
            // gives 15; 0 when nothing is loaded.
            count = Math.max(mResData.RemarkCount,mResData.getRemarks().size());
        }
        startFragment(DetailCommentFragment.class,"EXTRA_DATA", mResId,"EXTRA_DEPUTY",mResName,"EXTRA_INDEX",count);
    }

    @Override
    public void onPlayEnded(long totalTimeMillis) {

    }

    @Override
    public boolean onTryPlayEnded() {
        // The toolbar returns and the player view is hidden before any dialog appears, and the
        // player's own full screen is left so the dialog shows over this screen.
        fullScreenFlag(false);
        mVideoPlayer.view().setVisibility(View.INVISIBLE);
        if(mVideoPlayer.isFullScreen()){
            mVideoPlayer.quitFullscreen();
        }
        if(!mHideBuy) {
            Dialog dialog = $.dialog(getContext()).showDialog(" ",
                    "试播结束，点击<font color='#%s'>【立即购买】</font><br/>购买本课程资源！"
                    , "取消", null, "立即购买", (di, i) -> {
                        onBuyResClick();
                    });
            Window window = dialog.getWindow();
            if(window != null){
                // Posted to the decor view so the dialog's text views exist before they are
                // restyled. Each view is picked by comparing its text with the same literals
                // passed to showDialog: the message gains an icon and coloured HTML, the confirm
                // button gets pressed/normal orange backgrounds, and the blank title is hidden.
                window.getDecorView().post(()->{
                    $.query(dialog.getWindow().getDecorView()).query(TextView.class).foreach(TextView.class,tv ->{
                        if(tv.getText() == "试播结束，点击<font color='#%s'>【立即购买】</font><br/>购买本课程资源！"){
                            $.query(tv).marginTop(10)
                                    .html("试播结束，点击<font color='#%s'>【立即购买】</font><br/>购买本课程资源！",com.valnora.R.color.colorOrange)
                                    .drawablePadding(10)
                                    .drawableTop(R.mipmap.dialog_player_btn);
                        }else if("立即购买" == tv.getText()){
                            StateListDrawable drawable = new StateListDrawable();
                            drawable.addState(new int[]{android.R.attr.state_pressed} ,  getResources().getDrawable(com.valnora.R.color.colorOrangeDark));
                            drawable.addState(new int[]{} ,  getResources().getDrawable(com.valnora.R.color.colorOrange));
                            $.query(tv).background(drawable).textColorId(com.andframe.R.color.white);
                        } else if(" " == tv.getText()){
                            tv.setVisibility(View.GONE);
                        }
                    });
                });
            }
        }else{
            // The notice shows immediately if the player still reports full screen, and otherwise
            // after a 1000 delay through the dispatcher.
            if(mVideoPlayer.isFullScreen()) {
                $.dialog(this).builder().title("试看结束").message("试看已经结束。").show();
            }else{
                $.dispatch(1000,() ->{
                    $.dialog(this).builder().title("试看结束").message("试看已经结束。").show();
                });
            }
        }
        // Returns true only when the purchase dialog was offered.
        return !mHideBuy;
    }

    @Override
    public ResourceFound onTaskLoading() throws Exception {
        // Loads the trial variant of the resource along with the first page of comments (15 per
        // page, starting at 0).
        return $.requireBody($.service3.getTryResourceVideo(mResId, mGroupId, ServicePage.from(new Page(15,0))).execute()).parser();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onTaskLoaded(ResourceFound data) {
        super.onTaskLoaded(data);
        // Trial length is multiplied by 1000, so 60 becomes 60000 for the player.
        mVideoPlayer.setTryPlayTimeLen(data.TryPlayTimeLen * 1000);
        // Stored back so that the count shown here and the one passed to the comment screen agree
        // with the loaded list.
        data.RemarkCount = Math.max(data.RemarkCount, data.getRemarks().size());
        $(R.id.detail_title).text(data.Name);
        // The score is halved for the rating bar, for example 8 shows as 4.
        $(R.id.detail_grade).rating(data.AvgScore / 2);
        $(R.id.detail_author).text(data.FromName);
        $(R.id.detail_description).html(wrappedHtml(data));
        $(R.id.detail_play_count).html("<font color='#%s'>查看</font><br>%d", com.valnora.R.color.colorTextAssistant, data.PlayCount);
        $(R.id.detail_buy_count).html("<font color='#%s'>购买</font><br>%d", com.valnora.R.color.colorTextAssistant, data.BuyCount);
        $(R.id.detail_exer_count).html("<font color='#%s'>习题</font><br>%d", com.valnora.R.color.colorTextAssistant, data.ExerCount);
        $(R.id.detail_attach_count).html("<font color='#%s'>附件</font><br>%d", com.valnora.R.color.colorTextAssistant, data.AttachCount);
        $(R.id.detail_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, data.RemarkCount);
        $(R.id.detail_price).html("<font color='#%s'><big><big><big>%s</big></big></big></font> 元",
                com.valnora.R.color.colorOrange, data.getPrice())
                .visible(data.Price > 0 && !mHideBuy);

        $(R.id.detail_buy).visible(!mHideBuy);
        $(R.id.toolbar_collect).checked(data.IsCollect).gone(mHideBuy);
        if (data.getDirs().size() > 0) {
            $(R.id.detail_directory_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, data.getDirs().size());
            // The directory list is measured with its adapter so that the expandable body can be
            // given a fixed height before it is rebuilt.
            Point size = $(R.id.detail_directory_list)
                    .adapter(new ListDirectoryAdapter(data.getDirs()))
                    .measure();
            $(R.id.detail_directory_lty).toChild(1).height(size.y);
            View[] views = $(R.id.detail_directory_lty).breakChildren();
            // Both children are moved into a fresh ExpandableLayout that replaces the old one. The
            // id is reassigned so later lookups by R.id.detail_directory_lty find the new view,
            // and its listener is reattached.
            $(R.id.detail_directory_lty).replace((mExpandableLayout = (ExpandableLayout) $.query(new ExpandableLayout(getContext())).addView(views[0]).addView(views[1]).view()));
            mExpandableLayout.setId(R.id.detail_directory_lty);
            mExpandableLayout.setBackgroundResource(com.valnora.R.drawable.af_background_panel);
            mExpandableLayout.setOnExpandListener(expanded -> mArrow.setRotation(expanded ? 90 : 0));
            // The directory expands 1000 after loading.
            $.dispatch(() ->{
                mExpandableLayout.expand();
            },1000);
        } else {
            $(R.id.detail_directory_lty).gone();
        }

        mCommentAdapter.set(data.getRemarks());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event){
        if(TextUtils.equals(event.resId,mResId)) {
            // Clearing the static id stops onResumed from firing this switch again.
            MineBuyResourceFragment.mLastBuyResId = null;
            startPager(VideoStudyActivity.class, "EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName);
            finish();
        }
    }

    @OnResume
    public void onResumed(){
        // Also covers a purchase recorded in the static field while this screen was not receiving
        // the event.
        if (TextUtils.equals(MineBuyResourceFragment.mLastBuyResId, mResId)) {
            on(new ResourceBoughtEvent(MineBuyResourceFragment.mLastBuyResId));
        }
    }

    private String wrappedHtml(ResourceFound data) {
        // An empty memo gives a placeholder followed by a line break.
        if (TextUtils.isEmpty(data.Memo)) {
            return "暂无介绍<br>";
        }
        // Rewrites coloured spans into font tags the HTML renderer can show. For example, <span
        // style="color: #ff0000;"> becomes <font color='#ff0000'>.
        return  data.Memo
                .replaceAll("<span", "<font")
                .replaceAll("</span", "</font")
                .replaceAll("style=\"color:\\s*", "color='")
                .replaceAll(";\"", "'");
    }


    @Override
    public void onProgressChanged(int secondaryProgress, long currentTimeMillis, long totalTimeMillis) {
    }

    @Override
    public void onSeekTo(long timeMillis) {

    }
}
