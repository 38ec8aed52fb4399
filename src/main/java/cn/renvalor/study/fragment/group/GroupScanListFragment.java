/*
 * Lists a group's scan-sign entries page by page and lets each entry be deleted, edited or copied
 * from two places: the list view's swipe menu and buttons inside a row that slides open. The
 * adapter supplied by the base class is wrapped in a slide-expand adapter, and that wrapper is
 * what the base class binds. Edit and copy open the panel fragment with the group id and a model,
 * while the toolbar button opens it with the id alone. Delete asks for confirmation, calls the
 * service, then removes the row locally. A GroupScanSignPostEvent triggers a reload.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.group.GroupScanSignPostEvent;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupScanSign;
import cn.renvalor.study.widget.expand.AbstractSlideExpandableListAdapter;
import cn.renvalor.study.widget.expand.SlideExpandableListAdapter;
import cn.renvalor.study.widget.swipe.DemoMenuListView;

import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.api.viewer.ItemsViewer;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_group_scan_list)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanListFragment extends ApItemsFragment<GroupScanSign> {

    /**
     * The field is static, so it outlives each fragment instance: the swipe demo plays after the
     * first successful refresh in the process and not again, even when the screen is reopened.
     */
    private static boolean demo = false;
    /**
     * These constants are compared with the ids of the swipe-menu items in onViewCreated, so they
     * must equal the ids those items carry.
     */
    private static final int ID_DELETE = 10;
    private static final int ID_EDIT = 20;
    private static final int ID_COPY = 30;

    @BindView
    private DemoMenuListView mListView;

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    private SlideExpandableListAdapter mSlideAdapter;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(com.lib.umeng.R.id.toolbar_right_img).clicked(view -> {
            // Only the group id is passed, so the panel keeps its own empty default model and
            // starts blank.
            startFragment(GroupScanPanelFragment.class, "EXTRA_DATA", mGroup.Id);
        });
        mListView.setOnMenuItemClickListener((position, menu, index) -> {
            // Each branch resolves the clicked row with mAdapter.get(position) and reuses the same
            // delete/edit/copy helpers as the row buttons.
            if (menu.getMenuItem(index).getId() == ID_DELETE) {
                delete(mAdapter.get(position));
            } else if (menu.getMenuItem(index).getId() == ID_EDIT) {
                edit(mAdapter.get(position));
            } else if (menu.getMenuItem(index).getId() == ID_COPY) {
                copy(mAdapter.get(position));
            }
            return false;
        });
    }

    @Override
    public void bindAdapter(ItemsViewer viewer, ListAdapter adapter) {
        // The wrapper is kept in a field so that edit, copy and delete can collapse the open row.
        // It is also the adapter handed to super, which is what makes rows slide open.
        mSlideAdapter = new SlideExpandableListAdapter(adapter);
        mSlideAdapter.setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {
            @Override
            public void onExpand(View itemView, int position) {
                // The toggle arrow is looked up from the parent of the expanding item view. It
                // turns 180 degrees on expand and back to 0 on collapse, and rows without the
                // button are skipped through the null check.
                View view = $(itemView).toParent().query(R.id.expandable_toggle_button).view();
                if (view != null) {
                    view.animate().rotation(180).start();
                }
            }

            @Override
            public void onCollapse(View itemView, int position) {
                View view = $(itemView).toParent().query(R.id.expandable_toggle_button).view();
                if (view != null) {
                    view.animate().rotation(0).start();
                }
            }
        });
        super.bindAdapter(viewer, mSlideAdapter);
    }

    @Override
    public List<GroupScanSign> onTaskLoadList(Paging paging) throws Exception {
        // The framework Paging is converted to a ServicePage and the call is executed
        // synchronously. requireBody and parser then unwrap the result, and any exception
        // propagates to the loading task.
        return $.requireBody($.service3.listGroupScanSign(mGroup.Id, ServicePage.from(paging)).execute())
                .parser();
    }

    /**
     * The panel posts this event after a successful submit, and MAIN delivery makes onRefresh run
     * on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(GroupScanSignPostEvent event) {
        onRefresh();
    }

    @Override
    public int getViewTypeCount() {
        // This must match getItemViewType, which returns only 0 or 1.
        return 2;
    }

    @Override
    public void onItemClick(GroupScanSign item, int position) {
        super.onItemClick(item, position);
        // Tapping a row opens the QR-code screen for that entry.
        startFragment(GroupScanSignFragment.class, "EXTRA_DATA", item);
    }

    @Override
    public int getItemViewType(int position) {
        // Editable entries get type 0 and the rest get type 1. newItemViewer ignores the type and
        // inflates one layout, so the difference in appearance comes from the visibility set in
        // onBinding.
        return mAdapter.get(position).IsCanEdit ? 0 : 1;
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<GroupScanSign> data) {
        super.onTaskLoadedRefresh(task, data);
        // The flag is set before the demo is dispatched, so a second refresh within the delay
        // cannot queue the demo twice.
        if (!demo && task.success()) {
            demo = true;
            $.dispatch(1000, () -> mListView.demo());
        }
    }

    @Override
    public ItemViewer<GroupScanSign> newItemViewer(int viewType) {
        return new AfItemViewer<GroupScanSign>(R.layout.fragment_group_scan_item_extend) {

            @Override
            public void onViewCreated() {
                super.onViewCreated();
                // The buttons act on mModel, which is whichever entry is currently bound to this
                // recycled row.
                $(R.id.scan_item_delete).clicked(view -> delete(mModel));
                $(R.id.scan_item_scan).clicked(view -> {
                    startFragment(GroupScanSignFragment.class, "EXTRA_DATA", mModel);
                });
                $(R.id.scan_item_edit).clicked(view -> {
                    edit(mModel);
                });
                $(R.id.scan_item_copy).clicked(view -> {
                    copy(mModel);
                });
            }

            @Override
            public void onBinding(GroupScanSign model, int position) {
                $(R.id.scan_item_name).text(model.Name);
                $(R.id.scan_item_assistant).text(model.StartEndTimeName);
                // Delete and edit are shown only for entries with IsCanEdit, while copy and scan
                // always stay visible.
                $(R.id.scan_item_delete, R.id.scan_item_edit).visible(model.IsCanEdit);
                $(R.id.scan_item_group).text("共%d人", model.Count);
                if (model.IsNeedSignIn) {
                    // String.format turns %%s into a literal %s and fills in the count. For
                    // example, with SignCount 12 it yields the text "%s，签到12人", whose %s is left
                    // for textFormat.
                    $(R.id.scan_item_group).textFormat(String.format(Locale.CHINA, "%%s，签到%d人", model.SignCount));
                }
                if (model.IsNeedSignOut) {
                    $(R.id.scan_item_group).textFormat(String.format(Locale.CHINA, "%%s，签退%d人", model.OutCount));
                }
            }
        };
    }

    /**
     * The date must contain a space followed by a time. The token after the first space, for
     * example 08:30, is kept and prefixed with today's date in yyyy-MM-dd form.
     */
    private String changeDateToToDay(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String format = formatter.format(new Date());
        String[] split = date.split(" ");
        return String.format("%s %s", format, split[1]);
    }


    private void edit(GroupScanSign model) {
        // The existing entry is passed as EXTRA_DEPUTY so that the panel opens pre-filled with it.
        startFragment(GroupScanPanelFragment.class, "EXTRA_DATA", mGroup.Id, "EXTRA_DEPUTY", model);
        if (mSlideAdapter != null) {
            mSlideAdapter.collapseLastOpen();
        }
    }

    private void copy(GroupScanSign model) {
        // Only name, lose time, the two sign flags and the start and end times (moved to today)
        // are carried over. Id, Count and every other field keep the defaults of a new
        // GroupScanSign.
        GroupScanSign copyModel = new GroupScanSign();
        copyModel.Name = model.Name;
        copyModel.LoseTime = model.LoseTime;
        copyModel.IsNeedSignIn = model.IsNeedSignIn;
        copyModel.IsNeedSignOut = model.IsNeedSignOut;
        copyModel.EndTime = changeDateToToDay(model.EndTime);
        copyModel.StartTime = changeDateToToDay(model.StartTime);
        startFragment(GroupScanPanelFragment.class, "EXTRA_DATA", mGroup.Id, "EXTRA_DEPUTY", copyModel);
        if (mSlideAdapter != null) {
            mSlideAdapter.collapseLastOpen();
        }
    }

    private void delete(GroupScanSign model) {
        // The open row is collapsed before the dialog appears, so it does not stay expanded behind
        // it.
        if (mSlideAdapter != null) {
            mSlideAdapter.collapseLastOpen();
        }
        // The cancel button has a null listener, so cancelling only closes the dialog.
        $.dialog(GroupScanListFragment.this).showDialog("删除提示", "确定要删除吗？", "取消", null, "删除",
                (dialog, which) -> {
                    $.task().builder(GroupScanListFragment.this)
                            .wait(GroupScanListFragment.this, "删除")
                            .working(() -> $.requireBody($.service3.deleteSignQrcode(model.Id).execute())
                                    .parser())
                            .success(() -> {
                                // On success the row is removed from the adapter directly instead
                                // of reloading the page.
                                mAdapter.remove(model);
                            }).post();
                });
    }
}
