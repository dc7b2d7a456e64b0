/*
 * Lists the user's coupons fetched from the server. loadData shows a progress dialog, starts the
 * request and reads the "fromorder" extra. On a valid reply, showData binds the coupons and a
 * click listener. When the screen was opened with "fromorder" equal to "fromorder", a tap returns
 * that coupon's id, face value, condition and type with result code 999 and closes the screen;
 * otherwise taps do nothing.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.baidu.navisdk.R;
import com.galnera.adapter.CouponAdapter;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.Coupon;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.TitleBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 优惠卷 <br/>
 */
public class CouponActivity extends BaseActivity {
	private ListView mList;
	private List<Coupon> mCoupons;
	private ProgressDialog mProgress;
	/**
	 * Empty unless the intent supplies a non-empty extra, so the click check fails by default.
	 */
	private String fromorder = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_coupon);
		initView();
		loadData();
	}

	// 加载数据
	private void loadData() {
		mProgress = new ProgressDialog(this);
		mProgress.show();
		mProgress.setMessage("正在加载中...");
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		// An empty totAmount is sent with the request.
		getCouponList(userInfo.getId(), userInfo.getToken(),"");
		// Only the click listener reads this value, and a tap needs the list to be shown first,
		// which happens after this method returns.
		String tmpStr = getIntent().getStringExtra("fromorder");
		if(tmpStr != null && !tmpStr.equals(""))
			fromorder = tmpStr;
	}
	/**
	 * The parameter hides the field, and the listener reads coupons from the list passed in.
	 */
	private void showData(final List<Coupon> mCoupons){
		CouponAdapter mCouponAdapter = new CouponAdapter(this);
		mCouponAdapter.setList(mCoupons);
		mList.setAdapter(mCouponAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
                if(fromorder.equals("fromorder")){
                    Intent intent = new Intent();
                    intent.putExtra("coupon_id",mCoupons.get(position).getId());
                    intent.putExtra("faceValue",mCoupons.get(position).getFaceValue());
                    intent.putExtra("condition",mCoupons.get(position).getCondition());
                    intent.putExtra("type",mCoupons.get(position).getType());

                    // The caller gets result code 999 with the coupon's id, faceValue, condition
                    // and type as extras.
                    CouponActivity.this.setResult(999,intent);
                    finish();
                }
			}
		});
	}
	// 初始化视图
	private void initView() {
		TitleBar titleBar = (TitleBar) findViewById(com.lorrefen.life.consumer.R.id.tb_coupon_top);
        titleBar.buildTitle("优惠券",true,true, R.drawable.nsdk_drawable_common_line_horizontal_night,null);
		mCoupons = new ArrayList<Coupon>();
		mList = (ListView) findViewById(com.lorrefen.life.consumer.R.id.lv_coupon);
	}
	
	// 获取优惠卷
		private void getCouponList(String userId, String token,String totAmount) {
			RequestParams params = new RequestParams();
			params.put("userId", userId);
			params.put("token", token);
			params.put("totAmount", totAmount);

			ColorfulRestClient.get("user!getCouponList.action", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							LogUtil.showLog2("---------content:" + content);
							String txt;
							try {
								// The dialog closes before parsing, so it does not stay up when
								// the reply is not valid JSON.
								mProgress.dismiss();
								JSONObject obj = new JSONObject(content);
								txt = obj.getString("result");
								boolean isTrue = obj.getBoolean("isValid");
								LogUtil.showNet(content);
								if (isTrue) {
									Gson gson = new Gson();
									Type type = new TypeToken<List<Coupon>>() {
									}.getType();
									// The "result" field is a JSON array turned into the coupon
									// list.
									mCoupons = gson.fromJson(txt, type);
								
									showData(mCoupons);

							
								} else {
									// A rejected request shows the server's "errorMsg" and leaves
									// the list empty.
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
							LogUtil.showNet("error " + error.getMessage());
						}
					});
		} 
}
