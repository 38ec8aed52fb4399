/*
 * Shows a paged list of resources the user has bought, loaded through listMyBoughtRes with the
 * framework paging converted to a ServicePage and drawn by ListMixtureResourceBoughtAdapter. The
 * toolbar action button opens UserBindModelFragment.
 */
package cn.renvalor.study.fragment.index.mine.resource;

import android.content.Context;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListMixtureResourceBoughtAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.fragment.user.UserBindModelFragment;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.mine.BoughtResource;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_bought_resource)
@StatusBarPaddingType(Toolbar.class)
public class MineBoughtResourceFragment extends ApItemsFragment<BoughtResource> {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.toolbar_action).clicked(view->startFragment(UserBindModelFragment.class));
    }

    @Override
    public List<BoughtResource> onTaskLoadList(Paging paging) throws Exception {
        // Unlike the question and collect pages, the service result is returned directly as the
        // list, with no execute or requireBody step here.
        return $.service3.listMyBoughtRes(ServicePage.from(paging));
    }

    @Override
    public ItemsViewerAdapter<BoughtResource> newAdapter(Context context, List<BoughtResource> data) {
        return new ListMixtureResourceBoughtAdapter(data);
    }
}
