package com.galnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.LoginCache;
import com.galnera.db.UserInfoCache;
import com.lorrefen.life.consumer.R;

/**
 * The user tab: the logged-in user's name, balance and points, and the rows to the profile,
 * collections, comments, addresses, top-up, coupons and points; the last row logs out.
 */
public class MeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_nickname;
	private TextView tv_money;
	private TextView tv_integral;
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me);
		tv_nickname = (TextView) findViewById(R.id.user_face_tv_nickname);
		tv_money = (TextView) findViewById(R.id.user_info_tv_money);
		tv_integral = (TextView) findViewById(R.id.user_info_tv_integral);
		int[] rows = { R.id.me_lnl_info, R.id.me_lnl_collection, R.id.me_lnl_comment, R.id.me_lnl_delivery,
				R.id.me_lnl_out, R.id.user_info_Lnl_money, R.id.user_info_Lnl_coupon, R.id.user_info_Lnl_integral };
		for (int id : rows) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		if (userInfo != null) {
			tv_nickname.setText(userInfo.getNickName());
			tv_money.setText("余额\n" + userInfo.getBalance());
			tv_integral.setText("积分\n" + userInfo.getScore());
		}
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
		case R.id.user_info_Lnl_money:
			intent.setClass(this, UserTopupActivity.class);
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
			ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(null);
			ColorfulManager.getBean(LoginCache.class).setLoginStateCache(false);
			showToast("已退出登录");
			intent.setClass(this, TabHostActivity.class);
			break;
		}
		startActivity(intent);
	}
}
