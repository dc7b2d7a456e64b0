/*
 * Drives the home screen under Robolectric and checks what each action leads to: started intents,
 * toasts, dialogs, view text and the state the server keeps. The actions are reading the category
 * pager, tapping its cells, typing a search keyword, dragging the cart bubble, the version check,
 * sharing, a location fix and a scan result. The private helpers read views by resource id, so
 * each test compares plain strings and class names. launchHome clears
 * ColorfulApplication.isLoaction before every launch, so only the area test, which sets the flag
 * and launches directly, reaches the area-switch dialog. The update test sets the published
 * version back to 1/0 in a finally block, so a failed assertion cannot leave a newer version
 * offered to later tests.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baozi.Zxing.CaptureActivity;
import com.galnera.base.ColorfulApplication;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.Category;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.UserInfo;
import com.galnera.db.CategoryCache;
import com.galnera.db.CityCache;
import com.galnera.db.ShopCartCache;
import com.google.gson.Gson;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Home categories, the home search box, the home's cart badge and bubble, the home's
 * update check, the home's share, the delivery area and the scan result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browse.Keyboard.class)
public class HomeActivityTest {

    /**
     * Builds one list of category names per child of the definedview pager, in adapter order. A
     * pager with no children gives an empty outer list, which is why the server test waits for a
     * first child before calling this.
     */
    private static List<List<String>> pages(HomeActivity home) {
        List<List<String>> pages = new ArrayList<>();
        ViewGroup pager = (ViewGroup) home.findViewById(R.id.definedview);
        for (int p = 0; p < pager.getChildCount(); p++) {
            // Names come from the adapter items cast to Category, not from views laid out on
            // screen, so every page's grid is read the same way.
            GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.gv_first);
            List<String> names = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                names.add(((Category) grid.getAdapter().getItem(i)).getName());
            }
            pages.add(names);
        }
        return pages;
    }

    /** Taps the home cell of the category; what it started. */
    private static Intent tap(HomeActivity home, String name) {
        // Searches the pages in order and clicks only the first cell whose Category name matches.
        // A name found on no page fails the test with an AssertionError rather than returning
        // null.
        ViewGroup pager = (ViewGroup) home.findViewById(R.id.definedview);
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = (GridView) pager.getChildAt(p).findViewById(R.id.gv_first);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (name.equals(((Category) grid.getAdapter().getItem(i)).getName())) {
                    // A cell view is built from the adapter and its ll_main child is clicked,
                    // which runs the listener bound to that child. The next started intent is
                    // returned, or null if the click started nothing.
                    grid.getAdapter().getView(i, null, grid).findViewById(R.id.ll_main).performClick();
                    return shadowOf(home).getNextStartedActivity();
                }
            }
        }
        throw new AssertionError("no category " + name);
    }

    private static String className(Intent intent) {
        // Returns null for a null intent, so an assertion on a tap that started nothing fails as a
        // mismatch rather than with a NullPointerException.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static HomeActivity launchHome() {
        // With the flag cleared, the launch skips the located-area check. The area test sets it to
        // true and calls Host.launch itself.
        ColorfulApplication.isLoaction = false;
        return Host.launch(HomeActivity.class);
    }

    private static TextView badge(Activity home) {
        return (TextView) home.findViewById(R.id.tv_home_dian);
    }

    @Test
    public void categoriesInPagesOpenTheirScreens() {
        HomeActivity home = Browse.home();
        // Eight top-level categories split into pages of six and two, so a page holds six cells.
        // The third-page test relies on the same size.
        assertEquals(List.of(List.of("新鲜水果", "时令蔬菜", "肉禽蛋品", "海鲜水产", "粮油副食", "休闲零食"),
                List.of("上门洗车", "加盟我们")), pages(home));
        Intent list = tap(home, "时令蔬菜");
        assertEquals(GoodsListActivity.class.getName(), className(list));
        // The list screen gets the category id as a string extra; 时令蔬菜 carries id 2 in this data.
        assertEquals("2", list.getStringExtra("categoryId"));
        assertEquals(List.of("有机菠菜", "鲜香菇", "黄心土豆", "胡萝卜"), Browse.loaded(Host.start(list), 4));
        assertEquals(JoinUsActivity.class.getName(), className(tap(home, "加盟我们")));
        // 上门洗车 opens login while no user is held. After Browse.user() the same cell opens the car
        // MainActivity, so these two checks depend on their order.
        assertEquals(LoginActivity.class.getName(), className(tap(home, "上门洗车")));
        Browse.user();
        assertEquals(com.car.activity.MainActivity.class.getName(), className(tap(home, "上门洗车")));
    }

    @Test
    public void categoriesFromTheServerShowTheTopLevelOnly() {
        HomeActivity home = launchHome();
        // The loading toast is checked at once, before the categories arrive.
        assertEquals("正在加载数据...", ShadowToast.getTextOfLatestToast());
        // Pages are read only after the pager has a child. Even from the server, only the eight
        // top-level categories show, matching the cached case.
        Host.waitUntil(() -> ((ViewGroup) home.findViewById(R.id.definedview)).getChildCount() > 0);
        assertEquals(List.of(List.of("新鲜水果", "时令蔬菜", "肉禽蛋品", "海鲜水产", "粮油副食", "休闲零食"),
                List.of("上门洗车", "加盟我们")), pages(home));
    }

    @Test
    public void moreThanTwelveCategoriesFillAThirdPage() {
        // Fourteen categories with parentId 0 and rising sort are cached before launch. At six per
        // page they split 6, 6 and 2, so 类13 and 类14 make up the third page.
        List<Category> many = new ArrayList<>();
        for (int i = 1; i <= 14; i++) {
            many.add(new Gson().fromJson("{id:'" + i + "',name:'类" + i + "',parentId:'0',sort:" + i + "}", Category.class));
        }
        ColorfulManager.getBean(CategoryCache.class).setCategoryCache(many);
        List<List<String>> pages = pages(launchHome());
        assertEquals(3, pages.size());
        assertEquals(List.of("类13", "类14"), pages.get(2));
    }

    @Test
    public void searchBoxOpensTheGoodsListOfTheKeyword() {
        HomeActivity home = Browse.home();
        // An empty keyword starts nothing. A non-empty one starts exactly one activity, which the
        // second null check confirms.
        Browse.enter(home, R.id.et_home_search, "");
        assertNull(shadowOf(home).getNextStartedActivity());
        Browse.enter(home, R.id.et_home_search, "苹果");
        Intent search = shadowOf(home).getNextStartedActivity();
        // The keyword travels in the data extra, and the started screen then loads the two goods
        // listed below.
        assertEquals("苹果", search.getStringExtra("data"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(List.of("红富士苹果", "砀山酥梨"), Browse.loaded(Host.start(search), 2));
    }

    @Test
    public void cartBadgeCountsTheGuestCartOrTheServerCartAndTheBubbleOpensTheCart() {
        // Two guest cart lines of quantity 1 make the badge read 2, so it counts lines, not units.
        // The server cart later holds 3 of 101 and 1 of 106 and also shows 2.
        List<ShopCartGoods> cart = new ArrayList<>();
        for (String gid : new String[] {"101", "103"}) {
            ShopCartGoods goods = new ShopCartGoods();
            goods.setGid(gid);
            goods.setNum("1");
            cart.add(goods);
        }
        ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(cart);
        HomeActivity guest = launchHome();
        assertEquals("2", badge(guest).getText().toString());

        View bubble = guest.findViewById(R.id.rl_home_dian);
        View content = guest.findViewById(R.id.fl_home_content);
        // Dragging 200 to the right stops the bubble at the content's right edge, and dragging 200
        // to the left stops it at 0. Neither drag opens anything, while a drag of 0,0 acts as a
        // tap and opens ShopCartActivity2.
        Browse.drag(bubble, 200, 30);
        assertEquals(content.getWidth(), bubble.getRight());
        Browse.drag(bubble, -200, 0);
        assertEquals(0, bubble.getLeft());
        assertNull(shadowOf(guest).getNextStartedActivity());
        Browse.drag(bubble, 0, 0);
        assertEquals(ShopCartActivity2.class.getName(), className(shadowOf(guest).getNextStartedActivity()));

        UserInfo user = Browse.user();
        // With a user logged in and an empty server cart the badge goes GONE. It becomes VISIBLE
        // only after the two addShopCart calls.
        HomeActivity empty = launchHome();
        Host.waitUntil(() -> badge(empty).getVisibility() == View.GONE);
        Browse.call("order!addShopCart.action", "userId", user.getId(), "gid", "101", "amount", "3");
        Browse.call("order!addShopCart.action", "userId", user.getId(), "gid", "106", "amount", "1");
        HomeActivity full = launchHome();
        Host.waitUntil(() -> badge(full).getVisibility() == View.VISIBLE);
        assertEquals("2", badge(full).getText().toString());
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() {
        // At the published version 1/0 no dialog appears, even after the pager fills and a further
        // 500 settle, so the check offers only a newer version.
        HomeActivity same = launchHome();
        Host.waitUntil(() -> ((ViewGroup) same.findViewById(R.id.definedview)).getChildCount() > 0);
        Host.settle(500);
        assertNull(ShadowDialog.getLatestDialog());
        try {
            // With 2/0 the offer keeps its 下次再说 button. The later 2/1 hides that button.
            Host.server().publishVersion("android", "2", "0");
            HomeActivity home = launchHome();
            Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("首个版本", ((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
            TextView later = (TextView) offer.findViewById(R.id.dialog_negativebutton);
            assertEquals("下次再说", later.getText().toString());
            assertEquals(View.VISIBLE, later.getVisibility());
            // The positive button opens the apk under the server base URL with ACTION_VIEW.
            offer.findViewById(R.id.dialog_positivebutton).performClick();
            Intent update = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals(Host.server().baseUrl() + "app.apk", update.getDataString());

            Host.server().publishVersion("android", "2", "1");
            launchHome();
            // A different dialog object shows that this launch produced its own offer rather than
            // the earlier one.
            Host.waitUntil(() -> ShadowDialog.getLatestDialog() != offer);
            assertEquals(View.GONE,
                    ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negativebutton).getVisibility());
        } finally {
            // Restores 1/0 even when an assertion above fails, so later launches get no offer.
            Host.server().publishVersion("android", "1", "0");
        }
    }

    @Test
    public void shareHandsTheAppToTheShareStandIn() {
        // Browse.share taps the share view for SINA and returns the post. The title, text prefix,
        // image under the server base URL and target page are checked, then the success toast.
        SocializeEntity post = Browse.share(launchHome(), R.id.act_home_share, SHARE_MEDIA.SINA);
        assertEquals("缤纷生活是什么", post.title);
        assertTrue(post.text.startsWith("戳此立马享受"));
        assertEquals(Host.server().baseUrl() + "images/logo.jpg", post.imageUrl);
        assertEquals("http://www.shop.example/download.php", post.targetUrl);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fixInAnotherAreaOffersToSwitchTheDeliveryArea() {
        HomeActivity beijing = Browse.home();
        assertNull(ShadowDialog.getLatestDialog());
        // Browse.home() leaves 东城区 (area 110101) as the chosen area and shows no dialog.
        assertEquals("东城区", ((TextView) beijing.findViewById(R.id.act_home_delivery_address)).getText().toString());

        // a fix without an address (the Geocoder has none) is skipped
        ColorfulApplication.isLoaction = true;
        LocationClient.geocoder = new Geocoder(beijing);
        Host.launch(HomeActivity.class);
        assertNull(ShadowDialog.getLatestDialog());

        ColorfulApplication.isLoaction = true;
        // A fix in another district that does resolve to an address brings up the switch dialog.
        Host.locate(22.54, 113.953, "广东省", "深圳市", "南山区");
        HomeActivity home = Host.launch(HomeActivity.class);
        Dialog change = ShadowDialog.getLatestDialog();
        assertEquals("当前定位区域与选择区域不同，是否切换区域？",
                ((TextView) change.findViewById(R.id.dialog_message)).getText().toString());
        // The area code stays 110101 until the positive button is pressed. It then becomes 440305,
        // the label joins city and district with no space, and the dialog closes.
        assertEquals("110101", ColorfulManager.getBean(CityCache.class).getAreaCode());
        change.findViewById(R.id.dialog_positivebutton).performClick();
        assertEquals("440305", ColorfulManager.getBean(CityCache.class).getAreaCode());
        assertEquals("深圳市南山区", ((TextView) home.findViewById(R.id.act_home_delivery_address)).getText().toString());
        assertFalse(change.isShowing());
    }

    @Test
    public void scanResultIsShown() {
        HomeActivity home = launchHome();
        home.findViewById(R.id.act_home_scanning).performClick();
        Intent scan = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), className(scan));
        int toasts = ShadowToast.shownToastCount();
        // A cancelled result adds no toast, which is checked through the toast count before and
        // after. An OK result toasts the text of its result extra.
        shadowOf(home).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(toasts, ShadowToast.shownToastCount());
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://qr.example/1"));
        assertEquals("http://qr.example/1", ShadowToast.getTextOfLatestToast());
    }
}
