/*
 * Shows a ranking list in which each row binds a GroupRank's title, memo and head image URLs into
 * the item_group_rank layout.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupRank;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;
import com.szysky.customize.siv.SImageView;

import java.util.List;

/**
 * 学习排行榜助手
 */
public class ListGroupRankAdapter extends AfListAdapter<GroupRank> {

    public ListGroupRankAdapter(List<GroupRank> list) {
        super(list);
    }

    @Override
    public ItemViewer<GroupRank> newItemViewer(int position) {
        // The position is ignored, so every row uses the same viewer type.
        return new GroupRankItem();
    }

    @BindLayout(R.layout.item_group_rank)
    public static class GroupRankItem extends AfItemViewer<GroupRank> {

        @BindView
        private SImageView imageView;

        @Override
        public void onBinding(GroupRank model, int position) {
            // Title and Memo are written straight into lgr_title and lgr_assistant, with no hiding
            // when they are empty.
            $(R.id.lgr_title).text(model.Title);
            $(R.id.lgr_assistant).text(model.Memo);
            // Avatars are set from HeadUrls. A null list clears the image view.
            imageView.setImageUrls(model.HeadUrls != null ? model.HeadUrls.toArray(new String[0]) : new String[0]);
        }
    }
}
