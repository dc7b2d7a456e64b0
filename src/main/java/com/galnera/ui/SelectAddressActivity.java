/*
 * Lets the user pick a province, city and district from three chained spinners filled from the
 * t_area table of a local SQLite file, then returns the choice to the caller. Selecting a province
 * reloads the city and district lists, and selecting a city reloads the district list; each
 * selection overwrites the shared names and mpCode. The three query methods copy rows to City
 * objects the same way and differ only in their WHERE clause and the ID length they keep: 2 for
 * provinces, 3 or 4 for cities, 6 for districts. Confirming returns result code 20 with the names
 * and the latest code.
 */
package com.galnera.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.galnera.adapter.SelectAddressAdapter;
import com.galnera.bean.City;
import com.elvinex.utils.DBManager;
import com.elvinex.widget.TitleBar;
import com.lorrefen.life.consumer.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressActivity extends BaseActivity {

	private SQLiteDatabase database;

	private Spinner spinner1 = null;
	private Spinner spinner2 = null;
	private Spinner spinner3 = null;

	private Button seclct_address_confim;

	/**
	 * Names of the current selections, joined with spaces into areaStr on confirm; each stays null
	 * until its spinner first reports a selection.
	 */
	private String province = null;
	private String city = null;
	private String district = null;

	/**
	 * Code of the selected province; getCity filters on it as PARENT_CODE.
	 */
	private String provinceCode = null;
	private List<City> mProvince = null;
	/**
	 * Code of the selected city; getArea filters on it as PARENT_CODE.
	 */
	private String cityCode = null;
	private List<City> mCity = null;
	/**
	 * Code from whichever spinner reported a selection most recently, returned as areaCode.
	 */
	private String mpCode;

	private DBManager dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_address);

		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		spinner3 = (Spinner) findViewById(R.id.spinner3);

		spinner1.setPrompt("省");
		spinner2.setPrompt("城市");
		spinner3.setPrompt("地区");

		seclct_address_confim = (Button) findViewById(R.id.seclct_address_confim);
		seclct_address_confim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("areaStr", province + " " + city + " "
						+ district);
				data.putExtra("areaCode", mpCode);
				// The caller receives result code 20 with areaStr and areaCode extras.
				setResult(20, data);
				finish();
			}
		});
		((TitleBar) findViewById(R.id.tb_select_city_top)).buildTitle("地区选择",
				false, false, null);

		// All three queries go through this handle on local.db under DBManager.DB_PATH, not
		// through dbHelper.
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "local.db", null);
		initSpinner1();
	}

	public void initSpinner1() {
		// dbHelper is opened and closed around the province load only.
		dbHelper = new DBManager(this);
		dbHelper.openDatabase();
		mProvince = getProvince();
		SelectAddressAdapter myAdapter = new SelectAddressAdapter(this,
				mProvince);
		spinner1.setAdapter(myAdapter);
		spinner1.setOnItemSelectedListener(new SpinnerOnSelectedListener1());
		dbHelper.closeDatabase();
	}

	/**
	 * Filters by the provinceCode field rather than the pcode argument, so the caller must set
	 * provinceCode first.
	 */
	public void initSpinner2(String pcode) {
		mCity = getCity(provinceCode);
		SelectAddressAdapter myAdapter = new SelectAddressAdapter(this, mCity);
		spinner2.setAdapter(myAdapter);
		spinner2.setOnItemSelectedListener(new SpinnerOnSelectedListener2());
	}

	/**
	 * Filters by the cityCode field rather than the pcode argument, so the caller must set
	 * cityCode first.
	 */
	public void initSpinner3(String pcode) {
		List<City> mCities = getArea(cityCode);
		SelectAddressAdapter myAdapter = new SelectAddressAdapter(this, mCities);
		spinner3.setAdapter(myAdapter);
		spinner3.setOnItemSelectedListener(new SpinnerOnSelectedListener3());
	}

	/**
	 * Scans every t_area row and keeps those whose ID has two characters. It returns an empty list
	 * when none match and null only if the cursor is null.
	 */
	private ArrayList<City> getProvince() {
		ArrayList<City> cities = null;
		City city = null;
		Cursor cur = database.rawQuery("SELECT * FROM t_area", null);
		if (cur != null) {
			final int NUM_CITY = cur.getCount();
			cities = new ArrayList<City>(NUM_CITY);
			if (cur.moveToFirst()) {
				do {
					final String id = cur.getString(cur.getColumnIndex("ID"));
					final String code = cur.getString(cur
							.getColumnIndex("CODE"));
					final String name = cur.getString(cur
							.getColumnIndex("NAME"));
					final String longName = cur.getString(cur
							.getColumnIndex("LONG_NAME"));
					final String simpleCode = cur.getString(cur
							.getColumnIndex("SIMPLE_CODE"));
					final String parentCode = cur.getString(cur
							.getColumnIndex("PARENT_CODE"));
					final int isLeaf = cur.getInt(cur.getColumnIndex("IS_LEAF"));

					if (id.length() == 2) {
						city = new City();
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

			if (cur != null) {
				cur.close();
			}
		} else if (cur != null) {
			cur.close();
		}
		return cities;
	}

	/**
	 * Keeps rows under the given parent whose ID has three or four characters.
	 */
	private ArrayList<City> getCity(String parentCodeStr) {
		ArrayList<City> cities = null;
		City city = null;
		Cursor cur = database.rawQuery(
				"SELECT * FROM t_area WHERE  PARENT_CODE=?",
				new String[] { String.valueOf(parentCodeStr) });
		if (cur != null) {
			final int NUM_CITY = cur.getCount();
			cities = new ArrayList<City>(NUM_CITY);
			if (cur.moveToFirst()) {
				do {
					final String id = cur.getString(cur.getColumnIndex("ID"));
					final String code = cur.getString(cur
							.getColumnIndex("CODE"));
					final String name = cur.getString(cur
							.getColumnIndex("NAME"));
					final String longName = cur.getString(cur
							.getColumnIndex("LONG_NAME"));
					final String simpleCode = cur.getString(cur
							.getColumnIndex("SIMPLE_CODE"));
					final String parentCode = cur.getString(cur
							.getColumnIndex("PARENT_CODE"));
					final int isLeaf = cur.getInt(cur.getColumnIndex("IS_LEAF"));

					if (2 < id.length() && id.length() < 5) {
						city = new City();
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

			if (cur != null) {
				cur.close();
			}
		} else if (cur != null) {
			cur.close();
		}
		return cities;
	}

	/**
	 * Keeps rows under the given parent whose ID has exactly six characters.
	 */
	private ArrayList<City> getArea(String parentCodeStr) {
		ArrayList<City> cities = null;
		City city = null;
		Cursor cur = database.rawQuery(
				"SELECT * FROM t_area WHERE PARENT_CODE=?",
				new String[] { String.valueOf(parentCodeStr) });
		if (cur != null) {
			final int NUM_CITY = cur.getCount();
			cities = new ArrayList<City>(NUM_CITY);
			if (cur.moveToFirst()) {
				do {
					final String id = cur.getString(cur.getColumnIndex("ID"));
					final String code = cur.getString(cur
							.getColumnIndex("CODE"));
					final String name = cur.getString(cur
							.getColumnIndex("NAME"));
					final String longName = cur.getString(cur
							.getColumnIndex("LONG_NAME"));
					final String simpleCode = cur.getString(cur
							.getColumnIndex("SIMPLE_CODE"));
					final String parentCode = cur.getString(cur
							.getColumnIndex("PARENT_CODE"));
					final int isLeaf = cur.getInt(cur.getColumnIndex("IS_LEAF"));

					if (id.length() == 6) {
						city = new City();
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

			if (cur != null) {
				cur.close();
			}
		} else if (cur != null) {
			cur.close();
		}
		return cities;
	}

	class SpinnerOnSelectedListener1 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			province = ((City) adapterView.getItemAtPosition(position))
					.getName();
			String pcode = ((City) adapterView.getItemAtPosition(position))
					.getCode();
			mpCode = pcode;
			// Indexing mProvince by position matches the adapter item, because the adapter was
			// built from this same list.
			provinceCode = mProvince.get(position).getCode();
			initSpinner2(pcode);
			// initSpinner3 filters by the cityCode field, which this listener does not change.
			// Districts for the new province's city come from SpinnerOnSelectedListener2 once a
			// city is selected.
			initSpinner3(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}

	}

	class SpinnerOnSelectedListener2 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			city = ((City) adapterView.getItemAtPosition(position)).getName();
			String pcode = ((City) adapterView.getItemAtPosition(position))
					.getCode();
			mpCode = pcode;
			// Set before initSpinner3, which reads it; indexing mCity matches the adapter because
			// the adapter wraps mCity.
			cityCode = mCity.get(position).getCode();

			initSpinner3(pcode);
		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}

	class SpinnerOnSelectedListener3 implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			district = ((City) adapterView.getItemAtPosition(position))
					.getName();
			String pcode = ((City) adapterView.getItemAtPosition(position))
					.getCode();
			mpCode = pcode;
			// Shows the full current choice each time a district is selected.
			Toast.makeText(SelectAddressActivity.this,
					province + " " + city + " " + district,
					Toast.LENGTH_LONG).show();

		}

		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		}
	}
}
