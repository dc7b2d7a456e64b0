/*
 * Robolectric tests of the order list screen and the screens it opens: order detail, washer
 * distance, payment and rating. Each test logs in a fresh user, creates orders on the stub server
 * at chosen states with Car.order, then opens the page and waits for both lists to reach given
 * counts. The helpers draw rows through the wrapped adapters, and labels renders each row as car
 * number, status and shown buttons for compact comparison. Host.server().setOrderState plays the
 * washer's side, Car.offline makes one path fail, and Car.orders reads back what the server holds.
 * The fields are set by open and finishedTab and are read by all the helpers.
 */
package com.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.google.gson.JsonObject;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** My orders, unfinished and finished orders, the order detail, the washer's distance, rating. */
@RunWith(RobolectricTestRunner.class)
public class MyOrderPageActivityTest {
    private MyOrderPageActivity page;
    /**
     * finished stays null until finishedTab runs; loaded and the finished-list helpers need it.
     */
    private ListView unfinished, finished;

    /** My orders, as the map home, form and result open them, once both lists have loaded n and m rows. */
    private void open(int n, int m) {
        open();
        // The finished tab is opened so that both lists exist before waiting on their counts.
        finishedTab(n, m);
    }

    private void open() {
        page = Host.launch(MyOrderPageActivity.class);
        unfinished = page.findViewById(R.id.list_unfinished);
    }

    private void finishedTab(int n, int m) {
        ((ViewPager) page.findViewById(R.id.id_pager)).setCurrentItem(1);
        finished = page.findViewById(R.id.list_finished);
        loaded(n, m);
    }

    private void loaded(int n, int m) {
        // Counts come from the wrapped adapters, so header and footer views are not included;
        // finished must already be set.
        Host.waitUntil(() -> adapter(unfinished).getCount() == n && adapter(finished).getCount() == m);
    }

