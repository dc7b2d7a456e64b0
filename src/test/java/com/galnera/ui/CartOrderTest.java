package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.bean.ShopCartGoods;
import com.galnera.db.ShopCartCache;
import com.galnera.db.UserInfoCache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartOrderTest {

    static JsonObject call(String path, String... kv) {
        try {
            StringBuilder q = new StringBuilder(Host.server().baseUrl()).append(path).append('?');
        for (int i = 0; i < kv.length; i += 2) {
            q.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        }
            try (InputStream in = new URL(q.toString()).openStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static UserInfo login() throws Exception {
        String tel = "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
        call("user!getAuthCode.action", "tel", tel);
        call("user!verifyCode.action", "tel", tel, "authCode", Host.server().lastAuthCode(tel));
        JsonObject r = call("user!register.action", "tel", tel, "password", "x", "plateform", "fruit");
        UserInfo u = new Gson().fromJson(r.get("result"), UserInfo.class);
        ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(u);
        return u;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String ids(JsonArray a, String key) {
        StringBuilder b = new StringBuilder();
        for (JsonElement e : a) b.append(b.length() == 0 ? "" : ",").append(e.getAsJsonObject().get(key).getAsString());
        return "[" + b + "]";
    }

    static JsonArray cart(UserInfo u) {
        return call("order!getShopCart.action", "userId", u.getId()).getAsJsonArray("result");
    }

    /** S10: the cart by shop, +/-, a shop's goods removed, checkout, clear, then an empty checkout. */
    @Test
    public void cartByShop() throws Exception {
        UserInfo u = login();
        for (String g : new String[] {"101", "106", "102"}) {
            call("order!addShopCart.action", "userId", u.getId(), "gid", g, "amount", g.equals("101") ? "2" : "1");
        }
        ShopCartActivity2 a = Host.launch(ShopCartActivity2.class);
        ListView list = a.findViewById(R.id.lv_shop_cart);
        Host.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("￥42.00", text(a, R.id.tv_shop_car_total_num));
        View shop1 = list.getChildAt(1), shop2 = list.getChildAt(2);
        assertEquals("东华门鲜果店", ((TextView) shop1.findViewById(R.id.tv_shop_name)).getText());
        assertEquals(2, ((ViewGroup) shop1.findViewById(R.id.ll_goodsList)).getChildCount());
        ((ViewGroup) shop1.findViewById(R.id.ll_goodsList)).getChildAt(0).findViewById(R.id.iv_shop_cart_add).performClick();
        ((ViewGroup) list.getChildAt(1).findViewById(R.id.ll_goodsList)).getChildAt(1).findViewById(R.id.iv_shop_cart_desc).performClick();
        Host.waitUntil(() -> cart(u).toString().contains("\"num\":\"3\""));
        assertEquals("￥54.80", text(a, R.id.tv_shop_car_total_num));
        list.getChildAt(2).findViewById(R.id.iv_cart_goods_remove).performClick();
        Host.waitUntil(() -> cart(u).size() == 1);
        Host.idle();
        assertEquals("￥48.30", text(a, R.id.tv_shop_car_total_num));
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        JsonArray sent = JsonParser.parseString(next.getStringExtra("shopCart")).getAsJsonArray();
        assertEquals("[201][3,1]", ids(sent, "shopId") + ids(sent.get(0).getAsJsonObject().getAsJsonArray("goodsList"), "num"));
        a.findViewById(R.id.btn_title_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
        Host.waitUntil(() -> "￥0.00".equals(text(a, R.id.tv_shop_car_total_num)));
        assertEquals(0, cart(u).size());
        assertEquals(a.getString(R.string.clear_suc), ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        assertEquals(a.getString(R.string.no_select_goods), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** S11: the old cart as one list: select rows, +/-, swipe-delete, check out the selected, clear. */
    @Test
    public void oldCartList() throws Exception {
        UserInfo u = login();
        for (String g : new String[] {"101", "106", "102"}) {
            call("order!addShopCart.action", "userId", u.getId(), "gid", g, "amount", "1");
        }
        ShopCartActivity a = Host.launch(ShopCartActivity.class);
        ListView list = a.findViewById(R.id.lv_shop_cart);
        Host.waitUntil(() -> list.getChildCount() == 4);
        assertEquals("￥29.20", text(a, R.id.tv_shop_car_total_num));
        assertFalse(list.getChildAt(1).findViewById(R.id.iv_shop_cart_select).isSelected());
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        assertEquals("请选中商品！", ShadowToast.getTextOfLatestToast());
        list.getChildAt(1).findViewById(R.id.iv_shop_cart_add).performClick();
        list.getChildAt(2).findViewById(R.id.iv_shop_cart_desc).performClick();
        Host.waitUntil(() -> cart(u).toString().contains("\"num\":\"2\""));
        list.getChildAt(3).findViewById(R.id.ll_menu).performClick();
        Host.waitUntil(() -> cart(u).size() == 1 && list.getChildCount() == 3);
        assertEquals("￥35.50", text(a, R.id.tv_shop_car_total_num));
        list.getChildAt(2).findViewById(R.id.iv_shop_cart_select).performClick();
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        JsonArray sent = JsonParser.parseString(shadowOf(a).getNextStartedActivity().getStringExtra("shopCart")).getAsJsonArray();
        assertEquals("[201][102]", ids(sent, "shopId") + ids(sent.get(0).getAsJsonObject().getAsJsonArray("goodsList"), "id"));
        a.findViewById(R.id.btn_title_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
        Host.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(0, cart(u).size());
    }

    static String cached() {
        return ids(new Gson().toJsonTree(ColorfulManager.getBean(ShopCartCache.class).getShopCartCache()).getAsJsonArray(), "num");
    }

    /** S10/S11 for a guest: the cached cart grouped by shop, changes kept in the cache, checkout asks to log in. */
    @Test
    public void guestCarts() {
        Host.server();
        ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(new Gson().fromJson("["
                + "{id:'101',name:'红富士苹果',price:'12.80',num:'1',shopId:'201',shopName:'东华门鲜果店'},"
                + "{id:'106',name:'有机菠菜',price:'6.50',num:'1',shopId:'202',shopName:'王府井菜篮子'},"
                + "{id:'102',name:'砀山酥梨',price:'9.90',num:'1',shopId:'201',shopName:'东华门鲜果店'}]",
                new TypeToken<List<ShopCartGoods>>() { }.getType()));
        ShopCartActivity2 a = Host.launch(ShopCartActivity2.class);
        ListView list = a.findViewById(R.id.lv_shop_cart);
        assertEquals("东华门鲜果店\n红富士苹果\n砀山酥梨\n王府井菜篮子\n有机菠菜\n",
                Host.texts(a).replaceAll("(?m)^(?![东王红砀有]).*\n", ""));
        ((ViewGroup) list.getChildAt(1).findViewById(R.id.ll_goodsList)).getChildAt(0).findViewById(R.id.iv_shop_cart_add).performClick();
        Host.idle();
        list.getChildAt(2).findViewById(R.id.iv_cart_goods_remove).performClick();
        Host.idle();
        assertEquals("[2,1]", cached());
        assertEquals("￥35.50", text(a, R.id.tv_shop_car_total_num));
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showback", false));

        ShopCartActivity old = Host.launch(ShopCartActivity.class);
        ListView rows = old.findViewById(R.id.lv_shop_cart);
        rows.getChildAt(1).findViewById(R.id.ll_menu).performClick();
        Host.idle();
        rows.getChildAt(1).findViewById(R.id.iv_shop_cart_add).performClick();
        Host.idle();
        assertEquals("[2]", cached());
        assertEquals("￥19.80", text(old, R.id.tv_shop_car_total_num));
        old.findViewById(R.id.tv_shop_car_pay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        old.findViewById(R.id.btn_title_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
        assertNull(ColorfulManager.getBean(ShopCartCache.class).getShopCartCache());
        ShopCartActivity empty = Host.launch(ShopCartActivity.class);
        empty.findViewById(R.id.btn_title_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
        assertEquals("￥0.00", text(old, R.id.tv_shop_car_total_num));
        assertEquals(0, rows.getCount() - 1);
    }
}
