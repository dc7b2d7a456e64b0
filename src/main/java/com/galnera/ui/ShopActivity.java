/*
 * Shows a paged grid of shops for the area code held in CityCache, fetched from shop!list.action.
 * Pull-down resets to page 1 and marks the next valid response to replace the list; pull-up moves
 * to the next page and appends. pageIndex, isRefresh and dataList are shared between the refresh
 * listener and the async response handler. A failed page load steps pageIndex back so the same
 * page is requested again. Tapping a shop opens GoodsListActivity with the shop's id and the
 * category id this screen was started with.
 */
package com.galnera.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.adapter.ShopAdapter;
import com.galnera.base.ColorfulManager;
import com.galnera.db.CityCache;
import com.galnera.https.ColorfulRestClient;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.AndroidApplicationExit;
import com.elvinex.utils.LogUtil;
import com.lorrefen.life.consumer.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ShopActivity
 * @Description: 商家列表
 */
public class ShopActivity extends BaseActivity {
    /**
     * Category from the launching intent; it is only passed on to GoodsListActivity and is not
     * sent with the shop request.
     */
    private String categoryId;

    private PullToRefreshGridView shopGridView;

    private ShopAdapter adapter;

    /**
     * Single list shared with the adapter; responses append to it, or clear it first, and then the
     * adapter is told to redraw.
     */
    private List<JSONObject> dataList;

    /**
     * Set by pull-down so the next valid response clears the old rows first; reset once that
     * happens, or by a pull-up.
     */
    private boolean isRefresh = false;

    /**
     * Page last requested, starting at 1; it rises with each pull-up and falls back by one when
     * that load fails.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shop_list);
        AndroidApplicationExit.getInstance().addActivity(this);
        categoryId = this.getIntent().getStringExtra("categoryId");
        initView();
        // The first load runs on open with isRefresh false, appending to the empty list.
        loadData(pageIndex);
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.btn_back);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ShopActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("周边店铺");
        findViewById(R.id.btn_share).setVisibility(View.GONE);
        shopGridView = (PullToRefreshGridView) findViewById(R.id.grid_shop);
        // Header labels are for pull-down, and the footer labels from getLoadingLayoutProxy(false,
        // true) are for pull-up; Mode.BOTH turns on both gestures.
        ILoadingLayout startLabels = shopGridView
                .getLoadingLayoutProxy();
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在加载...");
        startLabels.setReleaseLabel("松开刷新");
        ILoadingLayout endLabels = shopGridView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("加载更多");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("松开加载更多");
        shopGridView.setMode(Mode.BOTH);
        dataList = new ArrayList<JSONObject>();
        adapter = new ShopAdapter(this, dataList);
        shopGridView.setAdapter(adapter);
        // 下拉刷新、上拉加载更多
        shopGridView
                .setOnRefreshListener(new OnRefreshListener2<GridView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        pageIndex = 1;
                        isRefresh = true;
                        loadData(pageIndex);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<GridView> refreshView) {
                        // Incremented before the request so the handler can undo it on failure.
                        // Example: from page 2 a pull-up asks for 3; if that fails pageIndex
                        // returns to 2 and the next pull-up asks for 3 again.
                        pageIndex++;
                        isRefresh = false;
                        loadData(pageIndex);
                    }

                });
        shopGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Position indexes dataList directly, which is the list the adapter shows.
                JSONObject object = dataList.get(position);
                Intent intent = new Intent(ShopActivity.this,
                        GoodsListActivity.class);
                intent.putExtra("shopId", object.optString("id"));
                intent.putExtra("categoryId", categoryId);
                intent.putExtra("data", "");
                startActivity(intent);
            }
        });
    }

    private void loadData(int pageNo) {
        RequestParams params = new RequestParams();
        // Area code stored by the area picker in CityCache; the shop request is sent with it.
        params.put("areaCode", ColorfulManager.getBean(CityCache.class).getAreaCode());
        params.put("pageNo", String.valueOf(pageNo));
        ColorfulRestClient.get("shop!list.action", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject obj = new JSONObject(content);
                            // The result array is parsed before isValid is checked, so a response
                            // whose result field is missing or is not a JSON array throws
                            // JSONException and goes to the catch block.
                            JSONArray array = new JSONArray(obj.optString("result"));
                            boolean isValid = obj.getBoolean("isValid");
                            LogUtil.showLog2(content);
                            if (isValid) {
                                // A pull-down's reply replaces the list, while a first load or a
                                // pull-up appends. If the server answers isValid false, isRefresh
                                // stays set until a later valid reply or a pull-up.
                                if (isRefresh) {
                                    dataList.clear();
                                    isRefresh = false;
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    dataList.add(array.optJSONObject(i));
                                }
                                adapter.setDataList(dataList);
                                adapter.notifyDataSetChanged();
                            } else {
                                String errorMsg = obj.getString("errorMsg");
                                showToast(errorMsg);
                            }
                            // Called on both the valid and invalid paths so the pull indicator
                            // stops spinning.
                            shopGridView.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            shopGridView.onRefreshComplete();
                            // A page that did not load is asked for again by the next pull-up.
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        shopGridView.onRefreshComplete();
                        // Page 1 is never decremented, so pageIndex stays at least 1.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                });
    }

}
