/*
 * Detail page for an example resource. It loads a ResourceFound with its remarks using a fixed
 * Page(50, 0), then fills a header view and the remark list beneath it. The header layout is added
 * as the header of an AfHeaderFooterAdapter wrapping a ListResCommentAdapter, so header and
 * remarks share the ItemsViewer's single list. Clicking the header opens DetailCommentFragment
 * with a remark count, and the buy button opens MinePurchaseFragment. Once this resource is known
 * as bought, the page is replaced by DetailDocumentReadFragment. That is learned from a
 * ResourceBoughtEvent or, on resume, from MineBuyResourceFragment.mLastBuyResId.
 */
package cn.renvalor.study.fragment.resource;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBuyResourceFragment;
import cn.renvalor.study.fragment.resource.document.DetailDocumentReadFragment;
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

import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_example)
@StatusContentViewType(RecyclerView.class)
@StatusBarPaddingType(Toolbar.class)
public class DetailResourceExampleFragment extends DetailResourceBaseFragment<ResourceFound> {

    @InjectExtra(necessary = false,value = "EXTRA_GROUP")
    protected String mGroupId;
    /**
     * When true, the share, collect, price and buy views are all hidden.
     */
    @InjectExtra(necessary = false,value = "EXTRA_MAIN")
    private boolean mHideBuy = false;

    @BindViewModule
    private ItemsViewer mItemsViewer;
    @BindView
    private Toolbar mToolbar;
    @BindView(R.id.detail_header_lyt)
    private View mHeader;

    private AfHeaderFooterAdapter<Remark> mCommentAdapter;

    @Override
    public void onViewCreated()
    {
        super.onViewCreated();
        mToolbar.setTitle(mResName);
        $(R.id.toolbar_share,R.id.toolbar_collect).gone(mHideBuy);
        // The lambda reads mCommentAdapter when invoked, so it sees the wrapper assigned below.
        ListResCommentAdapter.PagerListener commentListener = () -> mCommentAdapter.notifyDataSetChanged();
        // Starts with no remarks; onTaskLoaded fills them through set.
        ListResCommentAdapter commentAdapter = new ListResCommentAdapter(null, commentListener);
        mCommentAdapter = new AfHeaderFooterAdapter<Remark>(commentAdapter);
        // requireNonNull fails at once if no header view is produced, rather than adding a null
        // header.
        mCommentAdapter.addHeaderView(Objects.requireNonNull($(mHeader).breakView()));
        mItemsViewer.setAdapter(mCommentAdapter);
    }

    @BindClick(R.id.resource_buy)
    public void onBuyResClick(){
        // Passes id, name and price under the keys MinePurchaseFragment reads.
        startFragment(MinePurchaseFragment.class,"EXTRA_MAIN",mResId,"EXTRA_DEPUTY",mResName,"EXTRA_DATA",mResData.Price);
    }

    @BindClick(R.id.detail_list_lyt)
    private void onHeaderClick()
    {
        // Uses the larger of loaded and reported counts; 8 loaded with RemarkCount 30 passes 30,
        // and with no data yet passes 8.
        int count = mCommentAdapter.size();
        if(mResData!=null) count = Math.max(mResData.RemarkCount,count);
        startFragment(DetailCommentFragment.class, "EXTRA_DATA",mResId,"EXTRA_DEPUTY", mResName,"EXTRA_INDEX",count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event)
    {
        // Only events for this resource id count; the reader opens and finish() removes this page.
        if(TextUtils.equals(event.resId,mResId)){
            startFragment(DetailDocumentReadFragment.class,"EXTRA_DATA",mResId,"EXTRA_DEPUTY",mResName);
            finish();
        }
    }

    @OnResume
    public void onResumed(){
        // Checks the static last-bought id on every resume and replays the bought event, giving
        // the same switch as a received event.
        if(TextUtils.equals(MineBuyResourceFragment.mLastBuyResId,mResId)){
            on(new ResourceBoughtEvent(MineBuyResourceFragment.mLastBuyResId));
        }
    }

    @Override
    public ResourceFound onTaskLoading() throws Exception {
        return $.requireBody($.service3.getTryResourceExample(mResId,mGroupId,ServicePage.from(new Page(50, 0))).execute()).parser();
    }

    @Override
    public void onTaskLoaded(ResourceFound example) {
        // Stored first so collect, share, buy and the header click see the loaded resource.
        mResData = example;
        // Keeps the count at least the number of remarks delivered; RemarkCount 3 with 7 remarks
        // becomes 7.
        mResData.RemarkCount = Math.max(mResData.RemarkCount,mResData.getRemarks().size());
        mToolbar.setTitle(example.Name);
        mCommentAdapter.set(example.getRemarks());
        $(R.id.detail_title).text(example.Name);
        // The average score is halved for the rating view; a score of 8 shows as 4.
        $(R.id.detail_grade).rating(example.AvgScore / 2);
        $(R.id.detail_author).text(example.FromName);
        $(R.id.detail_description).html(wrappedHtml(example));
        $(R.id.detail_play_count).html("<font color='#%s'>查看</font><br>%d", com.valnora.R.color.colorTextAssistant,example.PlayCount);
        $(R.id.detail_buy_count).html("<font color='#%s'>购买</font><br>%d", com.valnora.R.color.colorTextAssistant, example.BuyCount);
        $(R.id.detail_exer_count).html("<font color='#%s'>习题</font><br>%d", com.valnora.R.color.colorTextAssistant, example.ExerCount);
        $(R.id.detail_attach_count).html("<font color='#%s'>附件</font><br>%d", com.valnora.R.color.colorTextAssistant, example.AttachCount);
        $(R.id.detail_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange,example.RemarkCount);
        // The price shows only for a positive Price on a page where buying is not hidden.
        $(R.id.detail_price).html("<font color='#%s'><big><big><big>%s</big></big></big></font> 元", com.valnora.R.color.colorOrange, example.getPrice())
                .visible(example.Price>0&&!mHideBuy);
        $(R.id.detail_buy).visible(!mHideBuy);
        $(R.id.toolbar_collect).checked(mResData.IsCollect);
    }

    private String wrappedHtml(ResourceFound example)
    {
        if(TextUtils.isEmpty(example.Memo)){
            return "暂无介绍<br>";
        }
        return example.Memo.replaceAll("<span","<font")
                .replaceAll("</span","</font")
                .replaceAll("style=\"color:\\s*","color='")
                .replaceAll(";\"","'");
    }

}
