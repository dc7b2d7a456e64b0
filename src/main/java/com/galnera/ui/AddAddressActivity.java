/*
 * Creates or edits a delivery address and sends it to the server. initMyComponent fills the form
 * from the cached location and user profile. When an "address" extra is present, it overwrites the
 * form with that address and switches to edit mode. Picking a region opens SelectProvinceActivity,
 * whose result updates the region label and pCode. The type buttons and slide switch keep
 * address_type and slideSwitchType current. The submit button checks four fields, then calls
 * editAddress or addAddress, and a valid server reply closes the screen.
 */
package com.galnera.ui;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.R;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.AddressList;
import com.galnera.bean.UserInfo;
import com.galnera.db.LocationCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DBManager;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.SlideSwitch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener,
		SlideSwitch.SlideListener {

	public DBManager dbHelper;
	private SQLiteDatabase database;

	private ImageView act_address_other;
	private ImageView act_address_company;
	private ImageView act_address_home;
	private TextView act_address_add;
	/** 联系人 */
	private EditText consignee;
	/** 联系电话 */
	private EditText contact_phone;
	/** 地区 */
	private TextView regional;
	/** 省/市/区 所在的地区代码 */
	private String pCode;
	/** 详细地址 */
	private EditText detail_addres;
	/** 设为默认地址滑动开关 */
	private SlideSwitch slideSwitch;
	/** 地址类型 1:家（默认） 2:公司 3:其他 */
	private int address_type = 1;

	/** 状态 slideSwitch 0 OR 1 */
	private int slideSwitchType = 0;

	/**
	 * Non-null only in edit mode. It decides whether submit calls editAddress or addAddress and
	 * supplies the address ID sent with an edit.
	 */
	private AddressList addressList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_address);
		initMyComponent();
	}

	/**
	 * init components
	 */
	private void initMyComponent() {

		act_address_other = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.act_address_other);
		act_address_company = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.act_address_company);
		act_address_home = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.act_address_home);
		act_address_other.setOnClickListener(this);
		act_address_company.setOnClickListener(this);
		act_address_home.setOnClickListener(this);
		// Home starts selected so the buttons agree with the initial address_type of 1.
		act_address_home.setSelected(true);

		act_address_add = (TextView) findViewById(com.lorrefen.life.consumer.R.id.act_address_add);
		act_address_add.setOnClickListener(this);

		consignee = (EditText) findViewById(com.lorrefen.life.consumer.R.id.consignee);
		contact_phone = (EditText) findViewById(com.lorrefen.life.consumer.R.id.contact_phone);

		regional = (TextView) findViewById(com.lorrefen.life.consumer.R.id.regional);
		String tmpAddress = null;

		// pCode ends up as the most specific non-empty cached code, because the city code
		// overrides the province code and the area code overrides both. For example, with a
		// province code and a city code but an empty area code, pCode is the city code.
		String tmpProvinceCode = ColorfulManager.getBean(LocationCache.class)
				.getLocateProvinceCode();
		if (null != tmpProvinceCode && !tmpProvinceCode.equals("")) {
			pCode = tmpProvinceCode;
		}

		// The label joins the province, city and area names with no separator, so the names "X",
		// "Y" and "Z" give "XYZ".
		String tmpProvince = ColorfulManager.getBean(LocationCache.class)
				.getLocateProvince();
		if (null != tmpProvince && !tmpProvince.equals("")) {
			tmpAddress = tmpProvince;
		}

		String tmpCityCode = ColorfulManager.getBean(LocationCache.class)
				.getLocateCityCode();
		if (null != tmpCityCode && !tmpCityCode.equals("")) {
			pCode = tmpCityCode;

		}
		String tmpCity = ColorfulManager.getBean(LocationCache.class)
				.getLocateCity();
		if (null != tmpCity && !tmpCity.equals("")) {
			tmpAddress += tmpCity;
		}

		String tmpAreaCode = ColorfulManager.getBean(LocationCache.class)
				.getLocateAreaCode();
		if (null != tmpAreaCode && !tmpAreaCode.equals("")) {
			pCode = tmpAreaCode;

		}
		String tmpArea = ColorfulManager.getBean(LocationCache.class)
				.getLocateArea();
		if (null != tmpArea && !tmpArea.equals("")) {
			tmpAddress += tmpArea;
		}
		// If no name was found, the label keeps its layout text, and the submit check on the
		// region text then decides whether the user must pick one.
		if (null != tmpAddress && !tmpAddress.equals("")) {
			regional.setText(tmpAddress);
		}

		regional.setOnClickListener(this);

		detail_addres = (EditText) findViewById(com.lorrefen.life.consumer.R.id.detail_addres);

		slideSwitch = (SlideSwitch) findViewById(com.lorrefen.life.consumer.R.id.address_slideswitch);
		slideSwitch.setSlideListener(this);

		// Name and phone default to the logged-in user's profile, and the edit-mode branch below
		// replaces them.
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		consignee.setText(userInfo.getRealName());
		contact_phone.setText(userInfo.getTel());
		
		addressList = (AddressList) getIntent().getSerializableExtra("address");
		if (null != addressList) {
			consignee.setText(addressList.getContactMan());
			contact_phone.setText(addressList.getContactTel());
			// In edit mode the label comes from the "city" extra and pCode from the address, until
			// a region is picked again.
			regional.setText(getIntent().getStringExtra("city"));
			pCode = addressList.getAreaCode();
			detail_addres.setText(addressList.getDetailAddress());

			// Stored type 1 means home and 2 means company; any other value is shown and kept as
			// 3, other.
			if (addressList.getType() == 1) {
				address_type = 1;
				act_address_other.setSelected(false);
				act_address_company.setSelected(false);
				act_address_home.setSelected(true);
			} else if (addressList.getType() == 2) {
				address_type = 2;
				act_address_other.setSelected(false);
				act_address_company.setSelected(true);
				act_address_home.setSelected(false);
			} else {
				address_type = 3;
				act_address_other.setSelected(true);
				act_address_company.setSelected(false);
				act_address_home.setSelected(false);
			}

			// A stored default flag of "0" turns the switch off, and any other string turns it on.
			// slideSwitchType is set here too so the submitted value matches the shown state.
			if (addressList.getDefaultAddr().equals("0")) {
				slideSwitchType = 0;
				slideSwitch.setState(false);
			} else {
				slideSwitchType = 1;
				slideSwitch.setState(true);
			}
		}
		 

        ImageView back = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_title);
        tv.setText("新增收货地址");
    }

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// The request code 100 is not checked later; onActivityResult reacts only to the result
		// code.
		case com.lorrefen.life.consumer.R.id.regional:
			Intent intent = new Intent();
			intent.setClass(this, SelectProvinceActivity.class);
			intent.putExtra("fromAddAddress", true);
			startActivityForResult(intent, 100);
			break;

		// The three type buttons act as a single choice, so each case selects one button, clears
		// the other two and records the matching address_type.
		case com.lorrefen.life.consumer.R.id.act_address_other:
			address_type = 3;
			act_address_other.setSelected(true);
			act_address_company.setSelected(false);
			act_address_home.setSelected(false);
			break;
		case com.lorrefen.life.consumer.R.id.act_address_company:
			address_type = 2;
			act_address_other.setSelected(false);
			act_address_company.setSelected(true);
			act_address_home.setSelected(false);
			break;
		case com.lorrefen.life.consumer.R.id.act_address_home:
			address_type = 1;
			act_address_other.setSelected(false);
			act_address_company.setSelected(false);
			act_address_home.setSelected(true);
			break;

		case com.lorrefen.life.consumer.R.id.act_address_add:

			// The checks run in order, and the first empty field shows a toast and breaks out
			// without sending anything. Only exactly empty text fails, so a field of spaces
			// passes.
			if (consignee.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
				break;
			}
			if (contact_phone.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您的电话号码", Toast.LENGTH_SHORT).show();
				break;
			}
			// This checks the visible region text, not pCode, so a label filled from the location
			// cache counts as chosen.
			if (regional.getText().toString().equals("")) {
				Toast.makeText(this, "请选择配送区域", Toast.LENGTH_SHORT).show();
				break;
			}
			if (detail_addres.getText().toString().equals("")) {
				Toast.makeText(this, "请选填写详细地址", Toast.LENGTH_SHORT).show();
				break;
			}

			UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
					.getUserInfoCache();
			// Edit mode also sends the stored address ID so the server updates that record instead
			// of adding a new one.
			if (null != addressList) {
				editAddress(userInfo.getId(), userInfo.getToken(), addressList.getId(), consignee.getText().toString(),
						contact_phone.getText().toString(), pCode,
						detail_addres.getText().toString(), String.valueOf(slideSwitchType), String.valueOf(address_type));
			} else {
				addAddress(userInfo.getId(), userInfo.getToken(), consignee.getText().toString(),
						contact_phone.getText().toString(), pCode,
						detail_addres.getText().toString(),
						String.valueOf(slideSwitchType),
						String.valueOf(address_type));
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 请求服务器新增地址
	 */
	private void addAddress(String userId, String token, String contactMan,
			String contactTel, String areaCode, String detailAddress,
			String defaultAddr, String type) {
		// 请求参数
		RequestParams params = new RequestParams();
		// Every value goes as a string: defaultAddr is "0" or "1" and type is "1", "2" or "3".
		params.put("userId", userId);
		params.put("token", token);
		params.put("contactMan", contactMan);
		params.put("contactTel", contactTel);
		params.put("areaCode", areaCode);
		params.put("detailAddress", detailAddress);
		params.put("defaultAddr", defaultAddr);
		params.put("type", type);

		// 联网
		ColorfulRestClient.get("order!addAddress.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {

							// getString and getBoolean throw JSONException when a key is missing,
							// so "result", "errorMsg" and "isValid" must all be present. A missing
							// key is caught below, and then no toast is shown and the screen stays
							// open.
							JSONObject obj = new JSONObject(content);
							obj.getString("result");
							String errorMsg = obj.getString("errorMsg");
							boolean isTrue = obj.getBoolean("isValid");

							LogUtil.showLog2(content);
							// A valid reply shows a toast and closes the screen. Otherwise the
							// server's errorMsg is shown and the form stays open for another try.
							if (isTrue) {
								showToast("添加成功");
								finish();
							} else {
								showToast(errorMsg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}
	
	/**
	 * 请求服务器修改地址
	 */
	private void editAddress(String userId, String token, String addressId, String contactMan,
			String contactTel, String areaCode, String detailAddress,
			String defaultAddr, String type) {
		// 请求参数
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		// addressId is the only parameter this request has that addAddress does not, and the
		// request goes to a different server action.
		params.put("addressId", addressId);
		params.put("contactMan", contactMan);
		params.put("contactTel", contactTel);
		params.put("areaCode", areaCode);
		params.put("detailAddress", detailAddress);
		params.put("defaultAddr", defaultAddr);
		params.put("type", type);

		// 联网
		ColorfulRestClient.get("order!editUserAddress.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {

							// The reply is parsed the same way as in addAddress, so the same keys
							// must be present.
							JSONObject obj = new JSONObject(content);
							obj.getString("result");
							String errorMsg = obj.getString("errorMsg");
							boolean isTrue = obj.getBoolean("isValid");

							LogUtil.showLog2(content);
							if (isTrue) {
								showToast("修改成功");
								finish();
							} else {
								showToast(errorMsg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}

	// --------------------------------滑动开关--------------------------------//
	@Override
	public void open() {
		// The SlideListener callbacks keep slideSwitchType in step with the switch, and that value
		// is submitted as defaultAddr.
		slideSwitchType = 1;
	}

	@Override
	public void close() {
		slideSwitchType = 0;
	}

	// ------------点击地址返回时调用此方法-----------------//
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 选择地区后返回
		if (20 == resultCode) {
			// Result code 20 carries the label and code under "areaStr" and "areaCode". Code 88
			// uses "nameStr" and "codeStr". Any other result code, such as a cancel, leaves the
			// label and pCode unchanged.
			String areaStr = data.getExtras().getString("areaStr");
			pCode = data.getExtras().getString("areaCode");

			regional.setText(areaStr);
		} else if (88 == resultCode) {
			regional.setText(data.getExtras().getString("nameStr"));
			pCode = data.getExtras().getString("codeStr");
		}
		// The superclass is called after the local handling, whatever the result code.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
