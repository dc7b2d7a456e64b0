/*
 * A top-up screen: the user picks one of two pay channels, types a whole amount, and the amount is
 * sent with the cached user's id and token to a recharge endpoint. On a valid reply, the returned
 * charge text is handed to a payment activity inside the app's own package. That activity's result
 * comes back through onActivityResult and is shown in a dialog. The selected channel is held only
 * in the two select icons, which onClick flips as a pair and reads back when paying.
 */
package com.galnera.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.TitleBar;
import com.lorrefen.life.consumer.R;

import org.json.JSONException;
import org.json.JSONObject;

public class UserTopupActivity extends BaseActivity implements View.OnClickListener {

	private static final String CHANNEL_UPMP = "upmp";

	/**
	 * Request code that onActivityResult checks to recognise the result of the payment screen
	 * opened after a valid recharge reply.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;

	/** 钱包余额 */
	private String balanceStr;

	private EditText iv_topup_alipay_price;
	private ImageView iv_topup_alipay_select;

	private EditText iv_topup_wx_price;
	private ImageView iv_topup_wx_select;

	/**
	 * Overwritten on each pay tap from whichever icon is selected; "alipay" or "wx" is sent as
	 * payChannel.
	 */
	private String payType = "alipay";
	private ProgressDialog mProgress;
	/**
	 * Read once in onCreate from the cache; onClick reads id, token and balance from it without a
	 * null check.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_topup);
		mProgress = new ProgressDialog(this);
		userInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		initView();
		loadData();
	}

	private void loadData() {
	}

	private void showData() {

	}

	private void initView() {
		balanceStr = getIntent().getStringExtra("integral");
		TitleBar tb_topup_top = (TitleBar) findViewById(R.id.tb_topup_top);
		tb_topup_top.buildTitle("充值", true, true, "余额明细", this);

		TextView tv_topup_pay = (TextView) findViewById(R.id.tv_topup_pay);
		tv_topup_pay.setOnClickListener(this);

		iv_topup_alipay_price = (EditText) findViewById(R.id.iv_topup_alipay_price);
		iv_topup_wx_price = (EditText) findViewById(R.id.iv_topup_wx_price);
		iv_topup_alipay_select = (ImageView) findViewById(R.id.iv_topup_alipay_select);
		iv_topup_wx_select = (ImageView) findViewById(R.id.iv_topup_wx_select);
		iv_topup_alipay_select.setOnClickListener(this);
		iv_topup_wx_select.setOnClickListener(this);
		// Alipay starts selected, so a pay tap reads its price field unless the user switches.
		iv_topup_alipay_select.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each channel case flips both icons so that one is selected, and shows only that
		// channel's price field.
		case R.id.iv_topup_alipay_select:
			iv_topup_wx_select.setSelected(false);
			iv_topup_alipay_select.setSelected(true);
			iv_topup_alipay_price.setVisibility(View.VISIBLE);
			iv_topup_wx_price.setVisibility(View.GONE);

			break;
		case R.id.iv_topup_wx_select:
			iv_topup_alipay_select.setSelected(false);
			iv_topup_wx_select.setSelected(true);
			iv_topup_wx_price.setVisibility(View.VISIBLE);
			iv_topup_alipay_price.setVisibility(View.GONE);
			break;
		case R.id.tv_topup_pay:
			String price = "";
			// Reads the field of the selected channel; if neither icon were selected, price stays
			// empty and the empty-amount toast shows.
			if (iv_topup_alipay_select.isSelected()) {
				price = iv_topup_alipay_price.getText().toString();
				payType = "alipay";
			} else if (iv_topup_wx_select.isSelected()) {
				price = iv_topup_wx_price.getText().toString();
				payType = "wx";
			}
			if ("".equals(price)) {
				showToast("金额不能为空");
			} else {
				int amount;
				try {
					// Integer.valueOf accepts only an integer with an optional sign: "50" gives
					// 50, while "12.5" or " 50" throws and shows the toast.
					amount = Integer.valueOf(price);
				} catch (NumberFormatException e) {
					// a decimal, spaces or a number past an int
					showToast("请输入正确的充值金额");
					// Leaves the switch, so no request is made for an amount that does not parse.
					break;
				}
				// "0" or "-5" parse but are rejected here.
				if (amount <= 0) {
					showToast("请输入大于0的充值金额");
				} else {
					// The entered text is sent as typed, not the parsed int, after passing both
					// checks.
					recharge(userInfo.getId(), userInfo.getToken(), price,
							payType);
				}
			}

			break;
		case R.id.btn_title_menu_txt:
			Intent intent = new Intent(this, BalanceActivity.class);
			// Passes the cached balance as text under the same "integral" key that initView reads.
			intent.putExtra("integral", String.valueOf(userInfo.getBalance()));
			startActivity(intent);
			break;

		}
	}

	/** 提交充值 */
	private void recharge(String userId, String token, String amount,
			String payChannel) {

		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("amount", amount);
		params.put("payChannel", payChannel);
		ColorfulRestClient.get("order!recharge.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						// The dialog is dismissed in the success, JSON error and failure
						// callbacks.
						mProgress.show();
						mProgress.setMessage("正在提交...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							mProgress.dismiss();
							// "result" is read before "isValid", so a reply lacking it throws
							// JSONException even when invalid; the catch below only logs and
							// dismisses.
							JSONObject obj = new JSONObject(content);
							String txt = obj.getString("result");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showLog2(content);
							if (isTrue) {

								Intent intent = new Intent();
								String packageName = getPackageName();
								// The class name is the app's own package plus
								// ".wxapi.WXPayEntryActivity", so that activity must exist in the
								// app.
								ComponentName componentName = new ComponentName(
										packageName, packageName
												+ ".wxapi.WXPayEntryActivity");
								intent.setComponent(componentName);
								intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
										txt);
								startActivityForResult(intent,
										REQUEST_CODE_PAYMENT);
							} else {
								showToast(obj.getString("errorMsg"));
							}

						} catch (JSONException e) {

							e.printStackTrace();
							mProgress.dismiss();

						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						showData();
						mProgress.dismiss();
					}

				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				// Extras are read without a null check; pay_result becomes the dialog's first
				// line.
				String result = data.getExtras().getString("pay_result");
				String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
				String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
				showMsg(result, errorMsg, extraMsg);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Cancel shows only this line, since showMsg skips empty strings; any other result
				// code shows nothing.
				showMsg("User canceled", "", "");
			}
		}
	}

	/**
	 * Joins the title and non-empty messages with newlines, e.g. ("fail", "timeout", null) gives
	 * "fail\ntimeout", shown with one OK button that only closes the dialog.
	 */
	public void showMsg(String title, String msg1, String msg2) {
		String str = title;
		if (null != msg1 && msg1.length() != 0) {
			str += "\n" + msg1;
		}
		if (null != msg2 && msg2.length() != 0) {
			str += "\n" + msg2;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(str);
		builder.setTitle("提示");
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

}
