/*
 * News home payload: headline tops and the article list.
 */
package cn.renvalor.study.model.service3.news;

import java.util.List;

/**
 * 知鸟资讯
 */
public class NewsHomeInfo {

    public List<NewsTop> Tops;  /* 头条信息 */
    public List<NewsItem> NewsList;    /* (列表)资讯列表 */

}
