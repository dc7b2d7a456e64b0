// Stands in for Umeng social's UMQQSsoHandler (com.umeng.socialize.sso): QQ sign-in (see UMSsoHandler); the app id and key reach no server here.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
        super(SHARE_MEDIA.QQ);
    }
}
