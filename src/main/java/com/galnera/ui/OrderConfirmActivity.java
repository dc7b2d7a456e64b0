/*
 * Shows a checkout screen for the shop carts passed as JSON in the launching intent. The user
 * picks a delivery address, delivery time, payment channel, coupon and points deduction, and the
 * screen posts one order per cart to the server. The parsed carts feed both the list adapter and
 * every price total. setTotalPrice recomputes the payable amount whenever the points switch, a
 * coupon or a picker result changes. Addresses come from the cached list in showData on each
 * resume, or from the address picker through onActivityResult. The HTTP post runs on a worker
 * thread, and its reply returns to onHanleMessage as message 501.
 */
package com.galnera.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnera.adapter.AdapterBase;
import com.galnera.base.ColorfulHandler;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.AddressList;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.ShopCartInfo;
import com.galnera.bean.TakeOrder;
import com.galnera.bean.UserInfo;
import com.galnera.db.AddressCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvinex.utils.DBManager;
import com.elvinex.utils.HttpUrlCon;
import com.elvinex.utils.LogUtil;
import com.elvinex.utils.Utils;
import com.elvinex.widget.MyListView;
import com.elvinex.widget.SlideSwitch;
import com.zf.iosdialog.widget.ActionSheetDialog;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 类功能说明： 确认订单页
 * 
 */

