/*
 * Robolectric tests that drive the cart, order-confirm, order-list, order-detail, logistics,
 * comment and collection screens by clicking their views, with the stub server reached through
 * Host. Static helpers build the state each test starts from. login, signIn and keep put a user
 * into UserInfoCache. address and loadAddresses add delivery addresses. orders posts orders
 * straight to the server's takeOrder endpoint and then moves them into chosen states. Screens are
 * opened with Host.launch or followed from the intent a click started. pick plays out a
 * start-for-result round trip, and pay builds on it for the payment screen. Because server answers
 * arrive asynchronously, tests poll with Host.waitUntil before reading views through text, rows,
 * row, icon and ids.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.elvinex.utils.DBManager;
import com.elvinex.utils.HttpUrlCon;
import com.elvinex.utils.Utils;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.AddressList;
import com.galnera.bean.Collection;
import com.galnera.bean.Goods;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.TakeOrder;
import com.galnera.bean.UserInfo;
import com.galnera.db.AddressCache;
import com.galnera.db.CollectionCache;
import com.galnera.db.ShopCartCache;
import com.galnera.db.UserInfoCache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;
import com.pingplusplus.android.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The carts, order confirm, the order list, detail and logistics, comments and
 * collections, run through the app's screens against the stub server and the payment stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class CartOrderTest {
    /** A new account, logged in. */
    static UserInfo login() {
        // Any exception from registration is rethrown unchecked, so callers need no throws clause
        // and a failed registration fails the test at once.
        try {
            return keep(Accounts.register());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A seeded account (password 123456), logged in. */
    static UserInfo signIn(String tel) {
        // Logs in through the server's login action with the seeded phone number and keeps the
        // returned user, replacing whichever user the app held before.
        return keep(new Gson().fromJson(Host.call("user!login.action", "username", tel, "password",
                "e10adc3949ba59abbe56e057f20f883e").get("result"), UserInfo.class));
    }

    /** Keeps the user as the login screen does; the area database is in place, as after the splash. */
    static UserInfo keep(UserInfo u) {
        // The screens under test read the current user from this cache, so from here on they act
        // for this user and send its id and token.
        ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(u);
        // The database is opened and closed straight away: only what opening leaves behind is
        // wanted, and no handle stays open for the test.
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        db.openDatabase();
        db.closeDatabase();
        return u;
    }

    static String text(Activity a, int id) {
        // Searches from the decor view, so a text view anywhere in the activity's window is found.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        // The view is cast to TextView, so an id that names another kind of view throws
        // ClassCastException instead of yielding a value.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String ids(JsonArray a, String key) {
        // Joins each object's value for key with commas inside brackets: two orders in state 3
        // give "[3,3]", and an empty array gives "[]". Tests concatenate several of these into one
        // string, so a single assertion shows every field at once.
        StringBuilder b = new StringBuilder();
        for (JsonElement e : a) b.append(b.length() == 0 ? "" : ",").append(e.getAsJsonObject().get(key).getAsString());
        return "[" + b + "]";
    }

    /** The title bar's clear button, confirmed. */
    static void clear(Activity a) {
        // The title bar's button opens a confirm dialog; its positive button is then pressed on
        // the newest dialog, which is that one.
        a.findViewById(R.id.btn_title_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
    }

    static JsonArray cart(UserInfo u) {
        // The cart as the server holds it, used to check that a screen's change reached the
        // server; in cartByShop it has one entry per shop.
        return Host.call("order!getShopCart.action", "userId", u.getId()).getAsJsonArray("result");
    }

    /** A layout of the list's rows that comes without a new measure (as on entering touch mode). */
    static void layOut(ListView l) {
        // The list's touch-mode callback is called directly. It is used right after a click whose
        // handler changes the adapter, so the child views read next belong to the new rows.
        l.onTouchModeChanged(true);
    }

    /** The cart by shop, +/-, a shop's goods removed, checkout, clear, then an empty checkout. */
    @Test
    public void cartByShop() {
        // Goods 101 twice, 106 and 102 once. With the prices guestCarts caches (12.80, 6.50, 9.90)
        // that is 2 × 12.80 + 6.50 + 9.90 = 42.00, the total checked below.
        UserInfo u = login();
        for (String g : new String[] {"101", "106", "102"}) {
            Host.call("order!addShopCart.action", "userId", u.getId(), "gid", g, "amount", g.equals("101") ? "2" : "1");
        }
        ShopCartActivity2 a = Host.launch(ShopCartActivity2.class);
        ListView list = a.findViewById(R.id.lv_shop_cart);
        // Three children once loaded: the shop rows sit at children 1 and 2, the first of them the
        // shop checked by name below.
        Host.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("￥42.00", text(a, R.id.tv_shop_car_total_num));
        View shop1 = list.getChildAt(1);
        assertEquals("东华门鲜果店", ((TextView) shop1.findViewById(R.id.tv_shop_name)).getText());
        assertEquals(2, ((ViewGroup) shop1.findViewById(R.id.ll_goodsList)).getChildCount());
        ((ViewGroup) shop1.findViewById(R.id.ll_goodsList)).getChildAt(0).findViewById(R.id.iv_shop_cart_add).performClick();
        ((ViewGroup) list.getChildAt(1).findViewById(R.id.ll_goodsList)).getChildAt(1).findViewById(R.id.iv_shop_cart_desc).performClick();
        // Only the + shows in the money: 3 × 12.80 + 9.90 + 6.50 = 54.80, so the − on the second
        // goods, at an amount of 1, left it at 1. The wait polls the server until the new amount
        // is stored.
        Host.waitUntil(() -> cart(u).toString().contains("\"num\":\"3\""));
        assertEquals("￥54.80", text(a, R.id.tv_shop_car_total_num));
        // Removes the second shop's only goods, at 6.50: 54.80 − 6.50 = 48.30, and the server's
        // cart falls to one shop entry.
        list.getChildAt(2).findViewById(R.id.iv_cart_goods_remove).performClick();
        layOut(list); // before the server answers
        Host.waitUntil(() -> cart(u).size() == 1);
        // Lets the work posted by the server's answer run, so the total has been redrawn before it
        // is read.
        Host.idle();
        assertEquals("￥48.30", text(a, R.id.tv_shop_car_total_num));
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        // getNextStartedActivity consumes the intent, so the check at the end sees only what the
        // empty checkout starts.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
        // Confirm gets the cart as a JSON string extra: one shop, 201, with goods amounts 3 and 1.
        JsonArray sent = JsonParser.parseString(next.getStringExtra("shopCart")).getAsJsonArray();
        assertEquals("[201][3,1]", ids(sent, "shopId") + ids(sent.get(0).getAsJsonObject().getAsJsonArray("goodsList"), "num"));
        clear(a);
        // Clearing is asynchronous; the test waits for the total to drop to zero before asking the
        // server for its cart.
        Host.waitUntil(() -> "￥0.00".equals(text(a, R.id.tv_shop_car_total_num)));
        assertEquals(0, cart(u).size());
        assertEquals(a.getString(R.string.clear_suc), ShadowToast.getTextOfLatestToast());
        // With nothing left, checkout shows a toast and starts no activity.
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        assertEquals(a.getString(R.string.no_select_goods), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** The old cart as one list: select rows, +/-, swipe-delete, check out the selected, clear. */
    @Test
    public void oldCartList() {
        UserInfo u = login();
        for (String g : new String[] {"101", "106", "102"}) {
            Host.call("order!addShopCart.action", "userId", u.getId(), "gid", g, "amount", "1");
        }
        ShopCartActivity a = Host.launch(ShopCartActivity.class);
        ListView list = a.findViewById(R.id.lv_shop_cart);
        // Four children: the three goods rows start at child 1.
        Host.waitUntil(() -> list.getChildCount() == 4);
        // All amounts at 1: 12.80 + 6.50 + 9.90 = 29.20.
        assertEquals("￥29.20", text(a, R.id.tv_shop_car_total_num));
        // Rows start unselected, so the checkout below is refused with a toast asking for a
        // selection.
        assertFalse(list.getChildAt(1).findViewById(R.id.iv_shop_cart_select).isSelected());
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        assertEquals("请选中商品！", ShadowToast.getTextOfLatestToast());
        // + on the first row and − at 1 on the second; waiting for an amount of 2 confirms the +
        // reached the server.
        list.getChildAt(1).findViewById(R.id.iv_shop_cart_add).performClick();
        list.getChildAt(2).findViewById(R.id.iv_shop_cart_desc).performClick();
        Host.waitUntil(() -> cart(u).toString().contains("\"num\":\"2\""));
        // The swipe menu's delete on the third row. The server's cart dropping to one entry shows
        // that this row held the other shop's only goods.
        list.getChildAt(3).findViewById(R.id.ll_menu).performClick();
        layOut(list);
        Host.waitUntil(() -> cart(u).size() == 1 && list.getChildCount() == 3);
        // 2 × 12.80 + 9.90 = 35.50 for the two remaining rows.
        assertEquals("￥35.50", text(a, R.id.tv_shop_car_total_num));
        // Only the row selected here is sent to confirm: shop 201 with goods 102.
        list.getChildAt(2).findViewById(R.id.iv_shop_cart_select).performClick();
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        JsonArray sent = JsonParser.parseString(shadowOf(a).getNextStartedActivity().getStringExtra("shopCart")).getAsJsonArray();
        assertEquals("[201][102]", ids(sent, "shopId") + ids(sent.get(0).getAsJsonObject().getAsJsonArray("goodsList"), "id"));
        clear(a);
        // After clearing, one child is left and no goods rows.
        Host.waitUntil(() -> list.getChildCount() == 1);
        assertEquals(0, cart(u).size());
    }

    /** Both carts of a user whose session ran out: the cart doesn't load, clearing it says why. */
    @Test
    public void cartsOfAnEndedSession() {
        // Round-tripped through Gson to swap only the token for one the server does not accept,
        // keeping the rest of the user.
        JsonObject u = new Gson().toJsonTree(login()).getAsJsonObject();
        u.addProperty("token", "ended");
        keep(new Gson().fromJson(u, UserInfo.class));
        clear(Host.launch(ShopCartActivity.class));
        Host.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // Reset, so the next wait can only pass on a toast raised by the second cart.
        ShadowToast.reset();
        clear(Host.launch(ShopCartActivity2.class));
        Host.waitUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The cart row adapter: a row shows selected as long as its goods are, also when +/- redraws it. */
    @Test
    public void cartRowSelection() {
        com.galnera.adapter.ShopCartAdapter rows = new com.galnera.adapter.ShopCartAdapter(RuntimeEnvironment.getApplication());
        // Type 1 shows the row as selected. Clicking select turns it to 0, + raises the amount
        // from 1 to 2, and redrawing with the same row view must keep it unselected.
        rows.setList(new Gson().fromJson("[{price:'2.5',amount:'1',type:1}]", new TypeToken<List<ShopCartGoods>>() { }.getType()));
        View row = rows.getView(0, null, null);
        row.findViewById(R.id.iv_shop_cart_select).performClick();
        row.findViewById(R.id.iv_shop_cart_add).performClick();
        rows.getView(0, row, null);
        assertEquals("0 false 2", rows.getItem(0).getType() + " " + row.findViewById(R.id.iv_shop_cart_select).isSelected()
                + " " + rows.getItem(0).getAmount());
    }

    /**
     * Idles after the click, so work the handler posts, such as cache writes and redraws, has run
     * before the next read.
     */
    static void press(View v) {
        v.performClick();
        Host.idle();
    }

    static String cached() {
        // Lists each cached line's num, for example "[2,1]". If the cache is null, toJsonTree
        // gives JsonNull and getAsJsonArray throws, so this is only called while goods are cached.
        return ids(new Gson().toJsonTree(ColorfulManager.getBean(ShopCartCache.class).getShopCartCache()).getAsJsonArray(), "num");
    }

    /** For a guest: the cached cart grouped by shop, changes kept in the cache, checkout asks to log in. */
    @Test
    public void guestCarts() {
        // No one logs in during this test, so both carts read ShopCartCache instead of the server.
        Host.server();
        ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(new Gson().fromJson("["
                + "{id:'101',name:'红富士苹果',price:'12.80',num:'1',shopId:'201',shopName:'东华门鲜果店'},"
                + "{id:'106',name:'有机菠菜',price:'6.50',num:'1',shopId:'202',shopName:'王府井菜篮子'},"
                + "{id:'102',name:'砀山酥梨',price:'9.90',num:'1',shopId:'201',shopName:'东华门鲜果店'}]",
                new TypeToken<List<ShopCartGoods>>() { }.getType()));
        ShopCartActivity2 a = Host.launch(ShopCartActivity2.class);
        ListView list = a.findViewById(R.id.lv_shop_cart);
        // Keeps only the lines that begin like a shop or goods name, so the assertion is on order:
        // each shop followed by its own goods.
        assertEquals("东华门鲜果店\n红富士苹果\n砀山酥梨\n王府井菜篮子\n有机菠菜\n",
                Host.texts(a).replaceAll("(?m)^(?![东王红砀有]).*\n", ""));
        // + on the apple, then the removal of the spinach row. The cache now holds apple 2 and
        // pear 1: 2 × 12.80 + 9.90 = 35.50.
        press(((ViewGroup) list.getChildAt(1).findViewById(R.id.ll_goodsList)).getChildAt(0).findViewById(R.id.iv_shop_cart_add));
        press(list.getChildAt(2).findViewById(R.id.iv_cart_goods_remove));
        assertEquals("[2,1]", cached());
        assertEquals("￥35.50", text(a, R.id.tv_shop_car_total_num));
        a.findViewById(R.id.tv_shop_car_pay).performClick();
        // A guest's checkout opens login and asks it to show its back button.
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showback", false));

        ShopCartActivity old = Host.launch(ShopCartActivity.class);
        ListView rows = old.findViewById(R.id.lv_shop_cart);
        // In the old cart, the first row's swipe delete removes the apple. The + on the row that
        // is now first raises the pear to 2: 2 × 9.90 = 19.80.
        press(rows.getChildAt(1).findViewById(R.id.ll_menu));
        press(rows.getChildAt(1).findViewById(R.id.iv_shop_cart_add));
        assertEquals("[2]", cached());
        assertEquals("￥19.80", text(old, R.id.tv_shop_car_total_num));
        old.findViewById(R.id.tv_shop_car_pay).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(old).getNextStartedActivity().getComponent().getClassName());
        // Clearing a guest's cart leaves the cache null rather than an empty list.
        clear(old);
        assertNull(ColorfulManager.getBean(ShopCartCache.class).getShopCartCache());
        // An already empty cart can be cleared too. The first screen still shows zero and a count
        // of one item beside the goods rows.
        clear(Host.launch(ShopCartActivity.class)); // an empty cart
        assertEquals("￥0.00", text(old, R.id.tv_shop_car_total_num));
        assertEquals(0, rows.getCount() - 1);
    }

    static void address(UserInfo u, String man, String def, String type) {
        // Adds an address through the server. A def of "1" makes it the default, and type decides
        // the address icon that confirm and detail show.
        Host.call("order!addAddress.action", "userId", u.getId(), "contactMan", man, "contactTel", "13900001111",
                "areaCode", "110101", "detailAddress", man + "家", "defaultAddr", def, "type", type);
    }

    /** The addresses the app loads at login. */
    static void loadAddresses(UserInfo u) {
        // Fills AddressCache from the server's list; confirm takes its preselected address from
        // here.
        ColorfulManager.getBean(AddressCache.class).setAddressCache(new Gson().fromJson(
                Host.call("order!getUserAddressList.action", "userId", u.getId()).get("result"),
                new TypeToken<List<AddressList>>() { }.getType()));
    }

    /** Starts what a started for a result, lets act run on it, hands its result back and resumes a, as Android does. */
    static Activity pick(Activity a, Consumer<Activity> act) {
        // Taking the intent consumes it, so a must have started exactly the activity this round
        // trip is for.
        Intent sent = shadowOf(a).getNextStartedActivity();
        Instrumentation in = new Instrumentation();
        // a is paused before b starts and resumed after the result arrives, in the platform's
        // order, so a's resume code runs as it would on a device.
        in.callActivityOnPause(a);
        // the payment activity is started under the manifest's alias for it
        Activity b = Host.start(sent.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity")
                ? new Intent(sent).setClass(a, PaymentActivity.class) : sent);
        act.accept(b);
        // The result handed back is whatever b set, its code and intent, even when act did
        // nothing.
        shadowOf(a).receiveResult(sent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        in.callActivityOnResume(a);
        Host.idle();
        return b;
    }

    /** Picks the user's coupon in this row of the coupon list. */
    static void coupon(Activity a, int row) {
        // The coupon list is waited on until it has three children. row serves as both the
        // position and the id of the item click.
        a.findViewById(R.id.rl_order_detail_coupon).performClick();
        pick(a, b -> {
            ListView lv = b.findViewById(R.id.lv_coupon);
            Host.waitUntil(() -> lv.getChildCount() == 3);
            lv.performItemClick(lv.getChildAt(row), row, row);
        });
    }

    static int icon(Activity a, int id) {
        return icon(a.findViewById(id));
    }

    /** Checkout to order confirm with a picked address, time and wait, channel, coupon, remark; submit opens the order tab. */
    @Test
    public void confirmOrder() {
        UserInfo u = login();
        // The default 王一 with type 1 and the non-default 李二 with type 2. Goods 106 twice and 112
        // once go into two orders, one per shop.
        address(u, "王一", "1", "1");
        address(u, "李二", "0", "2");
        loadAddresses(u);
        Host.call("order!addShopCart.action", "userId", u.getId(), "gid", "106", "amount", "2");
        Host.call("order!addShopCart.action", "userId", u.getId(), "gid", "112", "amount", "1");
        ShopCartActivity2 cart = Host.launch(ShopCartActivity2.class);
        Host.waitUntil(() -> ((ListView) cart.findViewById(R.id.lv_shop_cart)).getChildCount() == 3);
        cart.findViewById(R.id.tv_shop_car_pay).performClick();
        OrderConfirmActivity a = (OrderConfirmActivity) Host.follow(cart);
        // 61.00 is below the free-freight mark, so 8 is added: 61 + 8 = 69.00.
        assertEquals("王一 北京市北京市东城区 ￥61.00 ￥8 ￥69.00", String.join(" ", text(a, R.id.tv_order_detail_usrname),
                text(a, R.id.tv_order_detail_addr_txt), text(a, R.id.order_confrim_totalprice),
                text(a, R.id.order_confirm_yunfei), text(a, R.id.order_confirm_total)));
        a.findViewById(R.id.order_confirm_select_address).performClick();
        // Picks the second address row, 李二.
        pick(a, b -> {
            ListView lv = b.findViewById(R.id.lv_delivery_address);
            Host.waitUntil(() -> lv.getChildCount() == 2);
            lv.performItemClick(lv.getChildAt(1), 1, 1);
        });
        // Coupon row 0 takes 5 off: 69.00 − 5 = 64.00.
        coupon(a, 0);
        assertEquals("李二 直减5 ￥64.00", text(a, R.id.tv_order_detail_usrname) + " "
                + text(a, R.id.order_confirm_tv_youhui) + " " + text(a, R.id.order_confirm_total));
        // The address icon now follows the picked address's type, 2.
        assertEquals(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_pressed, icon(a, R.id.tv_order_detail_addr));
        a.findViewById(R.id.rl_order_detail_send_time).performClick();
        // The second send-time choice, stored below as deliveryTime 20; clicking the wait box
        // leaves isWait at 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        a.findViewById(R.id.cb_wait).performClick();
        a.findViewById(R.id.order_confirm_rl_pay_way).performClick();
        // The pay-way dialog's channel with this label, stored on the orders as wx.
        Accounts.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信");
        ((TextView) a.findViewById(R.id.et_order_confirm_remark)).setText("放门口");
        a.findViewById(R.id.order_confirm_submit).performClick();
        // Submitting runs asynchronously; the tab activity being started is the sign that the
        // orders are in.
        Host.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("下单成功，共2个订单", ShadowToast.getTextOfLatestToast());
        JsonArray orders = serverOrders(u);
        String addressId = ColorfulManager.getBean(AddressCache.class).getAddressCache().get(1).getId();
        StringBuilder got = new StringBuilder();
        // For both orders, newest first: state 3 (unpaid), channel, time, wait, remark and amount.
        // 48.00 + 16.00 adds up to the 64.00 shown.
        for (String k : new String[] {"state", "payChannel", "deliveryTime", "isWait", "remark", "totAmount"}) {
            got.append(ids(orders, k));
        }
        assertEquals("[3,3][wx,wx][20,20][0,0][放门口,放门口][48.00,16.00]", got.toString());
        // The order was sent to the second cached address, the one picked from the list's second
        // row.
        assertEquals(addressId, orders.get(0).getAsJsonObject().getAsJsonObject("address").get("id").getAsString());
        // Submit finishes confirm and opens the tabs on the order list.
        TabHostActivity tabs = (TabHostActivity) Host.follow(a);
        assertTrue(a.isFinishing());
        Activity list = Host.currentTab((TabHost) tabs.findViewById(R.id.tabhost));
        assertTrue(list instanceof OrderListActivity);
    }

    static OrderConfirmActivity confirm(String gid, String price, String num) {
        // A cart extra of one shop and one goods line, shaped like the one checkout sends.
        return Host.launch(OrderConfirmActivity.class, new Intent().putExtra("shopCart", "[{shopId:'201',goodsList:[{id:'"
                + gid + "',price:'" + price + "',num:'" + num + "'}]}]"));
    }

    static String totals(Activity a) {
        // Points discount, freight and total, separated by spaces.
        return text(a, R.id.order_confirm_dikou) + " " + text(a, R.id.order_confirm_yunfei) + " " + text(a, R.id.order_confirm_total);
    }

    /** Order confirm's rules: freight below 69, the coupon's condition, points, and no address refused. */
    @Test
    public void confirmRules() {
        UserInfo u = login();
        // Two apples and no cached address: 25.60 + 8 = 33.60, with no points discount.
        OrderConfirmActivity a = confirm("101", "12.80", "2");
        assertEquals("请选择收货地址", text(a, R.id.tv_order_detail_addr_txt));
        assertEquals("￥0 ￥8 ￥33.60", totals(a));
        // Coupon row 1 has a condition that 25.60 does not meet. Nothing is applied and the coupon
        // text stays empty, hence the leading space.
        coupon(a, 1);
        assertEquals("当前订单总价未满足该优惠券使用条件", ShadowToast.getTextOfLatestToast());
        assertEquals(" ￥0 ￥8 ￥33.60", text(a, R.id.order_confirm_tv_youhui) + " " + totals(a));
        // With a score of 0 the points switch only shows a toast, and the totals stay the same.
        a.findViewById(R.id.order_Confirm_SlideSwitch).performClick();
        assertEquals("您的积分为0，购买商品有机会获得积分", ShadowToast.getTextOfLatestToast());
        assertEquals("￥0 ￥8 ￥33.60", totals(a));
        // Refused before any request is made. settle gives a stray request time to land before the
        // server is asked for orders.
        a.findViewById(R.id.order_confirm_submit).performClick();
        assertEquals("地址不能为空，请选择配送地址", ShadowToast.getTextOfLatestToast());
        Host.settle(300);
        assertEquals(0, serverOrders(u).size());

        signIn("13800138000");
        Host.end(a);
        // 128.00 reaches free freight, and this seeded user's points take 5: 128 − 5 = 123.00.
        a = confirm("116", "128.00", "1");
        a.findViewById(R.id.order_Confirm_SlideSwitch).performClick();
        assertEquals("￥5 ￥0 ￥123.00", totals(a));
        UserInfo p = signIn("13800138002");
        address(p, "王二", "1", "1");
        loadAddresses(p);
        Host.end(a);
        a = confirm("101", "12.80", "2");
        a.findViewById(R.id.order_Confirm_SlideSwitch).performClick();
        // 25.60 + 8 − 3.0 = 30.60.
        assertEquals("￥3.0 ￥8 ￥30.60", totals(a));
        a.findViewById(R.id.order_confirm_submit).performClick();
        Host.waitUntil(() -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The server records the reduced 30.60, and the account's score is 0 once the points are
        // spent.
        assertEquals("30.60 0", serverOrders(p).get(0).getAsJsonObject().get("totAmount").getAsString() + " "
                + Host.server().account(p.getId()).get("score").getAsInt());
        // a default address given by its province alone (a code of two digits)
        ColorfulManager.getBean(AddressCache.class).setAddressCache(new Gson().fromJson("[{id:'9',contactMan:'王三',areaCode:'44',defaultAddr:'1'}]",
                new TypeToken<List<AddressList>>() { }.getType()));
        // Each new confirm screen is launched only after the previous one has ended. This one
        // reads the province from the two-digit area code.
        Host.end(a);
        assertEquals("广东省", text(confirm("101", "12.80", "2"), R.id.tv_order_detail_addr_txt));
    }

    /**
     * n orders of k goods each, made as checkout makes them, newest first put by the shop into the
     * given states (3 stays unpaid); the user's orders as the server then lists them, newest first.
     */
    static JsonArray orders(UserInfo u, int n, int k, int... states) {
        address(u, "王一", "1", "1");
        // The address id comes from the first entry in the server's list.
        String addr = Host.call("order!getUserAddressList.action", "userId", u.getId()).getAsJsonArray("result")
                .get(0).getAsJsonObject().get("id").getAsString();
        List<TakeOrder> list = new ArrayList<>();
        // Order i holds goods 106+i through 106+i+k−1, one of each. For example, orders(u, 2, 1)
        // makes one order of 106 and one of 107.
        for (int i = 0; i < n; i++) {
            TakeOrder t = new TakeOrder();
            t.setOrderUserId(u.getId());
            t.setToken(u.getToken());
            t.setAddressId(addr);
            t.setPayChannel("alipay");
            t.setDeliveryTime("0");
            // The remark is encoded with the app's own helper before it is sent.
            t.setRemark(Utils.encodeZNString("放门口"));
            List<ShopCartGoods> lines = new ArrayList<>();
            for (int j = 0; j < k; j++) {
                ShopCartGoods g = new ShopCartGoods();
                g.setId(String.valueOf(106 + i + j)); // goods no other test counts or sorts
                g.setNum("1");
                lines.add(g);
            }
            t.setGoodsList(lines);
            list.add(t);
        }
        // All n orders go to takeOrder in one request, as a JSON array.
        new HttpUrlCon().post(Host.server().baseUrl() + "takeOrder", new Gson().toJson(list));
        // states[i] applies to the i-th order in the server's newest-first list, which is fetched
        // again on each pass. orders(u, 5, 1, 3, 1, 2, 4, 0) leaves the newest unpaid and sets the
        // next four to 1, 2, 4 and 0. Orders beyond states.length keep the state they were made
        // in.
        for (int i = 0; i < states.length; i++) {
            if (states[i] != 3) {
                Host.server().setOrderState(id(serverOrders(u), i), states[i]);
            }
        }
        // Fetched once more, so the returned orders carry their new states.
        return serverOrders(u);
    }

    static JsonArray serverOrders(UserInfo u) {
        return Host.call("order!getOrderList.action", "userId", u.getId()).getAsJsonArray("result");
    }

    static String id(JsonArray a, int i) {
        return a.get(i).getAsJsonObject().get("id").getAsString();
    }

    /** The row of list item i (after the list's headers). */
    static View row(ListView list, int i) {
        // Subtracts the first visible position, so only items on screen are found. With one
        // header, first visible 0 and i = 2, it returns child 3.
        return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
    }

    static int rows(ListView list) {
        // Header and footer views, including the more footer, are left out of the count.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Hands the charge a asked for to the payment stand-in and its answer back to a. */
    static void pay(Activity a, boolean success) {
        // Waits until the charge request has started the payment screen.
        Host.waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        if (success) {
            // payNextCharge makes the next charge succeed; without it the round trip returns no
            // payment, which the screens report as cancelled.
            PaymentActivity.payNextCharge();
        }
        pick(a, b -> { });
    }

    /** The footer: more. */
    static void more(ListView list) {
        // Gets the footer's view from the adapter at the last position and clicks it, loading the
        // next page without any scrolling.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
    }

    /** A finger drawn down the list and lifted: it scrolls the list to its top and pulls the header out. */
    static void pull(ListView list) {
        for (int i = 0; i <= 16; i++) {
            // DOWN at y = 10, fifteen MOVEs 40 px apart, UP at y = 650: 640 px down in all, every
            // event at time 0.
            list.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : i < 16 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 50, 10 + 40 * i, 0));
        }
    }

    /** The order tab lists orders by pages, filters by state, pays an unpaid one, swipe-deletes and refreshes. */
    @Test
    public void orderList() {
        UserInfo u = login();
        // Twelve orders of one goods each: the newest stays unpaid (3) and the second is set to 2.
        JsonArray all = orders(u, 12, 1, 3, 2);
        TabHostActivity tabs = Host.launch(TabHostActivity.class);
        ((RadioButton) tabs.findViewById(R.id.rb_order)).setChecked(true);
        OrderListActivity o = (OrderListActivity) Host.currentTab((TabHost) tabs.findViewById(R.id.tabhost));
        ListView list = o.findViewById(R.id.listView);
        // Pages hold 10: the first load shows 10, and the footer brings the other 2.
        Host.waitUntil(() -> rows(list) == 10);
        more(list);
        Host.waitUntil(() -> rows(list) == 12);
        // This filter leaves one row, the order set to state 2, whose number must be shown.
        o.findViewById(R.id.rl_left_04).performClick();
        layOut(list); // before the server answers
        Host.waitUntil(() -> rows(list) == 1);
        assertTrue(Host.texts(o).contains("订单编号：" + all.get(1).getAsJsonObject().get("orderNo").getAsString()));
        // Back to all orders, then both pages again.
        o.findViewById(R.id.tv_fenlei).performClick();
        Host.waitUntil(() -> rows(list) == 10);
        more(list);
        Host.waitUntil(() -> rows(list) == 12);
        row(list, 0).findViewById(R.id.goods_pay).performClick();
        // Cancelling the payment shows a toast and reloads the first page, which is why the rows
        // fall back to 10.
        pay(o, false);
        layOut(list);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        Host.waitUntil(() -> rows(list) == 10); // reloaded
        row(list, 0).findViewById(R.id.goods_pay).performClick();
        // A paid order also reloads the first page, so the second page is fetched again below.
        pay(o, true);
        assertEquals("恭喜您，支付成功，工作人员将尽快为您安排配送", ShadowToast.getTextOfLatestToast());
        Host.waitUntil(() -> rows(list) == 10);
        more(list); // page 2 again
        Host.waitUntil(() -> rows(list) == 12);
        // The swipe menu's delete on row 1, the state-2 order: the server and the list both go
        // from 12 to 11.
        row(list, 1).findViewById(R.id.ll_menu).performClick();
        layOut(list);
        Host.waitUntil(() -> "订单已删除".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, serverOrders(u).size());
        assertEquals(11, rows(list));
        assertFalse(Host.texts(o).contains(all.get(1).getAsJsonObject().get("orderNo").getAsString()));
        // A pull refreshes the list back to its first page of 10.
        pull(list);
        layOut(list);
        Host.waitUntil(() -> rows(list) == 10);
    }

    static int icon(View v) {
        Drawable d = ((ImageView) v).getDrawable();
        // 0 when the view is hidden, −1 when it shows no drawable, otherwise the resource id the
        // drawable was created from.
        return v.getVisibility() != View.VISIBLE ? 0 : d == null ? -1 : shadowOf(d).getCreatedFromResId();
    }

    /** The order row's button by state: pay (3), comment (2), none (4), the bare pay icon (others, doing nothing). */
    @Test
    public void orderStateButtons() {
        UserInfo u = login();
        // Newest first, the orders are in states 3, 1, 2, 4 and 0.
        JsonArray all = orders(u, 5, 1, 3, 1, 2, 4, 0);
        OrderListActivity o = Host.launch(OrderListActivity.class);
        ListView list = o.findViewById(R.id.listView);
        Host.waitUntil(() -> rows(list) == 5);
        int pay = R.drawable.nsdk_drawable_rg_ic_turn_tollgate_s;
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            int icon = icon(row(list, i).findViewById(R.id.goods_pay));
            got.append(icon == pay ? "pay " : icon == R.drawable.nsdk_drawable_rg_ic_turn_start ? "comment " : icon == 0 ? "none " : "? ");
        }
        // States 3, 1 and 0 show the pay icon, 2 the comment icon, and 4 hides the button.
        assertEquals("pay pay comment none pay ", got.toString());
        // With the order now in state 4 on the server, the charge is refused and the row shows a
        // failure toast.
        Host.server().setOrderState(id(all, 0), 4); // paid meanwhile: the server refuses the charge
        row(list, 0).findViewById(R.id.goods_pay).performClick();
        Host.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // This filter lists one order, shown as 交易完成.
        o.findViewById(R.id.rl_left_02).performClick();
        Host.waitUntil(() -> rows(list) == 1);
        Host.idle();
        assertTrue(Host.texts(o).contains("交易完成"));
        row(list, 0).findViewById(R.id.goods_pay).performClick();
        // Its pay icon does nothing: a second later, no activity has been started.
        Host.settle(1000);
        assertNull(shadowOf(o).getNextStartedActivity());
    }

    /** An order row opens its detail (order, goods, address); pays an unpaid order, cancels a paid one, neither a done one. */
    @Test
    public void orderDetail() {
        UserInfo u = login();
        // Made first, so it is the oldest and the last row. The next call adds an unpaid newest
        // order and one in state 4.
        orders(u, 1, 1, 1); // done
        JsonArray all = orders(u, 2, 1, 3, 4);
        OrderListActivity o = Host.launch(OrderListActivity.class);
        ListView list = o.findViewById(R.id.listView);
        Host.waitUntil(() -> rows(list) == 3);
        // Position 3 counts the list's header and the id is the row; the item click opens the
        // detail.
        list.performItemClick(row(list, 2), 3, 2);
        OrderDetailActivity done = (OrderDetailActivity) Host.follow(o);
        // The order number being filled shows that the detail has loaded.
        Host.waitUntil(() -> text(done, R.id.tv_order_detail_order_num).length() > 0);
        assertEquals("已完成", text(done, R.id.tv_order_detail_order_state));
        // A done order shows neither pay nor cancel.
        assertEquals(View.GONE, done.findViewById(R.id.lnl_order_detail_pay_or_cancel).getVisibility());
        list.performItemClick(row(list, 0), 1, 0);
        OrderDetailActivity d = (OrderDetailActivity) Host.follow(o);
        Host.waitUntil(() -> text(d, R.id.tv_order_detail_order_num).length() > 0);
        Host.idle();
        assertEquals("未完成 支付宝 ￥8.80 不限 放门口 王一 北京市北京市东城区 鲜香菇", String.join(" ",
                text(d, R.id.tv_order_detail_order_state), text(d, R.id.tv_order_detail_order_pay),
                text(d, R.id.tv_order_detail_order_totel), text(d, R.id.tv_order_detail_order_sends_time),
                text(d, R.id.tv_detail_message), text(d, R.id.tv_order_detail_usrname),
                text(d, R.id.tv_order_detail_addr_txt), text(((ListView) d.findViewById(R.id.detail_order_goods_lv)).getChildAt(0), R.id.order_detail_title)));
        // The address icon follows the order address's type, 1.
        assertEquals(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return, icon(d, R.id.tv_order_detail_addr));
        // An unpaid order hides cancel, and confirm starts a payment.
        assertEquals(View.GONE, d.findViewById(R.id.tv_order_detail_cancel).getVisibility());
        d.findViewById(R.id.tv_order_detail_confirm).performClick();
        pay(d, false);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        Host.server().setOrderState(id(all, 0), 4); // paid meanwhile: the server refuses the charge
        d.findViewById(R.id.tv_order_detail_confirm).performClick();
        Host.waitUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        // The paid order: confirm is hidden, and cancel deletes the order and finishes the detail.
        // The list reloads to 2 rows.
        list.performItemClick(row(list, 1), 2, 1);
        OrderDetailActivity paid = (OrderDetailActivity) Host.follow(o);
        Host.waitUntil(() -> text(paid, R.id.tv_order_detail_order_num).length() > 0);
        assertEquals(View.GONE, paid.findViewById(R.id.tv_order_detail_confirm).getVisibility());
        paid.findViewById(R.id.tv_order_detail_cancel).performClick();
        Host.waitUntil(paid::isFinishing);
        assertEquals("订单已删除", ShadowToast.getTextOfLatestToast());
        Host.waitUntil(() -> rows(list) == 2);
        assertEquals(2, serverOrders(u).size());

        // an order to an address given by its province alone (a code of two digits)
        Host.call("order!addAddress.action", "userId", u.getId(), "contactMan", "王三", "contactTel", "13900001111",
                "areaCode", "44", "detailAddress", "某路1号", "defaultAddr", "0");
        JsonArray addrs = Host.call("order!getUserAddressList.action", "userId", u.getId()).getAsJsonArray("result");
        // Posted directly with the province-only address, so it becomes the newest order and first
        // in the server's list.
        new HttpUrlCon().post(Host.server().baseUrl() + "takeOrder", "[{orderUserId:'" + u.getId() + "',token:'" + u.getToken()
                + "',addressId:'" + id(addrs, addrs.size() - 1) + "',goodsList:[{id:'106',num:'1'}]}]");
        Activity to44 = Host.launch(OrderDetailActivity.class, new Intent().putExtra("orderId", id(serverOrders(u), 0)));
        Host.waitUntil(() -> "王三 广东省".equals(text(to44, R.id.tv_order_detail_usrname) + " " + text(to44, R.id.tv_order_detail_addr_txt)));
    }

    /** An order's logistics button shows the tracking timeline, newest first, and the order's goods. */
    @Test
    public void logistics() {
        UserInfo u = login();
        // Made in state 4 and then set to 0 on the server; the tracking shown then has three
        // entries.
        Host.server().setOrderState(id(orders(u, 1, 1, 4), 0), 0);
        JsonObject order = serverOrders(u).get(0).getAsJsonObject();
        OrderListActivity o = Host.launch(OrderListActivity.class);
        ListView list = o.findViewById(R.id.listView);
        Host.waitUntil(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.check_logistics).performClick();
        LogisticsActivity l = (LogisticsActivity) Host.follow(o);
        ListView line = l.findViewById(R.id.lv_logistics), goods = l.findViewById(R.id.logistics_lv_goods);
        Host.waitUntil(() -> line.getChildCount() == 3 && goods.getChildCount() == 1);
        assertEquals(order.get("orderNo").getAsString() + " " + order.get("trackNo").getAsString() + " 有机菠菜",
                text(l, R.id.logistics_order_num) + " " + text(l, R.id.logistics_transport_num) + " " + text(goods.getChildAt(0), R.id.order_detail_title));
        StringBuilder got = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            View r = line.getChildAt(i);
            // Each entry is recorded as its text, then * for a selected center dot, ^ when the
            // line above shows and v when the line below shows. Only the newest is marked, the
            // first has no line above and the last none below.
            got.append(text(r, R.id.tv_logistics_content)).append(r.findViewById(R.id.iv_logistics_item_center).isSelected() ? "*" : "")
                    .append(r.findViewById(R.id.iv_logistics_item_top).getVisibility() == View.VISIBLE ? "^" : "")
                    .append(r.findViewById(R.id.iv_logistics_item_bottom).getVisibility() == View.VISIBLE ? "v " : " ");
        }
        assertEquals("王府井菜篮子已发货，正在配送*v 订单已付款，等待商家发货^v 订单已提交，等待付款^ ", got.toString());
    }

    /** A delivered order's comment button: nothing picked is refused; all goods rated and commented. */
    @Test
    public void commentOrder() {
        UserInfo u = login();
        // One order of two goods in state 2, whose row button opens comments.
        orders(u, 1, 2, 2);
        OrderListActivity o = Host.launch(OrderListActivity.class);
        ListView list = o.findViewById(R.id.listView);
        Host.waitUntil(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.goods_pay).performClick();
        CommentActivity c = (CommentActivity) Host.follow(o);
        ListView goods = c.findViewById(R.id.lv_comment_goods);
        Host.waitUntil(() -> goods.getChildCount() == 2);
        // With nothing picked, the submit is refused with a toast.
        c.findViewById(R.id.btn_comment).performClick();
        Host.waitUntil(() -> "请选择要评价的商品".equals(ShadowToast.getTextOfLatestToast()));
        // Two clicks select and then deselect the first goods. After the title bar's right button,
        // both goods receive the comment below.
        goods.getChildAt(0).findViewById(R.id.iv_comment_select).performClick();
        goods.getChildAt(0).findViewById(R.id.iv_comment_select).performClick();
        c.findViewById(R.id.comment_tv_title_right).performClick();
        int[] stars = {R.id.comment_quality_star, R.id.comment_quality_star2, R.id.comment_quality_star3, R.id.comment_quality_star4};
        // The stars get 5 − i % 3: 5, 4, 3 and 5 for quality, service, transport and weight.
        for (int i = 0; i < 4; i++) {
            ((RatingBar) c.findViewById(stars[i])).setRating(5 - i % 3);
        }
        ((TextView) c.findViewById(R.id.comment_et)).setText("很新鲜");
        c.findViewById(R.id.btn_comment).performClick();
        Host.waitUntil(c::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        JsonArray mine = Host.call("user!getMyComment.action", "userId", u.getId()).getAsJsonArray("result");
        assertEquals("[鲜香菇,有机菠菜][很新鲜,很新鲜][5,5][4,4][3,3][5,5][4,4]", ids(mine, "gname") + ids(mine, "content")
                + ids(mine, "qualityScore") + ids(mine, "serviceScore") + ids(mine, "transportScore") + ids(mine, "weightScore") + ids(mine, "score"));
        // Commenting moves the order from state 2 to 1.
        assertEquals("[1]", ids(serverOrders(u), "state"));
    }

    /** The user tab's comments list, page by page. */
    @Test
    public void myComments() {
        UserInfo u = login();
        // One order of 11 goods, 106 through 116, in state 2 so that it can be commented.
        JsonObject order = orders(u, 1, 11, 2).get(0).getAsJsonObject();
        JsonArray mine = new JsonArray();
        // One comment per goods, posted straight to the server; its text names the gid and its
        // service score is 4.
        for (JsonElement g : order.getAsJsonArray("goodsList")) {
            JsonObject c = new JsonObject();
            c.add("gid", g.getAsJsonObject().get("gid"));
            c.addProperty("content", "好吃" + g.getAsJsonObject().get("gid").getAsString());
            c.addProperty("serviceScore", "4");
            mine.add(c);
        }
        Host.call("goods!commentGoods.action", "userId", u.getId(), "orderId", order.get("id").getAsString(), "commentDataStr", mine.toString());
        MeActivity me = Host.launch(MeActivity.class);
        me.findViewById(R.id.me_lnl_comment).performClick();
        MyCommentActivity m = (MyCommentActivity) Host.follow(me);
        PullToRefreshListView ptr = m.findViewById(R.id.lv_goods_detail);
        ListView list = ptr.getRefreshableView();
        // The first page of 10 starts with goods 116's comment, and the rating shows its service
        // score, 4.
        Host.waitUntil(() -> rows(list) == 10);
        Host.idle();
        assertEquals("好吃116 4.0", text(row(list, 0), R.id.tv_goods_detail_comment) + " "
                + ((RatingBar) row(list, 0).findViewById(R.id.rb_goods_detail_star)).getRating());
        // Calling the scroll listener with an idle state loads the next page, which brings the
        // 11th comment, goods 106's.
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // scrolled to the end
        Host.waitUntil(() -> rows(list) == 11);
        Host.idle();
        assertTrue(Host.texts(m).contains("好吃106"));
    }

    static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each child's goods name followed by a space, so two rows read "a b ".
            b.append(text(list.getChildAt(i), R.id.goods_name)).append(' ');
        }
        return b.toString();
    }

    /** The user tab's collections: a row opens its goods, edit mode deletes the selected, swipe deletes. */
    @Test
    public void collections() {
        Host.server();
        // The cache is filled before the screen opens, so the guest's list is the cached one.
        ColorfulManager.getBean(CollectionCache.class).setCollectionCache(new Gson().fromJson(
                "[{id:'',name:'红富士苹果',price:'12.80',weight:'1500'},{id:'',name:'有机菠菜',price:'6.50',weight:'500'}]",
                new TypeToken<List<Collection>>() { }.getType()));
        CollectionActivity guest = Host.launch(CollectionActivity.class);
        assertEquals("红富士苹果 有机菠菜 ", names(guest.findViewById(R.id.listView)));
        // A dialog was made, or getLatestDialog would be null, but it is no longer showing once
        // the cached list is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // a guest deletes in edit mode and by swiping: from the cache, nothing sent
        ListView guestList = guest.findViewById(R.id.listView);
        guest.findViewById(R.id.col_tv_title_right).performClick();
        Host.idle();
        guestList.getChildAt(0).findViewById(R.id.iv_col_select).performClick();
        guest.findViewById(R.id.col_tv_del).performClick();
        Host.idle();
        assertEquals("有机菠菜 ", names(guestList));
        assertEquals("有机菠菜", ColorfulManager.getBean(CollectionCache.class).getCollectionCache().get(0).getName());
        ((ViewGroup) ((ViewGroup) guestList.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick();
        assertEquals(0, ColorfulManager.getBean(CollectionCache.class).getCollectionCache().size());
        UserInfo u = login();
        // Three collections added on the server with flag 1; the screen lists them newest first.
        for (String g : new String[] {"101", "106", "112"}) {
            Host.call("user!updateMyCollection.action", "userId", u.getId(), "gid", g, "flag", "1", "from", "1");
        }
        MeActivity me = Host.launch(MeActivity.class);
        me.findViewById(R.id.me_lnl_collection).performClick();
        CollectionActivity c = (CollectionActivity) Host.follow(me);
        ListView list = c.findViewById(R.id.listView);
        Host.waitUntil(() -> list.getChildCount() == 3);
        assertEquals("鲜活基围虾 有机菠菜 红富士苹果 ", names(list));
        // Row 0 opens goods detail for 112, passing the goods as a Serializable extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent goods = shadowOf(c).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName() + " 112", goods.getComponent().getClassName() + " "
                + ((Goods) goods.getSerializableExtra("goods")).getId());
        // Edit mode: the title button now reads 完成.
        c.findViewById(R.id.col_tv_title_right).performClick();
        Host.idle();
        assertEquals("完成", text(c, R.id.col_tv_title_right));
        // Deletes the selected row 1, 有机菠菜, through the server, confirmed by a toast.
        list.getChildAt(1).findViewById(R.id.iv_col_select).performClick();
        c.findViewById(R.id.col_tv_del).performClick();
        Host.waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        Host.idle();
        assertEquals("鲜活基围虾 红富士苹果 ", names(list));
        ((ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).getChildAt(0).performClick(); // the swipe menu's delete
        // Waits until the server holds one collection before the list is read.
        Host.waitUntil(() -> Host.call("user!getMyCollection.action", "userId", u.getId()).getAsJsonArray("result").size() == 1);
        Host.idle();
        assertEquals("红富士苹果 ", names(list));
    }
}
