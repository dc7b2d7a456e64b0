package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnera.base.ColorfulApplication;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.Goods;
import com.galnera.bean.UserInfo;
import com.galnera.db.CategoryCache;
import com.galnera.db.UserInfoCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.List;

/** What the browsing tests share: the start, an account, a person's typing, pulls and taps. */
final class Browse {
    private static int accounts;

    private Browse() {
    }

    /** A soft keyboard in use while a person types (Robolectric's answers that none is active). */
    @Implements(InputMethodManager.class)
    public static class Keyboard extends ShadowInputMethodManager {
        @Implementation
        protected boolean isActive() {
            return true;
        }
    }

    /** A first run with a fix in Beijing Dongcheng: the splash followed to the home tab once it cached the categories. */
    static HomeActivity home() {
        ColorfulApplication.isLoaction = true;
        Host.locate(39.9289, 116.4164, "北京市", "北京市", "东城区");
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null
                && ColorfulManager.getBean(CategoryCache.class).getCategoryCache() != null);
        TabHostActivity tabs = (TabHostActivity) Host.follow(splash);
        Host.end(splash);
        return (HomeActivity) Host.currentTab((TabHost) tabs.findViewById(R.id.tabhost));
    }

    /** A new account on the server, logged in there and held by the app as its user. */
    static UserInfo user() {
        String uid = "browse" + System.nanoTime() + "_" + accounts++;
        JsonObject res = call("user!register.action", "userId", uid, "nickname", uid, "password", "e10adc3949ba59abbe56e057f20f883e",
                "plateform", "qq");
        UserInfo user = new Gson().fromJson(res.get("result"), UserInfo.class);
        ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(user);
        return user;
    }

    /** The stub server's answer to a call as the app makes it. */
    static JsonObject call(String action, String... params) {
        JsonObject res = Host.call(action, params);
        assertTrue(res.toString(), res.get("isValid").getAsBoolean());
        return res;
    }

    /** A person's pull: down from the top, or up from the end; false when the list takes no such pull. */
    static boolean pull(PullToRefreshBase<?> ptr, boolean up) {
        if (up ? !ptr.getMode().showFooterLoadingLayout() : !ptr.getMode().showHeaderLoadingLayout()) {
            return false;
        }
        View list = ptr.getRefreshableView();
        if (list instanceof AbsListView) {
            ((AbsListView) list).setSelection(up ? ((AbsListView) list).getCount() - 2 : 0);
            layout(list);
        }
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() / 2f, step = up ? -40 : 40;
        touch(ptr, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 15; i++) {
            touch(ptr, MotionEvent.ACTION_MOVE, x, y + i * step);
        }
        touch(ptr, MotionEvent.ACTION_UP, x, y + 15 * step);
        Host.waitUntil(() -> !ptr.isRefreshing());
        return true;
    }

    /** A layout pass at the view's size, as the next frame would make. */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
        v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** A finger put down on the view, moved by (dx, dy) and lifted. */
    static void drag(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 20, 20);
        if (dx != 0 || dy != 0) {
            touch(view, MotionEvent.ACTION_MOVE, 20 + dx, 20 + dy);
        }
        touch(view, MotionEvent.ACTION_UP, 20 + dx, 20 + dy);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps the share button and the platform on the share board; what the platform was handed. */
    static SocializeEntity share(Activity activity, int button, SHARE_MEDIA platform) {
        activity.findViewById(button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(platform.ordinal());
        List<SocializeEntity> posts = UMServiceFactory.getUMSocialService("com.umeng.share").getPosts();
        SocializeEntity post = posts.get(posts.size() - 1);
        assertEquals(platform, post.platform);
        return post;
    }

    /** Types the text into the box and presses Enter (the window hands the keys to the focused view). */
    static void enter(Activity activity, int box, String text) {
        View window = activity.getWindow().getDecorView();
        layout(window);
        TextView view = (TextView) activity.findViewById(box);
        assertTrue(view.requestFocus());
        view.setText(text);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static PullToRefreshListView goodsView(Activity list) {
        return (PullToRefreshListView) list.findViewById(R.id.lv_goods);
    }

    /** The names of the goods list's rows. */
    static List<String> goods(Activity list) {
        ListView view = goodsView(list).getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            Object row = view.getAdapter().getItem(i);
            if (row instanceof Goods) {
                names.add(((Goods) row).getName());
            }
        }
        return names;
    }

    /** Waits until the goods list has answered its last load. */
    static List<String> loaded(Activity list, int rows) {
        Host.waitUntil(() -> goods(list).size() == rows);
        Host.settle(200);
        return goods(list);
    }
}
