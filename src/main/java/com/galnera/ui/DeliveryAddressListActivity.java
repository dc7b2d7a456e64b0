/*
 * Shows the signed-in user's delivery addresses fetched from the server and lets the user tick
 * entries for deletion. Tapping an entry opens it for editing or, when the screen was started with
 * the "fromOrder" extra, hands the picked address back to the caller. onResume reloads the list;
 * the response is parsed with Gson into mgAddress, copied into AddressCache and bound through
 * AddressAdapter, which reads the outer mgAddress field directly. Area codes become province, city
 * and district names through the t_area table of a local SQLite file opened in initMyComponent and
 * closed in onDestroy. Deletion marks live on each item's deltype, set by the row check image and
 * read by the title menu button.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.AddressList;
import com.galnera.bean.UserInfo;
import com.galnera.db.AddressCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DBManager;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressListActivity extends BaseActivity implements View.OnClickListener{

	private ListView mList;
	private ImageView add_more;
	private ProgressDialog mProgress;
	/**
	 * Shared address list: replaced as a whole on each successful load, shrunk in place by
	 * deletion, and read by position by both the adapter and the item click handler.
	 */
	private List<AddressList> mgAddress;
	private AddressAdapter mAppAdapter;
	private DBManager dbHelper;
	/**
	 * Handle on local.db under DBManager.DB_PATH; getProvince and getArea query t_area through it
	 * until onDestroy closes it.
	 */
	private SQLiteDatabase database;
	/**表示从哪个页面跳转过来，如果是订单页面，则会回传值*/
	private String fromOrder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_delivery_address);
		mProgress = new ProgressDialog(this);
		initMyComponent();
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading in onResume rather than onCreate means addresses added or edited in
		// AddAddressActivity appear when the user returns here.
		loadData();
	}

	/**
	 * 初始化组件
	 */
	private void initMyComponent() {
		Intent intent = getIntent();
		if(null != intent){
			fromOrder = intent.getStringExtra("fromOrder");
		}
		// Turning a missing extra into "" lets the item click handler call fromOrder.equals
		// without a null check.
		if(null == fromOrder){
			fromOrder = "";
		}
		mList = (ListView) findViewById(com.lorrefen.life.consumer.R.id.lv_delivery_address);
		add_more= (ImageView) findViewById(com.lorrefen.life.consumer.R.id.act_address_add_more);
		add_more.setOnClickListener(this);
		String databaseFilename = DBManager.DB_PATH + "/" + "local.db";  
		database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
		dbHelper = new DBManager(this);
		dbHelper.openDatabase();
		// The list argument is not stored; the adapter reads the activity's mgAddress field, so
		// the list assigned later in loadData is the one it shows.
		mAppAdapter = new AddressAdapter(this, mgAddress);
		TitleBar titleBar = (TitleBar)findViewById(com.lorrefen.life.consumer.R.id.tb_shop_cart_top);
		titleBar.buildTitle("管理收货地址", true, true, com.lorrefen.life.consumer.R.drawable.shop_cart_delete, DeliveryAddressListActivity.this);
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		
		// Relies on a cached user; its id and token go with the request so the server returns that
		// user's addresses.
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		
		RequestParams params = new RequestParams();
		params.put("userId", userInfo.getId());
		params.put("token", userInfo.getToken());
		ColorfulRestClient.get("order!getUserAddressList.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						mProgress.show();
						mProgress.setMessage("正在加载中...");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						mProgress.dismiss();
						LogUtil.showLog2(content);
						String txt = "";
						boolean isTrue = false;
						// If parsing throws, isTrue stays false and the list, cache and view are
						// left as they were; only a reply with isValid true is deserialised.
						try {
							JSONObject obj = new JSONObject(content);
							txt = obj.getString("result");
							isTrue = obj.getBoolean("isValid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (isTrue) {
							Gson gson = new Gson();
							// The anonymous TypeToken subclass keeps the generic List<AddressList>
							// type at runtime, so Gson builds AddressList elements rather than
							// plain maps.
							Type type = new TypeToken<List<AddressList>>() {
							}.getType();
							mgAddress = gson.fromJson(txt, type);
							// The cached copy is the one the delete path trims by id, keeping it
							// in step with what this screen shows.
							ColorfulManager.getBean(AddressCache.class).setAddressCache(mgAddress);
							showView(mgAddress);
						}
					}
				});
	}

	/**
	 * The delete menu button shows only when at least one address exists; the adapter and item
	 * click listener are attached only in that branch.
	 */
	private void showView(final List<AddressList> mgAddress) {
		if(mgAddress!=null&&mgAddress.size()>0){
			findViewById(com.lorrefen.life.consumer.R.id.btn_title_menu).setVisibility(View.VISIBLE);
			mList.setAdapter(mAppAdapter);
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0,
						View arg1, int position, long arg3) {
					String codeStr = mgAddress.get(position).getAreaCode();
					String provinceStr = "";
					String cityStr = "";
					String areaStr = "";
					if(null != codeStr && !codeStr.equals("")){

						// Codes nest by prefix: two digits for the province, four for the city,
						// six for the district. For example "440305" looks up province "44", city
						// "4403" among children of "44", and district "440305" among children of
						// "4403"; a code of two or three characters yields only the province.
						String provinceCode = codeStr.substring(0, 2);
						/**得到省名*/
						provinceStr = getProvince(provinceCode);
						
						/**得到市名，省的代码只有两位*/
						if(codeStr.length() > 3){
							String cityCode = mgAddress.get(position).getAreaCode().substring(0,4);
							cityStr = getArea(provinceCode, cityCode);
							
							/**得到区县名*/
							if(mgAddress.get(position).getAreaCode().length() == 6){
								areaStr = getArea(cityCode, mgAddress.get(position).getAreaCode());
							}
						}
					}
					// The picked address goes back with result code 20 and the screen closes;
					// otherwise the whole AddressList is passed to AddAddressActivity as a
					// Serializable, together with the joined area names.
					if(fromOrder.equals("fromOrder")){//如果是订单页面进入的则直接finish，并且回传数据
						Intent intent = new Intent();
						intent.putExtra("ContactMan", mgAddress.get(position).getContactMan());
						intent.putExtra("ContactTel", mgAddress.get(position).getContactTel());
						intent.putExtra("DetailAddress", mgAddress.get(position).getDetailAddress());
						intent.putExtra("AreaCode", mgAddress.get(position).getAreaCode());
						intent.putExtra("Type", mgAddress.get(position).getType());
						intent.putExtra("DefaultAddr", mgAddress.get(position).getDefaultAddr());
						intent.putExtra("city", provinceStr+cityStr+areaStr);
						intent.putExtra("id", mgAddress.get(position).getId());
						intent.putExtra("AddTime", mgAddress.get(position).getAddTime());
						setResult(20,intent);
						finish();
					}else{
						Bundle bundle = new Bundle();
						bundle.putSerializable("address", mgAddress.get(position));
						bundle.putString("city", provinceStr+cityStr+areaStr);
						openActivity(AddAddressActivity.class, bundle);
					}
				}
			});
		}else{
			findViewById(com.lorrefen.life.consumer.R.id.btn_title_menu).setVisibility(View.GONE);
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// Handles both the add button and the title menu button, which deletes every marked
		// address.
		switch (v.getId()) {
		case com.lorrefen.life.consumer.R.id.act_address_add_more:
			Intent intent = new Intent();
			intent.setClass(this,AddAddressActivity.class);
			startActivity(intent);
			break;
		case com.lorrefen.life.consumer.R.id.btn_title_menu:
			// Tracks whether any row was marked so an empty selection ends in a toast instead of a
			// silent no-op.
			boolean hasSelected = false;
			// nothing to delete while no list has loaded
			for(int i=0;mgAddress != null && i<mgAddress.size();i++){
				// deltype 1 means the row's check image was switched on in getView.
				if(mgAddress.get(i).getDeltype() == 1){
					hasSelected = true;
					UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
					// One delete request goes out per marked address, and the local list is
					// trimmed at once without waiting for the server's reply.
					deleteAddress(userInfo.getId(), userInfo.getToken(), mgAddress.get(i).getId());
					List<AddressList> mAddressLists = ColorfulManager.getBean(AddressCache.class).getAddressCache();
					if(null != mAddressLists){
						for (int j=0;j<mAddressLists.size();j++) {
							// Matching by id keeps the cached list in step with mgAddress, and the
							// trimmed list is stored back after each removal.
							if(mgAddress.get(i).getId().equals(mAddressLists.get(j).getId())){						
								mAddressLists.remove(j);
								ColorfulManager.getBean(AddressCache.class).setAddressCache(mAddressLists);//更改缓存
							}
						}
					}
					
					
					// Removing here also shrinks what the adapter reports through getCount.
					mgAddress.remove(i);
					// 删除后下一项前移到当前位置，需重新检查
					i--;
					
				}
			}
			if(!hasSelected){
				showToast("没有选择要删除的收货地址");
			}else{
				mAppAdapter.notifyDataSetChanged();
				// Hides the delete button once the last address is gone, matching the rule in
				// showView.
				if(mgAddress.size() == 0){
					v.setVisibility(View.GONE);
				}else{
					v.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
	}
	/**
	 * 删除地址
	 * @param id 用户id
	 * @param token 
	 * @param addressId	地址id
	 */
	private void deleteAddress(String id , String token , String addressId) {
		// The reply only produces a toast with its result or errorMsg text and refreshes the list,
		// since onClick has already removed the row. A reply missing result, isValid or errorMsg
		// makes getString or getBoolean throw JSONException, which is logged and no toast appears.
		RequestParams params = new RequestParams();
		params.put("userId", id);
		params.put("token", token);
		params.put("addressId", addressId);
		ColorfulRestClient.get("order!deleteAddress.action", params,
			new AsyncHttpResponseHandler() {
				public void onStart() {
					super.onStart();
					}
		
				public void onSuccess(String content) {
					super.onSuccess(content);
					LogUtil.showLog2("----content:"+content);
					try {	
						mAppAdapter.notifyDataSetChanged();
						JSONObject obj = new JSONObject(content);
						String txt = obj.getString("result");
						boolean isTrue = obj.getBoolean("isValid");
						String errorMsg = obj.getString("errorMsg");
						LogUtil.showLog2(content);
						if(isTrue){
							showToast(txt);
							mAppAdapter.notifyDataSetChanged();
						}else{
							showToast(errorMsg);
							mAppAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				};
	
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
	}
	/**
	 * 搜索得到省名
	 * @param codeStr
	 * @return 省名
	 */
	private String getProvince(String codeStr) {
		// Matches t_area rows by exact code; if several match, the loop keeps the last row's NAME,
		// and it returns null when nothing matches or the query throws.
		Cursor cur = null;
		String nameStr = null;
		try {
			cur = database.rawQuery("SELECT * FROM t_area t WHERE t.code=?", new String[]{codeStr});
		} catch (Exception e) {}
		if (cur != null) {
			if (cur.moveToFirst())
				do {
					nameStr = cur.getString(cur.getColumnIndex("NAME"));
				} while (cur.moveToNext());
			cur.close();
		}
		return nameStr;
	}
	/**
	 * 搜索得到市名或区县名
	 * @param parentCodeStr
	 * @param codeStr
	 * @return 市名或区县名
	 */
	private String getArea(String parentCodeStr, String codeStr) {
		Cursor cur = null;
		String nameStr = null;
		try {
			// Fetches every child of the parent code and scans for the row whose CODE equals
			// codeStr, returning that NAME at the first hit; null when no child matches or the
			// query throws.
			cur = database.rawQuery("SELECT * FROM t_area WHERE  PARENT_CODE=?", new String[]{parentCodeStr});
		} catch (Exception e) {}
		if (cur != null) {
			if (cur.moveToFirst())
				do {
					if(cur.getString(cur.getColumnIndex("CODE")).equals(codeStr)){
						nameStr = cur.getString(cur.getColumnIndex("NAME"));
						return nameStr;
					}
				} while (cur.moveToNext());
			cur.close();
		}
		return nameStr;
	}

	/**
	 * Holds a row's child views in the row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		TextView address_cities;
		ImageView address_default_address_img;
		TextView address_txt;
		TextView address_name;
		TextView address_phone;
		TextView address_postal_code;
		ImageView address_address_confirm;
	}

	/**
	 * Item ids are plain positions, so they shift whenever an address is deleted.
	 */
	private class AddressAdapter extends BaseAdapter {

		private Context mContext;
		
		public AddressAdapter(Context mContext, List<AddressList> mgAddress) {
			this.mContext = mContext;

		}

		@Override
		public int getCount() {
			return mgAddress.size();
		}

		@Override
		public Object getItem(int position) {
			return mgAddress.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 1 加载布局
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(com.lorrefen.life.consumer.R.layout.activity_delivery_address_item, null);
				// 2 缓存视图
				holder = new ViewHolder();
				holder.address_cities = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.item_address_cities);
				holder.address_default_address_img = (ImageView) convertView.findViewById(com.lorrefen.life.consumer.R.id.item_address_default_address_img);
				holder.address_txt = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.item_address_txt);
				holder.address_name = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.item_address_name);
				holder.address_phone = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.item_address_phone);
				holder.address_postal_code = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.item_address_postal_code);
				holder.address_address_confirm = (ImageView) convertView.findViewById(com.lorrefen.life.consumer.R.id.item_address_address_confirm);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AddressList addressList = (AddressList) getItem(position);
			holder.address_txt.setText(addressList.getDetailAddress());
			holder.address_name.setText(addressList.getContactMan());
			// defaultAddr is parsed with Integer.valueOf; only the value 1 shows the
			// default-address marker.
			if(Integer.valueOf(addressList.getDefaultAddr())==1){
				holder.address_default_address_img.setVisibility(View.VISIBLE);
			}else{
				holder.address_default_address_img.setVisibility(View.GONE);
			}
			holder.address_phone.setText(addressList.getContactTel());
			holder.address_postal_code.setText(addressList.getAreaCode());
			
			/**城市显示的判断*/
			String codeStr = addressList.getAreaCode();
			// Uses the same prefix rule as the item click handler; the cities text is written only
			// when the code is longer than three characters.
			if(null != codeStr && !codeStr.equals("")){
				/**得到省名*/
				String provinceCode = codeStr.substring(0, 2);
				String provinceStr = getProvince(provinceCode);
					
				/**得到市名或者区县名*/
				codeStr = addressList.getAreaCode();
				if(codeStr.length() > 3){
					String cityCode = codeStr.substring(0,4);
					String cityStr = getArea(provinceCode, cityCode);
					String areaStr = "";
					/**得到区县名*/
					if(addressList.getAreaCode().length() == 6){
						areaStr = getArea(cityCode, addressList.getAreaCode());
					}
					holder.address_cities.setText(provinceStr+cityStr+areaStr);
				}
			}
			final ViewHolder holder1 = holder;
			// Selection is restored from the model on every bind, so a recycled row shows the
			// check state of the address it now displays.
			holder.address_address_confirm.setSelected(addressList.getDeltype() == 1);
			// The toggle writes deltype back onto the AddressList itself, which is what the delete
			// button reads; holder1 is a final copy so the listener can capture it.
			holder.address_address_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(holder1.address_address_confirm.isSelected()){
						addressList.setDeltype(0);
						holder1.address_address_confirm.setSelected(false);
					}else{
						addressList.setDeltype(1);
						holder1.address_address_confirm.setSelected(true);
					}
				}
			});
			
			return convertView;
		}
	}
	
	@Override
	protected void  onDestroy() {
		super.onDestroy();
    	// Closes the t_area database opened in initMyComponent, after which getProvince and
    	// getArea cannot query it.
    	database.close();
	};
}
