// Stands in for Umeng push's PushAgent (com.umeng.message): registers the device under a registration id
// generated once per install (no push server is reached).
package com.umeng.message;

import android.content.Context;

import java.util.UUID;

public class PushAgent {
    private final Context mContext;

    private PushAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
    }

    public void enable() {
        enable(null);
    }

    public void enable(IUmengRegisterCallback callback) {
        String id = UmengRegistrar.getRegistrationId(mContext);
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        UmengRegistrar.prefs(mContext).edit().putString(UmengRegistrar.KEY_ID, id).apply();
        if (callback != null) {
            callback.onRegistered(id);
        }
    }
}
