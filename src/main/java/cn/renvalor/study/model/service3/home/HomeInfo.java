/*
 * Home page payload: the user's counters, the headline entries and the study resource list.
 */
package cn.renvalor.study.model.service3.home;

import cn.renvalor.study.model.service3.resource.MixtureResourceFound;

import java.util.List;

/**
 * HomeInfo(首页信息)
 */

public class HomeInfo {

    public HomeCount MyCounts;  /* (我的统计信息) */
    public List<HomeTop> Tops;  /* (头条) 代表最新的课程或问卷 */
    public List<MixtureResourceFound> StudyRes;  /* (列表) (学习排行中包括活跃排行、资源点击量排行) */

}
