/*
 * Adapts a bottom-sheet dialog fragment to the framework's Pager interface, so that the view it
 * inflates can use annotation injection and view binding. When the sheet's view is created,
 * bindView runs injection with the view's context and then binds against the view. finish
 * dismisses the fragment's dialog. Result-starting activities, pager navigation and toasts are
 * routed to the host activity or to shared helpers.
 */
package cn.renvalor.study.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.renvalor.study.$;

import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.api.pager.Pager;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.Task;
import com.andframe.feature.AfIntent;
import com.andframe.impl.viewer.AfView;

import java.util.Objects;

import me.shaohui.bottomdialog.BottomDialog;

public class BottomDialogPager extends BottomDialog implements Pager, BottomDialog.ViewListener {

    @Override
    public void bindView(View view) {
        // Injection runs first, using the inflated view's context, and binding is then done
        // against the sheet's view rather than an activity.
        Injecter.doInject(this, view.getContext());
        ViewBinder.doBind(this, new AfView(view));
    }

    @Override
    public void finish() {
        // Finishing this pager means dismissing the dialog the fragment holds.
        getDialog().dismiss();
    }

    @Override
    public void setResultOk(Object... args) {

    }

    @Override
    public boolean isFinishing() {
        return false;
    }

    @Override
    public boolean isRecycled() {
        // A detached fragment counts as recycled.
        return isDetached();
    }

    @Override
    public void startActivity(Class<? extends Activity> cls, Object... args) {

    }

    @Override
    public void startActivityForResult(Class<? extends Activity> cls, int requestCode, Object... args) {
        // The intent is built from the host activity, the target class and args, and is started
        // from this fragment, so the result is delivered to the fragment.
        startActivityForResult(new AfIntent(getActivity(), cls, args), requestCode);
    }

    @Override
    public void startFragment(Class<? extends Fragment> cls, Object... args) {

    }

    @Override
    public void startFragmentForResult(Class<? extends Fragment> cls, int requestCode, Object... args) {

    }

    @Override
    public void startService(Class<? extends Service> cls, Object... args) {

    }

    @Override
    public boolean startPager(Class cls, Object... args) {
        // Navigation is handed to the current pager; requireNonNull throws NullPointerException
        // when there is none.
        return Objects.requireNonNull($.pager().currentPager()).startPager(cls, args);
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    @Override
    public <T extends Task> T postTask(T task) {
        return null;
    }

    @Override
    public void makeToastShort(CharSequence text) {
        // Toasts, with or without an error, are forwarded to the shared toast helper.
        $.toast().makeToastShort(text);
    }

    @Override
    public void makeToastShort(CharSequence text, Throwable e) {
        $.toast().makeToastShort(text, e);
    }

    @Override
    public void setViewQuery(ViewQuery<? extends ViewQuery> query) {

    }

    @Override
    public <T extends View> T findViewById(int id) {
        return null;
    }

    @Override
    public <T extends View> T findViewById(int id, Class<T> cls) {
        return null;
    }

    @Override
    public ViewQuery<? extends ViewQuery> getViewQuery() {
        return null;
    }

    @Override
    public Dialog showProgressDialog(CharSequence message) {
        return null;
    }

    @Override
    public void setProgressDialogText(CharSequence text) {

    }

    @Override
    public boolean isProgressDialogShowing() {
        return false;
    }

    @Override
    public void hideProgressDialog() {

    }
}