public class OrderConfirmActivity extends BaseActivity implements
		SlideSwitch.SlideListener {

	private TextView orderConfirmSubmit; // 支付
	private MyListView lvOrderConfirm;// 订单列表
	private ProgressDialog mProgress;
	private TextView order_confrim_totalprice; // 总价
	private ImageView ivOrderDetailAddr; // 地址logo
	private TextView tvOrderDetailUsrname; // 收货人
	private TextView tvOrderDetailAddrTxt; // 地址简略
	private TextView tvOrderDetailAddrTxt2; // 地址详细
	private TextView tvOrderDetailPhoneTxt; // 收货人电话
	private ImageView order_confirm_img_default;
	private EditText et_order_confirm_remark;
	private RelativeLayout rl_order_detail_send_time;
	/**
	 * Flattened goods of all carts; calculate and myCalculate each clear and refill it before
	 * summing, so it never accumulates duplicates.
	 */
	private List<ShopCartGoods> mShopCartGoods = new ArrayList<ShopCartGoods>();
	private RelativeLayout order_confirm_rl_pay_way;// 支付方式
	private TextView order_confirm_tv_pay_way;// 支付方式
	/**
	 * Payment channel code sent as payChannel; the default matches the label set in initView, and
	 * selectPayWay replaces it with one of four codes.
	 */
	private String payWayStr = "alipay";
	private TextView tv_order_detail_send_time;
	/**
	 * Delivery window in minutes from showDialog: 0 for no limit, or 20, 40 or 60; submitted as a
	 * string.
	 */
	private int deliveryTime = 0;
	private RelativeLayout rl_order_detail_coupon;
	private TextView order_confirm_tv_youhui;
	private TextView order_confirm_coupon_price;
	/**
	 * Coupon face value as text, used in labels; fl_coupon_faceValue holds the parsed number that
	 * setTotalPrice subtracts.
	 */
	private String coupon_faceValue = "0";
	private float fl_coupon_faceValue = 0;
	private SlideSwitch order_Confirm_SlideSwitch;
	private TextView order_confirm_dikou;
	private TextView order_confirm_yunfei ;
	private SQLiteDatabase database;
	/**
	 * 1 while the points switch is on, 0 while off; both setTotalPrice and submitOrder read it.
	 */
	private int slideSwitchType = 0;
	/**
	 * Minimum order amount of the chosen coupon as text; fl_condition holds its parsed value.
	 */
	private String condition;
	private TextView order_confirm_total;
	/**
	 * Non-empty only while a coupon applies; setTotalPrice resets it to "" when the total misses
	 * the condition, and submitOrder then leaves the coupon out.
	 */
	private String coupon_id;
	/**
	 * Set to 1 when the address picker returns, so the next showData skips redrawing the views
	 * onActivityResult just filled; showData resets it to 0.
	 */
	private int isFromAddress;
	private AddressList mAddress;
	private RelativeLayout rl_wait;
	/**
	 * 1 by default and whenever the delivery time returns to no limit; the checkbox toggles it
	 * between 1 and 0.
	 */
	private int isWait = 1;
	private CheckBox waitBox;
	private UserInfo mUserInfo;
	private String ordersJson;
	private AddressList addressList;
	private String shopId;

	/**
	 * 1 selects the direct-reduction coupon label; any other value selects the threshold label.
	 */
	private int coupon_type;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_confirm);
		// User info is read once here; the id, token, score and invitor code used later all come
		// from this snapshot.
		mUserInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so an address edited or deleted in other screens is reflected on
		// return.
		showData();
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("订单确认");
		ImageView btn_share = (ImageView) findViewById(R.id.btn_share);
		btn_share.setVisibility(View.GONE);

		// The carts arrive as a JSON string extra "shopCart"; the resulting list drives the
		// adapter, both totals and the submitted orders.
		Gson gson = new Gson();
		Type type = new TypeToken<List<ShopCartInfo>>() {
		}.getType();

		mShopCarts = gson.fromJson(getIntent().getStringExtra("shopCart"), type);

		findViewById(R.id.order_confirm_select_address).setOnClickListener(
				new OrderConfirmOnClickListenerImpl());
		lvOrderConfirm = (MyListView) findViewById(R.id.order_confirm_goods_lv);
		OrderConfirmAdapter mOrderConfirmAdapter = new OrderConfirmAdapter(this);
		mOrderConfirmAdapter.setList(mShopCarts);
		lvOrderConfirm.setAdapter(mOrderConfirmAdapter);
		orderConfirmSubmit = (TextView) findViewById(R.id.order_confirm_submit);
		order_confrim_totalprice = (TextView) findViewById(R.id.order_confrim_totalprice);
		order_confirm_total = (TextView) findViewById(R.id.order_confirm_total);

		orderConfirmSubmit.setOnClickListener(new OrderConfirmOnClickListenerImpl());
		ivOrderDetailAddr = (ImageView) findViewById(R.id.tv_order_detail_addr);
		tvOrderDetailUsrname = (TextView) findViewById(R.id.tv_order_detail_usrname);
		tvOrderDetailAddrTxt = (TextView) findViewById(R.id.tv_order_detail_addr_txt);
		tvOrderDetailAddrTxt2 = (TextView) findViewById(R.id.tv_order_detail_addr_txt2);
		tvOrderDetailPhoneTxt = (TextView) findViewById(R.id.tv_order_detail_phone_txt);
		order_confirm_img_default = (ImageView) findViewById(R.id.order_confirm_img_default);
		et_order_confirm_remark = (EditText) findViewById(R.id.et_order_confirm_remark);

		// local.db under DBManager.DB_PATH is opened directly for the area-name queries in
		// getProvince and getArea; onDestroy closes it.
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "local.db", null);
		dbHelper = new DBManager(this);
		dbHelper.openDatabase();

		rl_order_detail_send_time = (RelativeLayout) findViewById(R.id.rl_order_detail_send_time);
		rl_order_detail_send_time
				.setOnClickListener(new OrderConfirmOnClickListenerImpl());
		
		rl_wait = (RelativeLayout) findViewById(R.id.rl_wait);
		waitBox = (CheckBox) findViewById(R.id.cb_wait);
		// The checkbox only changes the submitted wait flag; it does not affect prices.
		waitBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isWait = isChecked ? 1 : 0;
			}
		});

		order_confirm_rl_pay_way = (RelativeLayout) findViewById(R.id.order_confirm_rl_pay_way);
		order_confirm_rl_pay_way
				.setOnClickListener(new OrderConfirmOnClickListenerImpl());
		order_confirm_tv_pay_way = (TextView) findViewById(R.id.order_confirm_tv_pay_way);
		order_confirm_tv_pay_way.setText("支付宝");
		tv_order_detail_send_time = (TextView) findViewById(R.id.tv_order_detail_send_time);

		rl_order_detail_coupon = (RelativeLayout) findViewById(R.id.rl_order_detail_coupon);
		rl_order_detail_coupon
				.setOnClickListener(new OrderConfirmOnClickListenerImpl());

		order_Confirm_SlideSwitch = (SlideSwitch) findViewById(R.id.order_Confirm_SlideSwitch);
		order_Confirm_SlideSwitch.setSlideListener(this);

		order_confirm_tv_youhui = (TextView) findViewById(R.id.order_confirm_tv_youhui);
		order_confirm_coupon_price = (TextView) findViewById(R.id.order_confirm_coupon_price);
		order_confirm_dikou = (TextView) findViewById(R.id.order_confirm_dikou);
		order_confirm_yunfei = (TextView) findViewById(R.id.order_confirm_yunfei);
		
		// calculate writes the subtotal into both labels, then setTotalPrice overwrites
		// order_confirm_total with the payable amount.
		calculate();
		setTotalPrice();
	}

	private List<ShopCartInfo> mShopCarts;

	private float total_amount = 0.0f;
	private float fl_condition = 0.0f;

	/**
	 * Sums price times quantity over every goods item of every cart. For example, "12.50" × "2"
	 * plus "3" × "1" is shown as "￥28.00".
	 */
	private void calculate() {
		mShopCartGoods.clear();
		for (ShopCartInfo cart : mShopCarts) {
			mShopCartGoods.addAll(cart.getGoodsList());
		}
		for (ShopCartGoods goods : mShopCartGoods) {
			total_amount += Float.parseFloat(goods.getPrice())
					* Integer.parseInt(goods.getNum());
		}

		order_confrim_totalprice.setText("￥"
				+ String.format("%.2f", total_amount));
		order_confirm_total.setText("￥"
				+ String.format("%.2f", total_amount));

	}

	/**
	 * Decides which address to show. It keeps the current mAddress if its id is still in the
	 * cache; otherwise it falls back to the first cached address marked default "1", or to none.
	 */
	private void showData() {
		LogUtil.showLog2("aaaaaa");

		boolean addressCached = false;
		List<AddressList> mAddressLists = ColorfulManager.getBean(AddressCache.class).getAddressCache();

		if (mAddressLists != null) {
			for (AddressList mAddressList : mAddressLists) {
				if (mAddress == null && "1".equals(mAddressList.getDefaultAddr())) {
					mAddress = mAddressList;
					LogUtil.showLog2("bbbbbbb");
				}
				// While mAddress is still null, getId throws and the catch skips the comparison
				// for that entry.
				try {
					if (mAddressList.getId().equals(mAddress.getId())) {
						addressCached = true;
					}
				} catch (Exception e) {
				}

			}
		}

		// An address no longer in the cache is dropped, so submitOrder will refuse to submit until
		// one is chosen again.
		if (!addressCached) {
			mAddress = null;
		}

		// Skipped once after the picker returns, because onActivityResult already drew that
		// address.
		if (isFromAddress == 0) {
			if (null != mAddress) {
				ivOrderDetailAddr.setVisibility(View.VISIBLE);
				order_confirm_img_default.setVisibility(View.VISIBLE);
				LogUtil.showLog2("cccccccc");
				tvOrderDetailUsrname.setText(mAddress.getContactMan());
				String codeStr = mAddress.getAreaCode();

				// Area codes nest by prefix. For "110105", the province is "11" and the city is
				// "1101", looked up among the children of "11". The district is "110105", looked
				// up among the children of "1101".
				if (codeStr != null && !codeStr.equals("")) {
					String provinceCode = codeStr.substring(0, 2);
					String provinceStr = getProvince(provinceCode);
					String cityStr = "";
					String areaStr = "";
					// a province's own code has two digits and no city part
					if (codeStr.length() > 3) {
						String cityCode = mAddress.getAreaCode().substring(0, 4);
						cityStr = getArea(provinceCode, cityCode);
						if (mAddress.getAreaCode().length() == 6) {
							areaStr = getArea(cityCode, mAddress.getAreaCode());
						}
					}
					tvOrderDetailAddrTxt.setText(provinceStr + cityStr
							+ areaStr);
				}
				tvOrderDetailAddrTxt2.setText(mAddress.getDetailAddress());
				tvOrderDetailPhoneTxt.setText(mAddress.getContactTel());

				// Address type 1, type 2 and any other value each get their own icon.
				if (mAddress.getType() == 1) {
					ivOrderDetailAddr
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
				} else if (mAddress.getType() == 2) {
					ivOrderDetailAddr

							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_pressed);
				} else {
					ivOrderDetailAddr
							.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
				}
			} else {
				LogUtil.showLog2("ddddddd");
				tvOrderDetailUsrname.setText("");
				tvOrderDetailAddrTxt.setText("请选择收货地址");
				tvOrderDetailAddrTxt2.setText("");
				tvOrderDetailPhoneTxt.setText("");
				ivOrderDetailAddr.setVisibility(View.GONE);
				order_confirm_img_default.setVisibility(View.GONE);
			}
		}

		// Cleared so the next resume redraws from the cache.
		isFromAddress = 0;
	}

	/**
	 * The list index maps to minutes. "No limit" hides the wait option and forces isWait to 1; the
	 * timed choices show it and keep the checkbox's value.
	 */
	private void showDialog() {
		new AlertDialog.Builder(this).setTitle("请选择")
				.setItems(new String[] { "不限", "20分钟", "40分钟", "60分钟" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									deliveryTime = 0;
									tv_order_detail_send_time.setText("不限");
									rl_wait.setVisibility(View.GONE);
									isWait = 1;
									break;
								case 1:
									deliveryTime = 20;
									tv_order_detail_send_time.setText("20分钟");
									rl_wait.setVisibility(View.VISIBLE);
									break;
								case 2:
									deliveryTime = 40;
									tv_order_detail_send_time.setText("40分钟");
									rl_wait.setVisibility(View.VISIBLE);
									break;
								case 3:
									deliveryTime = 60;
									tv_order_detail_send_time.setText("60分钟");
									rl_wait.setVisibility(View.VISIBLE);
									break;
								default:
									deliveryTime = 0;
									tv_order_detail_send_time.setText("不限");
									rl_wait.setVisibility(View.GONE);
									isWait = 1;
									break;
								}
							}
						}).show();
	}

	// 选择支付方式
	private void selectPayWay() {
		// Each item sets the channel code and its label together so they stay in step; cancelling
		// the sheet keeps the previous choice.
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(
						"支付宝",
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								payWayStr = "alipay";
								order_confirm_tv_pay_way.setText("支付宝");
							}
						})
				.addSheetItem(
						"微信",
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								payWayStr = "wx";
								order_confirm_tv_pay_way.setText("微信");
							}
						})
				.addSheetItem(
						"银联",
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								payWayStr = "upmp";
								order_confirm_tv_pay_way.setText("银联");
							}
						})
				.addSheetItem(
						"我的钱包",
						ActionSheetDialog.SheetItemColor.Blue,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								payWayStr = "balance";
								order_confirm_tv_pay_way.setText("我的钱包");
							}
						}).show();
	}

	/**
	 * Builds one TakeOrder per cart. All orders share the user, address, coupon, time, channel,
	 * remark, points and wait flag, and differ only in their goods list.
	 */
	private void submitOrder() {
		List<TakeOrder> orderList = new ArrayList<TakeOrder>();
		for (ShopCartInfo cart : mShopCarts) {
			TakeOrder mTakeOrder = new TakeOrder();
			mTakeOrder.setOrderUserId(mUserInfo.getId());
			// A missing address stops the whole submission before any request is made.
			if (mAddress == null) {
				showToast("地址不能为空，请选择配送地址");
				return;
			}
			mTakeOrder.setAddressId(mAddress.getId());
			if (coupon_id != null && !coupon_id.equals("")) {
				mTakeOrder.setCouponId(coupon_id);
			}
			mTakeOrder.setDeliveryTime(String.valueOf(deliveryTime));
			mTakeOrder.setFrom("1");
			mTakeOrder.setInviteCode(mUserInfo.getInvitorCode());
			mTakeOrder.setPayChannel(payWayStr);

			// An empty remark leaves the field unset; otherwise the text goes through
			// Utils.encodeZNString first.
			String remark = et_order_confirm_remark.getText().toString();
			if (!"".equals(remark)) {
				mTakeOrder.setRemark(Utils.encodeZNString(remark));
			}

			// Sends at most 50 points, matching setTotalPrice's cap of ￥5 at 0.1 per point; with
			// 30 points, "30" is sent and ￥3 deducted.
			if (slideSwitchType == 1) {
				if (mUserInfo.getScore() >= 50) {
					mTakeOrder.setScore("50");
				} else {
					mTakeOrder.setScore(mUserInfo.getScore()+"");
				}
			}
			mTakeOrder.setIsWait(isWait);
			mTakeOrder.setToken(mUserInfo.getToken());
			mTakeOrder.setGoodsList(cart.getGoodsList());
			orderList.add(mTakeOrder);
		}
		// Serialized into a field so the worker thread can read it.
		ordersJson = new Gson().toJson(orderList);
		mProgress = new ProgressDialog(OrderConfirmActivity.this);
		mProgress.show();
		mProgress.setMessage("正在提交...");

		// The post runs off the calling thread; its reply, possibly empty, goes to the shared
		// ColorfulHandler as message 501.
		new Thread() {

			@Override
			public void run() {
				String result = new HttpUrlCon().post(
						ColorfulRestClient.BASE_URL + "takeOrder",
						ordersJson);

				Message msg = new Message();
				msg.what = 501;
				msg.obj = result;
				ColorfulManager.getBean(ColorfulHandler.class).sendMessage(msg);
			}
		}.start();
	}

	/**
	 * For 501, an empty reply shows a failure toast. A reply with isValid true shows "result",
	 * opens TabHostActivity with pay=true and finishes. Otherwise it shows "errorMsg". A JSON
	 * parse error is only printed, after the dialog has already been dismissed.
	 */
	@Override
	public void onHanleMessage(Message msg) {
		switch (msg.what) {
		case 501:// 提交订单结果
			mProgress.dismiss();
			String result = (String) msg.obj;
			try {
				if (result != null && result.length() > 0) {
					JSONObject obj = new JSONObject(result);
					boolean isValid = obj.optBoolean("isValid");
					if (isValid) {
						showToast(obj.optString("result"));
						Intent mIntent = new Intent(this, TabHostActivity.class);
						mIntent.putExtra("pay", true);
						startActivity(mIntent);
						finish();

					} else {
						showToast(obj.optString("errorMsg"));
					}
				} else {
					showToast("支付失败");

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		// Carries error text in obj and closes the submit dialog.
		case 6001:// 错误信息
			mProgress.dismiss();
			showToast((String) msg.obj);
			break;
		default:
			break;
		}

	}

	private String codeId;

	/**
	 * Both pickers are started with request code 100, so they are told apart by resultCode: 20 for
	 * an address, 999 for a coupon.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (20 == resultCode) {
			isFromAddress = 1;
			mAddress = new AddressList();
			// The address is rebuilt from the extras, and its summary line shows the picker's
			// "city" text instead of names looked up by area code.
			mAddress.setAreaCode(data.getExtras().getString("AreaCode"));
			mAddress.setContactMan(data.getExtras().getString("ContactMan"));
			mAddress.setContactTel(data.getExtras().getString("ContactTel"));
			mAddress.setDetailAddress(data.getExtras().getString(
					"DetailAddress"));
			mAddress.setId(data.getExtras().getString("id"));
			mAddress.setType(data.getExtras().getInt("Type"));
			mAddress.setDefaultAddr(data.getExtras().getString("DefaultAddr"));
			mAddress.setAddTime(data.getExtras().getString("AddTime"));

			tvOrderDetailUsrname.setText(data.getExtras().getString(
					"ContactMan"));
			tvOrderDetailAddrTxt.setText(data.getExtras().getString("city"));
			tvOrderDetailAddrTxt2.setText(data.getExtras().getString(
					"DetailAddress"));
			tvOrderDetailPhoneTxt.setText(data.getExtras().getString(
					"ContactTel"));
			codeId = data.getExtras().getString("id");
			// DefaultAddr must be a numeric string; "1" shows the default badge.
			if (Integer.valueOf(data.getExtras().getString("DefaultAddr")) == 1) {
				order_confirm_img_default.setVisibility(View.VISIBLE);
			} else {
				order_confirm_img_default.setVisibility(View.GONE);
			}
			ivOrderDetailAddr.setVisibility(View.VISIBLE);
			if (data.getExtras().getInt("Type") == 1) {
				ivOrderDetailAddr
						.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_get_return);
			} else if (data.getExtras().getInt("Type") == 2) {
				ivOrderDetailAddr
						.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_bg_fullview_prj_right_pressed);
			} else {
				ivOrderDetailAddr
						.setImageResource(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_turn_via_1_s);
			}
		} else if (999 == resultCode) {
			// Face value and condition are parsed only when non-empty, so an empty one leaves the
			// previous number in place.
			condition = data.getExtras().getString("condition");
			coupon_faceValue = data.getExtras().getString("faceValue");
			if (coupon_faceValue != null && !coupon_faceValue.equals("")) {
				fl_coupon_faceValue = Float.valueOf(coupon_faceValue);
			}
			coupon_id = data.getExtras().getString("coupon_id");
			coupon_type = data.getExtras().getInt("type");
			if (condition != null && !condition.equals("")) {
				fl_condition = Float.valueOf(condition);
			}

		}

		// Runs for every result, including a cancelled picker, so the totals reflect the current
		// state.
		setTotalPrice();
	}

	private DBManager dbHelper;

	// 通过code查询省
	private String getProvince(String codeStr) {
		String provinceStr = null;
		Cursor cur = null;
		try {
			cur = database.rawQuery("SELECT * FROM t_area t WHERE t.code=?",
					new String[] { codeStr });
		} catch (Exception e) {
		}
		if (null != cur) {
			if (cur.moveToFirst()) {
				do {
					provinceStr = cur
							.getString(cur.getColumnIndex("NAME"));
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return provinceStr;
	}

	// 通过父级代码和当前代码查询下级地址
	private String getArea(String parentCodeStr, String codeStr) {
		String areaStr = null;
		Cursor cur = null;
		try {
			cur = database.rawQuery("SELECT * FROM t_area WHERE  PARENT_CODE=?",
					new String[] { parentCodeStr });
		} catch (Exception e) {
		}
		if (null != cur) {
			if (cur.moveToFirst()) {
				do {
					String tempCodeStr = cur.getString(cur
							.getColumnIndex("CODE"));
					if (tempCodeStr.equals(codeStr)) {
						areaStr = cur.getString(cur
								.getColumnIndex("NAME"));
						return areaStr;
					}

				} while (cur.moveToNext());
			}
			cur.close();
		}
		return areaStr;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		database.close();
	}

	// 订单列表适配器
	private class OrderConfirmAdapter extends AdapterBase<ShopCartInfo> {

		public OrderConfirmAdapter(Context context) {
			super(context);

		}

		@Override
		public View getViews(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.adapter_order_goods_list, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_shop_name);
				holder.goodsLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_goodsList);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShopCartInfo cart = getItem(position);
			holder.nameView.setText(cart.getShopName());

			List<ShopCartGoods> goodsList = cart.getGoodsList();
			if (goodsList == null || goodsList.size() <= 0) {
				return convertView;
			}
			// Cleared because a recycled row still holds the goods of the cart it showed before.
			holder.goodsLayout.removeAllViews();
			for (ShopCartGoods goods : goodsList) {
				// Each goods row is inflated fresh. Its line total is the raw float product, so
				// price "2.5" × num "3" shows "￥7.5".
				View view = mInflater.inflate(
						R.layout.activity_order_confirm_item, null);
				((TextView) view.findViewById(R.id.order_detail_title))
						.setText(goods.getName());
				ImageView orderDetailImg = (ImageView) view
						.findViewById(R.id.order_detail_img);
				((TextView) view.findViewById(R.id.order_detail_price))
						.setText("￥" + goods.getPrice());
				((TextView) view.findViewById(R.id.order_detail_num))
						.setText("x" + goods.getNum());
				((TextView) view.findViewById(R.id.order_detail_total))
						.setText("￥"
								+ (Float.valueOf(goods.getPrice()) * Integer
										.valueOf(goods.getNum())));
				imageLoader.displayImage(goods.getImgUrl(), orderDetailImg,
						options);
				holder.goodsLayout.addView(view);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
			LinearLayout goodsLayout;
		}
	}

	private final static int REQUEST_CODE_PAYMENT = 1;

	/**
	 * Shared by five views and dispatched on view id; both pickers get an extra marking the order
	 * screen as the caller.
	 */
	private class OrderConfirmOnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_confirm_select_address:
				Intent intent = new Intent();
				intent.setClass(OrderConfirmActivity.this,DeliveryAddressListActivity.class);
				 intent.putExtra("fromOrder", "fromOrder");
				OrderConfirmActivity.this.startActivityForResult(intent, 100);
				break;
			case R.id.order_confirm_submit:
				submitOrder();
				break;
			case R.id.order_confirm_rl_pay_way:
				selectPayWay();
				break;
			case R.id.rl_order_detail_send_time:
				showDialog();
				break;
			case R.id.rl_order_detail_coupon:
				// 选择优惠券
				Intent intent_coupon = new Intent();
				intent_coupon.setClass(OrderConfirmActivity.this,
						CouponActivity.class);
				intent_coupon.putExtra("fromorder", "fromorder");
				OrderConfirmActivity.this
						.startActivityForResult(intent_coupon, 100);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public void open() {
		// The switch state is recorded first, so the recalculation below reflects it.
		slideSwitchType = 1;

		// With zero points, a toast shows and the switch is set back off; the recalculation then
		// deducts 0 points.
		if (mUserInfo.getScore() == 0) {
			showToast("您的积分为0，购买商品有机会获得积分");
			order_Confirm_SlideSwitch.setState(false);
		}
		setTotalPrice();
	}

	@Override
	public void close() {
		slideSwitchType = 0;
		setTotalPrice();
	}

	// 设置总价
	private void setTotalPrice() {

		total_amount = myCalculate();

		if (slideSwitchType == 1) {
			if (mUserInfo.getScore() >= 50) {
				order_confirm_dikou.setText("￥5");
				total_amount -= 5;
			} else {
				order_confirm_dikou.setText("￥" + mUserInfo.getScore() * 0.1);
				total_amount -= mUserInfo.getScore() * 0.1;
			}
		} else {
			order_confirm_dikou.setText("￥0");
			total_amount = myCalculate();
		}
		if (coupon_id != null && !coupon_id.equals("")) {
			// The condition is checked after the points deduction. Failing it clears the coupon id
			// and condition, so the coupon must be picked again.
			if (fl_condition <= total_amount) {
				if(coupon_type == 1){
					order_confirm_tv_youhui.setText("直减"+coupon_faceValue);
				}else{
					order_confirm_tv_youhui.setText("满" + condition + "减" + coupon_faceValue);
				}
				order_confirm_coupon_price.setText("￥" + coupon_faceValue);
				total_amount -= fl_coupon_faceValue;
			} else {
				coupon_id = "";
				order_confirm_tv_youhui.setText("");
				order_confirm_coupon_price.setText("￥0");
				condition = "";
				showToast("当前订单总价未满足该优惠券使用条件");
			}
		}
		
		// The delivery fee is decided on the amount after points and coupon.
		if(total_amount<69){
			order_confirm_yunfei.setText("￥8");
			 total_amount +=8;
			 LogUtil.showLog2("-----total_amount:"+total_amount);
		} else {
			order_confirm_yunfei.setText("￥0");
		}
		

		if (total_amount < 0) {
			order_confirm_total.setText("￥0");
		} else {
			order_confirm_total.setText("￥"
					+ String.format("%.2f", total_amount));
		}
	}

	/**
	 * Same sum as calculate but into a local total. Goods whose price or quantity fails to parse
	 * add nothing, because the exception is swallowed.
	 */
	private float myCalculate() {
		mShopCartGoods.clear();
		for (ShopCartInfo cart : mShopCarts) {
			mShopCartGoods.addAll(cart.getGoodsList());
		}
		float total_price = 0.0f;
		for (ShopCartGoods goods : mShopCartGoods) {
			try {
				total_price += Float.parseFloat(goods.getPrice())
						* Integer.parseInt(goods.getNum());
			} catch (Exception e) {
			}
		}
		return total_price;
	}

}
