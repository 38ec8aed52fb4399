/*
 * Shows a bottom-sheet text input with a title, hint, initial value, input type, and submit and
 * cancel buttons, configured through the nested Builder. Builder.show creates the BottomDialog,
 * registers a new BottomInputDialog as its view listener and shows it. When the layout is
 * inflated, bindView stores the view, sets up a view query and runs injection and binding, which
 * fill in the fields and wire the buttons. A method delayed by 100 ms then raises the soft
 * keyboard on the input. Submit asks the listener whether to close, while cancel always closes
 * after notifying an optional cancel handler.
 */
package cn.renvalor.study.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import cn.renvalor.study.app.R;

import com.andframe.annotation.inject.InjectDelayed;
import com.andframe.annotation.interpreter.Injecter;
import com.andframe.annotation.interpreter.ViewBinder;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.api.DialogBuilder;
import com.andframe.api.query.ViewQuery;
import com.andframe.feature.AfSoftInput;
import com.andframe.impl.helper.AfViewQueryHelper;
import com.andframe.impl.viewer.AfView;
import com.andframe.util.android.AfDensity;

import me.shaohui.bottomdialog.BottomDialog;

@BindLayout(R.layout.dialog_input_text)
public class BottomInputDialog extends BottomDialogPager implements BottomDialog.ViewListener {

    /**
     * Holds the settings that onViewCreated reads directly from its fields.
     */
    private Builder builder;

    private ViewQuery<? extends ViewQuery> viewQuery;

    /**
     * This is the sheet actually on screen, created by Builder.show; both buttons dismiss through
     * it.
     */
    private BottomDialog dialog;
    private View mView;

    @BindView
    private EditText mEtInput;


    /**
     * The constructor is private, so instances come only from Builder.show, which supplies both
     * the settings and the dialog being shown.
     */
    private BottomInputDialog(Builder builder, BottomDialog dialog) {
        this.dialog = dialog;
        this.builder = builder;
        setLayoutRes(R.layout.dialog_input_text);
    }

    @Override
    public void bindView(View v) {
        mView = v;
        // viewQuery is assigned before injection and binding because the methods they trigger
        // query the view through it.
        viewQuery = AfViewQueryHelper.newHelper(new AfView(v));
        Injecter.doInject(this, v.getContext());
        ViewBinder.doBind(this, new AfView(v));
    }

    @InjectDelayed(100L)
    private void onDelayed() {
        View view = viewQuery.query(R.id.dit_input).view();
        AfSoftInput.showSoftInput(view);
    }

    @BindViewCreated
    private void onViewCreated() {
        viewQuery.query(R.id.dit_title).text(builder.title);
        viewQuery.query(R.id.dit_input).hint(builder.hint);
        // A type of 0, the Builder default, keeps the input type set in the layout.
        if (builder.type != 0) {
            ((EditText) viewQuery.query(R.id.dit_input).view()).setInputType(builder.type);
        }
        // The cursor goes to the end of the initial value: "abc" gives selection 3, and a null
        // value gives 0.
        viewQuery.query(R.id.dit_input).text(builder.value).selection(builder.value == null ? 0 : builder.value.length());
        viewQuery.query(R.id.dit_submit).clicked(v -> {
            if (builder.listener != null) {
                // A true result closes the sheet; false keeps it open with the typed text, so the
                // listener can reject the input.
                if (builder.listener.onInputTextConfirm(mEtInput, mEtInput.getText().toString())) {
                    hideSoftInput();
                    dialog.dismiss();
                }
            } else {
                hideSoftInput();
                dialog.dismiss();
            }
        });
        // Cancel closes the sheet regardless of listeners, calling onInputTextCancel first when a
        // cancel handler was taken from the listener.
        viewQuery.query(R.id.dit_cancel).clicked(v -> {
            if (builder.cancelable != null) {
                builder.cancelable.onInputTextCancel(mEtInput);
            }
            hideSoftInput();
            dialog.dismiss();
        });
    }

    private void hideSoftInput() {
        int[] loc = new int[2];
        // With a screen height of 1920 px and a 400 px view, the threshold is 1520, so a view top
        // at 900 means the sheet was pushed up and the keyboard is toggled off. The toggle happens
        // only after this check, because toggling a closed keyboard would open it.
        mView.getLocationOnScreen(loc);
        // the soft input is taken as open when the view sits above the screen bottom
        if (loc[1] < AfDensity.getHeightPixels() - mView.getHeight()) {
            AfSoftInput.toggleSoftInput(mView);
        }
    }

    public static class Builder {

        CharSequence title;
        CharSequence hint;
        CharSequence value;
        int type;

        DialogBuilder.InputTextListener listener;
        DialogBuilder.InputTextCancelable cancelable;

        public BottomInputDialog.Builder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }

        public BottomInputDialog.Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public BottomInputDialog.Builder setType(int type) {
            this.type = type;
            return this;
        }

        public BottomInputDialog.Builder setValue(CharSequence value) {
            this.value = value;
            return this;
        }

        public BottomInputDialog.Builder setListener(DialogBuilder.InputTextListener listener) {
            this.listener = listener;
            // A listener that also implements InputTextCancelable doubles as the cancel handler;
            // any other listener leaves an earlier handler in place.
            if (listener instanceof DialogBuilder.InputTextCancelable) {
                cancelable = (DialogBuilder.InputTextCancelable) listener;
            }
            return this;
        }

        /**
         * Each call creates and shows a new sheet whose content is driven by this builder.
         */
        public BottomDialog show(FragmentManager fragmentManager) {
            BottomDialog dialog = BottomDialog.create(fragmentManager);
            dialog.setViewListener(new BottomInputDialog(this, dialog));
            dialog.setLayoutRes(R.layout.dialog_input_text);
            // Dimming is kept light, and touches outside the sheet do not close it.
            dialog.setDimAmount(0.1f);
            dialog.setCancelOutside(false);
            dialog.setTag("BottomDialog");
            dialog.show();
            return dialog;
        }
    }

}
