/*
 * Password change screen. onClick checks in order that both fields are filled, that the new
 * password was typed the same twice, and that the md5 of the old password equals the cached user's
 * stored value. Only then does modify post the md5 of the new password with the user's id and
 * token. On a valid reply the cached user gets the new hash and the screen closes; the server's
 * result text is shown as a toast in either case.
 */
package com.galnera.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvinex.utils.Md5Util;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.lorrefen.life.consumer.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password: the old one must match the cached user's, the new one is typed twice, and
 * the md5 of it goes to the server's user edit.
 */
public class ModifyPasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_old;
	private EditText et_new;
	private EditText et_again;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		((TextView) findViewById(R.id.tv_title)).setText("修改密码");
		((ImageView) findViewById(R.id.btn_back)).setOnClickListener(this);
		et_old = (EditText) findViewById(R.id.modify_password_old);
		et_new = (EditText) findViewById(R.id.modify_password_new);
		et_again = (EditText) findViewById(R.id.modify_password_again_new);
		((Button) findViewById(R.id.modify_password_commit)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The back button shares this listener, so it is handled first and skips all validation.
		if (v.getId() == R.id.btn_back) {
			finish();
			return;
		}
		// Read at click time; a cached user is required, because its stored password is compared
		// below.
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		String oldPwd = et_old.getText().toString();
		String newPwd = et_new.getText().toString();
		// An empty repeat field is caught by the match check that follows, because a non-empty new
		// password cannot equal it.
		if (oldPwd.equals("") || newPwd.equals("")) {
			showToast("请输入密码");
		} else if (!newPwd.equals(et_again.getText().toString())) {
			showToast("两次输入的新密码不一致");
		} else if (!Md5Util.md5(oldPwd).equals(userInfo.getPassword())) {
			showToast("原密码错误");
		} else {
			// The hash, not the plain text, is sent and later cached.
			modify(userInfo, Md5Util.md5(newPwd));
		}
	}

	private void modify(final UserInfo userInfo, final String password) {
		RequestParams params = new RequestParams();
		params.put("userId", userInfo.getId());
		params.put("token", userInfo.getToken());
		params.put("password", password);
		ColorfulRestClient.post("user!editUserInfo.action", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					// Shows the server's result text whether or not the change was accepted.
					showToast(obj.getString("result"));
					if (obj.getBoolean("isValid")) {
						// The cached hash changes only after success, so the next change is
						// compared against the new password.
						userInfo.setPassword(password);
						ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(userInfo);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				showToast("修改失败，请重试");
			}
		});
	}
}
