/*
 * Finds the Pager that owns a view. It first checks a pager cached in the view's tag, then
 * searches breadth-first through the visible fragments of the hosting AfFragmentActivity, and
 * otherwise returns the app's current pager.
 */
package cn.renvalor.study.util;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import cn.renvalor.study.$;

import com.andframe.activity.AfFragmentActivity;
import com.andframe.api.pager.Pager;
import com.kongzue.dialog.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewUtil {
    public static Pager getPager(View view) {
        // A match found below is stored here as a WeakReference under R.id.pin. Repeat lookups
        // then skip the search, and the view does not keep the fragment alive.
        Object woPager = view.getTag(R.id.pin);
        if (woPager instanceof WeakReference) {
            Object object = ((WeakReference) woPager).get();
            if (object instanceof Pager) {
                return (Pager) object;
            }
        }
        FragmentManager fm;
        Context context = view.getContext();
        // Views inflated with a themed context hold a ContextThemeWrapper around the activity, so
        // unwrapping one level reaches the activity. An Activity is itself a ContextThemeWrapper,
        // which is why it is excluded from unwrapping.
        if (context instanceof ContextThemeWrapper && !(context instanceof Activity)) {
            context = ((ContextThemeWrapper) context).getBaseContext();
        }
        if (context instanceof AfFragmentActivity) {
            fm = ((AfFragmentActivity) context).getSupportFragmentManager();
            // filist works as a queue. The loop re-reads size() on every pass, so child managers
            // appended inside it are scanned later, level by level.
            List<FragmentManager> filist = new ArrayList<>(Collections.singletonList(fm));

            for (int i=0; i<filist.size(); ++i) {
                fm = filist.get(i);
                List<Fragment> fragments = fm.getFragments();
                for (Fragment fragment : fragments) {
                    // 只需要获取当前显示的视图
                    if (fragment.getUserVisibleHint() && fragment instanceof Pager) {
                        ViewParent parent;
                        parent = view.getParent();
                        // 检查 fragment 的视图是否为 view 的父节点
                        while (parent instanceof ViewGroup) {
                            if (parent == fragment.getView()) {
                                view.setTag(R.id.pin, new WeakReference<>((Pager) fragment));
                                return (Pager) fragment;
                            }
                            parent = parent.getParent();
                        }
                        // 添加此次子 fm
                        filist.add(fragment.getChildFragmentManager());
                    }
                }
            }
        }
        // Used when no fragment contains the view or the context is not an AfFragmentActivity.
        return $.pager().currentPager();
    }
}
