/*
 * A bottom-sheet dialog for composing a reply as text with emoji or as recorded voice clips, with
 * optional images, a rating, two checkboxes and an extra embedded view. Builder collects the
 * options, and show() creates the dialog. Once the view exists, onViewCreated reads the builder to
 * set visibility and wire every control. The isInput flag is shared by the mode switch and the
 * submit button, so submit sends either the typed text or the recorded voices, never both. Hiding
 * the keyboard goes through hideSoftInput, which checks the panel's screen position before
 * toggling.
 */
package cn.renvalor.study.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.Voice;
import cn.renvalor.study.widget.SelectImagesView;
import cn.renvalor.study.widget.VoiceButtons;
import cn.renvalor.study.widget.emoji.EmojiPanel;
import cn.renvalor.study.widget.voice.AudioRecordButton;

import com.andframe.$;
import com.andframe.annotation.inject.InjectDelayed;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.api.query.ViewQuery;
import com.andframe.api.task.handler.LoadSuccessHandler;
import com.andframe.feature.AfSoftInput;
import com.andframe.impl.helper.AfViewQueryHelper;
import com.andframe.impl.viewer.AfView;
import com.andframe.util.android.AfDensity;
import com.orhanobut.logger.Logger;

import java.util.Collections;
import java.util.List;

import me.shaohui.bottomdialog.BottomDialog;

import sj.keyboard.widget.EmoticonsEditText;

@BindLayout(R.layout.dialog_input_panel)
public class BottomInputPanelDialog extends BottomDialogPager implements DialogInterface.OnCancelListener, AfSoftInput.OnSoftInputToggleListener {

    /**
     * Holds every option the dialog reads. The dialog keeps a reference to this object rather than
     * a copy, so fields such as listener are read again at submit time.
     */
    public static class Builder {
        int type;
        CharSequence value;
        /**
         * voiceEnable decides whether the text/voice switch can be clicked and which icon it
         * starts with.
         */
        public Builder(boolean voiceEnable) {
            this.voiceEnable = voiceEnable;
        }
        boolean showRecord;
        boolean showGrade;
        boolean showShare;
        boolean voiceEnable;
        CharSequence hint;
        View.OnClickListener linkListener;
        LoadSuccessHandler<EditText> initEditText;
        OnInputPanelListener listener;
        public Builder setHint(CharSequence hint) {
            this.hint = hint;
            return this;
        }
        /**
         * Unlike most setters here, setView and setTitle return void, so they cannot be chained.
         */
        public void setView(View view) {
            this.view = view;
        }
        View view;
        public void setTitle(String title) {
            this.title = title;
        }
        String title;
        public Builder setType(int type) {
            this.type = type;
            return this;
        }
        public Builder setValue(CharSequence value) {
            this.value = value;
            return this;
        }
        public Builder showGrade(boolean show) {
            showGrade = show;
            return this;
        }
        public Builder showRecord(boolean show) {
            showRecord = show;
            return this;
        }
        public Builder showShare(boolean show) {
            showShare = show;
            return this;
        }
        public Builder setLinkListener(View.OnClickListener linkListener) {
            this.linkListener = linkListener;
            return this;
        }
        public Builder setListener(OnInputPanelListener listener) {
            this.listener = listener;
            return this;
        }
        public Builder setInitEditText(LoadSuccessHandler<EditText> initEditText) {
            this.initEditText = initEditText;
            return this;
        }

        /**
         * Sets the layout, a 0.1 dim, cancel on outside touch and a tag, shows the dialog, then
         * returns the pager so the caller can dismiss it.
         */
        public BottomDialog show(FragmentManager fm) {
            BottomInputPanelDialog pager = new BottomInputPanelDialog(this, fm);
            pager.setViewListener(pager);
            pager.setLayoutRes(R.layout.dialog_input_panel);
            pager.setDimAmount(0.1f);
            pager.setCancelOutside(true);
            pager.setTag("BottomDialog");
            pager.show();
            // the dialog is created asynchronously, so retry until it exists
            $.dispatch(new Runnable() {
                public void run() {
                    Dialog dialog = pager.getDialog();
                    if(dialog != null) {
                        dialog.setOnCancelListener(pager);
                    } else {
                        // Re-posts this same runnable until getDialog() is non-null. onCancel
                        // depends on the listener set here.
                        $.dispatch(this);
                    }
                }
            });
            return pager;

        }

    }

