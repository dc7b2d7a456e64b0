/*
 * Lets the user rate and review the goods of one order. onCreate reads the cached user and the
 * "orderId" extra, then getOrderGoods loads that order's goods into mGoodsByOrders, and show binds
 * them to the list. The title button marks every goods with type 1. Submitting builds one Comment
 * for each goods of type 1; all of them share the four star ratings and the text. The comments are
 * sent to the server as one Gson JSON array, and the screen closes when the server accepts it.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.galnera.adapter.CommentGoodsAdapter;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.Comment;
import com.galnera.bean.GoodsByOrder;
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

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 评论 <br/>
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The four ratings go into the quality, service, transport and weight scores of each comment,
	 * in that order.
	 */
	private RatingBar qualityStar,qualityStar2,qualityStar3,qualityStar4;// 商品质量--评分
	private EditText etComment;//商家评价
    private TextView tv_title_right;
	/**
	 * Replaced by the server's list in getOrderGoods. A goods' type of 1 means it will be
	 * reviewed.
	 */
	private List<GoodsByOrder> mGoodsByOrders = new ArrayList<GoodsByOrder>();
    private MyListView lv_comment_goods;
	/**
	 * Taken from the launching intent's "orderId" extra and used for both the goods request and
	 * the submission.
	 */
	private String orderId;
    private UserInfo mUserInfo;
    private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_comment);
        mProgress = new ProgressDialog(this);
		initView();
        // The user's id and token are read right away, so this screen needs a cached user.
        mUserInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		orderId = getIntent().getStringExtra("orderId");
		getOrderGoods(mUserInfo.getId(), mUserInfo.getToken(), orderId);

	}

	// 初始化视图
	private void initView() {
		qualityStar = (RatingBar) findViewById(com.lorrefen.life.consumer.R.id.comment_quality_star);
		qualityStar2 = (RatingBar) findViewById(com.lorrefen.life.consumer.R.id.comment_quality_star2);
		qualityStar3 = (RatingBar) findViewById(com.lorrefen.life.consumer.R.id.comment_quality_star3);
		qualityStar4 = (RatingBar) findViewById(com.lorrefen.life.consumer.R.id.comment_quality_star4);
		etComment = (EditText) findViewById(com.lorrefen.life.consumer.R.id.comment_et);
		Button btnComment = (Button) findViewById(com.lorrefen.life.consumer.R.id.btn_comment);
        lv_comment_goods = (MyListView) findViewById(com.lorrefen.life.consumer.R.id.lv_comment_goods);

        ImageView back = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title_right = (TextView) findViewById(com.lorrefen.life.consumer.R.id.comment_tv_title_right);
        tv_title_right.setOnClickListener(this);

        ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		btnComment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  com.lorrefen.life.consumer.R.id.comment_tv_title_right://全选
            // Select all: each goods is marked with type 1, and show rebuilds the adapter so the
            // rows reflect it.
            for(int i = 0 ; i < mGoodsByOrders.size() ; i ++){
                mGoodsByOrders.get(i).setType(1);
            }
            show();
			break;
		case com.lorrefen.life.consumer.R.id.btn_comment://	发表评价
			UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
			List<Comment> mComments = new ArrayList<Comment>();
            for(GoodsByOrder mGoodsByOrder : mGoodsByOrders){
                // Only goods with type 1 get a comment. If none are marked, an empty JSON array
                // "[]" is still posted.
                if(mGoodsByOrder.getType() == 1){
                    float qualityRating = qualityStar.getRating();
                    float serviceRating = qualityStar2.getRating();
                    float transportRating = qualityStar3.getRating();
                    float weightRating = qualityStar4.getRating();
                    String   txt= etComment.getText().toString();
                    Comment mComment = new Comment();

                    mComment.setUserId(userInfo.getId());
                    mComment.setContent(txt);
                    // Each rating is truncated to a whole number, so 3.5 stars becomes "3".
                    mComment.setWeightScore((((long) weightRating)+""));
                    mComment.setServiceScore((((long) serviceRating)+""));
                    mComment.setTransportScore((((long) transportRating)+""));
                    mComment.setQualityScore((((long) qualityRating)+""));
                    mComment.setGid(mGoodsByOrder.getId());
                    // The cast applies to the sum before the integer division, e.g. ratings 4,
                    // 3.5, 5 and 2 sum to 14.5, which truncates to 14, and 14 / 4 gives "3".
                    mComment.setScore(""+(long) (qualityRating+serviceRating+transportRating+weightRating)/4L);

                    mComments.add(mComment);
                }
            }

            Gson gson = new Gson();
            // Serialized as a JSON array of Comment objects, which is sent as the commentDataStr
            // parameter.
            String mJson = gson.toJson(mComments);
LogUtil.showLog("mJson ------->"+mJson);
			postComments(userInfo.getId(), userInfo.getToken(), orderId, mJson);

			break;

		default:
			break;
		}

	}

	// 去发表评论
	private void postComments(String userId, String token, String orderId,String commentDataStr) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("orderId", orderId);
		params.put("commentDataStr", commentDataStr);

		ColorfulRestClient.get("goods!commentGoods.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The progress dialog appears only once the request has started.
						mProgress.show();
                        mProgress.setMessage("正在提交数据...");
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String txt;
						try {
                            // Both the local dialog and the one DialogUtil manages are closed
                            // before parsing, so neither stays up after a malformed reply.
                            mProgress.dismiss();
                            DialogUtil.dismissProgressDialog();
							LogUtil.showNet(content);
							JSONObject obj = new JSONObject(content);
							txt = obj.getString("result");
							boolean isTrue = obj.getBoolean("isValid");
							if (isTrue) {
								showToast(txt);
								// The screen closes only on success; on a rejection it stays open
								// with the ratings intact, so the user can resubmit.
								finish();
							}  else {
								showToast(obj.getString("errorMsg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						mProgress.dismiss();
						LogUtil.showNet("error----->"+error.getMessage());
					}
				});
	}
	// 获取订单商品
	private void getOrderGoods(String userId, String token, String orderId) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("orderId", orderId);

		// Loads the order's goods and shows them; a rejection shows the server's "errorMsg" as a
		// toast.
		ColorfulRestClient.get("goods!getGoodsByOrderId.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
				
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String txt;
						String errorMsg;
						try {
							JSONObject obj = new JSONObject(content);
							txt = obj.getString("result");
							// "errorMsg" is read before isValid is checked, so a reply without it
							// throws and neither branch runs.
							errorMsg= obj.getString("errorMsg");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showLog2("----------mycontent:"+content);
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<GoodsByOrder>>() {
								}.getType();
								// The "result" array replaces the list, so any earlier selection
								// is lost.
								mGoodsByOrders= gson.fromJson(txt, type);
                                show();
								
							} else {
								showToast(errorMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
	}

    /**
     * A new adapter is bound on each call, which is how the type changes made by select all become
     * visible.
     */
    private void show() {
		CommentGoodsAdapter mcGoodsAdapter = new CommentGoodsAdapter(this);
		mcGoodsAdapter.setList(mGoodsByOrders);
		lv_comment_goods.setAdapter(mcGoodsAdapter);
	}

}
