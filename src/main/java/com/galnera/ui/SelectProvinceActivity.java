/*
 * First step of the picker: every t_area row whose ID has two characters is listed as a province,
 * after the whole table is read once from local.db and the database is closed. A tap hands the
 * province code, its name and the fromAddAddress flag to SelectCityActivity. In address mode that
 * screen is started for a result, and result code 88 with nameStr and codeStr is forwarded to this
 * screen's own caller. That caller therefore receives the full name and the area code once the
 * area screen finishes. Otherwise the province goes into CityCache before the city screen opens.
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

public class SelectProvinceActivity extends BaseActivity implements
        OnClickListener {
    public DBManager dbHelper;
    private ListView mList;
    private SQLiteDatabase database;
    /**
     * Read from the launching intent and passed down unchanged to the city screen, which passes it
     * on to the area screen.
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
        dbHelper = new DBManager(this);
        dbHelper.openDatabase();
        dbHelper.closeDatabase();

        TitleBar top = (TitleBar) findViewById(R.id.tb_select_city_top);
        top.buildTitle("选择省份", false, false, this);
        mList = (ListView) findViewById(R.id.lv_select_city);

        // Opened before getCity, which reads through it, and closed at the end of initView once
        // the list is built.
        database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
                + "local.db", null);

        // Built once; the click handler indexes this same list, so positions match the adapter's
        // rows.
        final List<City> mCities = getCity();
        SelectCityAdapter mAdapter = new SelectCityAdapter(this);
        mAdapter.setList(mCities);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // nameStr starts here as the bare province name; each later screen appends its own
                // pick to it.
                Intent intent = new Intent(SelectProvinceActivity.this,
                        SelectCityActivity.class);
                intent.putExtra("fromAddAddress", fromAddAddress);
                intent.putExtra("code", mCities.get(position).getCode());
                intent.putExtra("nameStr", mCities.get(position).getName());
                // Address mode waits for a result (request code 66) that the city screen relays
                // from the area screen.
                if (fromAddAddress) {
                    startActivityForResult(intent, 66);
                } else {
                    // Non-address mode saves the province in CityCache first; the city and area
                    // screens add their parts later.
                    ColorfulManager.getBean(CityCache.class).setProvinceCode(mCities.get(position).getCode());
                    ColorfulManager.getBean(CityCache.class).setProvince(mCities.get(position).getName());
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
            // Inflates a row only when none is recycled and stores its TextView in a ViewHolder
            // tag, so recycled rows skip findViewById.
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
     * Unlike the other two screens there is no parent filter: all rows are read and only those
     * with a two-character ID are kept. An empty table, or one with no such rows, gives an empty
     * list; a missing cursor gives null.
     */
    private ArrayList<City> getCity() {
        ArrayList<City> cities = null;

        Cursor cur = database.rawQuery("SELECT * FROM t_area", null);

        if (cur != null) {
            // Total row count of the table, used only as the initial capacity.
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
                    // 只保留2位编号的记录
                    if (2 == id.length()) {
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
            // Closed after every row is copied, so the returned list does not depend on the
            // cursor.
            if (cur != null) {
                cur.close();
            }
        } else {
            if (cur != null) {
                cur.close();
            }
        }

        return cities;
    }

    /**
     * Last link of the result chain: it receives the area choice relayed by SelectCityActivity and
     * passes it, with code 88, to whoever started this screen.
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