    /**
     * Returning true hides the keyboard and closes the panel. Returning false leaves it open with
     * its input intact.
     */
    public static interface OnInputPanelListener {
        boolean onSubmit(List<String> images, List<String> voices,
                         String content, float grade, boolean recordPosition, boolean share);
    }

    @BindView
    private SelectImagesView mImagesView;

    @BindView
    private EmoticonsEditText mEtInput;

    @BindView
    private EmojiPanel mEmojiPanel;

    @BindView
    private VoiceButtons mVoiceButtons;

    @BindView
    private AudioRecordButton mRecordButton;

    /**
     * Built in bindView from the root view. All lookups by id in this class go through it.
     */
    private ViewQuery<? extends ViewQuery> $$;

    /**
     * True means text mode. It starts true, so a dialog whose switch is not clickable always
     * submits text.
     */
    private boolean isInput = true;
    private Builder builder;
    private View mView;

    /**
     * Used when the system recreates the dialog; without its builder it closes at once.
     */
    public BottomInputPanelDialog() {
    }

    private BottomInputPanelDialog(Builder builder, FragmentManager fragmentManager) {
        this.builder = builder;
        setFragmentManager(fragmentManager);
    }

    @Override
    public void bindView(View view) {
        // mView is kept for the position check in hideSoftInput. Both fields are assigned before
        // delegating to the superclass.
        mView = view;
        $$ = AfViewQueryHelper.newHelper(new AfView(view));
        super.bindView(view);
    }

    /**
     * Runs after the delay the annotation gives and opens the keyboard on the text input.
     */
    @InjectDelayed(300)
    private void onDelayed() {
        AfSoftInput.showSoftInput($$.query(R.id.dip_input).view());
    }

