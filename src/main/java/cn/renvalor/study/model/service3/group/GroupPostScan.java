/*
 * Form for creating a scan sign-in session. check rejects the form unless sign-in or sign-out is
 * chosen, then runs ModelChecker on the annotated fields. After that it parses both times as
 * yyyy-MM-dd HH:mm and requires LoseTime to be no more than half the span in minutes. Every
 * failure returns false, and the custom rules also show a short toast on the given pager.
 */
package cn.renvalor.study.model.service3.group;

import com.andframe.annotation.interpreter.ModelChecker;
import com.andframe.annotation.model.MinInt;
import com.andframe.annotation.model.Must;
import com.andframe.api.pager.Pager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GroupPostScan {

    // 标识
    public String Id;
    // 班级标识
    @Must("班组信息未绑定")
    public String GroupId;
    // 签到事由
    @Must("请输入签到事由")
    public String Name;
    // 签到开始时间  2018-11-23 13:30
    @Must("请选择开始时间")
    public String StartTime;
    // 签到结束时间  2018-11-23 15:30
    @Must("请选择结束时间")
    public String EndTime;
    // 是否需要签到
    public boolean IsNeedSignIn;
    // 是否需要签退
    public boolean IsNeedSignOut;
    // 签到截至时长
    @MinInt(min = 1, value = "请选择截止时长")
    public int LoseTime = 15;
    // 签到人数
    public int Count;

    public boolean check(Pager pager){
        // This rule runs before the annotated fields are checked, so its toast is the one shown
        // when both rules fail.
        if(!IsNeedSignIn && !IsNeedSignOut){
            pager.makeToastShort("需要签到和需要签退至少要选择一个");
            return false;
        }
        // If ModelChecker fails, control falls through to false without a toast from this method.
        if(ModelChecker.check(pager,this)){
            // 2017-12-05 11:00
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
            try {
                Date startDate = simpleDateFormat.parse(StartTime);
                Date endDate = simpleDateFormat.parse(EndTime);
                // 截止时长不能超过总时长的一半(分钟)
                if (((endDate.getTime() - startDate.getTime()) / 2) / 60000 < LoseTime) {
                    pager.makeToastShort("截止时长不能大于" + (((endDate.getTime() - startDate.getTime()) / 2) / 60000) + "（总时间的一半）分钟");
                    return false;
                }
                return true;
            } catch (ParseException e) {
                // Time text that cannot be parsed ends in false after this toast.
                pager.makeToastShort("事件格式错误");
            }
        }
        return false;
    }
}
