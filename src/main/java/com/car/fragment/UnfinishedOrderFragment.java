/*
 * Shows the user's orders requested with state=1 in a pull-to-refresh, load-more list and opens a
 * screen for a tapped order according to its state field. The refresh and load-more listeners set
 * pageIndex and isRefresh, getUnfinishedOrderList requests one page on a worker thread, and
 * handler passes the response to displayUnfinishedOrderList, which replaces or extends orderList.
 * A network failure steps back a load-more's page increment so the same page is asked for next
 * time.
 */
package com.car.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.car.activity.MyDistanceActivity;
import com.car.activity.MyOrderPageActivity;
import com.car.activity.OrderDetailActivity;
import com.car.adapter.UnfinishedOrderAdapter;
import com.car.util.AppConstant;
import com.car.util.NetWork;
import com.car.util.ToastUtils;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.lorrefen.life.consumer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

public class UnfinishedOrderFragment extends Fragment {
	private MyOrderPageActivity context;
	 /**
	  * Orders from every loaded page in display order; the adapter is handed this list.
	  */
	 private List<JSONObject> orderList = new ArrayList<JSONObject>();
	 private int pageIndex = 1;
	 /**
	  * Set by the refresh listener and cleared once a valid response is shown; it makes the
	  * display step clear orderList first and stops the failure case from undoing pageIndex.
	  */
	 private boolean isRefresh = false;
	 
	private ZrcListView unfinishedListView ;
	 private UserInfo mUserInfo;
	 private UnfinishedOrderAdapter adapter;
	 private final int WHAT_FAIL = 0;
	 private final int WHAT_UNFINISH_ORDER_LIST = 2; 
	
         
	@Override
         public void onActivityCreated(Bundle savedInstanceState) {
                 super.onActivityCreated(savedInstanceState);
        
         }
       

        

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = (MyOrderPageActivity) this.getActivity();
		mUserInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		
		View view = inflater.inflate(R.layout.tab_item_fragment_unfinished, null);
		unfinishedListView = (ZrcListView) view.findViewById(R.id.list_unfinished);
	
		initUnFinishedListView();
		// Starting a refresh at creation fires the refresh listener, which loads page 1.
		unfinishedListView.refresh();
		return view;
	}

	private void initUnFinishedListView() {

		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff33bbee);
		unfinishedListView.setFootable(footer);

		SimpleHeader header = new SimpleHeader(context);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		unfinishedListView.setHeadable(header);

		unfinishedListView.setItemAnimForTopIn(zrc.widget.R.anim.topitem_in);
		unfinishedListView.setItemAnimForBottomIn(zrc.widget.R.anim.bottomitem_in);

		adapter = new UnfinishedOrderAdapter(context,orderList);
		unfinishedListView.setAdapter(adapter);

		unfinishedListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			public void onStart() {
				pageIndex = 1;
				isRefresh = true;
				getUnfinishedOrderList();
			}
		});

		unfinishedListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			public void onStart() {
				// Incremented before the request, so a failure in WHAT_FAIL brings it back to the
				// last page that loaded.
				pageIndex ++;
				isRefresh = false;
				getUnfinishedOrderList();
			}
		});

		unfinishedListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			public void onItemClick(ZrcListView parent, View view,int position, long id) {
				JSONObject object = orderList.get(position);
				Intent dataIntent = null;
				// State 2 opens the order detail and state 1 opens MyDistanceActivity; any other
				// value, including a missing field read as 0, ignores the tap.
				if(object.optInt("state")==2){
					dataIntent = new Intent(context, OrderDetailActivity.class);
					dataIntent.putExtra("orderInfo", object.toString());
					UnfinishedOrderFragment.this.startActivity(dataIntent);
				}else if(object.optInt("state")==1){
					dataIntent = new Intent(context, MyDistanceActivity.class);
					dataIntent.putExtra("orderInfo", object.toString());
					UnfinishedOrderFragment.this.startActivity(dataIntent);
				}
			}
		});
	}

	 

	/**
	 * Runs the request on a background thread and posts the raw result to the main-thread handler.
	 * An IOException posts WHAT_FAIL.
	 */
	private void getUnfinishedOrderList() {
		new Thread() {
			public void run() {
				try {
					String url = AppConstant.APP_WS_URL+"/order!getUserOrderList.action?authority=1&userId="+ mUserInfo.getId()+"&token="+mUserInfo.getToken()+"&state=1" +"&pageNo="+pageIndex;
					String result = NetWork.get(url);
					
					handler.obtainMessage(WHAT_UNFINISH_ORDER_LIST, result).sendToTarget();
				} catch (IOException e) {
					handler.obtainMessage(WHAT_FAIL, "网络请求异常").sendToTarget();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Built without a Looper, so messages run on the thread that creates the fragment; the worker
	 * thread changes the list and view only through here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_FAIL:
				ToastUtils.show(context, msg.obj.toString());
				unfinishedListView.setRefreshFail(msg.obj.toString());
				unfinishedListView.setLoadMoreSuccess();
				if (!isRefresh) {// 加载更多失败，下次仍加载这一页
					pageIndex--;
				}
				break;
			
			case WHAT_UNFINISH_ORDER_LIST:
				displayUnfinishedOrderList(msg.obj.toString());
				// Both calls end the spinner whether a refresh or a load-more sent the request.
				unfinishedListView.setRefreshSuccess("加载成功");
				unfinishedListView.setLoadMoreSuccess();
				
				break;
			}
		};
	};

	protected void displayUnfinishedOrderList(String resultStr) {
		try {
			JSONObject jobj = new JSONObject(resultStr);
		
			boolean isValid = jobj.optBoolean("isValid");
			
			if(!isValid){
				unfinishedListView.setRefreshFail(jobj.optString("errorMsg"));
			}else{
				
				// "result" is parsed again as an array; a missing or malformed value throws and
				// the catch shows a failure.
				JSONArray arr = new JSONArray(jobj.optString("result"));
				// Rows are cleared only after a valid response, so a failed refresh leaves the old
				// rows shown.
				if(isRefresh){
					orderList.clear();
					isRefresh = false;
				}
				
				// An empty page adds nothing; on a refresh it leaves the list empty with the
				// no-orders text.
				if(arr.length()==0){
					unfinishedListView.setRefreshSuccess("暂无订单数据");
				}else {
					for(int i=0;i<arr.length();i++){
						orderList.add(arr.optJSONObject(i));
					}
 				}
				// Load-more stays on while this page added rows and all loaded pages together
				// fill at least one page; an empty page ends it.
				adapter.setDataList(orderList);
				if (arr.length() != 0 && adapter.getCount() >= AppConstant.PAGESIZE) {
					unfinishedListView.startLoadMore(); 
				} else {
					unfinishedListView.stopLoadMore();
				}
				adapter.notifyDataSetChanged();

			}
		} catch (Exception e) {
			unfinishedListView.setRefreshFail("获取数据出现异常");
			e.printStackTrace();
		}
	}
	
	public void refreshList() {
		unfinishedListView.refresh();
	}
	
}
