package cn.renvalor.study.model.service3.resource;

/**
 * description：文档学习信息
 */

public class ResourceStudyDocument extends ResourceStudy {

}
