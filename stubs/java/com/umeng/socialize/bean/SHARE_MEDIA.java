// Stands in for Umeng social's SHARE_MEDIA (com.umeng.socialize.bean): the platforms the app signs in and shares with.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA("新浪微博"), QQ("QQ"), WEIXIN("微信");

    /** The name the share board shows. */
    public final String label;

    SHARE_MEDIA(String label) {
        this.label = label;
    }
}
