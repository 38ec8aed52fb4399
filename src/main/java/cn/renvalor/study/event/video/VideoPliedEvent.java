/*
 * Marker event with no fields, typed as a HomeRefreshEvent.
 */
package cn.renvalor.study.event.video;

import cn.renvalor.study.event.HomeRefreshEvent;

public class VideoPliedEvent implements HomeRefreshEvent {
}
