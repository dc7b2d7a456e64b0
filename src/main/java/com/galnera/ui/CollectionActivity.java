/*
 * Shows the user's collected goods in a swipeable list and lets them remove entries. onCreate
 * builds the views and reads the cached user, then loadData picks the source: a server request for
 * a logged-in user, or the local CollectionCache for a guest. Both paths end in showData, which
 * binds a new adapter to mCollections. The swipe menu and the delete button remove entries from
 * mCollections first. They then either send updateMyCollection with flag "0" for each entry or,
 * for a guest, write the remaining list back to the cache. The title's tag holds the edit mode, 0
 * for browsing and 1 for editing, and this shows or hides the adapter's selection boxes.
 */
package com.galnera.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.galnera.adapter.CollectionAdapter;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.Collection;
import com.galnera.bean.Goods;
import com.galnera.bean.ShopInfo;
import com.galnera.bean.UserInfo;
import com.galnera.db.CollectionCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.SwipeMenu;
import com.elvinex.widget.SwipeMenuCreator;
import com.elvinex.widget.SwipeMenuItem;
import com.elvinex.widget.SwipeMenuListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 收藏 <br/>
 */
public class CollectionActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The list the adapter shows. A server load replaces it with a new object, and showData then
	 * rebinds the adapter, so list positions in the listeners index this list.
	 */
	private List<Collection> mCollections = new ArrayList<Collection>();
	/**
	 * Ids of the entries the delete button took, each sent in its own updateMyCollection request.
	 */
	private List<String> cids = new ArrayList<String>();
	/**
	 * The Collection objects matching cids, handed to removeAll to drop them from mCollections.
	 */
	private List<Collection> dc = new ArrayList<Collection>();
	private SwipeMenuListView mListView;
	private CollectionAdapter mAdapter;
	private UserInfo userInfo;
    /**
     * title_right toggles edit mode through its tag, and col_tv_del is made visible only while
     * editing.
     */
    private TextView title_right,col_tv_del;
    private ProgressDialog mProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.lorrefen.life.consumer.R.layout.activity_collection);
        mProgress = new ProgressDialog(this);
        // Shown before any request starts. The getMyCollection callbacks, or a guest's cached list,
        // dismiss it.
        mProgress.show();
        mProgress.setMessage("正在加载中...");
		// initView must run first, because loadData reads userInfo and showData needs mListView,
		// and both are set there.
		initView();
		loadData();
	}

	// 加载数据
	private void loadData() {
		// A null cached user means a guest, whose collections exist only in CollectionCache.
		if(userInfo!=null){
			getMyCollection(userInfo.getId(), userInfo.getToken(), 1);
		}else {
			mCollections = ColorfulManager.getBean(CollectionCache.class).getCollectionCache();
			// A guest who never collected anything has no cached list.
			if (mCollections == null)
				mCollections = new ArrayList<Collection>();
			showData();
			mProgress.dismiss();
		}

	}

	// 显示数据
	private void showData() {
        // A new adapter is built on every call, with selection boxes hidden, so each load starts
        // in browse mode.
        mAdapter = new CollectionAdapter(this);

        mAdapter.hideSelect(true);
        mAdapter.setList(mCollections);
        
        mListView.setAdapter(mAdapter);
        

	}

	// 初始化视图
	private void initView() {
        col_tv_del = (TextView) findViewById(com.lorrefen.life.consumer.R.id.col_tv_del);
        col_tv_del.setOnClickListener(this);
        // Read here so that loadData and every listener below can tell a guest (null) from a
        // logged-in user.
        userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        title_right = (TextView) findViewById(com.lorrefen.life.consumer.R.id.col_tv_title_right);
        title_right.setOnClickListener(this);
        // Stored as an Integer, and onClick compares its toString() with "0".
        title_right.setTag(0);

        ImageView back = (ImageView) findViewById(com.lorrefen.life.consumer.R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		mListView = (SwipeMenuListView) findViewById(com.lorrefen.life.consumer.R.id.listView);

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 63,
						0x25)));
				// dp2px turns the 90 dp width into pixels for the current screen, so the delete
				// button keeps the same physical size.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setIcon(R.drawable.nsdk_drawable_rg_ic_locate_car_point_night);

				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position,
							SwipeMenu menu, int index) {
						// The adapter shows mCollections itself, so the swiped row's position
						// indexes this list directly.
						Collection bean = mCollections.get(position);

						// These are the same arguments the delete button and the 9090 message
						// send. A guest's collections are only the cached ones.
						if (userInfo != null)
							updateMyCollection(userInfo.getId(), bean.getId(), "0", "1");

						// The row is removed at once, without waiting for the server's answer.
						mCollections.remove(position);
						mAdapter.notifyDataSetChanged();
						if (userInfo == null)
							ColorfulManager.getBean(CollectionCache.class).setCollectionCache(mCollections);
						return false;
					}
				});

		// set OnSwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}


		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Builds a Goods from the collection's fields for the detail screen. Fields a
				// Collection lacks are fixed: add time empty, not collected, score 0, and the
				// comment count is filled from the amount.
				Collection bean = mCollections.get(position);
				Goods good = new Goods();
				good.setId(bean.getId());
				good.setAddTime("");
				good.setAmount(bean.getAmount());
				good.setCategoryId(bean.getCategoryId());
				good.setCollected(false);
				good.setCommentNum(bean.getAmount());
				good.setImgUrl(bean.getImgUrl());
				good.setIntro(bean.getIntro());
				good.setName(bean.getName());
				good.setPrice(bean.getPrice());
				good.setScore(0);
				good.setWeight(bean.getWeight());
				// The shop info only carries a name, and that name is the goods' name.
				ShopInfo si = new ShopInfo();
				si.setShopName(bean.getName());
				good.setShopInfo(si);
				Bundle bundle = new Bundle();
				// The detail screen gets the Goods as a Serializable under the key "goods".
				bundle.putSerializable("goods",good);
				openActivity(GoodsDetailActivity.class,bundle);

			}
		});
	}

	/**
	 * Converts density-independent pixels to pixels and truncates the result, e.g. 90 dp at
	 * density 1.5 gives 135.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case com.lorrefen.life.consumer.R.id.col_tv_title_right:// 编辑
            // Tag "0" means browse mode: switch to editing, show the delete button and reveal the
            // selection boxes.
            if(title_right.getTag().toString().equals("0")){
                title_right.setTag(1);
                title_right.setText("完成");

                col_tv_del.setVisibility(View.VISIBLE);

                mAdapter.hideSelect(false);

                // Setting the same adapter again makes the list redraw every row with the new
                // selection state.
                mListView.setAdapter(mAdapter);
            } else {
                title_right.setTag(0);
                title_right.setText("编辑");

                col_tv_del.setVisibility(View.GONE);

                // Leaving edit mode hides the delete button and the selection boxes again.
                mAdapter.hideSelect(true);

                mListView.setAdapter(mAdapter);
            }
			break;
        case com.lorrefen.life.consumer.R.id.col_tv_del:// 删除
            System.out.println("mCollections.size()  ---->" + mCollections.size());
            // Entries whose type is 1 are the ones taken for deletion; both their ids and the
            // objects are collected.
            for(int i = 0 ; i < mCollections.size() ; i ++) {
               System.out.println("mCollections.get(i).getType()  ---->" + mCollections.get(i).getType());
                if(mCollections.get(i).getType() == 1){
                    System.out.println("mCollections.get(i)  ---->" + mCollections.get(i).getName());
                    cids.add(mCollections.get(i).getId());
                    dc.add(mCollections.get(i));
                }
            }
            // removeAll drops every object in dc from the shown list before the adapter is told to
            // refresh.
            mCollections.removeAll(dc);
            mAdapter.notifyDataSetChanged();
            // A guest's collections are only the cached ones: the cache keeps the rest, nothing is sent.
            if (userInfo == null) {
                ColorfulManager.getBean(CollectionCache.class).setCollectionCache(mCollections);
                break;
            }

            // One request is sent per collected id, all with the same flag "0" and from "1" as the
            // swipe delete.
            for(int j = 0 ; j < cids.size() ; j ++){
                updateMyCollection(userInfo.getId(), cids.get(j), "0", "1");
            }
            break;
		case com.lorrefen.life.consumer.R.id.act_more_join:
			intent.setClass(this, JoinUsActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * A message with what 9090 and a Collection in obj sends the delete request for that item.
	 * mCollections and the adapter are left untouched.
	 */
	Handler collectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9090:// 删除
				Collection mCollection = (Collection) msg.obj;
				
				updateMyCollection(userInfo.getId(), mCollection.getId(), "0", "1");
				
				break;
			}
		}
	};


	// 获取我的收藏
	private void getMyCollection(String userId, String token, int pageNo) {
		// loadData always asks for page 1, so only the first page of collections is loaded.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("pageNo", pageNo);

		ColorfulRestClient.get("user!getMyCollection.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String txt;
						try {
                            // The dialog is dismissed before parsing, so it closes even when the
                            // response is not valid JSON.
                            mProgress.dismiss();
							JSONObject obj = new JSONObject(content);
							txt = obj.getString("result");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showLog2(content);
							if (isTrue) {
								Gson gson = new Gson();
								Type type = new TypeToken<List<Collection>>() {
								}.getType();
								// The "result" field holds a JSON array that Gson turns into a new
								// List<Collection>, replacing the current list.
								mCollections = gson.fromJson(txt, type);

                                // An empty list hides the edit button, since there is nothing to
                                // select.
                                if(mCollections.size() == 0)
                                    title_right.setVisibility(View.GONE);
                                else
                                    title_right.setVisibility(View.VISIBLE);


								showData();

							} else {
								
								// When isValid is false, the list already held is shown (an empty
								// one on first load).
								showData();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
						// A failed request still binds the current list and closes the loading
						// dialog.
						showData();
                        mProgress.dismiss();
					}
				});
	}
	
	/**
	 * Sends one add-or-remove request for a goods id and shows the server's "result" text or its
	 * "errorMsg" as a toast. Every caller here passes flag "0" and from "1". A network failure
	 * shows nothing.
	 */
	private void updateMyCollection(String userId, String gid, String flag,String from) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("gid", gid);
		params.put("flag", flag);
		params.put("from", from);
		

		ColorfulRestClient.get("user!updateMyCollection.action", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						String txt;
						String errorMsg;
						try {
							JSONObject obj = new JSONObject(content);
							txt = obj.getString("result");
							// Both "result" and "errorMsg" must be present, or getString throws
							// and no toast appears.
							errorMsg = obj.getString("errorMsg");
							boolean isTrue = obj.getBoolean("isValid");
							LogUtil.showNet(content);
							if (isTrue) {
								showToast(txt);
							} else {
								showToast(errorMsg);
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


}
