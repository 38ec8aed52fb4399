/*
 * Turns a list of image URLs into ImageInfo entries for a nine-image grid whose cells can be
 * tapped to enlarge, pairing each full URL with a thumbnail URL.
 */
package cn.renvalor.study.adapter;

import android.content.Context;

import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe：九宫格图片点击放大
 */
public class NineGridViewUrlAdapter extends NineGridViewClickAdapter {

    public NineGridViewUrlAdapter(Context context, List<String> mList) {
        super(context, buildImageInfo(mList));
    }

    private static List<ImageInfo> buildImageInfo(List<String> urls) {
        ArrayList<ImageInfo> mList = new ArrayList<>();
        ImageInfo imageInfo;
        for (String url : urls) {
            imageInfo = new ImageInfo();
            // The thumbnail appends "?Thumbnail=true", so "a.jpg" gives "a.jpg?Thumbnail=true",
            // while the big image uses the URL unchanged; input order is kept.
            imageInfo.setThumbnailUrl(url + "?Thumbnail=true");
            imageInfo.setBigImageUrl(url);
            mList.add(imageInfo);
        }
        return mList;
    }

}
