/*
 * Last step of a province, city and area picker: it lists the t_area rows whose PARENT_CODE is the
 * code passed in and whose ID has six characters, read from local.db under DBManager.DB_PATH. The
 * rows are loaded once in initView and the database is then closed; that in-memory list backs both
 * the adapter and the click handler. In address mode (fromAddAddress) a tap returns the choice to
 * the screen that started this one for a result. Otherwise it stores the choice in the shared
 * CityCache bean and opens TabHostActivity. Either way it also broadcasts the combined name and
 * the area code with action com.action.address.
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

public class SelectAreaActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Created in initView; in this class it only opens and closes DBManager's database once,
     * before local.db is opened directly.
     */
    public DBManager dbHelper;
    private ListView mList;
    private SQLiteDatabase database;
    /**
     * Name prefix carried in from the city screen; the tapped area's name is appended to it to
     * form nameStr.
     */
    private String provinceName;
    /**
     * True when the picker was opened to fill in an address; it chooses the result path over the
     * CityCache path.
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
        top.buildTitle("选择地区", false, false, this);
        mList = (ListView) findViewById(R.id.lv_select_city);

        // getCity reads through this handle, so it is opened before getCity and closed at the end
        // of initView; the list is fully built by then, so later clicks never touch the database.
        database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
                + "local.db", null);
        // Parent code of the chosen city. If the extra is absent, String.valueOf turns null into
        // the text "null" and the query compares PARENT_CODE against that text.
        String code = this.getIntent().getStringExtra("code");
        final List<City> mCities = getCity(code);
        SelectCityAdapter mAdapter = new SelectCityAdapter(this);
        mAdapter.setList(mCities);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Result path: nameStr and codeStr go back with result code 88 to
                // SelectCityActivity, which forwards them with the same code. Example:
                // provinceName "AB" plus area "C" gives nameStr "ABC".
                if (fromAddAddress) {
                    Intent intent = new Intent();
                    intent.putExtra("nameStr", provinceName
                            + mCities.get(position).getName());
                    intent.putExtra("codeStr", mCities.get(position).getCode());
                    setResult(88, intent);
                    finish();
                } else {
                    // Non-address path: records the chosen area in the shared CityCache next to
                    // the province and city set by the earlier screens, then opens the main tab
                    // screen while this activity stays on the back stack.
                    ColorfulManager.getBean(CityCache.class).setArea(mCities.get(position).getName());
                    ColorfulManager.getBean(CityCache.class).setAreaCode(mCities.get(position).getCode());

                    Intent intent = new Intent();
                    intent.setClass(SelectAreaActivity.this, TabHostActivity.class);
                    startActivity(intent);
                }
                // Runs on both paths, after finish() or startActivity(), so receivers of
                // com.action.address hear about the pick either way.
                Intent intent = new Intent();
                intent.putExtra("nameStr", provinceName
                        + mCities.get(position).getName());
                intent.putExtra("codeStr", mCities.get(position).getCode());
                intent.setAction("com.action.address");
                sendBroadcast(intent);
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
            // Inflates a row only when there is none to recycle and caches its TextView in a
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
     * Returns the t_area rows whose PARENT_CODE equals parentCodeStr, as City objects, keeping only
     * 6-character IDs. An empty cursor gives an empty list.
     */
    private ArrayList<City> getCity(String parentCodeStr) {
        // Stays null only if rawQuery gives no cursor.
        ArrayList<City> cities = null;

        Cursor cur = database.rawQuery("SELECT * FROM t_area WHERE PARENT_CODE=?",
                new String[]{String.valueOf(parentCodeStr)});

        if (cur != null) {
            // Row count of the unfiltered query, used as the initial capacity; the kept list can
            // be shorter.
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
                    // 只保留6位编号的记录
                    if (6 == id.length()) {
                        City city = new City();
                        System.out.println(name);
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
            // The cursor is closed once every row has been copied into City objects, so the
            // returned list does not depend on it.
            if (cur != null) {
                cur.close();
            }

        }

        return cities;
    }
}
