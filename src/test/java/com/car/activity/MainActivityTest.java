/*
 * Robolectric tests that drive the map home against the stub server set up by Car and Host. Each
 * test places the device and logs in a fresh user through Car.here, then seeds car numbers or
 * orders over HTTP. It opens MainActivity through open(), which blocks until the map is ready.
 * Taps go through the shadowed BaiduMap's public listener fields and info window. Results are read
 * from started intents, toasts, view visibility and the texts that Car.texts collects. Car.offline
 * marks one server path down around the steps that must fail, then waits for the app's
 * network-error toast.
 */
package com.car.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The map home, its car number, voice order, address search and washers; the network notice. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Set by open(); null in networkNotice, which never opens the screen.
     */
    private MainActivity main;
    private BaiduMap map;

    /** Opens the map home as the home category does, once it has the washers and the address. */
    private void open() {
        main = Host.launch(MainActivity.class);
        map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        // Polls until three washer markers are on the map and the my-location listener is set;
        // asserting earlier would race the screen's background loads of washers and address.
        Host.waitUntil(() -> map.overlays.size() == 3 && map.onMyLocationClickListener != null);
    }

    private Intent next(Activity activity) {
        // Pops the next started intent, so each call consumes one; null means nothing was started
        // since the last pop.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void mapHome() {
        Car.here();
        // Two numbers are added so the extra can be checked as both joined by a comma, in the
        // order they were added.
        Car.addCarNo("京A11111");
        Car.addCarNo("京B22222");
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the launch without one.
        NetworkInfo on = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // With no active network the launch finishes the activity at once and toasts the
        // connection notice.
        assertTrue(Host.launch(MainActivity.class).isFinishing());
        assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(on);

        open();
        // the nearest place on my street, from the first page of the nearby search
        assertEquals("北京市东城区东四北大街东四路口广场", ((TextView) main.findViewById(R.id.tv_addr)).getText().toString());
        // The camera target equals the fix within 1e-9, so the map centred on the device rather
        // than on a washer.
        assertEquals(Car.LNG, map.target.longitude, 1e-9);
        Marker li = null;
        // Finds the marker whose "obj" JSON names the washer; if several match, the last one wins.
        for (Overlay o : map.overlays) {
            if (o.getExtraInfo().getString("obj").contains("李师傅")) {
                li = (Marker) o;
            }
        }
        map.onMarkerClickListener.onMarkerClick(li);
        assertEquals("李师傅\n京B23456\n76单\n", Car.texts(map.infoWindow.bitmapDescriptor.view));
        // A map click at the marker's own position still closes the info window.
        map.onMapClickListener.onMapClick(li.getPosition());
        assertNull(map.infoWindow);
        map.onMarkerClickListener.onMarkerClick(li);
        map.infoWindow.listener.onInfoWindowClick();
        Intent profile = next(main);
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The washer is passed as JSON in the "obj" extra and is checked by a substring of its
        // phone field.
        assertTrue(profile.getExtras().getString("obj").contains("\"tel\":\"13900000002\""));

        // The my-location window shows the current address, and clicking it passes the user's car
        // numbers joined by a comma.
        map.onMyLocationClickListener.onMyLocationClick();
        assertEquals("北京市东城区东四北大街东四路口广场\n", Car.texts(map.infoWindow.bitmapDescriptor.view));
        map.infoWindow.listener.onInfoWindowClick();
        assertEquals("京A11111,京B22222", next(main).getStringExtra("carNoStr"));

        // With car numbers known, the reserve button goes straight to the form with numbers,
        // address and latitude; carNumber covers the case with none.
        Car.text(main, "立即预约").performClick();
        Intent form = next(main);
        assertEquals(ReserveActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("京A11111,京B22222", form.getStringExtra("carNoStr"));
        assertEquals("北京市东城区东四北大街东四路口广场", form.getStringExtra("addrStr"));
        assertEquals(Car.LAT, form.getDoubleExtra("latitude", 0), 1e-9);
    }

    @Test
    public void carNumber() {
        Car.here();
        Car.offline("user!getMyCarNo.action", this::open); // my numbers not reached: the spinner closes
        // The latest dialog is the loading one that open() showed; it must be closed even though
        // the request failed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With no car numbers known, the reserve tap shows the car-number panel and starts
        // nothing.
        Car.text(main, "立即预约").performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_carNo).getVisibility());
        assertNull(next(main));
        EditText carNo = main.findViewById(R.id.et_car_no);
        // Each pair is an input and its expected toast: an empty field, then a plate one character
        // short of the format; the input is the assertion message, so a failure names its case.
        String[][] refused = { { "", "请输入您的车牌号，方便工作人员寻找" }, { "京A1234", "车牌号格式不正确，请重新输入" } };
        for (String[] r : refused) {
            carNo.setText(r[0]);
            main.findViewById(R.id.btn_ok).performClick();
            assertEquals(r[0], r[1], ShadowToast.getTextOfLatestToast());
        }
        // A plate with a trailing letter passes the check, and saving is asynchronous, so the test
        // waits for the started form before checking that the panel is hidden and the server
        // stored only this number.
        carNo.setText("粤B12345D");
        main.findViewById(R.id.btn_ok).performClick();
        Host.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(View.GONE, main.findViewById(R.id.rl_carNo).getVisibility());
        assertEquals("[\"粤B12345D\"]", Car.call("car/user!getMyCarNo.action?userId=" + Car.user.getId(), null)
                .get("result").toString());
        // Host.follow starts the pending intent, so the form shows the number just saved.
        Activity form = Host.follow(main);
        assertEquals("粤B12345D", ((TextView) form.findViewById(R.id.et_carNo)).getText().toString());
    }

    @Test
    public void voiceOrder() throws Exception {
        Car.here();
        Car.addCarNo("京A11111");
        open();
        // Recording timers run only once the window is visible, so this must come before any
        // touch.
        Car.visible(main);
        main.findViewById(R.id.iv_voice).performClick();
        View talk = main.findViewById(R.id.btn_voice);
        // Tapping the voice icon swaps the address bar for the hold-to-talk button.
        assertEquals(View.GONE, main.findViewById(R.id.tv_addr).getVisibility());
        Car.touch(talk, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rcChat_popup).getVisibility());
        Car.touch(talk, MotionEvent.ACTION_UP);
        // A press released at once is too short: a toast, and no form is started.
        assertEquals("语音时间太短，请重录", ShadowToast.getTextOfLatestToast());
        assertNull(next(main));

        Car.touch(talk, MotionEvent.ACTION_DOWN);
        // Holds for more than a second of real time, so this recording is long enough and the
        // release starts the form with the single car number and an .amr file.
        Thread.sleep(1100);
        Car.touch(talk, MotionEvent.ACTION_UP);
        Intent form = next(main);
        assertEquals("京A11111", form.getStringExtra("carNoStr"));
        assertTrue(form.getStringExtra("voiceName").endsWith(".amr"));
        assertEquals(View.GONE, main.findViewById(R.id.rcChat_popup).getVisibility());

        // held to the end of the 15 seconds: one form, with the car number; letting go opens no other
        Car.touch(talk, MotionEvent.ACTION_DOWN);
        // Idling the main looper for 16 seconds runs the 15-second recording timer out; its end
        // starts the form by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals("录音时间到", ShadowToast.getTextOfLatestToast());
        form = next(main);
        assertEquals("京A11111", form.getStringExtra("carNoStr"));
        assertTrue(form.getStringExtra("voiceName").endsWith(".amr"));
        Car.touch(talk, MotionEvent.ACTION_UP);
        // The release after the timer ran out must not start a second form.
        assertNull(next(main));
        // the next recording counts down again
        Car.touch(talk, MotionEvent.ACTION_DOWN);
        TextView countdown = main.findViewById(R.id.timedown);
        assertTrue(countdown.isShown());
        // The countdown reads 14 right after the press, so the timer started again instead of
        // carrying on from the finished recording.
        assertEquals("录音时间剩余：14", countdown.getText().toString());
    }

    @Test
    public void addressSearch() {
        Car.here();
        Car.addCarNo("京A11111");
        open();
        main.findViewById(R.id.tv_addr).performClick();
        Activity search = Host.follow(main);
        EditText input = search.findViewById(R.id.et_addr_input);
        ListView list = search.findViewById(R.id.addr_list);
        input.setText("东");
        Host.idle();
        // A one-character query leaves the loading row hidden once the looper idles.
        assertEquals(View.GONE, search.findViewById(R.id.ll_loading).getVisibility());
        input.setText("火星");
        Host.idle();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_result).getVisibility());
        input.setText("小区");
        Host.idle();
        // Each result draws its name and then its full address: four rows, in the server's order.
        assertEquals("张自忠路小区\n北京市东城区张自忠路\n南新仓小区\n北京市东城区南新仓路\n海运仓小区\n北京市东城区海运仓路\n东直门南小区\n北京市东城区东直门南大街\n",
                Car.texts(list));
        // Position 1 picks the second row. The search finishes itself and starts a form whose
        // address is the full address followed by the name.
        list.performItemClick(null, 1, 1);
        assertTrue(search.isFinishing());
        Intent picked = next(search);
        assertEquals("北京市东城区南新仓路南新仓小区", picked.getStringExtra("addrStr"));
        assertEquals("京A11111", picked.getStringExtra("carNoStr"));
        Activity form = Host.start(picked);

        // the form's address: a search around the picked place, the pick returned to the form
        form.findViewById(R.id.tv_addr).performClick();
        // Opened from the form, the search is started for a result, so a pick starts nothing;
        // receiveResult then hands the result back by hand.
        Intent change = next(form);
        search = Host.start(change);
        ((EditText) search.findViewById(R.id.et_addr_input)).setText("大厦");
        Host.idle();
        list = search.findViewById(R.id.addr_list);
        // getChildAt(0) reads the laid-out first row, not one freshly drawn by the adapter.
        assertEquals("东四十条大厦", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertNull(next(search));
        shadowOf(form).receiveResult(change, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertEquals("北京市东城区东四十条东四十条大厦", ((TextView) form.findViewById(R.id.tv_addr)).getText().toString());

        // backing out of a change leaves the next pick from the map home opening a form
        form.findViewById(R.id.tv_addr).performClick();
        change = next(form);
        Host.start(change).finish();
        // The change is cancelled with no data, which must not alter how the next pick from the
        // map home is routed.
        shadowOf(form).receiveResult(change, Activity.RESULT_CANCELED, null);
        main.findViewById(R.id.tv_addr).performClick();
        search = Host.follow(main);
        ((EditText) search.findViewById(R.id.et_addr_input)).setText("广场");
        Host.idle();
        ((ListView) search.findViewById(R.id.addr_list)).performItemClick(null, 0, 0);
        // A non-null intent shows that a pick from the map home still starts a form after the
        // cancelled change.
        assertEquals("北京市东城区东四北大街东四路口广场", next(search).getStringExtra("addrStr"));
    }

    @Test
    public void washerProfile() {
        Car.here();
        // Eleven rated washes near the washer: one more than the first page of ten that the review
        // list waits for, so page two holds one.
        for (int i = 0; i < 11; i++) {
            // a wash done near washer 303 and rated
            String id = Car.order("京C1000" + i, 39.934, 116.452, 3);
            // The content is percent-encoded text with i inside; 418 and 423 show the newest (i =
            // 10) first and i = 0 left for page two.
            Car.call("car/order!userComment.action?userId=" + Car.user.getId() + "&orderId=" + id + "&score=4.0&content="
                    + "%E7%AC%AC" + i + "%E6%AC%A1", null);
        }
        open();
        for (Overlay o : map.overlays) {
            // Clicks every marker whose data names this washer, so the info window belongs to the
            // last match.
            if (o.getExtraInfo().getString("obj").contains("王师傅")) {
                map.onMarkerClickListener.onMarkerClick((Marker) o);
            }
        }
        map.infoWindow.listener.onInfoWindowClick();
        Activity profile = Host.follow(main);
        // The profile texts come as label and value lines, in the screen's own order.
        assertTrue(Host.texts(profile).contains("王师傅\n车牌号码\n京C34567\n身份证号\n1101**********3456\n联系电话\n13900000003\n"
                + "综合评分\n4分\n服务次数\n54\n工作年限\n2年\n服务范围\n朝阳区\n"));
        ListView reviews = profile.findViewById(R.id.list_comment);
        // The footer makes the list wrap its adapter; the wrapped one counts review rows only.
        Adapter rows = ((HeaderViewListAdapter) reviews.getAdapter()).getWrappedAdapter();
        Host.waitUntil(() -> rows.getCount() == 10);
        String first = Car.texts(rows.getView(0, null, reviews));
        // The first row is the reviewer's nickname from Car.login, a timestamp, and the text of
        // review 10.
        assertTrue(first, first.matches("car\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n第10次\n"));
        // the footer loads the next page; not reached, it offers that page again
        Car.offline("user!getUserCommentList.action", () -> Car.more(reviews));
        Car.more(reviews);
        Host.waitUntil(() -> rows.getCount() == 11);
        // Index 10 is the eleventh row: the single review on page two, whose text ends with i = 0.
        assertTrue(Car.texts(rows.getView(10, null, reviews)).endsWith("\n第0次\n"));
        Car.more(reviews); // an empty page ends the loading
        Host.waitUntil(() -> reviews.getFooterViewsCount() == 0);
    }

    @Test
    public void networkNotice() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        // A broadcast while a network is active shows no toast; this relies on no toast having
        // been shown earlier in this test.
        assertNull(ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.idle();
        // Once the active network is cleared, the same broadcast toasts the connection notice.
        assertEquals("请检查网络是否连接正常", ShadowToast.getTextOfLatestToast());
    }
}
