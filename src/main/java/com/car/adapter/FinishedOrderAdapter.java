/*
 * Binds finished car-wash orders into the rows of the order list owned by MyOrderPageActivity;
 * each order is a JSONObject with a nested "staff" object. getView reuses rows through ViewHolder
 * tags, fills the text fields and starts an asynchronous header image load. It then shows a
 * checkbox, a comment button or a reserve-again button, based on the global edit flag in
 * AppConstant and the order's "state". Selection lives in the parallel checkedList, which is read
 * by position, so when it is non-empty it must have an entry for every position of dataList.
 */
package com.car.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.car.activity.CommentActivity;
import com.car.activity.MainActivity;
import com.car.activity.MyOrderPageActivity;
import com.car.util.AppConstant;
import com.car.util.StringUtil;
import com.car.view.CircleImageView;
import com.galnera.https.LoadImageTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FinishedOrderAdapter extends BaseAdapter {
	
	private MyOrderPageActivity context = null;
	private List<JSONObject> dataList = null;
	private List<Boolean> checkedList = null;
	private LayoutInflater layoutInflater = null;
	/**
	 * Maps the numeric "state" to its status label; only states 3 and 0 have entries, so get
	 * returns null for any other state.
	 */
	private SparseArray<String> statusMap;
	/**
	 * Pixel size of a bundled drawable, measured once in the constructor and passed to every
	 * LoadImageTask as its first two arguments.
	 */
	private int destWidth;
	private int destHeight;
	
	public FinishedOrderAdapter(Activity context, List<JSONObject> dataList, List<Boolean> checkedList) {
		// The cast makes a MyOrderPageActivity a precondition: any other Activity makes the
		// constructor throw ClassCastException.
		this.context = (MyOrderPageActivity) context;
		this.dataList = dataList;
		this.checkedList = checkedList;
		layoutInflater = LayoutInflater.from(context);
		statusMap = new SparseArray<String>();
		statusMap.put(3, "待评价");
		statusMap.put(0, "欢迎下次光临");
		//处理图片大小
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		//设置为ture只获取图片大小
		opts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, decodeResource fills only the dimensions in opts and builds
		// no bitmap, so measuring costs no pixel memory.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and cached in a ViewHolder tag; recycled rows reuse that
		// holder.
		if (convertView == null) {
			convertView = layoutInflater.inflate(com.lorrefen.life.consumer.R.layout.adapter_finished_order, null);
			holder = new ViewHolder();
			holder.orderNoView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_orderNo);
			holder.addrView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_addr);
			holder.timeView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_order_time);
			holder.carNoView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_car_no);
			holder.priceView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_price);
			holder.nameView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_name);
			holder.telView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_tel);
			holder.headerView = (CircleImageView) convertView.findViewById(com.lorrefen.life.consumer.R.id.iv_staff_header);
			holder.checkBox = (CheckBox) convertView.findViewById(com.lorrefen.life.consumer.R.id.cb_select_order);
			holder.statusView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_status);
			holder.commentBtn = (Button) convertView.findViewById(com.lorrefen.life.consumer.R.id.btn_comment);
			holder.reserveBtn = (Button) convertView.findViewById(com.lorrefen.life.consumer.R.id.btn_reserve);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		JSONObject obj = dataList.get(position);
		try {
			// optString returns "" when "staff" is absent, and the JSONObject constructor throws
			// on it, as getString does below for a missing "id"; either way the catch skips the
			// rest of this row's binding.
			JSONObject staff = new JSONObject(obj.optString("staff"));
			// These values are final so the click listeners created below can capture them.
			final String staffId = staff.optString("id");
			final String orderId = obj.getString("id");
			final String name = staff.optString("realName");
			int status = obj.optInt("state");
			String headerPath = staff.optString("headerPath");
			// The load starts only for a non-empty path; LoadImageTask receives the measured
			// width, the measured height and the path, in that order.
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
			// Example: state 3 shows the "待评价" label, state 0 shows "欢迎下次光临", and any other state
			// passes null from the map.
			holder.statusView.setText(statusMap.get(status));
			holder.nameView.setText(staff.optString("realName"));
			holder.telView.setText(staff.optString("tel"));
			//是否可编辑
			if(AppConstant.isEditFinishedOrder) {
				holder.checkBox.setVisibility(View.VISIBLE);
				// An empty checkedList means nothing is selected; otherwise this position must
				// have an entry.
				if(checkedList.size() > 0) {
					holder.checkBox.setChecked(checkedList.get(position));
				} else {
					holder.checkBox.setChecked(false);
				}
			} else {
				holder.checkBox.setVisibility(View.GONE);
				holder.checkBox.setChecked(false);
			}
			//是否显示评价按钮
			if(status == 3) {
				holder.commentBtn.setVisibility(View.VISIBLE);
				//点击评价
				holder.commentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent commentIntent = new Intent(context, CommentActivity.class);
						commentIntent.putExtra("orderId", orderId);
						commentIntent.putExtra("name", name);
						commentIntent.putExtra("staffId", staffId);
						context.startActivity(commentIntent);
					}
				});
			} else {
				holder.commentBtn.setVisibility(View.GONE);
			}
			//是否显示再次预约按钮
			if(status == 0) {
				holder.reserveBtn.setVisibility(View.VISIBLE);
				//点击重新来一单时
				holder.reserveBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,MainActivity.class));
						context.finish();//返回主界面并结束此界面
					}
				});
			} else {
				holder.reserveBtn.setVisibility(View.GONE);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	/**
	 * 获取勾选对象
	 * @return
	 */
	public List<Boolean> getCheckedList() {
		return checkedList;
	}
	
	/**
	 * 设置勾选对象
	 * @param checkedList
	 */
	public void setCheckedList(List<Boolean> checkedList) {
		this.checkedList = checkedList;
	}
	
	/**
	 * 获取数据对象
	 * @return
	 */
	public List<JSONObject> getDataList() {
		return dataList;
	}

	/**
	 * Only replaces the reference; getCount and getView read the new list from then on.
	 */
	public void setDataList(List<JSONObject> dataList) {
		this.dataList = dataList;
	}



	/**
	 * One instance per inflated row, stored as that row's tag; its fields are assigned only in
	 * getView's inflate branch.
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
		CircleImageView headerView; //服务人员头像
		CheckBox checkBox;
		Button commentBtn;//评价按钮
		Button reserveBtn;//再来一单按钮
	}
}
