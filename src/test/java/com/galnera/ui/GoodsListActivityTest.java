/*
 * Tests the goods list screen, opened either from a home category or from a search word. fruit()
 * starts GoodsListActivity for categoryId 1 and waits for its five rows, and
 * GoodsDetailActivityTest uses it as its entry point. The Browse.Keyboard shadow is installed for
 * every test in the class. Rows are read through the real adapter with row() and re-sorted with
 * sortBy(), and paging is checked with Browse.pull against the server's last requested page. Cart
 * badges are compared with the local ShopCartCache for a guest, or with the server cart after
 * Browse.user() logs in.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.UserInfo;
import com.galnera.db.ShopCartCache;
import com.google.gson.JsonElement;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The goods list, its title search and its cart badge and bubble, started from a home category. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browse.Keyboard.class)
public class GoodsListActivityTest {

    /** The goods list of the home category 新鲜水果, loaded. */
    static Activity fruit() {
        // An empty data extra means no search keyword, so the list shows the whole category.
        Intent open = new Intent(Browse.home(), GoodsListActivity.class).putExtra("categoryId", "1").putExtra("data", "");
        Activity list = Host.start(open);
        // Waits until the first page has five goods.
        Browse.loaded(list, 5);
        return list;
    }

    /**
     * Builds the row view straight from the adapter at the name's position plus the header count,
     * so its fields can be read without scrolling. A null convertView makes the adapter build a
     * new row.
     */
    private static View row(Activity list, String name) {
        ListView view = Browse.goodsView(list).getRefreshableView();
        int at = Browse.goods(list).indexOf(name) + view.getHeaderViewsCount();
        return view.getAdapter().getView(at, null, view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> sortBy(Activity list, int column, int rows) {
        list.findViewById(column).performClick();
        // the list lays out its rows (as on a return to touch mode) before the answer comes
        Browse.goodsView(list).getRefreshableView().onTouchModeChanged(true);
        // Waits for the re-sorted page and returns its goods names in display order.
        return Browse.loaded(list, rows);
    }

    @Test
    public void categoryListShowsPriceSizeScoreAndDistance() {
        Activity list = fruit();
        assertEquals(5, Browse.goods(list).size());
        View apple = row(list, "红富士苹果");
        // The row shows its comment count after the label, here 2 for the apple and 0 for the
        // banana below.
        assertEquals("评论2", text(apple, R.id.item_lv_merchant_list_tv_user_score));
        assertEquals("￥12.80", text(apple, R.id.price));
        assertEquals("/6个", text(apple, R.id.unit));
        assertEquals("距离你：11.12米", text(apple, R.id.mydistance));
        assertEquals(4.0f, ((RatingBar) apple.findViewById(R.id.item_lv_merchant_list_rb_rating_star)).getRating(), 0);
        assertEquals("评论0", text(row(list, "海南香蕉"), R.id.item_lv_merchant_list_tv_user_score));
    }

    @Test
    public void sortColumnsToggleAscendingAndDescending() {
        Activity list = fruit();
        List<String> byPrice = List.of("海南香蕉", "砀山酥梨", "红富士苹果", "赣南脐橙", "四川丑橘");
        List<String> byPriceDown = new ArrayList<>(byPrice);
        java.util.Collections.reverse(byPriceDown);
        // Clicking the price column first sorts ascending and selects the price arrow, a second
        // click sorts descending, and a third click sorts ascending again.
        assertEquals(byPrice, sortBy(list, R.id.rl_left_03, 5));
        assertTrue(list.findViewById(R.id.iv_goods_price).isSelected());
        assertEquals(byPriceDown, sortBy(list, R.id.rl_left_03, 5));
        assertEquals(byPrice, sortBy(list, R.id.rl_left_03, 5));
        // Switching to the fourth column starts that column ascending and clears the price arrow.
        assertEquals(List.of("四川丑橘", "海南香蕉", "砀山酥梨", "红富士苹果", "赣南脐橙"), sortBy(list, R.id.rl_left_04, 5));
        assertTrue(list.findViewById(R.id.iv_goods_num).isSelected());
        assertFalse(list.findViewById(R.id.iv_goods_price).isSelected());
        assertEquals(List.of("赣南脐橙", "红富士苹果", "砀山酥梨", "海南香蕉", "四川丑橘"), sortBy(list, R.id.rl_left_04, 5));
        // The second column puts the apple last on the first click and first on the second.
        assertEquals("红富士苹果", sortBy(list, R.id.rl_left_02, 5).get(4));
        assertEquals("红富士苹果", sortBy(list, R.id.rl_left_02, 5).get(0));
        // Coming back to price starts ascending again, even though its last state was ascending,
        // so changing columns resets the toggle.
        assertEquals(byPrice, sortBy(list, R.id.rl_left_03, 5));
    }

    @Test
    public void categoryPopupFiltersTheList() {
        Activity list = fruit();
        // Pulls up first, so the list is past page 1 when a category is picked.
        assertTrue(Browse.pull(Browse.goodsView(list), true));
        list.findViewById(R.id.tv_fenlei).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup width comes from a dimension resource and is not set by wrap_content.
        assertEquals(list.getResources().getDimensionPixelOffset(com.baidu.navisdk.R.dimen.category_pop_width),
                popup.getWidth());
        ListView parts = (ListView) popup.getContentView().findViewById(R.id.part_list);
        List<String> names = new ArrayList<>();
        View twoOfFruit = null;
        // Group rows have a tv_label and are shown in brackets, while sub-category rows have only
        // tv_content.
        for (int i = 0; i < parts.getAdapter().getCount(); i++) {
            View part = parts.getAdapter().getView(i, null, parts);
            TextView label = (TextView) part.findViewById(R.id.tv_label);
            TextView content = (TextView) part.findViewById(R.id.tv_content);
            names.add(label != null ? "[" + label.getText() + "]" : content.getText().toString());
            // Keeps the clickable area of the citrus sub-category row for the pick below.
            if ("柑橘橙柚".equals(names.get(i))) {
                twoOfFruit = part.findViewById(R.id.rl_category_two);
            }
        }
        assertEquals(List.of("[新鲜水果]", "苹果梨桃", "柑橘橙柚", "[时令蔬菜]", "叶菜菌菇", "根茎瓜果", "[肉禽蛋品]", "鲜肉",
                "禽蛋", "[海鲜水产]", "鱼虾蟹贝", "[粮油副食]", "米面粮油", "[休闲零食]", "坚果炒货", "[上门洗车]"), names);
        // Picking a sub-category closes the popup and reloads the list with only its two goods.
        twoOfFruit.performClick();
        Host.waitUntil(() -> Browse.goods(list).size() == 2);
        assertEquals(List.of("赣南脐橙", "四川丑橘"), Browse.goods(list));
        assertFalse(popup.isShowing());
        // the pick starts again at page 1: pull-up is on and asks for page 2
        assertTrue(Browse.pull(Browse.goodsView(list), true));
        assertEquals("2", Host.server().lastPage("goods!list.action"));
    }

    @Test
    public void titleSearchRefusesAnEmptyKeywordAndSearchesTheCategory() {
        Activity list = fruit();
        // On this screen the btn_share view opens the title search box.
        list.findViewById(R.id.btn_share).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.et_titlebar_search).getVisibility());
        // An empty keyword only shows a toast, and the five loaded goods stay as they are.
        Browse.enter(list, R.id.et_titlebar_search, "");
        assertEquals("内容不弄为空!", ShadowToast.getTextOfLatestToast());
        assertEquals(5, Browse.goods(list).size());
        // A keyword reloads the list with its two matches and hides the search box.
        Browse.enter(list, R.id.et_titlebar_search, "苹果");
        assertEquals(List.of("红富士苹果", "砀山酥梨"), Browse.loaded(list, 2));
        assertEquals(View.GONE, list.findViewById(R.id.et_titlebar_search).getVisibility());
    }

    @Test
    public void pullsReloadAndPageOnWithTheSearchedKeyword() {
        HomeActivity home = Browse.home();
        // An empty categoryId with data set opens the list as a search for that word.
        Activity list = Host.start(new Intent(home, GoodsListActivity.class).putExtra("categoryId", "")
                .putExtra("data", "苹果"));
        assertEquals(List.of("红富士苹果", "砀山酥梨"), Browse.loaded(list, 2));
        // A failed pull-up shows a timeout toast and does not move the page forward.
        Host.server().failNext("goods!list.action");
        assertTrue(Browse.pull(Browse.goodsView(list), true));
        assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
        // The retry asks again for page 2, which is empty, so the list keeps its two goods and
        // shows a toast.
        assertTrue(Browse.pull(Browse.goodsView(list), true));
        assertEquals("2", Host.server().lastPage("goods!list.action"));
        assertEquals(List.of("红富士苹果", "砀山酥梨"), Browse.goods(list));
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        // After an empty page the pull-up is off, so this pull returns false.
        assertFalse(Browse.pull(Browse.goodsView(list), true));
        // A pull-down refresh still runs, and the next pull-up works again afterwards.
        assertTrue(Browse.pull(Browse.goodsView(list), false));
        assertEquals(List.of("红富士苹果", "砀山酥梨"), Browse.goods(list));
        assertTrue(Browse.pull(Browse.goodsView(list), true));
    }

    @Test
    public void rowCartAddsToTheGuestCartOrTheServerAndTheBadgeCountsIt() {
        Activity list = fruit();
        TextView badge = (TextView) list.findViewById(R.id.tv_goods_dian);
        assertEquals(View.GONE, badge.getVisibility());
        // The guest adds apple, pear, then apple again.
        for (String name : new String[] {"红富士苹果", "砀山酥梨", "红富士苹果"}) {
            row(list, name).findViewById(R.id.item_shop_cart).performClick();
            assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        }
        List<String> cart = new ArrayList<>();
        for (ShopCartGoods goods : ColorfulManager.getBean(ShopCartCache.class).getShopCartCache()) {
            cart.add(goods.getGid() + "×" + goods.getNum());
        }
        // Worked example: the second apple add raises that line to 2 and moves it after the pear,
        // which gives 102×1 then 101×2.
        assertEquals(List.of("102×1", "101×2"), cart);
        // The badge counts the two lines, not the three units.
        assertEquals("2", badge.getText().toString());
        Browse.drag(list.findViewById(R.id.rl_goods_dian_move), 0, 0);
        assertEquals(ShopCartActivity2.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        UserInfo user = Browse.user();
        // After the login, a new list reads its badge from the server cart rather than from the
        // guest's two local lines.
        Activity userList = Host.start(new Intent(list, GoodsListActivity.class).putExtra("categoryId", "1")
                .putExtra("data", ""));
        Browse.loaded(userList, 5);
        row(userList, "赣南脐橙").findViewById(R.id.item_shop_cart).performClick();
        TextView userBadge = (TextView) userList.findViewById(R.id.tv_goods_dian);
        // The badge updates only after the server answers, so the test waits for it to read 1.
        Host.waitUntil(() -> "1".equals(userBadge.getText().toString()));
        assertEquals(View.VISIBLE, userBadge.getVisibility());
        JsonElement shops = Browse.call("order!getShopCart.action", "userId", user.getId()).get("result");
        JsonElement line = shops.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("goodsList").get(0);
        assertEquals("103", line.getAsJsonObject().get("gid").getAsString());
        assertEquals("1", line.getAsJsonObject().get("num").getAsString());
    }
}
