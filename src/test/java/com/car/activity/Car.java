package com.car.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrefen.life.consumer.Host;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/** What the car-wash tests share: a user of their own, the server's answers, taps on the screen. */
final class Car {
    /** Where the device is: Beijing, 东四北大街 in 东城区, near washers 301-303. */
    static final double LAT = 39.9289, LNG = 116.4164;
    static UserInfo user;

    private Car() {
    }

    /** Gives the device a fix at LAT, LNG whose address names its street, and logs a new user in. */
    static void here() {
        Host.locate(LAT, LNG, "北京市", "北京市", "东城区");
        Address a = new Address(Locale.CHINA);
        a.setAdminArea("北京市");
        a.setLocality("北京市");
        a.setSubLocality("东城区");
        a.setThoroughfare("东四北大街");
        a.setAddressLine(0, "北京市东城区东四北大街");
        shadowOf(LocationClient.geocoder).setFromLocation(Collections.singletonList(a));
        login();
    }

    /** Registers a new user on the stub server and logs it in (the cached user the screens read). */
    static void login() {
        JsonObject r = call("user!register.action?plateform=qq&password=x&nickname=car&userId=" + UUID.randomUUID(), null);
        user = new Gson().fromJson(r.get("result"), UserInfo.class);
        ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(user);
    }

    /** The stub server's answer to a path under its base (a POST when body is given). */
    static JsonObject call(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl() + path).openConnection();
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** A car order of the logged-in user at the point, moved on the washer's side to the state. */
    static String order(String carNo, double lat, double lng, int state) {
        JsonObject r = call("car/takeOrder?userId=" + user.getId() + "&token=" + user.getToken() + "&address="
                + URLEncoder.encode("测试地址" + carNo, StandardCharsets.UTF_8) + "&longitude=" + lng + "&latitude=" + lat
                + "&carNo=" + URLEncoder.encode(carNo, StandardCharsets.UTF_8) + "&remark=&fileName=null", "");
        String id = r.get("result").getAsString();
        if (state != 2) {
            Host.server().setOrderState(id, state);
        }
        return id;
    }

    static void addCarNo(String carNo) {
        call("car/user!addCarNo.action?userId=" + user.getId() + "&carNo=" + URLEncoder.encode(carNo, StandardCharsets.UTF_8), null);
    }

    /** The car orders of the logged-in user on the server, as "carNo:state" in the server's order. */
    static String orders() {
        StringBuilder b = new StringBuilder();
        for (var e : call("car/order!getUserOrderList.action?userId=" + user.getId(), null).getAsJsonArray("result")) {
            JsonObject o = e.getAsJsonObject();
            b.append(o.get("carNo").getAsString()).append(':').append(o.get("state").getAsInt()).append(' ');
        }
        return b.toString().trim();
    }

    /** The shown view with this text in the tree (null: none). */
    static View text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View text(Activity activity, String text) {
        return text(activity.getWindow().getDecorView(), text);
    }

    /** The texts of a view and its shown children, one a line. */
    static String texts(View view) {
        StringBuilder b = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                b.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    b.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return b.toString();
    }

    /** Shows the activity's window to its views, as the window manager would (timers run only then). */
    static void visible(Activity activity) throws Exception {
        Object root = View.class.getDeclaredMethod("getViewRootImpl").invoke(activity.getWindow().getDecorView());
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
        Host.idle();
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** Runs the steps while the server's car path gets no answer, until the app says "网络请求异常". */
    static void offline(String path, Runnable steps) {
        int shown = ShadowToast.shownToastCount();
        Host.server().down("car/" + path, true);
        try {
            steps.run();
            Host.waitUntil(() -> ShadowToast.shownToastCount() > shown && "网络请求异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Host.server().down("car/" + path, false);
        }
    }

    /** Taps the list's footer, which loads the next page. */
    static void more(ListView list) {
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }
}
