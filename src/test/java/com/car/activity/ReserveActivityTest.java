/*
 * Drives the order form and the order-placed screen under Robolectric against a stub server
 * reached through the Car and Host helpers, then checks what the server stored after each tap. The
 * form helper puts a voice file in the app temp dir and registers its length with the shadow media
 * player before launching. It waits until the price shows, so every step starts after the price
 * request has answered. orderForm covers plate suggestions, the remark counter and cap, the voice
 * popup, and accepted and refused orders. orderPlaced covers cancelling, a refused cancel once the
 * server state changes, and the way to the order list.
 */
package com.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.car.util.AppConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/** The order form and the order placed. */
@RunWith(RobolectricTestRunner.class)
public class ReserveActivityTest {

    /** The form as the map home opens it after a recording (the recorder's file in place). */
    private ReserveActivity form(String voiceName) throws Exception {
        // The file goes under the same name that is passed as the voiceName extra, so the form
        // finds it by that name; mkdirs creates the temp dir on a fresh test filesystem.
        File voice = new File(AppConstant.APP_TEMP_DIR, voiceName);
        voice.getParentFile().mkdirs();
        // The bytes only need to exist on disk; the playback length comes from the media info
        // registered next, keyed by the same path.
        Files.write(voice.toPath(), "#!AMR\n voice".getBytes("UTF-8"));
        // the device's player knows a two-second recording there
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The plate extra is a comma-joined list: the form fills in the first plate and offers
        // both as suggestions, as orderForm checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveActivity.class)
                .putExtra("addrStr", "北京市东城区东四北大街东四路口广场").putExtra("carNoStr", "京A11111,京B22222")
                .putExtra("latitude", Car.LAT).putExtra("longitude", Car.LNG).putExtra("voiceName", voiceName);
        ReserveActivity form = Host.launch(ReserveActivity.class, intent);
        // Waiting on tv_price ties the return to the price request having answered, so callers
        // read "￥25.00" rather than an empty field.
        Host.waitUntil(() -> ((TextView) form.findViewById(R.id.tv_price)).length() > 0);
        return form;
    }

    private JsonObject lastOrder() {
        // Takes the first entry of the user's order list as the latest order, and returns null
        // when the list is empty.
        JsonArray all = Car.call("car/order!getUserOrderList.action?userId=" + Car.user.getId(), null).getAsJsonArray("result");
        return all.size() == 0 ? null : all.get(0).getAsJsonObject();
    }

