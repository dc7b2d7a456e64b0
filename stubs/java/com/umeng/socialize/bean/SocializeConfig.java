// Stands in for Umeng social's SocializeConfig (com.umeng.socialize.bean): the one configuration every service shares, holding the SSO handlers by request code.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    private static final SocializeConfig CONFIG = new SocializeConfig();
    private final SparseArray<UMSsoHandler> mHandlers = new SparseArray<>();

    public static SocializeConfig getSocializeConfig() {
        return CONFIG;
    }

    public void setSsoHandler(UMSsoHandler handler) {
        mHandlers.put(handler.getRequestCode(), handler);
    }

    /** The handler whose sign-in answers under this request code, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return mHandlers.get(requestCode);
    }
}
