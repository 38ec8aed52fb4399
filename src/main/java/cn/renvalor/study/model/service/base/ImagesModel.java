/*
 * Base for models that keep up to four image URLs in fixed fields and convert between those fields
 * and a list.
 */
package cn.renvalor.study.model.service.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ImagesModel {

    public String ImgUrl1;
    public String ImgUrl2;
    public String ImgUrl3;
    public String ImgUrl4;

    /**
     * Null or empty fields are skipped, so positions shift: with ImgUrl1 empty and ImgUrl2 "b",
     * the result is ["b"].
     */
    public List<String> getImages() {
        String[] match = new String[]{ImgUrl1, ImgUrl2, ImgUrl3, ImgUrl4};
        List<String> imgs = new ArrayList<>();
        for (String img : match) {
            if (!TextUtils.isEmpty(img)) {
                imgs.add(img);
            }
        }
        return imgs;
    }

    /**
     * Only the first four entries are used, and imgs must be non-null. Fields past the list's end
     * keep their old values rather than being cleared.
     */
    public void setImages(List<String> imgs) {
        for (int i = 0; i < imgs.size(); i++) {
            switch (i) {
                case 0:
                    ImgUrl1 = imgs.get(i);
                    break;
                case 1:
                    ImgUrl2 = imgs.get(i);
                    break;
                case 2:
                    ImgUrl3 = imgs.get(i);
                    break;
                case 3:
                    ImgUrl4 = imgs.get(i);
                    break;
            }
        }
    }
}
