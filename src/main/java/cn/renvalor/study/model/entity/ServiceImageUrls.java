/*
 * Turns a non-null list of image URLs into an ordered map keyed imgUrl1, imgUrl2 and so on, in
 * list order.
 */
package cn.renvalor.study.model.entity;

import java.util.LinkedHashMap;
import java.util.List;

public class ServiceImageUrls extends LinkedHashMap<String,Object> {

    public static ServiceImageUrls from(List<String> imgs) {
        ServiceImageUrls param = new ServiceImageUrls();
        for (int i = 0; i < imgs.size(); i++) {
            param.put("imgUrl" + (i + 1), imgs.get(i));
        }
        return param;
    }

}
