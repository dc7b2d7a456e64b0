/*
 * Drives the registration screen under Robolectric against the server that Host exposes. It covers
 * asking for an SMS code, the countdown that locks the code button, the code typed in from an
 * incoming SMS, the field checks, a refused registration and the agreement link. Results are read
 * from toasts, EditText errors, the ColorfulManager caches and the intents the activity starts.
 * The countdown test relies on the TimeCache bean keeping its values between launches, so a new
 * RegisterActivity can pick up the seconds left by the one before.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.db.TimeCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;

/** Register: SMS code, countdown, code from the SMS, checks, agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registerWithTheCodeFromTheSms() throws Exception {
        // The form is reached through the register button on the login screen instead of being
        // launched directly, so the intent that opens it is covered as well.
        Activity login = Host.launch(LoginActivity.class);
        login.findViewById(R.id.btn_register).performClick();
        Activity reg = Host.follow(login);
        EditText phone = reg.findViewById(R.id.register_phone_num);
        View codeButton = reg.findViewById(R.id.register_ver_code_btn);
        // A seven-digit number must be refused with the format toast when the code button is
        // tapped.
        phone.setText("1380013");
        Accounts.tapShows(codeButton, "手机格式不对！");
        String tel = Accounts.freshTel();
        phone.setText(tel);
        codeButton.performClick();
        Host.waitUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // Once the code is sent, the button stays disabled while the tip counts down, and the tip
        // text ends with the seconds suffix.
        assertFalse(codeButton.isEnabled());
        Host.waitUntil(() -> ((TextView) reg.findViewById(R.id.tip)).getText().toString().endsWith("秒后可重新获取验证码"));

        // the SMS arrives: its code is filled in
        final String sms = "【缤纷生活】您的验证码是" + Host.server().lastAuthCode(tel) + "，请勿泄露。";
        // The SMS text wraps the code that the server last issued for this number, so the activity
        // has to pick the digits out of the surrounding words.
        ContentResolver resolver = reg.getContentResolver();
        // The fake cursor reports a first row and gives column 0 for any name, so whatever column
        // is read returns the whole SMS text.
        shadowOf(resolver).setCursor(Uri.parse("content://sms/inbox"), new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public String getString(int column) {
                return sms;
            }

            // Nothing is held by this cursor, so closing it has nothing to release.
            @Override
            public void close() {
            }
        });
        // A change on a child of the inbox URI is what should make the activity read the inbox,
        // and idling lets that read run before the code field is checked.
        resolver.notifyChange(Uri.parse("content://sms/inbox/1"), null);
        Host.idle();
        // The field must hold exactly the issued code, with none of the SMS words around it.
        assertEquals(Host.server().lastAuthCode(tel), ((EditText) reg.findViewById(R.id.register_ver_code)).getText().toString());

        ((EditText) reg.findViewById(R.id.register_pwd)).setText("abc123");
        ((EditText) reg.findViewById(R.id.register_confir_pwd)).setText("abc123");
        reg.findViewById(R.id.register_done).performClick();
        // Success finishes the form, stores the new number in UserInfoCache, opens the tab host,
        // and sends the register request as a POST.
        Host.waitUntil(reg::isFinishing);
        assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(tel, ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache().getTel());
        assertEquals(TabHostActivity.class.getName(), Accounts.started(reg));
        assertEquals("POST /fruit/user!register.action", Host.server().lastRequest("user!register.action"));
        // Logging in through the server with the new number proves that the account now exists
        // there.
        assertTrue(Host.call("user!login.action", "username", tel, "password", "e9a5b934db6905019371cfe0d9a9ede8")
                .get("isValid").getAsBoolean());
    }

    /**
     * Each tap reports only the first field still wrong, as an error on that EditText: phone, then
     * password, then the confirmation match, then the code.
     */
    @Test
    public void registerChecksEachFieldInTurn() {
        Activity reg = Host.launch(RegisterActivity.class);
        EditText phone = reg.findViewById(R.id.register_phone_num);
        EditText pwd = reg.findViewById(R.id.register_pwd);
        EditText again = reg.findViewById(R.id.register_confir_pwd);
        EditText code = reg.findViewById(R.id.register_ver_code);
        View done = reg.findViewById(R.id.register_done);
        done.performClick();
        assertEquals("手机号不能为空！", phone.getError().toString());
        // An 11-digit number starting with 2 clears the empty check but fails the format check,
        // and that toast appears only after every other field is filled, so format is checked
        // last.
        phone.setText("23800138000");
        done.performClick();
        assertEquals("密码不能为空！", pwd.getError().toString());
        pwd.setText("abc123");
        again.setText("abc124");
        done.performClick();
        assertEquals("密码不一致！", again.getError().toString());
        again.setText("abc123");
        done.performClick();
        assertEquals("验证码不能为空！", code.getError().toString());
        code.setText("123456");
        Accounts.tapShows(done, "手机格式不对！");
    }

    /**
     * The phone number is replaced after submitting, so the server refuses with the verify-first
     * toast; the form stays open, no user is cached and nothing is started.
     */
    @Test
    public void refusedRegistrationStaysOnTheForm() {
        Activity reg = Host.launch(RegisterActivity.class);
        EditText phone = reg.findViewById(R.id.register_phone_num);
        String tel = Accounts.freshTel();
        phone.setText(tel);
        reg.findViewById(R.id.register_ver_code_btn).performClick();
        Host.waitUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) reg.findViewById(R.id.register_ver_code)).setText(Host.server().lastAuthCode(tel));
        ((EditText) reg.findViewById(R.id.register_pwd)).setText("abc123");
        ((EditText) reg.findViewById(R.id.register_confir_pwd)).setText("abc123");
        reg.findViewById(R.id.register_done).performClick();
        // the number is changed while its code is checked: the one registered was never verified
        phone.setText(Accounts.freshTel());
        Host.waitUntil(() -> "请先验证手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(reg.isFinishing());
        assertNull(ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache());
        assertNull(shadowOf(reg).getNextStartedActivity());
    }

    /**
     * The agreement link opens WebViewActivity with the protocol page under the client's BASE_URL
     * passed as the url extra.
     */
    @Test
    public void agreementPage() {
        Activity reg = Host.launch(RegisterActivity.class);
        reg.findViewById(R.id.tv_agreement).performClick();
        Intent page = shadowOf(reg).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(ColorfulRestClient.BASE_URL + "user_protocol.html", page.getStringExtra("url"));
    }

    @Test
    public void countdownIsKeptAcrossLeaving() throws Exception {
        // leaving before any code was asked for keeps no countdown
        Activity reg = Host.launch(RegisterActivity.class);
        // Leaving before any code was requested must leave the code button enabled on the next
        // launch.
        reg.findViewById(R.id.btn_back).performClick();
        reg = Host.launch(RegisterActivity.class);
        assertTrue(reg.findViewById(R.id.register_ver_code_btn).isEnabled());

        ((EditText) reg.findViewById(R.id.register_phone_num)).setText(Accounts.freshTel());
        reg.findViewById(R.id.register_ver_code_btn).performClick();
        Host.waitUntil(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        // Letting about 1.1 s pass makes at least one tick happen, so the remaining time saved on
        // back is below 60.
        Host.settle(1100);
        reg.onBackPressed();
        // The back press stores the seconds left in TimeCache; they must lie strictly between 50
        // and 60.
        int rest = ColorfulManager.getBean(TimeCache.class).getSmsRestTimeCache();
        assertTrue(rest > 50 && rest < 60);
        Activity again = Host.launch(RegisterActivity.class);
        // A fresh launch reads that time and starts with the button disabled.
        assertFalse(again.findViewById(R.id.register_ver_code_btn).isEnabled());
        Host.settle(100);
        TextView tip = again.findViewById(R.id.tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The seconds are taken from the tip by stripping its suffix; with rest 58 the shown value
        // must be 54 to 58, since a little time has passed.
        int shown = Integer.parseInt(tip.getText().toString().replace("秒后可重新获取验证码", ""));
        assertTrue(shown <= rest && shown > rest - 5);

        // a countdown that ran out meanwhile is not resumed
        ColorfulManager.getBean(TimeCache.class).setSmsTimeCache(String.valueOf(System.currentTimeMillis() - 61000));
        assertTrue(Host.launch(RegisterActivity.class).findViewById(R.id.register_ver_code_btn).isEnabled());
    }
}
