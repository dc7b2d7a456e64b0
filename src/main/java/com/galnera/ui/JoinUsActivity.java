/*
 * Collects a join request form with company, name, phone and cooperation message, and submits it
 * to the server. onClick checks that name, phone and message are not empty, in that order, and
 * shows a toast for the first empty one. Otherwise it passes the four field texts to submitJoin.
 * submitJoin sends the request behind a progress dialog. A valid response shows the server's
 * result text and closes the screen, while an invalid one shows its error message. A text watcher
 * on the message field keeps a character counter up to date.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.https.ColorfulRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.LogUtil;
import com.lorrefen.life.consumer.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加盟我们
 */
public class JoinUsActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

	private ProgressDialog mProgress;
	private Button btn_join_us;
	private EditText et_join_c_name, et_join_name, et_join_phone, et_join_message;
	private TextView join_cooperation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		// Created once and reused by every submission: each request shows it in onStart and
		// dismisses it in its callbacks.
		mProgress = new ProgressDialog(this);
		initMyComponent();
	}

	private void initMyComponent() {
		et_join_c_name = (EditText) findViewById(R.id.join_c_name);
		et_join_name = (EditText) findViewById(R.id.join_name);
		et_join_phone = (EditText) findViewById(R.id.join_phone);
		et_join_message = (EditText) findViewById(R.id.join_message);
		// Only the message field is watched, and its length drives the counter text.
		et_join_message.addTextChangedListener(this);
		btn_join_us = (Button) findViewById(R.id.btn_join_us);
		btn_join_us.setOnClickListener(this);

		join_cooperation = (TextView) findViewById(R.id.join_cooperation);
		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("加盟我们");
	}

	/**
	 * 提交加盟信息
	 */
	private void submitJoin(String join_message,String name,String tel,String desc) {

		RequestParams params = new RequestParams();
		// The first argument carries the company field text. When it is empty, "company" is left
		// out of the request, while name, tel and desc are always sent.
		if(!join_message.equals("")){
			params.put("company", join_message);
		}
		params.put("name", name);
		params.put("tel", tel);
		params.put("desc", desc);
		ColorfulRestClient.get("join!join.action", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				mProgress.show();
				mProgress.setMessage("正在加载中...");
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.showLog2("--------:"+content);
				try {
					mProgress.dismiss();
					JSONObject obj = new JSONObject(content);
					String txt = obj.getString("result");
					String errorMsg = obj.getString("errorMsg");
					boolean isTrue = obj.getBoolean("isValid");

					if (isTrue) {
						Toast.makeText(JoinUsActivity.this, txt, Toast.LENGTH_LONG).show();
						// The screen closes after success, and the toast stays visible after the
						// activity finishes.
						JoinUsActivity.this.finish();
					} else {
						Toast.makeText(JoinUsActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mProgress.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				showToast("提交失败，请重试");
				mProgress.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_join_us:
			// The checks stop at the first empty field. The company field is never checked.
			if(et_join_name.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您的姓名", Toast.LENGTH_SHORT).show();
			} else if(et_join_phone.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您的联系方式", Toast.LENGTH_SHORT).show();
			} else if(et_join_message.getText().toString().equals("")) {
				Toast.makeText(this, "请输入您的合作意向", Toast.LENGTH_SHORT).show();
			} else
				submitJoin(et_join_c_name.getText().toString(),et_join_name.getText().toString(),et_join_phone.getText().toString(),et_join_message.getText().toString());
			break;
			
		default:
			break;
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		Editable editable = et_join_message.getText();
		int len = editable.length();
		// Example: 25 characters typed gives " 合作意向（25/100）". This code only shows the 100 and
		// does not limit the input to it.
		join_cooperation.setText(" 合作意向（"+len+"/100）");
	}
}
