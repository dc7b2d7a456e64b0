/*
 * Shows one product passed in the launching Intent under "goods": its name, price, rating, comment
 * count and an auto-scrolling image strip fetched from the server, plus a quantity picker and
 * buttons for collecting, sharing, adding to the cart and buying. Server replies arrive on async
 * HTTP callbacks; the image list and add-to-cart outcome are relayed to mHandler2 by message code,
 * while collection replies update btnCollection directly. Most actions branch on whether a cached
 * UserInfo exists: logged-in users go through server endpoints, guests write to the local
 * CollectionCache and ShopCartCache. A draggable cart badge snaps to the nearer side edge on
 * release and opens the cart on a tap.
 */
package com.galnera.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnera.adapter.ImageAdapter;
import com.galnera.base.ColorfulManager;
import com.galnera.base.ShopCartManager;
import com.galnera.base.UmengSocialManager;
import com.galnera.bean.Collection;
import com.galnera.bean.CommentList;
import com.galnera.bean.Goods;
import com.galnera.bean.Resource;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.ShopCartInfo;
import com.galnera.bean.UserInfo;
import com.galnera.config.Constants;
import com.galnera.db.CollectionCache;
import com.galnera.db.ShopCartCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DialogUtil;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.CircleFlowIndicator;
import com.elvinex.widget.ViewFlow;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvNum;
	private TextView AddShopCar;
	private TextView tvPay;
	private UserInfo userInfo;
	private ImageView btnCollection;
	private TextView tvDian;

	private ImageView ivAdd;
	private ImageView ivDesc;
	private RelativeLayout checkDetailsRel = null;// 详情

	private List<CommentList> mCommentLists = new ArrayList<CommentList>();

	/**
	 * Message codes: 1 means the server accepted an add-to-cart and the cart count is refreshed, 2
	 * means a reply was flagged invalid, 3 carries the resource list for the carousel, 4 and 5
	 * show msg.obj as toast text. Codes 1 to 3 are sent by the addShopCart and getResource
	 * callbacks.
	 */
	private Handler mHandler2 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				ShopCartManager.getShopCartCount();
				break;
			case 2:
				showToast("添加失败，请重试");
				break;
			case 3:
				// Only getResource sends code 3, and it always attaches a List<Resource>, which
				// makes this unchecked cast hold.
				List<Resource> mResources = (List<Resource>) msg.obj;
				List<Resource> mDetailResources = new ArrayList<Resource>();
				for (Resource resource : mResources) {
					// Only entries with index 0 feed the carousel; for resources with indexes 0,
					// 1, 0 two images are shown.
					if (resource.getIndex() == 0) {
						mDetailResources.add(resource);
					}
				}
				circleimage(mDetailResources);
				break;
			case 4:
				showToast((String) msg.obj);
				break;
			case 5:
				showToast((String) msg.obj);
				break;
			}
		}
	};
	private Goods mGood;
	private TextView mCommentNum;
	private ImageView ivShoppingcart;
	/**
	 * Raw screen coordinates of the badge touch: x1/y1 at ACTION_DOWN and x2/y2 at ACTION_UP,
	 * compared on release to tell a tap from a drag.
	 */
	float x1 = 0;
	float x2 = 0;
	float y1 = 0;
	float y2 = 0;
	/**
	 * Key passed to UMServiceFactory, so every call to getUMShare gets the service registered
	 * under it.
	 */
	public static final String SHARE = "com.umeng.share";
	private UMSocialService service;  //友盟分享接口

	private ViewFlow viewFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_goods_detail);
		

		// The SSO handler is registered here so that onActivityResult can later look it up by
		// request code.
		service = getUMShare();
		service.getConfig().setSsoHandler(new SinaSsoHandler());	
		
		initView();
		loadData();
		
		checkDetailsRel = (RelativeLayout) findViewById(R.id.user_center_signin_rl);
		checkDetailsRel.setOnClickListener(this);
		
		ShopCartManager.getShopCartCount();
	}

	private void initView() {
		ImageView btnShare = (ImageView) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				clickCheckDetails();
			}
		});
		// The caller must put a Goods under "goods"; most code below dereferences mGood directly.
		mGood = (Goods) getIntent().getSerializableExtra("goods");
		ivAdd = (ImageView) findViewById(R.id.iv_goods_detail_add);
		tvNum = (TextView) findViewById(R.id.tv_goods_detail_car_num);
		AddShopCar = (TextView) findViewById(R.id.tv_goods_detail_addcar);
		tvPay = (TextView) findViewById(R.id.tv_goods_detail_pay);
		tvDian = (TextView) findViewById(R.id.tv_goood_detail_dian);
		// The badge shows how many entries the local guest cart holds and is hidden when that
		// cache is null or empty.
		if (userInfo == null) {
			List<ShopCartGoods> ms = ColorfulManager.getBean(ShopCartCache.class).getShopCartCache();
			if (ms != null && ms.size() > 0) {
				tvDian.setVisibility(View.VISIBLE);
				tvDian.setText(ms.size()+"");
			} else {
				tvDian.setVisibility(View.GONE);
			}
		} else {
			tvDian.setVisibility(View.GONE);
		}
		ivDesc = (ImageView) findViewById(R.id.iv_goods_detail_desc);
		ivAdd.setOnClickListener(new GoodsDetailOnClickListener());
		tvNum.setOnClickListener(new GoodsDetailOnClickListener());
		ivDesc.setOnClickListener(new GoodsDetailOnClickListener());
		AddShopCar.setOnClickListener(new GoodsDetailOnClickListener());
		tvPay.setOnClickListener(new GoodsDetailOnClickListener());

		// The goods id doubles as the resource link id; the reply reaches the carousel through
		// mHandler2 code 3.
		getResource(mGood.getId());

		// A null result means a guest; the click listeners read this field on each click to choose
		// between server calls and local caches.
		userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
		btnCollection = (ImageView) findViewById(R.id.btn_collection);
		btnCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// flag为是否收藏
				if (userInfo != null) {
					// The selected state mirrors whether the goods is collected, so a selected
					// button sends flag "0" to remove it and an unselected one sends "1" to add
					// it. The state itself only changes in updateMyCollection's success callback.
					if (btnCollection.isSelected()) {
						updateMyCollection(userInfo.getId(), mGood.getId(), "0", "1");
					} else {
						updateMyCollection(userInfo.getId(), mGood.getId(), "1", "1");
					}
				} else {
					// The guest path copies the goods into a Collection and writes the whole list
					// back to the cache. Nothing checks whether this goods is already listed, so
					// each tap appends one more entry.
					Collection collection = new Collection();
					collection.setAmount(mGood.getAmount());
					collection.setCategoryId(mGood.getCategoryId());
					collection.setCname(mGood.getCname());
					collection.setCollected(true);
					collection.setCollectTime("null");
					collection.setId(mGood.getId());
					collection.setImgUrl(mGood.getImgUrl());
					collection.setIntro(mGood.getIntro());
					collection.setName(mGood.getName());
					collection.setPrice(mGood.getPrice());
					collection.setWeight(mGood.getWeight());
					List<Collection> mCollections = ColorfulManager.getBean(CollectionCache.class).getCollectionCache();
					// A null or empty cached list is replaced by a new list holding just this
					// entry.
					if (mCollections != null && mCollections.size() > 0) {
						mCollections.add(collection);
					} else {
						mCollections = new ArrayList<Collection>();
						mCollections.add(collection);
					}
					ColorfulManager.getBean(CollectionCache.class).setCollectionCache(mCollections);
					showToast("收藏成功");
				}

			}
		});
		TextView mNum = (TextView) findViewById(R.id.tv_goods_detail_num);
		TextView mDetailInfo = (TextView) findViewById(R.id.tv_goods_detail_info);
		TextView mPrice = (TextView) findViewById(R.id.tv_goods_detail_price);
		TextView mCostPrice = (TextView) findViewById(R.id.tv_goods_detail_cost_price);
		RatingBar rb = (RatingBar) findViewById(R.id.rb_goods_detail_comment_star_03);
		rb.setRating(mGood.getScore());

		mCommentNum = (TextView) findViewById(R.id.tv_goodsnum_02);

		mCostPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);// 设置原价是否有横线
		mNum.setText(mGood.getAmount() + "个装");
		mPrice.setText("￥" + mGood.getPrice());
		mCostPrice.setText("￥" + mGood.getPrice());
		mDetailInfo.setText(mGood.getName());
		// The comment count is wrapped in full-width parentheses, e.g. 12 shows as （12）.
		mCommentNum.setText("（" + mGood.getCommentNum() + "）");

		findViewById(R.id.rl_goods_detail_comment).setOnClickListener(new GoodsDetailOnClickListener());
		ivShoppingcart = (ImageView) findViewById(R.id.iv_shopping_cart);
		/**
		 * 首先判断是否收藏，若收藏则selete
		 */
		if (userInfo != null) {
			// Only logged-in users ask the server; the button is selected or cleared when the
			// reply arrives.
			hasCollected(userInfo.getId(), mGood.getId());
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		move();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler =  service.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	/**
	 * lastX/lastY hold the previous raw touch point for computing drag deltas; lastT/lastB keep
	 * the badge's top and bottom after the last move so the release snap keeps its vertical
	 * position.
	 */
	int lastX;
	int lastY;
	int lastT;
	int lastB;

	@SuppressLint("ClickableViewAccessibility")
	private void move() {
		final RelativeLayout rl_home_dian = (RelativeLayout) findViewById(R.id.rl_goods_detail_dian_move);
		final FrameLayout fl_home_content = (FrameLayout) findViewById(R.id.fl_good_detail_content);

		rl_home_dian.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				// Drag bounds come from the content frame's size, not the physical screen.
				int screenWidth = fl_home_content.getWidth();
				int screenHeight = fl_home_content.getHeight();
				
				Log.i("TAG", "Touch:" + action);
				int l, r, b, t;// 当前view的l,r,b,t
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					x1 = event.getRawX();
					y1 = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					// Each move shifts the badge by the distance travelled since the previous
					// event, not since ACTION_DOWN.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;

					l = v.getLeft() + dx;
					b = v.getBottom() + dy;
					r = v.getRight() + dx;
					t = v.getTop() + dy;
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

					// Straight-line distance between the press and release points. Down at (100,
					// 200) and up at (106, 208) gives sqrt(36 + 64) = 10, which is under 15 and
					// counts as a tap that opens the cart.
					double distance = Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2) + Math.abs(y1 - y2) * Math.abs(y1 - y2));
					Log.i("i", "x1 - x2>>>>>>" + distance);

					if (distance < 15) {
						openActivity(ShopCartActivity2.class);
						return false;
					}

					// 松手时靠向最近的一边
					if (lastX > screenWidth / 2) {// 触点x坐标大于屏幕宽度一半时，移动到最右边
						l = screenWidth - v.getWidth();
						r = screenWidth;
					} else {// 触点x坐标小于屏幕宽度一半时，移动到最左边
						l = 0;
						r = 0 + v.getWidth();
					}
					Log.i("TAG", l + "--" + lastT + "--" + r + "--" + lastB);
					v.layout(l, lastT, r, lastB);
					v.postInvalidate();
					break;
				default:
					break;
				}
				// Returning true consumes ACTION_DOWN so that the later MOVE and UP events of the
				// gesture are delivered to this listener.
				return true;
			}
		});

	}

	private void loadData() {

	}

	public static UMSocialService getUMShare() {
		return  UMServiceFactory.getUMSocialService(SHARE);
	}

	@Override
	public void onClick(View v) {
		// Only the details row is handled here; it opens WebView2Activity with the goods intro
		// passed as the "url" extra.
		switch (v.getId()) {
		case R.id.user_center_signin_rl:
			Intent intent = new Intent(GoodsDetailActivity.this, WebView2Activity.class);
			intent.putExtra("url", mGood.getIntro());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Wired to the share button: opens the share board with a fixed title and text, the goods
	 * image and a download link. The default listener receives the text joined with the image URL,
	 * and nothing happens when mGood is null.
	 */
	private void clickCheckDetails() {
		if (mGood != null) {
		String title = "缤纷生活";
		String content = "给你分享一件好东西，一般人我不告诉TA...";
		String imageUrl = mGood.getImgUrl();
		String clickUrl = "http://www.shop.example/download.php";
		UmengSocialManager.openShare(title, content, imageUrl, clickUrl, this,
				UmengSocialManager.getDefaultSnsListener(content + imageUrl, this), UmengSocialManager.getShareBoardListener());
		}

	}

	/**
	 * 添加到购物车
	 * 
	 * @param userId
	 * @param gid
	 * @param amount
	 */
	private void addShopCart(String userId, String gid, String amount) {
		// Sends flag 1 with the amount as text. A valid reply shows a toast and posts code 1 so
		// the cart count refreshes; an invalid one posts code 2. A JSON error is only printed, and
		// a network failure only closes the progress dialog.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("gid", gid);
		params.put("flag", Integer.valueOf(1));
		params.put("amount", amount);

		ColorfulRestClient.get("order!addShopCart.action", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The progress dialog is dismissed on both success and failure so it cannot stay
				// on screen.
				DialogUtil.dismissProgressDialog();
				try {
					JSONObject obj = new JSONObject(content);
					// getString and getBoolean throw JSONException when a key is missing, which
					// skips the message entirely.
					String txt = obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					Message msg = new Message();
					if (isTrue) {
						msg.what = 1;
						msg.obj = txt;
						showToast("添加成功");
					} else {
						msg.what = 2;
					}
					mHandler2.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				DialogUtil.dismissProgressDialog();
			}
		});
	}

	private void getResource(String linkId) {
		RequestParams params = new RequestParams();
		params.put("linkId", linkId);

		// The "result" field holds a JSON array that Gson turns into a List<Resource> through the
		// TypeToken.
		ColorfulRestClient.get("resource!list.action", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					LogUtil.showNet(content);
					JSONObject obj = new JSONObject(content);
					String txt = obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					Message msg = new Message();
					if (isTrue) {
						List<Resource> mResources = new ArrayList<Resource>();
						Gson gson = new Gson();
						Type type = new TypeToken<List<Resource>>() {
						}.getType();

						mResources = gson.fromJson(txt, type);
						// An empty list leaves msg.what at 0, which mHandler2 does not handle, so
						// no carousel is built.
						if (mResources.size() > 0) {
							msg.what = 3;
							msg.obj = mResources;
						}
					} else {
						msg.what = 2;
					}
					mHandler2.sendMessage(msg);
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

	/**
	 * Builds the carousel from the filtered resources: the side buffer equals the image count,
	 * slides advance every 2000 ms, and playback starts from the first image.
	 */
	void circleimage(List<Resource> mResources) {
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);

		viewFlow.setAdapter(new ImageAdapter(this, options, mResources));
		viewFlow.setmSideBuffer(mResources.size());

		final CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(2000L);
		viewFlow.setSelection(0); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	/**
	 * 修改收藏状态
	 * 
	 * @param flag "0" 取消收藏，"1" 收藏
	 */
	private void updateMyCollection(String userId, String gid, final String flag, String from) {
		// flag is final because the callback reads it to set the button state. A valid reply
		// selects the button for "1" and clears it for "0", then shows the server's result text;
		// an invalid reply shows errorMsg.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("gid", gid);
		params.put("flag", flag);
		params.put("from", from);
		ColorfulRestClient.get("user!updateMyCollection.action", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					final String txt = obj.getString("result");
					// A reply without errorMsg throws here, so the button state and toast are
					// skipped even when isValid is true.
					String errorMsg = obj.getString("errorMsg");
					boolean isTrue = obj.getBoolean("isValid");
					LogUtil.showNet(content);
					if (isTrue) {
						if ("0".equals(flag)) {
							btnCollection.setSelected(false);
						} else {
							btnCollection.setSelected(true);

						}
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

	/**
	 * Asks whether the user already collected this goods; a valid reply whose result is the text
	 * "true" selects the button, any other valid result clears it, and an invalid reply leaves it
	 * untouched.
	 */
	private void hasCollected(String userId, String gid) {
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("gid", gid);

		ColorfulRestClient.get("user!hasCollected.action", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject obj = new JSONObject(content);
					String txt = obj.getString("result");
					// The value is discarded, but the read still makes a reply without errorMsg
					// throw and skip the update.
					obj.getString("errorMsg");
					boolean isTrue = obj.getBoolean("isValid");
					LogUtil.showNet(content);
					if (isTrue) {
						if ("true".equals(txt)) {
							btnCollection.setSelected(true);
						} else {
							btnCollection.setSelected(false);
						}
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

	@Override
	public void onHanleMessage(Message msg) {
		super.onHanleMessage(msg);
		switch (msg.what) {
		case Constants.SEND_DIAN:
			String size = (String) msg.obj;
			if ("0".equals(size)) {
				tvDian.setVisibility(View.GONE);
			} else {
				tvDian.setText(size);
				tvDian.setVisibility(View.VISIBLE);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * A separate instance is attached to each view, and the view id picks the action.
	 */
	private class GoodsDetailOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_shopping_cart:
				openActivity(ShopCartActivity2.class);
				break;
			case R.id.iv_goods_detail_desc:
				// 产品数量
				// parseInt throws if the text is not an integer.
				int descNum = Integer.parseInt(tvNum.getText().toString());
				descNum--;
				if (descNum > 0) {
					tvNum.setText(descNum + "");
				}
				break;
			case R.id.iv_goods_detail_add:
				int addNum = Integer.parseInt(tvNum.getText().toString());
				addNum++;
				tvNum.setText(addNum + "");
				break;
			case R.id.rl_goods_detail_comment:
				Bundle commentBundle = new Bundle();
				commentBundle.putSerializable("good", mGood);
				openActivity(GoodsDetailCommentActivity.class, commentBundle);
				break;
			case R.id.tv_goods_detail_pay:
				String buyNum = tvNum.getText().toString();
				// Only the exact text "0" is rejected.
				if ("0".equals(buyNum)) {
					showToast("产品不能为0");
					return;
				}
				// A logged-in buy skips the cart: it wraps this single goods in a one-shop cart
				// list, serializes it with Gson and passes it to OrderConfirmActivity under
				// "shopCart". mGood.getShopInfo() must not be null here.
				if (userInfo != null) {
					List<ShopCartInfo> cartList = new ArrayList<ShopCartInfo>();
					List<ShopCartGoods> goodsList = new ArrayList<ShopCartGoods>();
					ShopCartGoods goods = new ShopCartGoods();
					goods.setNum(buyNum);
					goods.setCategoryId(mGood.getCategoryId());
					goods.setGid(mGood.getId());
					goods.setId(mGood.getId());
					goods.setImgUrl(mGood.getImgUrl());
					goods.setIntro(mGood.getIntro());
					goods.setCname(mGood.getName());
					goods.setIsCollected("true");
					goods.setName(mGood.getName());
					goods.setPrice(mGood.getPrice());
					goods.setType(0);
					goods.setWeight(mGood.getWeight());
					goodsList.add(goods);

					ShopCartInfo cartInfo = new ShopCartInfo();
					cartInfo.setShopId(mGood.getShopInfo().getId());
					cartInfo.setShopName(mGood.getShopInfo().getShopName());
					cartInfo.setGoodsList(goodsList);
					cartList.add(cartInfo);

					Bundle bundle = new Bundle();
					bundle.putSerializable("shopCart", new Gson().toJson(cartList));
					openActivity(OrderConfirmActivity.class, bundle);
				} else {
					// Guests are sent to LoginActivity with "showback" set to true.
					Intent intent = new Intent(GoodsDetailActivity.this, LoginActivity.class);
					intent.putExtra("showback", true);
					startActivity(intent);
				}
				break;
			case R.id.tv_goods_detail_addcar:
				String cartNum = tvNum.getText().toString();
				if ("0".equals(cartNum)) {
					showToast("产品不能为0");
					return;
				}
				if (userInfo != null) {
					// Logged-in users add to the server-side cart; the outcome reaches mHandler2
					// as code 1 or 2.
					addShopCart(userInfo.getId(), mGood.getId(), cartNum);
				} else {
					// Guest cart entries also carry the shop id and name, which the server call
					// does not send.
					final ShopCartGoods sc = new ShopCartGoods();
					sc.setNum(cartNum);
					sc.setShopId(mGood.getShopInfo().getId());
					sc.setShopName(mGood.getShopInfo().getShopName());
					sc.setCategoryId(mGood.getCategoryId());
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
					// Any exception in this block, such as a stored count that is not an integer,
					// shows a failure toast; if it is thrown before setShopCartCache, the cache
					// stays unchanged.
					try {
						List<ShopCartGoods> msShopCarts = ColorfulManager.getBean(ShopCartCache.class).getShopCartCache();
						if (msShopCarts != null && msShopCarts.size() > 0) {
							for (ShopCartGoods sCart : msShopCarts) {
								// If this goods is already stored, its quantity becomes the old
								// count plus the chosen one, for example "2" and 3 become "5". The
								// entry is removed and re-added at the end. The break right after
								// remove stops the for-each loop before it touches the changed list.
								if (sCart.getGid().equals(sc.getGid())) {
									sc.setNum((Integer.parseInt(sCart.getNum()) + Integer.parseInt(cartNum)) + "");
									msShopCarts.remove(sCart);
									break;
								}
							}
							msShopCarts.add(sc);
						} else {
							msShopCarts = new ArrayList<ShopCartGoods>();
							msShopCarts.add(sc);
						}
						ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(msShopCarts);

						showToast("添加成功");
						// The badge is refreshed from the cache just written; it counts distinct
						// entries, so adding a goods that is already stored leaves the number
						// unchanged.
						List<ShopCartGoods> ms = ColorfulManager.getBean(ShopCartCache.class).getShopCartCache();
						if (ms != null && ms.size() > 0) {
							tvDian.setVisibility(View.VISIBLE);
							tvDian.setText(ms.size()+"");
						} else {
							tvDian.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						showToast("添加失败");

					}
				}
				break;

			default:
				break;
			}
		}
	}

}
