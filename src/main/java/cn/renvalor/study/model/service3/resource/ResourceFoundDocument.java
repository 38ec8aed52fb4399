package cn.renvalor.study.model.service3.resource;

/**
 * description：文档发现信息
 */

public class ResourceFoundDocument extends ResourceFound {

}
