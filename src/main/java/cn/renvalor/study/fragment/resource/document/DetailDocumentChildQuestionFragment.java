/*
 * Lists the questions asked about the resource mResId and lets the user post a new question.
 * Paging comes from the base class: onTaskLoadList loads one page from the service,
 * onTaskLoadedRefresh updates the count shown in the header, and newItemViewer builds each row.
 * showInputBar validates the panel input, uploads its images and recordings, and then submitTask
 * posts the question and triggers onRefresh when it succeeds.
 */
package cn.renvalor.study.fragment.resource.document;

import android.text.TextUtils;

import cn.renvalor.study.$;
import cn.renvalor.study.adapter.ListQuestionAnswerAdapter;
import cn.renvalor.study.app.R;
import cn.renvalor.study.constant.UploadFileType;
import cn.renvalor.study.dialog.BottomInputPanelDialog;
import cn.renvalor.study.fragment.resource.DetailChildBaseFragment;
import cn.renvalor.study.model.entity.ServiceFileUrls;
import cn.renvalor.study.model.entity.ServicePage;
import cn.renvalor.study.model.service3.resource.question.QuestionAnswer;

import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.pager.items.ItemsHeader;
import com.andframe.api.Paging;
import com.andframe.api.adapter.ItemViewer;
import com.andframe.api.task.TaskWithPaging;
import com.andframe.exception.AfExceptionHandler;

import java.util.List;

@BindLayout(R.layout.fragment_detail_document_question)
@ItemsHeader(R.id.fddq_header_lyt)
public class DetailDocumentChildQuestionFragment
        extends DetailChildBaseFragment<QuestionAnswer> {

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Shows the adapter's current size, or 0 before the adapter exists; later refreshes
        // replace this value.
        $(R.id.fddq_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, mAdapter != null ? mAdapter.size() : 0);
    }

    @Override
    public List<QuestionAnswer> onTaskLoadList(Paging paging) throws Exception {
        // Uses the same request pattern as loading: execute the call, require a body, then parse
        // it into the page's list.
        return $.requireBody($.service3.listResQuestion(mResId, ServicePage.from(paging)).execute()).parser();
    }

    @Override
    public void onTaskLoadedRefresh(TaskWithPaging paging, List<QuestionAnswer> data) {
        super.onTaskLoadedRefresh(paging, data);
        // The header counts only the rows of this refresh and falls back to 0 for null data.
        $(R.id.fddq_list_count).html("<font color='#%s'>%d</font> 条",
                com.valnora.R.color.colorOrange, data != null ? data.size() : 0);
    }

    @Override
    public ItemViewer<QuestionAnswer> newItemViewer(int viewType) {
        return new ListQuestionAnswerAdapter.QuestionItem();
    }

    /**
     * Cancel in the failure dialog removes both the voice files and the image files, while retry
     * resends the same uploaded lists. A successful post removes only the voice files before
     * reloading.
     */
    private void submitTask(String content, List<String> images, List<String> paths) {
        $.task().builder(this).wait(this, "提问")
                .working(() -> {
                    $.requireBody($.service3.postResQuestion(mResId, content, -1,
                            ServiceFileUrls.from(images, paths)).execute()).parser();
                })
                .exception(false, e -> $.dialog(this)
                        .showDialog("提交失败", AfExceptionHandler.tip(e, "提交失败"),
                                "取消", (di, i) -> {$.deleteVoices(paths);$.deleteImages(images);},
                                "重试", (di, i) -> submitTask(content, images, paths)))
                .success(() -> {$.deleteVoices(paths);onRefresh();} )
                .post();
    }

    @Override
    public void showInputBar() {
        BottomInputPanelDialog.Builder builder= new BottomInputPanelDialog.Builder(
                $.voiceOther);
        builder.setHint("提问内容至少4个字");
        builder.setListener((images, paths, content, grade, recordPosition, share) -> {
            // Empty text is accepted only when a voice recording exists, and non-empty text must
            // reach 4 characters, so "abc" is refused. The listener returns false for refused
            // input and true once the upload task has started.
            if (TextUtils.isEmpty(content) && paths.size() == 0) {
                makeToastShort("请先输入问题内容");
            } else if (content.length() > 0 && content.length() < 4) {
                makeToastShort("问题至少四个字");
            } else {
                // Files are uploaded under the res_quest type before the question is posted.
                $.uploadTask(this, UploadFileType.res_quest, images, paths,
                        (uploadedImages, uploadedPaths) -> {
                    submitTask(content, uploadedImages, uploadedPaths);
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
