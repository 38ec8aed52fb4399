/*
 * Builds the rows of a question-and-answer list, where each QuestionAnswer pairs an asked Question
 * with an optional Answer. The adapter only hands out one QuestionItem per row, and all binding
 * happens in QuestionItem.onBinding. That method fills the asking half of the row first, then
 * either fills the answering half or collapses it to a placeholder. Row views are reused, so each
 * optional view (location, voices, image grid, answer parts) is set shown or hidden on every bind
 * rather than left as the last row had it.
 */
package cn.renvalor.study.adapter;

import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import cn.renvalor.study.$;
import cn.renvalor.study.app.App;
import cn.renvalor.study.app.R;
import cn.renvalor.study.model.service3.resource.question.QuestionAnswer;
import cn.renvalor.study.widget.NineSquareView;
import cn.renvalor.study.widget.VoiceButtons;
import cn.renvalor.study.widget.emoji.QqFilter;

import com.andframe.adapter.AfListAdapter;
import com.andframe.adapter.itemviewer.AfItemViewer;
import com.andframe.annotation.pager.BindLayout;
import com.andframe.annotation.view.BindView;
import com.andframe.api.adapter.ItemViewer;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Describe：问答条目
 */

public class ListQuestionAnswerAdapter extends AfListAdapter<QuestionAnswer> {

    /**
     * Keeps the given list as the adapter's data; each element becomes one row.
     */
    public ListQuestionAnswerAdapter(List<QuestionAnswer> models) {
        super(models);
    }

    @Override
    public ItemViewer<QuestionAnswer> newItemViewer(int viewType) {
        // The view type is ignored, so every row uses the same item_question layout.
        return new QuestionItem();
    }

    /**
     * 问答条目
     */
    @BindLayout(R.layout.item_question)
    public static class QuestionItem extends AfItemViewer<QuestionAnswer> {

        @BindView(R.id.lq_ask_nine_grid)
        NineSquareView mNineGridAsk;

        @BindView(R.id.lq_ans_nine_grid)
        NineSquareView mNineGridAns;

        @BindView(R.id.lq_ans_voices)
        VoiceButtons mVoiceAns;
        @BindView(R.id.lq_ask_voices)
        VoiceButtons mVoiceAsk;

        /**
         * 标注@
         */
        @BindView(R.id.lq_ask_content)
        private TextView mTvContent;

        private CharSequence markAt(CharSequence content) {
            if (content==null){
                return null;
            }
            Spannable spannable = QqFilter.spanBuilderEmoticonFilter(mTvContent,content.toString());
            Pattern p = Pattern.compile("@(\\w+)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(spannable);
            int colorOrange = App.app().getResources().getColor(com.valnora.R.color.colorOrange);
            while (m.find()) {
                spannable.setSpan(new ForegroundColorSpan(colorOrange), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        @Override
        public void onBinding(QuestionAnswer answer, int position) {
            /* 提问部分 */
            List<String> questionList = answer.Question.attaches();
            // The resource area is hidden for every row; answer.Question must be non-null, since
            // its attaches() is read above with no null check.
            $(R.id.lq_ask_resource).gone();
            $(R.id.lq_ask_title).text(answer.Question.Name);
            $(R.id.lq_ask_time).text(answer.Question.Time);
            // Content goes through $.markAtAndEmoji with mTvContent as the target view, and the
            // view is hidden when the result is empty, so a question with only pictures or voice
            // shows no blank text line.
            CharSequence content = $.markAtAndEmoji(mTvContent, answer.Question.Content);
            $(R.id.lq_ask_content).textGoneIfEmpty(content);
            // 头像
            $(R.id.lq_ask_avatar).avatar(answer.Question.HeadUrl);
            // 九宫格
            $(R.id.lq_ask_nine_grid).visible(questionList.size() > 0);
            // 定位信息
            $(R.id.lq_ask_record).visible(!TextUtils.isEmpty(answer.Question.PositionStr)).text(answer.Question.PositionStr);
            //如果有录音就显示
            $(mVoiceAsk).visible(answer.Question.hasVoices());
            //绑定录音
            if (answer.Question.hasVoices())
                mVoiceAsk.setVoices(answer.Question.VoiceList);
            //如果有图片就加载
            if (questionList.size() > 0) {
                // The grid gets data only when there is at least one attachment URL; with zero it
                // is just hidden by the visibility call above.
                mNineGridAsk.attach(answer.Question);
            }
            /* 回答部分 */
            if (answer.Answer != null) {
                List<String> answerList = answer.Answer.attaches();
                $(R.id.lq_ans_title).text(answer.Answer.Name);
                // The explicit visible() calls here and on the avatar undo the gone() of the
                // no-answer branch, because a viewer that last showed an unanswered question may
                // be reused for an answered one.
                $(R.id.lq_ans_time).text(answer.Answer.Time).visible();
                $(R.id.lq_ans_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, answer.Answer.Content));
                $(R.id.lq_ans_avatar).avatar(answer.Answer.HeadUrl).visible();

                $(R.id.lq_ans_nine_grid).visible(answerList.size() > 0);

                //如果有录音就显示
                $(mVoiceAns).visible(answer.Answer.hasVoices());
                // Voice clips are passed only when present; otherwise the button group is merely
                // hidden.
                if (answer.Answer.hasVoices())
                    mVoiceAns.setVoices(answer.Answer.VoiceList);

                if (answerList.size() > 0) {
                    mNineGridAns.attach(answer.Answer);
                }
            } else {
                // With no answer, the title shows a placeholder and the voices, grid, avatar,
                // content and time are hidden, leaving just that one line.
                $(R.id.lq_ans_title).text(":暂无");
                $(mVoiceAns).gone();
                $(R.id.lq_ans_nine_grid, R.id.lq_ans_avatar, R.id.lq_ans_content, R.id.lq_ans_time).gone();
            }
        }
    }
}
