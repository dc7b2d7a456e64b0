/*
 * Main screen that hosts HomeActivity, OrderListActivity, MeActivity, MoreActivity and
 * LoginActivity as tabs inside an ActivityGroup, switched by a bottom radio group. The order and
 * user buttons open their tabs only when a user is cached; otherwise they start LoginActivity with
 * showback and close this screen. A true "pay" extra selects the order tab at start.
 */
package com.galnera.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.elvinex.utils.AndroidApplicationExit;
import com.lorrefen.life.consumer.R;

public class TabHostActivity extends ActivityGroup implements
		RadioGroup.OnCheckedChangeListener {

	private TabHost mHost;

	private Intent homeActivity;
	private Intent orderActivity;
	private Intent userActivity;
	private Intent moreActivity;
	private Intent loginActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.foot);

		// exit() runs before this activity registers itself, so it is not yet registered when
		// exit() is called.
		AndroidApplicationExit.getInstance().exit();
		AndroidApplicationExit.getInstance().addActivity(this);
		initTabs();
		// The check in initRadios fires onCheckedChanged before setupIntent has added any tab.
		initRadios();
		setupIntent();
		boolean isPay = getIntent().getBooleanExtra("pay", false);
		if (isPay) {
			// Checking rb_order fires onCheckedChanged; without a cached user, that starts
			// LoginActivity and finishes this screen instead.
			mHost.setCurrentTabByTag("orderActivity");
			((RadioButton) findViewById(R.id.rb_order)).setChecked(true);
		}
	}

	/**
	 * 初始化单Tab布局
	 */
	private void initTabs() {
		mHost = (TabHost) findViewById(R.id.tabhost);
		mHost.setup(this.getLocalActivityManager());
		homeActivity = new Intent(this, HomeActivity.class);
		orderActivity = new Intent(this, OrderListActivity.class);
		userActivity = new Intent(this, MeActivity.class);
		moreActivity = new Intent(this, MoreActivity.class);
		loginActivity = new Intent(this, LoginActivity.class);
	}

	/**
	 * 初始化底部菜单布局
	 */
	private void initRadios() {
		RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		radioGroup.setOnCheckedChangeListener(this);
		radioGroup.check(R.id.rb_home);
	}

	/**
	 * 为每个页面添加Tab
	 */
	private void setupIntent() {
		mHost.addTab(buildTabSpec("homeActivity", homeActivity));
		mHost.addTab(buildTabSpec("orderActivity", orderActivity));
		mHost.addTab(buildTabSpec("userActivity", userActivity));
		mHost.addTab(buildTabSpec("moreActivity", moreActivity));
		// No case in onCheckedChanged selects this tag.
		mHost.addTab(buildTabSpec("loginActivity", loginActivity));
	}

	private TabHost.TabSpec buildTabSpec(String tag, Intent content) {
		// Indicator text is left empty; tabs are switched from onCheckedChanged.
		return mHost.newTabSpec(tag).setIndicator("").setContent(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Built up front, but used only by the order and user cases when no user is cached.
		Intent intent = new Intent(TabHostActivity.this, LoginActivity.class);
		switch (checkedId) {
		case R.id.rb_home:
			mHost.setCurrentTabByTag("homeActivity");
			break;
		case R.id.rb_order:
			UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
			if(userInfo != null){
				mHost.setCurrentTabByTag("orderActivity");
			}else{
				intent.putExtra("showback" , true);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.rb_user:
			UserInfo userInfo2 = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
			if(userInfo2 != null){
				mHost.setCurrentTabByTag("userActivity");
			}else{
				intent.putExtra("showback" , true);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.rb_more:
			mHost.setCurrentTabByTag("moreActivity");
			break;
		default:
			break;
		}
	}
}
