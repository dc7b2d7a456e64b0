// Stands in for Umeng social's SinaSsoHandler (com.umeng.socialize.sso): Sina Weibo sign-in (see UMSsoHandler).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(SHARE_MEDIA.SINA);
    }
}
