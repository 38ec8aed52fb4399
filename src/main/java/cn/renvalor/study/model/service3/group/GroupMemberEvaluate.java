/*
 * Evaluation of a class member with files and voice clips: author, type, grade and content. It has
 * helpers to set the time from a Date and to detect a video resource.
 */
package cn.renvalor.study.model.service3.group;

import cn.renvalor.study.model.service.user.RemarkUserInfo;
import cn.renvalor.study.model.service3.common.VoicesModel;

import com.andframe.util.java.AfDateFormat;

import java.util.Date;

public class GroupMemberEvaluate extends VoicesModel {

    // 标识
    public String Id;
    // 评价内容
    public String Evaluate;
    // 评价时间
    public String EvaluateTime;
    // 评价类型
    public String EvaluateType;
    // 评价用户
    public RemarkUserInfo EvaluateUserInfo;
    // 附件名称
    public String ResName;
    // 评分值
    public String Grade;

    public void setTime(Date time) {
        // Stores the time as a string produced by AfDateFormat.formatTime, not as the Date itself.
        EvaluateTime = AfDateFormat.formatTime(time);
    }

    public boolean isVideoResource() {
        // Case-insensitive match on the whole name, which must end in one of the listed video
        // extensions. "Clip.MP4" matches, "clip.mp4.txt" does not, and null gives false.
        return ResName != null && ResName.matches("(?i).*\\.(mp4|3gp|avi|mov|mkv|wmv|flv|rmvb|m4v|webm)");
    }
}
