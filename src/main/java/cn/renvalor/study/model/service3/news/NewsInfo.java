/*
 * Detail of one news article with its keywords and comments, each field null or zero until filled.
 */
package cn.renvalor.study.model.service3.news;

import cn.renvalor.study.model.service3.resource.Remark;

import java.util.List;

/**
 * 资讯信息
 */

public class NewsInfo {

    public String Id = null;         /* (guid)ID */
    public String Title = null;      /* 标题 */
    public String Source = null;     /* 来源 */
    public String PubTime = null;    /* 发布时间 */
    public String ReadInfo = null;   /* 阅读信息 */
    public String Content = null;    /* 内容 */
    public List<String> KeyList = null;        /* (列表)所有关键名称 */
    /**
     * Set separately from RemarkList, so it need not equal that list's size.
     */
    public int RemarkCount = 0;      /* 评论数 */
    public List<Remark> RemarkList = null;  /* 评论列表 */

}
