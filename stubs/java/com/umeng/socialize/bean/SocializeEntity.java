// Stands in for Umeng social's SocializeEntity (com.umeng.socialize.bean): here, the record of one share, as it was handed in.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final SHARE_MEDIA platform;
    public final String title, text, imageUrl, targetUrl;

    public SocializeEntity(SHARE_MEDIA platform, String title, String text, String imageUrl, String targetUrl) {
        this.platform = platform;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
    }
}
