package cn.renvalor.study.model.service3.resource;

/**
 * description：视频发现信息
 */

public class ResourceFoundVideo extends ResourceFound {

}
