/*
 * Shows a group's name and QR image and lets the user save or share a bitmap of the framed area.
 * Both actions take the bitmap from mFrame's drawing cache and release that cache when they
 * finish. Share leaves the release to a callback passed to the share helper; save releases it
 * itself.
 */
package cn.renvalor.study.fragment.group;

import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import cn.renvalor.study.$;
import cn.renvalor.study.app.AppShareCenter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.group.GroupData;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.exception.AfToastException;
import com.andframe.util.java.AfDateGuid;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 展示二维码
 */
@BindLayout(R.layout.fragment_group_scan_code)
@StatusBarPaddingType(Toolbar.class)
public class GroupScanCodeFragment extends ApFragment {

    @BindView(R.id.scan_code_frame)
    private View mFrame;

    @InjectExtra("EXTRA_DATA")
    private GroupData.GroupConfig mGroup;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        $(R.id.scan_code_name).text(mGroup.Name);
        $(R.id.scan_code_image).image(mGroup.QrUrl);
        $(R.id.scan_code_save).clicked(v -> save());
        $(R.id.scan_code_share).clicked(v -> share());
    }

    /**
     * The cache is not released here but in the callback given to doShareGroup, so the bitmap is
     * not recycled while the helper still holds it.
     */
    private void share() {
        //创建cache区
        mFrame.setDrawingCacheEnabled(true);
        //读取cache区的可视化图像
        mFrame.buildDrawingCache();
        Bitmap bitmap = mFrame.getDrawingCache();
        AppShareCenter.doShareGroup(this, bitmap, mGroup, () -> mFrame.destroyDrawingCache());
    }

    private void save() {
        mFrame.setDrawingCacheEnabled(true);
        mFrame.buildDrawingCache();
        Bitmap bitmap = mFrame.getDrawingCache();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getPath();
            // Saved under DCIM/screenshots on external storage, named by a generated ID with its
            // first six characters dropped.
            File file = new File(path + "/DCIM/screenshots/" + AfDateGuid.NewID().substring(6) + ".jpg");
            // The directory is created if missing. If that fails, the cache is released and a
            // toast exception ends the save.
            if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
                mFrame.destroyDrawingCache();
                throw new AfToastException("创建目录失败");
            }
            try (FileOutputStream stream = new FileOutputStream(file)) {
                // Written as JPEG at quality 50; a failed write shows an error toast instead of
                // the success one.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                $.toast(this).toast("保存成功，您可以到相册中查看了哦");
            } catch (Throwable e) {
                $.toast(this).error("移动失败", e);
            }
        } else {
            $.toast(this).toast("没有找到手机储存卡噢");
        }
        // Releases the cache after both the mounted and the missing-storage paths.
        mFrame.destroyDrawingCache();
    }
}
