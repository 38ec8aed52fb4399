/*
 * Lists the remarks posted on one resource page by page, and lets the user add a remark with text,
 * voice clips, images and a star grade. Tapping the bottom input bar opens a
 * BottomInputPanelDialog whose listener checks the input, uploads the attached files and then
 * hands the uploaded file lists to submitTask. submitTask posts the remark and, on success,
 * reloads the list through onRefresh. The resource id from the extras keys both the listing and
 * the posting calls.
 */
package cn.renvalor.study.fragment.example;

import android.support.v7.widget.Toolbar;
import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Remark;

import com.andframe.annotation.inject.InjectExtra;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.status.StatusEmpty;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.exception.AfExceptionHandler;
import com.valnora.annotation.statusbar.StatusBarPaddingType;
import com.valnora.fragment.ApItemsFragment;

import java.util.List;

@BindLayout(R.layout.fragment_example_comment)
@StatusEmpty(message = "暂时还没有评论，赶紧来占沙发吧～～")
@StatusBarPaddingType(Toolbar.class)
public class ExampleCommentFragment extends ApItemsFragment<Remark> {

    @BindView protected Toolbar mToolbar;

    /**
     * mResId selects which resource's remarks are listed and posted. mResName is used only as the
     * toolbar title.
     */
    @InjectExtra("EXTRA_DATA") protected String mResId;
    @InjectExtra("EXTRA_DEPUTY") protected String mResName;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        mToolbar.setTitle(mResName);
        $(R.id.bottomInputBar).clicked(v -> {
            //打开评论输入框
            BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
            builder.setHint("评论内容至少4个字，评分最少1分（半颗星）\n同一用户对同一资源只保留最后一次评论");
            builder.showGrade(true);
            // The listener returns true only when the input passes every check and the upload has
            // started. It returns false for each rejected case after showing a toast.
            builder.setListener((images, voices, content, grade, recordPosition, share) -> {
                // Voice alone is enough, with no text. Text of 1 to 3 characters is rejected. The
                // grade must be at least half a star, which the hint calls 1 point.
                if (TextUtils.isEmpty(content) && voices.size() == 0) {
                    makeToastShort("请先输入评论内容");
                } else if (content.length() > 0 && content.length() < 4) {
                    makeToastShort("评论至少四个字");
                } else if (grade < 0.5f) {
                    makeToastShort("评分最少半星");
                } else {
                    // Files are uploaded first. The callback receives the uploaded image and voice
                    // lists, and only those lists reach submitTask.
                    $.uploadTask(this, UploadFileType.res_remark, images, voices,
                            (imageList, voiceList) -> submitTask(content, grade, imageList, voiceList));
                    return true;
                }
                return false;
            });
            builder.show(getChildFragmentManager());
        });
    }

    @Override
    public List<Remark> onTaskLoadList(Paging paging) throws Exception {
        // ServicePage.from converts the framework's paging state into the service's page argument.
        // The body is required, and parser() yields the list of Remark.
        return $.requireBody($.service3.listResRemark(mResId, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemViewer<Remark> newItemViewer(int viewType) {
        // Each item viewer gets the adapter's notifyDataSetChanged as a callback, so a single item
        // can ask the whole list to redraw.
        return new ListResCommentAdapter.ResCommentItem(mAdapter::notifyDataSetChanged);
    }

    private void submitTask(final String content, final float grade, final List<String> images, final List<String> voices) {
        $.task().builder(this).wait(this, "评论").load(() -> {
            ServiceFileUrls files = ServiceFileUrls.from(images, voices);
            // The float star grade is sent as whole half-star units. For example, 3.5 stars
            // becomes 7 and 0.5 stars becomes 1, which matches the hint's "1 point = half a star".
            return $.requireBody($.service3.postResRemark(mResId, content, (int) (grade * 2), files).execute()).verify();
        }).exception(false, e -> $.dialog(this).showDialog("评论失败", AfExceptionHandler.tip(e, "评论失败"),
                "取消", (d, w) -> {
                    // Cancelling the retry dialog deletes the uploaded voice and image lists.
                    // Retry calls submitTask again with the same lists, so the files are not
                    // uploaded again.
                    $.deleteVoices(voices);
                    $.deleteImages(images);
                }, "重试", (d, w) -> submitTask(content, grade, images, voices)))
                .loadSuccess(false, verify -> {
                    // On success the voice list is deleted. The server's message is shown if it is
                    // present, otherwise a default success toast, and then the list is reloaded so
                    // the new remark appears.
                    $.deleteVoices(voices);
                    if (verify.msg != null) {
                        makeToastShort(verify.msg);
                    } else {
                        makeToastShort("评论成功");
                    }
                    onRefresh();
                }).post();
    }
}
