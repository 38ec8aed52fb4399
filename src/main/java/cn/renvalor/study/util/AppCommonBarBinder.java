/*
 * Extends the common bar binder so that image(id) returns this file's AppImageBinder subclass,
 * which only passes the id on to its parent constructor.
 */
package cn.renvalor.study.util;

import com.andframe.api.viewer.Viewer;
import com.valnora.impl.ApCommonBarBinder;

public class AppCommonBarBinder extends ApCommonBarBinder {
    public AppCommonBarBinder(Viewer viewer) {
        super(viewer);
    }

    @Override
    public ApCommonBarBinder.ImageBinder image(int id) {
        return new AppImageBinder(id);
    }

    public class AppImageBinder extends ApCommonBarBinder.ImageBinder {
        AppImageBinder(int id) {
            super(id);
        }
    }
}
