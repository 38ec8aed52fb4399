/*
 * Plain holder for a message sender's id, avatar URL, name and title icons.
 */
package cn.renvalor.study.model.service3.message;

import cn.renvalor.study.model.service.user.GradeIconCount;

/**
 * 用户信息
 */

public class UserInfo {

    public String UserId;      /* 用户id */
    public String HeadUrl;     /* 用户头像 */
    public String UserName;    /* 用户名称 */
    public GradeIconCount GradeIconCount;   /* 头衔图标(CreatorInfo为圈子信息时会有此字段) */

}
