/*
 * Lists the signed-in user's comments in a pull-to-refresh list and loads them from the server one
 * page at a time. onCreate takes the cached user, wires up the list and requests page 1 behind a
 * progress dialog. Pulling down clears the shared list and fetches page 1 again. Reaching the last
 * item asks for the next page unless an empty page has set closePage. Each successful reply
 * appends the parsed MyComment items to mCommentLists, which the adapter holds directly, and then
 * notifies the adapter.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galnera.adapter.AdapterBase;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.MyComment;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DialogUtil;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.TitleBar;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private CommentAdapter commentAdapter;
	/**
	 * The adapter holds this same list object, so changes here appear once notifyDataSetChanged is
	 * called.
	 */
	private List<MyComment> mCommentLists = new ArrayList<MyComment>();
	private UserInfo userInfo;
	private ProgressDialog mProgress;
	/**
	 * Number of the last page requested; pages start at 1.
	 */
	private int currentPage=1;
	/**
	 * Set when the server returns an empty page, which stops last-item requests. It is cleared
	 * again when a later reply contains items.
	 */
	private boolean closePage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_detail_comment);
		// The id and token of this cached user go into every comment request.
		userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		initView();
		loadData();
	}

	private void initView() {
		TitleBar myGroupTitleBar = (TitleBar)findViewById(R.id.tb_good_detail_top);
		myGroupTitleBar.buildTitle("我的列表",true,false,null);
		// The layout is shared with a goods detail screen, so its top section is hidden here.
		findViewById(R.id.goods_detail_top).setVisibility(View.GONE);
		
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_goods_detail);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 下来刷新时更新数据
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The list is emptied before page 1 is fetched, so the reply replaces the old
				// rows. The adapter is only notified when the reply arrives.
				mCommentLists.clear();
				currentPage = 1;
				getMyComment(userInfo.getId(), userInfo.getToken(), String.valueOf(currentPage));
			}
		});

		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				if (!closePage) {
					// Example: with pages 1 and 2 loaded, currentPage becomes 3. If page 3 comes
					// back empty, closePage turns true and currentPage stays at 3.
					currentPage = currentPage+1;
					getMyComment(userInfo.getId(), userInfo.getToken(), String.valueOf(currentPage));
				}
			}
		});
		
		
		
		commentAdapter = new CommentAdapter(this);
		// The adapter shares mCommentLists, so later addAll calls show up once the adapter is
		// notified.
		commentAdapter.setList(mCommentLists);
		mPullToRefreshListView.setAdapter(commentAdapter);
	}

	//初始化一些数据
	private void loadData() {
		mProgress = new ProgressDialog(this);
		mProgress.show();
		mProgress.setMessage("正在加载中...");
		// The first request passes page "1", which matches currentPage's starting value.
		getMyComment(userInfo.getId(), userInfo.getToken(), "1");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	
	/**
	 * 方法描述： 订单评价列表
	 * MyCommentActivity 类的方法
	 */
	private void getMyComment(String userId, String token,String pageNo) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("pageNo", pageNo);
		ColorfulRestClient.get("user!getMyComment.action", params,new AsyncHttpResponseHandler()  {
		
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// Every successful reply closes this screen's progress dialog, stops the
					// refresh spinner and dismisses any dialog opened through DialogUtil.
					mProgress.dismiss();
					mPullToRefreshListView.onRefreshComplete();
					DialogUtil.dismissProgressDialog();
					LogUtil.showNet(content);
					JSONObject obj = new JSONObject(content);
				
					String txt = obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					// A reply with isValid false is treated as "no comments yet" and shown as a
					// toast; the list is left unchanged.
					if(isTrue){
						Gson gson = new Gson();
						Type type = new TypeToken<List<MyComment>>() {
						}.getType();
						List<MyComment> pageComments = gson.fromJson(txt,type);
						// An empty page marks the end of the data. A non-empty page is appended
						// after the rows already loaded.
						if (pageComments.size() > 0) {
							mCommentLists.addAll(pageComments);
							closePage = false;
						}else {
							closePage = true;
						}
						
					}else{
						showToast("你还没有评论过任何商品哦");
					}
					commentAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					// On malformed JSON only the progress indicators are stopped; the list and
					// adapter are not touched.
					mProgress.dismiss();
					mPullToRefreshListView.onRefreshComplete();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				mPullToRefreshListView.onRefreshComplete();
				// Every network failure is reported to the user as a connection-timeout toast.
				showToast("连接超时");
				mProgress.dismiss();
			}
		});
	}
		
	private class CommentAdapter extends AdapterBase<MyComment> {

		public CommentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getViews(int position, View convertView,	ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when none is recycled; its child views are looked up once
			// and cached in the tag for reuse.
			if (convertView== null) {
				convertView = mInflater.inflate(R.layout.activity_goods_detail_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.tv_goods_detail_comment);
				holder.commentUsername = (TextView) convertView.findViewById(R.id.tv_goods_detail_comment_username);
				holder.commentTime = (TextView) convertView.findViewById(R.id.tv_goods_detail_comment_time);
				holder.star = (RatingBar) convertView.findViewById(R.id.rb_goods_detail_star);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			MyComment comment = getItem(position);
			holder.content.setText(comment.getContent());
			holder.commentUsername.setText(comment.getGname());
			holder.commentTime.setText(comment.getCommentTime());
			// serviceScore arrives as a string and is parsed to a float rating; for example, "4.5"
			// shows four and a half stars.
			holder.star.setRating(Float.parseFloat(comment.getServiceScore()));
			return convertView;
		}
		
		private class ViewHolder {
            TextView content,commentUsername,commentTime;
            RatingBar star;
        }
	}
	
}
