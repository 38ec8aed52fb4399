/*
 * An event carrying one flag that turns nested behaviour on or off.
 */
package cn.renvalor.study.event;

public class NestedEnableEvent implements AnyEventType {
    public boolean enabled;

    public NestedEnableEvent(boolean enabled){
        this.enabled = enabled;
    }
}
