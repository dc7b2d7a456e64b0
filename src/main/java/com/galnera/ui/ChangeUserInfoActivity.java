/*
 * Lets the user edit one profile field, picked by the int "type" extra: 0 nickname, 1 real name, 2
 * birthday, 3 phone, 4 email. On submit, onClick takes the edited field from the text box and
 * every other field from the cached UserInfo, then editUserInfo sends the full set to the server.
 * When the server accepts it, the cached user gets the new value and the activity returns result
 * code 20 with the text and type, then closes.
 */
package com.galnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_submit;
	private EditText et_content;
	private Intent intent;
	private int intenttag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_change_user_info);
		initMyComponent();
	}
	private void initMyComponent(){
		tv_submit = (TextView) findViewById(com.lorrefen.life.consumer.R.id.change_user_info_tv_submit);
		tv_submit.setOnClickListener(this);
		
		et_content =(EditText) findViewById(com.lorrefen.life.consumer.R.id.change_user_info_et_content);
		
		intent = this.getIntent();
		String titleStr = intent.getStringExtra("titleStr");
		// A missing "type" extra defaults to 0, so the nickname is edited.
		intenttag = intent.getIntExtra("type",0);

		et_content.setText(intent.getStringExtra("nameStr"));
		if(intent.getStringExtra("nameStr")!=null){
			// Puts the cursor after the prefilled text; this is skipped when no "nameStr" extra
			// was passed.
			et_content.setSelection(intent.getStringExtra("nameStr").length());
		}
		ImageView back = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		TextView tv_title = (TextView) findViewById(com.lorrefen.life.consumer.R.id.tv_title);
		tv_title.setText(titleStr);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.lorrefen.life.consumer.R.id.change_user_info_tv_submit:
			String username;
			String realName ;
			String birthDay ;
			String tel ;
			String email ;
			UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
			// Each of the five fields falls back to the cached value unless intenttag selects it;
			// a tag outside 0 to 4 sends all cached values unchanged.
			if(intenttag == 0){
				username = et_content.getText().toString();
			}else{
				username = userInfo.getNickName();
			}
			if(intenttag == 1){
				realName = et_content.getText().toString();
			}else{
				realName = userInfo.getRealName();
			}
			
			if(intenttag == 2){
				birthDay = et_content.getText().toString();
			}else{
				birthDay = userInfo.getBirthDay();
			}
			
			if(intenttag == 3){
				tel = et_content.getText().toString();
				et_content.setInputType(InputType.TYPE_CLASS_NUMBER);
			}else{
				tel = userInfo.getTel();
			}
			
			if(intenttag == 4){
				// The email check runs before the empty-text test below, so an empty email box
				// gets the format message rather than the empty-input one.
				if(isEmail(et_content.getText().toString())){
					email = et_content.getText().toString();
				}else{
					showToast("您输入的邮箱格式有误");
					return;
				}
			}else{
				email = userInfo.getEmail();
			}
			
			// Only the edited box must be non-empty; the cached fields are sent as they are.
			if(!et_content.getText().toString().equals("")){
				editUserInfo(username,tel,email,realName,Integer.valueOf(userInfo.getSex()),birthDay);
			}else{
				showToast("请输入修改信息");
			}
			
			break;

		default:
			break;
			
			
		}
	}
	
	private void editUserInfo(String username,String tel,String email,String realName,int sex,String birthDay){
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        RequestParams params = new RequestParams();
        params.put("userId",userInfo.getId());
        params.put("nickname",username);
        params.put("token",userInfo.getToken());
        params.put("tel",tel);
        params.put("email",email);
        params.put("realName",realName);
        params.put("sex",sex);
        params.put("birthDay",birthDay);
        
        ColorfulRestClient.get("user!editUserInfo.action", params, new AsyncHttpResponseHandler() {
			@Override
		    public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.showLog2("---------content:"+content);
				try {
					JSONObject obj=new JSONObject(content);
					String txt = obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					// The "result" text is shown whether or not isValid is true; on false the
					// screen stays open for another try.
					showToast(txt);
					if(isTrue){
						UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
						// Writes the box's current text into the matching field of the cached
						// user, then stores that user back in the cache.
						if(intenttag == 0){
							userInfo.setNickName(et_content.getText().toString());
						}else if(intenttag == 1){
							userInfo.setRealName(et_content.getText().toString());
						}else if(intenttag == 2){
							userInfo.setBirthDay(et_content.getText().toString());
						}else if(intenttag == 3){
							userInfo.setTel(et_content.getText().toString());
						}else if(intenttag == 4){
							userInfo.setEmail(et_content.getText().toString());
						}
						
						
						ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(userInfo);
						
						Intent data = new Intent();
						data.putExtra("txtStr",et_content.getText().toString());
						data.putExtra("intenttag",intenttag);
						// The caller receives the new text as "txtStr" and which field changed as
						// "intenttag".
						setResult(20,data);
						finish();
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
	//电子邮件验证
		public boolean isEmail(String email) {
			String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
			Pattern pattern = Pattern.compile(regex);
			Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		}
}
