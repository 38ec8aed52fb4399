/*
 * Builds an ordered map holding pageIndex and pageSize, taken either from raw ints or from a
 * Paging object; further string entries can be chained onto it.
 */
package cn.renvalor.study.model.entity;

import com.andframe.api.Paging;

import java.util.LinkedHashMap;

public class ServicePage extends LinkedHashMap<String, Object> {

    public static ServicePage page(int pageIndex, int pageSize) {
        ServicePage param = new ServicePage();
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        return param;
    }

    public static ServicePage from(Paging paging) {
        ServicePage param = new ServicePage();
        param.put("pageIndex", paging.pageIndex());
        param.put("pageSize", paging.pageSize());
        return param;
    }

    /**
     * Overloads the map's put for String values and returns this, so calls chain, as in page(1,
     * 20).put("key", "v").
     */
    public ServicePage put(String key, String value) {
        super.put(key, value);
        return this;
    }

}
