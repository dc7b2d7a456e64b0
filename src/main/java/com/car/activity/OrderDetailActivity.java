/*
 * Shows one order, passed in as JSON text under the "orderInfo" extra, and lets the user cancel it
 * if it is unpaid. onCreate parses that JSON once into order, fills the order and staff views, and
 * wires the back and cancel buttons. Cancelling runs a GET on a background thread and posts the
 * reply as a Message to handler, which runs on the thread that built the activity. That lets
 * cancelResult toast, broadcast a list refresh and finish. The progress dialog built in onCreate
 * is shown before the request and cancelled by handler afterwards.
 */
package com.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.util.AppConstant;
import com.car.util.NetWork;
import com.car.util.StringUtil;
import com.car.util.ToastUtils;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.LoadImageTask;
import com.lorrefen.life.consumer.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {

    private OrderDetailActivity mContext;
    private UserInfo mUserInfo;
    private AlertDialog dialog;
    private JSONObject order, staff;

    /**
     * Maps the payChannel codes in the order JSON to the labels shown in tv_payChannel; filled in
     * onCreate before the order is displayed.
     */
    private Map<String, String> payMap = new HashMap<>();
    private Button cancelBtn, payBtn;

    private View bottomView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        mContext = this;
        payMap.put("alipay", "支付宝");
        payMap.put("wx", "微信");
        payMap.put("upmp", "银联");

        mUserInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        findViewById(R.id.iv_back).setOnClickListener(this);
        // The same dialog is reused as the spinner for every cancel; outside touches are ignored,
        // so only handler closes it.
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);
        try {
            // Later reads use opt* accessors, which return defaults instead of throwing, so only
            // unparseable orderInfo reaches the catch and skips the rest of the setup.
            order = new JSONObject(getIntent().getStringExtra("orderInfo"));
            // 设置地址
            ((TextView) findViewById(R.id.tv_addr)).setText(order.optString("address"));
            ((TextView) findViewById(R.id.tv_car_no)).setText(order.optString("carNo"));

            bottomView = findViewById(R.id.ll_btn_bottom);
            // 取消和支付按钮
            cancelBtn = (Button) findViewById(R.id.btn_cancel);
            payBtn = (Button) findViewById(R.id.btn_pay);

            int state = order.optInt("state");

            // States 1 and 2 both count as unpaid and show the bottom bar, but only state 2
            // exposes the cancel button; any other value, including 0 for a missing state, is
            // shown as paid.
            if (state == 1 || state == 2) {
                ((TextView) findViewById(R.id.tv_order_state)).setText("未支付");
                bottomView.setVisibility(View.VISIBLE);
                if (state == 1) {
                    cancelBtn.setVisibility(View.GONE);
                } else {
                    cancelBtn.setVisibility(View.VISIBLE);
                    cancelBtn.setOnClickListener(this);
                }
                payBtn.setOnClickListener(this);
            } else {
                ((TextView) findViewById(R.id.tv_order_state)).setText("已支付");
                bottomView.setVisibility(View.GONE);
            }
            // 支付方式
            String payChannel = order.optString("payChannel");
            ((TextView) findViewById(R.id.tv_payChannel)).setText(
                    payChannel.length() == 0 ?
                            "无"
                            :
                            payMap.get(order.optString("payChannel")));
            // 合计
            ((TextView) findViewById(R.id.tv_totAmount)).setText("￥" + order.optDouble("totAmount"));
            // 下单时间
            ((TextView) findViewById(R.id.tv_order_time)).setText(order.optString("addTime"));
            // 订单备注
            ((TextView) findViewById(R.id.tv_remark)).setText(order.optString("remark"));

            staff = order.optJSONObject("staff");
            // A staff object counts as assigned only when its id is non-empty; otherwise the staff
            // panel and finish button are hidden.
            if (staff != null && StringUtil.isNotEmpty(staff.optString("id"))) {
                ((TextView) findViewById(R.id.tv_name)).setText(staff.optString("realName"));
                ((TextView) findViewById(R.id.tv_service_car_no)).setText(staff.optString("carNo"));
                ((TextView) findViewById(R.id.tv_tel)).setText(staff.optString("tel"));
                // With inJustDecodeBounds set, decodeResource allocates no bitmap and only fills
                // outWidth and outHeight; that drawable's size becomes the target size for the
                // staff photo.
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.nsdk_drawable_rg_bg_space_search_catalog_prj_normal, opts);
                int destHeight = opts.outHeight;
                int destWidth = opts.outWidth;
                String headerPath = staff.optString("headerPath");
                if (StringUtil.isNotEmpty(headerPath)) {
                    try {
                        LoadImageTask task = new LoadImageTask(mContext, (ImageView) findViewById(R.id.iv_staff_header));
                        // The task receives width, height and image path as strings, in that
                        // order; with an empty headerPath no load starts.
                        task.execute(String.valueOf(destWidth), String.valueOf(destHeight), headerPath);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                findViewById(R.id.ll_staff_info).setVisibility(View.GONE);
                findViewById(R.id.btn_finish).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow and the cancel button are handled; clicks from other views fall
        // through with no effect.
        switch (v.getId()) {
            case R.id.iv_back:        // 返回
                finish();
                break;
            case R.id.btn_cancel:    // 取消订单
                cancelOrder();
                break;
        }
    }


    /**
     * 取消未支付的订单
     */
    public void cancelOrder() {
        // show() comes first because the dialog installs its own content when first shown, which
        // would replace a layout set earlier.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.spinner_progress_bar_dialog);
        final String orderId = order.optString("id");
        new Thread() {
            @Override
            public void run() {
                try {
                    // Builds APP_WS_URL + "/order!delOrder.action?userId=…&token=…&orderId=…" from
                    // the cached user's id and token, appending the values as they are.
                    String url = new StringBuilder(AppConstant.APP_WS_URL)
                            .append("/order!delOrder.action?")
                            .append("userId=").append(mUserInfo.getId())
                            .append("&token=").append(mUserInfo.getToken())
                            .append("&orderId=").append(orderId)
                            .toString();
                    String newResult = NetWork.get(url);
                    // Both outcomes go through handler because toasts, the dialog and finish()
                    // must run on the main thread.
                    handler.obtainMessage(WHAT_CANCEL_RESULT, newResult).sendToTarget();
                } catch (IOException e) {
                    handler.obtainMessage(WHAT_FAIL, "网络请求异常").sendToTarget();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * A reply whose isValid is false or missing (optBoolean reads both as false) re-posts errorMsg
     * as WHAT_FAIL so it shares the failure toast. A valid reply broadcasts the refresh action so
     * an order list can reload, then closes this screen. Unparseable text only toasts.
     */
    protected void cancelResult(String resultStr) {
        try {
            JSONObject jobj = new JSONObject(resultStr);
            boolean isValid = jobj.optBoolean("isValid");
            if (!isValid) {
                handler.obtainMessage(WHAT_FAIL, jobj.optString("errorMsg")).sendToTarget();
            } else {
                ToastUtils.show(mContext, "取消成功");
                Intent intent = new Intent("ACTION_REFRESH_UNFINISHED_ORDER_LIST");
                sendBroadcast(intent);
                finish();
            }
        } catch (Exception e) {
            ToastUtils.show(mContext, "获取数据出现异常");
            e.printStackTrace();
        }
    }


    private final int WHAT_FAIL = 0;
    private final int WHAT_CANCEL_RESULT = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each branch cancels the spinner; for a rejected cancel, the WHAT_FAIL re-posted by
            // cancelResult cancels it a second time.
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
}
