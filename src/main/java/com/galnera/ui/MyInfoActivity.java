/*
 * Shows the cached user's profile on one screen and lets each field be edited. Nickname, real
 * name, phone and email are edited in ChangeUserInfoActivity, and the new values come back through
 * onActivityResult into the TextViews. Sex is chosen from an action sheet and birthday from a
 * DatePicker dialog. Each of these two choices sends the whole profile to the server through
 * editUserInfo, taking the values from the TextViews plus sexTag. A valid response is posted to
 * mHandler, which refreshes the sex label and copies the TextViews back into UserInfoCache. The
 * TextViews therefore serve as the working copy of the profile.
 */
package com.galnera.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.gghl.view.wheelview.WheelMain;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.LogUtil;
import com.zf.iosdialog.widget.ActionSheetDialog;
import com.lorrefen.life.consumer.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料Activity
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener, DatePicker.OnDateChangedListener {
    private RelativeLayout rl_nickname;
    private RelativeLayout rl_name;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_birthday;
    private RelativeLayout rl_phone;
    private RelativeLayout rl_email;
    private RelativeLayout rl_change_pwd;
    private TextView tv_nickname;
    private TextView tv_name;
    private TextView tv_grade_membership;
    private TextView tv_sex;
    private TextView tv_birthday;
    private TextView tv_phone;
    private TextView tv_email;
    private UserInfo userInfo;
    WheelMain wheelMain;
    /**
     * Today's date as yyyy-MM-dd, set by init and shown as the date dialog's initial title.
     */
    private String initDateTime;
    /**
     * Last date read from the picker by onDateChanged; the confirm button writes it to the
     * birthday label and sends it to the server.
     */
    private String dateTime;
    private DatePicker datePicker;
    /**
     * The date dialog; onDateChanged sets its title, so it must be assigned before the picker
     * reports any change.
     */
    private AlertDialog ad;
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    //0-保密 1-男 2-女
    private int sexTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题栏
        setContentView(R.layout.activity_myinformation);
        initMyComponent();
    }
    /**
     * init控件
     */
    private void initMyComponent() {

        rl_nickname = (RelativeLayout) findViewById(R.id.myinformation_rl_nickname);
        rl_nickname.setOnClickListener(this);

        rl_name = (RelativeLayout) findViewById(R.id.myinformation_rl_name);
        rl_name.setOnClickListener(this);

        rl_sex = (RelativeLayout) findViewById(R.id.myinformation_rl_sex);
        rl_sex.setOnClickListener(this);

        rl_birthday = (RelativeLayout) findViewById(R.id.myinformation_rl_birthday);
        rl_birthday.setOnClickListener(this);

        rl_phone = (RelativeLayout) findViewById(R.id.myinformation_rl_phone);
        rl_phone.setOnClickListener(this);

        rl_email = (RelativeLayout) findViewById(R.id.myinformation_rl_email);
        rl_email.setOnClickListener(this);

        rl_change_pwd = (RelativeLayout) findViewById(R.id.myinformation_rl_change_pwd);
        rl_change_pwd.setOnClickListener(this);

        tv_nickname = (TextView) findViewById(R.id.myinformation_tv_nickname);
        tv_name = (TextView) findViewById(R.id.myinformation_tv_name);
        tv_grade_membership = (TextView) findViewById(R.id.myinformation_tv_grade_membership);
        // The membership grade is still filled in below but stays hidden.
        tv_grade_membership.setVisibility(View.GONE);

        tv_sex = (TextView) findViewById(R.id.myinformation_tv_sex);
        tv_birthday = (TextView) findViewById(R.id.myinformation_tv_birthday);
        tv_phone = (TextView) findViewById(R.id.myinformation_tv_phone);
        tv_email = (TextView) findViewById(R.id.myinformation_tv_email);
        // Reads the cached profile once to fill every label; later edits re-read the cache where
        // needed.
        userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        tv_nickname.setText(userInfo.getNickName());
        tv_name.setText(userInfo.getRealName());
        tv_grade_membership.setText(userInfo.getLevel());
        //0-保密 1-男 2-女
        LogUtil.showLog2("------------sex:" + Integer.valueOf(userInfo.getSex()));
        // The sex is stored as a numeric string, and Integer.valueOf throws NumberFormatException
        // on anything else. For example "1" shows 男, and any value other than 0 or 1, such as 3,
        // falls to the else and shows 女.
        sexTag = Integer.valueOf(userInfo.getSex());
        if (sexTag == 0) {
            tv_sex.setText("未知");
        } else if (sexTag == 1) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }
        tv_birthday.setText(userInfo.getBirthDay());
        tv_phone.setText(userInfo.getTel());
        tv_email.setText(userInfo.getEmail());
        ImageView back = (ImageView) findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("我的资料");
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every case, but only the text-field cases use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.myinformation_rl_nickname:
                // Re-reads the cache so the prefilled value includes anything mHandler saved since
                // onCreate.
                userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
                intent.setClass(this, ChangeUserInfoActivity.class);
                intent.putExtra("titleStr", "修改昵称");
                intent.putExtra("nameStr", userInfo.getNickName());
                // Type codes 0, 1, 3 and 4 match the intenttag values handled in onActivityResult;
                // birthday (2) uses the date dialog instead.
                intent.putExtra("type", 0);
                // All text edits share request code 100; onActivityResult ignores the request code
                // and dispatches on the returned intenttag.
                startActivityForResult(intent, 100);
                break;
            case R.id.myinformation_rl_name:
                userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
                intent.setClass(this, ChangeUserInfoActivity.class);
                intent.putExtra("titleStr", "修改真实姓名");
                intent.putExtra("nameStr", userInfo.getRealName());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 100);
                break;
            case R.id.myinformation_rl_sex:
                showSexSelectPanel();
                break;
            case R.id.myinformation_rl_birthday:
                dateTimePicKDialog(tv_birthday);
                break;
            case R.id.myinformation_rl_phone:
                userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
                intent.setClass(this, ChangeUserInfoActivity.class);
                intent.putExtra("titleStr", "修改手机号码");
                intent.putExtra("nameStr", userInfo.getTel());
                intent.putExtra("type", 3);
                startActivityForResult(intent, 100);
                break;
            case R.id.myinformation_rl_email:
                userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
                intent.setClass(this, ChangeUserInfoActivity.class);
                intent.putExtra("titleStr", "修改邮箱");
                intent.putExtra("nameStr", userInfo.getEmail());
                intent.putExtra("type", 4);
                startActivityForResult(intent, 100);
                break;
            case R.id.myinformation_rl_change_pwd:
                openActivity(ModifyPasswordActivity.class);
                break;
        }
    }

    /**
     * Each sheet item sets sexTag and resends the full profile. The sex label itself is only
     * changed later, by mHandler, after the server accepts.
     */
    private void showSexSelectPanel() {
        new ActionSheetDialog(this).builder().setCancelable(true).setCanceledOnTouchOutside(true).addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                sexTag = 1;
                //修改后
                ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(userInfo);
                // The other fields come from the TextViews, so they are resent unchanged alongside
                // the new sex.
                editUserInfo(tv_nickname.getText().toString(),
                        tv_phone.getText().toString(),
                        tv_email.getText().toString(),
                        tv_name.getText().toString(),
                        sexTag, tv_birthday.getText().toString());
            }
        }).addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                sexTag = 2;
                // Stores the choice on the activity's userInfo before that object is written to
                // the cache.
                userInfo.setSex(String.valueOf(sexTag));
                //修改后
                ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(userInfo);
                editUserInfo(tv_nickname.getText().toString(),
                        tv_phone.getText().toString(),
                        tv_email.getText().toString(),
                        tv_name.getText().toString(),
                        sexTag, tv_birthday.getText().toString());
            }
        }).show();
    }

    /**
     * 从字符串中获取日期时间的Calendar类型
     *
     * @param initDateTime
     * @return
     */
    private Calendar getCalendarByInintData(String initDateTime) {
        // Expects yyyy-MM-dd: characters 0–3 give the year, 5–6 the month and 8 onward the day.
        Calendar calendar = Calendar.getInstance();
        // 从初始时间字符串中截取出年、月、日
        int currentYear = Integer.parseInt(initDateTime.substring(0, 4));
        // Calendar months are zero-based, so a month text of "07" becomes 6.
        int currentMonth = Integer.parseInt(initDateTime.substring(5, 7)) - 1;
        // Reads from index 8 to the end, so a one-digit day also parses.
        int currentDay = Integer.parseInt(initDateTime.substring(8, initDateTime.length()));
        calendar.set(currentYear, currentMonth, currentDay);
        return calendar;
    }

    /**
     * Formats the current time, so the picker always opens at today rather than the stored
     * birthday.
     */
    public void init(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        initDateTime = formatter.format(curDate);
        if (initDateTime == null || "".equals(initDateTime)) {
            initDateTime = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            // 获取Calendar对象，用于控制datePicker
            calendar = getCalendarByInintData(initDateTime);
        }

        // Registers this activity as the listener, so onDateChanged runs on every change the user
        // makes.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
    }

    /**
     * 弹出日期时间选择框方法
     *
     * @param inputDate :为需要设置的日期时间文本编辑框
     * @return
     */
    public AlertDialog dateTimePicKDialog(final TextView inputDate) {
        // Inflates the picker layout, sets it to today and shows it in a dialog titled with that
        // date. Both buttons refresh dateTime from the picker, but only the 确定 button applies and
        // sends it.
        LinearLayout dateTimeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.cumtom_datetime, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datepicker);
        init(datePicker);

        ad = new AlertDialog.Builder(this).setTitle(initDateTime).setView(dateTimeLayout).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                datePicker.clearFocus();
                // onDateChanged ignores its arguments and reads datePicker directly, so zeros here
                // are placeholders.
                onDateChanged(null, 0, 0, 0);
                if (inputDate.getText().toString().equals("")) {
                    inputDate.setText("");
                }
            }
        }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                datePicker.clearFocus();
                onDateChanged(null, 0, 0, 0);
                // The label is set first, so mHandler later caches this date from tv_birthday
                // after a valid response.
                inputDate.setText(dateTime);
                LogUtil.showLog2("------------dateTime:" + dateTime);
                editUserInfo(tv_nickname.getText().toString(),
                        tv_phone.getText().toString(),
                        tv_email.getText().toString(),
                        tv_name.getText().toString(),
                        sexTag, dateTime);
            }
        }).show();
        // Callers here ignore the returned dialog; it is also kept in ad.
        return ad;
    }

    /**
     * Receives results from editUserInfo's callback. A what of 1 means the server accepted, and
     * obj holds its result text. A what of 2 means it rejected the change, and nothing happens.
     * Codes 3 to 7 likewise do nothing.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    showToast((String) msg.obj);
                    if (sexTag == 0) {
                        tv_sex.setText("未知");
                    } else if (sexTag == 1) {
                        tv_sex.setText("男");
                    } else {
                        tv_sex.setText("女");
                    }
                    // This local shadows the field; the cache copy is overwritten from the
                    // TextViews, including values changed through onActivityResult.
                    UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
                    userInfo.setNickName(tv_nickname.getText().toString());
                    userInfo.setRealName(tv_name.getText().toString());
                    LogUtil.showLog2("------------setSex1111:" + String.valueOf(sexTag));
                    // Stored as a numeric string, e.g. 2 becomes "2", the form initMyComponent
                    // parses.
                    userInfo.setSex(String.valueOf(sexTag));
                    userInfo.setBirthDay(tv_birthday.getText().toString());
                    userInfo.setTel(tv_phone.getText().toString());
                    userInfo.setEmail(tv_email.getText().toString());
                    ColorfulManager.getBean(UserInfoCache.class).setUserInfoCache(userInfo);
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4:
                    break;
                case 5:
                    break;
                case 6:
                    break;
                case 7:
                    break;
            }
        }

        ;
    };

    /**
     * Takes userId and token from the cache and every other field from the arguments, then sends
     * them as a GET to user!editUserInfo.action. Callers pass the nickname label as username.
     */
    private void editUserInfo(String username, String tel, String email, String realName, int sex, String birthDay) {
        final UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        RequestParams params = new RequestParams();
        params.put("userId", userInfo.getId());
        params.put("username", username);
        params.put("token", userInfo.getToken());
        params.put("tel", tel);
        params.put("email", email);
        params.put("realName", realName);
        params.put("sex", String.valueOf(sex));
        params.put("birthDay", birthDay);
        ColorfulRestClient.get("user!editUserInfo.action", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                LogUtil.showLog2("--------content:" + content);
                try {
                    // The response must hold a result string and an isValid boolean. A missing key
                    // throws JSONException, which is only printed, so no message reaches mHandler.
                    JSONObject obj = new JSONObject(content);
                    String txt = obj.getString("result");
                    final boolean isTrue = obj.getBoolean("isValid");
                    // On a valid response the message carries what 1 with the server text.
                    // Otherwise it carries what 2 and no obj.
                    Message msg = new Message();
                    if (isTrue) {
                        msg.what = 1;
                        msg.obj = txt;
                    } else {
                        msg.what = 2;
                    }
                    // Hands the result to mHandler, which was created with the activity, so label
                    // and cache updates run on its thread.
                    mHandler.sendMessage(msg);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A network failure shows nothing and leaves the labels and cache as they were.
                super.onFailure(error);

            }
        });
    }

    /**
     * 处理从详细信息页返回的昵称、真实姓名、生日、手机号和邮箱
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 20 is handled; any other code, including a cancelled edit, leaves the
        // labels unchanged.
        if (20 == resultCode) {
            // Only labels change here; this activity updates the cache only in mHandler, after a
            // later valid save.
            String txtStr = data.getExtras().getString("txtStr");
            //0-昵称 1-真实姓名 2-生日 3-手机号 4-邮箱
            int intenttag = data.getExtras().getInt("intenttag");
            if (intenttag == 0) {
                tv_nickname.setText(txtStr);
            } else if (intenttag == 1) {
                tv_name.setText(txtStr);
            } else if (intenttag == 2) {
                tv_birthday.setText(txtStr);
            } else if (intenttag == 3) {
                tv_phone.setText(txtStr);
            } else if (intenttag == 4) {
                tv_email.setText(txtStr);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // 获取一个日历对象，并初始化为当前选中的时间
        Calendar calendar = Calendar.getInstance();
        // Reads the picker itself rather than the arguments, which lets the dialog buttons pass
        // placeholders.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Month and day are zero-padded, e.g. month index 6 and day 5 format as "-07-05".
        dateTime = sdf.format(calendar.getTime());
        // Keeps the dialog title showing the date currently chosen.
        ad.setTitle(dateTime);
    }
}
