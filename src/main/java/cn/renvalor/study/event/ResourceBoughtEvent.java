/*
 * An event carrying the id of a resource that has just been bought.
 */
package cn.renvalor.study.event;

public class ResourceBoughtEvent {
    public String resId;

    public ResourceBoughtEvent(String resId){
        this.resId = resId;
    }
}
