/*
 * User tab screen. onCreate binds the four stat views and makes the activity the click listener
 * for eight rows. onResume rereads the cached UserInfo each time the screen comes back, fills in
 * the name, balance and points, and asks the server for the coupon list so it can show how many
 * coupons there are. onClick maps each row to its target screen, passes the balance or points
 * along where the target needs them, and for logout clears the cached user and login flag before
 * going to TabHostActivity.
 */
package com.galnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.LoginCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.lorrefen.life.consumer.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user tab: the logged-in user's name, balance, coupons and points, and the rows to the profile,
 * collections, comments, addresses, top-up, coupons and points; the last row logs out.
 */
public class MeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_nickname;
	private TextView tv_money;
	private TextView tv_coupon;
	private TextView tv_integral;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		tv_nickname = (TextView) findViewById(R.id.user_face_tv_nickname);
		tv_money = (TextView) findViewById(R.id.user_info_tv_money);
		tv_coupon = (TextView) findViewById(R.id.user_info_tv_coupon);
		tv_integral = (TextView) findViewById(R.id.user_info_tv_integral);
		// Each id here has a case in onClick; an id without one would reach startActivity with an
		// intent that names no component.
		int[] rows = { R.id.me_lnl_info, R.id.me_lnl_collection, R.id.me_lnl_comment, R.id.me_lnl_delivery,
				R.id.me_lnl_out, R.id.user_info_Lnl_money, R.id.user_info_Lnl_coupon, R.id.user_info_Lnl_integral };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read in onResume rather than onCreate, so edits or a logout made on other screens show
		// when the user returns.
		userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		// With no cached user, the views keep their earlier text and no coupon request is sent.
		if (userInfo != null) {
			tv_nickname.setText(userInfo.getNickName());
			tv_money.setText(userInfo.getBalance());
			tv_integral.setText(String.valueOf(userInfo.getScore()));
			loadCoupons();
		}
	}

	/** The number of the user's coupons, from the server's coupon list. */
	private void loadCoupons() {
		RequestParams params = new RequestParams();
		params.put("userId", userInfo.getId());
		params.put("token", userInfo.getToken());
		// totAmount is sent empty; the reply is used only for the length of its list.
		params.put("totAmount", "");
		ColorfulRestClient.get("user!getCouponList.action", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					// Only a valid reply updates the count; an invalid reply or malformed JSON
					// leaves the old text, and network failures are not handled here.
					if (obj.getBoolean("isValid")) {
						// result is read as a string and parsed again as a JSON array; a result
						// holding three coupon objects shows 3.
						tv_coupon.setText(String.valueOf(new JSONArray(obj.getString("result")).length()));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.me_lnl_info:
			intent.setClass(this, MyInfoActivity.class);
			break;
		case R.id.me_lnl_collection:
			intent.setClass(this, CollectionActivity.class);
			break;
		case R.id.me_lnl_comment:
			intent.setClass(this, MyCommentActivity.class);
			break;
		case R.id.me_lnl_delivery:
			intent.setClass(this, DeliveryAddressListActivity.class);
			break;
		// This case and the points case read userInfo, so they need a user to have been cached at
		// the last onResume.
		case R.id.user_info_Lnl_money:
			intent.setClass(this, UserTopupActivity.class);
			// The balance is sent under the key integral, the same key the points case uses for
			// IntegralActivity.
			intent.putExtra("integral", userInfo.getBalance());
			break;
		case R.id.user_info_Lnl_coupon:
			intent.setClass(this, CouponActivity.class);
			break;
		case R.id.user_info_Lnl_integral:
			intent.setClass(this, IntegralActivity.class);
			intent.putExtra("integral", String.valueOf(userInfo.getScore()));
			break;
		case R.id.me_lnl_out:
			// Both caches are cleared before navigating, so the next screen already sees a
			// logged-out state.
			ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(null);
			ColorfulManager.getBean(LoginCache.class).setLoginStateCache(false);
			showToast("已退出登录");
			intent.setClass(this, TabHostActivity.class);
			break;
		}
		startActivity(intent);
	}
}
