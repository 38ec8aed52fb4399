/*
 * Immutable event holding a resource id, an int position and a force flag, all fixed at
 * construction in public final fields.
 */
package cn.renvalor.study.event.video;

public class VideoSkipRequestEvent {

    public final String resId;

    public final int position;

    public final boolean force;

    public VideoSkipRequestEvent(String resId, int position, boolean force) {
        this.force = force;
        this.resId = resId;
        this.position = position;
    }
}
