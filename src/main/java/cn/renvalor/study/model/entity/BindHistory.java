/*
 * Holds a URL paired with the moment this object was created.
 */
package cn.renvalor.study.model.entity;

import java.util.Date;

public class BindHistory {

    public String url;
    public Date time;

    public BindHistory(String url) {
        this.url = url;
        this.time = new Date();
    }

}
