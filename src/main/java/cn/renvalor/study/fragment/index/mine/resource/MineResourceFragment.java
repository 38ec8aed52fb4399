/*
 * Shows the resources the user is studying, loaded unfiltered through listMineResource, with a
 * toolbar image that opens MineResourceSearchFragment. A tap opens the resource and raises the
 * clicked flag, after which every resume reloads the list; in debug builds a long press opens the
 * resource through the two-argument startPager.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListMixtureResourceMineAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.MixtureResourceStudy;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_resource)
@StatusBarPaddingType(Toolbar.class)
public class MineResourceFragment extends ApItemsFragment<MixtureResourceStudy> {

    /**
     * Never cleared once set, so after the first item tap each later onResume triggers onRefresh.
     */
    private boolean clicked = false;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.toolbar_right_img).clicked(view -> startFragment(MineResourceSearchFragment.class)) ;
    }

    @Override
    public ItemsViewerAdapter<MixtureResourceStudy> newAdapter(Context context, List<MixtureResourceStudy> data) {
        return new ListMixtureResourceMineAdapter(data);
    }

    @Override
    public List<MixtureResourceStudy> onTaskLoadList(Paging paging) throws Exception {
        // A null query lists everything; the search result page calls this same service with its
        // own text.
        return $.service3.listMineResource(null, ServicePage.from(paging));
    }

    @Override
    public void onItemClick(MixtureResourceStudy material, int position) {
        material.startPager(this);
        clicked = true;
    }

    @Override
    public boolean onItemLongClick(MixtureResourceStudy material, int position) {
        if (App.app().isDebug() && material != null) {
            material.startPager(this, true);
        }
        // Returns true in every case, so the long press counts as handled even when nothing opens
        // outside debug builds.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (clicked){
            onRefresh();
        }
    }
}
