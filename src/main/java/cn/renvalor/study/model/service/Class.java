/*
 * Plain data holder for a class entry with its id, name, departments and audit flag.
 */
package cn.renvalor.study.model.service;

public class Class {

    public boolean IsAudit;
    public String ClassId;
    public String ClassName;
    public String Departments;
}
