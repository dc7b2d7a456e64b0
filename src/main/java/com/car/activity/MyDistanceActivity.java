/*
 * Shows the user's own location on a map, together with the position of and distance to the staff
 * member named in the order. The order JSON comes from the "orderInfo" intent extra and holds a
 * nested "staff" entry. Each location fix updates the location layer, stores latngCenter and
 * starts a background request for the staff position. The response is posted to handler, which
 * draws the staff marker and an info window with the distance in metres.
 */
package com.car.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.R;
import com.car.util.AppConstant;
import com.car.util.NetWork;
import com.car.util.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDistanceActivity extends Activity {
	/**
	 * Used as the toast context inside handler.
	 */
	private MyDistanceActivity mContext;
	private MapView mMapView;
	private UiSettings mUiSettings;
	private BaiduMap mBaiduMap;
	// 定位相关
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private boolean isFirstLoc = true;// 是否首次定位
	private InfoWindow mInfoWindow;
	/**
	 * Height in pixels of the marker bitmap, filled in initView and used to offset the info
	 * window.
	 */
	private int offsetY;
	private LatLng latngCenter;
	private LinearLayout.LayoutParams layoutParams;
	private JSONObject orderInfo;
	private JSONObject staff;

	/**
	 * The pattern "0" prints no decimals, so 1234.56 metres is shown as 1235.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0");// 格式化
	private final int WHAT_FAIL = 0;
	private final int WHAT_STAFF_LOC = 1;
	/**
	 * Loaded once, shared by every marker that displayStaffLoc draws, and recycled in onDestroy.
	 */
	private BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.nsdk_drawable_rg_assist_tunnel);

	private LinearLayout distanceLayout;
	private TextView distanceView;
	/**
	 * Created while the activity is built on the main thread, so messages are handled there and
	 * displayStaffLoc may change views. msg.obj must be non-null in both cases.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_FAIL:
				ToastUtils.show(mContext, msg.obj.toString());
				break;

			case WHAT_STAFF_LOC:
				displayStaffLoc(msg.obj.toString());
				break;

			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_distance);
		mContext = this;
		findViewById(com.lorrefen.life.consumer.R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();

		initMap();
		initLocation();

	}

	private void initView() {
		try {
			// If parsing throws JSONException, the rest of the block is skipped, which leaves
			// layoutParams null and offsetY 0.
			orderInfo = new JSONObject(getIntent().getStringExtra("orderInfo"));
			staff = new JSONObject(orderInfo.optString("staff"));
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.gravity = Gravity.CENTER;
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// With inJustDecodeBounds set, only the size is read into opt and no bitmap is kept.
			// outHeight gives the marker height.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(getResources(), R.drawable.nsdk_drawable_rg_assist_tunnel, opt);
			offsetY = opt.outHeight;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initMap() {
		mMapView = (MapView) findViewById(com.lorrefen.life.consumer.R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setZoomGesturesEnabled(true);
		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);

		// Only the zoom level is set here. The map is centred on the first location fix.
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomTo(15f);
		mBaiduMap.animateMapStatus(mapStatusUpdate);
	}

	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// About one fix every 4000 ms, and each fix starts one server request through
		// getServiceStaffLoc.
		option.setScanSpan(4000);// 4秒定位一次
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	private void getServiceStaffLoc() {
		// Runs the blocking NetWork.get off the main thread, with a new thread for each fix.
		// latngCenter is assigned before this call, and Thread.start makes that value visible to
		// the thread. On IOException nothing is posted, so the map keeps its previous marker.
		new Thread() {
			public void run() {
				try {
					StringBuilder urlStr = new StringBuilder();
					urlStr.append(AppConstant.APP_WS_URL);
					urlStr.append("/map!getServiceStaffLoc.action?staffId=");
					urlStr.append(staff.optString("id"));
					urlStr.append("&longitude=");
					urlStr.append(latngCenter.longitude);
					urlStr.append("&latitude=");
					urlStr.append(latngCenter.latitude);
					String newResult = NetWork.get(urlStr.toString());
					handler.obtainMessage(WHAT_STAFF_LOC, newResult).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	protected void displayStaffLoc(String resultStr) {
		try {
			JSONObject jobj = new JSONObject(resultStr);
			boolean isValid = jobj.optBoolean("isValid");
			// If isValid is false or missing, the map does not change.
			if (isValid) {
				distanceLayout = new LinearLayout(this);
				distanceLayout.setBackgroundResource(R.drawable.nsdk_drawable_rg_bg_zoomin_prj_left_selector_night);

				distanceView = new TextView(this);
				distanceView.setGravity(Gravity.CENTER);
				distanceView.setText("正在计算...");
				distanceLayout.addView(distanceView, 0, layoutParams);

				JSONObject result = new JSONObject(jobj.optString("result"));

				JSONArray loc = result.optJSONArray("location");
				// The location array holds longitude at index 0 and latitude at index 1, so
				// [116.4, 39.9] becomes LatLng(39.9, 116.4).
				LatLng staffLatLng = new LatLng(loc.optDouble(1), loc.optDouble(0));
				Double distance = DistanceUtil.getDistance(latngCenter, staffLatLng);
				// A missing coordinate reads as NaN and NaN > 0 is false, so the placeholder text
				// stays. It also stays when the distance is zero.
				if (distance > 0) {
					distanceView.setText(decimalFormat.format(distance) + "米");
				}

				// clear() removes the previous marker and info window, so only the latest staff
				// position is shown.
				mBaiduMap.clear();
				mBaiduMap.addOverlay(new MarkerOptions().position(staffLatLng).icon(bdA).zIndex(6).draggable(false));

				// 创建InfoWindow展示的view
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(distanceLayout), staffLatLng, -offsetY,
						null);
				// fromView turned distanceLayout into a bitmap on the line above, so the distance
				// text had to be set first. The window is offset by -offsetY, the marker bitmap's
				// height.
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// mMapView is null after onDestroy, so a fix that arrives late is ignored.
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			latngCenter = new LatLng(location.getLatitude(), location.getLongitude());
			getServiceStaffLoc();
			// Only the first fix recentres the map. Later fixes move the location dot without
			// moving the camera.
			if (isFirstLoc) {
				isFirstLoc = false;
				MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(latngCenter);
				mBaiduMap.animateMapStatus(mapStatusUpdate);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		// Recycled only after the map that drew it has been destroyed.
		bdA.recycle();
		super.onDestroy();
	}
}
