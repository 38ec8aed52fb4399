/*
 * Paged list of all remarks on one resource, titled with the resource name and headed by a count
 * label. The label starts from the optional EXTRA_INDEX count. After each refresh or load-more it
 * switches to the adapter's item count whenever that exceeds the initial value. Pages come from
 * listResRemark with the framework paging converted to a ServicePage. Each item viewer refreshes
 * the whole adapter when it reports a change.
 */
package cn.renvalor.study.fragment.resource;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Remark;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_detail_comment)
@StatusBarPaddingType(Toolbar.class)
public class DetailCommentFragment extends ApItemsFragment<Remark> {
    @InjectExtra(value = "EXTRA_DATA")
    private String mResId;
    @InjectExtra(value = "EXTRA_DEPUTY")
    private String mResName;
    /**
     * Optional, so it stays 0 when the caller passes no count.
     */
    @InjectExtra(necessary = false, value = "EXTRA_INDEX")
    private int count;
    @BindView
    private Toolbar mToolbar;

    @Override
    public void onViewCreated()
    {
        super.onViewCreated();
        // An empty name leaves the toolbar title from the layout in place.
        if(!TextUtils.isEmpty(mResName)){
            mToolbar.setTitle(mResName);
        }
        updateCount(count);
    }

    @Override
    public ItemViewer<Remark> newItemViewer(int position){
        return new ListResCommentAdapter.ResCommentItem(mAdapter::notifyDataSetChanged);
    }

    @Override
    public List<Remark> onTaskLoadList(Paging paging) throws Exception {
        // requireBody unwraps the response before parser() turns it into the remark list.
        return $.requireBody($.service3.listResRemark(mResId, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<Remark> datas) {
        super.onTaskLoadedRefresh(task, datas);
        // Compares against the injected count, which updateCount never changes. With count 12: 20
        // loaded items shows 20, and 40 after load-more shows 40.
        if(mAdapter!=null&&mAdapter.size()>count){
            updateCount(mAdapter.size());
        }
    }

    @Override
    public void onTaskLoadedMore(TaskWithPaging task, List<Remark> datas) {
        super.onTaskLoadedMore(task, datas);
        if(mAdapter!=null&&mAdapter.size()>count){
            updateCount(mAdapter.size());
        }
    }

    /**
     * The parameter shadows the field; only the label text changes. The color goes into %s and the
     * number into %d inside big text.
     */
    private void updateCount(int count){
        $(R.id.detail_count).html("<font color='#%s'><big>%d</big></font> 条", com.valnora.R.color.colorOrange, count);
    }
}
