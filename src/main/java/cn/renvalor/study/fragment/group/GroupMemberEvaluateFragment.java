/*
 * Shows a group member's evaluation messages and lets a manager post a new one through a bottom
 * dialog. onViewCreated detaches the form panel from the layout and wires each picker on it to one
 * field of the shared mPost. Picking a type resets mPost and clears the form, and shows only the
 * month or date rows that type uses. onInputPanelClick hands the panel to the dialog and checks
 * the model, the content and every visible row. It then uploads files, and submitTask posts the
 * message and refreshes the list.
 */
package cn.renvalor.study.fragment.group;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListGroupMessageAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupMemberItem;
import cn.renvalor.study.model.service3.group.GroupMessage;
import cn.renvalor.study.model.service3.group.GroupPostMessage;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.interpreter.ModelChecker;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemsViewerAdapter;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfJsoner;
import com.andframe.impl.viewer.ViewerWrapper;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.util.Date;
import java.util.List;
import java.util.Locale;

@BindLayout(R.layout.fragment_group_member_evaluate)
@StatusBarPaddingType(Toolbar.class)
public class GroupMemberEvaluateFragment extends ApItemsFragment<GroupMessage> {

    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;

    @InjectExtra("EXTRA_DATA")
    private GroupMemberItem mMember;

    @BindView
    private Toolbar mToolbar;

    private GroupPostMessage mPost = new GroupPostMessage();
    private View mPanelView;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        // The target member is fixed from the extra, and the toolbar shows the member's name.
        mPost.acceptUserId = mMember.UserId;
        mToolbar.setTitle(mMember.Name);

        GroupData.GroupConfig config = mExhibition.GroupConfig;
        List<GroupData.TypeName> typeNames = config.CheckTypeNames;
        // The level row (its parent plus the previous sibling) is shown only for CheckType 1, and
        // the score row only for CheckType 2.
        $(R.id.member_evaluate_panel_level).toParent().mixPrev().visible(config.CheckType == 1);
        $(R.id.member_evaluate_panel_score).toParent().mixPrev().visible(config.CheckType == 2);
        if (config.CheckType == 2){
            // For score mode the post starts at 60 and the field shows "60分", so the row passes
            // the empty-text check even if the user never opens the picker.
            mPost.gradeScoreValue = 60;
            $(R.id.member_evaluate_panel_score).text("60分");
        }

        // breakView detaches the panel so the dialog can host it in builder.setView; the same view
        // instance is reused on every open.
        mPanelView = $(R.id.member_evaluate_panel).breakView();
        // The binders update mPost as soon as a value is picked, so mPost always holds the latest
        // selections when the dialog submits.
        ApCommonBarBinder binder = new ApCommonBarBinder(new ViewerWrapper(mPanelView)).setSmart(true);

        // Builds the 100 labels "1分" to "100分"; the picked index i stores i + 1, so index 59 gives
        // 60.
        String[] scores = new String[100];
        for (int index = 0; index < scores.length; index++) {
            scores[index] = String.format(Locale.CHINA,"%d分", index + 1);
        }
        // Level options map by position: "优" gives 1, "良" 2, "中" 3 and "差" 4.
        binder.select(R.id.member_evaluate_panel_level, "优", "良", "中", "差")
                .bind((owner, value, index) -> mPost.gradeScoreValue = index + 1);
        binder.select(R.id.member_evaluate_panel_score, scores)
                .bind((owner, value, index) -> mPost.gradeScoreValue = index + 1);
        // shareFlag takes the option index: 0 for "不分享", 1 for "分享".
        binder.select(R.id.member_evaluate_panel_share, "不分享", "分享")
                .bind((owner, value, index) -> mPost.shareFlag = index);
        ApCommonBarBinder.DateBinder closeBinder = binder.date(R.id.member_evaluate_panel_close)
                .bind((owner, date) -> mPost.endDate = AfDateFormat.format("yyyy-MM-dd", date));
        ApCommonBarBinder.DateBinder startBinder = binder.date(R.id.member_evaluate_panel_start)
                .bind((owner, date) -> {
                    mPost.startDate = AfDateFormat.format("yyyy-MM-dd", date);
                    if (mPost.endDate == null){
                        closeBinder.value(new Date(date.getTime() + 1000L * 3600 * 100));
                    }
                });
        binder.month(R.id.member_evaluate_panel_month).format("y-M")
                .bind((owner, date) -> mPost.month = AfDateFormat.format("yyyy年MM月", date));

        // Each date binder is checked against the other, start before close and close after start.
        startBinder.verifyBefore(closeBinder);
        closeBinder.verifyAfter(startBinder);

