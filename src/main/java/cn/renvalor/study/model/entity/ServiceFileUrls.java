/*
 * Builds an ordered parameter map of numbered file-ID keys from lists of IDs.
 */
package cn.renvalor.study.model.entity;

import java.util.LinkedHashMap;
import java.util.List;

public class ServiceFileUrls extends LinkedHashMap<String,Object> {

    /**
     * Either list may be null and is then skipped. Keys count from 1, so imgs ["a","b"] and voices
     * ["v"] give imgFile1Id=a, imgFile2Id=b, voice1Id=v.
     */
    public static ServiceFileUrls from(List<String> imgs, List<String> voices) {
        ServiceFileUrls param = new ServiceFileUrls();
        if (imgs != null) {
            for (int i = 0; i < imgs.size(); i++) {
                param.put("imgFile" + (i + 1) + "Id", imgs.get(i));
            }
        }
        if (voices != null) {
            for (int i = 0; i < voices.size(); i++) {
                param.put("voice" + (i + 1) + "Id", voices.get(i));
            }
        }
        return param;
    }

    /**
     * Unlike the two-list form, imgs must be non-null here, since size() is called on it directly.
     */
    public static ServiceFileUrls from(List<String> imgs) {
        ServiceFileUrls param = new ServiceFileUrls();
        for (int i = 0; i < imgs.size(); i++) {
            param.put("imgFile" + (i + 1) + "Id", imgs.get(i));
        }
        return param;
    }
}
