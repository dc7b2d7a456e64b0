/*
 * Tests the wallet screens: coupons listed and picked for an order, balance and point records
 * paged ten at a time, and the top-up that builds a payment charge. The helpers rows and pullUp
 * read the list past its headers and footers and trigger a pull-up without a gesture, and
 * refusedPullsKeepTheRows swaps in a stale token and then restores the real user. The server
 * records are added before the lists open, so the page counts follow from how many were added.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;
import com.pingplusplus.android.PaymentActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Coupons, balance and point records, and the top-up. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    @Test
    public void couponsListedAndPickedForAnOrder() throws Exception {
        Accounts.logIn();
        Activity list = Accounts.fromUserTab(R.id.user_info_Lnl_coupon);
        // The logged-in user has three coupons, each showing its face value or minimum order.
        Host.waitUntil(() -> ((ListView) list.findViewById(R.id.lv_coupon)).getChildCount() == 3);
        String texts = Host.texts(list);
        assertTrue(texts, texts.contains("可直接抵用5元") && texts.contains("订单满69元即可以使用")
                && texts.contains("订单满199元即可以使用"));
        // Opened from the user tab, tapping a coupon does not close the list.
        assertTrue(Accounts.tap(list.findViewById(R.id.lv_coupon), "订单满69元即可以使用"));
        assertFalse(list.isFinishing());

        // With the fromorder extra the list is in pick mode: a tap finishes with result code 999
        // and the coupon's id, face value, condition and type, here 402, 10, 69 and 2.
        Activity pick = Host.launch(CouponActivity.class, new Intent().putExtra("fromorder", "fromorder"));
        Host.waitUntil(() -> ((ListView) pick.findViewById(R.id.lv_coupon)).getChildCount() == 3);
        assertTrue(Accounts.tap(pick.findViewById(R.id.lv_coupon), "订单满69元即可以使用"));
        assertEquals(999, shadowOf(pick).getResultCode());
        Intent coupon = shadowOf(pick).getResultIntent();
        assertEquals("402/10/69/2", coupon.getStringExtra("coupon_id") + "/" + coupon.getStringExtra("faceValue") + "/"
                + coupon.getStringExtra("condition") + "/" + coupon.getIntExtra("type", 0));
    }

    @Test
    public void balanceAndPointRecordsPageByPage() throws Exception {
        UserInfo user = Accounts.logIn();
        // This gives 12 balance records and 14 point records (12 sign-ins plus two more), so with
        // ten per page each list needs a second page.
        for (int i = 1; i <= 12; i++) {
            Host.server().addRecord(user.getId(), "2", "+" + i + ".00", "充值" + i);
            Host.server().addRecord(user.getId(), "1", "+1", "签到" + i);
        }
        Host.server().addRecord(user.getId(), "1", "+30", "购物赠送积分");
        Host.server().addRecord(user.getId(), "1", "-10", "订单积分抵扣");
        Activity topup = Host.launch(UserTopupActivity.class, new Intent().putExtra("integral", "0.00"));
        topup.findViewById(R.id.btn_title_menu_txt).performClick();
        Activity balance = Host.follow(topup);
        PullToRefreshListView records = balance.findViewById(R.id.balance_list);
        Host.waitUntil(() -> rows(records) == 10);
        assertEquals("0.00", ((TextView) balance.findViewById(R.id.tv_blance)).getText().toString());
        refusedPullsKeepTheRows(records, user);
        // The first pull-up adds the remaining two balance rows.
        pullUp(records);
        Host.waitUntil(() -> rows(records) == 12);
        // A pull-up past the end shows the no-records toast and switches the list to pull from
        // start only.
        pullUp(records);
        Host.waitUntil(() -> "您暂无余额明细".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, records.getMode());
        // Pulling from the start reloads the first page, back to ten rows.
        Browse.pull(records, false);
        assertEquals(10, rows(records));

        Activity points = Accounts.fromUserTab(R.id.user_info_Lnl_integral);
        // The points list holds only point records, with the plus and minus signs kept and no
        // recharge entries.
        Host.waitUntil(() -> Host.texts(points).contains("购物赠送积分\n"));
        String texts = Host.texts(points);
        assertTrue(texts, texts.contains("订单积分抵扣\n") && texts.contains("\n-10\n") && texts.contains("\n+30\n")
                && !texts.contains("充值"));
        PullToRefreshListView pointRows = points.findViewById(R.id.integral_list);
        refusedPullsKeepTheRows(pointRows, user);
        pullUp(pointRows);
        Host.waitUntil(() -> rows(pointRows) == 14);
    }

    /** With the session gone stale both pulls are refused: the 10 rows stay, and the next page is still the second. */
    private static void refusedPullsKeepTheRows(PullToRefreshListView list, UserInfo user) {
        // A copy made through Gson differs only in its token, so the real user object stays
        // unchanged for the restore below.
        JsonObject stale = new Gson().toJsonTree(user).getAsJsonObject();
        stale.addProperty("token", "stale");
        ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(new Gson().fromJson(stale, UserInfo.class));
        // The toast count is noted so the wait below needs exactly two refusals, one for each
        // pull.
        int toasts = ShadowToast.shownToastCount();
        Browse.pull(list, false);
        Browse.pull(list, true);
        Host.waitUntil(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(10, rows(list));
        ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(user);
    }

    @Test
    public void topUpAsksForAChargeAndShowsThatItWasNotPaid() throws Exception {
        Accounts.logIn();
        Activity topup = Accounts.fromUserTab(R.id.user_info_Lnl_money);
        // The amount is checked in order: empty, then zero, then a value with a fraction, each
        // with its own toast.
        Accounts.tapShows(topup.findViewById(R.id.tv_topup_pay), "金额不能为空");
        ((EditText) topup.findViewById(R.id.iv_topup_alipay_price)).setText("0");
        Accounts.tapShows(topup.findViewById(R.id.tv_topup_pay), "请输入大于0的充值金额");
        ((EditText) topup.findViewById(R.id.iv_topup_alipay_price)).setText("12.5");
        Accounts.tapShows(topup.findViewById(R.id.tv_topup_pay), "请输入正确的充值金额");
        // With WeChat chosen and 50 entered, the charge asks for channel wx and amount 5000, the
        // amount in cents.
        topup.findViewById(R.id.iv_topup_wx_select).performClick();
        ((EditText) topup.findViewById(R.id.iv_topup_wx_price)).setText("50");
        topup.findViewById(R.id.tv_topup_pay).performClick();
        Host.waitUntil(() -> shadowOf(topup).peekNextStartedActivityForResult() != null);
        Intent payment = shadowOf(topup).getNextStartedActivityForResult().intent;
        // The payment intent is sent to the WXPayEntryActivity in the app's own package.
        assertEquals(topup.getPackageName() + ".wxapi.WXPayEntryActivity", payment.getComponent().getClassName());
        JSONObject charge = new JSONObject(payment.getStringExtra(PaymentActivity.EXTRA_CHARGE));
        assertEquals("wx/5000", charge.getString("channel") + "/" + charge.getInt("amount"));

        // The payment screen is run with the same intent, and its result is handed back to the
        // top-up; the message shown starts with cancel and the top-up stays open.
        Activity pay = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        shadowOf(topup).receiveResult(payment, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.isShowing());
        assertTrue(shadowOf(shown).getMessage().toString().startsWith("cancel\n"));
        assertFalse(topup.isFinishing());
    }

    private static int rows(PullToRefreshListView list) {
        ListView rows = list.getRefreshableView();
        // The adapter count includes header and footer views, which are taken off to leave only
        // data rows.
        return rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount();
    }

    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView list) throws Exception {
        // The private refresh listener is read by reflection and its pull-up method is called
        // directly; this throws if the field is missing and fails at the cast if another listener
        // type is set.
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) listener.get(list)).onPullUpToRefresh(list);
    }
}
