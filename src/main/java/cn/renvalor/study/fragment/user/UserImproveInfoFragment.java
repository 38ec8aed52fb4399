/*
 * Edits the profile of the user whose id arrives as EXTRA_DATA. onInit wires each row through
 * ApCommonBarBinder so that tapping a row opens an editor or picker, and the bound callback sends
 * a one-field update with updateUser$Open. A picked avatar is uploaded first and its file id is
 * then stored as HeadUrl. Region picks come back as a RegionSelectedEvent on the main thread, and
 * activity results are forwarded to the image binder, which is how a chosen picture reaches
 * doUploadAvatar.
 */
package cn.renvalor.study.fragment.user;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.event.RegionSelectedEvent;
import cn.renvalor.study.fragment.common.SelectClassFragment;
import cn.renvalor.study.fragment.common.SelectRegionFragment;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.api.task.Task;
import com.andframe.feature.AfIntent;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_user_improve_info)
@StatusBarPaddingType(Toolbar.class)
public class UserImproveInfoFragment extends ApFragment {

    /**
     * Every request here targets this injected id, not the logged-in user.
     */
    @InjectExtra("EXTRA_DATA")
    private String userId;

    private ApCommonBarBinder.ImageBinder mImageBinder;

    @BindViewCreated
    private void onInit() {
        ApCommonBarBinder binder = new ApCommonBarBinder(this);
        // The image callback returns doUploadAvatar's boolean to the binder, while the text and
        // select callbacks below only fire the update.
        mImageBinder = binder.image(R.id.fuii_avatar).click(R.id.fuii_avatar_lyt)
                .cut(512)
                .bind((viewId, value) -> doUploadAvatar(value));
        // Text rows call doUpdateUserInfo only after the binder's verify rules accept the value;
        // the first argument is the field name sent to the server.
        binder.text(R.id.fuii_username).click(R.id.fuii_username_lyt)
                .verifyNoEmpty()
                .verifyMaxByte(24)
                .bind((viewId, value) -> doUpdateUserInfo("LoginName", value));
        binder.text(R.id.fuii_name).click(R.id.fuii_name_lyt)
                .verifyPersonName()
                .bind((viewId, value) -> doUpdateUserInfo("Name", value));
        // The chosen label itself ("男" or "女") is sent as the Sex value.
        binder.select(R.id.fuii_sex, "男", "女").click(R.id.fuii_sex_lyt)
                .bind((viewId, label, data) -> doUpdateUserInfo("Sex", label));
        // Class and region rows only open their picker fragments with no bind callback; the region
        // result is handled by the event subscriber below.
        binder.fragment(R.id.fuii_class, SelectClassFragment.class).click(R.id.fuii_class_lyt);
        binder.fragment(R.id.fuii_region, SelectRegionFragment.class).click(R.id.fuii_region_lyt);

        // 暂时隐藏选择班级的入口
        $(R.id.fuii_class).toParent().mixPrev().gone();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(RegionSelectedEvent event) {
        // The coded region (joinCode) is what gets stored, while the full name is shown, and only
        // after the server accepts the update, through the optional runnable.
        doUpdateUserInfo("Region", event.region.joinCode(), () -> {
            $(R.id.fuii_region).text(event.region.getFullName());
        });
    }

    @Override
    protected void onActivityResult(AfIntent data, int requestCode, int resultCode) {
        super.onActivityResult(data, requestCode, resultCode);
        // mImageBinder is assigned in onInit; without this forwarding the picked or cropped image
        // would never reach its callback.
        mImageBinder.onActivityResult(data, requestCode, resultCode);
    }


    /**
     * Uploads the file and then writes its id as HeadUrl in one background load, passing the id on
     * to loadSuccess. The returned boolean reads the task status right after post(), so it reports
     * whether the task was cancelled at that moment, not how the upload ended.
     */
    private boolean doUploadAvatar(String filePath) {
        return $.task().builder(this).wait(this, "上传头像").load(() -> {
            // 执行上传
            File file = new File(filePath);
            MediaType mediaType = MediaType.parse("multipart/form-data");
            RequestBody body = RequestBody.create(mediaType, file);
            // 头像的类型
            RequestBody type = RequestBody.create(mediaType, UploadFileType.user_head.value);
            // 文件表单
            MultipartBody.Part part = MultipartBody.Part.createFormData("file-0-4", file.getName(), body);
            // The Id returned by the upload is both what gets stored as HeadUrl and what
            // loadSuccess shows in the avatar view.
            String upFile = $.requireBody($.service3.upload$Open(part, type).execute()).parser().Id;
            // 更新用户的头像信息
            $.requireBody($.service3.updateUser$Open(userId, "HeadUrl", upFile).execute()).parser();
            return upFile;
        }).loadSuccess((imageId) -> {
            // 显示上传后的头像
            $(R.id.fuii_avatar).avatar(imageId);
        }).post().status() != Task.Status.canceled;
    }

    /**
     * Only the first of the optional runnables is used, and only if it is non-null; it runs after
     * the update succeeds.
     */
    private void doUpdateUserInfo(String field, String value, Runnable... runnables) {
        $.task().builder(this).wait(this, "提交")
                .working(() -> {
                    return $.requireBody($.service3.updateUser$Open(userId, field, value).execute()).parser();
                }).success(() -> {
            if (runnables.length > 0 && runnables[0] != null) {
                runnables[0].run();
            }
        }).post();
    }

}
