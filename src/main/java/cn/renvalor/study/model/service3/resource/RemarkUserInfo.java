package cn.renvalor.study.model.service3.resource;

import cn.renvalor.study.model.service.user.GradeIconCount;

/**
 * description： 评论用户信息
 */

public class RemarkUserInfo {

    /**
     * 用户代码
     */
    public String UserId;

    /**
     * 用户头像
     */
    public String HeadUrl;

    /**
     * 用户名
     */
    public String UserName;

    /**
     * 用户等级奖牌信息
     */
    public GradeIconCount GradeIconCount;

}
