// Stand-in for Umeng share (com.umeng.socialize): a link to share.
package com.umeng.socialize.media;

public class UMWeb extends UMediaObject {
    public UMWeb(String url) {
        this.url = url;
    }
}
