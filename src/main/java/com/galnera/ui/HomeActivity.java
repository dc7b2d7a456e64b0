/*
 * Runs the app's home screen: a paged grid of top-level goods categories, a delivery-address
 * label, a search box, scan and share buttons, and a draggable cart badge. onCreate asks the
 * server for the latest version, registers a receiver for address changes, builds the views, and
 * fills the category pager from the cache or from the network. When the application flag asks for
 * it, onCreate also starts locating. The first fix that has an address fills LocationCache, turns
 * place names into codes through getCode, and may offer showChangeDialog to move the CityCache
 * selection to the located area. getCode reads the area database that initLocation opens, so
 * locating must start before any lookup. The badge count comes from the cart cache in initView and
 * onResume, and from SEND_DIAN messages.
 */
package com.galnera.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baozi.Zxing.CaptureActivity;
import com.galnera.adapter.HomeAdapter;
import com.galnera.base.ColorfulApplication;
import com.galnera.base.ColorfulManager;
import com.galnera.base.ShopCartManager;
import com.galnera.base.UmengSocialManager;
import com.galnera.bean.Category;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.UserInfo;
import com.galnera.bean.VersionInfo;
import com.galnera.config.Constants;
import com.galnera.db.CategoryCache;
import com.galnera.db.CityCache;
import com.galnera.db.LocationCache;
import com.galnera.db.ShopCartCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DBManager;
import com.elvinex.utils.DialogUtil;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.DefinedScrollView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

	public static final String SHARE = "com.umeng.share";
	final UMSocialService mController = UMServiceFactory.getUMSocialService(SHARE);// 获取友盟实例
	private LinearLayout mLinearLayout;// 页面容器
	private DefinedScrollView pager;

	/**
	 * Top-level categories, those whose parentId is "0" or empty, in the order they are added;
	 * setLoading or loadData fills it and showView pages it. It is only appended to, never
	 * cleared.
	 */
	private List<Category> oneClassify = new ArrayList<Category>();

	/**
	 * Full category list of every level, taken from the cache or the last network load; being
	 * static, it is shared across instances and outlives this activity.
	 */
	public static List<Category> categoryList = new ArrayList<Category>();

	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Lets the listener's one-time work (caching codes, the switch dialog, stopping the client)
	 * run only for the first fix that has an address.
	 */
	private boolean isFirstLoc = true;
	private LinearLayout.LayoutParams param;
	/**
	 * Installed version code, read in onCreate; compareVersion compares it with the server's.
	 */
	private int versionCode;

	private TextView delivery_address;
	private ImageView scanningImg;
	private ImageView shareImg;
	private LinearLayout ll_act_home_delivery_address;

	private HomeActivity context;
	private String myAddress;
	/**
	 * Last fix with an address; the OK handler of showChangeDialog reads province, city and
	 * district from it.
	 */
	private BDLocation location;
	private AdressReceiver receiver;

	/**
	 * Raw screen position of the previous touch event while dragging, so each move adds only the
	 * change since the last event.
	 */
	private int lastX;
	private int lastY;
	private LinearLayout llMove;
	private TextView tvDian;

	/**
	 * Top and bottom of the badge after the last move, reused on release so snapping to a side
	 * keeps the vertical position.
	 */
	private int lastT;
	private int lastB;

	/**
	 * Raw screen positions at touch-down (x1, y1) and release (x2, y2), used to tell a tap from a
	 * drag.
	 */
	private float x1;
	private float x2;
	private float y1;
	private float y2;
	private DBManager dbHelper;
	private SQLiteDatabase database;

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// A fix without an address (failed or network-only) is skipped like no fix; the next
			// one is awaited.
			if (location == null || location.getAddrStr() == null) {
				return;
			}
			// Stored first so that a later tap on OK in the switch dialog can read this fix.
			context.setLocation(location);
			myAddress = location.getAddrStr();
			// Cuts the leading province+city from the full address so the label shows only the
			// rest, e.g. province "A", city "B", address "AB Road 1" gives " Road 1". replaceFirst
			// treats the pattern as a regular expression.
			myAddress = myAddress.replaceFirst(location.getProvince()
					+ location.getCity(), "");
			if (isFirstLoc) {
				// Each name is turned into a code through getCode against the t_area table; a name
				// with no row gives a null code.
				ColorfulManager.getBean(LocationCache.class)
						.setLocateProvinceCode(getCode(location.getProvince()));
				ColorfulManager.getBean(LocationCache.class).setLocateProvince(
						location.getProvince());
				ColorfulManager.getBean(LocationCache.class).setLocateCityCode(
						getCode(location.getCity()));
				ColorfulManager.getBean(LocationCache.class).setLocateCity(
						location.getCity());

				ColorfulManager.getBean(LocationCache.class)
						.setLocateAreaCode(getCode(location.getDistrict()));
				ColorfulManager.getBean(LocationCache.class).setLocateArea(
						location.getDistrict());

				ColorfulManager.getBean(LocationCache.class).setLongitudeCache(
						String.valueOf(location.getLongitude()));
				ColorfulManager.getBean(LocationCache.class).setLatitudeCache(
						String.valueOf(location.getLatitude()));

				// The untrimmed address and the coordinates are also saved in the private
				// preferences file "test".
				SharedPreferences mySharedPreferences = context
						.getSharedPreferences("test", Context.MODE_PRIVATE);
				mySharedPreferences
						.edit()
						.putString("LATITUDE",
								String.valueOf(location.getLatitude()))
						.putString("LONGITUDE",
								String.valueOf(location.getLongitude()))
						.putString("ADDRESS", location.getAddrStr()).commit();
				// The label still shows the CityCache selection here (city+area), so a mismatch
				// with the located city+district, e.g. "BX" against "BY", offers to switch.
				String currentCity = location.getCity() + location.getDistrict();
				String deliveryCity = delivery_address.getText().toString();
				if (!currentCity.equals(deliveryCity)) {
					showChangeDialog();
				}
				// Clearing the flag keeps later onCreate calls from starting location again, and
				// stopping the client ends the 3-second repeat.
				ColorfulApplication.isLoaction = false;
				stopLocation();
				// The trimmed address replaces the label only after the comparison above.
				delivery_address.setText(myAddress);
				isFirstLoc = false;
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	boolean canSearch = true;// 是否可以搜索

	/**
	 * Registered in onCreate and unregistered in onDestroy; on the address action it rebuilds the
	 * label from the current CityCache city and area.
	 */
	class AdressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent data) {
			String area = ColorfulManager.getBean(CityCache.class).getArea();
			String city = ColorfulManager.getBean(CityCache.class).getCity();
			if (data.getAction().equals("com.action.address")) {
				delivery_address.setText(city + area);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.activity_home);
		try {
			// getVersionInfo sits inside the try, so no version request is sent when the package
			// lookup fails.
			versionCode = this.getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_CONFIGURATIONS).versionCode;
			getVersionInfo("android");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		context = HomeActivity.this;
		receiver = new AdressReceiver();
		registerReceiver(receiver, new IntentFilter("com.action.address"));
		initView();

		// Runs after initView because showView's page listener uses llMove, which initView finds.
		setLoading();

		// 初始化购物车中商品
		ShopCartManager.getShopCartCount();

		// The listener clears this flag after the first address fix, so later creations skip
		// locating.
		if (ColorfulApplication.isLoaction) {
			initLocation();
		}
		move();

	}

	/**
	 * 移动控件事件
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void move() {

		final RelativeLayout rl_home_dian = (RelativeLayout) findViewById(R.id.rl_home_dian);

		final FrameLayout fl_home_content = (FrameLayout) findViewById(R.id.fl_home_content);

		// Drags the badge inside fl_home_content, keeps it within the container's bounds, and on
		// release either treats the gesture as a tap that opens the cart or snaps the badge to the
		// nearer side edge.
		rl_home_dian.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int mActivityHeight;
				int mActivityWidth;

				int action = event.getAction();
				// The container size is read on every event, so the bounds follow any change of
				// layout.
				mActivityWidth = fl_home_content.getWidth();

				mActivityHeight = fl_home_content.getHeight();
				Log.i("TAG", "Touch:" + action);

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					x1 = event.getRawX();
					y1 = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Raw coordinates are used because the view itself moves; the change is added
					// to all four edges, so the size stays the same.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;

					// Clamps each edge and moves the opposite edge with it to keep the width and
					// height, e.g. a 100-wide badge at left -20 becomes 0..100, and at right 760
					// in a 720-wide container it becomes 620..720.
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}
					if (right > mActivityWidth) {
						right = mActivityWidth;
						left = right - v.getWidth();
					}
					if (bottom > mActivityHeight) {
						bottom = mActivityHeight;
						top = bottom - v.getHeight();
					}
					v.layout(left, top, right, bottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();

					lastT = top;
					lastB = bottom;
					break;
				case MotionEvent.ACTION_UP:
					x2 = event.getRawX();
					y2 = event.getRawY();

					// Straight-line travel from touch-down to release, e.g. down (100,200) and up
					// (106,208) gives sqrt(36+64)=10, which is under 15 and so counts as a tap.
					double distance = Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
					Log.i("i", "x1 - x2>>>>>>" + distance);

					// 移动距离很小时视为点击
					if (distance < 15.0) {
						openActivity(ShopCartActivity2.class);
						return false;
					}
					// 松手后贴靠左右边缘
					if (lastX > mActivityWidth / 2) {
						right = mActivityWidth;
						left = right - v.getWidth();
					} else {
						left = 0;
						right = left + v.getWidth();
					}
					Log.i("TAG", left + "--" + lastT + "--" + right + "--" + lastB);
					v.layout(left, lastT, right, lastB);
					v.postInvalidate();
					break;
				}
				// Returning true consumes DOWN, so MOVE and UP keep arriving at this listener.
				return true;
			}
		});

	}

	/**
	 * 初始化地图定位
	 */

	private void initLocation() {
		// openDatabase and closeDatabase are called first, and only then is local.db opened
		// directly from DBManager.DB_PATH; getCode and showChangeDialog use this handle.
		dbHelper = new DBManager(this);
		dbHelper.openDatabase();
		dbHelper.closeDatabase();
		database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH + "/"
				+ "local.db", null);

		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// A fix every 3000 ms in bd09ll coordinates, with address fields filled in, until
		// stopLocation or onDestroy stops the client.
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 设置加载商品类别
	 */
	private void setLoading() {
		// Cached categories are shown in cache order, unlike loadData, which sorts them; a
		// non-null empty cache gives two empty pages, and only a null cache triggers a network
		// load.
		List<Category> classify = ColorfulManager.getBean(CategoryCache.class)
				.getCategoryCache();
		if (classify != null) {
			for (Category category : classify) {
				if ("0".equals(category.getParentId())
						|| "".equals(category.getParentId())) {
					oneClassify.add(category);
				}
			}
			categoryList = classify;
			showView(oneClassify);
		} else {
			loadData();
		}
	}

	private void initView() {
		delivery_address = (TextView) findViewById(R.id.act_home_delivery_address);
		ll_act_home_delivery_address = (LinearLayout) findViewById(R.id.ll_act_home_delivery_address);
		llMove = (LinearLayout) findViewById(R.id.ll_more);
		scanningImg = (ImageView) findViewById(R.id.act_home_scanning);
		shareImg = (ImageView) findViewById(R.id.act_home_share);
		final EditText mSearch = (EditText) findViewById(R.id.et_home_search);
		CityCache mCityCache = ColorfulManager.getBean(CityCache.class);
		delivery_address.setText(mCityCache.getCity() + mCityCache.getArea());

		tvDian = (TextView) findViewById(R.id.tv_home_dian);
		// Without a logged-in user the badge shows the local cart size. With one, it is hidden
		// here, and SEND_DIAN messages in onHanleMessage can show it.
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		if (null == userInfo) {
			List<ShopCartGoods> goods = ColorfulManager.getBean(
					ShopCartCache.class).getShopCartCache();
			if (goods != null && goods.size() > 0) {
				tvDian.setVisibility(View.VISIBLE);
				tvDian.setText("" + goods.size());
			} else {
				tvDian.setVisibility(View.GONE);
			}
		} else {
			tvDian.setVisibility(View.GONE);
		}

		// 创建监听事件
		View.OnKeyListener onKey = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;

				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// onKey runs for both the key-down and key-up of Enter. canSearch stops the second
					// event from opening GoodsListActivity again, and onResume sets it back to
					// true.
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					// A search starts only while the input method is active and the text is not
					// empty; flag is true for every Enter, so the key is consumed even when
					// nothing starts.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);// 隐藏输入键盘
						String temp = mSearch.getText().toString();
						if (!"".equals(temp)) {
							if (canSearch) {
								Intent intent = new Intent();
								intent.putExtra("categoryId", "");
								intent.putExtra("data", mSearch.getText()
										.toString());
								intent.setClass(HomeActivity.this,
										GoodsListActivity.class);
								startActivity(intent);
								canSearch = false;
							}
						}
					}
					flag = true;
				}
				return flag;
			}
		};
		mSearch.setOnKeyListener(onKey);
		setListener();
	}

	/**
	 * 局部监听器
	 */
	private void setListener() {
		scanningImg.setOnClickListener(new HomeOnClickListener());
		shareImg.setOnClickListener(new HomeOnClickListener());
		ll_act_home_delivery_address.setOnClickListener(new HomeOnClickListener());
	}

	/**
	 * Chooses the action by view id. The scanner uses request code 100 and province selection uses
	 * 120; onActivityResult handles only 100.
	 */
	private class HomeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_shopping_cart:
				openActivity(ShopCartActivity2.class);
				break;
			case R.id.act_home_share:
				clickShareDetails();
				break;
			case R.id.act_home_scanning:
				Intent intent = new Intent(HomeActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, 100);
				break;
			case R.id.ll_act_home_delivery_address:
				startActivityForResult(new Intent(HomeActivity.this,
						SelectProvinceActivity.class), 120);
				break;

			}
		}
	}

	/**
	 * 显示商品类别
	 */
	private void showView(List<Category> mHomes) {

		// Splits the list into pages of six: indices 0-5, 6-11 and 12-17; items from index 18 on
		// are not shown. For example, 14 items give pages of 6, 6 and 2.
		List<Category> cOne = new ArrayList<Category>();
		List<Category> cTwo = new ArrayList<Category>();
		List<Category> cThree = new ArrayList<Category>();

		for (int i = 0; i < mHomes.size(); i++) {
			if (i < 6) {
				cOne.add(mHomes.get(i));
			} else if (i < 12 && i >= 6) {
				cTwo.add(mHomes.get(i));
			} else if (i < 18 && i >= 12) {
				cThree.add(mHomes.get(i));
			}
		}

		pager = (DefinedScrollView) findViewById(R.id.definedview);
		// Two pages are added to the pager, and a third when there are more than twelve items.
		for (int i = 0; i < (cThree.isEmpty() ? 2 : 3); i++) {
			param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Each page is an inflated grid wrapped in a new LinearLayout and added to the pager;
			// mLinearLayout and param hold only the latest page.
			View addview = LayoutInflater.from(this).inflate(
					R.layout.activity_main_first, null);
			GridView gvHome = (GridView) addview.findViewById(R.id.gv_first);
			HomeAdapter mAdapter = new HomeAdapter(this);
			if (i == 0) {
				mAdapter.setList(cOne);
				gvHome.setAdapter(mAdapter);
				mLinearLayout = new LinearLayout(this);
				mLinearLayout.addView(addview, param);
				pager.addView(mLinearLayout);
			} else if (i == 1) {
				mAdapter.setList(cTwo);
				gvHome.setAdapter(mAdapter);
				mLinearLayout = new LinearLayout(this);
				mLinearLayout.addView(addview, param);
				pager.addView(mLinearLayout);
			} else if (i == 2) {
				mAdapter.setList(cThree);
				gvHome.setAdapter(mAdapter);
				mLinearLayout = new LinearLayout(this);
				mLinearLayout.addView(addview, param);
				pager.addView(mLinearLayout);
			}
			// Set again on each pass with the same behaviour; llMove is visible only on the first
			// page.
			pager.setPageListener(new DefinedScrollView.PageListener() {
				public void page(int page) {
					if (page == 0) {
						llMove.setVisibility(View.VISIBLE);
					} else {
						llMove.setVisibility(View.INVISIBLE);
					}
				}

			});
		}
	}

	/**
	 * 首页点击分享
	 */
	private void clickShareDetails() {
		// Fixed share text and image from the REST base URL, handed to UmengSocialManager together
		// with an SNS listener built from content plus image URL.
		String content = "戳此立马享受“绿色、健康、便捷”的优质服务，真正健康、便捷、幸福的缤纷生活";
		String title = "缤纷生活是什么";
		String imgUrl = ColorfulRestClient.BASE_URL + "images/logo.jpg";
		String urlTarget = "http://www.shop.example/download.php";
		UmengSocialManager.openShare(title, content, imgUrl, urlTarget,
				HomeActivity.this, UmengSocialManager
						.getDefaultSnsListener(content + imgUrl,
								HomeActivity.this), UmengSocialManager
						.getShareBoardListener());
	}

	public void loadData() {
		// Fetches every category from category!list.action, parses the "result" array with Gson,
		// and keeps the top-level ones; a JSON error leaves the pager empty.
		ColorfulRestClient.get("category!list.action", null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						showToast("正在加载数据...");
					}

					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							LogUtil.showNet("HOME--->" + content);
							JSONObject jObject = new JSONObject(content);
							String txt = jObject.getString("result");
							Gson gson = new Gson();
							Type type = new TypeToken<List<Category>>() {
							}.getType();
							List<Category> mHomes = gson.fromJson(txt, type);
							List<Category> twoClassify = new ArrayList<Category>();
							for (Category category : mHomes) {
								if ("0".equals(category.getParentId())
										|| "".equals(category.getParentId())) {
									oneClassify.add(category);
								} else {
									twoClassify.add(category);
								}
							}
							// Ascending by getSort, e.g. sorts 5 and 3 compare as 1, so 3 comes
							// first; equal sorts return 0 and keep their relative order.
							Collections.sort(oneClassify, new Comparator<Category>() {
										public int compare(Category lhs,
												Category rhs) {
											if (lhs.getSort() > rhs.getSort()) {
												return 1;
											}
											return lhs.getSort() < rhs.getSort() ? -1
													: 0;
										}
									});
							showView(oneClassify);
							// The full list, all levels included, is published only after
							// showView, and it is not written back to CategoryCache here.
							categoryList = mHomes;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Deprecated
					public void onFailure(Throwable error) {
						super.onFailure(error);
						System.out.println(error);
						// A failed request prints the error and closes any progress dialog;
						// nothing is shown in the pager.
						DialogUtil.dismissProgressDialog();
					};
				});
	}

	@Override
	public void onHanleMessage(Message msg) {
		super.onHanleMessage(msg);
		switch (msg.what) {
		// msg.obj carries the count as a String; "0" hides the badge, and any other value is shown
		// as text.
		case Constants.SEND_DIAN:
			String size = (String) msg.obj;
			if ("0".equals(size)) {
				tvDian.setVisibility(View.GONE);
			} else {
				tvDian.setVisibility(View.VISIBLE);
				tvDian.setText(size);
			}
			break;
		}
	}

	/**
	 * 获取版本信息
	 */

	private void getVersionInfo(String appType) {
		// Asks version!getVersionInfo.action for the given app type. A missing "isValid" or
		// "errorMsg" key drops the whole response, while a missing "result" is caught on its own
		// and leaves txt empty.
		RequestParams params = new RequestParams();
		params.put("appType", appType);
		ColorfulRestClient.get("version!getVersionInfo.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject jObject = new JSONObject(content);
							boolean isTrue = jObject.getBoolean("isValid");
							String errorMsg = jObject.getString("errorMsg");
							String txt = "";
							try {
								txt = jObject.getString("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<VersionInfo>() {
								}.getType();
								VersionInfo versionInfo = gson.fromJson(txt,
										type);
								compareVersion(versionInfo);
							} else {
								showToast(errorMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(Throwable error) {
						super.onFailure(error);
					};
				});
	}

	/**
	 * 比较版本
	 * 
	 * @param versionInfo
	 */
	private void compareVersion(VersionInfo versionInfo) {
		// The server code is a string parsed as an integer, e.g. server "12" against installed 11
		// shows the dialog, and equal values show nothing.
		if (Integer.valueOf(versionInfo.getVersionCode()).intValue() > versionCode) {
			showVersionDialog(versionInfo);
		}
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		// Reached only from the location listener, which initLocation registers after creating
		// mLocClient.
		mLocClient.stop();
	}

	/**
	 * 版本更新对话框
	 */
	private void showVersionDialog(final VersionInfo versionInfo) {
		final Dialog dialog = new Dialog(this,
				R.style.ListView_defListItemEx);
		dialog.setContentView(R.layout.dialog_base);
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		TextView title = (TextView) dialog
				.findViewById(R.id.dialog_title);
		Button cannel = (Button) dialog
				.findViewById(R.id.dialog_negativebutton);
		Button ok = (Button) dialog.findViewById(R.id.dialog_positivebutton);
		ok.setText("现在更新");
		title.setText("提示");
		message.setText(versionInfo.getDescription());

		// With isforce "0" a "later" button closes the dialog; any other value hides it, leaving
		// only the update button.
		if (versionInfo.getIsforce().equals("0")) {// 不强制
			cannel.setText("下次再说");
			cannel.setVisibility(View.VISIBLE);
			cannel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} else {// 强制
			cannel.setVisibility(View.GONE);
		}

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the download URL with ACTION_VIEW and then closes the dialog.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(versionInfo.getUrl()));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 定位区域切换对话框
	 */
	private void showChangeDialog() {
		final Dialog dialog = new Dialog(this,
				R.style.ListView_defListItemEx);
		dialog.setContentView(R.layout.dialog_base);
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		TextView title = (TextView) dialog
				.findViewById(R.id.dialog_title);
		Button cannel = (Button) dialog
				.findViewById(R.id.dialog_negativebutton);
		Button ok = (Button) dialog.findViewById(R.id.dialog_positivebutton);
		title.setText("提示");
		message.setText("当前定位区域与选择区域不同，是否切换区域？");

		cannel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each level is written to CityCache only when its name has a code, so a name
				// missing from t_area leaves that level's earlier value; the label is still set to
				// city+district.
				String provinceCode = getCode(location.getProvince());
				if (provinceCode != null) {
					ColorfulManager.getBean(CityCache.class).setProvinceCode(
							provinceCode);
					ColorfulManager.getBean(CityCache.class).setProvince(
							location.getProvince());
				}

				String cityCode = getCode(location.getCity());
				if (cityCode != null) {
					ColorfulManager.getBean(CityCache.class).setCityCode(
							cityCode);
					ColorfulManager.getBean(CityCache.class).setCity(
							location.getCity());
				}

				String districtCode = getCode(location.getDistrict());
				if (districtCode != null) {
					ColorfulManager.getBean(CityCache.class).setAreaCode(
							districtCode);
					ColorfulManager.getBean(CityCache.class).setArea(
							location.getDistrict());
				}
				delivery_address.setText(location.getCity()
						+ location.getDistrict());
				// The area database is closed after the last lookup of this flow.
				database.close();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 查询code
	 */
	private String getCode(String name) {
		// Bound parameter, so names are not quoted into the SQL. Every matching row is visited and
		// the last row's CODE is returned. No row, or an exception from rawQuery, returns null.
		String code = null;
		Cursor cur = null;
		try {
			cur = database.rawQuery("SELECT * FROM t_area WHERE NAME=?",
					new String[] { name });
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					code = cur.getString(cur.getColumnIndex("CODE"));
				} while (cur.moveToNext());
			}
		}
		return code;
	}

	@Override
	protected void onResume() {
		// Unlike initView, this refresh leaves the badge unchanged when a user is logged in.
		canSearch = true;
		super.onResume();
		// 初始化购物车中商品
		ShopCartManager.getShopCartCount();
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		if (null == userInfo) {
			List<ShopCartGoods> goods = ColorfulManager.getBean(
					ShopCartCache.class).getShopCartCache();
			if (goods != null && goods.size() > 0) {
				tvDian.setVisibility(View.VISIBLE);
				tvDian.setText("" + goods.size());
			} else {
				tvDian.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate; the client is stopped here as well in case no
		// address fix arrived to stop it earlier.
		unregisterReceiver(receiver);
		if (mLocClient != null && mLocClient.isStarted())
			mLocClient.stop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scanner result from request 100: a non-empty "result" extra is shown as a toast and
		// logged; any exception, such as from a missing Intent, is printed.
		if (requestCode == 100) {
			try {
				String name = data.getStringExtra("result");
				if (!"".equals(name)) {
					showToast(name);
					LogUtil.showLog(name);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}

}
