/*
 * Exercises the address screens and the region pickers under Robolectric against the stub server.
 * Each test drives them by taps and reads the results from toasts, the server's stored account,
 * result intents and CityCache. Accounts supplies a freshly registered, logged-in user per test.
 * pickRegion walks the province, city and area screens from a form, then hands each pick back down
 * the chain in reverse. CartOrderTest.keep swaps the cached user; one test uses it to present a
 * user whose token is "ended", so the list is not served.
 */
package com.galnera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.City;
import com.galnera.bean.UserInfo;
import com.elvinex.utils.DBManager;
import com.galnera.db.CityCache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorrefen.life.consumer.Host;
import com.lorrefen.life.consumer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Addresses (list, add, edit, delete, pick) and the region pickers they and home use. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void areaDatabase() {
        // as SplashActivity does at every start: the area DB is put in place before any screen opens it
        DBManager db = new DBManager(RuntimeEnvironment.getApplication());
        // Only the side effect of opening is needed here; closing at once leaves no handle held
        // during the test.
        db.openDatabase();
        db.closeDatabase();
    }

    @Test
    public void addEditAndDeleteAddresses() throws Exception {
        UserInfo user = Accounts.logIn();
        Activity list = Accounts.fromUserTab(R.id.me_lnl_delivery);
        // A new account has no addresses, so the delete menu turning GONE marks the list load as
        // done.
        Host.waitUntil(() -> list.findViewById(R.id.btn_title_menu).getVisibility() == View.GONE);
        list.findViewById(R.id.act_address_add_more).performClick();
        Activity add = Host.follow(list);
        // Each save tap with a field missing shows the toast for the first missing one, in order:
        // name, then region, then detail.
        Accounts.tapShows(add.findViewById(R.id.act_address_add), "请输入您的姓名");
        ((EditText) add.findViewById(R.id.consignee)).setText("李四");
        Accounts.tapShows(add.findViewById(R.id.act_address_add), "请选择配送区域");
        add.findViewById(R.id.regional).performClick();
        pickRegion(add, "广东省", "深圳市", "南山区");
        assertEquals("广东省深圳市南山区", ((TextView) add.findViewById(R.id.regional)).getText().toString());
        Accounts.tapShows(add.findViewById(R.id.act_address_add), "请选填写详细地址");
        ((EditText) add.findViewById(R.id.detail_addres)).setText("科技园南路8号");
        add.findViewById(R.id.act_address_company).performClick();
        add.findViewById(R.id.act_address_add).performClick();
        Host.waitUntil(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // A second address is added directly on the server with area code 110105, so the list
        // shows two rows from two sources.
        Host.call("order!addAddress.action", "userId", user.getId(), "contactMan", "王五", "contactTel", "13911112222",
                "areaCode", "110105", "detailAddress", "三里屯路1号", "defaultAddr", "1", "type", "1");

        Activity again = Host.launch(DeliveryAddressListActivity.class);
        ListView rows = again.findViewById(R.id.lv_delivery_address);
        Host.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() == 2);
        String texts = Host.texts(again);
        // Each row's region text is built from its area code, for example 110105 showing as
        // 北京市北京市朝阳区.
        assertTrue(texts, texts.contains("广东省深圳市南山区\n") && texts.contains("北京市北京市朝阳区\n"));
        View delete = again.findViewById(R.id.btn_title_menu);
        Accounts.tapShows(delete, "没有选择要删除的收货地址");
        // A copy of the user with token "ended" is cached; the list launched with it is not
        // served, and delete still reports that nothing is selected.
        JsonObject ended = new Gson().toJsonTree(user).getAsJsonObject();
        ended.addProperty("token", "ended");
        CartOrderTest.keep(new Gson().fromJson(ended, UserInfo.class));
        Activity refused = Host.launch(DeliveryAddressListActivity.class); // the list isn't served
        Host.settle(300);
        Accounts.tapShows(refused.findViewById(R.id.btn_title_menu), "没有选择要删除的收货地址");
        // The real user is restored before deleting from the first list.
        CartOrderTest.keep(user);
        rows.getChildAt(1).findViewById(R.id.item_address_address_confirm).performClick();
        ((BaseAdapter) rows.getAdapter()).notifyDataSetChanged(); // redrawn, as by a scroll
        CartOrderTest.layOut(rows);
        assertTrue(rows.getChildAt(1).findViewById(R.id.item_address_address_confirm).isSelected());
        delete.performClick();
        // Laying out again right after the delete tap redraws the rows while the request is in
        // flight; the count once the toast shows is one.
        CartOrderTest.layOut(rows); // before the server answers
        Host.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, rows.getAdapter().getCount());

        // edit the one left: only the detail changes, its region stays
        assertTrue(Accounts.tap(rows, "李四"));
        Activity edit = Host.follow(again);
        assertEquals("广东省深圳市南山区", ((TextView) edit.findViewById(R.id.regional)).getText().toString());
        ((EditText) edit.findViewById(R.id.detail_addres)).setText("科技园南路9号");
        edit.findViewById(R.id.act_address_add).performClick();
        Host.waitUntil(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonArray saved = Host.server().account(user.getId()).getAsJsonArray("addresses");
        assertEquals(1, saved.size());
        JsonObject a = saved.get(0).getAsJsonObject();
        // The joined fields show that the stored address kept its name and the picked code 440305,
        // took the new detail, and has type 2, the value saved when it was added with
        // act_address_company tapped.
        assertEquals("李四/440305/科技园南路9号/2", a.get("contactMan").getAsString() + "/" + a.get("areaCode").getAsString()
                + "/" + a.get("detailAddress").getAsString() + "/" + a.get("type").getAsString());
    }

    @Test
    public void regionNamesFromTheAreaCodeAndPickForAnOrder() throws Exception {
        UserInfo user = Accounts.logIn();
        // Codes of six, four and two digits: the row names as many region levels as its code
        // carries.
        for (String code : new String[]{"440305", "4403", "44"}) {
            Host.call("order!addAddress.action", "userId", user.getId(), "contactMan", "收货人" + code, "contactTel",
                    user.getTel(), "areaCode", code, "detailAddress", "某路1号", "defaultAddr", "0", "type", "3");
        }
        // The fromOrder extra turns a row tap into a pick: the list finishes with result code 20
        // and the row's code, region names and type.
        Activity list = Host.launch(DeliveryAddressListActivity.class, new Intent().putExtra("fromOrder", "fromOrder"));
        ListView rows = list.findViewById(R.id.lv_delivery_address);
        Host.waitUntil(() -> rows.getAdapter() != null && rows.getChildCount() > 1);
        assertEquals("广东省深圳市南山区", ((TextView) rows.getChildAt(0).findViewById(R.id.item_address_cities)).getText().toString());
        assertEquals("广东省深圳市", ((TextView) rows.getChildAt(1).findViewById(R.id.item_address_cities)).getText().toString());
        assertTrue(Accounts.tap(rows, "收货人4403"));
        assertTrue(list.isFinishing());
        assertEquals(20, shadowOf(list).getResultCode());
        Intent picked = shadowOf(list).getResultIntent();
        assertEquals("4403/广东省深圳市/3", picked.getStringExtra("AreaCode") + "/" + picked.getStringExtra("city") + "/"
                + picked.getIntExtra("Type", 0));
        Activity again = Host.launch(DeliveryAddressListActivity.class, new Intent().putExtra("fromOrder", "fromOrder"));
        ListView more = again.findViewById(R.id.lv_delivery_address);
        Host.waitUntil(() -> more.getAdapter() != null);
        // performItemClick at position 2 picks the third address directly, with no row view, as
        // the null argument shows.
        more.performItemClick(null, 2, 2); // 收货人44: a province alone
        assertEquals("44/广东省", shadowOf(again).getResultIntent().getStringExtra("AreaCode") + "/"
                + shadowOf(again).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void homeAreaFromTheRegionPickers() {
        Activity home = Host.launch(HomeActivity.class);
        // Started from home, the three pickers run with no add form behind them. The area pick
        // stores the codes in CityCache, updates home's label and starts TabHostActivity.
        home.findViewById(R.id.ll_act_home_delivery_address).performClick();
        Activity province = Host.follow(home);
        assertTrue(Accounts.tap(province.findViewById(R.id.lv_select_city), "上海市"));
        Activity city = Host.follow(province);
        assertTrue(Accounts.tap(city.findViewById(R.id.lv_select_city), "上海市"));
        Activity area = Host.follow(city);
        assertTrue(Accounts.tap(area.findViewById(R.id.lv_select_city), "浦东新区"));
        // idle lets home take the stored area before its label is read.
        Host.idle();
        CityCache cache = ColorfulManager.getBean(CityCache.class);
        assertEquals("31/3101/310115", cache.getProvinceCode() + "/" + cache.getCityCode() + "/" + cache.getAreaCode());
        assertEquals("上海市浦东新区", ((TextView) home.findViewById(R.id.act_home_delivery_address)).getText().toString());
        assertEquals(TabHostActivity.class.getName(), Accounts.started(area));
    }

    @Test
    public void threeSpinnersReturnTheRegion() {
        Activity picker = Host.launch(SelectAddressActivity.class, new Intent());
        Spinner province = picker.findViewById(R.id.spinner1);
        Spinner city = picker.findViewById(R.id.spinner2);
        Spinner district = picker.findViewById(R.id.spinner3);
        assertEquals("东城区", ((City) district.getSelectedItem()).getName());
        // Every selection is followed by idle, so the dependent spinner reloads its list before it
        // is read or set.
        province.setSelection(2);
        Host.idle();
        city.setSelection(1);
        Host.idle();
        assertEquals("福田区", ((City) district.getSelectedItem()).getName());
        district.setSelection(1);
        Host.idle();
        // another province: the districts are those of its first city
        province.setSelection(1);
        Host.idle();
        assertEquals("上海市/黄浦区", ((City) city.getSelectedItem()).getName() + "/" + ((City) district.getSelectedItem()).getName());
        // Confirm returns result code 20 with the three names joined by spaces and the district's
        // code.
        picker.findViewById(R.id.seclct_address_confim).performClick();
        assertEquals(20, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("上海市 上海市 黄浦区/310101", result.getStringExtra("areaStr") + "/" + result.getStringExtra("areaCode"));
    }

    /** Province → city → area from an add-address form: the pick comes back to it. */
    private static void pickRegion(Activity form, String... names) {
        // Each step follows the screen the previous one started and taps the given name in its
        // list; every picker is kept so its result can be delivered later.
        Activity[] chain = new Activity[names.length];
        Activity from = form;
        for (int i = 0; i < names.length; i++) {
            chain[i] = Host.follow(from);
            assertTrue(Accounts.tap(chain[i].findViewById(R.id.lv_select_city), names[i]));
            from = chain[i];
        }
        // Results go back last first: the area screen answers the city screen, and so on, until
        // the province screen answers the form, the same way each was started for a result.
        for (int i = names.length - 1; i >= 0; i--) {
            assertTrue(chain[i].isFinishing());
            Accounts.answer(i == 0 ? form : chain[i - 1], chain[i]);
        }
    }
}
