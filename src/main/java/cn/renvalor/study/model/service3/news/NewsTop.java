package cn.renvalor.study.model.service3.news;

import cn.renvalor.study.model.service3.home.HomeTop;

/**
 * 头条信息
 */

public class NewsTop extends HomeTop {

}