    @BindViewCreated
    private void onViewCreated() {

        mImagesView.setPager(this);

        $$.query(R.id.dip_title).textGoneIfEmpty(builder.title);
        $$.query(R.id.dip_grade_lyt).visible(builder.showGrade);
        $$.query(R.id.dip_share_note).visible(builder.showShare);
        $$.query(R.id.dip_record_position).visible(builder.showRecord);
        // The checkbox row is shown if either box is. For example, showRecord false and showShare
        // true shows the row with only the share box.
        $$.query(R.id.dip_checkbox_lyt).visible(builder.showRecord || builder.showShare);

        $$.query(R.id.dip_input).hint(builder.hint);

        // Text mode makes the voice area invisible. Voice mode makes the input invisible, hides
        // the keyboard and removes the emoji panel, so emoji cannot be typed while recording.
        $$.query(R.id.dip_switch).clicked((v)->{
            isInput = !isInput;
            if(isInput) {
                $$.query(R.id.dip_switch_icon).image(R.mipmap.icon_key_voice);
                $$.query(R.id.dip_input).visible();
                $$.query(R.id.dip_voice).invisible();
            } else {
                $$.query(R.id.dip_switch_icon).image(R.mipmap.icon_key_board);
                $$.query(R.id.dip_input).invisible();
                $$.query(R.id.dip_voice).visible();
                hideSoftInput();
                $$.with(mEmojiPanel).gone();
            }
        }).clickable(builder.voiceEnable);
        $$.query(R.id.dip_switch_icon).image(builder.voiceEnable?R.mipmap.icon_key_voice:R.mipmap.icon_key_board);

        // With no listener, the button only closes the panel. Otherwise text mode sends the text
        // and an empty voice list, and voice mode sends "" and the recorded voices. Images, rating
        // and both checkbox states are sent in either mode.
        $$.query(R.id.dip_submit).clicked((v)->{
            if(builder.listener != null) {
                String content = isInput?mEtInput.getText().toString():"";
                List<String> voices = isInput?Collections.EMPTY_LIST:mVoiceButtons.getVoices();
                if(builder.listener.onSubmit(mImagesView.getImageAndFiles(), voices, content,
                        $$.query(R.id.dip_grade).rating(),
                        $$.query(R.id.dip_record_position).isChecked(),
                        $$.query(R.id.dip_share_note).isChecked())) {
                    hideSoftInput();
                    dismiss();
                }
            } else {
                hideSoftInput();
                dismiss();
            }
        });

        if(builder.view != null) {
            $$.query(R.id.dip_view_lyt).addView(builder.view);
        }
        // Runs before the initial value is written below, so text set in this callback may be
        // replaced.
        if(builder.initEditText != null) {
            builder.initEditText.onSuccess(mEtInput);
        }

        // Puts the caret at the end. For example, a value of "abc" gives selection 3, and a null
        // value gives 0.
        $$.query(R.id.dip_input).text(builder.value)
                .selection(builder.value == null?0:builder.value.length());

        // The record button is told permission is granted; nothing in this class checks it.
        mRecordButton.setHasRecordPermissions(true);
        // Each finished recording becomes a Voice with its file path and length. The int cast
        // drops the fraction, so 4.7 becomes 4. The clip is marked read and added to the voice
        // list that submit sends.
        mRecordButton.setAudioFinishRecorderListener((second, filePath) -> {
            Voice voice = new Voice();
            voice.Url = filePath;
            voice.TimeLen = (int)second;
            voice.IsReaded = true;
            mVoiceButtons.addVoice(voice);
        });
        mEmojiPanel.setEditText(mEtInput);

        mImagesView.setLinkSettingClick(builder.linkListener);

        // Touching the input while the emoji panel is open closes the panel and restores the face
        // icon and the switch row. It returns false so the EditText still receives the touch and
        // can take focus.
        mEtInput.setOnTouchListener((view, motionEvent) -> {
            if (!mEtInput.isFocused()) {
                mEtInput.setFocusable(true);
                mEtInput.setFocusableInTouchMode(true);
            }

            if(mEmojiPanel.getVisibility() == View.VISIBLE) {
                mEmojiPanel.setVisibility(View.GONE);
                $$.query(R.id.dip_face).image(R.drawable.icon_face_nomal);
                $$.query(R.id.dip_switch_icon).toParent().visible();
            }
            return false;
        });

        // Switches between the emoji panel and the keyboard. While the panel is open, the parent
        // row of the switch icon is gone, so the mode cannot change.
        $$.query(R.id.dip_face).clicked(v -> {
            if (mEmojiPanel.getVisibility() == View.GONE) {
                hideSoftInput();
                mEmojiPanel.setVisibility(View.VISIBLE);
                $$.query(R.id.dip_face).image(R.drawable.icon_face_pop);
                $$.query(R.id.dip_switch_icon).toParent().gone();
            } else {
                mEmojiPanel.setVisibility(View.GONE);
                $$.query(R.id.dip_face).image(R.drawable.icon_face_nomal);
                $$.query(R.id.dip_switch_icon).toParent().visible();
                AfSoftInput.showSoftInput(mEtInput);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSoftInputShow() {
        Logger.d("onSoftInputShow");
    }

    @Override
    public void onSoftInputHide() {
        Logger.d("onSoftInputHide");
    }

    /**
     * Toggles the soft input only when the panel is pushed up from the bottom of the screen,
     * i.e. when the keyboard is currently shown.
     */
    private void hideSoftInput() {
        int[] location = new int[2];
        mView.getLocationOnScreen(location);
        // toggleSoftInput would also show a hidden keyboard, hence this check. For example, with a
        // screen 1920 px high and a 600 px panel, a panel at y 1320 sits at the bottom and nothing
        // is toggled. A panel pushed up to y 800 gets the toggle.
        if(location[1] < AfDensity.getHeightPixels() - mView.getHeight()) {
            AfSoftInput.toggleSoftInput(mView);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards picker results to the image view so chosen images join the submission. Note its
        // argument order puts data first.
        mImagesView.onActivityResult(data, requestCode, resultCode);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by back or outside touch hides the keyboard. This is called only once show()
        // has attached this listener.
        hideSoftInput();
    }

}
