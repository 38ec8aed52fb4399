/*
 * Lists the questions and answers attached to a video resource, fetched from the service, and lets
 * the user ask a new question through a bottom input panel. showInputBar captures the player's
 * last play time and validates the text. It then uploads images and recorded voices, and
 * submitTask posts the question with the uploaded file URLs. On success the list is refreshed. On
 * failure a dialog offers to retry with the same uploads, or to cancel and delete them. The header
 * count is written at view creation and after every refresh, and tapping a question with a time
 * position asks the player to seek there.
 */
package cn.renvalor.study.fragment.resource.video;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListQuestionAnswerAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.event.video.VideoSkipRequestEvent;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.question.QuestionAnswer;
import cn.renvalor.study.widget.GsyVideoPlayer;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.exception.AfExceptionHandler;

import java.util.List;

@BindLayout(R.layout.fragment_detail_video_question)
@ItemsHeader(R.id.fdvq_header_lyt)
public class DetailVideoChildQuestionFragment extends DetailChildBaseFragment<QuestionAnswer> {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // The adapter may be missing or empty at this point, so the count starts at 0 until the
        // first refresh.
        $(R.id.fdvq_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, mAdapter != null ? mAdapter.size() : 0);
    }

    @Override
    public boolean setMoreShow(TaskWithPaging task, List<QuestionAnswer> items) {
        // Reports no further pages even though onTaskLoadList passes paging to the service, so
        // only the first page is requested.
        return false;
    }

    @Override
    public List<QuestionAnswer> onTaskLoadList(Paging paging) throws Exception {
        return $.requireBody($.service3.listResQuestion(
                mResId, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging task, List<QuestionAnswer> newItems) {
        super.onTaskLoadedRefresh(task, newItems);
        // Counts the items returned by this refresh only.
        $(R.id.fdvq_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, newItems != null ? newItems.size() : 0);
    }

    @Override
    public ItemViewer<QuestionAnswer> newItemViewer(int type) {
        return new ListQuestionAnswerAdapter.QuestionItem();
    }

    @Override
    public void onItemClick(QuestionAnswer obj, int position) {
        super.onItemClick(obj, position);
        // The question part may be absent, and both a time text and a positive position are needed
        // before a seek is requested.
        if(obj != null && obj.Question != null && !TextUtils.isEmpty(obj.Question.PositionStr)
                && obj.Question.Position > 0) {
            postEvent(new VideoSkipRequestEvent(mResId, obj.Question.Position, true));
        }
    }

    /**
     * Receives lists that are already uploaded, so the retry button re-posts them without a new
     * upload.
     */
    private void submitTask(String question, int position,  List<String> images, List<String> voices) {
        $.task().builder(this).wait(this, "提问").working(() -> {
            $.requireBody($.service3.postResQuestion(
                    mResId, question, position, ServiceFileUrls.from(images, voices)).execute()).parser();
        }).exception(false, (e) -> {
            $.dialog(this).showDialog("提交失败", AfExceptionHandler.tip(e,"提交失败"),
                    "取消", (dlg,which) -> {
                        // Cancel removes the uploaded voices and images; success below deletes
                        // only the voices.
                        $.deleteVoices(voices);
                        $.deleteImages(images);
                    }, "重试", (dlg,which) -> {
                submitTask(question, position, images, voices);
            });
        }).success(() -> {
            $.deleteVoices(voices);
            // Unlike the notes tab, no input field is cleared here; the list is just reloaded.
            onRefresh();
        }).post();
    }

    @Override
    public void showInputBar() {
        // Read when the panel opens, so the question is pinned to the play time at that moment.
        int builtPosition = GsyVideoPlayer.getLastPlayTime();
        BottomInputPanelDialog.Builder builder = new BottomInputPanelDialog.Builder($.voiceOther);
        builder.setHint("提问内容至少4个字");
        // Only recording is enabled; no share option is shown, and the share value from the
        // listener is ignored.
        builder.showRecord(true);
        builder.setListener((selectImages, recordVoices, content, grade, built, share) -> {
            // Example: empty text with a voice passes, "abc" is rejected, "abcd" passes; false
            // marks the input as rejected.
            if(TextUtils.isEmpty(content) && recordVoices.size() == 0) {
                makeToastShort("请先输入问题内容");
                return false;
            } else if (content.length() > 0 && content.length() < 4) {
                makeToastShort("问题至少四个字");
                return false;
            }
            $.uploadTask(this, UploadFileType.res_quest, selectImages, recordVoices,
                    (images, voices) -> {
                // Passes -1 as the position when the built flag is off, otherwise the captured
                // play time.
                submitTask(content, built ? builtPosition : -1 , images, voices);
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
