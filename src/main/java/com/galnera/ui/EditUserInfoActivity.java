/*
 * Collects profile fields from the form and posts them to the edit-user endpoint, hashing the
 * password with Md5Util first. When the reply's isValid is true, its result JSON is deserialised
 * with Gson into a UserInfo that replaces the one in UserInfoCache. A parse error or an invalid
 * reply returns without touching the cache, and neither outcome shows the user any message.
 */
package com.galnera.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.Md5Util;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditUserInfoActivity extends BaseActivity {
	private EditText etUsername;
	private EditText etPassword;
	private EditText etTel;
	private EditText etEmail;
	private EditText etRealName;
	private EditText etBirthDay;
	private Button btnEdit;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_userinfo);
		initView();
	}
	
	private void initView() {
		etUsername = (EditText) findViewById(R.id.et_edit_username);
		etPassword = (EditText) findViewById(R.id.et_edit_password);
		etTel = (EditText) findViewById(R.id.tv_edit_tel);
		etEmail = (EditText) findViewById(R.id.tv_edit_email);
		etRealName = (EditText) findViewById(R.id.tv_edit_realName);
		etBirthDay = (EditText) findViewById(R.id.et_edit_birthDay);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(new EditOnClickListener());
	}
	
	/**
	 * Dispatches on view id, and btn_edit is the only view this listener is registered on.
	 */
	private class EditOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_edit:
				// Field text is sent exactly as typed, with no trimming or empty checks before the
				// request.
				String username = etUsername.getText().toString();
				String password = etPassword.getText().toString();
				String tel = etTel.getText().toString();
				String email = etEmail.getText().toString();
				String realName = etRealName.getText().toString();
				String birthDay = etBirthDay.getText().toString();
				edit(username, password, tel, email, realName, birthDay);
				break;
			}
		}

		private void edit(String username, String password, String tel, String email, String realName,
				String birthDay) {
			RequestParams params = new RequestParams();
			params.put("userId", "");
			params.put("nickname", username);
			// The password is sent as its MD5 digest from Md5Util rather than as typed.
			params.put("password", Md5Util.md5(password));
			params.put("tel", tel);
			params.put("email", email);
			params.put("realName", realName);
			params.put("birthDay", birthDay);
			ColorfulRestClient.post("user!editUserInfo.action", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							super.onSuccess(statusCode, headers, responseBody);
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							String txt = "";
							try {
								JSONObject obj = new JSONObject(content);
								txt = obj.getString("result");
								// Returning inside the try means a reply that reports failure
								// leaves the cached user unchanged.
								if (!obj.getBoolean("isValid"))
									return;
							} catch (JSONException e) {
								e.printStackTrace();
								return;
							}
							Gson gson = new Gson();
						    // The TypeToken gives Gson the UserInfo type to build from the result
						    // string.
						    Type type = new TypeToken<UserInfo>() {
						    }.getType();
						    UserInfo userInfo = gson.fromJson(txt, type);
						    ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(userInfo);
						}
					});
		}
	}
}
