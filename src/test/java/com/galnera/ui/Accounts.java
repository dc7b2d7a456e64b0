package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorrefen.life.consumer.Host;

import org.robolectric.shadows.ShadowToast;


/** Accounts of the account tests' own: each test registers a fresh phone number, so none shares state. */
final class Accounts {
    private static int next = (int) (System.nanoTime() % 100000);

    private Accounts() {
    }

    /** A number no test has registered yet. */
    static synchronized String freshTel() {
        return String.format("135%08d", ++next);
    }

    /** Registers a fresh number (password 123456) on the server, as the register screen does. */
    static UserInfo register() throws Exception {
        String tel = freshTel();
        Host.call("user!getAuthCode.action", "tel", tel);
        Host.call("user!verifyCode.action", "tel", tel, "authCode", Host.server().lastAuthCode(tel));
        JsonObject res = Host.call("user!register.action", "nickname", "M_" + tel.substring(7), "tel", tel,
                "password", "e10adc3949ba59abbe56e057f20f883e", "plateform", "fruit");
        return new Gson().fromJson(res.get("result"), UserInfo.class);
    }

    /** A fresh user, logged in on this device as the login screen leaves it. */
    static UserInfo logIn() throws Exception {
        UserInfo user = register();
        ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(user);
        return user;
    }

    /** Opens a row of the user tab (MeActivity) and gives the screen it leads to. */
    static Activity fromUserTab(int row) {
        Activity me = Host.launch(MeActivity.class);
        me.findViewById(row).performClick();
        return Host.follow(me);
    }

    /** Taps the button and checks the toast the screen shows for it. */
    static void tapShows(View button, String toast) {
        button.performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** The class of the screen the activity started last (and takes it off the started list). */
    static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Hands what the child screen left with setResult back to the screen that started it for that result. */
    static void answer(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        Host.idle();
    }

    /** Taps the visible view showing exactly this text (a dialog's item or a list row); false if none. */
    static boolean tap(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (!row.isClickable() && row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
                row = (View) row.getParent();
            }
            if (row.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) row.getParent();
                int at = list.getPositionForView(row);
                return list.performItemClick(row, at, list.getItemIdAtPosition(at));
            }
            return row.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tap(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
