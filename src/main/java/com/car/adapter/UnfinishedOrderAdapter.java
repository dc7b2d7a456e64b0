/*
 * Binds open orders, each a JSONObject with nested "orderUser" and "staff" objects, into rows of
 * MyOrderPageActivity's list. Each row's buttons are wired by the order's "state": dialling the
 * staff member, paying, or cancelling. Cancelling asks for confirmation, sends the request on a
 * background thread and reports back through the Handler field, which toasts, drops the row on
 * success and dismisses the activity's progress dialog. Paying builds a request on
 * AppConstant.PAY_URL with the cached user's id and token and runs it through PaymentTask, asking
 * for a channel first when the order has none.
 */
package com.car.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.car.activity.MyOrderPageActivity;
import com.car.util.AppConstant;
import com.car.util.NetWork;
import com.car.util.PaymentTask;
import com.car.util.StringUtil;
import com.car.util.ToastUtils;
import com.car.view.CircleImageView;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.LoadImageTask;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnfinishedOrderAdapter extends BaseAdapter {

	private MyOrderPageActivity context = null;
	private List<JSONObject> dataList = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * Labels for states 1, 2 and 4; get returns null for other states.
	 */
	private SparseArray<String> statusMap;
	/**
	 * Read once in the constructor; its id and token go into every payment and cancel URL.
	 */
	private UserInfo mUserInfo;
	private int destWidth;
	private int destHeight;
	
	/**
	 * WHAT_FAIL messages carry a text in obj; WHAT_CANCEL_RESULT messages carry the server
	 * response in obj and the row position in arg1.
	 */
	private final int WHAT_FAIL = 0;
	private final int WHAT_CANCEL_RESULT = 1;
	
	/**
	 * Built without a Looper argument, this Handler binds to the thread that constructs the
	 * adapter, so that thread must have a Looper. Messages posted from the cancel thread then run
	 * there, which is where the toasts and list changes take place.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_FAIL:
				ToastUtils.show(context, msg.obj.toString());
				context.dialogDismiss();
				break;
			case WHAT_CANCEL_RESULT :
				// Only a response that reports isValid removes the row at arg1; the list is
				// re-notified and the progress dialog dismissed in both cases.
				if (cancelResult(msg.obj.toString()))
					dataList.remove(msg.arg1);
				notifyDataSetChanged();
				context.dialogDismiss();
				break;
			}
		}
		
	};
	
	/**
	 * The activity must be a MyOrderPageActivity, or the cast below throws; the user info comes
	 * from the UserInfoCache bean.
	 */
	public UnfinishedOrderAdapter(Activity context, List<JSONObject> dataList) {
		mUserInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		this.context = (MyOrderPageActivity) context;
		this.dataList = dataList;
		layoutInflater = LayoutInflater.from(context);
		statusMap = new SparseArray<String>();
		statusMap.put(1, "已接单");
		statusMap.put(2, "火热抢单中");
		statusMap.put(4, "洗车完毕，请完成付款");
		//处理图片大小
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		//设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		// Only the drawable's width and height are decoded; they become the size arguments for
		// every header image load.
		BitmapFactory.decodeResource(context.getResources(), R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_normal, opts);
		destHeight = opts.outHeight;
		destWidth = opts.outWidth;
	}
	
	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	/**
	 * position is final so the remove button's listener can capture it and pass it to cancelOrder.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if(convertView == null) {
			convertView = layoutInflater.inflate(com.lorrefen.life.consumer.R.layout.adapter_my_order, null);
			holder = new ViewHolder();
			holder.orderNoView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_orderNo);
			holder.addrView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_addr);
			holder.timeView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_order_time);
			holder.carNoView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_car_no);
			holder.priceView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_price);
			holder.nameView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_name);
			holder.telView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_tel);
			holder.headerView = (CircleImageView) convertView.findViewById(com.lorrefen.life.consumer.R.id.iv_staff_header);
			holder.loadingBar = (ProgressBar) convertView.findViewById(com.lorrefen.life.consumer.R.id.pb_loading);
			holder.statusView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_status);
			holder.dialBtn = (Button) convertView.findViewById(com.lorrefen.life.consumer.R.id.btn_dial);
			holder.finishBtn = (Button) convertView.findViewById(com.lorrefen.life.consumer.R.id.btn_finish);
			holder.removeBtn = (Button) convertView.findViewById(com.lorrefen.life.consumer.R.id.btn_remove);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject obj = dataList.get(position);
		try {
			// A missing "orderUser" yields "" and the JSONObject constructor throws, skipping the
			// rest of the binding. A waiting order may have no staff yet: it is bound without one.
			JSONObject userInfo = new JSONObject(obj.optString("orderUser"));
			JSONObject staff = obj.isNull("staff") ? new JSONObject() : new JSONObject(obj.optString("staff"));
			//获取数据
			String userId = userInfo.optString("id");
			//订单ID
			final String orderId = obj.getString("id");
			final String tel = staff.optString("tel");
			final String payChannel = obj.optString("payChannel");
			int status = obj.optInt("state");
			String headerPath = staff.optString("headerPath");
			//显示图片
			if(StringUtil.isNotEmpty(headerPath)) {
				LoadImageTask imageTask = new LoadImageTask(context, holder.headerView);
				imageTask.execute(String.valueOf(destWidth), String.valueOf(destHeight), headerPath);
			}
			//显示数据
			holder.orderNoView.setText(obj.optString("orderNo"));
			holder.timeView.setText(obj.optString("addTime"));
			holder.addrView.setText(obj.optString("address"));
			holder.carNoView.setText(obj.optString("carNo"));
			holder.priceView.setText("￥" + obj.optString("totAmount"));
			holder.statusView.setText(statusMap.get(status));
			holder.nameView.setText(staff.optString("realName"));
			holder.telView.setText(tel);
			
			// States 1 and 4 show the dial button, which opens the dialer prefilled with the staff
			// member's tel rather than placing the call; state 4 also shows the finish button.
			if(status == 1 || status ==4) {
				holder.dialBtn.setVisibility(View.VISIBLE);
				holder.dialBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
						context.startActivity(intent);
					}
				});
				if(status == 4) {
					holder.finishBtn.setVisibility(View.VISIBLE);
					holder.finishBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// An order that already has a payChannel is paid through that channel
							// directly; otherwise showDialog asks for one first.
							if (StringUtil.isNotEmpty(payChannel)) {
								// Example: channel "wx" gives
								// PAY_URL?userId=…&token=…&orderId=…&payChannel=wx, which
								// PaymentTask then executes.
								new PaymentTask(context)
										.execute(AppConstant.PAY_URL
												+ "?userId="
												+ mUserInfo
														.getId()
												+ "&token="
												+ mUserInfo
														.getToken()
												+ "&orderId="
												+ orderId
												+ "&payChannel="
												+ payChannel);
							} else {
								showDialog(
										mUserInfo
												.getId(), mUserInfo
												.getToken(), orderId);
							}
						}
					});
				} else {
					holder.finishBtn.setVisibility(View.GONE);
				}
			} else {
				holder.dialBtn.setVisibility(View.GONE);
				holder.finishBtn.setVisibility(View.GONE);
			}
			
			// The remove button appears only while the global edit flag is set and the order is in
			// state 2. Each bind replaces its listener, so it cancels the current row's order id
			// and position.
			if(AppConstant.isEditUnFinishedOrder && status == 2) {
				holder.removeBtn.setVisibility(View.VISIBLE);
				holder.removeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cancelOrder(orderId, position);
					}
				});
			} else {
				holder.removeBtn.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	public List<JSONObject> getDataList() {
		return dataList;
	}

	public void setDataList(List<JSONObject> dataList) {
		this.dataList = dataList;
	}
	
	/**
	 * Asks for confirmation; the negative button has no listener and only closes the dialog. On
	 * confirm, the activity's progress dialog is shown and a new thread makes the blocking
	 * NetWork.get call, keeping it off the main thread. The response goes back through handler
	 * with the position in arg1.
	 */
	public void cancelOrder(final String orderId, final int position) {

		new AlertDialog.Builder(context)
				.setTitle("温馨提醒")
				.setMessage("已通知周边的洗车服务员，您确认现在取消订单吗？")
				.setPositiveButton("是的", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.showDialog();
						new Thread() {
							@Override
							public void run() {
								try {
									String url = AppConstant.APP_WS_URL
											+ "/order!delOrder.action?userId="
											+ mUserInfo.getId()
											+ "&token="
											+ mUserInfo.getToken()
											+ "&orderId=" + orderId;
									String newResult = NetWork.get(url);
									handler.obtainMessage(WHAT_CANCEL_RESULT, position, 0, newResult).sendToTarget();
								} catch (IOException e) {
									// An IOException becomes a WHAT_FAIL message, whose handling
									// toasts this text and dismisses the progress dialog.
									handler.obtainMessage(WHAT_FAIL, "网络请求异常").sendToTarget();
									e.printStackTrace();
								}
							}
						}.start();

					}
				}).setNegativeButton("按错了", null).show();
	}

	/**
	 * Runs on the handler's thread. {"isValid":true} toasts success and returns true.
	 * {"isValid":false,"errorMsg":"x"} queues a WHAT_FAIL carrying x and returns false. Text that
	 * is not JSON toasts an error and returns false. optBoolean treats a missing isValid as false.
	 */
	protected boolean cancelResult(String resultStr) {
		JSONObject jobj;
		boolean isValid = false;
		try {
			jobj = new JSONObject(resultStr);
			isValid = jobj.optBoolean("isValid");
			if (!isValid)
				handler.obtainMessage(WHAT_FAIL, jobj.optString("errorMsg")).sendToTarget();
			else
				ToastUtils.show(context, "取消成功");
		} catch (Exception e) {
			ToastUtils.show(context, "获取数据出现异常");
			e.printStackTrace();
		}
		return isValid;
	}
	/**
	 * Maps the chosen item index to a channel: 0 to "alipay", 1 to "wx" and any other index to
	 * "upmp", so the order of AppConstant.PAYCHOICES must match. It then builds the same PAY_URL
	 * query as the finish button and runs PaymentTask.
	 */
	public void showDialog(final String userId,
			final String token,
			final String orderId) {
		new AlertDialog.Builder(context).setTitle("请选择支付方式")
				.setItems(AppConstant.PAYCHOICES, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String payChannel;
						if(which==0)
							payChannel="alipay";
						else
							if(which==1)
							payChannel="wx";
							else
								payChannel="upmp";
						new PaymentTask(context)
						.execute(AppConstant.PAY_URL
								+ "?userId="
								+ userId
								+ "&token="
								+ token
								+ "&orderId="
								+ orderId
								+ "&payChannel="
								+ payChannel);

					}
				}).show();
	}
	
	/**
	 * Caches a row's child views as its tag; getView's inflate branch is the only place its fields
	 * are set.
	 */
	class ViewHolder {
		TextView orderNoView; //订单号
		TextView addrView; //服务的地址
		TextView timeView; //预约时间
		TextView carNoView; //车牌号
		TextView priceView; //总价
		TextView nameView; //服务人员名称
		TextView telView; //服务人员电话
		TextView statusView; //订单状态
		Button dialBtn; //拨号按钮
		Button finishBtn; //完成按钮
		CircleImageView headerView; //服务人员头像
		ProgressBar loadingBar; //加载显示
		Button removeBtn;//取消订单按钮
	}

}
