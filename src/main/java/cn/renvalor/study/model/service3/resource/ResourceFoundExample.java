/*
 * Discovery detail of an exercise, adding nothing to ResourceFound.
 */
package cn.renvalor.study.model.service3.resource;

public class ResourceFoundExample extends ResourceFound {

}
