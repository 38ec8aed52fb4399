/*
 * Shows a purchased course. onTaskLoaded builds three adapters (resources, directory tree and
 * comments) and binds each to its list. It hides the comment list and its header, while the count
 * and comment buttons open ExampleCommentFragment. The adapters are assigned only in onTaskLoaded,
 * and a one-time tip dialog follows the first load. Items call startPager(this), which adds the
 * resource id under "EXTRA_PACK" to launches with more than one argument.
 */
package cn.renvalor.study.fragment.resource.course;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListCourseResourceAdapter;
import cn.renvalor.study.adapter.ListCourseStudyAdapter;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.example.ExampleCommentFragment;
import cn.renvalor.study.model.service3.resource.MixtureResourceStudy;
import cn.renvalor.study.model.service3.resource.ResourceStudyPack;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewType;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.viewer.ItemsViewer;
import com.andframe.util.android.AfDensity;
import com.andframe.widget.treeview.AfTreeNode;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApStatusFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@BindLayout(R.layout.fragment_detail_course_study)
@StatusContentViewType(NestedScrollView.class)
@StatusBarPaddingType(Toolbar.class)
public class DetailResourceCourseStudyFragment extends ApStatusFragment<ResourceStudyPack> {

    @BindView
    private NestedScrollView mScrollView;
    @BindView
    private Toolbar mToolbar;

    @BindViewModule(R.id.detail_recycler_comment)
    private ItemsViewer             mItemsComment;
    @BindViewModule(R.id.detail_recycler_directory)
    private ItemsViewer             mItemsDirectory;
    @BindViewModule(R.id.detail_recycler_resource)
    private ItemsViewer             mItemsResource;
    private ListResCommentAdapter   mCommentAdapter;
    private ListCourseStudyAdapter  mAdapterDirectory;
    private ListCourseResourceAdapter mAdapterResource;

    @InjectExtra(value = "EXTRA_GROUP", necessary = false)
    protected String    mGroupId;
    @InjectExtra("EXTRA_DATA")
    protected String    mResId;
    @InjectExtra("EXTRA_DEPUTY")
    protected String    mResName;

    protected ResourceStudyPack mResData;

    /**
     * Instance flag, so this fragment asks for the tip dialog on its first load only.
     */
    private boolean isShowDialog = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mResName);
        mItemsResource.setOnItemClickListener((p, v, s, l) -> {
            mAdapterResource.get(s).startPager(this);
        });
        mItemsDirectory.setOnItemClickListener((p, v, s, l) -> {
            // Negative positions are ignored. Otherwise the entry's page opens first and the node
            // is toggled after.
            if (s >= 0) {
                mAdapterDirectory.get(s).startPager(this);
                AfTreeNode node = mAdapterDirectory.getNode(s);
                if (!node.isExpanded) {
                    // 点击最后一个章节展开时上移
                    if (s == mAdapterDirectory.getItemCount() - 1) {
                        mAdapterDirectory.onItemClick(p, v, s, l);
                        if (node.isExpanded) {
                            //展开时智能上移
                            $.dispatch(500, () -> {
                                mScrollView.smoothScrollBy(0, AfDensity.dp2px(150));
                            });
                        }
                    } else {
                        mAdapterDirectory.onItemClick(p, v, s, l);
                    }
                } else {
                    mAdapterDirectory.onItemClick(p, v, s, l);
                }
            }
        });
        $(R.id.detail_share).clicked(v -> {
            AppShareCenter.doShareResource(this, mResData);
        });
    }

    @BindClick({R.id.detail_comment, R.id.detail_header_comment})
    public void onCommentClick() {
        startFragment(ExampleCommentFragment.class,
                "EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName);
    }


    @Override
    public boolean isEmpty(ResourceStudyPack result) {
        // Counts as empty only when both the directory and free lists are null or empty, and
        // remarks do not count. For example, one FreeDatas item makes it non-empty.
        if ((result.DirDatas == null || result.DirDatas.size() == 0)
                && (result.FreeDatas == null || result.FreeDatas.size() == 0)) {
            return true;
        }
        return false;
    }

    @Override
    public ResourceStudyPack onTaskLoading() throws Exception {
        return $.requireBody($.service3.getResourcePack(mResId, mGroupId).execute()).parser();
    }

    @Override
    public void onTaskLoaded(ResourceStudyPack data) {
        mResData = data;
        // Keeps RemarkCount at least the number of remarks returned, so the count shown never
        // falls below the list size.
        mResData.RemarkCount = Math.max(mResData.RemarkCount,mResData.getRemarks().size());
        $(R.id.detail_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, data.RemarkCount);
        mCommentAdapter = new ListResCommentAdapter(data.getRemarks(),null);
        // MixtureItem's run() goes on only while this fragment is not recycled.
        mAdapterResource = new ListCourseResourceAdapter(data.getResources()) {
            @Override
            public ItemViewer<MixtureResourceStudy> newItemViewer(int viewType) {
                return new MixtureItem() {
                    @Override
                    public void run() {
                        if (!DetailResourceCourseStudyFragment.this.isRecycled()) {
                            super.run();
                        }
                    }
                };
            }
        };
        mAdapterDirectory = new ListCourseStudyAdapter(data.getDirectories());
        mItemsResource.setAdapter(mAdapterResource);
        mItemsDirectory.setAdapter(mAdapterDirectory);
        mItemsComment.setAdapter(mCommentAdapter);
        // Hides the comment list and its header, but the count above stays visible.
        $(mItemsComment.getItemsView()).gone();
        $(R.id.detail_header_comment).gone();
        if(!isShowDialog){
            isShowDialog = true;
            $.dialog(this)
                    .showKeyDialog("DetailResourceCourseStudyFragment.dialog",
                            "温馨提示", "点击章节右方箭头可以展开/折叠～");
        }
    }

    @Override
    public boolean startPager(Class pagerClass, Object... args) {
        // Appends the resource id to launches with more than one argument. For example,
        // ("EXTRA_DATA", "r2") becomes ("EXTRA_DATA", "r2", "EXTRA_PACK", mResId).
        if(args.length > 1){
            List<Object> params = new ArrayList<>(Arrays.asList(args));
            params.add("EXTRA_PACK");
            params.add(mResId);
            return super.startPager(pagerClass, params.toArray(new Object[]{}));
        }
        return super.startPager(pagerClass, args);
    }
}
