/*
 * Detail of a live exam: an overall summary, one row per session and room, and the submitted
 * papers. TimeRoomInfo reuses SummaryInfo's counters and adds its session, its room and a numeric
 * status. StatusCode.from maps that status to a label and a color resource. Scores are stored as
 * floats and shown as strings with at most two decimals.
 */
package cn.renvalor.study.model.service3.exercise.manage;

import com.valnora.R;

import java.text.DecimalFormat;
import java.util.List;

public class DynamicTestDetail {

    public SummaryInfo SummaryInfo;
    public List<TimeRoomInfo> TimeRoomInfos;
    public List<PostInfo> PostInfos;

    public static class SummaryInfo {
        // 标题
        public String Title;
        // 考试人数
        public int Count;
        // 平均分
        public float AvgScore;
        // 及格人数
        public int PassCount;
        // 不及格人数
        public int LoseCount;
        // 考试中人数
        public int TestingCount;
        // 及格率
        public String PassRate;

        public String getAvgScore() {
            // The pattern #.## drops trailing zeros and rounds to two places: 85.5f shows as 85.5,
            // 80f as 80 and 76.456f as 76.46.
            return new DecimalFormat("#.##").format(AvgScore);
        }
    }

    /**
     * Because it extends SummaryInfo, each session/room row carries the same counters and
     * getAvgScore as the totals.
     */
    public static class TimeRoomInfo extends SummaryInfo {
        // 场次名称
        public String TimeName;
        // 考场名称
        public String RoomName;
        // 考场状态
        public int StatusCode;
    }

    /**
     * The order of the constants is part of the mapping. from matches on ordinal, so 0 is None, 1
     * Normal, 2 Testing and 3 Ended. Reordering or inserting constants changes what each server
     * code means.
     */
    public static enum StatusCode {
        None("",R.color.colorTextAssistant),
        Normal("未开始",R.color.colorRed),
        Testing("考试中",R.color.colorOrange),
        Ended("已结束",R.color.colorTextContent);

        public final String remark;
        public final int color;

        StatusCode(String remark, int color){
            this.color = color;
            this.remark = remark;
        }

        /**
         * Any code outside 0 to 3 falls back to None.
         */
        public static StatusCode from(int statusCode){
            for (StatusCode value : values()) {
                if (value.ordinal() == statusCode) {
                    return value;
                }
            }
            return None;
        }
    }

    public static class PostInfo {
        // 学员
        public String Name;
        // 交卷时间
        public String PostTime;
        // 考如分值
        public float Score;
        // 是否通过
        public boolean IsPass;
        // 考场名称
        public String RoomName;

        public String getScore() {
            // Uses the same two-decimal formatting as getAvgScore, so 92.0f shows as 92.
            return new DecimalFormat("#.##").format(Score);
        }
    }
}
