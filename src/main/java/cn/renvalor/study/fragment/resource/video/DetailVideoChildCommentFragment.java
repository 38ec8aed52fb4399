/*
 * Shows a resource's remarks as a child tab. onDataLoad fills the header from the Resource,
 * onTaskLoadList fetches pages of remarks, and tapping the header opens the full comment page.
 * showInputBar opens a bottom panel whose input is validated, its images and voices uploaded, and
 * then submitTask posts the remark. On failure a dialog lets the user retry with the same values,
 * or cancel and delete the files.
 */
package cn.renvalor.study.fragment.resource.video;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListResCommentAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.fragment.resource.DetailCommentFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.Remark;
import cn.renvalor.study.model.service3.resource.Resource;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.annotation.view.BindClick;
import com.andframe.annotation.view.BindView;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.exception.AfExceptionHandler;
import com.zallanex.expandablelayout.ExpandableLayout;

import java.util.List;

@BindLayout(R.layout.fragment_detail_video_comment)
@ItemsHeader(R.id.fdvc_header_lyt)
public class DetailVideoChildCommentFragment extends DetailChildBaseFragment<Remark> {

    @BindView
    ExpandableLayout mExpandableLayout;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Rotates the arrow 90 degrees while the section is expanded and back to 0 when collapsed.
        mExpandableLayout.setOnExpandListener(expanded->{
            $(R.id.fdvc_arrow).rotation(expanded ? 90 : 0);
        });
    }

    @Override
    public void onDataLoad(Resource resource) {
        super.onDataLoad(resource);
        $(R.id.fdvc_title).text(resource.Name);
        $(R.id.fdvc_author).gone();
        $(R.id.fdvc_grade).gone();
        $(R.id.fdvc_assistant).gone();
        // The count uses the larger of the server's RemarkCount and the number of remarks already
        // held by the resource.
        $(R.id.fdvc_list_count).html("<font color='#%s'>%d</font> 条", com.valnora.R.color.colorOrange, Math.max(resource.RemarkCount,  resource.getRemarks().size()));
        $(R.id.fdvc_description).gone();
    }

    @Override
    public List<Remark> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listResRemark(mResId, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public ItemViewer<Remark> newItemViewer(int viewType) {
        // Each row gets the adapter's notifyDataSetChanged as a callback, so a row can trigger a
        // redraw of the list.
        return new ListResCommentAdapter.ResCommentItem(mAdapter::notifyDataSetChanged);
    }

    @BindClick(R.id.fdvc_description)
    private void onDescriptionClick() {
        mExpandableLayout.toggle();
    }

    @BindClick(R.id.fdvc_header)
    private void onHeaderClick() {
        // Passes the larger of the loaded row count and RemarkCount as EXTRA_INDEX; mResource may
        // still be null before data loads, so only the row count is used then.
        int total = mAdapter.size();
        if (mResource != null) {
            total = Math.max(mResource.RemarkCount, total);
        }
        startFragment(DetailCommentFragment.class, "EXTRA_DATA", mResId, "EXTRA_DEPUTY", mResName, "EXTRA_INDEX", total);
    }

    private void submitTask(String data, float grade, List<String> images, List<String> voices) {
        $.task().builder(this)
                .wait(this, "评论")
                .working(() -> {
                    ServiceFileUrls urls = ServiceFileUrls.from(images, voices);
                    // The grade is sent doubled and truncated to int, so 2.5 stars becomes 5 and
                    // the minimum half star becomes 1.
                    $.requireBody($.service3.postResRemark(mResId, data, (int)(grade*2), urls).execute()).parser();
                }).exception(false,e->{
            // Cancel deletes the voice and image lists, while retry resubmits the same text, grade
            // and file lists through a fresh task.
            $.dialog(this).showDialog("评论失败", AfExceptionHandler.tip(e, "评论失败"), "取消", (dialog, which)->{
                $.deleteVoices(voices);
                $.deleteImages(images);
            }, "重试", (dialog, which)->{
                submitTask(data, grade, images, voices);
            });
        }).success(()->{
            // On success, deleteVoices is called for the voice list while the images are left, and
            // then the list is reloaded.
            $.deleteVoices(voices);
            onRefresh();
        }).post();
    }

    @Override
    public void showInputBar() {
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder(
                $.voiceOther);
        builder.setHint("评论内容至少4个字，评分最少1分（半颗星）\n同一用户对同一资源只保留最后一次评论");
        builder.showGrade(true);
        // The listener returns true only once the upload has started; every rejected input shows a
        // toast and returns false.
        builder.setListener((imgs, voices, data, grade, recordPosition, share)->{
            // Checks run in order. Text may be empty only when a voice is attached. Non-empty text
            // needs at least 4 characters, and the grade must be at least half a star.
            if (TextUtils.isEmpty(data) && voices.size() == 0) {
                makeToastShort("请先输入评论内容");
            }
            else if (data.length() > 0 && data.length() < 4) {
                makeToastShort("评论至少四个字");
            }
            else if (grade < 0.5f) {
                makeToastShort("评分最少半星");
            }
            else {
                $.uploadTask(this, UploadFileType.res_remark, imgs, voices, (images, voice)->{
                    submitTask(data, grade, images ,voice);
                });
                return true;
            }
            return false;
        });
        // A failure to show the panel is printed and otherwise ignored.
        try {
            builder.show(getChildFragmentManager());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean needInputBar() {
        // This tab always asks for the bottom input bar, so updateInputBar shows it whenever child
        // tabs are visible.
        return true;
    }
}
