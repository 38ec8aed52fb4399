/*
 * Widens ImagesModel to any attached file: hasImages checks the entries for an actual image, while
 * attaches returns the URL of every entry.
 */
package cn.renvalor.study.model.service3.common;

import cn.renvalor.study.model.service3.resource.Attach;

import java.util.ArrayList;
import java.util.List;

public class FilesModel extends ImagesModel {

    @Override
    public boolean hasImages(){
        // Unlike the parent's check, a list that holds only non-image files gives false here.
        if(ImgFileList != null){
            for (Attach attach : ImgFileList) {
                if(attach.isImage()){
                    return true;
                }
            }
        }
        return false;
    }

    public List<String> attaches() {
        List<String> list = new ArrayList<>();
        // A null list gives an empty result, not null. Each entry's Url is added in list order,
        // whatever its type.
        if(ImgFileList != null){
            for (Attach attach : ImgFileList) {
                list.add(attach.Url);
            }
        }
        return list;
    }
}
