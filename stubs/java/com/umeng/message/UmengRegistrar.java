// Stands in for Umeng push's UmengRegistrar (com.umeng.message): the registration id that PushAgent.enable gave this install.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class UmengRegistrar {
    static final String KEY_ID = "registration_id";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    /** "" until PushAgent.enable has registered the device. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }
}
