// Stands in for Umeng social's UMSsoHandler (com.umeng.socialize.sso): a platform's sign-in. No platform client
// is on this device, so a sign-in answers at once: with the account a test handed in
// (UMSocialService.setAccount), else as cancelled.
package com.umeng.socialize.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;

public abstract class UMSsoHandler {
    private final SHARE_MEDIA mPlatform;
    private UMAuthListener mPending;

    protected UMSsoHandler(SHARE_MEDIA platform) {
        mPlatform = platform;
    }

    /** The request code under which the platform's sign-in answers. */
    public static int requestCode(SHARE_MEDIA platform) {
        return 5650 + platform.ordinal();
    }

    public int getRequestCode() {
        return requestCode(mPlatform);
    }

    public void addToSocialSDK() {
        SocializeConfig.getSocializeConfig().setSsoHandler(this);
    }

    public void authorize(UMAuthListener listener, Bundle account) {
        mPending = listener;
        authorizeCallBack(getRequestCode(), account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtras(account));
    }

    /** Hands the sign-in's answer to the listener waiting for it; RESULT_OK carries the account. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        UMAuthListener listener = mPending;
        if (listener == null || requestCode != getRequestCode()) {
            return;
        }
        mPending = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onComplete(data.getExtras(), mPlatform);
        } else {
            listener.onCancel(mPlatform);
        }
    }
}