    @Test
    public void orderForm() throws Exception {
        Car.login();
        // getPrice is offline for this launch, and the next line expects the latest dialog not to
        // be left showing; form() then launches with the price reachable.
        Car.offline("order!getPrice.action", () -> Host.launch(ReserveActivity.class)); // the price not reached
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ReserveActivity form = form("1001.amr");
        assertEquals("￥25.00", ((TextView) form.findViewById(R.id.tv_price)).getText().toString());
        AutoCompleteTextView carNo = form.findViewById(R.id.et_carNo);
        assertEquals("京A11111", carNo.getText().toString());
        // Two adapter entries, one for each comma-separated plate in the extra.
        assertEquals(2, carNo.getAdapter().getCount());
        assertEquals("京B22222", carNo.getAdapter().getItem(1));

        EditText remark = form.findViewById(R.id.et_remark);
        TextView counter = form.findViewById(R.id.tv_remark_length);
        remark.append("请洗干净");
        assertEquals("4/100", counter.getText().toString());
        // Appends one character at a time up to 100. At 100 the counter reads 100/100 in red, and
        // one more append leaves the length at 100, so input is capped there.
        while (remark.length() < 100) {
            remark.append("x");
        }
        assertEquals("100/100", counter.getText().toString());
        assertEquals(form.getResources().getColor(R.color.red), counter.getCurrentTextColor());
        remark.append("y");
        assertEquals(100, remark.length());
        assertEquals("100/100", counter.getText().toString());

        // The voice icon opens pop_win and tv_repeat closes it without removing the recording, so
        // this order still uploads 1001.amr.
        form.findViewById(R.id.iv_voice).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.pop_win).getVisibility());
        form.findViewById(R.id.tv_repeat).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.pop_win).getVisibility());

        carNo.setText("京B22222");
        form.findViewById(R.id.tv_reserve).performClick();
        Host.waitUntil(form::isFinishing);
        assertEquals("下单成功", ShadowToast.getTextOfLatestToast());
        // The stored order carries the plate typed over the prefilled one, the remark prefix, the
        // address extra and state 2.
        JsonObject order = lastOrder();
        assertEquals("京B22222", order.get("carNo").getAsString());
        assertTrue(order.get("remark").getAsString().startsWith("请洗干净xxx"));
        assertEquals("北京市东城区东四北大街东四路口广场", order.get("address").getAsString());
        assertEquals(2, order.get("state").getAsInt());
        String id = order.get("id").getAsString();
        // The order-placed screen is started with the new order's id, the same id the voice
        // resource is linked to on the server.
        assertEquals(id, shadowOf(form).getNextStartedActivity().getStringExtra("orderId"));
        JsonObject voice = Car.call("resource!list.action?linkId=" + id, null).getAsJsonArray("result").get(0).getAsJsonObject();
        assertEquals("1001.amr", voice.get("fileName").getAsString());

        // a removed recording is not sent; empty and malformed numbers are refused
        form = form("1002.amr");
        // Removing the recording hides the icon and deletes the temp file, so nothing is left to
        // upload.
        form.findViewById(R.id.iv_voice).performClick();
        form.findViewById(R.id.tv_remove).performClick();
        assertEquals(View.GONE, form.findViewById(R.id.iv_voice).getVisibility());
        assertFalse(new File(AppConstant.APP_TEMP_DIR, "1002.amr").exists());
        carNo = form.findViewById(R.id.et_carNo);
        // Each pair is the plate typed and the toast expected, and the plate doubles as the
        // assertion message: an empty plate and a six-character one are refused, while the
        // seven-character plate used later is accepted.
        String[][] refused = { { "", "车牌号不能为空" }, { "京A1234", "车牌号格式不正确" } };
        for (String[] r : refused) {
            carNo.setText(r[0]);
            form.findViewById(R.id.tv_reserve).performClick();
            assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
        }
        // The refused taps created no order: the latest is still the first one.
        assertEquals(id, lastOrder().get("id").getAsString());
        carNo.setText("沪C1234学");
        form.findViewById(R.id.tv_reserve).performClick();
        Host.waitUntil(form::isFinishing);
        assertEquals("沪C1234学", lastOrder().get("carNo").getAsString());
        // With no recording, the server reports fileName as the string "null" and links no
        // resource to the order.
        assertEquals("null", lastOrder().get("fileName").getAsString()); // as an order never recorded
        assertEquals(0, Car.call("resource!list.action?linkId=" + lastOrder().get("id").getAsString(), null)
                .getAsJsonArray("result").size());
    }

    private ReserveResultActivity placed(String orderId) {
        return Host.launch(ReserveResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReserveResultActivity.class).putExtra("orderId", orderId));
    }

    @Test
    public void orderPlaced() {
        Car.login();
        // placed opens the result screen on the id that Car.order returns, passed as the orderId
        // extra.
        Activity result = placed(Car.order("京A11111", Car.LAT, Car.LNG, 2));
        // With delOrder offline, the tap must neither finish the screen nor leave a dialog up; the
        // tap on the next line then goes through.
        Car.offline("order!delOrder.action", () -> result.findViewById(R.id.tv_cancel).performClick()); // not reached
        assertFalse(result.isFinishing() || ShadowDialog.getLatestDialog().isShowing());
        result.findViewById(R.id.tv_cancel).performClick();
        Host.waitUntil(result::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // Car.orders() is empty once the only order is cancelled.
        assertEquals("", Car.orders());

        // a washer took it meanwhile: the cancel is refused and my orders open
        String id = Car.order("京A11111", Car.LAT, Car.LNG, 2);
        Activity taken = placed(id);
        // State 1 is set on the server after the screen opened, so the cancel fails only at the
        // server: the screen still finishes, shows the refusal toast and starts
        // MyOrderPageActivity.
        Host.server().setOrderState(id, 1);
        taken.findViewById(R.id.tv_cancel).performClick();
        Host.waitUntil(taken::isFinishing);
        // idle lets the toast posted around the finish show before it is read.
        Host.idle();
        assertEquals("服务进行中的订单不能取消", ShadowToast.getTextOfLatestToast());
        assertEquals(MyOrderPageActivity.class.getName(), shadowOf(taken).getNextStartedActivity().getComponent().getClassName());
        // The one remaining order's plate and state, joined by a colon.
        assertEquals("京A11111:1", Car.orders());

        // A fresh screen on the same id: tapping its "我的订单" text finishes it at once, with no wait
        // needed, and opens the order list.
        Activity other = placed(id);
        Car.text(other, "我的订单").performClick();
        assertTrue(other.isFinishing());
        assertEquals(MyOrderPageActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
