package com.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

/**
 * 服务人员的用户评论列表：每行显示 userName、score、content、commentTime
 */
public class UserCommentAdapter extends BaseAdapter {

	private List<JSONObject> dataList = null;
	private LayoutInflater layoutInflater = null;

	public UserCommentAdapter(Context context, List<JSONObject> dataList) {
		this.dataList = dataList;
		layoutInflater = LayoutInflater.from(context);
	}

	public void setDataList(List<JSONObject> dataList) {
		this.dataList = dataList;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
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
		if (convertView == null) {
			convertView = layoutInflater.inflate(com.lorrefen.life.consumer.R.layout.adapter_user_comment_list, null);
			holder = new ViewHolder();
			holder.userNameView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_username);
			holder.scoreBar = (RatingBar) convertView.findViewById(com.lorrefen.life.consumer.R.id.rb_score);
			holder.contentView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_content);
			holder.timeView = (TextView) convertView.findViewById(com.lorrefen.life.consumer.R.id.tv_comment_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = dataList.get(position);
		holder.userNameView.setText(obj.optString("userName"));
		holder.scoreBar.setRating((float) obj.optDouble("score", 0));
		holder.contentView.setText(obj.optString("content"));
		holder.timeView.setText(obj.optString("commentTime"));
		return convertView;
	}

	class ViewHolder {
		TextView userNameView; //评论用户
		RatingBar scoreBar; //评分
		TextView contentView; //评论内容
		TextView timeView; //评论时间
	}
}