    private static Adapter adapter(ListView list) {
        // The cast holds only while the list carries a header or footer, which makes ListView wrap
        // its adapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The rows as the list's adapter draws them. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            // A null convertView draws a fresh row each time, so rows reflect current data and
            // tick state rather than recycled on-screen views.
            rows.add(adapter(list).getView(i, null, list));
        }
        return rows;
    }

    private static View row(ListView list, String carNo) {
        for (View row : rows(list)) {
            // The trailing newline makes a match end where the number ends, so a number that is a
            // prefix of another does not match.
            if (Car.texts(row).contains(carNo + "\n")) {
                return row;
            }
        }
        return null;
    }

    /** Each row's car number, state label and shown buttons, a line each. */
    private static String labels(ListView list) {
        StringBuilder b = new StringBuilder();
        for (View row : rows(list)) {
            b.append(((TextView) row.findViewById(R.id.tv_car_no)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.tv_status)).getText());
            // Buttons are read in this fixed order, which the expected strings follow; ids a row
            // lacks are skipped.
            for (int id : new int[] { R.id.btn_dial, R.id.btn_finish, R.id.btn_remove, R.id.btn_comment, R.id.btn_reserve }) {
                View button = row.findViewById(id);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    b.append(' ').append(((TextView) button).getText());
                }
            }
            b.append('\n');
        }
        return b.toString();
    }

    /** Taps the row of the car number; returns what it started. */
    private Intent tap(ListView list, String carNo) {
        for (int i = 0; i < adapter(list).getCount(); i++) {
            // Every matching item is clicked. The position is shifted by the header count because
            // ListView positions include headers, while the id is the data index.
            if (((JSONObject) adapter(list).getItem(i)).optString("carNo").equals(carNo)) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
            }
        }
        // Null when the tap started nothing, as for a state-4 order in unfinishedOrders.
        return shadowOf(page).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void myOrders() {
        Car.login();
        // States 2, 1 and 4 end up in the unfinished list and 3 and 0 in the finished one, newest
        // first in each, as the labels below show.
        String w1 = Car.order("京A00001", Car.LAT, Car.LNG, 2);
        Car.order("京A00002", Car.LAT, Car.LNG, 2);
        String a = Car.order("京A00003", Car.LAT, Car.LNG, 1);
        Car.order("京A00004", Car.LAT, Car.LNG, 4);
        Car.order("京A00005", Car.LAT, Car.LNG, 3);
        Car.order("京A00006", Car.LAT, Car.LNG, 0);
        Car.order("京A00007", Car.LAT, Car.LNG, 0);
        open();
        TextView edit = page.findViewById(R.id.tv_edit);
        // The edit button stays hidden while the unfinished tab is showing.
        assertEquals(View.GONE, edit.getVisibility());
        assertEquals("未完成\n已完成\n", Car.texts(page.findViewById(R.id.id_indicator)));
        finishedTab(4, 3);
        assertEquals(View.VISIBLE, edit.getVisibility());
        assertEquals("京A00004 洗车完毕，请完成付款 联系TA 完成付款\n京A00003 已接单 联系TA\n"
                + "京A00002 火热抢单中 取消订单\n京A00001 火热抢单中 取消订单\n", labels(unfinished));
        assertEquals("京A00007 欢迎下次光临 再来一单\n京A00006 欢迎下次光临 再来一单\n京A00005 待评价 评价\n", labels(finished));

        // edit mode ticks finished orders and deletes them
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        assertEquals(View.VISIBLE, row(finished, "京A00007").findViewById(R.id.cb_select_order).getVisibility());
        Car.text(page, "删除").performClick(); // nothing ticked: edit mode ends, rows open orders again
        assertEquals("没有选择订单", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, row(finished, "京A00007").findViewById(R.id.cb_select_order).getVisibility());
        // Outside edit mode a tap on a row opens the order detail.
        assertEquals(OrderDetailActivity.class.getName(), tap(finished, "京A00007").getComponent().getClassName());
        edit.performClick();
        // In edit mode these taps tick the two rows instead of opening them.
        tap(finished, "京A00007");
        tap(finished, "京A00005");
        Car.offline("order!delOrder.action", () -> Car.text(page, "删除").performClick()); // not reached: nothing deleted
        // The loading dialog must be closed and all three rows kept after the failed delete.
        assertFalse(dialog().isShowing());
        assertEquals(3, adapter(finished).getCount());
        edit.performClick(); // the ticks stay for another try
        Car.text(page, "删除").performClick();
        // Three rows minus the two ticked leaves one.
        Host.waitUntil(() -> adapter(finished).getCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("京A00006 欢迎下次光临 再来一单\n", labels(finished));
        // The server keeps the five orders that were not deleted, newest first.
        assertEquals("京A00006:0 京A00004:4 京A00003:1 京A00002:2 京A00001:2", Car.orders());
        // Edit mode ends after a successful delete; the next two clicks turn it on and off again.
        assertEquals("编辑", edit.getText().toString());
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        edit.performClick();

        // the washer's side moves orders on; the lists reload on the app's broadcasts
        Host.server().setOrderState(w1, 1);
        Host.server().setOrderState(a, 3);
        page.sendBroadcast(new Intent("ACTION_REFRESH_UNFINISHED_ORDER_LIST"));
        page.sendBroadcast(new Intent("ACTION_REFRESH_FINISHED_ORDER_LIST"));
        loaded(3, 2);
        assertTrue(labels(unfinished).endsWith("京A00001 已接单 联系TA\n"));
        assertEquals("京A00006 欢迎下次光临 再来一单\n京A00003 待评价 评价\n", labels(finished));
    }

    @Test
    public void unfinishedOrders() {
        Car.login();
        String w1 = Car.order("京A00001", Car.LAT, Car.LNG, 2);
        String w2 = Car.order("京A00002", Car.LAT, Car.LNG, 2);
        String a = Car.order("京A00003", Car.LAT, Car.LNG, 1);
        Car.order("京A00004", Car.LAT, Car.LNG, 4);
        open(4, 0);
        // A waiting order (state 2) opens the detail, with the order JSON and its id in
        // "orderInfo".
        Intent detail = tap(unfinished, "京A00001");
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("orderInfo").contains("\"id\":\"" + w1 + "\""));
        // A taken order (state 1) opens the distance screen instead.
        Intent distance = tap(unfinished, "京A00003");
        assertEquals(MyDistanceActivity.class.getName(), distance.getComponent().getClassName());
        assertTrue(distance.getStringExtra("orderInfo").contains("\"id\":\"" + a + "\""));
        // An order waiting for payment (state 4) opens nothing on a tap.
        assertNull(tap(unfinished, "京A00004"));

        row(unfinished, "京A00004").findViewById(R.id.btn_dial).performClick();
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial button starts ACTION_DIAL with the washer's number as a tel: URI.
        assertEquals("tel:13900000001", dial.getDataString());

        // paying: a channel is chosen; the payment answers unpaid unless it is made to pay
        row(unfinished, "京A00004").findViewById(R.id.btn_finish).performClick();
        assertEquals("请选择支付方式", shadowOf(dialog()).getTitle().toString());
        // The chooser offers three channels; item 1 charges through "wx", as pay checks.
        assertEquals(3, dialog().getListView().getCount());
        shadowOf(dialog()).clickOnItem(1);
        // When the payment reports unpaid, the page toasts that the payment was cancelled.
        assertEquals("已取消付款", pay("wx"));
        // Makes the payment's next charge succeed, so the second attempt through item 2 ("upmp")
        // is paid.
        PaymentActivity.payNextCharge();
        row(unfinished, "京A00004").findViewById(R.id.btn_finish).performClick();
        shadowOf(dialog()).clickOnItem(2);
        assertEquals("付款成功", pay("upmp"));
        // The paid order still counts in the unfinished list, which stays at four rows.
        loaded(4, 0);

        // cancelling a waiting order (not reached, it stays); a washer took the other one meanwhile, so that stays
        Car.offline("order!delOrder.action", () -> {
            row(unfinished, "京A00001").findViewById(R.id.btn_remove).performClick();
            dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // The failed cancel must close the loading dialog and keep all four rows.
        assertFalse(dialog().isShowing());
        assertEquals(4, adapter(unfinished).getCount());
        row(unfinished, "京A00001").findViewById(R.id.btn_remove).performClick();
        // Cancelling asks for confirmation first; the change only happens after the positive
        // button.
        assertEquals("已通知周边的洗车服务员，您确认现在取消订单吗？", shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> adapter(unfinished).getCount() == 3);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // w2 is taken on the server after the list loaded, so its row still offers cancelling and
        // the server refuses it.
        Host.server().setOrderState(w2, 1);
        row(unfinished, "京A00002").findViewById(R.id.btn_remove).performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitUntil(() -> "服务进行中的订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, adapter(unfinished).getCount());
        // Only w1 is gone; w2 stays at state 1.
        assertEquals("京A00004:4 京A00003:1 京A00002:1", Car.orders());
    }

    @Test
    public void pages() {
        Car.login();
        // Eleven orders in each list: one more than the first page of ten that open(10, 10) waits
        // for, so one row is left for page two.
        for (int i = 10; i <= 20; i++) {
            Car.order("京A000" + i, Car.LAT, Car.LNG, 2);
            Car.order("京B000" + i, Car.LAT, Car.LNG, 0);
        }
        open(10, 10);
        for (ListView list : new ListView[] { unfinished, finished }) {
            // the next page not reached: the footer offers that page again
            Car.offline("order!getUserOrderList.action", () -> Car.more(list));
            Car.more(list);
            // After the retry the footer brings in the single row of page two.
            Host.waitUntil(() -> adapter(list).getCount() == 11);
            Car.more(list); // an empty page ends the loading
            Host.waitUntil(() -> list.getFooterViewsCount() == 0);
        }
    }

    /** Goes through the payment the list started; returns what the app then says. */
    private String pay(String channel) {
        // The charge is requested in the background, so this waits for the payment intent before
        // popping it.
        Host.waitUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent charge = shadowOf(page).getNextStartedActivity();
        // The channel chosen in the dialog must reach the charge JSON.
        assertTrue(charge.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"channel\":\"" + channel + "\""));
        Activity payment = Host.launch(PaymentActivity.class, charge);
        // Robolectric does not pass results between activities, so the payment's result is handed
        // to the page by hand.
        shadowOf(page).receiveResult(charge, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void finishedOrders() {
        Car.login();
        String r = Car.order("京A00005", Car.LAT, Car.LNG, 3);
        Car.order("京A00006", Car.LAT, Car.LNG, 0);
        open(0, 2);
        Activity detail = Host.start(tap(finished, "京A00006"));
        String texts = Host.texts(detail);
        // A state-0 order shows as paid, with the washer's name, plate and phone.
        assertTrue(texts, texts.contains("订单状态\n已支付\n") && texts.contains("张师傅\n京A12345\n13900000001\n"));
        // A finished order's detail offers no bottom buttons.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_btn_bottom).getVisibility());

        row(finished, "京A00005").findViewById(R.id.btn_comment).performClick();
        Intent comment = shadowOf(page).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(r, comment.getStringExtra("orderId"));
        assertEquals("张师傅", comment.getStringExtra("name"));
        // The comment button passes the order id, the washer's name and staff id 301, which
        // rateWash uses to find the review.
        assertEquals("301", comment.getStringExtra("staffId"));

        row(finished, "京A00006").findViewById(R.id.btn_reserve).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // Ordering again opens the map home and finishes the page.
        assertTrue(page.isFinishing());
    }

    /** A photo file as a gallery or camera leaves it. */
    private static File photo(File file) throws Exception {
        // Creates the parent directories so both the cache path and the camera's output path can
        // be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small 40x30 JPEG at quality 90 that can be decoded, as a real gallery or camera
            // file can.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Adds a photo through the rating screen's dialog: 0 from the gallery, 1 from the camera. */
    private static void addPhoto(Activity rate, int source) throws Exception {
        rate.findViewById(R.id.iv_take_photo).performClick();
        shadowOf(dialog()).clickOnItem(source);
        // Pops the request so its result can be matched to it below.
        Intent asked = shadowOf(rate).getNextStartedActivityForResult().intent;
        if (source == 0) {
            File picked = photo(new File(rate.getCacheDir(), "picked.jpg"));
            // The gallery answers with the picked file's URI as the result data.
            shadowOf(rate).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        } else {
            // The camera writes to the EXTRA_OUTPUT path and returns no data, so the file must
            // exist before the result arrives.
            photo(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
            shadowOf(rate).receiveResult(asked, Activity.RESULT_OK, null);
        }
    }

    @Test
    public void rateWash() throws Exception {
        Car.login();
        String r = Car.order("京A00005", Car.LAT, Car.LNG, 3);
        open(0, 1);
        row(finished, "京A00005").findViewById(R.id.btn_comment).performClick();
        Activity rate = Host.follow(page);
        assertEquals("张师傅", ((TextView) rate.findViewById(R.id.tv_name)).getText().toString());
        EditText text = rate.findViewById(R.id.et_content);
        // Refused in order: empty text, text under ten characters, then enough text but no rating;
        // the last text stays in the field.
        String[][] refused = { { "", "请输入评论内容" }, { "洗得很干净", "请发表最少十个字的评论内容" },
                { "洗得很干净，师傅也很准时", "请给出您的评分" } };
        for (String[] c : refused) {
            text.setText(c[0]);
            rate.findViewById(R.id.btn_comment).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // The last refused text has 12 characters (five, a comma, then six), shown against the
        // limit of 100.
        assertEquals("12/100", ((TextView) rate.findViewById(R.id.tv_comment_length)).getText().toString());

        addPhoto(rate, 0);
        addPhoto(rate, 1);
        addPhoto(rate, 0);
        rate.findViewById(R.id.iv_take_photo).performClick();
        // Three photos fill all the slots, so a fourth tap is refused with a toast.
        assertEquals("最多只能上传三张图片，可以长按删除哦", ShadowToast.getTextOfLatestToast());
        ImageView second = rate.findViewById(R.id.iv_add_photo_2);
        Drawable taken = second.getDrawable();
        // Holding for a second counts as a long press; the image viewer stays hidden and the
        // delete dialog opens.
        Car.touch(second, MotionEvent.ACTION_DOWN); // a long press asks to delete, and opens no viewer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Car.touch(second, MotionEvent.ACTION_UP);
        Host.idle();
        assertEquals(View.GONE, rate.findViewById(R.id.ll_image).getVisibility());
        shadowOf(dialog()).clickOnItem(0);
        // Choosing the dialog's first item replaces the second slot's drawable.
        assertNotSame(taken, second.getDrawable());

        ((RatingBar) rate.findViewById(R.id.rb_comment)).setRating(4);
        rate.findViewById(R.id.btn_comment).performClick();
        // With a rating of 4 the upload finishes the screen; the wait covers the background
        // upload.
        Host.waitUntil(rate::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // The rated order goes from state 3 to 0 on the server.
        assertEquals("京A00005:0", Car.orders());
        JsonObject review = Car.call("car/user!getUserCommentList.action?staffId=301&pageNo=1", null)
                .getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals(r, review.get("orderId").getAsString());
        assertEquals("洗得很干净，师傅也很准时", review.get("content").getAsString());
        assertEquals(4.0, review.get("score").getAsDouble(), 0);
        // Two resources remain linked to the review: three photos added, one deleted.
        assertEquals(2, Car.call("resource!list.action?linkId=" + review.get("id").getAsString(), null)
                .getAsJsonArray("result").size());
        loaded(0, 1);
        // After rating, the row offers ordering again instead of rating.
        assertEquals("京A00005 欢迎下次光临 再来一单\n", labels(finished));
    }

    @Test
    public void orderDetail() {
        Car.login();
        Car.order("京A00001", Car.LAT, Car.LNG, 2);
        String w2 = Car.order("京A00002", Car.LAT, Car.LNG, 2);
        open(2, 0);
        Activity detail = Host.start(tap(unfinished, "京A00001"));
        assertEquals("订单详情\n服务地址\n测试地址京A00001\n车牌号码\n京A00001\n订单状态\n未支付\n支付方式\n无\n合计\n￥25.0\n",
                Host.texts(detail).substring(0, Host.texts(detail).indexOf("下单时间")));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_staff_info).getVisibility());
        // The lambda needs an effectively final variable, and detail is reassigned below, so shown
        // holds the current screen.
        Activity shown = detail;
        Car.offline("order!delOrder.action", () -> shown.findViewById(R.id.btn_cancel).performClick());
        // A failed cancel keeps the detail open and closes the loading dialog.
        assertFalse(detail.isFinishing() || dialog().isShowing());
        detail.findViewById(R.id.btn_cancel).performClick();
        Host.waitUntil(detail::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        loaded(1, 0);
        // The cancelled order is gone from the server, leaving only w2.
        assertEquals("京A00002:2", Car.orders());

        detail = Host.start(tap(unfinished, "京A00002"));
        // w2 is taken after its detail opened, so the cancel is refused and the screen stays open.
        Host.server().setOrderState(w2, 1);
        detail.findViewById(R.id.btn_cancel).performClick();
        Host.waitUntil(() -> "服务进行中的订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void washerDistance() {
        // Sets only the fix, with no geocoded address, then logs in directly.
        Host.locate(Car.LAT, Car.LNG, "北京市", "北京市", "东城区");
        Car.login();
        Car.order("京A00003", Car.LAT, Car.LNG, 1);
        open(1, 0);
        Activity distance = Host.start(tap(unfinished, "京A00003"));
        BaiduMap map = ((MapView) distance.findViewById(R.id.bmapView)).getMap();
        Host.waitUntil(() -> map.infoWindow != null);
        // The fix is 183 m from the washer at 39.93, 116.418: about 122 m north and 136 m east.
        assertEquals("183米\n", Car.texts(map.infoWindow.bitmapDescriptor.view));
        assertEquals(39.93, ((Marker) map.overlays.get(0)).getPosition().latitude, 1e-9);
        // The camera centres on the device, not on the washer's marker.
        assertEquals(Car.LAT, map.target.latitude, 1e-9);

        // the next fix, four seconds on, finds me at the washer's place
        Host.locate(39.93, 116.418, "北京市", "北京市", "东城区");
        // Idling four seconds lets the periodic location update deliver the new fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Host.waitUntil(() -> Car.texts(map.infoWindow.bitmapDescriptor.view).equals("正在计算...\n"));
        // With the device at the washer's place, the info window shows the calculating text and
        // one overlay is left.
        assertEquals(1, map.overlays.size());
    }
}
