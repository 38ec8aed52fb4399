/*
 * Plain record of an organization: display name, org name and business org id.
 */
package cn.renvalor.study.model.service3;

public class Company {

    public String Name;
    // 机构编号
    public String OrgName;
    // 机构标识
    public String BusiOrgId;
}
