/*
 * Main booking screen: it shows the user's position on a map, marks nearby service staff, and lets
 * the user start a reservation by tapping, by entering a plate number or by holding to record a
 * voice note. Network calls run on throwaway threads and post their JSON replies to a main-thread
 * Handler, which routes them by message code to the parsing methods. The location client fills
 * latngCenter; the first fix triggers the nearby-staff request and a nearby POI search, whose
 * result sets the address text. Most actions that open ReserveActivity or SearchPoiActivity wait
 * until latngCenter is set and otherwise only show a "locating" toast.
 */
package com.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.navisdk.R;
import com.car.util.AppConstant;
import com.car.util.NetWork;
import com.car.util.RegUtill;
import com.car.util.SoundUtil;
import com.car.util.StringUtil;
import com.car.util.ToastUtils;
import com.car.view.CircleImageView;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.LoadImageTask;

import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,
		OnGetPoiSearchResultListener {
	private Button okBtn;
	private Button voiceBtn;
	private ImageView closeView;
	private View rl_carNo;
	/**
	 * Holds this activity so that inner listeners and threads can reach it as a Context and write
	 * its location field.
	 */
	private MainActivity mContext;
	/**
	 * Comma-joined plate numbers from the server, or the one plate just added; an empty value
	 * makes reserveBtn ask for a plate first.
	 */
	private String carNoStr = "";
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private PoiSearch mPoiSearch = null;
	private View popView;
	// UI相关
	private UiSettings mUiSettings;
	/**
	 * Pixel heights of the marker and my-location icons, used as negative info-window offsets so
	 * popups sit above the icon instead of over it.
	 */
	private int offsetY;
	private int myLocOffsetY;
	/**
	 * Target size passed to LoadImageTask for staff avatars, taken from a drawable's measured
	 * bounds in onCreate.
	 */
	private int destHeight;
	private int destWidth;
	private LatLng latngCenter;// 窗口中心点
	private String myAddress;
	private BDLocation location;
	private UserInfo mUserInfo;
	private EditText carNoText;
	private AlertDialog dialog;
	private InputMethodManager inputManager;
	private View rcChat_popup;
	private SoundUtil mSensor;
	private ImageView volume;
	// 定位相关

	private LocationClient mLocClient;
	private InfoWindow mInfoWindow;
	/**
	 * Lets only the first location fix trigger the staff request and the POI search, although the
	 * client keeps reporting every 3 s.
	 */
	private boolean isFirstLoc = true;
	public MyLocationListenner myListener = new MyLocationListenner();
	BitmapDescriptor myLoc = BitmapDescriptorFactory
			.fromResource(R.drawable.nsdk_drawable_rg_ic_turn_left_side);// 我的位置
	// 服务人员标记图标
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.nsdk_drawable_rg_assist_tunnel);
	BitmapDescriptor bdB = BitmapDescriptorFactory
			.fromResource(R.drawable.nsdk_drawable_rg_assist_turn_inferry);// 选中的服务人员
	private TextView addressView = null;
	private ImageView voiceView = null;
	/**
	 * Recording state for the voice button: 1 means idle or already finished, 2 means a recording
	 * is in progress.
	 */
	private int flag = 1;
	private long startTime;
	private long endTime;
	private String voiceName = "MySound.amr";
	/**
	 * Countdown in seconds, set by initTimer and lowered once per chronometer tick.
	 */
	private long timeLeftInS = 0;
	private Chronometer timedown;
	/**
	 * True while the voice button replaces the address text; toggled by the iv_voice click.
	 */
	private boolean MODE_VOICE = false;
	/**
	 * Message codes for the Handler below; each worker thread sends exactly one of them.
	 */
	private final int WHAT_FAIL = 0;
	private final int WHAT_STAFF_LIST = 1;
	private final int WHAT_CARNO_LIST = 2;
	private final int WHAT_CARNO_ADD = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.main);
		mContext = this;
		mUserInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		dialog = new AlertDialog.Builder(mContext).create();
		dialog.setCanceledOnTouchOutside(false);
		if (NetWork.checkNetState(mContext)) {
			getMyCarNo();
		} else {
			ToastUtils.show(mContext, "请检查网络是否连接正常");
			this.finish();
		}

		// 弹窗偏移量
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
		// allocates no bitmap, so the same options object is reused for all three measurements.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(this.getResources(),
				R.drawable.nsdk_drawable_rg_assist_tunnel, opts);// 得到这个bitmap高度
		// This is the same drawable that bdA uses for staff markers, so the popup offset matches
		// the marker height.
		offsetY = opts.outHeight;
		BitmapFactory.decodeResource(this.getResources(),
				R.drawable.nsdk_drawable_rg_ic_turn_left_side, opts);// 得到这个bitmap高度
		myLocOffsetY = opts.outHeight;
		BitmapFactory.decodeResource(this.getResources(),
				R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_normal,
				opts);// 得到这个bitmap高度
		destHeight = opts.outHeight;
		destWidth = opts.outWidth;
		// The map must exist before the location client starts in onResume, because the location
		// listener writes to mBaiduMap.
		initMap();// 地图
		initLocation();// 定位
		initView();
	}

	/**
	 * Runs on the main thread with the reply to addCarNo; when isValid is true it uses the typed
	 * plate and goes on as reserveBtn would.
	 */
	protected void carNoAddResult(String resultStr) {
		try {
			JSONObject json = new JSONObject(resultStr);// 打开字符串
			boolean isValid = json.optBoolean("isValid");
			if (isValid) {
				// The entered plate replaces any earlier list rather than being appended to it.
				carNoStr = carNoText.getText().toString();
				if (latngCenter != null) {
					Intent searchIntent = new Intent(mContext,
							ReserveActivity.class);// 开启预订
					searchIntent.putExtra("addrStr", addressView.getText()
							.toString());
					searchIntent.putExtra("carNoStr", carNoStr);
					searchIntent.putExtra("latitude", latngCenter.latitude);
					searchIntent.putExtra("longitude", latngCenter.longitude);
					startActivity(searchIntent);
				} else {
					ToastUtils.show(mContext, "正在获取当前位置，请稍后...");
				}
				// The entry panel is hidden even when the location is still missing, so the user
				// has to press reserve again later.
				rl_carNo.setVisibility(View.GONE);
				okBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// handler类接收数据
	private Handler handler = new Handler() {
		// Created on the main thread, so replies posted from worker threads are handled here and
		// can touch views and the dialog.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_FAIL:// 网络异常
				ToastUtils.show(mContext, msg.obj.toString());
				dialog.cancel();
				break;
			// The staff request shows no progress dialog, so this branch has nothing to cancel.
			case WHAT_STAFF_LIST:
				displayAroundStaff(msg.obj.toString());
				break;
			case WHAT_CARNO_LIST:
				setMyCarNo(msg.obj.toString());
				dialog.cancel();// 隐藏progress dialog
				break;
			case WHAT_CARNO_ADD:
				carNoAddResult(msg.obj.toString());
				dialog.cancel();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Appends each plate in "result" to carNoStr, joined by commas; for example ["A1","B2"] with
	 * an empty carNoStr gives "A1,B2".
	 */
	protected void setMyCarNo(String resultStr) {
		try {
			JSONObject json = new JSONObject(resultStr);// 打开字符串
			boolean isValid = json.optBoolean("isValid");
			if (isValid) {// 提取车牌号
				JSONArray arr = new JSONArray(json.optString("result"));
				if (arr.length() != 0) {
					for (int i = 0; i < arr.length(); i++) {
						// The comma is written only before the second and later plates, so the
						// list never starts with a separator.
						if (StringUtil.isNotEmpty(carNoStr)) {
							carNoStr += ",";
						}
						carNoStr += arr.getString(i);
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog is cancelled when the WHAT_CARNO_LIST message, or WHAT_FAIL after a
	 * network failure, is handled.
	 */
	private void getMyCarNo() {// 获取车牌号码列表
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(com.lorrefen.life.consumer.R.layout.spinner_progress_bar_dialog);
		Thread thread = new Thread() {
			public void run() {
				try {
					String url = AppConstant.APP_WS_URL
							+ "/user!getMyCarNo.action?userId="
							+ mUserInfo.getId() + "&token="
							+ mUserInfo.getToken();
					String newResult = NetWork.get(url);
					// The raw reply string becomes msg.obj; setMyCarNo parses it on the main
					// thread.
					handler.obtainMessage(WHAT_CARNO_LIST, newResult)
							.sendToTarget();
				} catch (IOException e) {
					handler.obtainMessage(WHAT_FAIL, "网络请求异常")
							.sendToTarget();
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}

	/**
	 * Binds the views, registers this activity as the click handler and installs the
	 * press-and-hold recording behaviour on the voice button.
	 */
	private void initView() {
		addressView = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_addr);
		findViewById(com.lorrefen.life.consumer.R.id.iv_back).setOnClickListener(this);
		findViewById(com.lorrefen.life.consumer.R.id.tv_my_order).setOnClickListener(this);
		findViewById(com.lorrefen.life.consumer.R.id.iv_loc_center).setOnClickListener(this);
		okBtn = ((Button) findViewById(com.lorrefen.life.consumer.R.id.btn_ok));
		okBtn.setOnClickListener(this);
		voiceBtn = ((Button) findViewById(com.lorrefen.life.consumer.R.id.btn_voice));
		voiceBtn.setOnClickListener(this);
		voiceView = ((ImageView) findViewById(com.lorrefen.life.consumer.R.id.iv_voice));
		voiceView.setOnClickListener(this);
		timedown = (Chronometer) findViewById(com.lorrefen.life.consumer.R.id.timedown);
		rl_carNo = findViewById(com.lorrefen.life.consumer.R.id.rl_carNo);
		closeView = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.iv_close);
		closeView.setOnClickListener(this);
		carNoText = (EditText) findViewById(com.lorrefen.life.consumer.R.id.et_car_no);
		rcChat_popup = findViewById(com.lorrefen.life.consumer.R.id.rcChat_popup);
		volume = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.volume);
		mSensor = new SoundUtil();
		// Pressing starts a recording and a 15-second countdown, and releasing stops it; returning
		// false lets the button's normal touch handling continue.
		voiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {// 语音按钮显示状态,按下开始录音
					if (latngCenter == null) {
						ToastUtils.show(mContext, "正在获取当前位置，请稍后...");
					} else {

						voiceBtn.setBackgroundColor(getResources().getColor(
								com.lorrefen.life.consumer.R.color.bule));
						voiceBtn.setText("松开  结束");
						voiceBtn.setTextColor(getResources().getColor(
								android.R.color.white));
						// Only an idle press starts a recording, so repeated DOWN events during a
						// recording start nothing new.
						if (flag == 1) {
							if (!Environment.getExternalStorageDirectory()
									.exists()) {
								ToastUtils.show(mContext, "没有检测到SD卡，语音功能无法提供");
							} else {
								rcChat_popup.setVisibility(View.VISIBLE);// 显示录音按钮
								// A millisecond timestamp gives each recording a new file name,
								// which is later passed to ReserveActivity as voiceName.
								voiceName = System.currentTimeMillis() + ".amr";
								start(voiceName);
								initTimer(15);
								timedown.start();
								startTime = System.currentTimeMillis();// 录音开始时间
								// Marks a recording in progress so the release handler knows to
								// finish it.
								flag = 2;
							}
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 滑动过程中不做处理

				} else if (event.getAction() == MotionEvent.ACTION_UP) {// 语音按钮状态,松开处理停止结束录音，启动语音预订
					voiceBtn.setBackgroundColor(getResources().getColor(
							android.R.color.white));
					voiceBtn.setText("按住  说话");
					voiceBtn.setTextColor(Color.BLACK);
					rcChat_popup.setVisibility(View.GONE);
					timedown.stop();
					endTime = System.currentTimeMillis();
					stop();
					// flag is still 1 here when the press was refused (no location or no storage),
					// or when the countdown already ended the recording and opened the reservation
					// itself, so the release must not open it again.
					if (flag == 1) {// 按下被拒或录音时间已到，松开时不再预约
						return false;
					}
					flag = 1;
					// Recordings of one second or less are discarded; for example, a release 800
					// ms after the press shows the too-short toast.
					if (endTime - startTime <= 1000) {// 录音时间短时
						ToastUtils.show(mContext, "语音时间太短，请重录");
					} else {// 01录音结束，进入语音预约
						if (latngCenter != null) {// 获取位置成功
							Intent reserveIntent = new Intent(mContext,
									ReserveActivity.class);// 开启预订
							reserveIntent.putExtra("addrStr", addressView
									.getText().toString());
							reserveIntent.putExtra("carNoStr", carNoStr);
							reserveIntent.putExtra("latitude",
									latngCenter.latitude);
							reserveIntent.putExtra("longitude",
									latngCenter.longitude);
							reserveIntent.putExtra("voiceName", voiceName);
							startActivity(reserveIntent);
						} else {
							ToastUtils.show(mContext, "正在获取当前位置，请稍后...");
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Configures the location client for GPS, full address data and bd09ll coordinates; it is
	 * started in onResume, not here.
	 */
	private void initLocation() {
		mLocClient = new LocationClient(this); // 声明LocationClient类
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setAddrType("all");
		option.setCoorType("bd09ll");// 坐标格式
		// Requests a fix every 3000 ms, so latngCenter keeps following the user after the first
		// fix.
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
	}

	/**
	 * Sets up the map, the POI search that calls back into this activity, and the listeners for
	 * markers and map taps.
	 */
	private void initMap() {
		mMapView = (MapView) findViewById(com.lorrefen.life.consumer.R.id.bmapView);
		// 初始化搜索模块
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setZoomGesturesEnabled(true);// 允许缩放手势
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory.zoomTo(16f));// 以动画方式更新地图状态
		// 点标记
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// Each staff marker carries the staff JSON in its extra bundle under "obj"; a tap
			// highlights the marker and shows a popup built from that JSON.
			public boolean onMarkerClick(final Marker marker) {
				final LatLng latLng = marker.getPosition();
				final Bundle extraInfo = marker.getExtraInfo();
				InfoWindow.OnInfoWindowClickListener listener = null;
				listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						mBaiduMap.hideInfoWindow();// 隐藏泡泡
						// Tapping the popup restores the normal icon and opens PersonInfoActivity
						// with the marker's whole bundle.
						marker.setIcon(bdA);
						Intent intent = new Intent(mContext,
								PersonInfoActivity.class);
						intent.putExtras(extraInfo);
						mContext.startActivity(intent);
					}
				};
				try {
					// The icon is swapped before parsing, so a marker stays highlighted even if
					// its JSON fails to parse.
					marker.setIcon(bdB);
					JSONObject obj = new JSONObject(
							extraInfo.getString("obj"));
					JSONObject staff = new JSONObject(
							obj.optString("staff"));
					popView = LayoutInflater.from(mContext).inflate(
							com.lorrefen.life.consumer.R.layout.service_man_pop_view, null);// 加载布局
					CircleImageView imageView = (CircleImageView) popView
							.findViewById(com.lorrefen.life.consumer.R.id.iv_pic);
					String headerPath = staff.optString("headerPath");// 获取远程图片路径
					if (StringUtil.isNotEmpty(headerPath)) {
						LoadImageTask task = new LoadImageTask(mContext,
								imageView);
						task.execute(String.valueOf(destWidth),
								String.valueOf(destHeight),
								headerPath);
					}
					((TextView) popView.findViewById(com.lorrefen.life.consumer.R.id.tv_name)).setText(staff
							.optString("realName"));
					((TextView) popView.findViewById(com.lorrefen.life.consumer.R.id.tv_car_no)).setText(staff
							.optString("carNo"));
					((RatingBar) popView.findViewById(com.lorrefen.life.consumer.R.id.rb_score)).setRating(staff
							.optInt("totScore"));
					((TextView) popView.findViewById(com.lorrefen.life.consumer.R.id.tv_order_num)).setText(staff
							.optString("serviceNum") + "单");
					// A negative offset of offsetY pixels places the popup just above the marker
					// icon.
					mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(popView), latLng,
							-offsetY, listener);
					mBaiduMap.showInfoWindow(mInfoWindow);// 显示泡泡
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Returning true marks the click as handled.
				return true;
			}
		});
		// 地图点击事件
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();// 隐藏窗口
			}
		});
	}

	/**
	 * Sets the countdown start and a tick handler; when the count has reached zero, the next tick
	 * ends the recording and opens the reservation with the voice file.
	 */
	private void initTimer(long total) {
		this.timeLeftInS = total;
		timedown.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer arg0) {// 每秒倒计时
				// Starting from 15, fifteen ticks bring the count to 0 and the tick after that
				// ends the recording.
				if (timeLeftInS <= 0) {
					ToastUtils.show(mContext, "录音时间到");
					timedown.stop();
					stop();
					// Resetting flag here makes the later button release return early instead of
					// opening the reservation a second time.
					flag = 1;
					rcChat_popup.setVisibility(View.GONE);
					if (latngCenter != null) {// 获取位置成功
						Intent reserveIntent = new Intent(mContext,
								ReserveActivity.class);// 开启预订
						reserveIntent.putExtra("addrStr", addressView.getText()
								.toString());
						reserveIntent.putExtra("carNoStr", carNoStr);
						reserveIntent.putExtra("latitude", latngCenter.latitude);
						reserveIntent.putExtra("longitude",
								latngCenter.longitude);
						reserveIntent.putExtra("voiceName", voiceName);
						startActivity(reserveIntent);
					} else {
						ToastUtils.show(mContext, "正在获取当前位置，请稍后...");
					}
				} else {
					// Each tick lowers the count by one and shows the remaining seconds.
					timeLeftInS -= 1;
					refreshTimeLeft();
				}
			}
		});
	}

	private void refreshTimeLeft() {// 刷新显示时间
		timedown.setText("录音时间剩余：" + timeLeftInS);
	}

	private Handler mHandler = new Handler();
	private static final int POLL_INTERVAL = 300;

	/**
	 * Starts recording to the given file name and schedules the first amplitude poll 300 ms later.
	 */
	private void start(String name) {
		mSensor.start(name);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes any pending callbacks before stopping the recorder, so no poll runs on a stopped
	 * recorder, then resets the volume image.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		volume.setImageResource(R.drawable.nsdk_drawable_common_btn_white_selector);
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Reads the amplitude, updates the volume image and schedules itself again every 300 ms until
	 * stop removes it.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();
			updateDisplay(amp);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Maps the amplitude to one of seven images in steps of two; the cast truncates, so 4.7
	 * becomes 4 and takes the 4–5 image, and anything from 12 up takes the last image.
	 */
	private void updateDisplay(double amplitude) {
		switch ((int) amplitude) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.nsdk_drawable_common_btn_white_selector);
			break;
		case 2:
		case 3:
			volume.setImageResource(R.drawable.nsdk_drawable_common_ic_close);

			break;
		case 4:
		case 5:
			volume.setImageResource(R.drawable.nsdk_drawable_common_ic_map_back);
			break;
		case 6:
		case 7:
			volume.setImageResource(R.drawable.nsdk_drawable_common_ic_map_back_night);
			break;
		case 8:
		case 9:
			volume.setImageResource(R.drawable.nsdk_drawable_common_ic_map_its_off);

			break;
		case 10:
		case 11:
			volume.setImageResource(R.drawable.nsdk_drawable_common_ic_map_its_off_night);
			break;
		default:
			volume.setImageResource(R.drawable.nsdk_drawable_common_ic_map_its_on);
			break;
		}
	}

	/**
	 * Adds one marker for each object in "result", using its latitude and longitude; its full JSON
	 * travels in the marker bundle for the click popup.
	 */
	protected void displayAroundStaff(String resultStr) {// 显示周边服务人员
		try {
			JSONObject jobj = new JSONObject(resultStr);
			boolean isValid = jobj.optBoolean("isValid");
			if (isValid) {
				JSONArray arr = jobj.optJSONArray("result");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.optJSONObject(i);
						// 生成坐标
						Bundle bundle = new Bundle(); // 生成携带信息
						bundle.putString("obj", obj.toString());
						LatLng aroundstaffLatLng = new LatLng(
								obj.optDouble("latitude"), obj
										.optDouble("longitude"));
						// zIndex 9 and a fixed position keep staff markers stacked the same way
						// and not draggable.
						mBaiduMap.addOverlay(new MarkerOptions()
								.position(aroundstaffLatLng).icon(bdA).zIndex(9)
								.draggable(false).extraInfo(bundle));
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads latngCenter on the worker thread; it is only called from the location listener right
	 * after latngCenter is set.
	 */
	private void getAroundStaff() {// 获取周边服务人员列表
		Thread thread = new Thread() {
			public void run() {
				try {
					// Failures here are only logged, so no staff markers appear and no toast is
					// shown.
					String url = AppConstant.APP_WS_URL
							+ "/map!getNearbyStaff.action?longitude="
							+ latngCenter.longitude + "&latitude="
							+ latngCenter.latitude;
					String newResult = NetWork.get(url);
					Log.e(mContext.getClass().getName(), newResult);
					handler.obtainMessage(WHAT_STAFF_LIST, newResult)
							.sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		};
		thread.start();
	}

	/**
	 * Opens address search around the current position, or shows the locating toast when there is
	 * no fix yet.
	 */
	public void addressBtn(View v) {// 检索地址
		if (latngCenter != null) {
			Intent searchIntent = new Intent(mContext, SearchPoiActivity.class);// 开启地址检索
			searchIntent.putExtra("carNoStr", carNoStr);
			searchIntent.putExtra("latitude", latngCenter.latitude);
			searchIntent.putExtra("longitude", latngCenter.longitude);
			startActivity(searchIntent);
		} else {
			ToastUtils.show(mContext, "正在获取当前位置，请稍后...");
		}
	}

	/**
	 * With a known plate it opens the reservation; without one it shows the plate entry panel with
	 * the keyboard, and btn_ok then leads to addCarNo.
	 */
	public void reserveBtn(View v) {// 立即预定
		if (StringUtil.isNotEmpty(carNoStr)) {
			if (latngCenter != null) {
				Intent searchIntent = new Intent(mContext,
						ReserveActivity.class);// 开启预订
				searchIntent.putExtra("addrStr", addressView.getText()
						.toString());
				searchIntent.putExtra("carNoStr", carNoStr);
				searchIntent.putExtra("latitude", latngCenter.latitude);
				searchIntent.putExtra("longitude", latngCenter.longitude);
				startActivity(searchIntent);
			} else {
				ToastUtils.show(mContext, "正在获取当前位置，请稍后...");
			}
		} else {
			rl_carNo.setVisibility(View.VISIBLE);
			okBtn.setVisibility(View.VISIBLE);
			carNoText.requestFocus();
			inputManager.showSoftInput(carNoText, 0);
		}
	}

	/**
	 * Removes every overlay from the map, including the staff markers.
	 */
	public void clearOverlay(View view) {
		mBaiduMap.clear();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		// The location client starts only when the network is reachable and it is not already
		// running, so returning to the screen does not start it twice.
		if (NetWork.checkNetState(mContext)) {
			// 开启定位
			if (!mLocClient.isStarted()) {
				mLocClient.start();
			}
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 清除PoiSearch对象
		mPoiSearch.destroy();
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		// Setting the view to null makes the location listener ignore fixes that arrive after
		// destruction.
		mMapView = null;

		bdA.recycle();
		bdA = null;
		bdB.recycle();
		bdB = null;
		super.onDestroy();
	}

	/**
	 * Stores each fix, moves the my-location marker and updates latngCenter; direction is fixed at
	 * 100 for every fix.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不再处理新接收的位置
			if (location == null || mMapView == null)
				return;
			mContext.location = location;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			latngCenter = new LatLng(location.getLatitude(),
					location.getLongitude());

			// Runs once, on the first fix: it loads nearby staff and searches for up to five POIs
			// within 2000 m of the position, nearest first, using the street name as the keyword.
			if (isFirstLoc) {
				getAroundStaff();
				isFirstLoc = false;
				mPoiSearch
						.searchNearby((new PoiNearbySearchOption())
								.keyword(location.getStreet())
								.location(latngCenter)
								.sortType(PoiSortType.distance_from_near_to_far)
								.pageNum(0).pageCapacity(5).radius(2000));// 发起周边检索
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Handles taps on the views registered in initView; the id decides the action.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.lorrefen.life.consumer.R.id.iv_back:
			finish();
			break;
		case com.lorrefen.life.consumer.R.id.tv_my_order:
			startActivity(new Intent(mContext, MyOrderPageActivity.class));
			break;
		case com.lorrefen.life.consumer.R.id.iv_voice:
			// Switches between the voice button and the address text, so only one of them is
			// visible at a time.
			if (!MODE_VOICE) {
				voiceBtn.setVisibility(View.VISIBLE);
				addressView.setVisibility(View.GONE);
				MODE_VOICE = true;
			} else {
				voiceBtn.setVisibility(View.GONE);
				addressView.setVisibility(View.VISIBLE);
				MODE_VOICE = false;
			}
			break;
		case com.lorrefen.life.consumer.R.id.iv_close:// 关闭
			rl_carNo.setVisibility(View.GONE);
			okBtn.setVisibility(View.GONE);
			// Toggling the soft input is used here to hide the keyboard after the plate panel
			// closes.
			inputManager.toggleSoftInput(0,
	                InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case com.lorrefen.life.consumer.R.id.iv_loc_center:// 居中
			if (latngCenter != null) {// 获取位置成功
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory
						.newLatLng(latngCenter));// 以动画方式更新地图状态
			} else {
				ToastUtils.show(mContext, "正在获取当前位置，请稍后...");
			}
			break;
		case com.lorrefen.life.consumer.R.id.btn_ok:
			addCarNo();
			inputManager.toggleSoftInput(0,
	                InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		}
	}

	/**
	 * Checks that the input is not empty and passes RegUtill.isCarNo before sending it; the reply
	 * goes through the Handler to carNoAddResult.
	 */
	private void addCarNo() {// 添加车牌号码
		String carNoInput = carNoText.getText().toString();
		if (carNoInput.length() == 0) {
			ToastUtils.show(mContext, "请输入您的车牌号，方便工作人员寻找");
		} else if (!RegUtill.isCarNo(carNoInput)) {
			ToastUtils.show(mContext, "车牌号格式不正确，请重新输入");
		} else {
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(com.lorrefen.life.consumer.R.layout.spinner_progress_bar_dialog);
			Thread thread = new Thread() {
				public void run() {
					try {
						// The plate is URL-encoded as UTF-8 because it may hold non-ASCII
						// characters.
						String url = AppConstant.APP_WS_URL
								+ "/user!addCarNo.action?carNo="
								+ URLEncoder
										.encode(carNoText.getText().toString(),
												"UTF-8") + "&userId="
								+ mUserInfo.getId() + "&token="
								+ mUserInfo.getToken();
						String newResult = NetWork.get(url);
						handler.obtainMessage(WHAT_CARNO_ADD, newResult)
								.sendToTarget();
					} catch (IOException e) {
						handler.obtainMessage(WHAT_FAIL, "网络请求异常")
								.sendToTarget();
						e.printStackTrace();
					}
				};
			};
			thread.start();

		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
	}

	/**
	 * Picks the address to show: first the fix's address with the province removed, then, if the
	 * search worked, the first POI's address followed by its name.
	 */
	@Override
	public void onGetPoiResult(PoiResult result) {
		// 获取POI检索结果
		if (location != null) {
			String address = location.getAddrStr();
			String province = location.getProvince();
			if (StringUtil.isNotEmpty(address)
					&& StringUtil.isNotEmpty(province)) {
				// replaceFirst treats the province as a regular expression and removes its first
				// match; for example "P City X" with province "P" gives " City X".
				myAddress = address.replaceFirst(province, "");
			}
		}
		// A successful search overrides the address taken from the location.
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			PoiInfo poi = result.getAllPoi().get(0);
			myAddress = poi.address + poi.name;
		}
		addressView.setText(myAddress);
		// Centres the map on the fix and, from now on, makes taps on the my-location marker show
		// the address popup.
		mBaiduMap.animateMapStatus(MapStatusUpdateFactory
				.newLatLng(latngCenter));// 以动画方式更新地图状态
		// 中心点响应
		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {

			// The popup shows myAddress as it was when the POI result arrived; tapping it opens
			// address search at the current position.
			@Override
			public boolean onMyLocationClick() {
				InfoWindow.OnInfoWindowClickListener listener = null;
				listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {// 点击我的位置
						if (latngCenter != null) {// 获取位置成功
							Intent searchIntent = new Intent(mContext,
									SearchPoiActivity.class);// 开启地址检索
							searchIntent.putExtra("carNoStr", carNoStr);
							searchIntent.putExtra("latitude", latngCenter.latitude);
							searchIntent.putExtra("longitude",
									latngCenter.longitude);
							startActivity(searchIntent);
						} else {
							ToastUtils.show(mContext, "正在获取当前位置，请稍后...");
						}

					}
				};
				popView = LayoutInflater.from(mContext).inflate(
						com.lorrefen.life.consumer.R.layout.user_loc_pop_view, null);// 加载布局
				((TextView) popView.findViewById(com.lorrefen.life.consumer.R.id.tv_address))
						.setText(myAddress);

				// Offset by the my-location icon height so the popup sits above that marker.
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(popView), latngCenter,
						-myLocOffsetY, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);// 显示泡泡
				// Returns false, so the tap is not reported as consumed.
				return false;
			}
		});
	}
}
