/*
 * Shows the outcome of a placed order and lets the user cancel it, open the order list or go back.
 * The order id comes from the launching Intent. Cancelling shows a spinner and sends the id, user
 * id and token to the delete-order endpoint on a background thread. The response then reaches
 * cancelResult through the handler, which closes the spinner.
 */
package com.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.car.util.AppConstant;
import com.car.util.NetWork;
import com.car.util.ToastUtils;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.lorrefen.life.consumer.R;

import java.io.IOException;

import org.json.JSONObject;

public class ReserveResultActivity extends Activity implements View.OnClickListener {

    private ReserveResultActivity mContext;
    private UserInfo mUserInfo;
    private String orderId;
    private AlertDialog dialog;

    private final int WHAT_FAIL = 0;
    private final int WHAT_CANCEL_RESULT = 1;
    private final int WHAT_REFRESH = 2;
    private final int WHAT_LOAD_MORE = 3;

    /**
     * Processes on the main thread the messages posted by the cancel thread; both handled codes
     * cancel the spinner.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_FAIL:
                ToastUtils.show(mContext, msg.obj.toString());
                dialog.cancel();
                break;
            case WHAT_CANCEL_RESULT:
                cancelResult(msg.obj.toString());
                dialog.cancel();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_result);

        mContext = this;
        mUserInfo =  ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        // Set by ReserveActivity from the "result" field of the order response.
        orderId = getIntent().getStringExtra("orderId");

        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_my_order).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /**
     * 取消后调用接口判断是否成功
     */
    protected void cancelResult(String resultStr) {
        try {
            JSONObject jobj = new JSONObject(resultStr);
            boolean isValid = jobj.optBoolean("isValid");
            // If the server refuses, its errorMsg is reposted as a WHAT_FAIL toast and the order
            // list opens; in both outcomes the screen then finishes, but an unparsable response
            // only shows a toast and keeps it open.
            if (!isValid) {
                handler.obtainMessage(WHAT_FAIL, jobj.optString("errorMsg")).sendToTarget();
                startActivity(new Intent(mContext, MyOrderPageActivity.class));
            } else {
                ToastUtils.show(mContext, "取消成功");
            }
            finish();
        } catch (Exception e) {
            ToastUtils.show(mContext, "获取数据出现异常");
            e.printStackTrace();
        }
    }

    /**
     * 取消操作
     */
    public void cancelOrder() {
        // Show comes before the window content is replaced with the spinner layout; the handler
        // cancels it when the request ends.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.spinner_progress_bar_dialog);
        new Thread() {
            public void run() {
                try {
                    // Order id and token go into the query string without encoding.
                    String url = AppConstant.APP_WS_URL + "/order!delOrder.action?userId=" + mUserInfo.getId()
                            + "&token=" + mUserInfo.getToken() + "&orderId=" + orderId;
                    String newResult = NetWork.get(url);

                    // 发送OK(获取成功)后修改UI
                    handler.obtainMessage(WHAT_CANCEL_RESULT, newResult).sendToTarget();
                } catch (IOException e) {
                    handler.obtainMessage(WHAT_FAIL, "网络请求异常").sendToTarget();
                    e.printStackTrace();
                }
            };
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:

            finish();
            break;

        case R.id.tv_my_order:
            // Opens the order list and closes this screen, so it is no longer on the back stack.
            startActivity(new Intent(mContext, MyOrderPageActivity.class));
            finish();
            break;

        case R.id.tv_cancel:
            cancelOrder();
            break;
        }
    }
}
