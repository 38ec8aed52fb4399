/*
 * Extends the nine-grid image preview so that a long press on the current image offers two
 * actions: decode a QR code from it, or copy its cached file into DCIM/screenshots on external
 * storage. onCreate puts the subclass adapter on the pager and passes it to
 * AfReflecter.setMemberByType with the ImagePreviewAdapter type. The adapter attaches the
 * long-click listener again each time the pager sets a primary item, and the chosen action reads
 * the ImageInfo at that position. Pager registration through onActivityCreated and
 * onActivityDestroy brackets the activity's life.
 */
package cn.renvalor.study.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.util.QRCodeDecoder;

import com.andframe.exception.AfToastException;
import com.andframe.impl.wrapper.PagerWrapper;
import com.andframe.util.java.AfDateGuid;
import com.andframe.util.java.AfReflecter;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.ImagePreviewActivity;
import com.lzy.ninegrid.preview.ImagePreviewAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class ImagePreviewLongClickActivity extends ImagePreviewActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        $.pager().onActivityCreated(this);
        Intent intent = getIntent();
        // IMAGE_INFO holds the image list; CURRENT_ITEM falls back to 0 when it is absent.
        List<ImageInfo> mImageInfo = (List<ImageInfo>) intent.getSerializableExtra("IMAGE_INFO");
        int mCurrentItem = intent.getIntExtra("CURRENT_ITEM", 0);
        ImagePreviewLongClickAdapter mAdapter = new ImagePreviewLongClickAdapter(this, mImageInfo);
        ViewPager mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(mCurrentItem);
        try {
            // If the reflective write fails, only a stack trace is printed, and the pager keeps
            // showing this adapter.
            AfReflecter.setMemberByType(this,mAdapter,ImagePreviewAdapter.class);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        $.pager().onActivityDestroy(this);
    }

    class  ImagePreviewLongClickAdapter extends ImagePreviewAdapter{

        /**
         * Kept here because the long-click handler looks up the chosen image by position.
         */
        private final List<ImageInfo> imageInfo;

        ImagePreviewLongClickAdapter(Context context, List<ImageInfo> imageInfo) {
            super(context, imageInfo);
            this.imageInfo = imageInfo;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            final ImageView primaryImageView = getPrimaryImageView();
            // When there is no primary view, no listener is attached on this call.
            if (primaryImageView != null){
                primaryImageView.setOnLongClickListener(view -> {
                    $.dialog(view.getContext())
                            .selectItem("选择操作", new String[]{"识别图中的二维码", "保存到相册"},
                                    (dialog, which) -> {
                                        // position is the value captured when this listener was
                                        // attached, so it is the page that was primary at that
                                        // moment.
                                        ImageInfo info = this.imageInfo.get(position);
                                        if (which == 0){
                                            decodeQRCode(info);
                                        }
                                        else if (which == 1){
                                            // The copy source is the image loader's disk-cache
                                            // file for the big image. If that file does not exist,
                                            // copyFile throws on opening it and the failure toast
                                            // is shown.
                                            final File source = ImageLoader.getInstance().getDiskCache().get(info.bigImageUrl);
                                            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                                String path = Environment.getExternalStorageDirectory().getPath();
                                                try {
                                                    // The file name is AfDateGuid.NewID() from index 6
                                                    // onward plus .jpg, placed under DCIM/screenshots of
                                                    // the external storage root.
                                                    File file = new File(path + "/DCIM/screenshots/" + AfDateGuid.NewID().substring(6) + ".jpg");
                                                    // The directory must already exist or be created
                                                    // here. Otherwise the thrown AfToastException lands
                                                    // in the catch below and is shown as a failure
                                                    // toast.
                                                    if (file.getParentFile().exists() || file.getParentFile().mkdirs()) {
                                                        copyFile(source, file);
                                                        $.toast().makeToastShort("移动成功，您可以到相册中查看了哦");
                                                    }else{
                                                        throw new AfToastException("创建目录失败");
                                                    }
                                                } catch (Throwable cause) {
                                                    $.toast().makeToastShort("移动失败",cause);
                                                }
                                            }else{
                                                $.toast().makeToastShort("没有找到SD卡噢");
                                            }
                                        }
                                        else{
                                            // The item array has two entries, so this branch
                                            // covers any other index the dialog reports.
                                            $.toast().makeToastShort("点击了第" + which +"个按钮");
                                        }
                                    });
                    // Returning true consumes the long press.
                    return true;
                });
            }
        }

        /**
         * Loads the full bitmap through Universal Image Loader and then decodes it in a task while
         * a progress dialog shows. fina11y dismisses the dialog in every outcome. The exception
         * and loadEmpty handlers both show a failure toast, and a decoded result goes to
         * App.app().doQuickMark.
         */
        private void decodeQRCode(ImageInfo info) {
            ImageLoader.getInstance().loadImage(info.bigImageUrl
                    , new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String url, View view, Bitmap loadedImage) {
                            final Dialog dialog = $.dialog(ImagePreviewLongClickActivity.this).showProgressDialog("正在识别...");
                            $.task().builder()
                                    .load(()-> QRCodeDecoder.syncDecodeQRCode( loadedImage))
                                    .fina11y(dialog::dismiss)
                                    .exception(cause -> $.toast().makeToastShort("识别失败", cause))
                                    .loadEmpty(() -> $.toast().makeToastShort("识别失败"))
                                    .loadSuccess( result -> App.app().doQuickMark(new PagerWrapper(ImagePreviewLongClickActivity.this), result))
                                    .post();
                        }

                        @Override
                        public void onLoadingFailed(String url, View view, FailReason failReason) {
                            $.toast().makeToastShort("图片获取失败");
                        }
                    });
        }

        /**
         * Copies in 1024-byte chunks until read returns 0 or less, which is -1 at end of stream.
         * The nested finally blocks close the output before the input, and each closes even when a
         * step throws. The parent-directory check is skipped when the source is missing; in that
         * case opening the input throws FileNotFoundException.
         */
        public void copyFile(File source, File target) throws Exception {
            File pFile = target.getParentFile();
            if (source.exists() && !pFile.exists() && !pFile.mkdirs()) {
                throw new AfToastException("创建目录失败");
            }
            FileInputStream fis = new FileInputStream(source);
            try {
                FileOutputStream fos = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = fis.read(buf)) > 0) {
                        fos.write(buf, 0, len);
                    }
                } finally {
                    fos.close();
                }
            } finally {
                fis.close();
            }
        }
    }

}
