/*
 * Leave application detail with attached files: requester, leave type, time range, reason and the
 * audit entries.
 */
package cn.renvalor.study.model.service3.group;

import cn.renvalor.study.model.service3.common.FilesModel;

import java.util.List;

public class GroupLeaveInfo extends FilesModel {

    // 用户名称
    public String UserName = null;
    // 请假类型
    public String LeaveTypeName = null;
    // 开始时间
    public String StartTime = null;
    // 结束时间
    public String EndTime = null;
    // 请假内容
    public String Memo = null;

    public List<AuditInfo> AuditInfo = null;

    /**
     * Declared non-static, so creating an instance needs an enclosing GroupLeaveInfo object; this
     * matters for reflection-based deserializers and for manual construction.
     */
    public class AuditInfo {

        // 1：请假 0：通过 -1：不通过
        public int Flag;
        // 审批内容
        public String Info = null;
    }
}
