/*
 * Exercises the login screen under Robolectric in two ways: a password login reached from a goods
 * detail checkout, and the WEIXIN third-party login fed through UMSocialService.setAccount. Each
 * test checks the field errors and toasts, the user held in UserInfoCache, and what Host.server()
 * recorded for the account, such as cart lines, collections, the device token and the uid. The
 * weixin helper sets the platform account, taps the button, waits for the caller's condition and
 * clears the account in a finally block, so one sign-in cannot carry into the next.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.Goods;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.UserInfo;
import com.galnera.db.AddressCache;
import com.galnera.db.ShopCartCache;
import com.galnera.db.UserInfoCache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Login and third-party login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginFromCheckoutSyncsGuestCartAndCollections() throws Exception {
        // a user with an address; as a guest, two of a goods into the cart and the goods collected, then buy now
        UserInfo user = Accounts.register();
        // The saved address is what the login loads into AddressCache, and the wait after a
        // successful login uses that as its second condition.
        Host.call("order!addAddress.action", "userId", user.getId(), "contactMan", "张三", "contactTel",
                user.getTel(), "areaCode", "110101", "detailAddress", "南池子大街2号", "defaultAddr", "1", "type", "1");
        // The first search row for 砀山酥梨 is passed as the goods extra. Its gid is 102, as the cart
        // and collection checks show.
        JsonElement row = Host.call("goods!list.action", "keyword", "砀山酥梨").getAsJsonArray("result").get(0);
        Activity detail = Host.launch(GoodsDetailActivity.class,
                new Intent().putExtra("goods", new Gson().fromJson(row, Goods.class)));
        // One tap on add raises the quantity to 2 before the goods goes into the cart, which the
        // server later stores as 102/2.
        detail.findViewById(R.id.iv_goods_detail_add).performClick();
        detail.findViewById(R.id.tv_goods_detail_addcar).performClick();
        detail.findViewById(R.id.btn_collection).performClick();
        // Buying now as a guest leads to the login screen, which is followed from the detail.
        detail.findViewById(R.id.tv_goods_detail_pay).performClick();
        Activity login = Host.follow(detail);
        EditText name = login.findViewById(R.id.et_login_username);
        EditText pwd = login.findViewById(R.id.et_login_password);
        // Validation runs in order: an empty account first, then an empty password, each set as
        // that EditText's error. Only with both filled does a request go out.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("帐号不能为空", name.getError().toString());
        name.setText(user.getTel());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空", pwd.getError().toString());
        pwd.setText("654321");
        // A wrong password gets the failure toast and keeps the screen open.
        login.findViewById(R.id.btn_login).performClick();
        Host.waitUntil(() -> "登录失败，请核对用户名和密码".equals(ShadowToast.getTextOfLatestToast()));
        pwd.setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // Success is judged by the login finishing and the addresses being loaded, after which the
        // tab host must have been started.
        Host.waitUntil(() -> login.isFinishing() && ColorfulManager.getBean(AddressCache.class).getAddressCache() != null);
        assertEquals(TabHostActivity.class.getName(), Accounts.started(login));
        assertEquals(user.getId(), ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache().getId());
        // The login goes out as a POST to /fruit/user!login.action.
        assertEquals("POST /fruit/user!login.action", Host.server().lastRequest("user!login.action"));
        assertEquals("南池子大街2号", ColorfulManager.getBean(AddressCache.class).getAddressCache().get(0).getDetailAddress());
        // The guest collection and the device token reach the server after login, so their arrival
        // is waited for separately.
        Host.waitUntil(() -> Host.server().account(user.getId()).getAsJsonArray("collections").size() == 1
                && Host.server().account(user.getId()).has("deviceToken"));
        JsonObject account = Host.server().account(user.getId());
        JsonObject cart = account.getAsJsonArray("cart").get(0).getAsJsonObject();
        // The guest cart line arrives with gid 102 and the quantity 2 chosen on the detail.
        assertEquals("102/2", cart.get("gid").getAsString() + "/" + cart.get("num").getAsString());
        assertEquals("102", account.getAsJsonArray("collections").get(0).getAsJsonObject().get("gid").getAsString());
        assertEquals(UmengRegistrar.getRegistrationId(login), account.get("deviceToken").getAsString());
    }

    @Test
    public void thirdPartyLoginNeedsAnAccountFromThePlatform() throws Exception {
        // a guest cart as the goods list leaves it: quantity 3 of a goods packed by 8
        ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(new Gson().fromJson(
                "[{\"id\":\"103\",\"gid\":\"103\",\"num\":\"3\",\"amount\":\"8\"}]",
                new TypeToken<List<ShopCartGoods>>() {}.getType()));
        Activity login = Host.launch(LoginActivity.class);
        // Cancelling the SINA authorisation toasts 授权取消 and leaves no user.
        Accounts.tapShows(login.findViewById(R.id.act_login_sina), "授权取消");
        assertNull(ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache());
        // an account without its id: the server refuses it, and nobody is logged in
        Bundle account = new Bundle();
        // With an empty openid the server refuses, the login stays open and the helper returns
        // null.
        account.putString("openid", "");
        account.putString("nickname", "微信用户");
        assertNull(weixin(login, account, () -> "登录失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(login.isFinishing());
        // the platform hands in an account: registered and logged in, the guest cart on the server
        String openid = "wx" + Accounts.freshTel();
        account.putString("openid", openid);
        UserInfo user = weixin(login, account, login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Registration is a POST to /fruit/user!register.action, and the platform nickname becomes
        // the user's.
        assertEquals("POST /fruit/user!register.action", Host.server().lastRequest("user!register.action"));
        assertEquals("微信用户", user.getNickName());
        assertEquals(TabHostActivity.class.getName(), Accounts.started(login));
        Host.waitUntil(() -> Host.server().account(user.getId()).has("cart")
                && Host.server().account(user.getId()).getAsJsonArray("cart").size() == 1);
        JsonObject created = Host.server().account(user.getId());
        assertEquals(openid, created.get("uid").getAsString());
        // The server line keeps the guest quantity 3, not the pack size 8.
        assertEquals("3", created.getAsJsonArray("cart").get(0).getAsJsonObject().get("num").getAsString());

        // no password known to others opens the account; the platform signs it in again, with the
        // password the start logs in with
        assertFalse(Host.call("user!login.action", "username", user.getId(), "password",
                "e10adc3949ba59abbe56e057f20f883e").get("isValid").getAsBoolean());
        Activity second = Host.launch(LoginActivity.class);
        // Signing in again with the same openid returns the same account id, and the password the
        // app then holds logs in on the server.
        UserInfo again = weixin(second, account, second::isFinishing);
        assertEquals(user.getId(), again.getId());
        assertTrue(Host.call("user!login.action", "username", again.getId(), "password", again.getPassword())
                .get("isValid").getAsBoolean());
    }

    /** Signs in with the account WeChat hands in, until done; the user the app then holds. */
    private static UserInfo weixin(Activity login, Bundle account, BooleanSupplier done) {
        // The account is set before the tap so the click picks it up. The finally block clears it
        // even when the wait fails.
        UMSocialService.setAccount(SHARE_MEDIA.WEIXIN, account);
        try {
            login.findViewById(R.id.act_login_weixin).performClick();
            Host.waitUntil(done);
        } finally {
            UMSocialService.setAccount(SHARE_MEDIA.WEIXIN, null);
        }
        // Returns whatever UserInfoCache holds, which is null when the sign-in was refused.
        return ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
    }
}
