/*
 * Collects a request to join a group: the applicant's name, birthday, an introduction and optional
 * images. The form binders store the entered values in fields. The submit or toolbar button checks
 * those values, uploads the images and then calls submitTask with the upload result. submitTask
 * offers a retry or a cancel if the request fails.
 */
package cn.renvalor.study.fragment.group;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.service3.FindGroup;
import cn.renvalor.study.widget.SelectImagesView;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfIntent;
import com.andframe.util.java.AfDateFormat;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.util.Collections;
import java.util.List;

@BindLayout(R.layout.fragment_group_apply)
@StatusBarPaddingType(Toolbar.class)
public class GroupApplyFragment extends ApFragment {

    @InjectExtra("EXTRA_DATA")
    private FindGroup mGroup;

    @BindView
    private SelectImagesView mImagesView;

    private String mPersonName;
    private String mBirthday;
    private String mContent;

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        //基本信息
        ApCommonBarBinder binder = new ApCommonBarBinder(this).setSmart(true);
        //资料
        binder.text(R.id.group_apply_name).verifyPersonName().bind((b, c) -> {
            mPersonName = c;
        });
        binder.date(R.id.group_apply_birthday).verifyBeforeToday().bind((b, c) -> {
            // Stored as yyyy-MM-dd text; the picker only accepts dates before today.
            mBirthday = AfDateFormat.format("yyyy-MM-dd", c);
        });
        binder.input(R.id.group_apply_content).bind((b, c) -> {
            mContent = c;
        });

        // The checks run in order and stop at the first problem; the introduction needs at least
        // 20 characters, so 19 is rejected.
        $(R.id.group_apply_submit, R.id.toolbar_right_txt).clicked(v -> {
            if (mPersonName == null) {
                makeToastShort("请先输入姓名");
            } else if (mBirthday == null) {
                makeToastShort("请先选择生日");
            } else if (mContent == null) {
                makeToastShort("请先输入介绍");
            } else if (mContent.length() < 20) {
                makeToastShort("必须输入20字以上自我介绍");
            } else {
                List<String> images = mImagesView.getImages();
                // Only the upload callback's first argument is passed on to submitTask.
                $.uploadTask(this, UploadFileType.msg_answer, images, Collections.emptyList(), (i,t)->submitTask(i));
            }
        });
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        super.onActivityResult(intent, requestCode, resultCode);
        // Activity results also go to the images view, so results for requests it made reach it.
        mImagesView.onActivityResult(intent, requestCode, resultCode);
    }

    private void submitTask(List<String> images) {
        // Runs the request as a task with a wait dialog. On failure, the dialog's cancel button
        // deletes the uploaded images and retry calls submitTask with the same list, without
        // uploading again. On success the page closes and a toast confirms.
        $.task().builder(this).wait(this, "申请加入")
                .working(() -> {
                    // The uploaded paths are wrapped in ServiceFileUrls and sent with the checked
                    // form fields.
                    ServiceFileUrls urls = ServiceFileUrls.from(images);
                    $.requireBody($.service3.postGroupApply(mGroup.Id, mPersonName, mBirthday, mContent, urls).execute()).parser();
                })
                .exception(false, e -> $.dialog(GroupApplyFragment.this).showDialog("申请失败", AfExceptionHandler.tip(e, "申请失败"),
                        "取消", (d, w) -> $.deleteImages(images),
                        "重试", (d, w) -> submitTask(images)))
                .success(false, () -> {
                    finish();
                    makeToastShort("加入申请已经提交，请耐心等待审核");
                }).post();
    }
}
