/*
 * Toolbar handler that receives menu item clicks and is told when it takes over or leaves a
 * Toolbar.
 */
package cn.renvalor.study.api;

import android.support.v7.widget.Toolbar;

public interface IndexToolbar extends android.support.v7.widget.Toolbar.OnMenuItemClickListener {

    void onSwitchOver(Toolbar titleBar);

    void onSwitchLeave(Toolbar titleBar);

}
