/*
 * Leave request form built on the base ImagesModel. Its annotations carry the prompt shown when a
 * required field is empty or leaveType is below 1; for example, leaveType 0 gives the leave-type
 * prompt.
 */
package cn.renvalor.study.model.service3.group;

import cn.renvalor.study.model.service.base.ImagesModel;

import com.andframe.annotation.model.MinInt;
import com.andframe.annotation.model.Must;

public class GroupLeaveRequest extends ImagesModel {

    // 开始时间
    @Must("请选择开始时间")
    public String startTime;
    // 结束时间
    @Must("请选择结束时间")
    public String endTime;
    // 请假类型
    @MinInt(min = 1,value = "请选择请假类型")
    public int leaveType;
    // 请假内容
    @Must("请输入请假事由")
    public String content;
    // 需要审批人标识串
    @Must("请选择审核用户")
    public String auditUserIds;
}
