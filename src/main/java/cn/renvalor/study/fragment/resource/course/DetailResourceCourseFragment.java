/*
 * Shows a course resource before it is bought. onTaskLoading fetches a pack with a Page(15, 0) of
 * remarks. onTaskLoaded then fills the header views, builds a collapsible directory tree and hands
 * the remarks to mCommentAdapter, which onViewCreated has created, so onViewCreated must run
 * first. A ResourceBoughtEvent for this resource, or a matching last-bought id on resume, opens
 * the study fragment and closes this one. startPager adds a flag when it opens a page for one of
 * this course's directory entries.
 */
package cn.renvalor.study.fragment.resource.course;

import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListCourseFoundTreeAdapter;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.ResourceBoughtEvent;
import cn.renvalor.study.fragment.index.mine.MinePurchaseFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBuyResourceFragment;
import cn.renvalor.study.fragment.resource.DetailCommentFragment;
import cn.renvalor.study.fragment.resource.DetailResourceBaseFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.DirectoryPack;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.ResourceFoundPack;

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
import com.andframe.util.android.AfDensity;
import com.andframe.widget.treeview.AfTreeNode;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.zallanex.expandablelayout.ExpandableLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_detail_course)
@StatusContentViewType(RecyclerView.class)
@StatusBarPaddingType(Toolbar.class)
public class DetailResourceCourseFragment extends DetailResourceBaseFragment<ResourceFoundPack> {

    /**
     * Optional group id, so it may be null. It goes into the load request and is passed on to the
     * study fragment.
     */
    @InjectExtra(value = "EXTRA_GROUP",necessary = false)
    private String mGroupId;

    @BindView
    private Toolbar mToolbar;

    @BindViewModule
    private ItemsViewer<RecyclerView> mItemsViewer;
    @BindViewModule(R.id.detail_directory_list)
    private ItemsViewer mItemsDirectory;

    @BindView(R.id.detail_header_lyt)
    private View mHeader;
    /**
     * Holds the inflated layout at first. When the directory is not empty, onTaskLoaded points it
     * at a freshly built ExpandableLayout, and the item click handler resizes that new instance.
     */
    @BindView(R.id.detail_directory_lty)
    private ExpandableLayout mExpandableLayout;
    @BindView(R.id.detail_directory_arrow)
    private View mArrow;

    /**
     * Wraps the remark adapter so the page header scrolls in the same RecyclerView, above the
     * remarks.
     */
    private AfHeaderFooterAdapter<Remark> mCommentAdapter;

