/*
 * Shows and edits the signed-in user's profile, starting from the UserInfo cached in the app and
 * refreshing it from the service on load. The editable rows (avatar, login name, name, sex) are
 * wired through a common bar binder whose callbacks send one field at a time to updateUser. On
 * success the local UserInfo is patched and written back to the app cache. Region changes and
 * phone binding arrive as EventBus events, and a UserInfoUpdatedEvent rebinds every field. Edits
 * patch mUserInfo, so each reload or event that replaces it changes which object later edits
 * touch.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.event.RegionSelectedEvent;
import cn.renvalor.study.event.user.UserBindPhoneEvent;
import cn.renvalor.study.event.user.UserInfoUpdatedEvent;
import cn.renvalor.study.fragment.common.SelectClassFragment;
import cn.renvalor.study.fragment.common.SelectRegionFragment;
import cn.renvalor.study.fragment.index.mine.resource.MineBoughtResourceFragment;
import cn.renvalor.study.fragment.user.UserBindPhoneFragment;
import cn.renvalor.study.fragment.user.UserChangePasswordFragment;
import cn.renvalor.study.fragment.user.UserImproveInfoFragment;
import cn.renvalor.study.model.service.user.LoginUser;
import cn.renvalor.study.model.service.user.UserInfo;
import cn.renvalor.study.model.service3.UploadFile;
import cn.renvalor.study.module.ModuleUserGrade;
import cn.renvalor.study.util.AppCommonBarBinder;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindLongClickType;
import com.andframe.annotation.view.BindViewModule;
import com.andframe.feature.AfIntent;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApLoadFragment;
import com.valnora.impl.ApCommonBarBinder;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@BindLayout(R.layout.fragment_mine_information)
@StatusBarPaddingType(Toolbar.class)
public class MineInformationFragment extends ApLoadFragment<UserInfo> {

    private LoginUser mLoginUser;
    private UserInfo mUserInfo;

    @BindViewModule(R.id.fmi_grade)
    private ModuleUserGrade mTencentGrade;

    private ApCommonBarBinder.ImageBinder mImageBinder;

    /**
     * Both values are read once at construction, so the screen starts with whatever the app held
     * at that moment.
     */
    public MineInformationFragment() {
        mLoginUser = App.app().getLoginUser();
        mUserInfo = App.app().getUserInfo();
    }

    @Override
    public void onViewCreated() {
        // The cached UserInfo becomes the model before super.onViewCreated runs, so the base
        // class's view setup already has it.
        setModel(mUserInfo);
        super.onViewCreated();
        initCommonBarBinder();
    }

    private void initCommonBarBinder() {
        ApCommonBarBinder binder = new AppCommonBarBinder(this);
        binder.setHintPrefix("设置");
        // The image binder is kept in a field because onActivityResult must forward results to it.
        mImageBinder = binder.image(R.id.fmi_avatar)
                .click(R.id.fmi_avatar_lyt)
                .cut(512)
                .bind((bar, path) -> doUploadAvatar(path));

        // The login name must be non-empty and between 4 and 16 bytes, and the cached value
        // changes only after the server accepts it.
        binder.text(R.id.fmi_username)
                .click(R.id.fmi_username_lyt)
                .hintResId(R.string.fmi_username)
                .verifyNoEmpty()
                .verifyMinByte(4)
                .verifyMaxByte(16)
                .bind((bar, value) -> {
                    doUpdateUserInfo("LoginName", value, () -> {
                        mUserInfo.LoginName = value;
                    });
                });

        binder.text(R.id.fmi_name)
                .click(R.id.fmi_name_lyt)
                .hintResId(R.string.fmi_name)
                .verifyPersonName()
                .bind((bar, value) -> {
                    doUpdateUserInfo("Name", value, () -> {
                        // The name is copied to both the profile and the login user, unlike login
                        // name and sex, which change only mUserInfo.
                        mUserInfo.Name = mLoginUser.Name = value;
                    });
                });

        binder.select(R.id.fmi_sex, "男", "女")
                .click(R.id.fmi_sex_lyt)
                .hintResId(R.string.fmi_sex)
                .bind((bar, value, index) -> {
                    doUpdateUserInfo("Sex", value, () -> {
                        mUserInfo.Sex = value;
                    });
                });

        binder.fragment(R.id.fmi_class_lyt, SelectClassFragment.class);
        binder.fragment(R.id.fmi_mobile_lyt, UserBindPhoneFragment.class);
        binder.fragment(R.id.fmi_password_lyt, UserChangePasswordFragment.class);
        binder.fragment(R.id.fmi_score_lyt, MineTodayTaskFragment.class);
        binder.fragment(R.id.fmi_bought_lyt, MineBoughtResourceFragment.class);

        $(R.id.fmi_region_lyt).clicked(v -> startFragment(SelectRegionFragment.class, "EXTRA_DATA", mUserInfo.RegionName));

        $(R.id.fmi_class_lyt).mixPrev().gone();
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        super.onActivityResult(intent, requestCode, resultCode);
        // Requires initCommonBarBinder to have run in onViewCreated, since mImageBinder is
        // assigned there.
        mImageBinder.onActivityResult(intent, requestCode, resultCode);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserBindPhoneEvent event) {
        $(R.id.fmi_mobile).text(event.phone);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(RegionSelectedEvent event) {
        // The server gets the region's joinCode, while the cached profile stores its full name,
        // which is what bindUserInfo shows in the region row.
        doUpdateUserInfo("Region", event.region.joinCode(), () -> {
            mUserInfo.RegionName = event.region.getFullName();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void on(UserInfoUpdatedEvent event) {
        // Replaces mUserInfo with the posted object, so later edits patch that instance.
        bindUserInfo(mUserInfo = event.userInfo);
    }

    @Override
    public UserInfo onTaskLoading() throws Exception {
        // Assigning the loaded profile to mUserInfo here makes later edit callbacks patch the
        // freshly loaded object.
        return mUserInfo = $.service3.userInfo();
    }

    @Override
    public void onTaskLoaded(UserInfo model) {
        bindUserInfo(model);
        App.app().setUserInfo(model);
    }

    private void bindUserInfo(UserInfo model) {
        $(R.id.fmi_name).text(model.Name);
        $(R.id.fmi_username).text(model.LoginName);
        $(R.id.fmi_avatar).avatar(model.HeadUrl);
        $(R.id.fmi_class).text(model.ClassName);
        $(R.id.fmi_level).text(model.GradeName);
        $(R.id.fmi_coin).text(String.valueOf(model.Coin));
        $(R.id.fmi_mobile).text(model.MobileCode);
        $(R.id.fmi_region).text(model.RegionName);
        $(R.id.fmi_score).text(String.valueOf(model.Score));
        $(R.id.fmi_sex).text(model.Sex);
        $(R.id.fmi_bought).text("%d", model.PayResCount);
        mTencentGrade.setGrade(model.GradeIconCount);
    }

    @BindLongClickType(Toolbar.class)
    private void onToolbarLongClick() {
        // The long press does something only when App reports debug mode: it opens
        // UserImproveInfoFragment for this user and closes this screen.
        if (App.app().isDebug()) {
            startFragment(UserImproveInfoFragment.class, "EXTRA_DATA", mUserInfo.UserId);
            finish();
        }
    }

    @BindClick(R.id.fmi_to_logout)
    private void onLogoutClick() {
        App.app().logout();
        finish();
    }

    private void doUploadAvatar(String path) {
        $.task().builder(this)
                .wait(this, "上传头像")
                .load(() -> {
                    // Two requests run in order: the file is uploaded as multipart with the upload
                    // type, then the returned FileUrl is saved as HeadUrl. If the upload throws,
                    // the HeadUrl update never starts.
                    File file = new File(path);
                    MediaType mediaType = MediaType.parse("multipart/form-data");
                    RequestBody requestBody = RequestBody.create(mediaType, file);
                    RequestBody uploadFileType = RequestBody.create(mediaType, UploadFileType.user_head.value);
                    MultipartBody.Part part = MultipartBody.Part.createFormData("file-0-4", file.getName(), requestBody);
                    // upload
                    UploadFile uploadFile = $.requireBody($.service3.upload(part, uploadFileType).execute()).parser();
                    // change user head url
                    String httpUrl = uploadFile.FileUrl;
                    $.requireBody($.service3.updateUser("HeadUrl", httpUrl).execute()).parser();
                    return httpUrl;
                }).loadSuccess(httpUrl -> {
            // The avatar view is updated even when mUserInfo is null; only the cached copies
            // depend on it.
            $(R.id.fmi_avatar).avatar(httpUrl);
            // update cache.
            if (mUserInfo != null) {
                mLoginUser.HeadUrl = mUserInfo.HeadUrl = httpUrl;
                App.app().setUserInfo(mUserInfo);
            }
        }).post();
    }

    /**
     * Only the first Runnable is used, and only after updateUser succeeds. For example,
     * doUpdateUserInfo("Sex", value, r) sends key Sex with the chosen text, then r sets
     * mUserInfo.Sex and the profile is cached again. With no Runnable or a null one, nothing local
     * changes and the cache is not rewritten.
     */
    private void doUpdateUserInfo(String key, String value, Runnable... updateUILut) {
        $.task().builder(this)
                .wait(this, "提交")
                .working(() -> $.requireBody($.service3.updateUser(key, value).execute()).parser())
                .success(() -> {
                    if (updateUILut.length > 0 && updateUILut[0] != null) {
                        updateUILut[0].run();
                        App.app().setUserInfo(mUserInfo);
                    }
                })
                .post();
    }

}
