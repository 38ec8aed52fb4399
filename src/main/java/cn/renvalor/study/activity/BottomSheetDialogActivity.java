/*
 * Hosts a fragment inside a bottom sheet. The static starters build an intent that names the
 * fragment class and adds extra key/value pairs. onStart then lifts the activity's inflated root
 * view out of its window and puts it into a BottomSheetDialog. Dismissing the sheet finishes the
 * activity, and destroying the activity dismisses the sheet, so the two close together.
 */
package cn.renvalor.study.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import cn.renvalor.study.app.App;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.api.pager.Pager;
import com.andframe.feature.AfIntent;
import com.valnora.activity.ApFragmentActivity;
import com.valnora.annotation.statusbar.StatusBarTranslucent;

@StatusBarTranslucent
public class BottomSheetDialogActivity extends ApFragmentActivity implements DialogInterface.OnDismissListener {

    /**
     * Set from the boolean extra that startFixation puts under this key; when true, the user
     * cannot cancel the sheet.
     */
    @InjectExtra(android.content.Intent.EXTRA_BCC)
    private boolean mFixation = false;

    private BottomSheetDialog mDialog;

    public static void start(Pager pager, Class<? extends Fragment> fragment, Object... keyValues) {
        // With no pager the application context is used, which needs the new-task flag below to
        // start an activity.
        Context context = pager instanceof Activity ? ((Activity) pager) : (pager == null ? App.app() : pager.getContext());
        AfIntent intent = newIntent(fragment, context, keyValues);
        if (pager == null) {
            intent.newTask();
        }
        context.startActivity(intent);
    }

    public static void startFixation(Pager pager, Class<? extends Fragment> fragment, Object... keyValues) {
        Context context = pager instanceof Activity ? ((Activity) pager) : (pager == null ? App.app() : pager.getContext());
        AfIntent intent = newIntent(fragment, context, keyValues);
        if (pager == null) {
            intent.newTask();
        }
        intent.put(Intent.EXTRA_BCC, true);
        context.startActivity(intent);
    }

    /**
     * The fragment's class name travels under EXTRA_FRAGMENT, and keyValues are appended as
     * further extras.
     */
    public static AfIntent newIntent(Class<? extends Fragment> fragment, Context context, Object... keyValues) {
        return new AfIntent(context, BottomSheetDialogActivity.class)
                .putKeyVaules("EXTRA_FRAGMENT", fragment.getName()).putKeyVaules(keyValues);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again each time the activity returns to the foreground; this guard keeps
        // one dialog per activity instance.
        if (mDialog != null) {
            return;
        }
        // The root view must be detached from its current parent before it can become the dialog's
        // content.
        ViewGroup dialogActivityRoot = (ViewGroup)mRootView.getParent();
        dialogActivityRoot.removeView(mRootView);
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setOnDismissListener(this);
        dialog.setContentView(mRootView);
        dialog.setCancelable(!mFixation);
        dialog.show();
        mDialog = dialog;
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null) {
            // The listener is cleared first so this dismissal does not call finish on an activity
            // that is already being destroyed.
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
