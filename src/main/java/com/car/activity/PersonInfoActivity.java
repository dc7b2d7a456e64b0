/*
 * Shows a service staff member's profile above a paged list of user comments about them. onCreate
 * parses the "obj" extra, whose "staff" field holds the staff JSON, fills the profile views, and
 * sets up the pull-to-refresh list before calling refresh on it. The refresh and load-more
 * callbacks set pageIndex and isRefresh, and getCommentDataList fetches that page on a background
 * thread. The reply is posted to handler, which runs displayCommentList on the main thread.
 * dataList is the row buffer given to the adapter: a valid refresh reply replaces it, a load-more
 * reply appends to it, and a failed load-more rolls pageIndex back.
 */
package com.car.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.car.adapter.UserCommentAdapter;
import com.car.util.AppConstant;
import com.car.util.NetWork;
import com.car.util.ToastUtils;
import com.lorrefen.life.consumer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zrc.widget.SimpleFooter;
import zrc.widget.SimpleHeader;
import zrc.widget.ZrcListView;

/**
 * 服务人员个人信息
 */
public class PersonInfoActivity extends Activity implements AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Log tag for the scroll trace written in onScroll.
     */
    private String TAG = getClass().getName();

    private PersonInfoActivity mContext;

    private UserCommentAdapter adapter;
    private AlertDialog dialog;
    /**
     * staff starts as an empty object, so every optString in initView yields "" when the extra is
     * missing or fails to parse.
     */
    private JSONObject staff = new JSONObject(),
            object;
    private View dataView;

    private List<JSONObject> dataList = new ArrayList<JSONObject>();
    /**
     * The first visible position last reported to onScroll; onScrollStateChanged reads it to
     * decide whether the profile block shows.
     */
    private int firstVisibleItem = 0;
    /**
     * Sent as pageNo. It starts at 1, is reset to 1 on refresh and incremented on load-more, and
     * handler decrements it again when a load-more fails.
     */
    private int pageIndex = 1;
    /**
     * Set when a refresh starts and cleared by its valid reply, so displayCommentList knows
     * whether to replace rows or append them.
     */
    private boolean isRefresh = false;

    private ZrcListView commentListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);

        mContext = this;
        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCanceledOnTouchOutside(false);

        Bundle bundle = getIntent().getExtras();

        // If there is no bundle or either parse throws, staff keeps its empty object and the
        // profile fields show blank.
        if (bundle != null) {
            try {
                object = new JSONObject(bundle.getString("obj"));
                staff = new JSONObject(object.optString("staff"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // initView must run first because it assigns commentListView, which refresh() is called
        // on.
        initView();
        commentListView.refresh();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_name)).setText(staff.optString("realName"));

        ((TextView) findViewById(R.id.tv_carNo)).setText(staff.optString("carNo"));
        ((TextView) findViewById(R.id.tv_idCardNo)).setText(staff.optString("idCardNo"));
        ((TextView) findViewById(R.id.tv_tel)).setText(staff.optString("tel"));
        ((TextView) findViewById(R.id.tv_score)).setText(staff.optString("totScore") + "分");
        ((TextView) findViewById(R.id.tv_service_num)).setText(staff.optString("serviceNum"));
        ((TextView) findViewById(R.id.tv_work_years)).setText(staff.optString("work_years"));
        ((TextView) findViewById(R.id.tv_range)).setText(staff.optString("range"));

        dataView = findViewById(R.id.ll_person_info);

        initFinishedListView();
    }


    private void initFinishedListView() {
        commentListView = (ZrcListView) findViewById(R.id.list_comment);
        adapter = new UserCommentAdapter(this, dataList);
        commentListView.setAdapter(adapter);
        // 设置下拉刷新的样式（可选，但如果没有Header则无法下拉刷新）
        SimpleHeader header = new SimpleHeader(this);
        header.setTextColor(0xff0066aa);
        header.setCircleColor(0xff33bbee);
        commentListView.setHeadable(header);

        // 设置加载更多的样式（可选）
        SimpleFooter footer = new SimpleFooter(this);
        footer.setCircleColor(0xff33bbee);
        commentListView.setFootable(footer);

        // 设置列表项出现动画（可选）
        commentListView.setItemAnimForTopIn(R.anim.topitem_in);
        commentListView.setItemAnimForBottomIn(R.anim.bottomitem_in);

        // 下拉刷新事件回调（可选）
        commentListView.setOnRefreshStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // A refresh always restarts at page 1 and marks its reply to replace the rows
                // already shown.
                pageIndex = 1;
                isRefresh = true;
                getCommentDataList();
            }
        });

        // 加载更多事件回调（可选）
        commentListView.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {
            @Override
            public void onStart() {
                // Load-more requests the next page and appends it; on failure handler steps
                // pageIndex back so the same page is asked for next time.
                pageIndex++;
                isRefresh = false;
                getCommentDataList();
            }
        });
    }

    /**
     * 获取用户评论列表
     */
    private void getCommentDataList() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = new StringBuilder(AppConstant.APP_WS_URL)
                            .append("/user!getUserCommentList.action?")
                            .append("staffId=").append(staff.optString("id"))
                            .append("&pageNo=").append(pageIndex)
                            .toString();
                    String newResult = NetWork.get(url);
                    // The reply is handed to the handler so the list is updated on the main
                    // thread. An IOException posts WHAT_FAIL.
                    handler.obtainMessage(WHAT_COMMENT_LIST, newResult).sendToTarget();
                } catch (IOException e) {
                    handler.obtainMessage(WHAT_FAIL, "网络请求异常").sendToTarget();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 用户评论列表
     */
    protected void displayCommentList(String resultStr) {
        try {
            JSONObject jobj = new JSONObject(resultStr);
            boolean isValid = jobj.optBoolean("isValid");
            // A rejected reply is reported twice: here through setRefreshFail, and through
            // WHAT_FAIL, whose handling toasts, marks the refresh failed again and rolls back
            // pageIndex after a load-more.
            if (!isValid) {
                handler.obtainMessage(WHAT_FAIL, jobj.optString("errorMsg")).sendToTarget();
                commentListView.setRefreshFail(jobj.optString("errorMsg"));
            } else {
                JSONArray arr = new JSONArray(jobj.optString("result"));

                // Rows are cleared only once a refresh reply is valid and parsed, so a failed
                // refresh keeps the old rows.
                if (isRefresh) {
                    dataList.clear();
                    isRefresh = false;
                }

                if (arr.length() != 0) {
                    for (int i = 0; i < arr.length(); i++) {
                        dataList.add(arr.optJSONObject(i));
                    }

                    // Load-more stays active while the adapter holds at least PAGESIZE rows and is
                    // stopped otherwise, so a first page shorter than PAGESIZE ends paging.
                    if (adapter.getCount() >= AppConstant.PAGESIZE) {
                        commentListView.startLoadMore();
                    } else {
                        commentListView.stopLoadMore();
                    }

                    commentListView.setLoadMoreSuccess();
                    commentListView.setRefreshSuccess("加载成功");

                } else {
                    // An empty page still ends the refresh as a success with the no-comments text
                    // and stops load-more; pageIndex keeps its incremented value.
                    commentListView.setRefreshSuccess("暂无用户评论");
                    commentListView.stopLoadMore();
                }

                // The adapter is handed dataList again and then notified, so it redraws from
                // dataList whichever branch above ran.
                adapter.setDataList(dataList);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Any error while parsing, such as a result that is not a JSON array, ends the refresh
            // with the error text shown as a success message.
            commentListView.setRefreshSuccess("获取数据出现异常");
            e.printStackTrace();
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        Log.i(TAG, String.valueOf(firstVisibleItem));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only while the user drags or flings: the profile block shows when the list is at its
        // first item and is hidden once scrolled past it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            if (firstVisibleItem == 0) {
                dataView.setVisibility(View.VISIBLE);
            } else {
                dataView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private final int WHAT_FAIL = 0;
    private final int WHAT_COMMENT_LIST = 1;

    private final int WHAT_REFRESH = 2;
    private final int WHAT_LOAD_MORE = 3;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // dialog.cancel runs after every message, whatever its code.
            switch (msg.what) {
                case WHAT_FAIL:
                    ToastUtils.show(mContext, msg.obj.toString());
                    commentListView.setRefreshFail(msg.obj.toString());
                    commentListView.setLoadMoreSuccess();
                    if (!isRefresh) {// 加载更多失败，下次仍加载这一页
                        pageIndex--;
                    }
                    break;
                case WHAT_COMMENT_LIST:
                    displayCommentList(msg.obj.toString());
                    break;
            }
            dialog.cancel();
        }
    };
}
