/*
 * Collects a feedback text and posts it to the server as feedback type fTypeTag. Pressing submit
 * with non-empty text calls submitData, which sends the cached user's real name, the type, the
 * text and a fixed from value. On a valid response it shows the server's result text and closes
 * the screen; otherwise it shows errorMsg and stays open.
 */
package com.galnera.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.LogUtil;
import com.lorrefen.life.consumer.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版吐槽
 *
 */
public class NewVersionComplaintsActivity extends BaseActivity {
    private EditText new_version_content;
    private Button new_version_btn_submit;
    /**
     * Sent as fType; nothing in this activity changes it from 1.
     */
    private int fTypeTag = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_version);
        initMyComponent();
    }

    /**
     * init控件
     */
    private void initMyComponent() {
        new_version_content = (EditText) findViewById(R.id.new_version_et_content);
        new_version_btn_submit = (Button) findViewById(R.id.new_version_btn_submit);
        new_version_btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The only check is for non-empty text, so even a single character is submitted.
                if (new_version_content.getText().toString().length() > 0) {
                    submitData(fTypeTag,
                            new_version_content.getText().toString());
                } else {
                    showToast("请输入10-100字的吐槽内容");
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("新版吐槽");
    }

    /**
     * 提交吐槽内容
     *
     * @param content
     */
    private void submitData(int fType, String content) {
        UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class)
                .getUserInfoCache();
        RequestParams params = new RequestParams();
        // The feedback is tagged with the cached real name, not the nickname; a guest's is empty.
        params.put("username", userInfo == null ? "" : userInfo.getRealName());
        params.put("fType", String.valueOf(fType));
        params.put("content", content);
        // The from field is always sent as "1".
        params.put("from", String.valueOf(1));
        // Sent as a POST to user!feedback.action.
        ColorfulRestClient.post("user!feedback.action", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            // All three keys are read before isValid is checked. A missing
                            // errorMsg therefore throws JSONException even when the server
                            // accepted, and the exception is only printed.
                            JSONObject obj = new JSONObject(content);
                            String txt = obj.getString("result");
                            boolean isTrue = obj.getBoolean("isValid");
                            String errorMsg = obj.getString("errorMsg");
                            LogUtil.showLog2(content);
                            if (isTrue) {
                                showToast(txt);
                                // Closes only after success, so the text stays in place after a
                                // rejection.
                                finish();
                            } else {
                                showToast(errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure shows no message and keeps the screen open.
                        super.onFailure(error);
                    }

                });
    }
}
