/*
 * Middle step of the picker: it lists the t_area rows under the province code passed in whose ID
 * has 3 or 4 characters, loading them once from local.db and then closing it. A tap sends the
 * city's code, the fromAddAddress flag and the province name with the city name appended to
 * SelectAreaActivity. In address mode it waits for a result with request code 66. On result code
 * 88 it copies nameStr and codeStr into its own result and finishes, so the choice moves up to the
 * province screen. Otherwise it saves the city in CityCache and simply starts the area screen.
 */
package com.galnera.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.adapter.AdapterBase;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.City;
import com.galnera.db.CityCache;
import com.elvinex.utils.AndroidApplicationExit;
import com.elvinex.utils.DBManager;
import com.elvinex.widget.TitleBar;
import com.lorrefen.life.consumer.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseActivity implements
        OnClickListener {
    public DBManager dbHelper;
    private ListView mList;
    private SQLiteDatabase database;
    /**
     * Province name from the previous screen, used as the prefix of the nameStr sent on.
     */
    private String provinceName;
    /**
     * Read from the launching intent and passed on unchanged to the area screen.
     */
    private boolean fromAddAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        AndroidApplicationExit.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        fromAddAddress = this.getIntent().getBooleanExtra("fromAddAddress",
                false);
        provinceName = this.getIntent().getStringExtra("nameStr");
        dbHelper = new DBManager(this);
        dbHelper.openDatabase();
        dbHelper.closeDatabase();

        TitleBar top = (TitleBar) findViewById(R.id.tb_select_city_top);
        top.buildTitle("选择城市", false, false, this);
        mList = (ListView) findViewById(R.id.lv_select_city);

        // Opened before getCity, which reads through it, and closed at the end of initView once
        // the list is built; clicks only use the in-memory list.
        database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
                + "local.db", null);
        // Code of the province picked on SelectProvinceActivity; it becomes the PARENT_CODE
        // filter.
        String code = this.getIntent().getStringExtra("code");
        final List<City> mCities = getCity(code);
        SelectCityAdapter mAdapter = new SelectCityAdapter(this);
        mAdapter.setList(mCities);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The intent is built the same way on both paths, so the area screen always gets
                // its parent code, the mode flag and the running name prefix. Example: province
                // "A" and city "B" send nameStr "AB".
                Intent intent = new Intent(SelectCityActivity.this,
                        SelectAreaActivity.class);
                intent.putExtra("code", mCities.get(position).getCode());
                intent.putExtra("fromAddAddress", fromAddAddress);
                intent.putExtra("nameStr", provinceName
                        + mCities.get(position).getName());
                // Address mode waits for the area screen's result; onActivityResult checks only
                // the result code, not 66.
                if (fromAddAddress) {
                    startActivityForResult(intent, 66);
                } else {
                    // Stores the city beside the province already set by SelectProvinceActivity
                    // before moving on; this screen stays on the back stack.
                    ColorfulManager.getBean(CityCache.class).setCity(mCities.get(position).getName());
                    ColorfulManager.getBean(CityCache.class).setCityCode(mCities.get(position).getCode());
                    startActivity(intent);
                }
            }

        });
        database.close();
    }

    /**
     * Empty handler; clicks delivered to this listener do nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Binds each City to one row that shows only its name.
     */
    private class SelectCityAdapter extends AdapterBase<City> {

        public SelectCityAdapter(Context context) {
            super(context);
        }

        @Override
        public View getViews(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is none to recycle and keeps its TextView in a
            // ViewHolder tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.activity_select_city_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView
                        .findViewById(R.id.tv_select_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            City mCity = getItem(position);
            holder.name.setText(mCity.getName());
            return convertView;
        }

        private class ViewHolder {
            TextView name;
        }

    }

    /**
     * Keeps t_area rows under parentCodeStr whose ID is 3 or 4 characters long. A length of 2
     * or 5 fails the test 2 < length < 5. A cursor with no rows gives an empty list.
     */
    private ArrayList<City> getCity(String parentCodeStr) {
        // Stays null only if rawQuery gives no cursor.
        ArrayList<City> cities = null;

        Cursor cur = database.rawQuery(
                "SELECT * FROM t_area WHERE  PARENT_CODE=?",
                new String[]{String.valueOf(parentCodeStr)});

        if (cur != null) {
            // Unfiltered row count, used only as the initial capacity; the kept list can be
            // shorter.
            final int NUM_CITY = cur.getCount();
            cities = new ArrayList<City>(NUM_CITY);
            if (cur.moveToFirst()) {
                do {
                    String id = cur.getString(cur.getColumnIndex("ID"));
                    String code = cur.getString(cur.getColumnIndex("CODE"));
                    String name = cur.getString(cur.getColumnIndex("NAME"));
                    String longName = cur.getString(cur
                            .getColumnIndex("LONG_NAME"));
                    String simpleCode = cur.getString(cur
                            .getColumnIndex("SIMPLE_CODE"));
                    String parentCode = cur.getString(cur
                            .getColumnIndex("PARENT_CODE"));
                    int isLeaf = cur.getInt(cur.getColumnIndex("IS_LEAF"));
                    // 只保留3到4位编号的记录
                    if (2 < id.length() && id.length() < 5) {
                        City city = new City();
                        city.setId(id);
                        city.setCode(code);
                        city.setIsLeaf(isLeaf);
                        city.setName(name);
                        city.setLongName(longName);
                        city.setSimpleCode(simpleCode);
                        city.setParentCode(parentCode);
                        cities.add(city);
                    }

                } while (cur.moveToNext());
            }
            // Closed after all rows are copied, so the returned list does not depend on the
            // cursor.
            if (cur != null) {
                cur.close();
            }

        }
        return cities;
    }

    /**
     * Relays the area pick up the chain. On result code 88 it rebuilds an intent with the same two
     * extras, returns it with 88 and finishes. Any other result, such as the user backing out of
     * the area list, leaves this screen open for another choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (88 == resultCode) {
            Intent intent = new Intent();
            intent.putExtra("nameStr", data.getExtras().getString("nameStr"));
            intent.putExtra("codeStr", data.getExtras().getString("codeStr"));
            setResult(88, intent);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
