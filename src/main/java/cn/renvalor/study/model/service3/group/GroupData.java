/*
 * Payload for a class home page: class configuration, pinned items, messages and resources.
 * GroupConfig holds the class settings plus three lookup lists: message types, users who can
 * receive messages and attendance methods. TypeName and User are the entry types of those lists.
 */
package cn.renvalor.study.model.service3.group;

import cn.renvalor.study.model.service3.home.HomeTop;
import cn.renvalor.study.model.service3.resource.MixtureResourceStudy;

import java.util.List;

public class GroupData {
    public GroupConfig GroupConfig;
    // 置顶
    public List<HomeTop> Tops;
    // 消息
    public List<GroupMessage> MsgList;
    // 资源
    public List<MixtureResourceStudy> ResList;

    /**
     * Mixes the class's own settings with the lookup lists the posting screens choose from.
     */
    public static class GroupConfig {
        /** 班级信息 */
        // 标识
        public String Id;
        // 名称
        public String Name;
        // 班级类型Key
        public int GroupType;
        // 考勤方式Key
        public int CheckType;
        // 数量
        public int TimeType;
        // 是否管理角色
        public boolean IsManageRole;
        // 二维码路径
        public String QrUrl;

        /** 辅助数据 */
        // 消息分类
        public List<TypeName> ChatTypeNames;
        // 可接收消息用户
        public List<User> AcceptUsers;
        // 消息考勤方式
        public List<TypeName> CheckTypeNames;
    }

    public static class TypeName {
        // 班级消息类型
        public int ChatType;
        // 班级消息内容
        public String Name;
        // 返回代号
        // -1：无返回 0：学生列表 >0：资源类型
        public int BackActionType;
    }

    /**
     * Minimal user entry, id and name only, used for the AcceptUsers list.
     */
    public static class User {
        // 用户标识
        public String Id;
        // 名称
        public String Name;
    }
}
