/*
 * Holds one banner's title and image URL as public mutable fields.
 */
package cn.renvalor.study.widget.banner;

public class BannerItem {

    public String imgUrl;
    public String title;

    public BannerItem() {
    }

    public BannerItem(String title, String imgUrl) {

        this.imgUrl = imgUrl;
        this.title = title;
    }
}
