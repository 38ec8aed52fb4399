/*
 * Manages a list of classes and adds classes found by search. Every service call picks the plain
 * endpoint when the user is logged in, or the $Open variant otherwise. This holds for listing,
 * deleting, searching and adding. Each row's delete button confirms, calls the delete endpoint and
 * removes the row from mAdapter on success. The search button queries by keyword into
 * mSearchAdapter, whose list starts hidden. Tapping a search result confirms and calls the add
 * endpoint, then appends the class to the main list. mLastKey ties consecutive search clicks
 * together, so repeating the same key hides the results.
 */
package cn.renvalor.study.fragment.common;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListClass2Adapter;
import cn.renvalor.study.adapter.ListClassAdapter;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service.Class;

import com.andframe.adapter.AfListAdapter;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusContentViewId;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindItemClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.pager.status.StatusLayoutManager;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.ArrayList;
import java.util.List;

@BindLayout(R.layout.fragment_select_class)
@StatusContentViewId(R.id.fsc_content)
@StatusBarPaddingType(Toolbar.class)
public class SelectClassFragment extends ApItemsFragment<Class> {

    @BindView
    private RecyclerView mRecyclerView;

    private AfListAdapter<Class> mSearchAdapter;

    /**
     * Starting as an empty string keeps the equals check in onSearchClick free of null. The field
     * holds the key of the latest search click.
     */
    private String mLastKey = "";

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mSearchAdapter = new ListClass2Adapter(new ArrayList<>());
        // The search list begins empty and hidden; only a non-empty search result makes it
        // visible.
        $(R.id.fsc_search_list).adapter(mSearchAdapter).invisible();
    }

    @Override
    public StatusLayoutManager initStatusLayoutManager(View manager) {
        // The status layout wraps the recycler view instead of the view passed in.
        return super.initStatusLayoutManager(mRecyclerView);
    }

    @Override
    public List<Class> onTaskLoadList(Paging paging) throws Exception {
        if (App.app().isUserLoggedIn()) {
            return $.requireBody($.service3.listClass().execute()).parser();
        } else {
            return $.requireBody($.service3.listClass$Open().execute()).parser();
        }
    }

    @Override
    public ItemViewer<Class> newItemViewer(int viewType) {
        return new ListClassAdapter.ClassItem() {
            @BindClick(R.id.class_delete)
            protected void onDeleteClick() {
                $.dialog(this).showDialog(
                        "删除提示", "确认删除班级" + mModel.ClassName + "吗？",
                        "取消", null, "删除",
                        (dialog, which) -> $.task().builder(this)
                                .wait(SelectClassFragment.this, "删除")
                                .working(() -> {
                                    if (App.app().isUserLoggedIn()) {
                                        $.requireBody($.service3.deleteClass(mModel.ClassId).execute()).parser();
                                    } else {
                                        $.requireBody($.service3.deleteClass$Open(mModel.ClassId).execute()).parser();
                                    }
                                })
                                .success(() -> {
                                    // mIndex is the row's position when it was bound. The row is
                                    // removed only after the server delete succeeds, so a failed
                                    // delete leaves the list unchanged.
                                    Class remove = SelectClassFragment.this.mAdapter.remove(mIndex);
                                })
                                .post()
                );
            }
        };
    }

    @BindClick(R.id.fsc_search_btn)
    private void onSearchClick() {
        String name = $(R.id.fsc_search_intput).text();
        // A second click with the same key hides the visible result list
        if ($(R.id.fsc_search_list).isVisible() && mLastKey.equals(name)) {
            $(R.id.fsc_search_list).invisible();
            return;
        }
        // The key is recorded even if the search is refused below, so a repeat click with the same
        // key while results are showing will hide them.
        mLastKey = name;
        // A search is refused while this page's own load task is running.
        if (isLoading()) {
            makeToastShort("任务正在加载中，稍后再试");
            return;
        }
        $.task().builder(this)
                .wait(this, "搜索")
                .load(() -> {
                    if (App.app().isUserLoggedIn()) {
                        // The lambda reads mLastKey when the task runs, not when it is built.
                        return $.requireBody($.service3.queryClassByKey(mLastKey).execute()).parser();
                    } else {
                        return $.requireBody($.service3.queryClassByKey$Open(mLastKey).execute()).parser();
                    }
                })
                .loadEmpty(() -> makeToastShort("没有符合条件的数据"))
                .loadSuccess(list1 -> {
                    $(R.id.fsc_search_list).visible();
                    mSearchAdapter.set(list1);
                })
                .post();
    }

    @BindItemClick(R.id.fsc_search_list)
    public void onItemClick(int position) {
        Class clazz = mSearchAdapter.get(position);

        $.dialog(this).showDialog(
                "添加班级", "确定要添加班级" + clazz.ClassName + "吗？",
                "取消", null, "添加",
                (dialog, which) -> $.task().builder(this)
                        .wait(this, "添加")
                        .load(() -> {
                            if (App.app().isUserLoggedIn()) {
                                return $.requireBody($.service3.addClass(clazz.ClassId).execute()).parser();
                            } else {
                                return $.requireBody($.service3.addClass$Open(clazz.ClassId).execute()).parser();
                            }
                        })
                        .loadSuccess(result -> {
                            // When add reports true, the search list is hidden so the updated main
                            // list is seen. When add reports false, the list stays visible.
                            $(R.id.fsc_search_list).visible(!mAdapter.add(clazz));
                        })
                        .post()
        );
    }
}
