/*
 * Collects a title, content and up to three images as feedback and posts them to the service. Both
 * the toolbar's submit menu item and the save button go through onSubmitClick, which first uploads
 * any selected images and passes their URLs on to submitTask. A failed post shows a dialog that
 * offers to retry with the same arguments or to cancel.
 */
package cn.renvalor.study.fragment.index.mine;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.model.entity.ServiceImageUrls;
import cn.renvalor.study.widget.SelectImagesView;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.annotation.view.BindViewCreated;
import com.andframe.exception.AfExceptionHandler;
import com.andframe.feature.AfIntent;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApFragment;

import java.util.List;

@BindLayout(R.layout.fragment_mine_post_advise)
@StatusBarPaddingType(Toolbar.class)
public class MinePostAdviseFragment extends ApFragment {

    @BindView
    private Toolbar mToolbar;

    @BindView
    private SelectImagesView mSelectImages;

    @BindViewCreated
    protected void onInit() {
        mSelectImages.setMaxImage(3);
        // At most three images can be chosen, and files are not shown.
        mSelectImages.setShowFile(false);
        mToolbar.inflateMenu(R.menu.menu_submit);
        mToolbar.setOnMenuItemClickListener(item -> onSubmitClick());
    }

    @Override
    protected void onActivityResult(AfIntent intent, int requestCode, int resultCode) {
        super.onActivityResult(intent, requestCode, resultCode);
        mSelectImages.onActivityResult(intent, requestCode, resultCode);
    }

    @BindClick(R.id.mine_advise_save)
    protected boolean onSubmitClick() {
        String title = $(R.id.mine_advise_title).text();
        String content = $(R.id.mine_advise_content).text();
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
            List<String> images = mSelectImages.getImages();
            if (images.size() > 0) {
                $.uploadFiles(this, images, "图片", UploadFileType.user_advise, urls -> submitTask(title, content, urls));
            } else {
                // With no selection the empty list is passed on, so ServiceImageUrls is built from
                // zero entries.
                submitTask(title, content, images);
            }
            // Returns true once a submission starts, and the menu listener returns this value to
            // mark the click handled. An empty title or content returns false after the toast.
            return true;
        } else {
            makeToastShort("请先填写内容");
        }
        return false;
    }

    private void submitTask(String title, String content, List<String> images) {
        $.task().builder(this)
                .wait(this, "评论")
                .working(() -> {
                    ServiceImageUrls imageUrls = ServiceImageUrls.from(images);
                    $.requireBody($.service3.postAdvise(title, content, imageUrls).execute()).parser();
                })
                .exception(false, e -> $.dialog(this).showDialog("提交失败", AfExceptionHandler.tip(e, "提交失败"), "取消", (dialog, which) -> {
                    // Cancel passes the same list to $.deleteImages and posts nothing.
                    $.deleteImages(images);
                }, "重试", (dialog, which) -> {
                    // Retry reuses the already uploaded URLs, so the images are not uploaded
                    // again.
                    submitTask(title, content, images);
                }))
                .success(false, () -> {
                    makeToastShort("提交成功，感谢你的热心支持！我们会尽快处理你的建议意见。");
                    finish();
                })
                .post();
    }

}
