package com.lorrefen.life.consumer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Does the host's part for the app under Robolectric, as DESIGN.md says: the stub server up and the
 * server setting at it, one activity at a time, following what an activity starts, waiting for the
 * app's background work while the main looper runs.
 */
public final class Host {
    private Host() {
    }

    public static StubServer server() {
        return StubServer.shared();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        server();
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, null);
    }

    /** Launches what the activity started last (null when it started nothing). */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : start(next);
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