        // The type picker is wired only when the config lists at least one check type; otherwise
        // mPost is never reset to a type here.
        if (typeNames != null && typeNames.size() > 0) {
            String[] itemNames = $.query(typeNames).map(item -> item.Name).toArrays(new String[0]);
            // The default is the first type with ChatType 1. With a single type the predicate is
            // true for every item, so that one type is picked.
            GroupData.TypeName defaultTypeName = $.query(typeNames).firstOrNull(item -> item.ChatType == 1 || typeNames.size() == 1);
            ApCommonBarBinder.SelectBinder typeBinder = binder.select(R.id.member_evaluate_panel_type, itemNames);
            typeBinder.bind((owner, value, index) -> {
                // mPost.chatType is read after reset, so the month row appears only for type 21
                // and the date rows only for type 20.
                mPost.reset(typeNames.get(index).ChatType);
                // Texts are cleared so that old picks from another type look empty, and the submit
                // check asks for them again.
                $(mPanelView).query(R.id.member_evaluate_panel_share).text("");
                $(mPanelView).query(R.id.member_evaluate_panel_score).text("");
                $(mPanelView).query(R.id.member_evaluate_panel_level).text("");
                $(mPanelView).query(R.id.member_evaluate_panel_month).text("")
                        .toParent().mixPrev().visible(mPost.chatType == 21);
                $(mPanelView).query(R.id.member_evaluate_panel_start, R.id.member_evaluate_panel_close).text("")
                        .toParent().mixPrev().visible(mPost.chatType == 20);
            });
            // The default is set on the picker and on mPost directly.
            if (defaultTypeName != null) {
                typeBinder.value(defaultTypeName.Name);
                mPost.reset(defaultTypeName.ChatType);
            }
            // With only one type there is nothing to choose, so the type row and the views matched
            // by the visibility predicate are hidden.
            if (typeNames.size() == 1){
                $(mPanelView).query(R.id.member_evaluate_panel_type).toParent()
                        .mixNextWith(view -> view.getVisibility() == View.VISIBLE).gone();
            }
        }
    }

    @Override
    public List<GroupMessage> onTaskLoadList(Paging paging) throws Exception {
        // Loads the check messages for this group config and member, one server page per request.
        return $.requireBody($.service3.listGroupMemberCheckMsg(mExhibition.GroupConfig.Id, mMember.UserId, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemsViewerAdapter<GroupMessage> newAdapter(Context context, List<GroupMessage> paging) {
        return new ListGroupMessageAdapter(paging);
    }

    @BindClick(R.id.title_button_right_image)
    private void onInputPanelClick() {
        // Each time the panel opens, month and date rows are shown only for the current type.
        // The completeness check skips hidden rows.
        $(mPanelView).query(R.id.member_evaluate_panel_month).toParent().mixPrev().visible(mPost.chatType == 21);
        $(mPanelView).query(R.id.member_evaluate_panel_start, R.id.member_evaluate_panel_close).toParent().mixPrev().visible(mPost.chatType == 20);

        // The dialog listener returns true only once the upload has started; every failed check
        // returns false.
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceGroup);
        builder.setHint("内容至少8个字");
        builder.setView(mPanelView);
        builder.setListener((images, voices, content, grade, recordPosition, share) -> {
            mPost.content = content;
            // Annotation-driven check of mPost's fields runs first; it reports its own error.
            if (!ModelChecker.check(this, mPost)) {
                return false;
            } else if (TextUtils.isEmpty(content) && voices.size() == 0) {
                makeToastShort("请先输入内容");
                return false;
            } else if (content.length() <= 0 || content.length() >= 8) {
                // The panel tag acts as a flag inside the lambda. It starts false, and the first
                // empty TextView on a visible row shows one toast and sets it true, so further
                // empty rows add no more toasts.
                mPanelView.setTag(false);
                $(mPanelView).toChildren().toChild(1).foreach(TextView.class, view -> {
                    ViewParent viewParent = view.getParent();
                    if (viewParent instanceof View && mPanelView.getTag().equals(false)
                            && ((View) viewParent).getVisibility() == View.VISIBLE && view.getText().length() == 0) {
                        makeToastShort("请先完善信息");
                        mPanelView.setTag(true);
                    }
                });
                if (mPanelView.getTag().equals(false)) {
                    // The member id is set again just before upload, after any reset calls made by
                    // type selection.
                    mPost.acceptUserId = mMember.UserId;
                    // Files are uploaded first; the callback passes the uploaded image and voice
                    // lists to submitTask.
                    $.uploadTask(this, UploadFileType.res_quest, images, voices, (uploadedImages, uploadedVoices) -> submitTask(mPost, uploadedImages, uploadedVoices));
                    return true;
                }
                return false;
            } else {
                makeToastShort("内容至少8个字符");
                return false;
            }
        });
        builder.show(getChildFragmentManager());
    }

    /**
     * Posts mPost as a map with the file lists behind a "提交" wait dialog. On failure "取消" deletes
     * the uploaded voices and images, and "重试" calls this method again with the same lists.
     */
    private void submitTask(GroupPostMessage groupMsg, List<String> images, List<String> voices) {
        $.task().builder(this)
                .wait(this, "提交")
                .load(() -> {
                    ServiceFileUrls files = ServiceFileUrls.from(images, voices);
                    return $.requireBody($.service3.postGroupMessage(mExhibition.GroupConfig.Id, AfJsoner.toMap(groupMsg), files).execute()).parser();
                })
                .exception(false, error -> {
                    $.dialog(this).showDialog("提交失败", AfExceptionHandler.tip(error, "提交失败"), "取消", (dialog, which) -> {
                        $.deleteVoices(voices);
                        $.deleteImages(images);
                    }, "重试", (dialog, which) -> submitTask(groupMsg, images, voices));
                })
                .loadSuccess(false, o -> {
                    // On success only the voices are deleted. A String reply from the server is
                    // shown as the toast, otherwise "提交成功", and the list reloads.
                    $.deleteVoices(voices);
                    if (o instanceof String) {
                        makeToastShort(o.toString());
                    } else {
                        makeToastShort("提交成功");
                    }
                    onRefresh();
                })
                .post();
    }
}
