/*
 * Lists the notes attached to the resource mResId and lets the user post new ones. The base class
 * drives paging: onTaskLoadList fetches each page, onTaskLoadedRefresh rewrites the count header,
 * and newItemViewer supplies the row view. showInputBar opens a bottom input panel whose listener
 * checks the text, uploads images and voice files through $.uploadTask, and passes the uploaded
 * lists to submitTask, which posts the note and reloads the list when it succeeds.
 */
package cn.renvalor.study.fragment.resource.document;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListNoteResourceAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.note.Note;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.exception.AfExceptionHandler;

import java.util.List;

@BindLayout(R.layout.fragment_detail_document_notes)
@ItemsHeader(R.id.fddn_header_lyt)
public class DetailDocumentChildNotesFragment extends DetailChildBaseFragment<Note> {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Fills the count header once the view exists; it shows 0 while mAdapter is still null,
        // and each refresh overwrites it.
        $(R.id.fddn_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, mAdapter != null ? mAdapter.size() : 0);
    }

    @Override
    public List<Note> onTaskLoadList(Paging paging) throws Exception {
        // Any failure thrown by the call or by requireBody propagates to the base class's loading
        // task.
        return $.requireBody($.service3.getResNoteList(mResId, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<Note> data) {
        super.onTaskLoadedRefresh(paging, data);
        // The count is the size of the refreshed data only, and 0 when data is null.
        $(R.id.fddn_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, data != null ? data.size() : 0);
    }

    @Override
    public ItemViewer<Note> newItemViewer(int viewType) {
        return new ListNoteResourceAdapter.NoteItem();
    }

    /**
     * Runs the post behind a waiting dialog. A failure offers retry, which calls this method again
     * with the already uploaded lists so nothing is uploaded twice. Cancel deletes the local voice
     * and image files. Success deletes the voice files and reloads the list.
     */
    private void submitTask(String content, boolean share, List<String> images, List<String> paths) {
        $.task().builder(this).wait(this, "提交笔记")
                .working(() -> {
                    ServiceFileUrls urls = ServiceFileUrls.from(images, paths);
                    $.requireBody($.service3.postResNote(mResId, content, -1, share, urls)
                            .execute()).parser();
                })
                .exception(false, e -> $.dialog(this)
                        .showDialog("提交失败", AfExceptionHandler.tip(e, "提交失败"),
                                "取消", (di, i) -> {$.deleteVoices(paths);$.deleteImages(images);},
                                "重试", (di, i) -> submitTask(content, share, images, paths)))
                .success(() -> {$.deleteVoices(paths);onRefresh();} )
                .post();
    }

    @Override
    public void showInputBar() {
        BottomInputPanelDialog.Builder builder= new BottomInputPanelDialog.Builder(
                $.voiceOther);
        builder.setHint("在此记录你的想法（至少4个字）");
        builder.showShare(true);
        builder.setListener((images, paths, content, grade, recordPosition, share) -> {
            // Input is rejected when there is neither text nor a voice recording, or when the text
            // has 1 to 3 characters. For example, "abc" plus a recording is rejected, while empty
            // text with one recording passes. The listener returns true only after the upload has
            // started.
            if (TextUtils.isEmpty(content) && paths.size() == 0) {
                makeToastShort("请先输入评论内容");
            } else if (content.length() > 0 && content.length() < 4) {
                makeToastShort("笔记至少四个字");
            } else {
                // The callback receives the uploaded lists, and those lists replace the local ones
                // when the note is posted.
                $.uploadTask(this, UploadFileType.res_note, images, paths,
                        (uploadedImages, uploadedPaths) -> {
                    submitTask(content, share, uploadedImages, uploadedPaths);
                });
                return true;
            }
            return false;
        });
        builder.show(getChildFragmentManager());
    }

    @Override
    public boolean needInputBar() {
        return true;
    }
}
