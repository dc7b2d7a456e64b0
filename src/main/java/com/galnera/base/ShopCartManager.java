/*
 * Asks the server for the signed-in user's cart count and forwards it to the ColorfulHandler bean
 * as a message. getShopCartCount returns at once, and the result arrives later in the response
 * handler.
 */
package com.galnera.base;

import android.content.Context;
import android.os.Message;

import com.galnera.bean.UserInfo;
import com.galnera.config.Constants;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartManager {
	private Context mContext = ColorfulApplication.instance;

	public static void getShopCartCount() {
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		// With no cached user, no request is sent and nothing is posted.
		if (userInfo != null) {
			RequestParams params = new RequestParams();
			params.put("userId", userInfo.getId());
			ColorfulRestClient.get("order!getShopCartCount.action", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							try {
								LogUtil.showNet("DianManager--->" + content);
								JSONObject obj = new JSONObject(content);
								// "result" is read before isValid is checked, so a response
								// without it throws JSONException. The exception is printed and no
								// message is sent.
								String txt = obj.getString("result");
								// Only a valid response posts a message, tagged SEND_DIAN with the
								// result string as obj. Failures and invalid responses post
								// nothing.
								if (obj.getBoolean("isValid")) {
									Message msg = new Message();
									msg.what = Constants.SEND_DIAN;
									msg.obj = txt;
									ColorfulManager.getBean(ColorfulHandler.class).sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						@Deprecated
						public void onFailure(Throwable error) {
							super.onFailure(error);
						}
					});
		}

	}
}
