/*
 * Lets the user place a service order from the address and optional voice recording handed over in
 * the launching Intent, plus a car number and a remark of up to 100 characters. A price lookup
 * started from onCreate and the order sent from the reserve button each run on a background thread
 * and post their raw response to the handler, which processes it on the main thread and closes the
 * shared progress dialog. Tapping the address opens SearchPoiActivity for a result with
 * AppConstant.MODE_CHANGE_ADDRESS set. A successful order opens ReserveResultActivity with the
 * returned order id and closes this screen.
 */
package com.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.car.util.AppConstant;
import com.car.util.DigestUtil;
import com.car.util.NetWork;
import com.car.util.RegUtill;
import com.car.util.SoundUtil;
import com.car.util.StringUtil;
import com.car.util.ToastUtils;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.lorrefen.life.consumer.R;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ReserveActivity extends Activity implements View.OnClickListener, TextWatcher {

    private ReserveActivity mContext;
    private UserInfo mUserInfo;
    private TextView myOrderView;
    private TextView addrView;
    private EditText remarkText;
    private AutoCompleteTextView carNoText;
    private TextView lengthView;
    private ImageView voiceView;
    private TextView priceView;
    /**
     * Overwritten with the server's price string only when the price response is valid, at the
     * same moment the price view is updated.
     */
    private String price = "20";
    private View popView;
    private View repeatView;
    private View removeView;
    private TextView reserveView;

    private String carNoStr;
    /**
     * Comma-split car numbers from the carNoStr extra; the first entry prefills the input and all
     * entries feed its dropdown.
     */
    private String[] carNoArray;
    private String address;
    private Double longitude;
    private Double latitude;
    /**
     * Name of the recording file in AppConstant.APP_TEMP_DIR; null or empty means there is no
     * recording, and the remove action sets it back to null.
     */
    private String voiceName;
    private SoundUtil soundUtil;
    private String voicePath;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * One progress dialog shared by the price and order requests; it is shown before each request
     * and every handler branch cancels it.
     */
    private AlertDialog dialog;
    // 输入的内容
    private CharSequence temp;
    // 光标位置
    private int editStart;
    private int editEnd;

    private final int REQ_CODE = 16;
    /**
     * Must equal the code SearchPoiActivity passes to setResult (17), or onActivityResult ignores
     * the returned address.
     */
    private final int RES_CODE = 17;
    /**
     * WHAT_FAIL messages carry a text to toast, while the other two carry the raw response body.
     */
    private final int WHAT_FAIL = 0;
    private final int WHAT_RESERVE_RESULT = 1;
    private final int WHAT_PRICE = 2;

    /**
     * Created on the main thread, so the request threads post here and all view and dialog changes
     * happen on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WHAT_FAIL:
                ToastUtils.show(mContext, msg.obj.toString());
                dialog.cancel();
                break;
            case WHAT_RESERVE_RESULT:
                reserveResult(msg.obj.toString());
                dialog.cancel();
                break;
            case WHAT_PRICE:
                setPrice(msg.obj.toString());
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
        setContentView(R.layout.activity_reserve);

        mContext = this;
        mUserInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();

        // Touching outside does not close it, so the spinner stays until a handler message cancels
        // it.
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);

        soundUtil = new SoundUtil();

        Intent dataIntent = getIntent();
        address = dataIntent.getStringExtra("addrStr");
        carNoStr = dataIntent.getStringExtra("carNoStr");
        // Missing coordinates default to 0.0.
        longitude = dataIntent.getDoubleExtra("longitude", 0.0);
        latitude = dataIntent.getDoubleExtra("latitude", 0.0);
        voiceName = dataIntent.getStringExtra("voiceName");

        initView();

        // The dialog is shown first and then its window content is replaced with the spinner
        // layout; the message that getPrice posts cancels it.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.spinner_progress_bar_dialog);
        getPrice();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        myOrderView = (TextView)findViewById(R.id.tv_my_order);
        myOrderView.setOnClickListener(this);

        addrView = (TextView)findViewById(R.id.tv_addr);
        addrView.setOnClickListener(this);
        addrView.setText(address);
        remarkText = (EditText)findViewById(R.id.et_remark);
        remarkText.addTextChangedListener(this);
        carNoText = (AutoCompleteTextView)findViewById(R.id.et_carNo);
        lengthView = (TextView)findViewById(R.id.tv_remark_length);
        lengthView.setText("0/100");
        voiceView = (ImageView)findViewById(R.id.iv_voice);
        priceView = (TextView)findViewById(R.id.tv_price);
        popView = findViewById(R.id.pop_win);

        // 如果有录音
        if (voiceName != null && voiceName.length() > 0) {
            voicePath = AppConstant.APP_TEMP_DIR + File.separator + voiceName;

            voiceView.setOnClickListener(this);
            voiceView.setVisibility(View.VISIBLE);

            // Repeat and remove sit in the pop_win panel toggled by the voice icon, and get click
            // listeners only when a recording exists.
            repeatView = findViewById(R.id.tv_repeat);
            repeatView.setOnClickListener(this);
            removeView = findViewById(R.id.tv_remove);
            removeView.setOnClickListener(this);
        } else {
            voiceView.setVisibility(View.GONE);
        }
        reserveView = (TextView)findViewById(R.id.tv_reserve);
        reserveView.setOnClickListener(this);

        // 绑定车牌号列表
        if (StringUtil.isNotEmpty(carNoStr)) {
            // For example "A123,B456" prefills "A123" and offers both numbers in the dropdown.
            carNoArray = carNoStr.split(",");
            carNoText.setText(carNoArray[0]);
            arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, carNoArray);
            carNoText.setAdapter(arrayAdapter);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;

        case R.id.tv_addr:
            // Tells SearchPoiActivity to return a result instead of starting a new
            // ReserveActivity. Any result clears it.
            AppConstant.MODE_CHANGE_ADDRESS = true;
            Intent addressIntent = new Intent(this, SearchPoiActivity.class);
            // Passes the current coordinates so the nearby search is centred on them.
            addressIntent.putExtra("latitude", latitude);
            addressIntent.putExtra("longitude", longitude);
            startActivityForResult(addressIntent, REQ_CODE);
            break;

        case R.id.tv_my_order:
            startActivity(new Intent(this, MyOrderPageActivity.class));
            break;

        case R.id.iv_voice:
            if (popView.getVisibility() != View.GONE) {
                popView.setVisibility(View.GONE);
            } else {
                popView.setVisibility(View.VISIBLE);
            }
            break;

        case R.id.tv_repeat:
            popView.setVisibility(View.GONE);
            soundUtil.play(voicePath);
            break;

        case R.id.tv_remove:
            popView.setVisibility(View.GONE);
            voiceView.setVisibility(View.GONE);
            soundUtil.release();
            // Deletes the temporary recording file and clears the name and path that the order
            // request reads.
            new File(voicePath).delete();
            voiceName = null;
            voicePath = null;
            break;

        case R.id.tv_reserve:
            String carNo = carNoText.getText().toString();
            // An empty number is rejected before the format check, each with its own toast; only a
            // number accepted by RegUtill.isCarNo shows the spinner and sends the order.
            if (carNo.length() == 0) {
                ToastUtils.show(mContext, "车牌号不能为空");
            } else if (!RegUtill.isCarNo(carNo)) {
                ToastUtils.show(mContext, "车牌号格式不正确");
            } else {
                dialog.show();
                dialog.getWindow().setContentView(R.layout.spinner_progress_bar_dialog);
                reserve();
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, including a back-press cancel, leaves the address as it is.
        if (resultCode == RES_CODE) {
            // Replaces the address and coordinates; missing coordinates become 0.0.
            address = data.getStringExtra("addrStr");
            longitude = data.getDoubleExtra("longitude", 0.0);
            latitude = data.getDoubleExtra("latitude", 0.0);
            addrView.setText(address);
        }
        AppConstant.MODE_CHANGE_ADDRESS = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        // Releases the sound player whenever the screen stops being visible.
        soundUtil.release();
        super.onStop();
    }

    /**
     * 下单时获取价格
     */
    private void getPrice() {
        new Thread() {
            public void run() {
                // Runs off the main thread because NetWork.get waits for the response; only
                // IOException is caught and turned into a WHAT_FAIL toast.
                try {
                    String url = AppConstant.APP_WS_URL + "/order!getPrice.action";
                    String newResult = NetWork.get(url);

                    // 发送OK(获取成功)后修改UI
                    handler.obtainMessage(WHAT_PRICE, newResult).sendToTarget();
                } catch (IOException e) {
                    handler.obtainMessage(WHAT_FAIL, "网络请求异常").sendToTarget();
                    e.printStackTrace();
                }
            };
        }.start();
    }

    protected void setPrice(String resultStr) {
        try {
            // Expects JSON such as {"isValid":true,"result":"25"}, which shows "￥25"; with isValid
            // false or absent nothing changes, and unparsable text shows an error toast.
            JSONObject jobj = new JSONObject(resultStr);
            boolean isValid = jobj.optBoolean("isValid");
            if (isValid) {
                price = jobj.optString("result");
                priceView.setText("￥" + price);
            }
        } catch (Exception e) {
            ToastUtils.show(mContext, "获取数据出现异常");
            e.printStackTrace();
        }
    }

    /**
     * 下单
     */
    private void reserve() {
        new Thread() {
            public void run() {
                try {
                    // Address, car number and remark are trimmed and URL-encoded as UTF-8, while
                    // user id, token, coordinates and file name are appended as they are.
                    String url = AppConstant.APP_WS_URL + "/takeOrder?userId=" + mUserInfo.getId()
                            + "&token=" + mUserInfo.getToken()
                            + "&address=" + URLEncoder.encode(address.trim(), "UTF-8")
                            + "&longitude=" + longitude
                            + "&latitude=" + latitude
                            + "&carNo=" + URLEncoder.encode(carNoText.getText().toString().trim(), "UTF-8")
                            + "&remark=" + URLEncoder.encode(remarkText.getText().toString().trim(), "UTF-8")
                            + "&fileName=" + voiceName;
                    // The recording is sent base64-encoded as the POST body alongside the query
                    // string.
                    String newResult = NetWork.sendPost(url, DigestUtil.encodeBase64File(voicePath));

                    // 发送OK(获取成功)后修改UI
                    handler.obtainMessage(WHAT_RESERVE_RESULT, newResult).sendToTarget();
                } catch (IOException e) {
                    handler.obtainMessage(WHAT_FAIL, "下单失败").sendToTarget();
                    e.printStackTrace();
                }
            };
        }.start();
    }

    protected void reserveResult(String resultStr) {
        try {
            // A response with isValid false becomes a WHAT_FAIL message carrying errorMsg, so its
            // toast arrives on a later handler pass that cancels the dialog again.
            JSONObject jobj = new JSONObject(resultStr);
            boolean isValid = jobj.optBoolean("isValid");
            if (!isValid) {
                handler.obtainMessage(WHAT_FAIL, jobj.optString("errorMsg")).sendToTarget();
            } else {
                ToastUtils.show(mContext, "下单成功");
                // On success the order id from "result" goes to ReserveResultActivity and this
                // screen closes.
                Intent dataIntent = new Intent(this, ReserveResultActivity.class);
                dataIntent.putExtra("orderId", jobj.optString("result"));
                startActivity(dataIntent);
                finish();
            }
        } catch (Exception e) {
            ToastUtils.show(mContext, "获取数据出现异常");
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
        // Keeps the sequence passed in so afterTextChanged can check its length.
        temp = cs;
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        // The counter reads like "57/100" and turns red once the remark reaches 100 characters.
        lengthView.setText(cs.length() + "/" + 100);
        if (cs.length() >= 100) {
            lengthView.setTextColor(getResources().getColor(R.color.red));
        } else {
            lengthView.setTextColor(getResources().getColor(R.color.light_gray));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        editStart = remarkText.getSelectionStart();
        editEnd = remarkText.getSelectionEnd();
        // When temp is over 100 characters, the span from one before the selection start to the
        // selection end is deleted; for a character typed at position 100 with no selection, start
        // and end are 101 and delete(100, 101) removes it.
        if (temp.length() > 100) {
            editable.delete(editStart - 1, editEnd);
            remarkText.setText(editable);
            remarkText.setSelection(editEnd);
        }
    }
}
