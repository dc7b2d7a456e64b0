/*
 * Drives the goods detail screen under Robolectric and reaches it as a user would: apple() loads
 * the fruit list, clicks the apple row and starts the activity that click launched. Each test taps
 * views by id, then checks the screen text, the toasts, the local caches held by ColorfulManager,
 * the next started intent, or the server state read back through Browse.call. Results that arrive
 * asynchronously are awaited with Host.waitUntil or Host.settle. Host.server().failNext makes the
 * next request to a named action fail, so the retry and spinner paths can be checked.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.Collection;
import com.galnera.bean.CommentList;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.UserInfo;
import com.galnera.db.CollectionCache;
import com.galnera.db.ShopCartCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Goods detail, collect, goods comments, the detail's cart badge and its share. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailActivityTest {

    /** The detail of 红富士苹果, opened from its row in the goods list of 新鲜水果. */
    private static Activity apple() {
        Activity list = GoodsListActivityTest.fruit();
        ListView rows = Browse.goodsView(list).getRefreshableView();
        // List positions count header views, so the apple's index among the goods names is shifted
        // by the header count before the click.
        rows.performItemClick(null, Browse.goods(list).indexOf("红富士苹果") + rows.getHeaderViewsCount(), 0);
        // The list activity only records the start request, and Host.start builds the detail
        // activity from that recorded intent.
        Intent open = shadowOf(list).getNextStartedActivity();
        return Host.start(open);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes one recorded start off the queue, so checking two starts needs two calls.
     */
    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Clicks the same view the given number of times in a row; a count of zero clicks nothing.
     */
    private static void tap(Activity a, int id, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
    }

    @Test
    public void detailShowsTheGoodsItsImagesAndOpensItsPages() {
        Activity detail = apple();
        assertEquals("红富士苹果", text(detail, R.id.tv_goods_detail_info));
        assertEquals("￥12.80", text(detail, R.id.tv_goods_detail_price));
        assertEquals("6个装", text(detail, R.id.tv_goods_detail_num));
        assertEquals("（2）", text(detail, R.id.tv_goodsnum_02));
        assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.rb_goods_detail_comment_star_03)).getRating(), 0);
        // The image pager fills in after loading, so the test waits until it holds two children
        // instead of counting at once.
        Host.waitUntil(() -> ((ViewGroup) detail.findViewById(R.id.viewflow)).getChildCount() == 2);

        // This row opens the intro page in WebView2Activity, with a url made from the server base
        // URL plus intro/101.html, where 101 is the apple's gid.
        detail.findViewById(R.id.user_center_signin_rl).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebView2Activity.class.getName(), page.getComponent().getClassName());
        assertEquals(Host.server().baseUrl() + "intro/101.html", page.getStringExtra("url"));
        detail.findViewById(R.id.rl_goods_detail_comment).performClick();
        assertEquals(GoodsDetailCommentActivity.class.getName(), next(detail));
    }

    @Test
    public void guestSetsAQuantityAddsToTheLocalCartAndMustLogInToBuy() {
        Activity detail = apple();
        // Worked example: one tap on minus leaves the quantity at 1, and two taps on plus raise it
        // to 3.
        tap(detail, R.id.iv_goods_detail_desc, 1);
        assertEquals("1", text(detail, R.id.tv_goods_detail_car_num));
        tap(detail, R.id.iv_goods_detail_add, 2);
        assertEquals("3", text(detail, R.id.tv_goods_detail_car_num));
        // Adding a quantity of 3 twice gives one cart line for gid 101 with num 6, so repeated
        // adds are summed into one line and not stored twice.
        tap(detail, R.id.tv_goods_detail_addcar, 2);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        List<ShopCartGoods> cart = ColorfulManager.getBean(ShopCartCache.class).getShopCartCache();
        assertEquals(1, cart.size());
        assertEquals("101", cart.get(0).getGid());
        assertEquals("6", cart.get(0).getNum());
        // The badge counts cart lines, not units, so it shows 1 while the line holds 6.
        assertEquals("1", text(detail, R.id.tv_goood_detail_dian));
        // A drag of the badge holder with zero offset opens the cart screen.
        Browse.drag(detail.findViewById(R.id.rl_goods_detail_dian_move), 0, 0);
        assertEquals(ShopCartActivity2.class.getName(), next(detail));

        detail.findViewById(R.id.tv_goods_detail_pay).performClick();
        // A guest who taps buy is sent to login, with showback set to true, instead of to order
        // confirmation.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showback", false));
    }

    @Test
    public void userAddsToTheServerCartAndBuysNow() {
        // Logging in before the detail opens makes the cart and buy actions use the server instead
        // of the local cache.
        UserInfo user = Browse.user();
        Activity detail = apple();
        tap(detail, R.id.iv_goods_detail_add, 1);
        tap(detail, R.id.tv_goods_detail_addcar, 1);
        TextView badge = (TextView) detail.findViewById(R.id.tv_goood_detail_dian);
        // The badge changes only after the server answers, so the test waits for it to be both
        // visible and 1.
        Host.waitUntil(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // Reads the first goods line of the first shop in this user's server cart.
        JsonObject line = Browse.call("order!getShopCart.action", "userId", user.getId()).getAsJsonArray("result")
                .get(0).getAsJsonObject().getAsJsonArray("goodsList").get(0).getAsJsonObject();
        assertEquals("101/2", line.get("gid").getAsString() + "/" + line.get("num").getAsString());

        detail.findViewById(R.id.tv_goods_detail_pay).performClick();
        Intent confirm = shadowOf(detail).getNextStartedActivity();
        assertEquals(OrderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The shopCart extra is a JSON string holding an array of shops, each with its own
        // goodsList; here it is shop 201 with one line of 2 apples.
        JsonObject shop = JsonParser.parseString((String) confirm.getSerializableExtra("shopCart"))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("201", shop.get("shopId").getAsString());
        JsonObject goods = shop.getAsJsonArray("goodsList").get(0).getAsJsonObject();
        assertEquals("101/2", goods.get("gid").getAsString() + "/" + goods.get("num").getAsString());
    }

    @Test
    public void collectOnTheServerForAUserOrInTheLocalListForAGuest() {
        Activity guest = apple();
        // Without a login, collecting only writes to the local CollectionCache.
        guest.findViewById(R.id.btn_collection).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        List<Collection> local = ColorfulManager.getBean(CollectionCache.class).getCollectionCache();
        assertEquals("101/红富士苹果", local.get(0).getId() + "/" + local.get(0).getName());

        UserInfo user = Browse.user();
        // After the login, the same intent is started again so the new detail reads its collected
        // state for the user.
        Activity detail = Host.start(guest.getIntent());
        View collect = detail.findViewById(R.id.btn_collection);
        // The initial collected-state lookup is given 300 ms. The guest's local entry does not
        // mark the button as selected for the user.
        Host.settle(300);
        assertFalse(collect.isSelected());
        collect.performClick();
        // The button becomes selected only once the server confirms the collect.
        Host.waitUntil(collect::isSelected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("true", Browse.call("user!hasCollected.action", "userId", user.getId(), "gid", "101")
                .get("result").getAsString());

        // A fresh detail shows the selected state from the server, and clicking it again removes
        // the collection there too.
        Activity again = Host.start(guest.getIntent());
        View shown = again.findViewById(R.id.btn_collection);
        Host.waitUntil(shown::isSelected);
        shown.performClick();
        Host.waitUntil(() -> !shown.isSelected());
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertEquals("false", Browse.call("user!hasCollected.action", "userId", user.getId(), "gid", "101")
                .get("result").getAsString());
    }

    @Test
    public void commentsListInPagesWithTheScoreSummary() {
        Activity detail = apple();
        detail.findViewById(R.id.rl_goods_detail_comment).performClick();
        // Starts the comment activity that the detail just launched.
        Activity comments = Host.follow(detail);
        PullToRefreshListView view = (PullToRefreshListView) comments.findViewById(R.id.lv_goods_detail);
        ListView list = view.getRefreshableView();
        // The score header becomes visible only after the first page of comments has loaded.
        Host.waitUntil(() -> comments.findViewById(R.id.goods_detail_top).getVisibility() == View.VISIBLE);
        assertEquals(List.of("个头均匀，下次还买。", "苹果很脆很甜，配送也快。"), contents(list));
        assertEquals("4.0分", text(comments, R.id.tv_goods_detail_total_comment));
        assertEquals("4.5分", text(comments, R.id.tv_goods_detail_comment_01));
        assertEquals("4.5分", text(comments, R.id.tv_goods_detail_comment_02));
        assertEquals("4.0分", text(comments, R.id.tv_goods_detail_comment_03));
        assertEquals("4.5分", text(comments, R.id.tv_goods_detail_comment_04));

        // The list is measured and laid out at 320 by 400 pixels so the scroll-state handler works
        // on a list with positioned rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 400);
        // a failed next page is asked for again
        Host.server().failNext("goods!getCommentList.action");
        // Going idle at the end of the list requests the next page, and this one fails with a
        // toast.
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.waitUntil(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // A second idle asks for the page again; page 2 was the last one requested, and the list
        // still holds two comments.
        view.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.settle(500);
        assertEquals("2", Host.server().lastPage("goods!getCommentList.action"));
        assertEquals(2, contents(list).size());
        // A pull-down refresh runs and reloads the same two comments in the same order.
        assertTrue(Browse.pull(view, false));
        assertEquals(List.of("个头均匀，下次还买。", "苹果很脆很甜，配送也快。"), contents(list));

        // a failed refresh ends its spinner
        Host.server().failNext("goods!getCommentList.action");
        assertTrue(Browse.pull(view, false));
        assertEquals("连接失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects the comment text of the adapter items that are CommentList, in adapter order, and
     * skips items of any other type.
     */
    private static List<String> contents(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof CommentList) {
                rows.add(((CommentList) list.getAdapter().getItem(i)).getContent());
            }
        }
        return rows;
    }

    @Test
    public void shareHandsTheGoodsToTheShareStandIn() {
        // Taps the share button, picks QQ, and returns what was posted so its title, text, image
        // and target can be checked.
        SocializeEntity post = Browse.share(apple(), R.id.btn_share, SHARE_MEDIA.QQ);
        assertEquals("缤纷生活", post.title);
        assertEquals("给你分享一件好东西，一般人我不告诉TA...", post.text);
        // The image is the goods picture on the test server, not a fixed address.
        assertEquals(Host.server().baseUrl() + "images/p1.png", post.imageUrl);
        assertEquals("http://www.shop.example/download.php", post.targetUrl);
    }
}
