/*
 * Shows a pageable, sortable list of goods fetched from goods!list.action, with a category pop-up
 * menu, a keyword search box, a draggable shopping-cart badge and each good's distance from the
 * device. onCreate starts location updates, sends the first page request and then builds the
 * views. loadData fetches page 1 for a new query and remembers its keyword, sort name and order,
 * which the pull-to-refresh handlers reuse for reloads and for loadMoreData's later pages. mGoods
 * is the list the adapter reads: callers clear it before a new query and responses append to it. A
 * cart tap goes to the server for a logged-in user and to the local ShopCartCache for a guest.
 */
package com.galnera.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.navisdk.util.common.StringUtils;
import com.galnera.base.ColorfulManager;
import com.galnera.base.ShopCartManager;
import com.galnera.bean.Category;
import com.galnera.bean.Goods;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.UserInfo;
import com.galnera.config.Constants;
import com.galnera.db.CategoryCache;
import com.galnera.db.CityCache;
import com.galnera.db.LocationCache;
import com.galnera.db.ShopCartCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.galnera.in.ContentItem;
import com.galnera.in.LabelItem;
import com.galnera.in.ListItems;
import com.galnera.in.OneCategory;
import com.galnera.in.PartAdapter;
import com.galnera.in.TwoCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.AndroidApplicationExit;
import com.elvinex.utils.DialogUtil;
import com.elvinex.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsListActivity extends BaseActivity {

	private PullToRefreshListView mPullRefreshListView;
	private ProgressDialog mProgress;
	private PopupWindow mPopupWindow;
	private ListView mListView;

	/**
	 * Flattened category menu rows: each top-level category's label row followed by its child
	 * rows, filled once by initPopupWindow.
	 */
	private List<ListItems> mListItems = new ArrayList<ListItems>();
	/**
	 * Device coordinates used for row distances; they stay 0 until the location cache holds
	 * non-zero values or a location fix arrives.
	 */
	private double myLongitude = 0;
	private double myLatitude = 0;

	private View view;

	private String categoryId = "";

	private GoodsAdapter mAdapter;

	TextView tvDian;
	SharedPreferences sharedPreferences;
	/**
	 * isCheck0, isCheck1 and isCheck2 record whether the comment, price and sales sort buttons
	 * last loaded ascending, so the next tap on the same button flips to descending.
	 */
	boolean isCheck0 = false;
	boolean isCheck1 = false;
	boolean isCheck2 = false;
	/**
	 * Sort name, keyword and order of the last loadData call; pull-down reloads and pull-up pages
	 * reuse them so paging keeps the current query.
	 */
	private String loadingType = "commentNum";
	private String keyword = "", orderBy = "asc";
	/**
	 * 1-based number of the last page requested; pull-up increments it before requesting, and a
	 * failed page request steps it back.
	 */
	private int currentPage = 1;
	private List<Goods> mGoods = new ArrayList<Goods>();
	/**
	 * Points at this activity so the location listener can store the latest fix through
	 * setLocation.
	 */
	private GoodsListActivity context;
	private UserInfo userInfo;
	private LocationClient mLocClient;
	private BDLocation location;
	private TextView tv_goods_location;
	private TextView tv_goods_location_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods);
		context = this;
		AndroidApplicationExit.getInstance().addActivity(this);
		// Location starts first so fixes can arrive while the list loads.
		initLocation();
		mProgress = new ProgressDialog(this);
		mProgress.show();
		mProgress.setMessage("正在加载中...");
		// initData sends the request before iniView creates mAdapter; AsyncHttpResponseHandler
		// posts its callbacks to the main thread's looper, so they run after onCreate returns,
		// when the adapter exists.
		initData();
		iniView();
		ShopCartManager.getShopCartCount();

	}

	// 启动开始定位
	private void initLocation() {
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a 3000 ms scan span the client keeps delivering fixes every 3 s until onDestroy
		// stops it, each one updating myLatitude and myLongitude.
		option.setScanSpan(3000); // 设置发起定位请求的间隔时间为3000ms
		// The address is needed for the province and address text shown on the first fix.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * 加载商品列表（有搜索词时按关键字搜索）
	 */

	private void initData() {
		categoryId = getIntent().getStringExtra("categoryId");
		String data = getIntent().getStringExtra("data");
		// The data extra is the search text: any value other than the empty string, including an
		// absent extra, loads page 1 as a keyword search with no category and no sort name; an
		// empty string loads the category with the default comment-count sort.
		if(!"".equals(data)){
			loadData("", data, "", "asc", "1");
		} else {
			loadData(categoryId, data, loadingType, "asc", "1");	
		}
	}

	/**
	 * 初始化布局
	 */
	private void iniView() {
		// Seeds the device coordinates from the cached location when both strings are present and
		// non-empty; a parsed value of 0 is ignored so the field keeps its 0 default, and live
		// fixes replace the values later.
		if (ColorfulManager.getBean(LocationCache.class).getLongitudeCache() != null
				&& ColorfulManager.getBean(LocationCache.class)
						.getLatitudeCache() != null
				&& !ColorfulManager.getBean(LocationCache.class)
						.getLongitudeCache().equals("")
				&& !ColorfulManager.getBean(LocationCache.class)
						.getLatitudeCache().equals("")) {
			float longitude = Float.parseFloat(ColorfulManager
					.getBean(LocationCache.class).getLongitudeCache());
			float latitude = Float.parseFloat(ColorfulManager
					.getBean(LocationCache.class).getLatitudeCache());
			if (!(longitude == 0)) {
				myLongitude = longitude;
			}
			if (!(latitude == 0)) {
				myLatitude = latitude;
			}
		}

		// userInfo is read once and decides, for every cart tap in the list, between the server
		// cart and the local cart.
		userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		initPopupWindow(R.layout.category_popwindow);
		initPull();
		TextView tv = (TextView) findViewById(R.id.tv_fenlei);
		final LinearLayout rl = (LinearLayout) findViewById(R.id.ll_left);

		tvDian = (TextView) findViewById(R.id.tv_goods_dian);
		UserInfo userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		// Only a guest gets a badge count here, taken as the number of entries in the local cart;
		// for a logged-in user the badge stays hidden until a SEND_DIAN message supplies the
		// count.
		if (userInfo == null) {
			List<ShopCartGoods> ms = ColorfulManager.getBean(ShopCartCache.class).getShopCartCache();
			if (ms != null && ms.size() > 0) {
				tvDian.setVisibility(View.VISIBLE);
				tvDian.setText(ms.size() + "");
			} else {
				tvDian.setVisibility(View.GONE);
			}
		} else {
			tvDian.setVisibility(View.GONE);
		}
		tv_goods_location = (TextView) findViewById(R.id.tv_goods_location);
		tv_goods_location_txt = (TextView) findViewById(R.id.tv_goods_location_txt);
		sharedPreferences = getSharedPreferences("test", Context.MODE_PRIVATE);
		tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the category menu below the left bar and highlights the category tab
				// alone.
				showPopupWindow(rl);
				findViewById(R.id.iv_goods_category).setSelected(true);
				findViewById(R.id.iv_goods_fans).setSelected(false);
				findViewById(R.id.iv_goods_price).setSelected(false);
				findViewById(R.id.iv_goods_num).setSelected(false);
			}
		});
		RelativeLayout rl02 = (RelativeLayout) findViewById(R.id.rl_left_02);
		RelativeLayout rl03 = (RelativeLayout) findViewById(R.id.rl_left_03);
		RelativeLayout rl04 = (RelativeLayout) findViewById(R.id.rl_left_04);
		findViewById(R.id.iv_goods_category).setSelected(true);
		rl02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each sort button restarts from page 1 with pull-up turned back on, since
				// loadMoreData switches it off after an empty page.
				mPullRefreshListView.setMode(Mode.BOTH);
				currentPage = 1;
				mGoods.clear();
				mAdapter.notifyDataSetChanged();
				loadingType = "commentNum";
				findViewById(R.id.iv_goods_category).setSelected(false);
				findViewById(R.id.iv_goods_fans).setSelected(true);
				findViewById(R.id.iv_goods_price).setSelected(false);
				findViewById(R.id.iv_goods_num).setSelected(false);
				isCheck1 = false;
				isCheck2 = false;
				// Clearing the other buttons' flags makes a switch to another sort always start
				// ascending. Example: the first tap loads commentNum asc and sets isCheck0, a
				// second tap loads desc and clears it, a third loads asc again.
				if (isCheck0) {
					// The keyword is passed as empty, so a sort tap drops any search text while
					// the chosen category stays.
					loadData(categoryId, "", loadingType, "desc", "1");
					isCheck0 = false;
				} else {
					isCheck0 = true;
					loadData(categoryId, "", loadingType, "asc", "1");
				}
			}
		});

		rl03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPullRefreshListView.setMode(Mode.BOTH);
				currentPage = 1;
				mGoods.clear();
				mAdapter.notifyDataSetChanged();
				// Same toggle as the comment-count button, keyed on isCheck1 and sorting by price.
				loadingType = "price";
				findViewById(R.id.iv_goods_category).setSelected(false);
				findViewById(R.id.iv_goods_fans).setSelected(false);
				findViewById(R.id.iv_goods_price).setSelected(true);
				findViewById(R.id.iv_goods_num).setSelected(false);
				isCheck0 = false;
				isCheck2 = false;
				if (isCheck1) {
					loadData(categoryId, "", loadingType, "desc", "1");
					isCheck1 = false;
				} else {
					isCheck1 = true;
					loadData(categoryId, "", loadingType, "asc", "1");
				}
			}
		});

		rl04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mPullRefreshListView.setMode(Mode.BOTH);
				currentPage = 1;
				mGoods.clear();
				mAdapter.notifyDataSetChanged();
				// Same toggle, keyed on isCheck2 and sorting by sales.
				loadingType = "sales";
				findViewById(R.id.iv_goods_category).setSelected(false);
				findViewById(R.id.iv_goods_fans).setSelected(false);
				findViewById(R.id.iv_goods_price).setSelected(false);
				findViewById(R.id.iv_goods_num).setSelected(true);
				isCheck1 = false;
				isCheck0 = false;
				if (isCheck2) {
					loadData(categoryId, "", loadingType, "desc", "1");
					isCheck2 = false;
				} else {
					isCheck2 = true;
					loadData(categoryId, "", loadingType, "asc", "1");
				}
			}
		});

		ImageView back = (ImageView) findViewById(R.id.btn_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		final ImageView btnShare = (ImageView) findViewById(R.id.btn_share);

		final EditText etSearch = (EditText) findViewById(R.id.et_titlebar_search);
		btnShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The search button swaps the title and itself for the search box; a submitted
				// search swaps them back.
				findViewById(R.id.tv_title).setVisibility(View.GONE);
				btnShare.setVisibility(View.GONE);
				etSearch.setVisibility(View.VISIBLE);

			}
		});

		OnKeyListener onKey = new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean flag = false;
				// Only Enter is consumed; other keys return false so the EditText still receives
				// typing.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The search runs only when the input method reports itself active, after the
					// keyboard is hidden.
					if (imm.isActive()) {
						imm.hideSoftInputFromWindow(
								v.getApplicationWindowToken(), 0);
						String temp = etSearch.getText().toString();
						// A non-empty term clears the list and loads page 1 filtered by the
						// current category and the keyword, with no sort name; an empty term only
						// shows a toast.
						if (!"".equals(temp)) {
							mGoods.clear();
							mAdapter.notifyDataSetChanged();
							loadData(categoryId, temp, "", "asc", "1");
							etSearch.setVisibility(View.GONE);
							btnShare.setVisibility(View.VISIBLE);
							findViewById(R.id.tv_title).setVisibility(
									View.VISIBLE);
						} else {
							showToast("内容不弄为空!");
						}
					}
					flag = true;
				}
				return flag;
			}
		};

		etSearch.setOnKeyListener(onKey);
		move();
	}

	/**
	 * 可拖拽的购物车图标
	 */

	int lastX;
	/**
	 * lastX and lastY hold the raw pointer position of the previous event so each move applies
	 * only the change since then; lastT and lastB keep the top and bottom from the last move so
	 * the snap on release keeps the vertical position.
	 */
	int lastY;
	int lastT;
	int lastB;

	@SuppressLint("ClickableViewAccessibility")
	private void move() {
		final RelativeLayout rl_home_dian = (RelativeLayout) findViewById(R.id.rl_goods_dian_move);
		final FrameLayout fl_home_content = (FrameLayout) findViewById(R.id.fl_good_content);

		rl_home_dian.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw screen coordinates are used so the delta is not affected by the view moving
				// under the finger.
				int action = event.getAction();
				// The drag is bounded by the content frame's current size.
				final int screenWidth = fl_home_content.getWidth();
				final int screenHeight = fl_home_content.getHeight();
				int l;
				int r;

				Log.i("TAG", "Touch:" + action);
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					x1 = event.getRawX();
					y1 = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Example: a move from raw x 300 to 320 shifts the view 20 px right; if its
					// left edge would become -5 it is pinned at 0 and the right edge becomes its
					// width.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					l = v.getLeft() + dx;
					int b = v.getBottom() + dy;
					r = v.getRight() + dx;
					int t = v.getTop() + dy;
					// 下面判断移动是否超出屏幕
					if (l < 0) {
						l = 0;
						r = l + v.getWidth();
					}
					if (t < 0) {
						t = 0;
						b = t + v.getHeight();
					}
					if (r > screenWidth) {
						r = screenWidth;
						l = r - v.getWidth();
					}
					if (b > screenHeight) {
						b = screenHeight;
						t = b - v.getHeight();
					}
					v.layout(l, t, r, b);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					lastT = t;
					lastB = b;
					break;
				case MotionEvent.ACTION_UP:
					x2 = event.getRawX();
					y2 = event.getRawY();
					// Total travel from press to release; under 15 px counts as a tap and opens
					// the cart screen instead of snapping. Example: moving 9 px right and 12 px
					// down gives exactly 15.0, which is treated as a drag.
					double distance = Math.sqrt((Math.abs(x1 - x2))
							* (Math.abs(x1 - x2)) + (Math.abs(y1 - y2))
							* (Math.abs(y1 - y2)));
					Log.i("i", "x1 - x2>>>>>>" + distance);
					if (distance < 15) {
						openActivity(ShopCartActivity2.class);
						return false;
					}
					// A drag snaps to the nearer side by the last raw x: with a frame 1080 px
					// wide, releasing at x 700 puts the right edge at 1080, releasing at 400 puts
					// the left edge at 0.
					if (lastX > screenWidth / 2) {
						r = screenWidth;
						l = r - v.getWidth();
					} else {
						l = 0;
						r = l + v.getWidth();
					}
					Log.i("TAG", l + "--" + lastT + "--" + r + "--" + lastB);
					v.layout(l, lastT, r, lastB);
					v.postInvalidate();
					break;
				}
				// Returning true keeps the listener receiving the rest of the gesture.
				return true;
			}

		});
	}

	/**
	 * Raw pointer position at press (x1, y1) and at release (x2, y2), used to tell a tap from a
	 * drag.
	 */
	float x1;
	float x2;
	float y1;
	float y2;

	private void initPull() {
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_goods);
		// BOTH allows pull-down reload and pull-up paging.
		mPullRefreshListView.setMode(Mode.BOTH);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel("下拉刷新...");
						// A reload returns to page 1 with the query remembered by the last
						// loadData call and turns pull-up back on.
						mPullRefreshListView.setMode(Mode.BOTH);
						mGoods.clear();
						currentPage = 1;
						loadData(categoryId, keyword, loadingType, orderBy,
								currentPage + "");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPullRefreshListView.getLoadingLayoutProxy(true, false)
								.setLastUpdatedLabel("上拉加载更多...");
						// The page counter advances before the request is sent.
						currentPage++;
						loadMoreData(categoryId, keyword, loadingType, orderBy,
								currentPage + "");

					}
				});

		// Add an end-of-list listener
		mPullRefreshListView
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});

		// The adapter is created here, right after the list view is found.
		showView();
	}

	/**
	 * 筛选菜单
	 * 
	 * @param layoutId
	 */
	private void initPopupWindow(int layoutId) {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 引入window布局
		view = mLayoutInflater.inflate(layoutId, null);
		// The width from the dimension resource replaces the 300 passed to the constructor.
		int popWidth = getResources().getDimensionPixelOffset(
				com.baidu.navisdk.R.dimen.category_pop_width);
		// 引入window
		mPopupWindow = new PopupWindow(view, 300,
				LayoutParams.WRAP_CONTENT);
		mPopupWindow.setWidth(popWidth);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				com.baidu.navisdk.R.drawable.nsdk_drawable_rg_assist_peccanrycamera));
		// Outside touch together with focus lets a tap outside the menu close it.
		mPopupWindow.setOutsideTouchable(true);
		// 设置动画样式
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mListView = (ListView) view.findViewById(R.id.part_list);
		List<Category> allCategory = ColorfulManager.getBean(CategoryCache.class)
				.getCategoryCache();
		List<Category> tempList = new ArrayList<Category>();
		// Drops the category whose trimmed name equals the literal below and keeps the rest in
		// their order; an empty or missing cache leaves the menu with no rows.
		if (allCategory != null && allCategory.size() > 0) {
			for (Category category : allCategory) {
				if (!category.getName().trim().equals("加盟我们")) {
					tempList.add(category);
				}
			}
			allCategory.retainAll(tempList);
			List<Category> oneCategory = new ArrayList<Category>();
			List<Category> twoCategory = new ArrayList<Category>();
			// A parentId of "0" or empty marks a top-level category; any other value marks a
			// child.
			for (Category category : allCategory) {
				if ("0".equals(category.getParentId())
						|| "".equals(category.getParentId())) {
					oneCategory.add(category);
				} else {
					twoCategory.add(category);
				}
			}
			// Each top-level category gets the next color index 0, 1, 2 and is followed by its
			// children. Example: parents A (id 1) and B (id 2) with child c (parentId 1) give rows
			// A with color 0, c, then B with color 1. A child whose parent is not top-level gets
			// no row.
			int color = 0;
			for (Category one : oneCategory) {
				OneCategory mOneCategory = new OneCategory();
				mOneCategory.setColor(color);
				color++;
				mOneCategory.setmCategory(one);
				LabelItem l = new LabelItem(this, mOneCategory);
				mListItems.add(l);
				for (Category two : twoCategory) {
					if (two.getParentId().equals(one.getId())) {
						TwoCategory mTwoCategory = new TwoCategory();
						mTwoCategory.setmCategory(two);
						ContentItem content = new ContentItem(mTwoCategory);
						mListItems.add(content);
					}
				}

			}

		}
		PartAdapter mAdapter = new PartAdapter(this, mListItems);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			// Row clicks do nothing here; a chosen category reaches this activity through
			// onHanleMessage.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

	}

	/**
	 * 显示
	 * 
	 * @param parent
	 */
	private void showPopupWindow(View parent) {
		// Shows the menu only when it is not already visible.
		if (!mPopupWindow.isShowing()) {
			// 以下拉方式显示popupwindow
			mPopupWindow.showAsDropDown(parent, 0, 0);
			mPopupWindow.showAtLocation(parent, Gravity.LEFT, 0, 0);

		}
	}

	/**
	 * 列表
	 * 
	 * @param categoryId
	 * @param keyword
	 * @param sortName
	 * @param orderBy
	 * @param pageNo
	 */
	public void loadData(String categoryId, String keyword, String sortName,
			String orderBy, String pageNo) {
		// Pulls reload or page on with the query of the last first-page load.
		this.keyword = keyword;
		this.orderBy = orderBy;
		loadingType = sortName;
		// Sends the query with an empty userId, the cached city's area code and the shopId extra
		// from the launching intent.
		RequestParams params = new RequestParams();
		params.put("userId", "");
		params.put("categoryId", categoryId);
		params.put("areaCode", ColorfulManager.getBean(CityCache.class).getAreaCode());
		params.put("keyword", keyword);
		params.put("sortName", sortName);
		params.put("orderBy", orderBy);
		params.put("pageNo", pageNo);
		params.put("shopId", getIntent().getStringExtra("shopId"));

		ColorfulRestClient.get("goods!list.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							// Every outcome dismisses the first-load progress dialog and ends any
							// pull-refresh animation.
							if (mProgress.isShowing()) {
								mProgress.dismiss();
							}
							mPullRefreshListView.onRefreshComplete();
							JSONObject obj = new JSONObject(content);
							// The response must hold a string result with the goods JSON array and
							// a boolean isValid; a missing key throws JSONException and ends in
							// the catch.
							String txt = obj.getString("result");
							boolean isTrue = obj.getBoolean("isValid");
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<Goods>>() {
								}.getType();
								List<Goods> pageGoods = gson.fromJson(txt, type);
								// A non-empty page is appended; callers clear mGoods before a new
								// query, so for page 1 this becomes the whole list. An empty
								// result clears the list and reports that there is no data.
								if (pageGoods.size() > 0) {
									mGoods.addAll(pageGoods);
								} else {
									mGoods.clear();
									showToast("暂无数据");
								}
								mAdapter.notifyDataSetChanged();
							} else {
								// When isValid is false the server's errorMsg is shown and the
								// list is left unchanged.
								String errorMsg = obj.getString("errorMsg");
								showToast(errorMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("连接超时");
							mProgress.dismiss();
							mPullRefreshListView.onRefreshComplete();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						showToast("连接超时");
						mProgress.dismiss();
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}

	/**
	 * 加载更多
	 * 
	 * @param categoryId
	 * @param keyword
	 * @param sortName
	 * @param orderBy
	 * @param pageNo
	 */
	public void loadMoreData(String categoryId, String keyword,
			String sortName, String orderBy, String pageNo) {

		// Sends the same parameters as loadData but leaves the remembered query unchanged; callers
		// pass the already advanced currentPage.
		RequestParams params = new RequestParams();
		params.put("userId", "");
		params.put("categoryId", categoryId);
		params.put("areaCode", ColorfulManager.getBean(CityCache.class).getAreaCode());
		params.put("keyword", keyword);
		params.put("sortName", sortName);
		params.put("orderBy", orderBy);
		params.put("pageNo", pageNo);
		params.put("shopId", getIntent().getStringExtra("shopId"));

		ColorfulRestClient.get("goods!list.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// Dismisses the progress dialog held by DialogUtil rather than mProgress.
						DialogUtil.dismissProgressDialog();
						LogUtil.showNet(content);
						try {
							mPullRefreshListView.onRefreshComplete();
							JSONObject obj = new JSONObject(content);
							String txt = obj.getString("result");
							boolean isTrue = obj.getBoolean("isValid");
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<Goods>>() {
								}.getType();
								List<Goods> pageGoods = gson.fromJson(txt, type);
								if (pageGoods.size() > 0) {
									// The next page's rows are appended after those already shown.
									mGoods.addAll(pageGoods);
								} else {
									// An empty page disables pull-up so no further pages are
									// requested. Pull-down and the sort handlers restore
									// Mode.BOTH. currentPage stays at the incremented value.
									mPullRefreshListView
											.setMode(Mode.PULL_FROM_START);
									showToast("暂无数据");

								}
								mAdapter.notifyDataSetChanged();
							} else {
								String errorMsg = obj.getString("errorMsg");
								showToast(errorMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("连接超时");
							// A page that did not load is asked for again by the next pull-up.
							if (currentPage > 1) {
								currentPage--;
							}
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						showToast("连接超时");
						mPullRefreshListView.onRefreshComplete();
						// Example: a pull-up from page 2 asks for page 3; on failure currentPage
						// goes back to 2, so the next pull-up asks for page 3 again. The floor of
						// 1 keeps the counter a valid page number.
						if (currentPage > 1) {
							currentPage--;
						}
					}
				});
	}

	@Override
	public void onHanleMessage(Message msg) {
		super.onHanleMessage(msg);
		switch (msg.what) {
		// obj must be a TwoCategory; a wrong type or any other exception is swallowed, leaving the
		// list cleared and the menu open.
		case Constants.SEND_CATEGORY:
			try {
				mGoods.clear();
				mAdapter.notifyDataSetChanged();
				// A pick starts again at page 1 with pull-up on, as a sort change does.
				currentPage = 1;
				mPullRefreshListView.setMode(Mode.BOTH);
				TwoCategory category = (TwoCategory) msg.obj;
				LogUtil.showLog("category.getmCategory().getParentId() : "
						+ category.getmCategory().getParentId());
				LogUtil.showLog("category.getmCategory().getName() : "
						+ category.getmCategory().getName());
				categoryId = category.getmCategory().getId();
				// Picking a category drops the sort and the search text; the sort flags keep their
				// values.
				loadingType = "";
				loadData(categoryId, "", "", "asc", "1");
				mPopupWindow.dismiss();
			} catch (Exception e) {

			}

			break;

		// Same as SEND_CATEGORY for a top-level category carried as a OneCategory, and it also
		// dismisses DialogUtil's progress dialog.
		case Constants.SEND_CATEGORY1:
			try {
				mGoods.clear();
				mAdapter.notifyDataSetChanged();
				// A pick starts again at page 1 with pull-up on, as a sort change does.
				currentPage = 1;
				mPullRefreshListView.setMode(Mode.BOTH);
				DialogUtil.dismissProgressDialog();
				OneCategory category = (OneCategory) msg.obj;
				LogUtil.showLog("category.getmCategory().getParentId() : "
						+ category.getmCategory().getParentId());
				LogUtil.showLog("category.getmCategory().getName() : "
						+ category.getmCategory().getName());
				categoryId = category.getmCategory().getId();
				loadingType = "";
				loadData(categoryId, "", "", "asc", "1");
				mPopupWindow.dismiss();
			} catch (Exception e) {

			}
			break;
		case Constants.SEND_DIAN:
			// obj is the cart count as a string; "0" hides the badge and any other value is shown
			// as given.
			String size = (String) msg.obj;
			if ("0".equals(size)) {
				tvDian.setVisibility(View.GONE);
			} else {
				tvDian.setVisibility(View.VISIBLE);
				tvDian.setText(size);
			}
			break;
		}
	}

	/**
	 * 填充数据显示
	 */
	private void showView() {
		mAdapter = new GoodsAdapter(this);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// The pull-to-refresh list counts its loading header as row 0, so the
						// tapped position is one past the index in mGoods: tapping the first good
						// gives position 1 and opens mGoods.get(0).
						Bundle bundle = new Bundle();
						bundle.putSerializable("goods",
								mGoods.get(position - 1));
						openActivity(GoodsDetailActivity.class, bundle);
					}
				});
	}

	/**
	 * Binds rows from the outer mGoods list directly, so notifyDataSetChanged after any change to
	 * mGoods refreshes the list.
	 */
	private class GoodsAdapter extends BaseAdapter {
		private Context mContext;
		public ImageLoader imageLoader = null;

		public GoodsAdapter(Context context) {
			mContext = context;
			// Images fall back to placeholders for an empty URL and for a failed load and are
			// cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(
							com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
					.showImageOnFail(
							com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_north2d)
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.displayer(new RoundedBitmapDisplayer(20))
					.displayer(new FadeInBitmapDisplayer(1000)).build();
			imageLoader = ImageLoader.getInstance();
			// Initializes the shared ImageLoader instance with the default configuration for the
			// application context.
			imageLoader
					.init(ImageLoaderConfiguration
							.createDefault(GoodsListActivity.this.getApplicationContext()));
		}

		DisplayImageOptions options;

		@Override
		public int getCount() {
			return mGoods.size();
		}

		@Override
		public Object getItem(int position) {
			return mGoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Views are looked up once per inflated row and kept in its tag, so a recycled row
			// skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_goods_list_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_home_recommend_deals_iv_image);
				holder.shopCart = (ImageView) convertView
						.findViewById(R.id.item_shop_cart);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_home_recommend_deals_tv_name);
				holder.score = (TextView) convertView
						.findViewById(R.id.item_lv_merchant_list_tv_user_score);
				holder.unit = (TextView) convertView.findViewById(R.id.unit);
				holder.mrBar = (RatingBar) convertView
						.findViewById(R.id.item_lv_merchant_list_rb_rating_star);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.mydistance = (TextView) convertView
						.findViewById(R.id.mydistance);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Goods mGood = (Goods) getItem(position);
			// Distance in meters from the device to the good, taking xpos as latitude and ypos as
			// longitude; with no fix and no cached location the device point is (0, 0).
			double dis = DistanceUtil.getDistance(new LatLng(myLatitude,
					myLongitude), new LatLng(mGood.getXpos(), mGood.getYpos()));
			// Below 1000 m the value is shown in meters, otherwise in kilometres, both rounded
			// half up to 2 decimals. Example: 523.456 gives 523.46 米 and 2345.678 gives 2.35 公里.
			if (dis < 1000) {
				double f1 = new BigDecimal(dis).setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				holder.mydistance.setText("距离你：" + f1 + "米");
			} else {
				double f1 = new BigDecimal(dis / 1000).setScale(2,
						BigDecimal.ROUND_HALF_UP).doubleValue();
				holder.mydistance.setText("距离你：" + f1 + "公里");
			}

			holder.title.setText(mGood.getName());
			holder.score.setText("评论" + mGood.getCommentNum());
			holder.price.setText("￥" + mGood.getPrice());
			holder.unit.setText("/" + mGood.getAmount() + "个");
			holder.mrBar.setRating(mGood.getScore());
			imageLoader.displayImage(mGood.getImgUrl(), holder.icon, options);

			// A new listener is set on each bind so a recycled row's cart icon adds the good now
			// shown in it.
			holder.shopCart.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A logged-in user adds one unit through the server; a guest gets a local cart
					// entry built from the good's fields.
					if (userInfo != null) {
						addShopCart(userInfo.getId(), mGood.getId(), 1);
					} else {
						ShopCartGoods sc = new ShopCartGoods();
						sc.setShopId(mGood.getShopInfo().getId());
						sc.setShopName(mGood.getShopInfo().getShopName());
						sc.setAmount(mGood.getAmount());
						sc.setNum("1");
						sc.setCategoryId(categoryId);
						sc.setGid(mGood.getId());
						sc.setId(mGood.getId());
						sc.setImgUrl(mGood.getImgUrl());
						sc.setIntro(mGood.getIntro());
						sc.setCname(mGood.getName());
						sc.setIsCollected("false");
						sc.setName(mGood.getName());
						sc.setPrice(mGood.getPrice());
						sc.setType(0);
						sc.setWeight(mGood.getWeight());
						try {
							List<ShopCartGoods> msShopCarts = ColorfulManager.getBean(
									ShopCartCache.class).getShopCartCache();
							// An entry with the same gid is replaced by the new one carrying its
							// count plus one, which moves it to the end. Example: num "2" becomes
							// "3". Breaking right after remove stops the for-each before it
							// touches the changed list.
							if (msShopCarts != null && msShopCarts.size() > 0) {
								for (ShopCartGoods sCart : msShopCarts) {
									if (sCart.getGid().equals(sc.getGid())) {
										sc.setNum((Integer.parseInt(sCart
												.getNum()) + 1) + "");
										msShopCarts.remove(sCart);
										break;
									} 
								}
								msShopCarts.add(sc);
							} else {
								msShopCarts = new ArrayList<ShopCartGoods>();
								msShopCarts.add(sc);
							}
							// The whole list is written back to the cache.
							ColorfulManager.getBean(ShopCartCache.class)
									.setShopCartCache(msShopCarts);

							showToast("添加成功");
							List<ShopCartGoods> ms = ColorfulManager
									.getBean(ShopCartCache.class).getShopCartCache();
							// The badge counts distinct entries, not units: two of one good and
							// one of another show 2.
							if (ms != null && ms.size() > 0) {
								tvDian.setVisibility(View.VISIBLE);
								tvDian.setText(ms.size() + "");
							} else {
								tvDian.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							showToast("添加失败");
						}
					}

				}
			});
			return convertView;
		}

		private class ViewHolder { 
			ImageView icon;
			ImageView shopCart;
			TextView title;
			TextView score;
			TextView unit;
			RatingBar mrBar;
			TextView price;
			TextView mydistance;
		}
	}

	/**
	 * 添加购物车
	 */
	private void addShopCart(String userId, String gid, int amount) {
		// flag is always 1 and amount is the count passed in; userId identifies whose server cart
		// receives the good.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("gid", gid);
		params.put("flag", Integer.valueOf(1));
		params.put("amount", Integer.valueOf(amount));

		ColorfulRestClient.get("order!addShopCart.action", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						DialogUtil.dismissProgressDialog();
						LogUtil.showNet(content);
						try {
							JSONObject obj = new JSONObject(content);
							boolean isTrue = obj.getBoolean("isValid");
							// On success the cart count is refreshed; when isValid is false the
							// result text is shown as the reason.
							if (isTrue) {
								ShopCartManager.getShopCartCount();
								showToast("添加成功");
							} else {
								showToast(obj.getString("result"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							showToast("添加失败，请重试");
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						showToast("添加失败");
						DialogUtil.dismissProgressDialog();

					}
				});
	}

	/**
	 * 定位监听
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Every fix updates the stored location and the coordinates used by later row binds;
			// rows already on screen keep their distance text until they are bound again.
			if (location != null) {
				context.setLocation(location);

				myLatitude = location.getLatitude();
				myLongitude = location.getLongitude();
				// Only the first fix fills the location label. If the address or province is
				// missing it shows a failure text; otherwise the first occurrence of the province
				// text is removed from the address, so for address "PQR" and province "P" it shows
				// "QR".
				if (isFirstLoc) {
					tv_goods_location_txt.setText("当前位置：");
					String province = location.getProvince();
					String address = location.getAddrStr();
					if (StringUtils.isEmpty(address)
							|| StringUtils.isEmpty(province)) {
						tv_goods_location.setText("定位失败");
					} else {
						tv_goods_location.setText(address.replaceFirst(province,
								""));
					}
					isFirstLoc = false;
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {

		}
	}

	/**
	 * Field initializers run before onCreate, so myListener already exists when initLocation
	 * registers it, and isFirstLoc starts true.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();
	private boolean isFirstLoc = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic location requests started in initLocation.
		mLocClient.stop();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public BDLocation getLocation() {
		return location;
	}

	public void setLocation(BDLocation location) {
		this.location = location;
	}

}
