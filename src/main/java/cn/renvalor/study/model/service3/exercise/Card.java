/*
 * Answer card for one question; its elapsed seconds are worked out from the start time string.
 */
package cn.renvalor.study.model.service3.exercise;

import com.andframe.util.java.AfDateFormat;

import java.text.ParseException;
import java.util.Date;

public class Card {
    // 卡片id
    public String Id;
    // 做题结果
    public String Answer;
    // 用时(秒)
    public int UseTime;
    // 排序号(题目排序号*100+小题目排序号)
    public int SortNo;
    // 开始时间
    public String StartTime;

    public Date getStartTime() {
        try {
            // If StartTime cannot be parsed, the method falls back to the epoch, Date(0), instead
            // of failing.
            return AfDateFormat.STANDARD.parse(StartTime);
        } catch (ParseException ignored) {
            return new Date(0);
        }
    }

    public void computeUseTime(Date now) {
        // Gives whole seconds, with the fraction dropped: a gap of 90500 ms stores 90. With the
        // epoch fallback, the result is the number of seconds since 1970.
        UseTime = (int) ((now.getTime() - getStartTime().getTime())/1000);
    }
}
