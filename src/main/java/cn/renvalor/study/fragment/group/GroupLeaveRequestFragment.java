/*
 * Builds a leave request for a group. The ApCommonBarBinder callbacks write each choice into the
 * shared model: type, text, approvers, start and end. On submit the model is validated, selected
 * images are uploaded, and submitTask posts the request with the uploaded ids. A failed post
 * offers retry with the same ids, or cancel, which deletes the uploads.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.LeaveType;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.model.service3.group.GroupData;
import cn.renvalor.study.model.service3.group.GroupLeaveRequest;
import cn.renvalor.study.widget.SelectImagesView;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.interpreter.ModelChecker;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfIntent;
import com.andframe.feature.AfJsoner;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@BindLayout(R.layout.fragment_group_leave_request)
@StatusBarPaddingType(Toolbar.class)
public class GroupLeaveRequestFragment extends ApFragment {

    /**
     * One pattern is used both for what the pickers display and for the strings stored in the
     * model.
     */
    private static final String format = "yyyy-MM-dd HH:mm";
    private static final DateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;
    @InjectExtra("EXTRA_DEPUTY")
    private GroupData mExhibition;

    @BindView
    private SelectImagesView mImagesView;
    
    /**
     * Filled field by field by the binder callbacks; the submit click reads it.
     */
    private GroupLeaveRequest model = new GroupLeaveRequest();

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Labels keep LeaveType.values() order, so the picked position p maps straight back to the
        // enum.
        String[] itemTypes = $.query(LeaveType.values()).map(v -> v.remark).toArrays(new String[0]);
        // Labels keep AcceptUsers order, so flag index j maps back to the same user.
        String[] itemApprovers = $.query(mExhibition.GroupConfig.AcceptUsers)
                .map(v -> v.Name).toArrays(new String[0]);
        ApCommonBarBinder binder = new ApCommonBarBinder(this).setSmart(true);
        binder.select(R.id.leave_request_type, itemTypes).bind((b, s, p) ->
                model.leaveType = LeaveType.values()[p].value);
        binder.input(R.id.leave_request_input).bind((b, v) -> model.content = v);
        // Each change rebuilds the list from the flags. For AcceptUsers [A, B, C] and flags {true,
        // false, true}, auditUserIds becomes a JSON array of A.Id and C.Id.
        binder.multiChoice(R.id.leave_request_approver, itemApprovers).bind((b, t, c, i) -> {
            List<GroupData.User> approvers = new ArrayList<>(c);
            for (int j = 0; j < i.length; j++) {
                if (i[j]) {
                    GroupData.User member = mExhibition.GroupConfig.AcceptUsers.get(j);
                    approvers.add(member);
                }
            }
            model.auditUserIds = $.gson.toJson($.query(approvers).map(v -> v.Id).toList());
        });
        ApCommonBarBinder.DateTimeBinder startBinder = binder.datetime(R.id.leave_request_start)
                .format(format).bind((b, date) -> model.startTime = formatter.format(date));
        ApCommonBarBinder.DateTimeBinder closeBinder = binder.datetime(R.id.leave_request_close)
                .format(format).bind((b, date) -> model.endTime = formatter.format(date));
        // Both sides register, so changing either picker is checked against the other.
        startBinder.verifyBefore(closeBinder);
        closeBinder.verifyAfter(startBinder);

        $(R.id.leave_request_submit).clicked(v -> {
            // The annotation check runs first; the 8-character minimum is enforced here.
            if (ModelChecker.check(this, model)) {
                if (model.content.length() < 8) {
                    makeToastShort("内容不能少于8个字符");
                } else {
                    // Only images are uploaded, with an empty voice list; the callback gets the
                    // resulting ids.
                    $.uploadTask(this, UploadFileType.user_leave,
                            mImagesView.getImageAndFiles(), Collections.emptyList(),
                            (imageIds, voiceIds) -> {
                        submitTask(model, imageIds, voiceIds);
                    });
                }
            }
        });
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        super.onActivityResult(intent, requestCode, resultCode);
        mImagesView.onActivityResult(intent, requestCode, resultCode);
    }

    /**
     * Takes already uploaded ids, so a retry reposts without uploading again.
     */
    private void submitTask(final GroupLeaveRequest model, final List<String> imageIds,
            final List<String> voiceIds) {
        $.task().builder(this).wait(this, "提交")
                .working(() -> {
                    return $.requireBody($.service3.postLeaveApply(mGroup.Id, AfJsoner.toMap(model),
                            ServiceFileUrls.from(imageIds, voiceIds)).execute()).parser();
                })
                .exception(false, e -> {
                    // Cancel removes the uploaded files; retry calls submitTask again with the
                    // same ids.
                    $.dialog(this).showDialog("提交失败", AfExceptionHandler.tip(e, "提交失败"),
                            "取消", (dialog, which) -> {
                                $.deleteVoices(voiceIds);
                                $.deleteImages(imageIds);
                            }, "重试", (dialog, which) -> {
                                submitTask(model, imageIds, voiceIds);
                            });
                }).success(false, () -> {
            // Only voice ids are deleted on success, and the page then closes.
            $.deleteVoices(voiceIds);
            makeToastShort("提交成功");
            finish();
        }).post();
    }

}
