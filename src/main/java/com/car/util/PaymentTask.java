package com.car.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向支付地址取 charge，再打开支付页；结果回到 activity 的 onActivityResult(1, ...)
 */
public class PaymentTask extends AsyncTask<String, Void, String> {

	private static final int REQUEST_CODE_PAYMENT = 1;

	private final Activity activity;

	public PaymentTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			return NetWork.get(params[0]);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String content) {
		JSONObject obj = null;
		try {
			obj = content == null ? null : new JSONObject(content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (obj == null) {
			ToastUtils.show(activity, "支付失败");
		} else if (obj.optBoolean("isValid")) {
			// the charge may come as an object or as a string holding one; optString gives its text
			Intent intent = new Intent();
			String packageName = activity.getPackageName();
			intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", obj.optString("result"));
			activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
		} else {
			ToastUtils.show(activity, obj.optString("errorMsg"));
		}
	}
}
