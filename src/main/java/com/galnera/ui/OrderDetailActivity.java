/*
 * Shows one order's details for the cached user. onCreate reads the order id from the launching
 * intent, binds the views and opens the local area database, then fetches the order over HTTP, and
 * showData fills the screen from the parsed OrderDetail. The order state decides whether the
 * bottom bar offers cancelling, which calls the delete endpoint and closes the screen, or paying.
 * Paying posts the order id on a background thread and hands the reply to the shared
 * ColorfulHandler as a message with what 502; onHanleMessage handles that code by starting a
 * payment activity, whose outcome arrives in onActivityResult. The address line is built from an
 * area code by looking up province, city and district names in the t_area table.
 */
package com.galnera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.galnera.adapter.AdapterBase;
import com.galnera.base.ColorfulHandler;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.OrderAddress;
import com.galnera.bean.OrderDetail;
import com.galnera.bean.OrderGoodsList;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DBManager;
import com.elvinex.utils.HttpUrlCon;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.MyListView;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *        订单详情 
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener{
	private TextView tvOrderDetailAddrTxt, tvOrderDetailAddrTxt2,
			tvOrderDetailPhoneTxt, tvOrderDetailUsrname;
	private ImageView ivOrderDetailAddr;

	/**
	 * Request code passed to startActivityForResult for the payment screen; onActivityResult acts
	 * only on results that carry this code.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	private MyListView lv_detail_order;
	private OrderGoodsAdapter mGoodsAdapter;
	private TextView tv_order_detail_order_num;
	private TextView tv_order_detail_order_pay;
	private TextView tv_order_detail_order_state;
	private TextView tv_order_detail_order_totel;
	private TextView tv_order_detail_order_time;
	private TextView tv_order_detail_order_sends_time, tv_order_detail_order_wait;
	private TextView tv_detail_message;
	private ImageView img_order_detail_defaultAddr;//默认地址
	private LinearLayout lnl_order_detail_pay_or_cancel; //取消订单或确定支付
	private TextView tv_order_detail_cancel, tv_order_detail_confirm; //取消订单，立即支付
	/**
	 * Starts as an empty OrderDetail so the field is non-null before the fetch; replaced by the
	 * Gson-parsed order when the detail request succeeds.
	 */
	private OrderDetail mOrder = new OrderDetail();
	private UserInfo mUserInfo;
	/**
	 * Read from the "orderId" intent extra and used by the detail, cancel and pay requests; it is
	 * checked for null or empty only before paying.
	 */
	private String orderId;
	/**
	 * Shown while the pay request runs; dismissed in onHanleMessage for codes 502 and 6001.
	 */
	private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_detail_order);
		mProgress = new ProgressDialog(this);

		mUserInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		orderId = getIntent().getStringExtra("orderId");
		initView();

		// Must run after initView: the response handler calls showData, which writes to the views
		// bound there and queries the database opened there.
		getOrderDetail(mUserInfo.getId(), mUserInfo.getToken(), orderId);
	}

	private void initView() {
		ImageView back = (ImageView) this
				.findViewById(com.lorrefen.life.consumer.R.id.btn_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				OrderDetailActivity.this.finish();
			}
		});

		TextView tvTitle = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_title);
		tvTitle.setText("订单详情");
		ImageView btnShare = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.btn_share);
		btnShare.setVisibility(View.GONE);

		lv_detail_order = (MyListView) this
				.findViewById(com.lorrefen.life.consumer.R.id.detail_order_goods_lv);
		tv_order_detail_order_num = (TextView) this
				.findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_order_num);
		tv_order_detail_order_state = (TextView) this
				.findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_order_state);
		tv_order_detail_order_pay = (TextView) this
				.findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_order_pay);
		tv_order_detail_order_totel = (TextView) this
				.findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_order_totel);
		tv_order_detail_order_time = (TextView) this
				.findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_order_time);
		tv_order_detail_order_sends_time = (TextView) this
				.findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_order_sends_time);
		tv_order_detail_order_wait = (TextView) this
				.findViewById(com.lorrefen.life.consumer.R.id.tv_wait);
		tv_detail_message = (TextView) this
				.findViewById(com.lorrefen.life.consumer.R.id.tv_detail_message);

		ivOrderDetailAddr = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_addr);
		tvOrderDetailUsrname = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_usrname);
		tvOrderDetailAddrTxt = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_addr_txt);
		tvOrderDetailAddrTxt2 = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_addr_txt2);
		tvOrderDetailPhoneTxt = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_phone_txt);
		img_order_detail_defaultAddr = (ImageView)findViewById(com.lorrefen.life.consumer.R.id.img_order_detail_defaultAddr);
		
		lnl_order_detail_pay_or_cancel = (LinearLayout)findViewById(com.lorrefen.life.consumer.R.id.lnl_order_detail_pay_or_cancel);
		// The pay/cancel bar stays hidden until showData decides from the order state which
		// button, if any, to show.
		lnl_order_detail_pay_or_cancel.setVisibility(View.GONE);
		tv_order_detail_cancel = (TextView)findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_cancel);
		tv_order_detail_confirm = (TextView)findViewById(com.lorrefen.life.consumer.R.id.tv_order_detail_confirm);
		tv_order_detail_confirm.setOnClickListener(this);
		tv_order_detail_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				delOrder(mUserInfo.getId(), mUserInfo.getToken(), orderId);
				
			}
		});
		
		// Opens local.db under DBManager.DB_PATH; getProvince and getArea query its t_area table,
		// and onDestroy closes it.
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "local.db", null);
		
		dbHelper = new DBManager(OrderDetailActivity.this);
		dbHelper.openDatabase();
	}

	private void showData(OrderDetail mOrder) {
		if (mOrder != null) {
			tv_order_detail_order_num.setText(mOrder.getOrderNo());
			// States outside 0 to 2, including 3 and 4 which drive the buttons below, still
			// display the default text used for state 0.
			String stateText = "未完成";
			if (mOrder.getState() == 0) {
				stateText = "未完成";
			} else if (mOrder.getState() == 1) {
				stateText = "已完成";
			} else if (mOrder.getState() == 2) {
				stateText = "待评价";
			}
			//支付方式     alipay-支付宝,wx-微信,upmp-银联
			if ("alipay".equals(mOrder.getPayChannel())) {
				tv_order_detail_order_pay.setText("支付宝");
			} else if ("wx".equals(mOrder.getPayChannel())) {
				tv_order_detail_order_pay.setText("微信");
			} else if ("upmp".equals(mOrder.getPayChannel())) {
				tv_order_detail_order_pay.setText("银联");
			}
			tv_order_detail_order_state.setText(stateText);
			tv_order_detail_order_totel.setText("￥"+mOrder.getTotAmount());
			tv_order_detail_order_time.setText(mOrder.getOrderTime());
			
			String deliveryTime = mOrder.getDeliveryTime();
			// A delivery time of "0" shows the no-limit text; any other value is shown as minutes,
			// e.g. "30" becomes "30分钟".
			tv_order_detail_order_sends_time.setText(deliveryTime.equals("0") ? "不限" : deliveryTime + "分钟");
			tv_order_detail_order_wait.setText(mOrder.getIsWait() == 1 ? "是": "否");
			tv_detail_message.setText(mOrder.getRemark());
			
			// The bar is made visible first and then narrowed: state 4 shows only cancel, 3 only
			// pay, 1 and 2 hide the whole bar, and any other state keeps the buttons' current
			// visibility.
			lnl_order_detail_pay_or_cancel.setVisibility(View.VISIBLE);
			if (mOrder.getState() == 4) {
				tv_order_detail_cancel.setVisibility(View.VISIBLE);
				tv_order_detail_confirm.setVisibility(View.GONE);
			} else if (mOrder.getState() == 2 || mOrder.getState() == 1) { //待评价, 已完成
				lnl_order_detail_pay_or_cancel.setVisibility(View.GONE);
			} else if (mOrder.getState() == 3) {
				tv_order_detail_cancel.setVisibility(View.GONE);
				tv_order_detail_confirm.setVisibility(View.VISIBLE);
			}
			
			
			// A fresh adapter over the order's goods list is attached each time showData runs.
			mGoodsAdapter = new OrderGoodsAdapter(this);
			mGoodsAdapter.setList(mOrder.getGoodsList());
			lv_detail_order.setAdapter(mGoodsAdapter);
			
			OrderAddress mOrderAddress = mOrder.getAddress();
			if(mOrderAddress != null){
				tvOrderDetailUsrname.setText(mOrderAddress.getContactMan());
				
				// For a code such as "110105", the first two characters "11" give the province,
				// the first four "1101" the city looked up among the province's children, and the
				// full six characters the district looked up among the city's children; a code of
				// length 4 or 5 yields province and city only, and length 2 or 3 the province
				// only.
				String codeStr = mOrderAddress.getAreaCode();
				if(codeStr != null && !codeStr.equals("")){
					String provinceCode = codeStr.substring(0, 2);
					String provinceStr = getProvince(provinceCode);
					String cityStr = "";
					String areaStr = "";
					// a province's own code has two digits and no city part
					if(codeStr.length() > 3){
						String cityCode = mOrderAddress.getAreaCode().substring(0, 4);
						cityStr = getArea(provinceCode, cityCode);
						if(mOrderAddress.getAreaCode().length()== 6){
							areaStr = getArea(cityCode, mOrderAddress.getAreaCode());
						}
					}
					tvOrderDetailAddrTxt.setText(provinceStr+cityStr+areaStr);
				}
				tvOrderDetailAddrTxt2.setText(mOrderAddress.getDetailAddress());
				tvOrderDetailPhoneTxt.setText(mOrderAddress.getContactTel());
				
				// Address types 1 and 2 each get their own icon; every other type gets a third.
				if (Integer.valueOf(mOrderAddress.getType()).intValue() == 1) {
					ivOrderDetailAddr.setImageResource(R.drawable.nsdk_drawable_rg_ic_get_return);
				} else if (Integer.valueOf(mOrderAddress.getType()).intValue() == 2) {
					ivOrderDetailAddr.setImageResource(R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_pressed);
				}else{
					ivOrderDetailAddr.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
				}
				
				// A defaultAddr of 1 shows the default-address badge; any other value hides it.
				if(Integer.valueOf(mOrderAddress.getDefaultAddr()).intValue() == 1){
					img_order_detail_defaultAddr.setVisibility(View.VISIBLE);
				}else{
					img_order_detail_defaultAddr.setVisibility(View.GONE);
				}
				
			}
			
		}
	}

	/**
	 * Requests the order detail with user id, token and order id. The reply must be JSON holding
	 * "result", "errorMsg" and "isValid"; getString and getBoolean throw JSONException if any is
	 * missing, and that exception is only printed, so the screen stays unfilled.
	 */
	private void getOrderDetail(String userId, String token, String orderId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("orderId", orderId);
		ColorfulRestClient.get("order!getOrderDetail.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject obj = new JSONObject(content);
							String txt = obj.getString("result");
							String errorMsg = obj.getString("errorMsg");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showLog2("----------mycontent:" + content);
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<OrderDetail>() {
								}.getType();
								// The "result" field is itself a JSON string describing an
								// OrderDetail, so Gson parses it a second time into the bean that
								// showData renders.
								mOrder = gson.fromJson(txt, type);
								showData(mOrder);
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
	 * Binds each OrderGoodsList item to a row showing its image, name, price and quantity.
	 */
	private class OrderGoodsAdapter extends AdapterBase<OrderGoodsList> {

		public OrderGoodsAdapter(Context context) {
			super(context);
		}

		@Override
		public View getViews(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
			// only when convertView is null, and a recycled row reuses the cached views instead of
			// searching for them again.
			if (convertView == null) {
				convertView = mInflater.inflate(
						com.lorrefen.life.consumer.R.layout.activity_detail_order_item, null);
				holder = new ViewHolder();
				holder.orderDetailImg = (ImageView) convertView
						.findViewById(com.lorrefen.life.consumer.R.id.order_detail_img);
				holder.orderDetailTitle = (TextView) convertView
						.findViewById(com.lorrefen.life.consumer.R.id.order_detail_title);
				holder.orderDetailPrice = (TextView) convertView
						.findViewById(com.lorrefen.life.consumer.R.id.order_detail_price);
				holder.orderDetailNum = (TextView) convertView
						.findViewById(com.lorrefen.life.consumer.R.id.order_detail_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderGoodsList ogl = getItem(position);
			holder.orderDetailTitle.setText(ogl.getName());
			holder.orderDetailPrice.setText(ogl.getPrice());
			holder.orderDetailNum.setText(ogl.getNum());
			imageLoader.displayImage(ogl.getImgUrl(), holder.orderDetailImg,
					options);
			return convertView;

		}

		private class ViewHolder {
			ImageView orderDetailImg;
			TextView orderDetailTitle;
			TextView orderDetailPrice;
			TextView orderDetailNum;
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the area database opened in initView.
		if(database != null){
			database.close();
		}
	}
	
	
	private SQLiteDatabase database;
	private DBManager dbHelper;
	/**
	 * Looks up a province name by exact code in t_area. If several rows match, the last row's NAME
	 * wins; with no match, or a failed query whose exception is swallowed and leaves the cursor
	 * null, it returns null.
	 */
	private String getProvince (String codeStr){
		String proviceStr = null;
		Cursor cur = null;
		try {
			cur = database.rawQuery("SELECT * FROM t_area t WHERE t.code=?",
					new String[] { codeStr });
		} catch (Exception e) {
		}
		String province = null;
		if (cur != null){
		if(cur.moveToFirst()) {
				do {
					province = cur.getString(cur.getColumnIndex("NAME"));
				} while (cur.moveToNext());
			}
			proviceStr = province;
			cur.close();
		}
		return  proviceStr;
	}
	
	/**
	 * Lists every t_area row whose PARENT_CODE is parentCodeStr and scans for the one whose CODE
	 * equals codeStr; for example parent "1101" with code "110105" returns that row's NAME. The
	 * cursor is closed on both the early return and the fall-through, and null is returned when no
	 * child matches or the query failed.
	 */
	private String getArea(String parentCodeStr, String codeStr) {
		String areaStr = null;
		Cursor cur = null;
		try {
			cur = database.rawQuery(
					"SELECT * FROM t_area WHERE  PARENT_CODE=?",
					new String[] { parentCodeStr });

		} catch (Exception e) {
		}
		if (cur != null){
			if (cur.moveToFirst()) {
				do {
					String areacode = cur.getString(cur.getColumnIndex("CODE"));
					if (areacode.equals(codeStr)) {
						String name = cur.getString(cur.getColumnIndex("NAME"));
						cur.close();
						return name;
					}
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return areaStr;
	}

	@Override
	public void onHanleMessage(Message msg) {
		switch (msg.what) {
		case 502:
			tv_order_detail_confirm.setOnClickListener(this);
			try {
				mProgress.dismiss();
				String result = (String) msg.obj;
				// A null or empty reply from the background post counts as a failed payment.
				if (result != null && result.length() > 0) {
					JSONObject obj = new JSONObject(result);
					// optBoolean yields false when "isValid" is absent, so a reply without it is
					// treated as a failure.
					boolean isValid = obj.optBoolean("isValid");
					if (isValid) {
						// If "result" is missing, optString returns an empty string and this
						// constructor throws JSONException; the catch only prints it, after the
						// progress dialog is already dismissed.
						JSONObject resultObj = new JSONObject(
								obj.optString("result"));
						Intent intent = new Intent();
						String packageName = getPackageName();
						// The target is resolved at run time as the .wxapi.WXPayEntryActivity
						// class inside this app's own package, and the charge object is passed to
						// it re-serialized as a JSON string.
						ComponentName componentName = new ComponentName(
								packageName, packageName
										+ ".wxapi.WXPayEntryActivity");
						intent.setComponent(componentName);
						intent.putExtra(
								"com.pingplusplus.android.PaymentActivity.CHARGE",
								resultObj.toString());
						// Started for result with REQUEST_CODE_PAYMENT so onActivityResult can
						// recognise the reply.
						startActivityForResult(intent, REQUEST_CODE_PAYMENT);
					} else {
						showToast("支付失败");
					}
				} else {
					showToast("支付失败");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case 6001:
			mProgress.dismiss();
			showToast("支付失败");
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) { //支付页面返回结果
			if (resultCode == Activity.RESULT_OK) {
				// The payment screen reports its outcome in the "pay_result" extra; a value
				// outside the four listed below produces no toast.
				String result = data.getExtras().getString("pay_result");
				/* 处理返回值 
				 * "success" - 支付成功 
				 * "fail"    - 支付失败 
				 * "cancel"  - 取消支付
				 * "invalid" - 未安装支付插件
				 */
				if(result.equals("success")){
					showToast("恭喜您，支付成功，工作人员将尽快为您安排配送");
				}else if(result.equals("fail")){
					showToast("支付失败");
				}else if(result.equals("cancel")){
					showToast("取消支付");
				}else if(result.equals("invalid")){
					showToast("请安装支付插件");
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				showToast("取消支付");
			}
		}
	}
	
	/**
	 * Asks the server to delete the order, using the same parameters and reply format as the
	 * detail request. On success it shows the server's "result" text, sends an empty message with
	 * what 9000 to the shared ColorfulHandler and closes this screen; otherwise it shows
	 * "errorMsg".
	 */
	private void delOrder(String userId, String token, String orderId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("orderId", orderId);
		ColorfulRestClient.get("order!delOrder.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject obj = new JSONObject(content);
							String txt = obj.getString("result");
							String errorMsg = obj.getString("errorMsg");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showNet("delOrder --->" + content);
							if (isTrue) {
								showToast(txt);
								ColorfulManager.getBean(ColorfulHandler.class).sendEmptyMessage(9000);
								OrderDetailActivity.this.finish();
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


	@Override
	public void onClick(View v) {
		// Only the pay button is routed here; the back and cancel buttons have their own
		// listeners.
		switch (v.getId()) {
		case com.lorrefen.life.consumer.R.id.tv_order_detail_confirm://立即支付
			if (orderId == null || orderId.length() <= 0) {
				showToast("支付失败");
			} else {
				// The dialog is shown before the thread starts and dismissed when the 502 or 6001
				// message is handled.
				mProgress.show();
				mProgress.setMessage("正在提交...");
				// The POST runs on a new thread so network work stays off the main thread; its
				// body is a one-element JSON array, e.g. order id "A12" is sent as [{"id":"A12"}].
				// The raw reply, possibly null, is posted as a message with what 502 rather than
				// touching views from this thread.
				new Thread() {
					@Override
					public void run() {
						String result = new HttpUrlCon().post(ColorfulRestClient.BASE_URL + "takeOrder",
								"[{\"id\":\"" + orderId + "\"}]");
						Message msg = new Message();
						msg.what = 502;
						msg.obj = result;
						ColorfulManager.getBean(ColorfulHandler.class).sendMessage(msg);
					}
				}.start();
			}
			break;

		default:
			break;
		}

	}

}
