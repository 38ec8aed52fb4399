/*
 * Index finder tab that shows "new" badges for resources, exams, practice and groups from the
 * logged-in user's DataChange counters. Each entry click zeroes its counter on the shared
 * LoginUser and reruns updateNews. updateNews then posts UpdateIndexTabNewsEvent so other
 * listeners can refresh as well.
 */
package cn.renvalor.study.fragment.index;

import android.view.MenuItem;

import cn.renvalor.study.annotation.BindTitleBarMenu;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.event.UpdateIndexTabNewsEvent;
import cn.renvalor.study.fragment.index.find.FindGroupFragment;
import cn.renvalor.study.model.service.user.LoginUser;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;

@BindTitleBarMenu(R.menu.menu_index_find)
@BindLayout(R.layout.fragment_index_finder)
public class IndexFinderFragment extends IndexBaseFragment<Object> {

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        updateNews();
    }

    /**
     * A badge shows only for a count above zero; for example, NewResCount 3 shows the resource
     * badge and 0 hides it. Without a user or DataChange the badges stay as they are, but the
     * event is still posted.
     */
    private void updateNews() {
        LoginUser user = App.app().getLoginUser();
        if(user != null && user.DataChange != null){
            $(R.id.fif_resource_new).visible(user.DataChange.NewResCount > 0);
            $(R.id.fif_examine_new).visible(user.DataChange.NewExamCount > 0);
            $(R.id.fif_practice_new).visible(user.DataChange.NewTestCount > 0);
            $(R.id.fif_group_new).visible(user.DataChange.NewGroupCount > 0);
        }
        postEvent(new UpdateIndexTabNewsEvent());
    }

    /**
     * Clears the counter only and does not navigate. The reset is made on the LoginUser object
     * from App, so later reads of that user see zero.
     */
    @BindClick({R.id.fif_resource_root})
    public void onResourceClick(){
        LoginUser user = App.app().getLoginUser();
        if(user != null && user.DataChange != null){
            user.DataChange.NewResCount = 0;
            updateNews();
        }
    }

    @BindClick({R.id.fif_practice_root})
    public void onPracticeClick(){
        LoginUser user = App.app().getLoginUser();
        if(user != null && user.DataChange != null){
            user.DataChange.NewTestCount = 0;
            updateNews();
        }
    }

    @BindClick({R.id.fif_examine_root})
    public void onExamineClick(){
        LoginUser user = App.app().getLoginUser();
        if(user != null && user.DataChange != null){
            user.DataChange.NewExamCount = 0;
            updateNews();
        }
    }

    /**
     * Navigation happens first and runs even when no user is logged in; the counter reset follows
     * only when a user is present.
     */
    @BindClick({R.id.fif_group_root})
    public void onGroupClick(){
        startFragment(FindGroupFragment.class);

        LoginUser user = App.app().getLoginUser();
        if(user != null && user.DataChange != null){
            user.DataChange.NewGroupCount = 0;
            updateNews();
        }
    }

    /**
     * Returns a non-null placeholder in place of the base class's null result.
     */
    @Override
    public Object onTaskLoading() throws Exception {
        return new Object();
    }

    /**
     * Returns false, so menu clicks are left unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item){

        return false;
    }
}
