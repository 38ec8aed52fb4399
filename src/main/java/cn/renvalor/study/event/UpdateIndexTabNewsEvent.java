/*
 * An event with no payload that asks the index tab to update its news.
 */
package cn.renvalor.study.event;

public class UpdateIndexTabNewsEvent implements AnyEventType {}
