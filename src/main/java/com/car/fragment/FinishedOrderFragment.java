/*
 * Shows the user's orders requested with state=0 in a pull-to-refresh, load-more list, and lets
 * the user mark rows and delete them. The refresh and load-more listeners set pageIndex and
 * isRefresh, then getFinishedOrderList fetches one page on a worker thread and posts the raw
 * response to handler, which calls displayFinishedOrderList on the handler's thread to replace or
 * extend the rows. dataList and checkedList grow and clear together, so one position indexes both,
 * and the adapter is given both. Deletion runs removeItems, removeOrder, WHAT_REMOVE_ORDER,
 * removeResult, which leaves edit mode and reloads from page 1. AppConstant.isEditFinishedOrder
 * decides whether a tap toggles a row's mark or opens the order.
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

import com.car.activity.MyOrderPageActivity;
import com.car.activity.OrderDetailActivity;
import com.car.adapter.FinishedOrderAdapter;
import com.car.util.AppConstant;
import com.car.util.NetWork;
import com.car.util.StringUtil;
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

public class FinishedOrderFragment extends Fragment {
	private MyOrderPageActivity context;
	 /**
	  * Orders from every loaded page, in display order; checkedList holds the mark for the entry
	  * at the same index.
	  */
	 private List<JSONObject> dataList = new ArrayList<JSONObject>();
	 private List<Boolean> checkedList = new ArrayList<Boolean>();
	 /**
	  * One-based page number sent as pageNo: refresh resets it to 1, load-more increments it
	  * before requesting, and a failed load-more steps it back.
	  */
	 private int pageIndex = 1;
	 /**
	  * Set by the refresh listener and cleared once a valid response is shown; it makes
	  * displayFinishedOrderList clear both lists first and stops the failure case from undoing
	  * pageIndex.
	  */
	 private boolean isRefresh = false;
	 
	private ZrcListView finishedListView ;
	 private UserInfo mUserInfo;
	 private FinishedOrderAdapter adapter;
         
	 private final int WHAT_FAIL = 0;
	 private final int WHAT_FINISH_ORDER_LIST = 1; 
         protected static final int WHAT_REMOVE_ORDER = 2;
	 private final int WHAT_LIST_FAIL = 3;
         
         @Override
 	public void onActivityCreated(Bundle savedInstanceState) {
 		super.onActivityCreated(savedInstanceState);
 	
 	}
       
	
         
         /**
          * Whether the server accepts or rejects the delete, edit mode ends and the list reloads
          * from page 1 with every mark false; a rejection also posts WHAT_FAIL so errorMsg is
          * shown.
          */
         protected void removeResult(String resultStr) {
        	 try {
					JSONObject jobj = new JSONObject(resultStr);
				
					boolean isValid = jobj.optBoolean("isValid");
					
					if(!isValid){
						handler.obtainMessage(WHAT_FAIL,jobj.optString("errorMsg")).sendToTarget();
					}else{
						ToastUtils.show(context, "删除成功");
					}
					AppConstant.isEditFinishedOrder = false;
					finishedListView.refresh();
				} catch (Exception e) {
					finishedListView.setRefreshFail("获取数据出现异常");
					AppConstant.isEditFinishedOrder = false;
					e.printStackTrace();
				}
         }

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = (MyOrderPageActivity) this.getActivity();
		// The id and token read here go into every request URL built by this fragment.
		mUserInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		
		View view = inflater.inflate(R.layout.tab_item_fragment_finished, null);
		finishedListView = (ZrcListView) view.findViewById(R.id.list_finished);
	
		initFinishedListView();
		// Starting a refresh at creation fires the refresh listener, which loads page 1.
		finishedListView.refresh();
		return view;
	}

	private void initFinishedListView() {

		SimpleFooter footer = new SimpleFooter(context);
		footer.setCircleColor(0xff33bbee);
		finishedListView.setFootable(footer);

		SimpleHeader header = new SimpleHeader(context);
		header.setTextColor(0xff0066aa);
		header.setCircleColor(0xff33bbee);
		finishedListView.setHeadable(header);

		finishedListView.setItemAnimForTopIn(zrc.widget.R.anim.topitem_in);
		finishedListView.setItemAnimForBottomIn(zrc.widget.R.anim.bottomitem_in);

		adapter = new FinishedOrderAdapter(context,dataList,checkedList);
		finishedListView.setAdapter(adapter);

		finishedListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
			public void onStart() {
				AppConstant.isEditFinishedOrder = false;
				// A refresh always starts over at page 1 and leaves edit mode, since the marks are
				// about to be cleared with the rows.
				pageIndex = 1;
				isRefresh = true;
				getFinishedOrderList();
			}
		});

		finishedListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
			public void onStart() {
				// Incremented before the request; with page 2 loaded, load-more asks for page 3,
				// and if that fails WHAT_LIST_FAIL sets pageIndex back to 2 so the next try asks
				// for page 3 again.
				pageIndex ++;
				isRefresh = false;
				getFinishedOrderList();
			}
		});

		finishedListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
			public void onItemClick(ZrcListView parent, View view,int position, long id) {
				// In edit mode a tap only flips that row's mark and redraws; position is valid for
				// checkedList because it always has one entry per row.
				if(AppConstant.isEditFinishedOrder){
					checkedList.set(position, !checkedList.get(position));
					adapter.setCheckedList(checkedList);
					adapter.notifyDataSetChanged();
				}else{
					JSONObject object = dataList.get(position);
					Intent dataIntent = new Intent(context, OrderDetailActivity.class);
					// The detail screen gets the whole order as a JSON string under "orderInfo".
					dataIntent.putExtra("orderInfo", object.toString());
					FinishedOrderFragment.this.startActivity(dataIntent);
				}
			}
		});
	}

	/**
	 * The request runs off the main thread, and only the result string goes back through the
	 * handler. On IOException WHAT_LIST_FAIL is posted.
	 */
	protected void getFinishedOrderList() {
		new Thread() {
			public void run() {
				try {
					String url = AppConstant.APP_WS_URL+"/order!getUserOrderList.action?authority=1&userId="+ mUserInfo.getId()+"&token="+mUserInfo.getToken()+"&state=0" +"&pageNo="+pageIndex;
					String result = NetWork.get(url);
					handler.obtainMessage(WHAT_FINISH_ORDER_LIST, result).sendToTarget();
				} catch (IOException e) {
					handler.obtainMessage(WHAT_LIST_FAIL, "网络请求异常").sendToTarget();
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Built without a Looper, so it runs messages on the thread that creates the fragment; the
	 * worker threads touch the lists and the view only through these messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_FAIL:
				 ToastUtils.show(context, msg.obj.toString());
				 context.dialogDismiss();
				break;
			case WHAT_LIST_FAIL:
				ToastUtils.show(context, msg.obj.toString());
				finishedListView.setRefreshFail(msg.obj.toString());
				// Ends the load-more state whichever action failed.
				finishedListView.setLoadMoreSuccess();
				if (!isRefresh) {// 加载更多失败，下次仍加载这一页
					pageIndex--;
				}
				break;
			
			case WHAT_FINISH_ORDER_LIST:
				displayFinishedOrderList(msg.obj.toString());
				finishedListView.setRefreshSuccess("加载成功");
				finishedListView.setLoadMoreSuccess();
				
				break;
                        case WHAT_REMOVE_ORDER:
                                removeResult(msg.obj.toString());
                                // Closes the dialog opened by removeOrder once the delete response
                                // is handled.
                                context.dialogDismiss();
                                break;
			}
		

		};
	};
	

	protected void displayFinishedOrderList(String resultStr) {
		try {
			JSONObject jobj = new JSONObject(resultStr);
		
			boolean isValid = jobj.optBoolean("isValid");
			
			if(!isValid){
				finishedListView.setRefreshFail(jobj.optString("errorMsg"));
			}else{
				
				// "result" is read as a string and parsed again as an array; if it is missing or
				// not an array the parse throws and the catch shows a failure.
				JSONArray arr = new JSONArray(jobj.optString("result"));
				if(isRefresh){
					dataList.clear();
					checkedList.clear();
					isRefresh = false;
				}
				
				// An empty page appends nothing and ends load-more.
				if(arr.length()!=0){
					for(int i=0;i<arr.length();i++){
						dataList.add(arr.optJSONObject(i));
						checkedList.add(false);
					}
					adapter.setDataList(dataList);
					adapter.setCheckedList(checkedList);
                                        
					// getCount covers all loaded rows, not just this page: with a page size of 10,
					// a first page of 10 keeps load-more on, while a refresh returning 4 turns it
					// off.
					if (adapter.getCount() >= AppConstant.PAGESIZE) {
						finishedListView.startLoadMore(); 
					} else {
						finishedListView.stopLoadMore();
					}
				}else{
					finishedListView.setRefreshSuccess("暂无订单数据");
					finishedListView.stopLoadMore();
				}
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			finishedListView.setRefreshFail("获取数据出现异常");
			e.printStackTrace();
		}
	}

	/**
	 * Joins the ids of marked rows in list order, so marks on rows 0 and 2 with ids 5 and 9 give
	 * "5,9"; any exception ends edit mode.
	 */
	public void removeItems() {
                String orderIds = "";
		try {
			if(checkedList.contains(true)){
				for(int i =0;i<checkedList.size();i++){
					if(checkedList.get(i)){
                                            // The comma goes only before the second and later ids.
                                            if(StringUtil.isNotEmpty(orderIds)){
                                                orderIds += ",";
                                            } 
                                                orderIds += dataList.get(i).optString("id");
					}
				}
				removeOrder(orderIds);
                                
			}else{
				ToastUtils.show(context, "没有选择订单");
			}
        } catch (Exception e) {
			 e.printStackTrace();
			AppConstant.isEditFinishedOrder = false;
		}
	}
	
	/**
	 * An empty id string only shows a toast. Otherwise the activity dialog stays up until
	 * WHAT_REMOVE_ORDER, or WHAT_FAIL after a network failure, is handled.
	 */
	public void removeOrder(final String orderIds){
		if(!StringUtil.isNotEmpty(orderIds)){
			 ToastUtils.show(context, "没有选择订单");
		}else{
			context.showDialog();
			new Thread(){
				public void run() {
					try {
						String url = AppConstant.APP_WS_URL+"/order!delOrder.action?orderId="+orderIds+"&userId="+ mUserInfo.getId()+"&token="+mUserInfo.getToken();
						String result = NetWork.get(url);
						handler.obtainMessage(WHAT_REMOVE_ORDER, result).sendToTarget();
					} catch (IOException e) {
						handler.obtainMessage(WHAT_FAIL, "网络请求异常").sendToTarget();
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	public FinishedOrderAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(FinishedOrderAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * Same as a pull-down: fires the refresh listener, which reloads page 1.
	 */
	public void refreshList() {
		finishedListView.refresh();
	}
	
}
