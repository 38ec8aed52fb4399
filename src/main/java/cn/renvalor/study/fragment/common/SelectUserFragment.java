/*
 * Searches share users by keyword and lets several be selected, then hands the selection on. Loads
 * run only with a non-empty mLastKey, which the search button sets before triggering a refresh. On
 * submit, the selected users go to the static mHandler if one is set: it runs in a background task
 * with toasts for success and failure. Without a handler they are posted as a UserSelectedEvent.
 * Because mHandler is static, it is cleared after a successful run and in onDestroy, so it does
 * not carry over to a later page.
 */
package cn.renvalor.study.fragment.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListUserAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.user.UserSelectedEvent;
import cn.renvalor.study.model.service.user.ShareUser;

import com.andframe.adapter.AfListAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.exception.AfToastException;
import com.andframe.feature.AfSoftInput;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_select_user)
@StatusContentViewId(R.id.fsu_content)
@StatusBarPaddingType(Toolbar.class)
public class SelectUserFragment extends ApItemsFragment<ShareUser> {

    /**
     * Being static, this value is shared by every instance of the page and must be set before
     * submit to take effect.
     */
    public static OnDoWidthSelectedUserHandler mHandler = null;

    @BindView
    private RecyclerView mRecyclerView;
    @BindView
    private Toolbar mToolbar;

    private ListUserAdapter mSelectAdapter;

    private String mLastKey = "";

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.inflateMenu(R.menu.menu_submit);
        mToolbar.setOnMenuItemClickListener(other -> onSubmitClick());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler = null;
    }

    @Override
    public void initRefreshAndStatusManager(View refresh, View content) {
        // Both the refresh and status managers are built on the recycler view instead of the given
        // content view.
        super.initRefreshAndStatusManager(refresh, mRecyclerView);
    }

    @Override
    public List<ShareUser> onTaskLoadList(Paging paging) throws Exception {
        if (TextUtils.isEmpty(mLastKey)) {
            // Any load attempted before a keyword has been searched ends here with a toast, and
            // the service is not called.
            throw new AfToastException("请先输入关键字搜索");
        }
        return $.requireBody($.service3.queryShareUser(mLastKey).execute()).parser();
    }

    @Override
    public ItemViewer<ShareUser> newItemViewer(int viewType) {
        return new ListUserAdapter.ShareUserItem();
    }

    @Override
    public AfListAdapter<ShareUser> newAdapter(Context context, List<ShareUser> list) {
        return mSelectAdapter = new ListUserAdapter(list);
    }

    @Override
    public void onItemClick(ShareUser model, int position) {
        mSelectAdapter.onItemClick(position);
    }

    @BindClick(R.id.fsu_search_btn)
    private void onSearchClick() {
        // The key is stored even when empty, so a later refresh with it fails in onTaskLoadList.
        mLastKey = $(R.id.fsu_search_intput).text();
        if (TextUtils.isEmpty(mLastKey)) {
            makeToastShort("请输入关键词");
            return;
        }
        AfSoftInput.hideSoftInput(getContext());
        // onRefresh reloads the list through onTaskLoadList using the new mLastKey.
        onRefresh();
    }

    private boolean onSubmitClick() {
        List<ShareUser> users = mSelectAdapter.peekSelectedItems();
        if (users.size() == 0) {
            makeToastShort("请先选择用户");
            return false;
        }
        // Keep a local reference; the static handler may be cleared while the task runs
        OnDoWidthSelectedUserHandler handler = mHandler;
        if (handler != null) {
            $.task().
                    builder(this).
                    working(() -> {
                        // The handler runs inside the task's working block. Any exception it
                        // throws goes to the exception callback, which shows the handler's failure
                        // message.
                        handler.doWidthSelectedUser(users);
                    }).
                    success(() -> {
                        makeToastShort(handler.getSuccessMessage());
                        finish();
                        // The page stays open if the handler fails, so the user can retry with the
                        // same selection.
                        mHandler = null;
                    }).
                    exception((e) -> makeToastShort(handler.getFailMessage(), e)).
                    post();
        } else {
            // Without a handler, listeners of the event receive the selected list and this page
            // closes at once.
            postEvent(new UserSelectedEvent(users));
            finish();
        }
        return false;
    }

    public interface OnDoWidthSelectedUserHandler {
        void doWidthSelectedUser(List<ShareUser> users) throws Exception;

        String getSuccessMessage();

        String getFailMessage();
    }
}
