// Stand-in for Umeng share (com.umeng.socialize): a video link to share.
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {
    public UMVideo(String url) {
        this.url = url;
    }
}
