/*
 * Builds the rows of the user's own questions list; each QuestionMine carries the user's Question,
 * which may hold an attached resource, and an optional Answer. QuestionItem.onBinding fills the
 * question half first: time, text, voices, image grid and the attached resource card. It then
 * either fills the answer half or collapses it to a placeholder title. Because row views are
 * reused, each optional view is explicitly shown or hidden on every bind instead of keeping the
 * previous row's state.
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
import cn.renvalor.study.model.service3.resource.question.QuestionMine;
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
 * Describe：我的提问条目
 */
public class ListQuestionMineAdapter extends AfListAdapter<QuestionMine> {

    public ListQuestionMineAdapter(List<QuestionMine> models) {
        super(models);
    }

    @Override
    public ItemViewer<QuestionMine> newItemViewer(int viewType) {
        // One viewer class serves every view type, bound to item_question_mine.
        return new QuestionItem();
    }

    /**
     * 我的提问条目
     */
    @BindLayout(R.layout.item_question_mine)
    public static class QuestionItem extends AfItemViewer<QuestionMine> {

        @BindView(R.id.item_question_nine_grid)
        NineSquareView mNineGridAsk;

        @BindView(R.id.item_answer_nine_grid)
        NineSquareView mNineGridAns;

        @BindView(R.id.item_answer_voices)
        VoiceButtons mVoiceAns;
        @BindView(R.id.item_question_voices)
        VoiceButtons mVoiceAsk;

        /**
         * 标注@
         */
        @BindView(R.id.item_question_content)
        private TextView mTvContent;

        private CharSequence markAt(CharSequence content) {
            if (content == null) {
                return null;
            }
            Spannable spannable = QqFilter.spanBuilderEmoticonFilter(mTvContent, content.toString());
            Pattern p = Pattern.compile("@(\\w+)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(spannable);
            int colorOrange = App.app().getResources().getColor(com.valnora.R.color.colorOrange);
            while (m.find()) {
                spannable.setSpan(new ForegroundColorSpan(colorOrange), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return spannable;
        }

        @Override
        public void onBinding(QuestionMine mine, int position) {
            /* 提问部分 */
            //时间
            $(R.id.item_question_time).text(mine.Question.Time);
            //内容
            $(R.id.item_question_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, mine.Question.Content));
            //如果有录音就显示
            $(mVoiceAsk).visible(mine.Question.hasVoices());
            //绑定录音
            if (mine.Question.hasVoices())
                mVoiceAsk.setVoices(mine.Question.VoiceList);
            //有图片
            List<String> questionList = mine.Question.attaches();
            // Visibility and data are both gated on the attachment count, so an empty list leaves
            // the grid hidden without attaching anything.
            $(mNineGridAsk).visible(questionList.size() > 0);
            if (questionList.size() > 0) {
                mNineGridAsk.attach(mine.Question);
            }
            //有附件
            $(R.id.item_question_attach).visible(mine.Question.Attachment != null);
            // The attached resource card appears only when Attachment is set; inside it the
            // position label is hidden when PositionStr is empty, and otherwise reads in brackets,
            // so "Unit 2" shows as 【Unit 2】.
            if (mine.Question.Attachment != null) {
                $(R.id.item_question_attach_ico).avatar(mine.Question.Attachment.HeadUrl);
                $(R.id.item_question_attach_position).gone(TextUtils.isEmpty(mine.Question.Attachment.PositionStr)).text("【%s】", mine.Question.Attachment.PositionStr);
                // The name colour depends on ResType: values above 2, such as 3, get
                // colorTextContent, while 2 or below get colorBlue.
                $(R.id.item_question_attach_name).text(mine.Question.Attachment.ResName).textColorId(mine.Question.Attachment.ResType > 2 ? com.valnora.R.color.colorTextContent : com.valnora.R.color.colorBlue);
            }
            /* 回答部分 */
            if (mine.Answer != null) {
                // visible() restores the avatar that the no-answer branch hides when this viewer
                // last showed an unanswered question.
                $(R.id.item_answer_avatar).avatar(mine.Answer.HeadUrl).visible();
                $(R.id.item_answer_title).text(mine.Answer.Name);
                $(R.id.item_answer_time).text(mine.Answer.Time);
                $(R.id.item_answer_content).textGoneIfEmpty($.markAtAndEmoji(mTvContent, mine.Answer.Content));
                //如果有录音就显示
                $(mVoiceAns).visible(mine.Answer.hasVoices());
                if (mine.Answer.hasVoices())
                    mVoiceAns.setVoices(mine.Answer.VoiceList);
                // As with the question, the answer grid is shown and attached only when there is
                // at least one attachment URL.
                List<String> answerAttaches = mine.Answer.attaches();
                $(mNineGridAns).visible(answerAttaches.size() > 0);
                if (answerAttaches.size() > 0) {
                    mNineGridAns.attach(mine.Answer);
                }
            } else {
                // Without an answer, the grid, voices, avatar and content are hidden, the title
                // becomes a placeholder, and the time is emptied rather than hidden.
                $(mNineGridAns, mVoiceAns).gone();
                $(R.id.item_answer_avatar).gone();
                $(R.id.item_answer_title).text(":暂无");
                $(R.id.item_answer_time).text("");
                $(R.id.item_answer_content).gone();
            }
        }
    }
}
