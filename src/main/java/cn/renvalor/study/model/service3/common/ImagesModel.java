/*
 * Holds the attachment list shared by its subclasses and filters image URLs out of it.
 */
package cn.renvalor.study.model.service3.common;

import cn.renvalor.study.model.service3.resource.Attach;

import java.util.ArrayList;
import java.util.List;

public class ImagesModel {

    public List<Attach> ImgFileList;

    public boolean hasImages() {
        // True for any non-empty list, even when no entry is an image; FilesModel overrides this
        // with a stricter test.
        return ImgFileList != null && ImgFileList.size() > 0;
    }

    public List<String> images() {
        List<String> list = new ArrayList<>();
        // A null list yields an empty list. Only image entries are kept, in their original order.
        if(ImgFileList != null){
            for (Attach attach : ImgFileList) {
                if(attach.isImage()){
                    list.add(attach.Url);
                }
            }
        }
        return list;
    }

}
