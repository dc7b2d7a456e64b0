/*
 * Runs the launcher SplashActivity up to the home tab against the test server and checks what it
 * leaves in the ColorfulManager caches. The paths covered are the first run, re-login of a cached
 * user with an address download, a refused login, a failed location fix, a failed version check or
 * download, and the offer of newer area data. Each test primes the caches, launches the splash,
 * waits on the server, caches or dialogs, and then reads the next started activity. Tests that
 * publish a newer area version restore version 1 in a finally block, so the change does not
 * outlive the test.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Geocoder;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.AddressList;
import com.galnera.bean.UserInfo;
import com.galnera.db.AddressCache;
import com.galnera.db.AreaCache;
import com.galnera.db.CategoryCache;
import com.galnera.db.CityCache;
import com.galnera.db.LocationCache;
import com.galnera.db.UserInfoCache;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The start: the launcher SplashActivity up to the home tab. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Shorthand for the bean that ColorfulManager returns for a class.
     */
    private static <T> T bean(Class<T> cls) {
        return ColorfulManager.getBean(cls);
    }

    @Test
    public void firstRunRecordsAreaDataCachesCategoriesLocatesAndOpensHome() {
        // Reaching home runs the first start, after which 17 categories are cached, area data is
        // at version 1, the located district is stored by code and name, the latitude is saved,
        // and the first-run flag is set.
        HomeActivity home = Browse.home();
        assertEquals(17, bean(CategoryCache.class).getCategoryCache().size());
        assertEquals("1", bean(AreaCache.class).getVersionCode());
        assertEquals("110101", bean(CityCache.class).getAreaCode());
        assertEquals("东城区", bean(CityCache.class).getArea());
        assertEquals("39.9289", bean(LocationCache.class).getLatitudeCache());
        assertTrue(bean(CityCache.class).getLoginFirt());
        assertTrue(Host.texts(home).contains("新鲜水果\n时令蔬菜"));
    }

    @Test
    public void cachedUserLogsInAgainWithAddressesOrIsLoggedOut() {
        UserInfo user = Browse.user();
        // Two addresses are created on the server, so the splash has something to download for
        // this user.
        for (String man : new String[] {"张三", "李四"}) {
            Browse.call("order!addAddress.action", "userId", user.getId(), "contactMan", man, "contactTel",
                    "13900000000", "areaCode", "110101", "detailAddress", man + "家");
        }
        bean(CityCache.class).setLoginFirt(true);
        // The stale nickname lets the wait below tell when the cached user has been replaced by
        // the one returned from logging in again.
        user.setNickName("stale");
        bean(UserInfoCache.class).setUserInfoCache(user);
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.waitUntil(() -> bean(AddressCache.class).getAddressCache() != null
                && !"stale".equals(bean(UserInfoCache.class).getUserInfoCache().getNickName()));
        assertEquals(user.getId(), bean(UserInfoCache.class).getUserInfoCache().getId());
        assertEquals("POST /fruit/user!login.action", Host.server().lastRequest("user!login.action"));
        List<String> men = new ArrayList<>();
        for (AddressList a : bean(AddressCache.class).getAddressCache()) {
            men.add(a.getContactMan());
        }
        assertEquals(List.of("张三", "李四"), men);
        // After the re-login, the cached user keeps its id, the addresses arrive in creation order
        // and the tab host is started.
        Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(TabHostActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // With a password the server no longer accepts, the login is refused and the cached user
        // is cleared.
        user.setPassword("changed elsewhere");
        bean(UserInfoCache.class).setUserInfoCache(user);
        Host.launch(SplashActivity.class);
        Host.waitUntil(() -> bean(UserInfoCache.class).getUserInfoCache() == null);
    }

    @Test
    public void failedLocationAsksToPickACity() {
        // A fix at 0,0 with no place names counts as failed, and a dialog asks for a city to be
        // picked by hand.
        Host.locate(0, 0, null, null, null);
        SplashActivity splash = Host.launch(SplashActivity.class);
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位失败，请手动选择城市", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        // The splash is ended before the started intent is read; the positive button leads to
        // SelectProvinceActivity and leaves the first-run flag set.
        Host.end(splash);
        assertEquals(SelectProvinceActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bean(CityCache.class).getLoginFirt());

        // a fix without an address is a failed fix too
        bean(CityCache.class).setLoginFirt(false);
        Host.locate(39.9289, 116.4164, "北京市", "北京市", "东城区");
        // A fix with coordinates and names, but with the geocoder swapped for a plain platform
        // one, is expected to give no address, so the same dialog appears again as a new instance.
        LocationClient.geocoder = new Geocoder(RuntimeEnvironment.getApplication());
        Host.launch(SplashActivity.class);
        Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("定位失败，请手动选择城市", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void failedVersionCheckOrDownloadStillOpensHome() {
        bean(CityCache.class).setLoginFirt(true);
        // A failed version check must not block the start: the tab host still opens.
        Host.server().failNext("version!getVersionInfo.action");
        SplashActivity failed = Host.launch(SplashActivity.class);
        Host.waitUntil(() -> shadowOf(failed).peekNextStartedActivity() != null);
        assertEquals(TabHostActivity.class.getName(),
                shadowOf(failed).getNextStartedActivity().getComponent().getClassName());
        bean(AreaCache.class).setVersionCode("1");
        Host.server().publishVersion("area", "2", "0");
        // Version 2 is offered but the database download fails; accepting still opens the tab host
        // and leaves the cached area version at 1.
        Host.server().failNext("local.db");
        try {
            SplashActivity splash = Host.launch(SplashActivity.class);
            Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
            Host.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(TabHostActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertEquals("1", bean(AreaCache.class).getVersionCode());
        } finally {
            Host.server().publishVersion("area", "1", "0");
        }
    }

    @Test
    public void newerAreaDataIsOfferedThenDownloadedOnce() {
        Host.server();
        bean(AreaCache.class).setVersionCode("1");
        bean(CityCache.class).setLoginFirt(true);
        // The server publishes area version 2 while the cache holds 1, so the splash offers an
        // update.
        Host.server().publishVersion("area", "2", "0");
        try {
            SplashActivity later = Host.launch(SplashActivity.class);
            Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
            Dialog offer = ShadowDialog.getLatestDialog();
            assertEquals("地区数据", ((TextView) offer.findViewById(R.id.dialog_message)).getText().toString());
            TextView cancel = (TextView) offer.findViewById(R.id.dialog_negativebutton);
            assertEquals(View.VISIBLE, cancel.getVisibility());
            assertEquals("下次再说", cancel.getText().toString());
            // Declining with the visible cancel button goes straight to the tab host without
            // updating.
            cancel.performClick();
            assertEquals(TabHostActivity.class.getName(),
                    shadowOf(later).getNextStartedActivity().getComponent().getClassName());
            assertEquals("1", bean(AreaCache.class).getVersionCode());

            SplashActivity splash = Host.launch(SplashActivity.class);
            // The next launch offers the update again; waiting for a dialog other than the first
            // avoids reading the old one.
            Host.waitUntil(() -> ShadowDialog.getLatestDialog() != offer);
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positivebutton).performClick();
            Host.waitUntil(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
            // After the download-complete toast the cache moves to version 2, and exactly one tab
            // host start follows.
            Host.settle(300);
            assertEquals("2", bean(AreaCache.class).getVersionCode());
            assertEquals(TabHostActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            Host.server().publishVersion("area", "1", "0");
        }
    }
}
