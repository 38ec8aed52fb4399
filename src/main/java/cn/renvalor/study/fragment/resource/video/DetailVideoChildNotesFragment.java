/*
 * Lists the notes attached to a video resource, fetched page by page from the service, and lets
 * the user add one through a bottom input panel. showInputBar captures the player's last play time
 * and validates the input. It then uploads the chosen images and recorded voices, and submitTask
 * posts the note with the uploaded file URLs. On success the input is cleared and the list
 * refreshed. On failure a dialog offers a retry with the same uploads, or a cancel that deletes
 * them. The header count is set when the view is created and again after each refresh.
 */
package cn.renvalor.study.fragment.resource.video;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListNoteResourceAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.event.video.VideoSkipRequestEvent;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.note.Note;
import cn.renvalor.study.widget.GsyVideoPlayer;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.exception.AfExceptionHandler;

import java.util.List;

@BindLayout(R.layout.fragment_detail_video_notes)
@ItemsHeader(R.id.fdvn_header_lyt)
public class DetailVideoChildNotesFragment extends DetailChildBaseFragment<Note> {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // At view creation the adapter may be missing or still empty, so the count reads 0 until
        // the first refresh.
        $(R.id.fdvn_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, mAdapter != null ? mAdapter.size() : 0);
    }

    @Override
    public List<Note> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.getResNoteList(
                mResId,  ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<Note> newItems) {
        super.onTaskLoadedRefresh(task, newItems);
        // Counts only the refreshed items, i.e. the first page returned, not notes loaded later by
        // paging.
        $(R.id.fdvn_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, newItems != null ? newItems.size() : 0);
    }

    @Override
    public ItemViewer<Note> newItemViewer(int type) {
        return new ListNoteResourceAdapter.NoteItem();
    }

    @Override
    public void onItemClick(Note obj, int position) {
        super.onItemClick(obj, position);
        // Both a displayable time text and a positive position are required before asking the
        // player to seek.
        if(obj != null && !TextUtils.isEmpty(obj.PositionStr) && obj.Position > 0) {
            postEvent(new VideoSkipRequestEvent(mResId, obj.Position, true));
        }
    }

    /**
     * Takes already uploaded file lists, so a retry re-posts the same files without uploading them
     * again.
     */
    private void submitTask(String note, int position, boolean shareFlag, List<String> images, List<String> voices) {
        $.task().builder(this).wait(this, "提交笔记").working(() -> {
            ServiceFileUrls urls = ServiceFileUrls.from(images, voices);
            $.requireBody($.service3.postResNote(mResId,
                    note,position, shareFlag, urls).execute()).parser();
        }).exception(false, (e) -> {
            $.dialog(this).showDialog("提交失败", AfExceptionHandler.tip(e,"提交失败"),
                    "取消", (dlg,which) -> {
                // Cancelling discards both voices and images; on success only the voices are
                // deleted.
                $.deleteVoices(voices);
                $.deleteImages(images);
            }, "重试", (dlg,which) -> {
                submitTask(note, position, shareFlag, images, voices);
            });
        }).success(() -> {
            $.deleteVoices(voices);
            // Clears the inline note field so the submitted text is not left there.
            $(R.id.fdvn_note_input).text("");
            onRefresh();
        }).post();
    }

    @Override
    public void showInputBar() {
        // Captured when the panel opens, so the note is tied to the play time at that moment, not
        // at submission.
        int builtPosition = GsyVideoPlayer.getLastPlayTime();
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
        builder.setHint("在此记录你的想法（至少4个字）");
        builder.showShare(true);
        builder.showRecord(true);
        builder.setListener((selectImages, recordVoices, content, grade, built, share) -> {
            // Example: empty text with one voice passes, "abc" is rejected, "abcd" passes.
            // Returning false reports the input as rejected.
            if(TextUtils.isEmpty(content) && recordVoices.size() == 0) {
                makeToastShort("请先输入评论内容");
                return false;
            } else if (content.length() > 0 && content.length() < 4) {
                makeToastShort("笔记至少四个字");
                return false;
            }
            $.uploadTask(this, UploadFileType.res_note, selectImages, recordVoices,
                    (images, voices) -> {
            // The built flag chooses between the captured play position and -1.
            submitTask(content, built ? builtPosition : -1 , share, images, voices);
            });
            return true;
        });
        builder.show(getChildFragmentManager());
    }

    @Override
    public boolean needInputBar() {
        return true;
    }
}
