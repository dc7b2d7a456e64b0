/*
 * Covers the nearby-shop grid, started once an area is chosen: paging with a failed refresh,
 * opening a shop's own goods, logo loading in recycled adapter rows, and LoadImageTask built with
 * only a context. The grid's adapter items are read as JSONObject by shopName.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.galnera.adapter.ShopAdapter;
import com.galnera.https.LoadImageTask;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Shops nearby: ShopActivity, started by intent once an area is chosen. */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * Collects shop names in adapter order; an item that is not a JSONObject makes the cast throw.
     */
    private static List<String> shops(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((JSONObject) grid.getAdapter().getItem(i)).optString("shopName"));
        }
        return names;
    }

    @Test
    public void shopsOfTheAreaInPagesOpenTheGoodsList() {
        // The intent is built on the home screen's context, so the shops shown belong to the area
        // chosen there.
        Activity shop = Host.start(new Intent(Browse.home(), ShopActivity.class));
        PullToRefreshGridView view = (PullToRefreshGridView) shop.findViewById(R.id.grid_shop);
        GridView grid = view.getRefreshableView();
        Host.waitUntil(() -> grid.getAdapter().getCount() > 0);
        List<String> area = List.of("东华门鲜果店", "王府井菜篮子");
        assertEquals(area, shops(grid));
        // The first pull fails at the server and the second succeeds; both leave the two area
        // shops, and the request asks for page 2, so the failure neither cleared the grid nor
        // moved the page on.
        Host.server().failNext("shop!list.action");
        assertTrue(Browse.pull(view, true));
        assertTrue(Browse.pull(view, true));
        assertEquals("2", Host.server().lastPage("shop!list.action"));
        assertEquals(area, shops(grid));
        // A pull the other way keeps the same two shops.
        assertTrue(Browse.pull(view, false));
        assertEquals(area, shops(grid));

        // Position 1 is the second shop, so the goods list must be opened with shopId 202.
        grid.performItemClick(null, 1, 1);
        Intent open = shadowOf(shop).getNextStartedActivity();
        assertEquals("202", open.getStringExtra("shopId"));
        Activity list = Host.start(open);
        List<String> own = List.of("有机菠菜", "鲜香菇", "黄心土豆", "胡萝卜", "散养土鸡蛋", "黑猪五花肉");
        assertEquals(own, Browse.loaded(list, 6));
        // After the six goods load, a further pull adds none.
        assertTrue(Browse.pull(Browse.goodsView(list), false));
        assertEquals(own, Browse.loaded(list, 6));
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnShopsLogo() throws Exception {
        Activity shop = Host.launch(ShopActivity.class);
        // This drawable is the logo placeholder; ConstantState is compared because each
        // getDrawable call may return a new Drawable instance.
        Drawable.ConstantState none = shop.getDrawable(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_car3d)
                .getConstantState();
        JSONObject withLogo = new JSONObject().put("shopName", "A").put("logo", Host.server().baseUrl() + "images/p3.png");
        ShopAdapter adapter = new ShopAdapter(shop, List.of(withLogo, new JSONObject().put("shopName", "B")));
        View row = adapter.getView(0, null, null);
        ImageView logo = (ImageView) row.findViewById(R.id.iv_logo);
        // Row 0 has a logo URL, so the test waits until the image replaces the placeholder.
        Host.waitUntil(() -> logo.getDrawable().getConstantState() != none);
        // Reusing the row for shop B, which has no logo, must put the placeholder back at once.
        adapter.getView(1, row, null);
        assertSame(none, logo.getDrawable().getConstantState());
        // Binding 0 and then 1 in quick succession, then waiting 500 ms, checks that a
        // late-finishing load for shop A does not overwrite the row now showing shop B.
        adapter.getView(0, row, null);
        adapter.getView(1, row, null);
        Host.settle(500);
        assertSame(none, logo.getDrawable().getConstantState());
    }

    @Test
    public void imageTaskWithOnlyAContextLoadsAnUncachedImage() {
        Activity shop = Host.launch(ShopActivity.class);
        // Each URL gets a nanoTime query, so no earlier download can satisfy it.
        String image = Host.server().baseUrl() + "images/p4.png?";
        assertNotNull(new LoadImageTask(shop).getBitmap(image + System.nanoTime()));
        LoadImageTask task = new LoadImageTask(shop);
        // The task is run with two size arguments and the URL, and must reach FINISHED without
        // throwing.
        task.execute("10", "10", image + System.nanoTime());
        Host.waitUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
    }
}
