/*
 * Searches places near a given location as the user types and hands the chosen one back to
 * ReserveActivity. The PoiSearch instance is created in onCreate with this activity as its
 * listener and destroyed in onDestroy. Each query of two or more characters asks for one page of
 * ten results sorted by distance, and onGetPoiResult swaps them into the list. Picking an item
 * either returns the address and coordinates as a result when AppConstant.MODE_CHANGE_ADDRESS is
 * set, or starts a new ReserveActivity with them.
 */
package com.car.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.car.adapter.SearchPoiAdapter;
import com.car.util.AppConstant;
import com.lorrefen.life.consumer.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPoiActivity extends Activity implements OnGetPoiSearchResultListener, View.OnClickListener, TextWatcher,
        AdapterView.OnItemClickListener {

    private PoiSearch mPoiSearch;
    private EditText keyWorldsView;
    private TextView okView;
    private View loadingView;
    private TextView noResultView;
    private ListView addressList;
    private SearchPoiAdapter adapter;

    /**
     * Page 0 with 10 results per page; nothing in this class changes them, so every search asks
     * for the first ten matches.
     */
    private int load_index = 0;
    private int load_count = 10;

    private LatLng latngCenter; // 中心点
    /**
     * Shared with the adapter; onGetPoiResult refills it in place and onItemClick reads the picked
     * entry from it by position.
     */
    private List<PoiInfo> poiList;

    private String carNoStr;
    /**
     * Must match ReserveActivity's RES_CODE (17) so that screen accepts the returned address.
     */
    private final int RES_CODE = 17;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_poi);

        // 初始化搜索模块，注册事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);

        // 获得上一界面的经纬度
        Intent dataIntent = getIntent();
        carNoStr = dataIntent.getStringExtra("carNoStr");
        // Missing extras give a centre of 0.0, 0.0.
        latngCenter = new LatLng(
                dataIntent.getDoubleExtra("latitude", 0.0),
                dataIntent.getDoubleExtra("longitude", 0.0)
                );

        initView();
    }

    @Override
    protected void onDestroy() {
        // Releases the search instance created in onCreate.
        mPoiSearch.destroy();
        super.onDestroy();
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        keyWorldsView = (EditText)findViewById(R.id.et_addr_input);
        keyWorldsView.addTextChangedListener(this);
        okView = (TextView)findViewById(R.id.tv_ok);
        okView.setOnClickListener(this);

        loadingView = findViewById(R.id.ll_loading);
        noResultView = (TextView)findViewById(R.id.tv_no_result);

        addressList = (ListView)findViewById(R.id.addr_list);
        addressList.setOnItemClickListener(this);

        poiList = new ArrayList<PoiInfo>();
        adapter = new SearchPoiAdapter(this, poiList);
        addressList.setAdapter(adapter);
    }

    public void onGetPoiResult(PoiResult result) {

        // A null result or RESULT_NOT_FOUND shows the no-result text and NO_ERROR replaces the
        // list contents; any other error code changes nothing, so the loading view set by
        // onTextChanged stays visible.
        if ((result == null) || (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND)) {
            loadingView.setVisibility(View.GONE);
            addressList.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            loadingView.setVisibility(View.GONE);
            addressList.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);

            poiList.clear();
            poiList.addAll(result.getAllPoi());
            adapter.setPoiList(poiList);
            adapter.notifyDataSetChanged();
        }

    }

    public void onGetPoiDetailResult(PoiDetailResult result) {
        // Shows either a not-found toast or the place's name and address.
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, result.getName() + ": " + result.getAddress(), Toast.LENGTH_SHORT).show();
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

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        // Searches on each change once the text has two or more characters; a single character
        // leaves the views as they were, and an empty field hides the loading view, the list and
        // the no-result text.
        if (cs.length() >= 2) {
            loadingView.setVisibility(View.VISIBLE);
            addressList.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            // Centred on the coordinates passed in, with a radius of 2000 and the nearest results
            // first.
            mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(cs.toString())
                    .location(latngCenter)
                    .sortType(PoiSortType.distance_from_near_to_far)
                    .pageNum(load_index)
                    .pageCapacity(load_count)
                    .radius(2000));
        } else if (cs.length() == 0) {
            loadingView.setVisibility(View.GONE);
            addressList.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PoiInfo poi = poiList.get(position);

        Intent dataIntent = new Intent(this, ReserveActivity.class);
        dataIntent.putExtra("carNoStr", carNoStr);
        // Address and name are joined with no separator, so address "12 North Rd" and name
        // "Central Mall" give "12 North RdCentral Mall".
        dataIntent.putExtra("addrStr", poi.address + poi.name);
        dataIntent.putExtra("latitude", poi.location.latitude);
        dataIntent.putExtra("longitude", poi.location.longitude);

        // 使用跳转或者返回
        if (AppConstant.MODE_CHANGE_ADDRESS) {
            setResult(RES_CODE, dataIntent);
        } else {
            startActivity(dataIntent);
        }

        // Finishes in both branches, so the search screen leaves the back stack once a place is
        // picked.
        finish();
    }
}
