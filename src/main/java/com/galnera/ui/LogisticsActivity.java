/*
 * Shows the shipping status of one order. onCreate looks up the views and then reads the "orderId"
 * extra and the cached user, and sends two independent GET requests that may finish in either
 * order. The transport request fills the tracking number, time and step list. The detail request
 * fills the order number and the goods list through the inner GoodsAdapter. Both callbacks write
 * into fields that initView sets, so initView must run before loadData.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.adapter.AdapterBase;
import com.galnera.adapter.LogisticsAdapter;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.LogisticsInfo;
import com.galnera.bean.OrderDetail;
import com.galnera.bean.OrderGoodsList;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DialogUtil;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.MyListView;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsActivity extends BaseActivity {

	/**
	 * List of transport entries, filled by showView from the transport response.
	 */
	private MyListView mListView;
	private ProgressDialog mProgress;
	private TextView logistics_order_num;
	private TextView logistics_transport_num;
	private TextView logistics_order_time;
	/**
	 * List of the order's goods, filled by show from the order detail response.
	 */
	private MyListView mGoodsListView;
	private GoodsAdapter mGoodsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_logistics);
		mProgress = new ProgressDialog(this);
		// Views must be looked up first because the network callbacks write straight into these
		// fields.
		initView();
		loadData();
	}

	private void loadData() {
		String orderId = getIntent().getStringExtra("orderId");
		LogUtil.showLog2("-----------orderNo:" + orderId);
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
				.getUserInfoCache();
		// With no cached user no request is sent, so the screen keeps its empty layout.
		if (userInfo != null) {
			getTransportInfo(userInfo.getId(), userInfo.getToken(), orderId);
			getOrderDetail(userInfo.getId(), userInfo.getToken(), orderId);
		}
	}

	private void initView() {
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tv_title)).setText("物流信息");
		((ImageView) findViewById(R.id.btn_share)).setVisibility(View.GONE);
		mListView = (MyListView) findViewById(R.id.lv_logistics);
		mGoodsListView = (MyListView) findViewById(R.id.logistics_lv_goods);
		logistics_order_num = (TextView) findViewById(R.id.logistics_order_num);
		logistics_order_time = (TextView) findViewById(R.id.logistics_order_time);
		logistics_transport_num = (TextView) findViewById(R.id.logistics_transport_num);
	}

	/**
	 * The adapter is given the list size as well as the list itself.
	 */
	private void showView(List<LogisticsInfo> mTransportInfos) {
		LogisticsAdapter adapter = new LogisticsAdapter(LogisticsActivity.this,
				mTransportInfos.size());
		adapter.setList(mTransportInfos);
		mListView.setAdapter(adapter);
	}

	/**
	 * 获取物流信息
	 * 
	 * @param orderId
	 *            订单id
	 */
	private void getTransportInfo(String userId, String token, String orderId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("orderId", orderId);
		// On a valid response, "result" is parsed by Gson as a JSON array of LogisticsInfo. An
		// invalid response leaves the screen unchanged and shows no message.
		ColorfulRestClient.get("order!getTransportInfo.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// This dismisses the DialogUtil dialog, not mProgress, which belongs to
						// the order detail request.
						DialogUtil.dismissProgressDialog();
						JSONObject obj;
						try {
							obj = new JSONObject(content);
							String txt = obj.getString("result");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showLog2("------content:" + content);
							if (isTrue) {
								List<LogisticsInfo> mTransportInfos = new ArrayList<LogisticsInfo>();
								Gson gson = new Gson();
								Type type = new TypeToken<List<LogisticsInfo>>() {
								}.getType();
								mTransportInfos = gson.fromJson(txt, type);
								// Only the first entry supplies the tracking number and time. For
								// example, with entries [A, B], A's track number and add time are
								// shown, while both entries go into the list. An empty array skips
								// these fields but still sets an empty adapter.
								if (!mTransportInfos.isEmpty()) {
									logistics_transport_num.setText(mTransportInfos
											.get(0).getTrackNo());
									logistics_order_time.setText(mTransportInfos
											.get(0).getAddTime());
								}
								showView(mTransportInfos);
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						DialogUtil.dismissProgressDialog();
					}
				});
	}

	/**
	 * 获取订单详情
	 * 
	 * @param orderId
	 *            订单id
	 */
	private void getOrderDetail(String userId, String token, String orderId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("orderId", orderId);
		ColorfulRestClient.get("order!getOrderDetail.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// mProgress is shown only for this request and is dismissed on success, on
						// JSON errors and on failure.
						mProgress.show();
						mProgress.setMessage("正在加载中...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							mProgress.dismiss();
							JSONObject obj = new JSONObject(content);
							String txt = obj.getString("result");
							// "errorMsg" is read before "isValid" is checked, so a response
							// without that key throws JSONException even when valid, and the
							// detail is skipped.
							String errorMsg = obj.getString("errorMsg");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showLog2("----------mycontent:" + content);
							if (isTrue) {
								OrderDetail mOrder = new OrderDetail();
								Gson gson = new Gson();
								Type type = new TypeToken<OrderDetail>() {
								}.getType();
								// "result" is parsed as a single OrderDetail object; its goods
								// list feeds the goods adapter.
								mOrder = gson.fromJson(txt, type);
								List<OrderGoodsList> mOrderGoodsList = mOrder
										.getGoodsList();
								LogUtil.showLog2("----------mOrderGoodsList:"
										+ mOrderGoodsList);
								logistics_order_num.setText(mOrder.getOrderNo());
								show(mOrderGoodsList);
							} else {
								// When "isValid" is false, the server's message is shown as a
								// toast instead of any detail.
								showToast(errorMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mProgress.dismiss();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						mProgress.dismiss();
					}
				});
	}

	/**
	 * A new adapter is created on each call, replacing any earlier one rather than updating it.
	 */
	private void show(List<OrderGoodsList> mOrderGoodsList) {
		mGoodsAdapter = new GoodsAdapter(LogisticsActivity.this);
		mGoodsAdapter.setList(mOrderGoodsList);
		mGoodsListView.setAdapter(mGoodsAdapter);
	}

	/**
	 * Caches the four child views of one goods row so a recycled row skips findViewById.
	 */
	private class ViewHolder {
		ImageView orderDetailImg;
		TextView orderDetailTitle;
		TextView orderDetailPrice;
		TextView orderDetailNum;
	}

	/**
	 * Binds each OrderGoodsList to a row showing its image, name, price and quantity.
	 */
	private class GoodsAdapter extends AdapterBase<OrderGoodsList> {

		private LayoutInflater mInflater;

		public GoodsAdapter(Context context) {
			super(context);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getViews(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when the list has none to recycle, and its holder is
			// stored as the tag. A recycled row reuses the holder from its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.activity_detail_order_item,
						null);
				holder = new ViewHolder();
				holder.orderDetailImg = (ImageView) convertView
						.findViewById(R.id.order_detail_img);
				holder.orderDetailTitle = (TextView) convertView
						.findViewById(R.id.order_detail_title);
				holder.orderDetailPrice = (TextView) convertView
						.findViewById(R.id.order_detail_price);
				holder.orderDetailNum = (TextView) convertView
						.findViewById(R.id.order_detail_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			OrderGoodsList ogl = getItem(position);
			LogUtil.showLog2("---------------111111:"
					+ holder.orderDetailTitle);
			holder.orderDetailTitle.setText(ogl.getName());
			holder.orderDetailPrice.setText(ogl.getPrice());
			// setText is given getNum's return value directly; if that is an int, TextView reads
			// it as a resource id.
			holder.orderDetailNum.setText(ogl.getNum());
			// The image is loaded by URL into the row's ImageView using imageLoader and options,
			// which are not declared in this adapter.
			imageLoader.displayImage(ogl.getImgUrl(),
					holder.orderDetailImg, options);
			return convertView;
		}

	}

}
