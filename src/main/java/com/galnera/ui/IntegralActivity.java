/*
 * Shows the user's points records as a paged pull-to-refresh list, with the points total from the
 * intent shown above it. onCreate binds the views, sends the request for page currentPage and then
 * attaches the adapter over mBalance. loadData sends one page request with the cached user's id
 * and token. Its handler then replaces or extends mBalance and moves currentPage. Pull-down
 * reloads page 1 and pull-up asks for the page after currentPage.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.adapter.BalanceAdapter;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.Balance;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.LogUtil;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分
 */
public class IntegralActivity extends BaseActivity {

	private ProgressDialog mProgress;
	private TextView tv_blance;
	private PullToRefreshListView mListView;

	private BalanceAdapter mBalanceAdapter;

	/**
	 * Rows shown by mBalanceAdapter. They are cleared when page 1 arrives and extended by each
	 * later page.
	 */
	List<Balance> mBalance = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		initMyComponent();
		loadData(currentPage + "");
		showView();
	}

	private void initMyComponent() {
		mListView = (PullToRefreshListView) findViewById(R.id.integral_list); 
		// BOTH allows pull-down and pull-up. The mode drops to pull-down only after an empty page,
		// and each pull-down turns BOTH back on.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新...");
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				// Page 1 replaces the rows when it arrives, so a failed reload keeps them.
				loadData(1+"");
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上拉加载更多...");
				// Asks for the page after the last one that arrived. currentPage itself changes
				// only in the response handler.
				loadData(currentPage + 1 + "");
			}
			
		});
		tv_blance = (TextView) findViewById(R.id.tv_blance);
		// The total shown is the "integral" extra as given, not a value computed from the records.
		tv_blance.setText(getIntent().getStringExtra("integral"));
		
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("我的积分");
	}
	
	private void showView() {
		mBalanceAdapter = new BalanceAdapter(this);
		mBalanceAdapter.setList(mBalance);
		mListView.setAdapter(mBalanceAdapter);
	}
	
	private void loadData(final String pageNo){
		// A new dialog is made for each request. It is shown in onStart and dismissed by whichever
		// callback ends the request.
		mProgress = new ProgressDialog(this);
		// The cached user info must be present, because its id and token go into every request.
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		RequestParams params = new RequestParams();
		params.put("userId", userInfo.getId());
		params.put("token", userInfo.getToken());
		params.put("moneyType","1");
		params.put("pageNo", pageNo);
		ColorfulRestClient.get("user!getMyMoneyRecord.action", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mProgress.show();
				mProgress.setMessage("正在加载中...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					mListView.onRefreshComplete();
					mProgress.dismiss();
					JSONObject obj = new JSONObject(content);
					String txt = obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					// All three keys must be present, or the parse throws and the catch below only
					// closes the dialog and the refresh animation.
					String errorMsg = obj.getString("errorMsg");
					LogUtil.showLog2(content);
					if (isTrue) {
						Gson gson = new Gson();
						java.lang.reflect.Type type = new TypeToken<List<Balance>>() {}.getType();
						List<Balance> balances = gson.fromJson(txt, type);
						// Page 1 replaces the rows shown, a later page is appended to them.
						if (pageNo.equals("1"))
							mBalance.clear();
						if (balances.size() > 0) {
							mBalance.addAll(balances);
							// Example: currentPage is 2 and pull-up asks for "3". If 10 rows
							// arrive, they are appended and currentPage becomes 3. If page 3 is
							// empty, currentPage stays at 2.
							currentPage = Integer.valueOf(pageNo);
						} else {
							// Turning off pull-up stops further page requests until the next
							// pull-down.
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							showToast("您暂无积分明细");
						}
						mBalanceAdapter.notifyDataSetChanged();
					} else {
						showToast(errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mProgress.dismiss();
					mListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				mProgress.dismiss();
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * The last page shown (1-based). Pull-down asks for page 1 and pull-up for the next one; it
	 * moves only when that page arrives, so a failed page is asked for again.
	 */
	private int currentPage = 1;
}
