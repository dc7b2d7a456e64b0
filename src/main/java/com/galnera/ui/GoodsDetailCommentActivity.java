/*
 * Shows the comments on one goods item, fetched page by page from the server, with a header of
 * overall and per-aspect star scores. onCreate runs initView, which reads the goods from the
 * intent and wires the pull-to-refresh list to its adapter, and then loadData, which opens a
 * progress dialog and requests the first page. getCommentList sends each page request. Its handler
 * appends the returned comments to the list the adapter shows and redraws the header through
 * setMyView. Pull-down restarts from page 1, and reaching the last item asks for the next page
 * unless an empty page has set closePage.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnera.adapter.AdapterBase;
import com.galnera.bean.CommentList;
import com.galnera.bean.CommentScore;
import com.galnera.bean.Goods;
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

/**
 * 商品详情评论列表
 */
public class GoodsDetailCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Goods passed in by the caller under the intent key "good". Its id is the gid of every
	 * request, so it must be set before loadData runs.
	 */
	private Goods mGood;

	private PullToRefreshListView mList;

	private ProgressDialog mProgress;

	private CommentAdapter commentAdapter;

	/**
	 * Backing list shared with commentAdapter. Each page is appended here in order, and a
	 * pull-down refresh clears it.
	 */
	private List<CommentList> mCommentLists = new ArrayList<CommentList>();

	private ImageView ivAdd;
	private TextView tvNum;
	private TextView tvPay ,AddShopCar ;
	private RelativeLayout goods_detail_top;
	/**
	 * Header bars: totalstart shows the overall score and start1 to start4 the quality, service,
	 * transport and weight averages, each with the text view next to it.
	 */
	private RatingBar totalstart = null;
	private TextView totalstarttxt = null;
	private RatingBar start1 = null;
	private TextView starttxt1 = null;
	private RatingBar start2 = null;
	private TextView starttxt2 = null;
	private RatingBar start3 = null;
	private TextView starttxt3 = null;
	private RatingBar start4 = null;
	private TextView starttxt4 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature can only be requested before
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_detail_comment);

		// initView has to run first: it sets mGood, mList and the adapter that the response
		// handler uses.
		initView();
		loadData();
	}

	private void initView() {
		totalstart = (RatingBar) findViewById(R.id.rb_goods_detail_comment_star);
		totalstarttxt=(TextView)findViewById(R.id.tv_goods_detail_total_comment);
		start1 = (RatingBar) findViewById(R.id.rb_goods_detail_comment_star_01);
		starttxt1=(TextView)findViewById(R.id.tv_goods_detail_comment_01);
		start2 = (RatingBar) findViewById(R.id.rb_goods_detail_comment_star_02);
		starttxt2=(TextView)findViewById(R.id.tv_goods_detail_comment_02);
		start3 = (RatingBar) findViewById(R.id.rb_goods_detail_comment_star_03);
		starttxt3=(TextView)findViewById(R.id.tv_goods_detail_comment_03);
		start4 = (RatingBar) findViewById(R.id.rb_goods_detail_comment_star_04);
		starttxt4=(TextView)findViewById(R.id.tv_goods_detail_comment_04);
		
		goods_detail_top=(RelativeLayout)findViewById(R.id.goods_detail_top);
		TitleBar tbTop = (TitleBar) findViewById(R.id.tb_good_detail_top);
		tbTop.buildTitle("评论列表", true, false, null);
		
		// 获取数据
		mGood = (Goods) getIntent().getSerializableExtra("good");
		mList = (PullToRefreshListView) findViewById(R.id.lv_goods_detail);
		commentAdapter = new CommentAdapter(this);
		// The adapter holds this same list object, so a later addAll or clear followed by
		// notifyDataSetChanged updates the rows.
		commentAdapter.setList(mCommentLists);
		mList.setAdapter(commentAdapter);

		mList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The rows are cleared before the request is sent, so the list stays empty until
				// page 1 arrives.
				mCommentLists.clear();
				currentPage = 1;
				getCommentList(mGood.getId(), currentPage+"");
			}
		});
		mList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// closePage becomes true when a page comes back empty, and it returns to false
				// only when a later response brings rows, for example a pull-down refresh.
				if (!closePage) {
					currentPage++;
					getCommentList(mGood.getId(), currentPage + "");
				}
			}
		});
	}

	private void loadData() {
		// A new dialog is made for each call to loadData; the response handler dismisses it.
		mProgress = new ProgressDialog(this);
		mProgress.show();
		mProgress.setMessage("正在加载中...");
		// The first request asks for page "1", which matches the initial value of currentPage.
		getCommentList(mGood.getId(), "1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 根据商品获取商品评论列表
	 * @param gid
	 * @param pageNO
	 */
	private void getCommentList(String gid, String pageNO) {
		RequestParams params = new RequestParams();
		// gid is the goods id and pageNo is the 1-based page number as text.
		params.put("gid", gid);
		params.put("pageNo", pageNO);
		ColorfulRestClient.get("goods!getCommentList.action", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					// The dialogs and the pull-to-refresh animation are closed before parsing, so
					// they close even if parsing throws.
					mProgress.dismiss();
					mList.onRefreshComplete();
					DialogUtil.dismissProgressDialog();
					LogUtil.showNet(content);
					JSONObject obj = new JSONObject(content);
					// getString and getBoolean throw JSONException when "result", "score" or
					// "isValid" is missing, and the catch below handles that.
					String txt = obj.getString("result");
					String score= obj.getString("score");
					boolean isTrue = obj.getBoolean("isValid");
					Message msg = new Message();
					if (isTrue) {
						Gson gson = new Gson();
						java.lang.reflect.Type type = new TypeToken<List<CommentList>>() {}.getType();
						java.lang.reflect.Type scoreType = new TypeToken<CommentScore>() {}.getType();
						List<CommentList> pageComments = gson.fromJson(txt, type);
						CommentScore commentScore = gson.fromJson(score, scoreType);
						// Example: pages 1 and 2 return 10 rows each and page 3 returns none.
						// mCommentLists then holds 20 rows and closePage becomes true, so reaching
						// the last item sends no further request.
						if (pageComments.size() > 0) {
							// The score header becomes visible only once a page with at least one
							// comment arrives.
							goods_detail_top.setVisibility(View.VISIBLE);
							mCommentLists.addAll(pageComments);
							closePage = false;
						} else {
							closePage = true;
						}
						commentAdapter.notifyDataSetChanged();
						// The header is redrawn from every valid response, including one with an
						// empty page.
						setMyView(commentScore) ;
					} else {
						// When isValid is false, the rows, closePage and currentPage stay as they
						// were.
						showToast("暂无评论数据");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mProgress.dismiss();
					// A page that did not load is asked for again when the last item shows next.
					if (currentPage > 1) {
						currentPage--;
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				showToast("连接失败");
				mProgress.dismiss();
				mList.onRefreshComplete();
				if (currentPage > 1) {
					currentPage--;
				}
			}
		});
	}
	private void setMyView(CommentScore commentScore) {
		// A null score object leaves every header bar and text as it was.
		if(commentScore != null) {
			String total=commentScore.getTot_score() ;
			String quality=commentScore.getAvg_qualityScore() ;
			String service=commentScore.getAvg_serviceScore() ;
			String transport=commentScore.getAvg_transportScore() ;
			String weight=commentScore.getAvg_weightScore() ;
			// A value that does not parse as a float throws, and the updates stop there, so the
			// bars and texts after it keep their old values.
			try {
				// The total is shown as the raw string with "分" appended, while each of the four
				// averages is first rounded to two decimals.
				totalstart.setRating(Float.parseFloat(total));
				totalstarttxt.setText(new StringBuilder().append(total).append("分").toString());
				start1.setRating(Float.parseFloat(quality));
				// Rounding example: "4.336" parses to 4.336f, times 100 gives 433.6, Math.round
				// gives 434, and dividing by 100.0 gives 4.34, shown as "4.34分".
				starttxt1.setText(new StringBuilder().append(Math.round(Float.parseFloat(quality)*100)/100.0).append("分").toString());
				start2.setRating(Float.parseFloat(service));
				starttxt2.setText(new StringBuilder().append(Math.round(Float.parseFloat(service)*100)/100.0).append("分").toString());
				start3.setRating(Float.parseFloat(transport));
				starttxt3.setText(new StringBuilder().append(Math.round(Float.parseFloat(transport)*100)/100.0).append("分").toString());
				start4.setRating(Float.parseFloat(weight));
				starttxt4.setText(new StringBuilder().append(Math.round(Float.parseFloat(weight)*100)/100.0).append("分").toString());
			} catch (Exception e) {}
		}
	}

	/**
	 * 评论适配器
	 */
	private class CommentAdapter extends AdapterBase<CommentList> {

		public CommentAdapter(Context context) {
			super(context);
		}

		@Override
		public View getViews(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is supplied. Otherwise the holder
			// stored in the view's tag gives its child views without new lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_goods_detail_item, null);
				holder = new ViewHolder();
				holder.content = (TextView) convertView.findViewById(R.id.tv_goods_detail_comment);
				holder.commentUsername = (TextView) convertView.findViewById(R.id.tv_goods_detail_comment_username);
				holder.commentTime = (TextView) convertView.findViewById(R.id.tv_goods_detail_comment_time);
				holder.start = (RatingBar) convertView.findViewById(R.id.rb_goods_detail_star);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentList mCommentList = getItem(position);
			holder.content.setText(mCommentList.getContent());
			holder.commentUsername.setText(mCommentList.getUserName());
			holder.commentTime.setText(mCommentList.getCommentTime());
			// The stars in each row come from that comment's service score string.
			holder.start.setRating(Float.parseFloat(mCommentList.getServiceScore()));
			return convertView;
		}

		private class ViewHolder {
			TextView content;
			RatingBar start;
			TextView commentUsername;
			TextView commentTime;
		}
	}

	// 是否已到最底部
	private boolean closePage = false;
	/**
	 * The 1-based page last requested. A pull-down resets it to 1 and reaching the last item
	 * raises it. A failed or unparsable response steps it back, never below 1.
	 */
	private int currentPage = 1;

}
