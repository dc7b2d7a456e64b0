/*
 * Covers, under Robolectric, the user tab, the my-info screen with its per-field edit screens, the
 * password change, and the older EditUserInfoActivity form. Each test logs in with Accounts.logIn,
 * drives the screens by resource id, and checks the views, the user in UserInfoCache and the
 * account kept by Host.server() against each other. The helper open clicks a row and follows to
 * the activity it started. save types, submits, waits for the edit screen to finish and passes its
 * result back to my info through Accounts.answer, so my info handles the change as on a return.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.google.gson.JsonObject;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The user tab, my info and its edits, the older full edit form. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

    @Test
    public void userTabShowsTheUserOpensItsPagesAndLogsOut() throws Exception {
        UserInfo user = Accounts.logIn();
        TabHostActivity tabs = Host.launch(TabHostActivity.class);
        ((RadioButton) tabs.findViewById(R.id.rb_user)).setChecked(true);
        Activity me = Host.currentTab((TabHost) tabs.findViewById(R.id.tabhost));
        // The figures arrive after the tab opens, so the test waits on the coupon count 3 before
        // reading nickname, balance and points.
        Host.waitUntil(() -> "3".equals(((TextView) me.findViewById(R.id.user_info_tv_coupon)).getText().toString()));
        assertEquals(user.getNickName(), ((TextView) me.findViewById(R.id.user_face_tv_nickname)).getText().toString());
        assertEquals("0.00", ((TextView) me.findViewById(R.id.user_info_tv_money)).getText().toString());
        assertEquals("0", ((TextView) me.findViewById(R.id.user_info_tv_integral)).getText().toString());
        // Each row id is paired with the activity its click must start, and the loop checks them
        // in table order on the same tab.
        Object[][] rows = {{R.id.me_lnl_info, MyInfoActivity.class}, {R.id.me_lnl_collection, CollectionActivity.class},
                {R.id.me_lnl_comment, MyCommentActivity.class}, {R.id.me_lnl_delivery, DeliveryAddressListActivity.class},
                {R.id.user_info_Lnl_money, UserTopupActivity.class}, {R.id.user_info_Lnl_coupon, CouponActivity.class},
                {R.id.user_info_Lnl_integral, IntegralActivity.class}};
        for (Object[] row : rows) {
            me.findViewById((Integer) row[0]).performClick();
            assertEquals(((Class<?>) row[1]).getName(), Accounts.started(me));
        }
        // Logging out toasts 已退出登录 and clears the cached user.
        Accounts.tapShows(me.findViewById(R.id.me_lnl_out), "已退出登录");
        assertNull(ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache());
        TabHostActivity again = (TabHostActivity) Host.follow(me);
        ((RadioButton) again.findViewById(R.id.rb_user)).setChecked(true);
        // Choosing the user tab again while logged out starts login with showback set to true.
        Intent login = shadowOf(again).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("showback", false));
    }

    @Test
    public void myInfoEditsEachField() throws Exception {
        UserInfo user = Accounts.logIn();
        Activity info = Accounts.fromUserTab(R.id.me_lnl_info);
        // A fresh account shows 未知 for sex and its registration number as the phone.
        assertEquals("未知", ((TextView) info.findViewById(R.id.myinformation_tv_sex)).getText().toString());
        assertEquals(user.getTel(), ((TextView) info.findViewById(R.id.myinformation_tv_phone)).getText().toString());

        Activity name = open(info, R.id.myinformation_rl_name);
        ((EditText) name.findViewById(R.id.change_user_info_et_content)).setText("");
        Accounts.tapShows(name.findViewById(R.id.change_user_info_tv_submit), "请输入修改信息");
        save(info, open(info, R.id.myinformation_rl_nickname), "小明");
        Activity email = open(info, R.id.myinformation_rl_email);
        ((EditText) email.findViewById(R.id.change_user_info_et_content)).setText("xiaoming@");
        Accounts.tapShows(email.findViewById(R.id.change_user_info_tv_submit), "您输入的邮箱格式有误");
        save(info, email, "xiaoming@example.com");
        assertEquals("xiaoming@example.com", ((TextView) info.findViewById(R.id.myinformation_tv_email)).getText().toString());

        info.findViewById(R.id.myinformation_rl_sex).performClick();
        // Choosing 女 stores sex 2 on the server and in the cache, as checked below.
        assertTrue(Accounts.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女"));
        Host.waitUntil(() -> "女".equals(((TextView) info.findViewById(R.id.myinformation_tv_sex)).getText().toString()));

        info.findViewById(R.id.myinformation_rl_birthday).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(1995, 5, 20);
        // This date dialog saves through its negative button.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.waitUntil(() -> "1995-06-20".equals(Host.server().account(user.getId()).get("birthDay").getAsString()));

        JsonObject account = Host.server().account(user.getId());
        assertEquals("小明", account.get("nickName").getAsString());
        assertEquals("xiaoming@example.com", account.get("email").getAsString());
        assertEquals("2", account.get("sex").getAsString());
        assertEquals("小明", ((TextView) info.findViewById(R.id.myinformation_tv_nickname)).getText().toString());
        assertEquals("2", ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache().getSex());

        info.findViewById(R.id.myinformation_rl_change_pwd).performClick();
        Activity pwd = Host.follow(info);
        ((EditText) pwd.findViewById(R.id.modify_password_old)).setText("111111");
        ((EditText) pwd.findViewById(R.id.modify_password_new)).setText("654321");
        ((EditText) pwd.findViewById(R.id.modify_password_again_new)).setText("654321");
        // A wrong old password is refused with 原密码错误. With the right one the screen finishes and
        // the edit goes out as a POST.
        Accounts.tapShows(pwd.findViewById(R.id.modify_password_commit), "原密码错误");
        ((EditText) pwd.findViewById(R.id.modify_password_old)).setText("123456");
        pwd.findViewById(R.id.modify_password_commit).performClick();
        Host.waitUntil(pwd::isFinishing);
        assertEquals("POST /fruit/user!editUserInfo.action", Host.server().lastRequest("user!editUserInfo.action"));
        // After the change, a login with this fixed password string succeeds for the account's
        // phone.
        assertTrue(Host.call("user!login.action", "username", user.getTel(), "password",
                "c33367701511b4f6020ec61ded352059").get("isValid").getAsBoolean());
    }

    @Test
    public void olderFormStoresTheUserTheServerAnswers() throws Exception {
        UserInfo user = Accounts.logIn();
        // Each pair names a view id, looked up through getIdentifier, and the text typed into it.
        Activity form = Host.launch(EditUserInfoActivity.class, new Intent());
        String[][] fields = {{"et_edit_username", "老表单"}, {"et_edit_password", "654321"}, {"tv_edit_tel", user.getTel()},
                {"tv_edit_email", "old@example.com"}, {"tv_edit_realName", "王五"}, {"et_edit_birthDay", "1988-08-08"}};
        for (String[] f : fields) {
            ((EditText) form.findViewById(form.getResources().getIdentifier(f[0], "id", form.getPackageName()))).setText(f[1]);
        }
        form.findViewById(R.id.btn_edit).performClick();
        // With password 654321 the submit leaves the cached nickname unchanged after a 1000
        // settle. With 123456 the cache takes 老表单.
        Host.settle(1000);
        assertEquals(user.getNickName(), ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache().getNickName());
        ((EditText) form.findViewById(R.id.et_edit_password)).setText("123456");
        form.findViewById(R.id.btn_edit).performClick();
        Host.waitUntil(() -> "老表单".equals(ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache().getNickName()));
        UserInfo stored = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        // The stored user takes the real name and birthday from the server's answer and keeps the
        // token from the login.
        assertEquals("王五/1988-08-08/" + user.getToken(), stored.getRealName() + "/" + stored.getBirthDay() + "/" + stored.getToken());
        assertEquals("old@example.com", Host.server().account(user.getId()).get("email").getAsString());
        assertEquals("POST /fruit/user!editUserInfo.action", Host.server().lastRequest("user!editUserInfo.action"));
    }

    private static Activity open(Activity info, int row) {
        info.findViewById(row).performClick();
        // Returns the activity the row's click started, followed from my info.
        return Host.follow(info);
    }

    /** Submits the text on a field's edit screen and hands its answer back to my info. */
    private static void save(Activity info, Activity change, String text) {
        ((EditText) change.findViewById(R.id.change_user_info_et_content)).setText(text);
        change.findViewById(R.id.change_user_info_tv_submit).performClick();
        // The result goes back to my info only after the edit screen has finished.
        Host.waitUntil(change::isFinishing);
        Accounts.answer(info, change);
    }
}
