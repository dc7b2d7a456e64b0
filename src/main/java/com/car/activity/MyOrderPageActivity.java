/*
 * Hosts two order-list pages in a ViewPager with a tab indicator, whose fragments come from
 * TabAdapter. An edit toggle, visible on page 1, switches the finished-order list into a removal
 * mode. The mode is published in AppConstant.isEditFinishedOrder, and the list's adapter is
 * refreshed after each change. Broadcasts refresh either list, and a successful payment result
 * refreshes both.
 */
package com.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.car.adapter.FinishedOrderAdapter;
import com.car.adapter.TabAdapter;
import com.car.fragment.FinishedOrderFragment;
import com.car.fragment.UnfinishedOrderFragment;
import com.car.util.AppConstant;
import com.car.util.ToastUtils;
import com.viewpagerindicator.TabPageIndicator;
import com.lorrefen.life.consumer.R;

public class MyOrderPageActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * The request code that onActivityResult matches for payment results.
	 */
	private static final int REQUEST_CODE_PAYMENT = 1;
	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;
	private RefreshReceiver receiver;
	private TabAdapter mAdapter;
	private UnfinishedOrderFragment unfinishedFragment;
	private FinishedOrderFragment finishedFragment;
	private FinishedOrderAdapter finishedOrderAdapter;

	private AlertDialog dialog;
	private TextView editView;
	private Button removeBtn;

	/**
	 * Mirrors AppConstant.isEditFinishedOrder. Every branch that changes edit mode updates both.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order_list);
		receiver = new RefreshReceiver();
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		findViewById(R.id.iv_back).setOnClickListener(this);
		editView = (TextView) findViewById(R.id.tv_edit);
		editView.setOnClickListener(this);
		removeBtn = (Button) findViewById(R.id.btn_remove);
		removeBtn.setOnClickListener(this);
		mIndicator = (TabPageIndicator) findViewById(R.id.id_indicator);
		mViewPager = (ViewPager) findViewById(R.id.id_pager);
		mAdapter = new TabAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		// Starts on page 0. onPageSelected fires only on later changes, so editView keeps its
		// layout visibility until the first page switch.
		mIndicator.setViewPager(mViewPager, 0);
		// The fragment references are taken from the adapter once, so refreshes and edits reach
		// the instances it created.
		finishedFragment = mAdapter.getfFragment();
		unfinishedFragment = mAdapter.getUnFragment();
		// The edit toggle is shown only on page 1 and always acts on finishedFragment.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					editView.setVisibility(View.GONE);
					break;

				case 1:
					editView.setVisibility(View.VISIBLE);
					break;
				}
				mIndicator.setCurrentItem(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onResume() {
		IntentFilter intentFilter = new IntentFilter();
		// Only these two actions reach RefreshReceiver.
		intentFilter.addAction("ACTION_REFRESH_FINISHED_ORDER_LIST");
		intentFilter.addAction("ACTION_REFRESH_UNFINISHED_ORDER_LIST");
		registerReceiver(receiver, intentFilter);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_edit:
			// Flips between edit and normal mode. The adapter is notified after the global flag
			// changes so the list redraws in the new mode.
			if (isEdit) {
				editView.setText("编辑");
				removeBtn.setVisibility(View.GONE);
				isEdit = false;
			} else {
				editView.setText("完成");
				removeBtn.setVisibility(View.VISIBLE);
				isEdit = true;
			}
			AppConstant.isEditFinishedOrder = isEdit;
			finishedOrderAdapter = finishedFragment.getAdapter();
			finishedOrderAdapter.notifyDataSetChanged();
			break;

		case R.id.btn_remove:
			// Removes the selected items first, then leaves edit mode the same way the toggle
			// does.
			finishedFragment.removeItems();
			editView.setText("编辑");
			removeBtn.setVisibility(View.GONE);
			isEdit = false;
			AppConstant.isEditFinishedOrder = false;
			finishedFragment.getAdapter().notifyDataSetChanged();
			break;
		}
	}

	// 获取REQUEST_CODE_PAYMENT返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PAYMENT) {
			if (resultCode == Activity.RESULT_OK) {
				String result = data.getExtras().getString("pay_result");
				data.getExtras().getString("error_msg");
				// A result of "success" or "cancel" gets its own toast, and any other value shows
				// the failure toast. Only success refreshes both lists.
				if (result.equals("success")) {
					ToastUtils.show(this, "付款成功");
					finishedFragment.refreshList();
					unfinishedFragment.refreshList();
				} else if (result.equals("cancel")) {
					ToastUtils.show(this, "已取消付款");
				} else {
					ToastUtils.show(this, "付款失败");
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				ToastUtils.show(this, "已取消付款");
			}
		}
	}

	public void showDialog() {
		dialog.show();
		// The custom layout is set after show(), because show() first builds the alert's own
		// content into the window and would replace a layout set earlier.
		dialog.getWindow().setContentView(R.layout.spinner_progress_bar_dialog);
	}

	public void dialogDismiss() {
		// cancel() dismisses the dialog and also fires any cancel listener.
		dialog.cancel();
	}

	public void setEditViewVisible(int visible) {
		editView.setVisibility(visible);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on page 1 during edit mode only leaves edit mode. Returning without calling super
		// keeps the activity open, and the next back press goes to super as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK && mViewPager.getCurrentItem() == 1 && AppConstant.isEditFinishedOrder) {
			editView.setText("编辑");
			removeBtn.setVisibility(View.GONE);
			isEdit = false;
			AppConstant.isEditFinishedOrder = false;
			finishedOrderAdapter = finishedFragment.getAdapter();
			finishedOrderAdapter.notifyDataSetChanged();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(this.getClass().getName(), intent.getAction());
			// Any action other than the finished-list one refreshes the unfinished list. With the
			// filter from onResume, that can only be ACTION_REFRESH_UNFINISHED_ORDER_LIST.
			if (intent.getAction().equals("ACTION_REFRESH_FINISHED_ORDER_LIST")) {
				finishedFragment.refreshList();
			} else {
				unfinishedFragment.refreshList();
			}
		}
	}
}
