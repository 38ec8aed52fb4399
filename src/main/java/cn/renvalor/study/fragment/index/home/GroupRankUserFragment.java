/*
 * Shows the member ranking of one group on a single page. The GroupRank extra is required. Its
 * Title names the toolbar, and its Id is the only input to the ranking request, which ignores
 * paging. Each row binds avatar, rank number, name and memo, and colours a rounded badge by its
 * position in the list.
 */
package cn.renvalor.study.fragment.index.home;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.ApiResult;
import cn.renvalor.study.model.service3.group.GroupRank;
import cn.renvalor.study.model.service3.group.GroupRankUser;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsSinglePage;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.flyco.roundview.RoundTextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

@BindLayout(R.layout.fragment_group_rank_user)
@ItemsSinglePage
@StatusBarPaddingType(Toolbar.class)
public class GroupRankUserFragment extends ApItemsFragment<GroupRankUser> {

    @BindView
    private Toolbar mToolbar;

    /**
     * Unlike the search screens, this extra has no necessary = false, so the screen expects to be
     * opened with a GroupRank.
     */
    @InjectExtra("EXTRA_DATA")
    private GroupRank mGroupRank;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mGroupRank.Title);
    }

    @Override
    public List<GroupRankUser> onTaskLoadList(Paging paging) throws Exception {
        // The request takes only the rank id and no page, which matches the single-page annotation
        // on the class.
        Call<ApiResult<List<GroupRankUser>>> rankInfo = $.service3.getRankInfo(mGroupRank.Id);
        Response<ApiResult<List<GroupRankUser>>> execute = rankInfo.execute();
        ApiResult<List<GroupRankUser>> body = execute.body();
        return body.parser();
    }

    @Override
    public ItemViewer<GroupRankUser> newItemViewer(int type) {
        return new AfItemViewer<GroupRankUser>(R.layout.fragment_group_rank_user_item) {

            // A field of the anonymous viewer, so each created viewer holds its own badge view,
            // filled by view binding for its item layout.
            @BindView
            private RoundTextView mRoundTextView;

            @Override
            public void onBinding(GroupRankUser item, int position) {
                query(R.id.rank_item_avatar).avatar(item.HeadUrl);
                query(R.id.rank_item_index).text(item.RankNo);
                query(R.id.rank_item_name).text(item.Name);
                query(R.id.rank_item_score).text(item.Memo);
                // Picked by list position, not by RankNo. The first three rows get red, orange and
                // green, and every later row is light gray; for example, position 3, the fourth
                // row, gets gray_light.
                int colorId = position == 0 ? com.valnora.R.color.colorRed :
                        position == 1 ? com.valnora.R.color.colorOrange :
                                position == 2 ? com.valnora.R.color.colorGreen :
                                        com.valnora.R.color.gray_light;
                // The resource id is resolved to an actual colour through the fragment's context
                // before being set on the badge's background delegate.
                int color = ContextCompat.getColor(getContext(), colorId);
                mRoundTextView.getDelegate().setBackgroundColor(color);
            }
        };
    }
}
