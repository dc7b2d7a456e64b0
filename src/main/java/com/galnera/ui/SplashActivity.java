/*
 * Launch screen that checks the server's area-data version, then either updates the local area
 * database or moves on, while push setup, category, login and address requests run in the
 * background. Outcomes of the version check lead to activityJump, either directly or after the
 * update dialog. activityJump opens TabHostActivity if a city was chosen before, and otherwise
 * starts Baidu location. The location listener maps the reported province, city and district names
 * to codes through getCode, which queries the t_area table of the local.db opened in onCreate. A
 * download runs on its own thread and reports progress through handler; isDownloading is shared by
 * that thread, the handler and the progress dialog's dismiss listener to decide which of them
 * calls activityJump.
 */
package com.galnera.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.navisdk.util.common.StringUtils;
import com.galnera.base.ColorfulApplication;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.AddressList;
import com.galnera.bean.Category;
import com.galnera.bean.UserInfo;
import com.galnera.bean.VersionInfo;
import com.galnera.db.AddressCache;
import com.galnera.db.AreaCache;
import com.galnera.db.CategoryCache;
import com.galnera.db.CityCache;
import com.galnera.db.LocationCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DBManager;
import com.elvinex.utils.DialogUtil;
import com.elvinex.utils.LogUtil;
import com.umeng.message.PushAgent;
import com.lorrefen.life.consumer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {




	/**
	 * Opened and closed straight away in onCreate; afterwards only the static DB_PATH is used, to
	 * locate local.db.
	 */
	private DBManager dbHelper;
	private ProgressDialog progressDialog;

	/**
	 * Set only once download has a content length and a stream; the dismiss listener, the handler
	 * and the download's error path all read it to decide who calls activityJump.
	 */
	private boolean isDownloading = false; // 标示是否在下载数据库

	private VersionInfo versionInfo;

	/**
	 * Stays 1 until the first fix that has a city; only that fix copies the located codes into
	 * CityCache.
	 */
	private int isFirst = 1;
	/** 定位 */
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	private PushAgent mPushAgent;
	
	/**
	 * local.db, opened in onCreate and queried by getCode; closed after the first usable location
	 * fix.
	 */
	private SQLiteDatabase database;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Starts the asynchronous version check whose callbacks decide when to leave this screen;
		// the calls below don't wait for it.
		getResourceInfo("area");
		initPushClient();
		loadCategory();
		dbHelper = new DBManager(this);
		dbHelper.openDatabase();
		dbHelper.closeDatabase();
		
		String path = DBManager.DB_PATH + "/" + "local.db";
		// Must be open before any location fix arrives, since getCode queries it.
		database = SQLiteDatabase.openOrCreateDatabase(path, null);
		
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		// Only a cached user is logged in again, which refreshes or clears that cache.
		if (userInfo != null) {
			login(userInfo.getId(), userInfo.getPassword());
		}
		// Reads the cache at once, so it uses the user cached before the login above answers,
		// because that request is asynchronous.
		loadAddressListData();

	}

	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Fixes are requested every 3000 ms, so the listener can be called more than once; isFirst
		// limits the CityCache writes to the first fix.
		option.setScanSpan(3000);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	
	/**
	 * 初始化推送客户端
	 */
	private void initPushClient() {
		mPushAgent = PushAgent.getInstance(SplashActivity.this);
		mPushAgent.onAppStart();
		mPushAgent.enable(ColorfulApplication.mRegisterCallback);
	}

	private void activityJump() {
		// A city was picked or located on an earlier launch, so location is skipped.
		if (ColorfulManager.getBean(CityCache.class).getLoginFirt()) {
			openActivity(TabHostActivity.class);
			finish();
		} else {
			initLocation();
		}
	}

	private void login(final String username, final String password) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);

		ColorfulRestClient.post("user!login.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						DialogUtil.dismissProgressDialog();
						String txt = "";
						try {
							JSONObject obj = new JSONObject(content);
							txt = obj.getString("result");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showNet(content);
							Message msg = new Message();
							// A valid reply stores the parsed result as the cached user; an
							// invalid one clears the cache, so later screens see no user. A
							// malformed reply leaves the cache as it was and sends no message.
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<UserInfo>() {
								}.getType();
								UserInfo ui = gson.fromJson(txt, type);
								ColorfulManager.getBean(UserInfoCache.class)
										.setUserInfoCache(ui);
							} else {
								ColorfulManager.getBean(UserInfoCache.class)
										.setUserInfoCache(null);
							}
							// Sent in both cases with what left at 0 and no data.
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// On a network failure the cached user is kept unchanged.
						DialogUtil.dismissProgressDialog();
					}
				});
	}

	/**
	 * Shown when a fix has no city. Confirm sends the user to pick a province and marks a city as
	 * chosen, so later launches skip location; cancel only closes this screen.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
		builder.setMessage("定位失败，请手动选择城市");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openActivity(SelectProvinceActivity.class);
				ColorfulManager.getBean(CityCache.class).setLoginFirt(true);
				finish();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null location or city counts as failure and shows the manual-choice dialog.
			if (location != null && location.getCity() != null) {
				// Every usable fix overwrites LocationCache; a name with no row in t_area stores a
				// null code.
				ColorfulManager.getBean(LocationCache.class).setLocateProvinceCode(getCode(location.getProvince()));
				ColorfulManager.getBean(LocationCache.class).setLocateProvince(location.getProvince());
				ColorfulManager.getBean(LocationCache.class).setLocateCityCode(getCode(location.getCity()));
				ColorfulManager.getBean(LocationCache.class).setLocateCity(location.getCity());
				ColorfulManager.getBean(LocationCache.class).setLocateAreaCode(getCode(location.getDistrict()));
				ColorfulManager.getBean(LocationCache.class).setLocateArea(location.getDistrict());
			    ColorfulManager.getBean(LocationCache.class).setLongitudeCache(String.valueOf(location.getLongitude()));
			    ColorfulManager.getBean(LocationCache.class).setLatitudeCache(String.valueOf(location.getLatitude()));
				// Only the first fix fills CityCache, and each level only when its name has a
				// code, so an unmatched district keeps the area stored before.
				if (isFirst == 1) {
					isFirst = 0;
					String provinceCode = getCode(location.getProvince());
					if (provinceCode != null) {
						ColorfulManager.getBean(CityCache.class).setProvinceCode(provinceCode);
						ColorfulManager.getBean(CityCache.class).setProvince(location.getProvince());
					}
					String cityCode = getCode(location.getCity());
					if (cityCode != null) {
						ColorfulManager.getBean(CityCache.class).setCityCode(cityCode);
						ColorfulManager.getBean(CityCache.class).setCity(location.getCity());
					}
					String districtCode = getCode(location.getDistrict());
					if (districtCode != null) {
						ColorfulManager.getBean(CityCache.class).setAreaCode(districtCode);
						ColorfulManager.getBean(CityCache.class).setArea(location.getDistrict());
					}
				}
				openActivity(TabHostActivity.class);
				finish();
				// Marking loginFirt makes the next activityJump skip location.
				ColorfulManager.getBean(CityCache.class).setLoginFirt(true);
				database.close();
			} else {
				dialog();
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {};
	}
	
	/**
	 * Returns the CODE of a t_area row whose NAME matches exactly, or null for a null name or no
	 * match. When several rows match, the loop keeps the last one's code: rows with codes A then B
	 * give B.
	 */
	private String getCode(String name) {
		String s = null;
		if (name == null)
			return s;
		Cursor cur = database.rawQuery("SELECT * FROM t_area WHERE NAME=?", new String[]{name});
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					int index = cur.getColumnIndex("CODE");
					s = cur.getString(index);
				} while (cur.moveToNext());
			}
		}
		return s;
	}
	
	/**
	 * Fetches the category list and replaces the CategoryCache contents with it; a reply without a
	 * result field is logged, and the cache stays as it was.
	 */
	public void loadCategory() {
		
		ColorfulRestClient.get("category!list.action", null,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							LogUtil.showNet("SplashActivity--->" + content);
							String txt = "";
							JSONObject obj = new JSONObject(content);
							txt = obj.getString("result");
							Gson gson = new Gson();
							Type type = new TypeToken<List<Category>>() {
							}.getType();
							List<Category> mcCategories = gson.fromJson(txt,
									type);
							ColorfulManager
									.getBean(CategoryCache.class)
									.setCategoryCache(mcCategories);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					@Deprecated
					public void onFailure(Throwable error) {
						super.onFailure(error);
						LogUtil.showNet("SplashActivity--->" + error.getMessage());
					}
				});
	}

	/**
	 * Runs only with a cached user and sends its id and token. The address cache is replaced only
	 * when isValid is true; a parse error leaves isTrue false, so nothing is stored.
	 */
	public void loadAddressListData() {
		final UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		if (userInfo != null) {
			RequestParams params = new RequestParams();
			params.put("userId", userInfo.getId());
			params.put("token", userInfo.getToken());
			ColorfulRestClient.get("order!getUserAddressList.action", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							LogUtil.showLog2(content);
							String txt = "";
							boolean isTrue = false;
							try {
								JSONObject obj = new JSONObject(content);
								txt = obj.getString("result");
								isTrue = obj.getBoolean("isValid");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<AddressList>>() {
								}.getType();
								List<AddressList> mgAddress = gson.fromJson(
										txt, type);
								ColorfulManager.getBean(AddressCache.class)
										.setAddressCache(mgAddress);
							}
						}
					});
		}
	}
	
	
	/**
	 * Compares the server's version code for appType with the one in AreaCache. With none stored,
	 * it records "1" and "1.0" without downloading and moves on. A different code opens the update
	 * dialog. A match, an invalid reply, a parse error or a network failure each go straight to
	 * activityJump.
	 */
	private void getResourceInfo(String appType) {
		RequestParams params = new RequestParams();
		params.put("appType", appType);
		ColorfulRestClient.get("version!getVersionInfo.action", params,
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
							boolean isTrue = obj.getBoolean("isValid");
							String errorMsg = obj.getString("errorMsg");
							String result = "";
							// result may be absent from an invalid reply; this inner catch keeps
							// that from skipping the errorMsg toast below.
							try {
								result = obj.getString("result");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<VersionInfo>() {
								}.getType();
								versionInfo = gson.fromJson(result, type);
								String areaVersionCode = ColorfulManager.getBean(AreaCache.class).getVersionCode();
								if (StringUtils.isEmpty(areaVersionCode)) {
									ColorfulManager.getBean(AreaCache.class).setVersionCode("1");
									ColorfulManager.getBean(AreaCache.class).setVersionName("1.0");
									activityJump();
								} else {
									// Any difference between the code strings triggers the update,
									// not only a higher server code.
									if (!versionInfo.getVersionCode()
											.equals(ColorfulManager.getBean(AreaCache.class).getVersionCode())) {
										showVersionDialog(versionInfo);
									}else{
										activityJump();
									}
								}
							} else {
								showToast(errorMsg);
								activityJump();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							activityJump();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						activityJump();
					}
				});
	}

	/**
	 * An isforce of "0" offers a button that skips the update and continues. Any other value hides
	 * that button, leaving only the update button. The update button acts only when appType is
	 * "area".
	 */
	private void showVersionDialog(final VersionInfo versionInfo) {

		final Dialog dialog = new Dialog(SplashActivity.this,
				R.style.ListView_defListItemEx);
		dialog.setContentView(R.layout.dialog_base);
		TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
		TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
		Button cannel = (Button) dialog
				.findViewById(R.id.dialog_negativebutton);
		Button ok = (Button) dialog.findViewById(R.id.dialog_positivebutton);
		ok.setText("现在更新");
		title.setText("提示");
		message.setText(versionInfo.getDescription());
		if (versionInfo.getIsforce().equals("0")) {
			cannel.setText("下次再说");
			cannel.setVisibility(View.VISIBLE);
			cannel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					activityJump();
				}
			});
		} else {
			cannel.setVisibility(View.GONE);
		}

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (versionInfo.getAppType().equals("area")) {
					dialog.dismiss();
					// The progress dialog is cancelable, so the user can close it mid-download;
					// its dismiss listener then sees isDownloading true and leaves the jump to the
					// handler or the error path.
					progressDialog = new ProgressDialog(SplashActivity.this);
					progressDialog.setMax(100);
					progressDialog.setCancelable(true);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressDialog.setTitle("正在更新资源文件");
					progressDialog.show();
					progressDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									// False when the download never started or has already ended.
									if (!isDownloading) {
										activityJump();
									}
								}
							});
					new Thread() {
						@Override
						public void run() {
							// The target is local.db itself, the file getCode reads.
							String path = DBManager.DB_PATH + "/"
									+ "local.db";
							try {
								download(versionInfo.getUrl(), path);
							} catch (IOException e) {
								e.printStackTrace();
								// the old data stays and the next screen opens: through the dialog's dismissal,
								// or here when the user closed the dialog while downloading
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isDownloading && !progressDialog.isShowing())
											activityJump();
										// Cleared before dismiss so that, if the dialog is still
										// showing, its dismiss listener performs the jump.
										isDownloading = false;
										progressDialog.dismiss();
									}
								});
							}
						}
					}.start();
				}
			}
		});
		dialog.show();

	}
	/**
	 * arg1 carries the percentage; values below 100 only move the bar.
	 */
	private final int WHAT_DOWNLOAD_PROGRESS = 1;

	/**
	 * Created with the activity on the main thread, so messages sent from the download thread are
	 * handled on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_DOWNLOAD_PROGRESS: {
				progressDialog.setProgress(msg.arg1);
				if (progressDialog.getProgress() >= 100) {
					showToast("下载完成");
					// Cleared before dismiss so the dismiss listener goes on to activityJump;
					// storing the server's code makes the next version check match.
					isDownloading = false;
					ColorfulManager.getBean(AreaCache.class).setVersionName(versionInfo.getVersionName());
					ColorfulManager.getBean(AreaCache.class).setVersionCode(
							versionInfo.getVersionCode());
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					} else {
						// closed while downloading: its dismissal waited for this
						activityJump();
					}
				}
			}
				;
				break;
			}
		}
	};

	/**
	 * Blocks on the network, so it runs on the worker thread. A missing content length throws
	 * before isDownloading is set, so the error path leaves the next step to the dialog's
	 * dismissal.
	 */
	public void download(String url, String destPath) throws IOException {

		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		int fileSize = conn.getContentLength(); // 根据响应获取文件大小
		if (fileSize <= 0)
			throw new IOException("无法获知文件大小 ");
		if (is == null)
			throw new IOException("stream is null");
		isDownloading = true;
		// written beside the old database, which it replaces only once complete
		FileOutputStream fos = new FileOutputStream(destPath + ".part");
		byte buf[] = new byte[1024];
		int downLoadFileSize = 0;
		int len = 0;
		int numread = is.read(buf);
		while (numread != -1) {
			fos.write(buf, 0, numread);
			downLoadFileSize += numread;
			// Reports when at least a tenth of the file has arrived since the last report, capped
			// at 99. Example: fileSize 50000 gives a step of 5000; after five full 1024-byte
			// reads, 5120 bytes, it sends (int)(5120*100/50000) = 10.
			if ((downLoadFileSize - len) >= fileSize * 0.1) {
				len = downLoadFileSize;
				handler.obtainMessage(WHAT_DOWNLOAD_PROGRESS,
						Math.min(99, (int) (downLoadFileSize * 100.0f / fileSize)), 0)
						.sendToTarget();

			} else if (((float) (fileSize - downLoadFileSize) / fileSize) < 0.1) {
				handler.obtainMessage(WHAT_DOWNLOAD_PROGRESS, 99, 0)
						.sendToTarget();
			}

			numread = is.read(buf);
		}
		is.close();
		fos.close();
		new File(destPath + ".part").renameTo(new File(destPath));
		// 100 (done) only once the new database is in place
		handler.obtainMessage(WHAT_DOWNLOAD_PROGRESS, 100, 0).sendToTarget();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
	}
}