    private ListCourseFoundTreeAdapter mAdapterDirectories;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mResName);
        // The lambda reads mCommentAdapter only when it is called, so it can refer to the field
        // before the field is assigned two lines below.
        ListResCommentAdapter.PagerListener reslistener = () -> {
            mCommentAdapter.notifyDataSetChanged();
        };
        ListResCommentAdapter commentadapter = new ListResCommentAdapter(null, reslistener);
        mCommentAdapter = new AfHeaderFooterAdapter<>(commentadapter);
        // breakView gives the header view to use as an adapter header. When it returns null, the
        // list holds remarks only.
        View header = $(mHeader).breakView();
        if(header != null){
            mCommentAdapter.addHeaderView(header);
        }
        mItemsViewer.setAdapter(mCommentAdapter);
    }


    @BindClick(R.id.detail_button_buy)
    public void onBuyResClick(){
        // Passes the id, the name and the price read from the loaded pack to the purchase page.
        startFragment(MinePurchaseFragment.class, "EXTRA_MAIN", mResId,
                "EXTRA_DEPUTY", mResName, "EXTRA_DATA", mResData.Price);
    }

    @BindClick(R.id.detail_header_comment)
    private void onHeaderClick(){
        // Sends the larger of the loaded remark count and the reported total. For example, 15
        // loaded and RemarkCount 42 sends 42.
        int count = mCommentAdapter.size();
        if(mResData != null){
            count = Math.max(mResData.RemarkCount, count);
        }
        startFragment(DetailCommentFragment.class,"EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName, "EXTRA_INDEX", count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(ResourceBoughtEvent event) {
        // Only events for this resource id open the study page. Calling finish removes this detail
        // page afterwards.
        if(TextUtils.equals(event.resId, mResId) ){
            startFragment(DetailResourceCourseStudyFragment.class,"EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName, "EXTRA_GROUP", mGroupId);
            finish();
        }
    }

    @OnResume
    public void onResumed(){
        // Compares the static last-bought id with this resource. On a match it replays the bought
        // handler, so resuming after a purchase also switches pages.
        if(TextUtils.equals(MineBuyResourceFragment.mLastBuyResId, mResId)){
            on(new ResourceBoughtEvent(MineBuyResourceFragment.mLastBuyResId));
        }
    }

    @Override
    public ResourceFoundPack onTaskLoading() throws Exception {
        // requireBody extracts the response body, and parser() turns it into the pack.
        return $.requireBody($.service3.getTryResourcePack(mResId, mGroupId, ServicePage.from(new Page(15, 0))).execute()).parser();
    }

    @Override
    public void onTaskLoaded(ResourceFoundPack data) {
        mResData = data;
        // Keeps RemarkCount at least as large as the remarks actually returned. For example, a
        // reported 0 with 3 remarks becomes 3.
        mResData.RemarkCount = Math.max(mResData.RemarkCount,mResData.getRemarks().size());
        mToolbar.setTitle(data.Name);
        $(R.id.detail_title).text(data.Name);
        // Halves the score for the rating view, so an AvgScore of 8 shows 4.0.
        $(R.id.detail_grade).rating(data.AvgScore / 2F);
        $(R.id.detail_author).text(data.FromName);
        $(R.id.detail_description).html(wrappedHtml(data));
        $(R.id.detail_play_count).html("<font color='#%s'>查看</font><br>%d",
                com.valnora.R.color.colorTextAssistant, data.PlayCount);
        $(R.id.detail_buy_count).html("<font color='#%s'>购买</font><br>%d",
                com.valnora.R.color.colorTextAssistant, data.BuyCount);
        $(R.id.detail_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, data.RemarkCount);
        $(R.id.detail_price).html("<font color='#%s'><big><big><big>%s</big></big></big></font> 元",
                com.valnora.R.color.colorOrange, data.getPrice()).visible(data.Price > 0);
        $(R.id.toolbar_collect).checked(data.IsCollect);
        // With no directory entries the section is hidden, and mExpandableLayout keeps the bound
        // view.
        if(data.isEmptyDirectory()){
            $(R.id.detail_directory_lty).gone();
        }else {
            mAdapterDirectories = new ListCourseFoundTreeAdapter(data.getDirectories());
            Point point = $(R.id.detail_directory_list)
                    .adapter(mAdapterDirectories)
                    .itemClicked((p,v,s,l)->{
                        // Opens the entry's own page first, then toggles the node. Reading
                        // isExpanded before and after onItemClick shows whether this click
                        // expanded it.
                        mAdapterDirectories.get(s).startPager(this);
                        AfTreeNode node = mAdapterDirectories.getNode(s);
                        if(!node.isExpanded){
                            mAdapterDirectories.onItemClick(p,v,s,l);
                            // The node has just opened, so after 500 ms the list scrolls 50dp to
                            // bring its children into view.
                            if(node.isExpanded){
                                //展开时智能上移
                                $.dispatch(500,()->{
                                    mItemsViewer.getItemsView().smoothScrollBy(0, AfDensity.dp2px(50));
                                });
                            }
                        }else {
                            mAdapterDirectories.onItemClick(p,v,s,l);
                        }
                        // Re-measures the list after the toggle and sets the second child's height
                        // to the new total, so the container fits the changed number of rows.
                        Point point1 = $(R.id.detail_directory_list).adapter(mAdapterDirectories).measure();
                        $(mExpandableLayout).toChild(1).height(point1.y);
                    }).measure();
            $(R.id.detail_directory_count).html("<font color='#%s'>%d</font> 条",
                            com.valnora.R.color.colorOrange, data.getDirectories().size());
            //设置目录列表高度
            $(R.id.detail_directory_lty).toChild(1).height(point.y);
            //手动割裂包装下
            View[] childViews = $(R.id.detail_directory_lty).breakChildren();
            // Rebuilds the section as a new ExpandableLayout from the two detached children
            // (header row and list). It then swaps the new layout into the hierarchy in place of
            // the inflated one.
            mExpandableLayout = new ExpandableLayout(getContext());
            View layout = $.query(mExpandableLayout)
                    .addView(childViews[0])
                    .addView(childViews[1])
                    .view();
            $(R.id.detail_directory_lty).replace(layout);
            // Expands the rebuilt section after 1000 ms.
            $.dispatch(() -> { mExpandableLayout.expand(); },1000);
            // Reusing the old id lets lookups by detail_directory_lty find the new layout. The id
            // cache is cleared below so that $ does not return the removed view.
            mExpandableLayout.setId(R.id.detail_directory_lty);
            mExpandableLayout.setBackgroundResource(com.valnora.R.drawable.af_background_panel);
            // Rotates the arrow to 90 degrees while expanded and back to 0 when collapsed.
            mExpandableLayout.setOnExpandListener((expand)->{
                if(expand){
                    mArrow.setRotation(90);
                }else {
                    mArrow.setRotation(0);
                }
            });
            //清除$id缓存
            $().clearIdCache();
        }
        // Fills the comment list below the header from the loaded remarks.
        mCommentAdapter.set(data.getRemarks());
    }

    @Override
    public boolean startPager(Class pagerClass, Object... args) {
        // If any argument equals the Id of one of this course's directories, appends "EXTRA_MAIN",
        // true and launches. For example, ("EXTRA_DATA", "d1") with directory d1 becomes
        // ("EXTRA_DATA", "d1", "EXTRA_MAIN", true). The first match returns, and calls with no
        // match or a single argument go through unchanged.
        if(args.length > 1){
            for (DirectoryPack directoryPack : mResData.getDirectories()) {
                for (Object arg : args) {
                    if(directoryPack.Id != null && directoryPack.Id.equals(arg)){
                        List<Object> params = new ArrayList<>(Arrays.asList(args));
                        params.add("EXTRA_MAIN");
                        params.add(true);
                        return super.startPager(pagerClass, params.toArray(new Object[]{}));
                    }
                }
            }
        }
        return super.startPager(pagerClass, args);
    }

    private String wrappedHtml(ResourceFoundPack data) {
        // An empty Memo shows a placeholder line meaning no introduction yet.
        if (TextUtils.isEmpty(data.Memo)) {
            return "暂无介绍<br>";
        }
        // Rewrites inline-styled spans as font tags for html(). For example, <span style="color:
        // #f00;">x</span> becomes <font color='#f00'>x</font> through the four replacements in
        // order.
        return data.Memo.replaceAll("<span","<font")
                .replaceAll("</span","</font")
                .replaceAll("style=\"color:\\s*","color='")
                .replaceAll(";\"","'");
    }
}
