/*
 * Shows a paged list of balance records for the cached user in a list that refreshes from both
 * ends. onCreate builds the views and adapter, shows a progress dialog and asks the server for
 * page 1. Pull-down asks for page 1 again, and pull-up asks for the page after currentPage. Each
 * response is parsed as JSON, its "result" array is decoded with Gson into Balance rows, and those
 * rows are written into mBalance before the adapter is told to redraw.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.navisdk.R;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends BaseActivity {
	
	 // 刷新布局 
	 private PullToRefreshListView mListView;
	 private TextView tv_blance;
	 private BalanceAdapter mBalanceAdapter;
	 /**
	  * Rows shown in the list; showView hands this list to the adapter, and the response handlers
	  * change it in place rather than replacing it.
	  */
	 List<Balance> mBalance = new ArrayList<Balance>();
	 /**
	  * The last page shown. Pull-down asks for page 1 and pull-up for the next one; it moves only
	  * when that page arrives, so a failed page is asked for again.
	  */
	 private int currentPage=1;
	 private ProgressDialog mProgress;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_balance);
		mProgress = new ProgressDialog(this);
		mProgress.show();
		mProgress.setMessage("正在加载中...");
		// The views and adapter must exist before the request goes out, since the response
		// handlers use mListView, mProgress and mBalanceAdapter.
		initMyComponent();
		loadData(currentPage+"");
		
	}
	
	private void initMyComponent(){
		mListView = (PullToRefreshListView) findViewById(com.lorrefen.life.consumer.R.id.balance_list);
		// BOTH enables pull-down and pull-up; an empty page later narrows this to pull-down only.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		/**
		 * 监听
		 */
		mListView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新...");
				// Restores pull-up after an empty page switched the list to PULL_FROM_START, so
				// reloading from the top also re-enables loading more.
				mListView.setMode(PullToRefreshBase.Mode.BOTH);
				// Page 1 replaces the rows when it arrives, so a failed reload keeps them.
				loadData(1+"");
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mListView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("上拉加载更多...");
				// Example: with currentPage 3 this asks for "4", and currentPage becomes 4 only if
				// that page has rows.
				loadData(currentPage+1+"");
			}

		});
		
		tv_blance = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_blance);
		// The balance figure comes from the "integral" extra set by the caller, not from the
		// server response.
		tv_blance.setText(getIntent().getStringExtra("integral"));
		
		ImageView back = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView tv_title = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_title);
		tv_title.setText("我的余额");
		showView();
	}
	/**
	 * 显示内容数据
	 */
	private void showView(){
		mBalanceAdapter = new BalanceAdapter(this);
	    mBalanceAdapter.setList(mBalance);
		mListView.setAdapter(mBalanceAdapter);
	}
	
	//加载数据
	private void loadData(final String pageNo){
		// Each request carries the id and token of the cached user as read at call time.
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        RequestParams params = new RequestParams();
        params.put("userId",userInfo.getId());
        params.put("token",userInfo.getToken());
        params.put("moneyType","2");
        params.put("pageNo",pageNo);
        
        ColorfulRestClient.get("user!getMyMoneyRecord.action", params, new AsyncHttpResponseHandler() {
			@Override
		    public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// The refresh spinner and dialog are stopped before parsing, so they also
					// close when the body turns out not to be valid JSON.
					mListView.onRefreshComplete();
					mProgress.dismiss();
					JSONObject obj=new JSONObject(content);
					String txt = obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					// errorMsg is read before isValid is checked, so a body missing any of result,
					// isValid or errorMsg throws and lands in the catch, and no message is shown.
					String errorMsg = obj.getString("errorMsg");
					LogUtil.showLog2(content);
					if(isTrue){
						Gson gson = new Gson();
						Type type = new TypeToken<List<Balance>>(){}.getType();
						List<Balance> balance = gson.fromJson(txt, type);
						// Page 1 replaces the rows shown, a later page is appended to them.
						if(pageNo.equals("1"))
							mBalance.clear();
						// Example: pull-up for page 4 returns an empty array, so nothing is added
						// and currentPage stays 3. Pull-up is then turned off and a toast says
						// there are no records.
						if(balance.size()>0){
							mBalance.addAll(balance);
							currentPage = Integer.valueOf(pageNo);
						}else{
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							showToast("您暂无余额明细");
						}
						// Runs for empty pages too, so a page-1 reload that cleared the rows shows
						// an empty list.
						mBalanceAdapter.notifyDataSetChanged();
					}else{
						// When isValid is false, the server's errorMsg is shown and the rows stay
						// as they were.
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
	
	//加载更多数据
	private void loadDataMore(String pageNo){
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        RequestParams params = new RequestParams();
        params.put("userId",userInfo.getId());
        params.put("token",userInfo.getToken());
        params.put("moneyType","2");
        params.put("pageNo",pageNo);
        
        ColorfulRestClient.get("user!getMyMoneyRecord.action", params, new AsyncHttpResponseHandler() {
			@Override
		    public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					mListView.onRefreshComplete();
					mProgress.dismiss();
					JSONObject obj=new JSONObject(content);
					String txt = obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					String errorMsg = obj.getString("errorMsg");
					LogUtil.showLog2(content);
					if(isTrue){
						Gson gson = new Gson();
						Type type = new TypeToken<List<Balance>>(){}.getType();
						List<Balance> balance = gson.fromJson(txt, type);
						if(balance.size()>0){
							mBalance.addAll(balance);
						}else{
							mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							showToast("您暂无余额明细");
						}
						mBalanceAdapter.notifyDataSetChanged();
					}else{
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
}
