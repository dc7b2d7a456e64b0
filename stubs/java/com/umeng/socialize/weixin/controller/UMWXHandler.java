// Stands in for Umeng social's UMWXHandler (com.umeng.socialize.weixin.controller): WeChat sign-in (see UMSsoHandler); the app id and secret reach no server here.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    public UMWXHandler(Context context, String appId, String appSecret) {
        super(SHARE_MEDIA.WEIXIN);
    }
}
