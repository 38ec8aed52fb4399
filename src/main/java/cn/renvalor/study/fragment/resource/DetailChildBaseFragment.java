/*
 * Base for item lists shown as child pages of a resource detail screen. On view creation it uses
 * the resource already held in mResource. Failing that, it takes the resource of a
 * DetailResourceBaseFragment parent, but only when that resource's Id equals its own mResId.
 * Subclasses receive the resource through onDataLoad, which is also a main-thread event
 * subscriber, as is the nested-scroll toggle. The progress and input-bar hooks do nothing, and no
 * input bar is requested.
 */
package cn.renvalor.study.fragment.resource;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import cn.renvalor.study.api.ResourceDetailPager;
import cn.renvalor.study.event.NestedEnableEvent;
import cn.renvalor.study.fragment.resource.video.DetailVideoBaseFragment;
import cn.renvalor.study.model.service3.resource.Resource;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.items.ItemsViewerOnly;
import com.andframe.annotation.view.BindView;
import com.valnora.fragment.ApItemsFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ItemsViewerOnly
public abstract class DetailChildBaseFragment<T> extends ApItemsFragment<T> implements ResourceDetailPager
{
    @InjectExtra("EXTRA_DATA")
    protected String mResId;
    @InjectExtra("EXTRA_DEPUTY")
    protected String mResName;
    @BindView
    protected RecyclerView mRecyclerView;

    protected Resource mResource;
    @Override
    public void onViewCreated()
    {
        super.onViewCreated();
        // The list only starts from DetailVideoBaseFragment's shared nested-scrolling flag when
        // nested in that parent; elsewhere it keeps its current setting.
        if(getParentFragment() instanceof DetailVideoBaseFragment){
            mRecyclerView.setNestedScrollingEnabled(DetailVideoBaseFragment.getNestedScrollingEnabled());
        }
        // A resource stored earlier is replayed through onDataLoad so overriding subclasses can
        // fill their views again; a parent showing a different resource id is ignored.
        if(mResource!=null){
            onDataLoad(mResource);
        }else if(getParentFragment() instanceof DetailResourceBaseFragment){
            Resource res = ((DetailResourceBaseFragment)getParentFragment()).getResData();
            if(res!=null&&TextUtils.equals(res.Id,mResId)){
                onDataLoad(res);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataLoad(Resource resource){
        // Only records the resource; onViewCreated replays it later.
        this.mResource = resource;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNestedEnableEvent(NestedEnableEvent event){
        // Applies the event's flag directly, so mRecyclerView must already be bound when such an
        // event arrives.
        mRecyclerView.setNestedScrollingEnabled(event.enabled);
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void showProgress(String text) {

    }

    @Override
    public boolean needInputBar() {
        return false;
    }

    @Override
    public void showInputBar() {

    }
}
