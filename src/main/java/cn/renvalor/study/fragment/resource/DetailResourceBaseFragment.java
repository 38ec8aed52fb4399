/*
 * Base for resource detail pages that keep the loaded resource in mResData and wire the toolbar
 * share and collect buttons. Child pages read the resource through getResData. Collecting sends
 * the reverse of the current IsCollect flag in a task, and flips the local flag and button only on
 * success.
 */
package cn.renvalor.study.fragment.resource;

import cn.renvalor.study.$;
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.Resource;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.exception.AfExceptionHandler;
import com.valnora.fragment.ApStatusFragment;

public abstract class DetailResourceBaseFragment<T extends Resource> extends ApStatusFragment<T> {

    @InjectExtra(value = "EXTRA_DATA")
    protected String mResId;
    @InjectExtra(value = "EXTRA_DEPUTY")
    protected String mResName;

    protected T mResData;

    public T getResData(){
        return mResData;
    }

    @Override
    public void onViewCreated()
    {
        super.onViewCreated();
        $(R.id.toolbar_share).clicked(v -> doShareResource());
        $(R.id.toolbar_collect).clicked(v -> doCollectResource());
    }

    protected void doShareResource(){
        AppShareCenter.doShareResource(this,mResData);
    }

    protected void doCollectResource(){
        // Without data there is no id or current state to send, so a reload starts and the click
        // is dropped with a toast.
        if(mResData == null){
            onRefresh();
            makeToastShort("数据加载失败...");
            return;
        }
        // Sends 0 when already collected and 1 otherwise. For example, IsCollect true sends 0, and
        // on success IsCollect becomes false with the removal toast.
        $.task().builder(this).working(()->
                $.requireBody($.service3.unOrCollectRes(mResData.Id,mResData.IsCollect?0:1).execute()).parser())
                .success(()->{
                    mResData.IsCollect = !mResData.IsCollect;
                    if(mResData.IsCollect){
                        makeToastShort("收藏成功");
                    }else{
                        makeToastShort("取消收藏成功");
                    }
                    $(R.id.toolbar_collect).checked(mResData.IsCollect);
                }).exception(e -> makeToastShort(AfExceptionHandler.tip(e, "收藏操作失败"))).post();
    }
}
