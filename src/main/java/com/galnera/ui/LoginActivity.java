/*
 * Runs the app's sign-in screen, where a user signs in with a typed username and password or
 * through Sina, QQ or WeChat authorization. The typed path posts the MD5 of the password to the
 * login action. Each social path authorizes through mController, fetches the platform profile and
 * passes its id and name to register with a random password. On a valid server reply, locally
 * cached cart items and favourites are pushed to the account and a success message goes to
 * mHandler. mHandler then caches the user, opens TabHostActivity, loads addresses, uploads the
 * push token and closes this screen.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.AddressList;
import com.galnera.bean.Collection;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.UserInfo;
import com.galnera.config.Constants;
import com.galnera.db.AddressCache;
import com.galnera.db.CollectionCache;
import com.galnera.db.LoginCache;
import com.galnera.db.ShopCartCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DialogUtil;
import com.elvinex.utils.LogUtil;
import com.elvinex.utils.Md5Util;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText etUsername, etPassword;
	private Button btnLogin, btnRegister;
	private ImageView iv_login_del;

	// QQ平台
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * These QQ credentials and the WeChat id and secret below are handed to the SSO handlers built
	 * in initView.
	 */
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
	private ImageView login_sina, login_weixin, login_qq;
	/**
	 * One dialog is shared by every sign-in path: each authorization and login or register request
	 * shows it from its onStart.
	 */
	private ProgressDialog mProgress;

	/*
	 * 微信
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	// Secret密钥
	private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_layout);
		// Created before initView attaches any click listener, so every path that shows the dialog
		// finds it non-null.
		mProgress = new ProgressDialog(LoginActivity.this);
		initView();

		// Push is started and enabled here, and deviceToken is read once at creation;
		// saveDeviceToken later sends whatever value the registrar returned at this point.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable();
		deviceToken = UmengRegistrar.getRegistrationId(this);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		iv_login_del = (ImageView) findViewById(R.id.iv_login_del);

		// Every clickable view gets its own LoginOnClickListener, and each instance switches on
		// the view id, so they all behave the same.
		iv_login_del.setOnClickListener(new LoginOnClickListener());

		etUsername = (EditText) findViewById(R.id.et_login_username);
		etPassword = (EditText) findViewById(R.id.et_login_password);

		btnLogin = (Button) findViewById(R.id.btn_login);
		btnRegister = (Button) findViewById(R.id.btn_register);


		// 新浪授权登录
		login_sina = (ImageView) findViewById(R.id.act_login_sina);
		// 微信登录
		login_weixin = (ImageView) findViewById(R.id.act_login_weixin);
		// QQ授权登录
		login_qq = (ImageView) findViewById(R.id.act_login_qq);

		btnLogin.setOnClickListener(new LoginOnClickListener());
		btnRegister.setOnClickListener(new LoginOnClickListener());
		
		login_sina.setOnClickListener(new LoginOnClickListener());
		login_weixin.setOnClickListener(new LoginOnClickListener());
		login_qq.setOnClickListener(new LoginOnClickListener());

		// The close icon is made visible only when the starting intent sets "showback" to true;
		// otherwise it keeps the layout's own visibility.
		if (getIntent().getBooleanExtra("showback", false))
			iv_login_del.setVisibility(View.VISIBLE);
		
		/** 开始sso授权 */
		// 新浪
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this,
				QQ_APP_ID, QQ_APP_KEY);
		// The Sina, QQ and WeChat handlers are registered with mController's config here;
		// onActivityResult looks them up by request code, so they must exist before any login icon
		// is tapped.
		qqSsoHandler.addToSocialSDK();

		// 微信
		UMWXHandler wxHandler = new UMWXHandler(LoginActivity.this, WX_APP_ID,
				WX_APP_SECRET);
		wxHandler.addToSocialSDK();
	}

	/**
	 * sina登录
	 */
	private void sinaLogin() {
		// Sign-in runs in two asynchronous steps: doOauthVerify authorizes, then onComplete asks
		// for the profile with getPlatformInfo and sends it on to register.
		mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						mProgress.show();
						mProgress.setMessage("授权开始，请稍候...");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// 获取uid
						String uid = value.getString("uid");
						value.getString("expires_in");
						value.getString("access_secret");
						// Only a non-empty uid moves on to fetching the profile; any other bundle
						// ends with a failure toast.
						if (value != null && !TextUtils.isEmpty(uid)) {
							// uid不为空，获取用户信息
							mController
									.getPlatformInfo(
											LoginActivity.this,
											SHARE_MEDIA.SINA,
											new SocializeListeners.UMDataListener() {

												@Override
												public void onStart() {
													Toast.makeText(
															LoginActivity.this,
															"正在获取第三方平台数据",
															Toast.LENGTH_SHORT)
															.show();
												}

												@Override
												public void onComplete(
														int status,
														Map<String, Object> info) {
													// The profile is used only for status 200 with a
													// non-null map; any other status is just logged.
													if (status == 200
															&& info != null) {

														// The builder is for the debug log only: each entry
														// becomes one key=value line ending in CRLF, so
														// {uid=7, screen_name=ann} gives
														// "uid=7\r\nscreen_name=ann\r\n" in the map's key
														// order.
														StringBuilder builder = new StringBuilder();
														Set<String> keys = info
																.keySet();
														for (String key : keys) {
															builder.append(
																	key
																			+ "="
																			+ info.get(
																					key)
																					.toString()
																			+ "\r\n")
																	.toString();
														}

														// The platform uid becomes the server userId and
														// screen_name the nickname; a new UUID is made for
														// the password on every sign-in, with empty invitor
														// code and phone.
														register(
																info.get(
																		"uid")
																		.toString(),
																info.get(
																		"screen_name")
																		.toString(),
																UUID.randomUUID().toString(), "", "",
																"sina");

														Log.d("TestData",
																builder.toString());
													} else {
														Log.d("TestData", "发生错误："
																+ status);
													}
												}
											});
						} else {
							Toast.makeText(LoginActivity.this, "授权失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权取消",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// QQ 流程
	private void qqLogin() {
		// Follows the Sina flow, but fetches the profile as soon as authorization completes,
		// without checking the returned bundle.
		mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						mProgress.show();
						mProgress.setMessage("授权开始，请稍候...");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						mController.getPlatformInfo(LoginActivity.this,
								SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {

									@Override
									public void onStart() {
										Toast.makeText(LoginActivity.this,
												"正在获取平台数据",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										if (status == 200 && info != null) {
											StringBuilder builder = new StringBuilder();
											Set<String> keys = info.keySet();
											for (String key : keys) {
												builder.append(
														key
																+ "="
																+ info.get(key)
																		.toString()
																+ "\r\n")
														.toString();
											}
											// QQ profiles also supply uid and screen_name, tagged
											// with platform "qq".
											register(info.get("uid").toString(),
													info.get("screen_name")
															.toString(),
													UUID.randomUUID().toString(), "", "", "qq");

											LogUtil.showNet("TestData --- >"
													+ builder.toString());
										} else {
											Log.d("TestData", "发生错误：" + status);
										}
									}

								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权取消",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	// 微信 流程
	private void weixinLogin() {
		// Same two-step flow as QQ, but the WeChat profile is read under different keys.
		mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {
						mProgress.show();
						mProgress.setMessage("授权开始，请稍候...");
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权异常",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						mController.getPlatformInfo(LoginActivity.this,
								SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {

									@Override
									public void onStart() {
										Toast.makeText(LoginActivity.this,
												"正在获取平台数据",
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										if (status == 200 && info != null) {
											StringBuilder builder = new StringBuilder();
											Set<String> keys = info.keySet();
											for (String key : keys) {
												builder.append(
														key
																+ "="
																+ info.get(key)
																		.toString()
																+ "\r\n")
														.toString();
											}
											// WeChat's profile gives openid and nickname, so those
											// fill userId and nickname instead of uid and
											// screen_name.
											register(info.get("openid")
													.toString(),
													info.get("nickname")
															.toString(),
													UUID.randomUUID().toString(), "", "", "weixin");

											Log.e("TestData", builder.toString());
										} else {
											Log.e("TestData", "发生错误：" + status);
										}
									}

								});
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权取消",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * SSO clients hand their result back through this activity; forwarding it to the handler
	 * registered for the request code finishes authorization and fires the UMAuthListener
	 * callbacks. Request codes with no registered handler are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		/** 使用SSO授权必须添加如下代码 */
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * As a field initializer this runs before onCreate, so mController already exists when
	 * initView sets its SSO handlers.
	 */
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	// 定义Handler
	Handler mHandler = new Handler() {
		// The Handler is built on the main thread with the activity, so login and register post
		// here and the UI work below runs on that thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Order matters: the user is cached before loadAddressListData, which reads it back
			// from UserInfoCache rather than taking a parameter.
			case Constants.NET_REQUEST_SUCCESS:
				// 设置登录状态
				ColorfulManager.getBean(LoginCache.class).setLoginStateCache(
						true);
				// msg.obj carries the UserInfo parsed from the server's result field.
				UserInfo userInfo = (UserInfo) msg.obj;
				// 将用户信息缓存到本地
				ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(
						userInfo);
				openActivity(TabHostActivity.class);
				loadAddressListData();
				saveDeviceToken(userInfo.getId(), userInfo.getToken(),
						deviceToken);
				finish();
				break;
			// Only a rejected typed login posts this code; register reports its failures through
			// its own onFailure.
			case Constants.NET_REQUEST_ERROR:
				showToast("登录失败，请核对用户名和密码");
				break;
			}
		};
	};

	/**
	 * Back always leads to TabHostActivity and closes this screen, returning true to consume the
	 * key; other keys return false without reaching super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			openActivity(TabHostActivity.class);
			finish();
			handled = true;
		}
		return handled;
	}

	private boolean isLogin = false;
	private String deviceToken;

	/**
	 * 上传设备推送token
	 */
	private void saveDeviceToken(String userid, String token, String deviceToken) {
		// The user id is sent as the push alias with alias type "SYSTEM" and os type "1", together
		// with the session token.
		RequestParams params = new RequestParams();
		params.put("alias", userid);
		params.put("token", token);
		params.put("aliasType", "SYSTEM");
		params.put("deviceToken", deviceToken);
		params.put("osType", "1");
		// Each callback only calls super, so neither the reply nor a failure has any effect on
		// this screen.
		ColorfulRestClient.get("push!addDeviceToken.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}

				});
	}

	/**
	 * 登录功能，调用接口
	 * 
	 * @param username
	 * @param password
	 */
	private void login(String username, String password) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		// The server receives the MD5 of the trimmed password, not the password itself.
		params.put("password", Md5Util.md5(password));
		ColorfulRestClient.post("user!login.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						mProgress
								.show();
						mProgress.setMessage("正在登录...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// The dialog is closed before parsing; the catch below closes it too
							// when the body is not the expected JSON.
							mProgress
									.dismiss();
							JSONObject obj = new JSONObject(content);
							// The body must be JSON with a result string and an isValid flag; if
							// either is missing, JSONException is thrown, the catch runs and no
							// message is sent.
							String txt = obj.getString("result");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showNet(content);
							Message msg = new Message();
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<UserInfo>() {
								}.getType();
								UserInfo userInfo = gson.fromJson(txt, type);
								msg.what = Constants.NET_REQUEST_SUCCESS;
								msg.obj = userInfo;
								// Each cached cart item is re-added to the server account under
								// the new user id, one request per item with its quantity.
								// Favourites follow with flag "1" and from "1". None of these
								// requests is awaited before the message is sent.
								List<ShopCartGoods> mShopCart = ColorfulManager
										.getBean(ShopCartCache.class)
										.getShopCartCache();
								if (mShopCart != null)
									for (ShopCartGoods sc : mShopCart) {
										addShopCart(userInfo.getId(),
												sc.getId(), sc.getNum());
									}
								List<Collection> mCollections = ColorfulManager
										.getBean(CollectionCache.class)
										.getCollectionCache();
								if (mCollections != null)
									for (Collection collection : mCollections) {
										updateMyCollection(userInfo.getId(),
												collection.getId(), "1", "1");
									}
							} else
								msg.what = Constants.NET_REQUEST_ERROR;
							// A valid reply posts success with the user, an invalid one posts
							// NET_REQUEST_ERROR.
							mHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
							mProgress
									.dismiss();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						showToast("登录失败");
					}

				});
	}

	/**
	 * Registers a platform's account, or logs it in again where the server knows its platform and
	 * id. The platform sign-ins give a random password, so none known to others opens the account.
	 */
	private void register(String userId, String username, String password,
			String invitorCode, String tel, String plateform) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("nickname", username);
		// As in login, only the MD5 of the password is sent, here the hash of the UUID the social
		// path generated.
		params.put("password", Md5Util.md5(password));
		params.put("invitorCode", invitorCode);
		params.put("tel", tel);
		params.put("plateform", plateform);
		ColorfulRestClient.post("user!register.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						mProgress
								.show();
						mProgress.setMessage("正在登录...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// txt is declared outside the try so the UserInfo parse after it uses the
						// same result string.
						String txt = "";
						try {
							JSONObject obj = new JSONObject(content);
							txt = obj.getString("result");
							// a refused registration has no user to log in with
							if (!obj.getBoolean("isValid")) {
								// Calling this handler's own onFailure reuses its toast and dialog
								// dismissal; the server's errorMsg becomes the exception text that
								// gets printed.
								onFailure(new Exception(obj.getString("errorMsg")));
								return;
							}
							// The result is parsed here only for the id used to sync cart and
							// favourites; it is parsed again below for the message.
							String id = new Gson().fromJson(txt, UserInfo.class).getId();
							List<ShopCartGoods> mShopCart = ColorfulManager
									.getBean(ShopCartCache.class)
									.getShopCartCache();
							if (mShopCart != null)
								for (ShopCartGoods sc : mShopCart) {
									addShopCart(id, sc.getId(),
											sc.getNum());
								}
							List<Collection> mCollections = ColorfulManager
									.getBean(CollectionCache.class)
									.getCollectionCache();
							if (mCollections != null)
								for (Collection collection : mCollections) {
									updateMyCollection(id, collection
											.getId(), "1", "1");
								}
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(e);
							return;
						}
						// Reached only when isValid was true and parsing succeeded, since both
						// error paths return first.
						Gson gson = new Gson();
						Type type = new TypeToken<UserInfo>() {
						}.getType();
						UserInfo userInfo = gson.fromJson(txt, type);
						Message msg = new Message();
						msg.what = Constants.NET_REQUEST_SUCCESS;
						msg.obj = userInfo;
						mHandler.sendMessage(msg);
						// The toast appears as soon as the message is queued; the handler does its
						// work afterwards on the main thread.
						showToast("登录成功");
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						System.out.println("error------>" + error);
						showToast("登录失败");
						mProgress.dismiss();
					}

				});
	}

	/**
	 * 添加购物车
	 * 
	 * @param userId
	 * @param gid
	 * @param amount
	 */
	private void addShopCart(String userId, String gid, String amount) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("gid", gid);
		// flag is always 1 here, while amount is passed through as the cached quantity string.
		params.put("flag", Integer.valueOf(1));
		params.put("amount", amount);
		ColorfulRestClient.get("order!addShopCart.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// This closes DialogUtil's progress dialog, which is separate from
						// mProgress.
						DialogUtil.dismissProgressDialog();
						LogUtil.showNet(content);
						try {
							JSONObject obj = new JSONObject(content);
							String result = obj.getString("result");
							boolean isTrue = obj.getBoolean("isValid");
							if (!isTrue) {
								result = obj.getString("result");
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
	 * 同步收藏商品到服务器上面去
	 * 
	 * @param userId
	 * @param gid
	 * @param flag
	 * @param from
	 */
	private void updateMyCollection(String userId, String gid, String flag,
			String from) {
		// flag and from are forwarded as given; both login and register pass "1" for each.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("gid", gid);
		params.put("flag", flag);
		params.put("from", from);
		ColorfulRestClient.get("user!updateMyCollection.action", params,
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
							// A missing result, errorMsg or isValid field throws JSONException,
							// which is only printed.
							obj.getString("result");
							obj.getString("errorMsg");
							obj.getBoolean("isValid");
							LogUtil.showNet(content);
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
	 * 加载地址列表
	 */
	public void loadAddressListData() {
		// No cached user means no request is sent at all.
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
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
							// isTrue starts false, so a body that fails to parse leaves the
							// address cache unchanged.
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
								// The result string is read as a JSON array of AddressList and
								// replaces the cached list.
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
	 * Dispatches all six clickable views by id: typed login, register screen, the three platform
	 * icons and the close icon.
	 */
	private class LoginOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 系统登录
			case R.id.btn_login:
				// Both fields are trimmed, so input of only spaces counts as empty and gets a
				// field error instead of a request.
				String username = etUsername.getText().toString().trim();
				String password = etPassword.getText().toString().trim();

				if (username.equals("")) {
					etUsername.setError("帐号不能为空");
				} else if (password.equals("")) {
					etPassword.setError("密码不能为空");
				} else {
					// A request is sent only when both the username and the password are
					// non-empty.
					login(username, password);
				}
				break;
			case R.id.btn_register:
				openActivity(RegisterActivity.class);
				break;
			case R.id.act_login_weixin:
				weixinLogin();
				break;
			case R.id.act_login_qq:
				qqLogin();
				break;
			// The close icon does the same as the back key: it opens TabHostActivity and finishes
			// this screen.
			case R.id.iv_login_del:
				openActivity(TabHostActivity.class);
				finish();
				break;
			// 新浪授权登录
			case R.id.act_login_sina:
				sinaLogin();
				break;
			}
		}
	}
}
