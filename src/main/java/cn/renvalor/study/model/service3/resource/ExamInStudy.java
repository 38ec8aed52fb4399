/*
 * Exercise attached to a study resource, with helpers that scan AnswerCards in order. A card
 * counts as unanswered when it is null or its Answer is empty.
 */
package cn.renvalor.study.model.service3.resource;

import android.text.TextUtils;

import cn.renvalor.study.model.service2.example.Example;
import cn.renvalor.study.model.service2.example.ExampleCard;

public class ExamInStudy extends Example {

    /**
     * 提示是否加时间
     */
    public int PointTime;

    /**
     * 是否提交完成
     */
    public boolean checkAllAnswerCards() {
        // A null card list counts as incomplete, while an empty list passes because the loop never
        // runs.
        if (AnswerCards == null) {
            return false;
        } else {
            for (ExampleCard card : AnswerCards) {
                if (card == null || TextUtils.isEmpty(card.Answer)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * 返回 第一个待完成的题目的索引
     * @return 未答题的索引
     */
    public int findIndexOfUnAnswer() {
        if (AnswerCards != null) {
            int index = 0;
            for (ExampleCard card : AnswerCards) {
                if (card == null || TextUtils.isEmpty(card.Answer)) {
                    return index;
                }
                index++;
            }
        }
        // Also returned when the list is null or fully answered, so 0 alone cannot be told apart
        // from an unanswered first card; answers "A", "", "B" give 1.
        return 0;
    }

}
