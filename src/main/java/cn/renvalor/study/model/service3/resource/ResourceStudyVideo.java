package cn.renvalor.study.model.service3.resource;

/**
 * description：视频学习信息
 */

public class ResourceStudyVideo extends ResourceStudy {

}
