/*
 * Shows one scan-sign entry's QR code and switches between the sign-in and sign-out codes through
 * isIn. A toolbar popup changes the mode, and updateInfo redraws the name, time, teacher, image
 * and toolbar label from mModel and isIn. Save downloads the current code with ImageLoader and
 * writes it as a JPEG under external storage. Share first stores the image in ImageLoader's disk
 * cache to get a file path, then loads the user's groups, lets one be picked, builds a message and
 * opens GroupExhibitionFragment with the group, the path and the message.
 */
package cn.renvalor.study.fragment.group;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.group.GroupMineItem;
import cn.renvalor.study.model.service3.group.GroupPostMessage;
import cn.renvalor.study.model.service3.group.GroupScanSign;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.exception.AfToastException;
import com.andframe.model.Page;
import com.andframe.util.java.AfDateGuid;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@BindLayout(R.layout.fragment_group_scan_sign)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanSignFragment extends ApFragment {

    @InjectExtra("EXTRA_DATA")
    private GroupScanSign mModel;

    /**
     * The mode defaults to sign-in and switches to sign-out only when the entry needs sign-out but
     * not sign-in.
     */
    private boolean isIn = true;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        if (mModel.IsNeedSignOut && !mModel.IsNeedSignIn) {
            isIn = false;
        }
        updateInfo();
        $(com.lib.umeng.R.id.toolbar_right_txt).clicked(view -> {
            showMenu(view);
        });
        $(R.id.scan_sign_save).clicked(view -> {
            onSaveClick(view);
        });
        $(R.id.scan_sign_share).clicked(view -> {
            onShareClick(view);
        });
    }

    private void onShareClick(View view) {
        // Share and save both pick the URL from isIn at click time, so they follow the mode chosen
        // last in the popup.
        String uri = isIn ? mModel.SignInQrUrl : mModel.SignOutQrUrl;
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
                try {
                    // The bitmap is written to the loader's disk cache so that a file path exists
                    // to share. A false return or an IOException shows a toast and stops before
                    // sharing.
                    if (!diskCache.save(imageUri, loadedImage)) {
                        makeToastShort("保存图片失败");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    makeToastShort("保存图片失败", e);
                    return;
                }
                String path = diskCache.get(imageUri).getAbsolutePath();
                shareImages(Collections.singletonList(path));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                $.toast().makeToastShort("图片获取失败");
            }
        });
    }

    private void shareImages(List<String> paths) {
        // The user's groups are requested with a fixed Page(100, 0), and a wait dialog is shown
        // while they load.
        $.task().builder().wait(this, "加载班组列表")
                .load(() -> $.requireBody($.service3.listMyGroup(ServicePage.from(new Page(100, 0)))
                        .execute())
                        .parser())
                .loadSuccess(list -> {
                    // The names array keeps the list's order, which lets the dialog's which index
                    // map back through list.get(which).
                    String[] groups = $.query(list).map(groupMineItem -> groupMineItem.Name).toArrays(new String[0]);
                    $.dialog(this).selectItem("选择要转发的群组", groups, (dialog, which) -> {
                        GroupMineItem item = list.get(which);

                        String info = "课时：%s\n" +
                                "主讲：%s\n" +
                                "时间：%s\n" +
                                "类型：%s二维码\n" +
                                "@所有人 点击下面的二维码放大后长按识别完成签到签退。";
                        // The template is filled with the entry name, the logged-in user's name,
                        // the time range, and 签到 or 签退 according to isIn.
                        info = String.format(info, mModel.Name, App.app().getLoginUser().Name,
                                mModel.StartEndTimeName, isIn ? "签到" : "签退");

                        GroupPostMessage postMessage = new GroupPostMessage();
                        postMessage.reset(1);
                        postMessage.content = info;
                        postMessage.AntUserIdList = $.gson.toJson(Collections.singletonList("00000000-0000-0000-0000-000000000000"));
                        startFragment(GroupExhibitionFragment.class, "EXTRA_DATA", item, "EXTRA_DEPUTY", paths,
                                "EXTRA_MAIN", postMessage);
                    });
                }).post();

    }

    private void onSaveClick(View view) {
        String uri = isIn ? mModel.SignInQrUrl : mModel.SignOutQrUrl;
        ImageLoader.getInstance().loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The image is saved only when external storage is mounted. Otherwise a toast
                // reports that no storage card was found.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String path = Environment.getExternalStorageDirectory().getPath();
                    // The directory is created if missing. Failing that, a toast is shown and
                    // nothing is saved.
                    File file = new File(path + "/DCIM/screenshots/" + AfDateGuid.NewID().substring(6) + ".jpg");
                    if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                        $.toast().makeToastShort("创建目录失败");
                        return;
                    }
                    // Try-with-resources closes the stream. Any Throwable raised while writing is
                    // reported through the failure toast.
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        loadedImage.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                        $.toast().makeToastShort("保存成功，您可以到相册中查看了哦");
                    } catch (Throwable throwable) {
                        $.toast().makeToastShort("移动失败", throwable);
                    }
                } else {
                    $.toast().makeToastShort("没有找到手机储存卡噢");
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                $.toast().makeToastShort("图片获取失败");
            }
        });
    }

    private void showMenu(View view) {
        // requireNonNull throws if the fragment is no longer attached to a context.
        PopupMenu popupMenu = new PopupMenu(Objects.requireNonNull(getContext()), view);
        popupMenu.getMenu().add(0, 1, 0, "签到");
        popupMenu.getMenu().add(0, 2, 0, "签退");
        // Item id 1 selects sign-in and id 2 selects sign-out. updateInfo then redraws the image
        // and label for the new mode.
        popupMenu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                isIn = true;
            } else if (item.getItemId() == 2) {
                isIn = false;
            }
            updateInfo();
            return true;
        });
        popupMenu.show();
    }

    private void updateInfo() {
        $(R.id.scan_sign_name).text(mModel.Name);
        $(R.id.scan_sign_time).text(mModel.StartEndTimeName);
        $(R.id.scan_sign_image).image(isIn ? mModel.SignInQrUrl : mModel.SignOutQrUrl);
        $(R.id.scan_sign_teacher).text(App.app().getLoginUser().Name);
        // The mode switch appears only when the entry needs both sign-in and sign-out, and its
        // label names the current mode.
        $(com.lib.umeng.R.id.toolbar_right_txt).visible(mModel.IsNeedSignIn && mModel.IsNeedSignOut)
                .text(isIn?"签到 ˇ":"签退 ˇ");
    }
}
