/*
 * Extends MixtureResource with the source group name, a type name and MobileModel, all null until
 * filled.
 */
package cn.renvalor.study.model.service3.mine;

import cn.renvalor.study.model.service3.resource.MixtureResource;

/**
 * 已购资源
 */

public class BoughtResource extends MixtureResource {

    public String FromName = null;          /* (圈子类型)来源圈子名称 */
    public String ResTypeName = null;       /* (资源类型)类型名称 */
    public String MobileModel = null;

}
