/*
 * Drives phone-number registration: the user requests an SMS code, the server checks the typed
 * code, and only then is the account created and the returned user cached before the main tabs
 * open. The three network calls chain through their success callbacks: the verify-code response
 * calls register, and the register response saves the user and opens TabHostActivity. The shared
 * time field runs a one-second countdown that keeps the request-code button disabled. If the page
 * is left mid-countdown, the remaining seconds and the leave time go to TimeCache, and initView
 * resumes the countdown from them. An observer on the SMS provider fills the code field and is
 * removed in onDestroy.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.TimeCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.GetSmsContent;
import com.elvinex.utils.LogUtil;
import com.elvinex.utils.Md5Util;
import com.elvinex.utils.Utils;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private Button btnRegister;

	private EditText tvUsername;
	private EditText tvPassword;
	private EditText tvPasswordAgin;

	private EditText tvVerCode;

	private ProgressDialog mProgress;

	private Button ver_code_btn;

	/**
	 * One timer shared by every countdown; each timeBegin call schedules a new task on it.
	 */
	private Timer timer = new Timer();
	/**
	 * Seconds left before another code may be requested; the countdown task and both leave paths
	 * read it, and only a value above zero is saved on leaving.
	 */
	private int time = 0;
	/**
	 * Latest countdown task, held in a field so the task can cancel itself once time reaches zero.
	 */
	private TimerTask task;

	private TextView tv_tip;
	private TextView tv_agreement;

	/**
	 * SMS observer registered in initView and unregistered in onDestroy.
	 */
	private GetSmsContent content;

	/**
	 * TimeCache key read in initView and parsed as the epoch-millisecond time the page was last
	 * left during a countdown.
	 */
	private static final String SMS_TIME = "time";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phone_register);
		// Created before initView because the register callbacks show and dismiss this dialog.
		mProgress = new ProgressDialog(this);
		initView();
	}

	private void initView() {
		tvUsername = (EditText) findViewById(R.id.register_phone_num);
		tvPassword = (EditText) findViewById(R.id.register_pwd);
		tvPasswordAgin = (EditText) findViewById(R.id.register_confir_pwd);
		tvVerCode = (EditText) findViewById(R.id.register_ver_code);

		btnRegister = (Button) findViewById(R.id.register_done);
		// The register button, the code button and the agreement link each get a
		// RegisterOnClickListener, which dispatches on the view id.
		btnRegister.setOnClickListener(new RegisterOnClickListener());
		ver_code_btn = (Button) findViewById(R.id.register_ver_code_btn);
		ver_code_btn.setOnClickListener(new RegisterOnClickListener());
		tv_tip = (TextView) findViewById(R.id.tip);
		tv_agreement = (TextView) findViewById(R.id.tv_agreement);
		tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_agreement.setOnClickListener(new RegisterOnClickListener());

		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Persist an unfinished countdown with the current time, so reopening the page can
				// resume it; nothing is written once the countdown has ended.
				if (time > 0) {
					long now = System.currentTimeMillis();
					ColorfulManager.getBean(TimeCache.class).setSmsRestTimeCache(
							time);
					ColorfulManager.getBean(TimeCache.class).setSmsTimeCache(
							String.valueOf(now));
				}
				RegisterActivity.this.finish();
			}
		});

		((TextView) findViewById(R.id.tv_title)).setText("手机注册");
		// 判断上次获取验证码是否手动关闭页面
		long currTime = System.currentTimeMillis();
		// Resume a countdown left running last time. Example: leaving with 45 seconds left and
		// returning 20 seconds later gives differTime 20 and restTime 45, so the countdown
		// restarts at 25 with the button disabled. Returning after 50 seconds skips the block and
		// the button stays enabled.
		String beforeTimeStr = ColorfulManager.getBean(TimeCache.class)
				.getStringByKey(SMS_TIME, "");
		LogUtil.showLog2("-------beforeTimeStr:" + beforeTimeStr);
		if (!beforeTimeStr.equals("")) {
			long beforeTime = Long.valueOf(beforeTimeStr);
			LogUtil.showLog2("-------beforeTime:" + beforeTime);
			// Elapsed milliseconds scaled to whole seconds; the int cast truncates, so 20900 ms
			// gives 20.
			int differTime = (int) ((currTime - beforeTime) * 0.001);
			LogUtil.showLog2("-------differTime:" + differTime);
			int restTime = ColorfulManager.getBean(TimeCache.class)
					.getSmsRestTimeCache();
			LogUtil.showLog2("-------restTime:" + restTime);
			if (restTime > differTime) {
				tv_tip.setVisibility(View.VISIBLE);
				time = restTime - differTime;
				LogUtil.showLog2("-------differTime-restTime:" + time);
				ver_code_btn.setEnabled(false);
				timeBegin();
			}
		}
		// 获取验证码加入到输入框
		content = new GetSmsContent(RegisterActivity.this, new Handler(),
				tvVerCode);
		// Watch the SMS provider and its descendant URIs (the true flag) so an incoming message
		// can fill the code field.
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms/"), true, content);

	}

	/**
	 * Posts the registration form; only the MD5 digest of the password is sent, and userId is
	 * never put in the request. On success the result field is parsed with Gson as a UserInfo,
	 * cached in UserInfoCache, and the main tabs replace this page.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void register(String userId, final String username, String password,
			String invitorCode, String tel, String plateform) {

		LogUtil.showNet("username ----->" + username);

		RequestParams params = new RequestParams();

		params.put("nickname", username);
		params.put("password", Md5Util.md5(password));
		
		params.put("invitorCode", invitorCode);
		params.put("tel", tel);
		params.put("plateform", plateform);

		ColorfulRestClient.post("user!register.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						mProgress.show();
						mProgress.setMessage("正在注册...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						RegisterActivity.this.mProgress.dismiss();

						String txt = "";
						try {
							JSONObject obj = new JSONObject(content);
							// result is read before isValid is checked, so a response without it
							// goes to the JSON error path even when the server refused the
							// registration.
							txt = obj.getString("result");
							// a refused registration shows why and stays on the form
							if (!obj.getBoolean("isValid")) {
								showToast(obj.getString("errorMsg"));
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A malformed response reuses the network-failure handling: failure
							// toast and dialog dismissal.
							onFailure(e);
							return;
						}
						showToast("注册成功！");
						Gson gson = new Gson();
						Type type = new TypeToken<UserInfo>() {
						}.getType();
						UserInfo userInfo = gson.fromJson(txt, type);

						ColorfulManager.getBean(UserInfoCache.class)
								.setUserInfoCache(userInfo);

						// finish after opening the tabs so Back does not return to the
						// registration form.
						openActivity(TabHostActivity.class);
						finish();
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						LogUtil.showLog(error.getMessage());
						showToast("注册失败！");
						RegisterActivity.this.mProgress.dismiss();
					}
				});
	}

	// 获取验证码
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void getVerCode(String phoneNumStr) {

		// Requests an SMS code for the number. Parse errors and network failures are only logged,
		// with no message to the user.
		RequestParams params = new RequestParams();

		params.put("tel", phoneNumStr);

		ColorfulRestClient.get("user!getAuthCode.action", params,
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
							boolean isTrue = obj.getBoolean("isValid");
							String errorMsg = obj.getString("errorMsg");

							LogUtil.showLog2(content);
							if (isTrue) {
								// Only a valid response with result "500" starts the 60-second
								// countdown, disables the button and shows the tip; "4010" gets a
								// number-format message, and any other result gets a generic
								// error.
								if (txt.equals("500")) {
									showToast("获取验证码成功");
									ver_code_btn.setEnabled(false);
									time = 60;
									timeBegin();
									tv_tip.setVisibility(View.VISIBLE);
								} else if (txt
										.equals("4010")) {
									showToast("手机号码不符合规范");
								} else {
									showToast("系统内部错误");
								}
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

	// 验证验证码
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void verVerCode(String phoneNumStr, String codeStr) {

		// Checks the typed code with the server; a valid "500" result reads the form again and
		// starts registration, so register is reached only through this method.
		RequestParams params = new RequestParams();

		params.put("tel", phoneNumStr);
		params.put("authCode", codeStr);

		ColorfulRestClient.get("user!verifyCode.action", params,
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
							boolean isTrue = obj.getBoolean("isValid");
							String errorMsg = obj.getString("errorMsg");
							LogUtil.showLog2(content);
							if (isTrue) {
								if (txt.equals("500")) {
									String username = tvUsername.getText()
											.toString().trim();
									String password = tvPassword.getText()
											.toString().trim();
									// The nickname is "M_" plus the number from its eighth
									// character on; for 13800001234 that gives M_1234. The full
									// number is sent as tel, and the platform is a fixed value.
									register("", "M_" + username.substring(7), password,
											"", username, "fruit");
								} else if (txt
										.equals("404")) {
									showToast("验证码验证失败");
								} else {
									showToast("系统内部错误");
								}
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
	 * Dispatches clicks by view id for the register button, the code button and the agreement
	 * link.
	 */
	private class RegisterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.register_done:
				String username = tvUsername.getText().toString().trim();
				String password = tvPassword.getText().toString().trim();
				String agin = tvPasswordAgin.getText().toString().trim();
				String verCode = tvVerCode.getText().toString().trim();

				// Checks run in order and stop at the first failure, so only one error shows at a
				// time; the phone-format check runs last, after a code has been typed.
				if (username.equals("")) {
					tvUsername.setError("手机号不能为空！");
				} else if (password.equals("")) {
					tvPassword.setError("密码不能为空！");
				} else if (!password.equals(agin)) {
					tvPasswordAgin.setError("密码不一致！");
				} else if (verCode.equals("")) {
					tvVerCode.setError("验证码不能为空！");
				} else if (Utils.isMobileNO(username)) {
					verVerCode(username, verCode);
				} else {
					showToast("手机格式不对！");
				}
				break;
			case R.id.register_ver_code_btn:
				// Unlike the register branch, the format check and the request use the untrimmed
				// text.
				if (tvUsername.getText().toString().trim().equals("")) {
					tvUsername.setError("手机号不能为空！");
				} else if (Utils.isMobileNO(tvUsername.getText().toString())) {
					getVerCode(tvUsername.getText().toString());
				} else {
					showToast("手机格式不对！");
				}
				break;
			case R.id.tv_agreement:
				Intent intent = new Intent(RegisterActivity.this,
						WebViewActivity.class);
				// The agreement page is loaded from the REST client's BASE_URL in a
				// WebViewActivity.
				intent.putExtra("url", ColorfulRestClient.BASE_URL + "user_protocol.html");
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * Ticks every second starting at once, posting to the UI thread because it touches views. Each
	 * tick shows time and then decrements it; at zero or below it re-enables the button, hides the
	 * tip and cancels itself. Starting from 60, the tip counts from 60 down to 1, and the button
	 * returns on the 61st tick, leaving time at -1.
	 */
	private void timeBegin() {
		task = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (time <= 0) {
							ver_code_btn.setEnabled(true);
							tv_tip.setVisibility(View.GONE);
							task.cancel();
						} else {
							tv_tip.setText(time + "秒后可重新获取验证码");
						}
						time--;
					}
				});
			}
		};
		timer.schedule(task, 0, 1000);
	}

	@Override
	public void onBackPressed() {
		// Same persistence as the on-screen back button, so the system Back key also keeps an
		// unfinished countdown.
		super.onBackPressed();
		if (time > 0) {
			long now = System.currentTimeMillis();
			ColorfulManager.getBean(TimeCache.class).setSmsRestTimeCache(time);
			ColorfulManager.getBean(TimeCache.class).setSmsTimeCache(
					String.valueOf(now));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		getContentResolver().unregisterContentObserver(content);
	}
}
