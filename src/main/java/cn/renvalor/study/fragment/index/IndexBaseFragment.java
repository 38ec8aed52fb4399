/*
 * Abstract base for index tab fragments that supplies do-nothing defaults for the loading task,
 * menu clicks and toolbar switch callbacks, so subclasses override only what they use.
 */
package cn.renvalor.study.fragment.index;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import cn.renvalor.study.api.IndexToolbar;

import com.valnora.fragment.ApStatusFragment;

public abstract class IndexBaseFragment<T> extends ApStatusFragment<T> implements IndexToolbar {

    /**
     * Loads nothing by default; subclasses that need a value override this.
     */
    @Override
    public T onTaskLoading() throws Exception {
        return null;
    }

    @Override
    public void onTaskLoaded(T param) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void onSwitchLeave(Toolbar toolbar) {

    }

    @Override
    public void onSwitchOver(Toolbar toolbar) {

    }
}
