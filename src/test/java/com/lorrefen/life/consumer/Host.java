package com.lorrefen.life.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Does the host's part for the app under Robolectric, as DESIGN.md says: the stub server up and the
 * server setting at it, one activity at a time, following what an activity starts, waiting for the
 * app's background work while the main looper runs.
 */
public final class Host {
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    private static Object application;

    private Host() {
    }

    public static StubServer server() {
        return StubServer.shared();
    }

    /** Gives the device a network fix at the point and the Geocoder's address for it (null: no fix). */
    public static void locate(double lat, double lng, String province, String city, String district) {
        Context context = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, province != null);
        Location fix = null;
        if (province != null) {
            fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        Address address = new Address(Locale.CHINA);
        address.setLatitude(lat);
        address.setLongitude(lng);
        address.setAdminArea(province);
        address.setLocality(city);
        address.setSubLocality(district);
        address.setAddressLine(0, province + city + district);
        LocationClient.geocoder = new Geocoder(context);
        shadowOf(LocationClient.geocoder).setFromLocation(Collections.singletonList(address));
    }

    /** Calls a server path the way the app does (GET with query params) and gives its envelope. */
    public static JsonObject call(String path, String... kv) {
        try {
            StringBuilder url = new StringBuilder(server().baseUrl()).append(path).append('?');
            for (int i = 0; i < kv.length; i += 2) {
                url.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
            }
            try (InputStream in = new URL(url.toString()).openStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new IllegalStateException(path, e);
        }
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        server();
        if (application != RuntimeEnvironment.getApplication()) {
            // A new test: the activities of the last one end, as they would with their process.
            application = RuntimeEnvironment.getApplication();
            for (ActivityController<?> old : launched) {
                try {
                    old.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already ended
                }
            }
            launched.clear();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        launched.add(controller);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /** Launches what the activity started last (null when it started nothing). */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next != null && shadowOf(from).peekNextStartedActivityForResult() != null
                && shadowOf(from).peekNextStartedActivityForResult().intent == next) {
            shadowOf(from).getNextStartedActivityForResult(); // followed: off the for-result list too
        }
        return next == null ? null : start(next);
    }

    /** Ends an activity that finished, as Android would after the next one shows: its onDestroy runs. */
    public static void end(Activity activity) {
        for (ActivityController<?> c : launched) {
            if (c.get() == activity) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Launches the content of the TabHost's current tab, as Android's LocalActivityManager would. */
    public static Activity currentTab(TabHost tabHost) {
        return start(shadowOf(shadowOf(tabHost).getCurrentTabSpec()).getContentAsIntent());
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            return launch((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity " + intent.getComponent(), e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads post to it meanwhile). */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets background work started so far finish: the main looper runs for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** The visible texts of the activity's screen, one a line. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        texts(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
