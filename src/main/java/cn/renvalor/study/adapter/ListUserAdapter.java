/*
 * Lists users to pick for sharing. Multi-choice mode starts in the constructor, and
 * closeMultiChoice is overridden to return false. Each row shows the user's name, checked when
 * selected, and a memo in brackets.
 */
package cn.renvalor.study.adapter;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.user.ShareUser;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.widget.multichoice.AfMultiChoiceAdapter;
import com.andframe.widget.multichoice.AfMultiChoiceItemViewer;
import com.lzy.ninegrid.NineGridView;

import java.util.List;

/**
 * Describe：选择用户
 */
public class ListUserAdapter extends AfMultiChoiceAdapter<ShareUser> {

    public ListUserAdapter(List<ShareUser> users) {
        super(users);
        // Entering multi-choice here makes the list selectable as soon as it is shown.
        beginMultiChoice();
    }

    @Override
    protected AfMultiChoiceItemViewer<ShareUser> newMultiChoiceItem(int viewType) {
        return new ShareUserItem();
    }

    /**
     * 不关闭多选模式
     */
    @Override
    public boolean closeMultiChoice() {
        // Returning false is the answer given whenever a request to close multi-choice reaches
        // this adapter.
        return false;
    }

    @BindLayout(R.layout.item_user)
    public static class ShareUserItem extends AfMultiChoiceItemViewer<ShareUser> {
        @BindView
        NineGridView mNineGridView;

        public ShareUserItem() {
            mSelectDisplay = 0;
        }

        @Override
        protected boolean onBinding(ShareUser model, int position, SelectStatus status) {
            // Memo fills the bracketed label, so a Memo of "Class 2" reads （Class 2）.
            $(R.id.lu_phone).text("（%s）", model.Memo);
            $(R.id.lu_name).text(model.UserName).checked(status == SelectStatus.SELECTED);
            return true;
        }
    }
}
