/*
 * Shows the shopping cart grouped by shop, keeps a running price total, and lets the user change
 * quantities, remove a shop's goods, clear the cart or go on to checkout. A logged-in user
 * (userInfo not null) has the cart fetched from the server and every edit sent back there. A guest
 * works on a flat goods list from the local ShopCartCache, which is grouped into ShopCartInfo rows
 * and written back after each edit. The adapter reads cartInfoList directly, and each
 * notifyDataSetChanged runs calculate through a registered observer, so editing that list and then
 * notifying is what keeps the rows and the total in step.
 */
package com.galnera.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.ShopCartInfo;
import com.galnera.bean.UserInfo;
import com.galnera.config.Constants;
import com.galnera.db.ShopCartCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.AndroidApplicationExit;
import com.elvinex.utils.DialogUtil;
import com.elvinex.utils.LogUtil;
import com.elvinex.widget.TitleBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartActivity2 extends BaseActivity implements
		OnClickListener {
	private Resources res;
	
	private TextView tvShopCarTotalNum;
	private TextView tvShopCarPay;
	/**
	 * Per-shop cart rows backing the adapter; filled by groupCartGoods for guests or replaced
	 * whole by the server response.
	 */
	private List<ShopCartInfo> cartInfoList = new ArrayList<ShopCartInfo>();
	/**
	 * Carts counted in the total; reset to cartInfoList after each load and pruned to it in
	 * calculate.
	 */
	private List<ShopCartInfo> tempShopCarts = new ArrayList<ShopCartInfo>();
	/**
	 * Scratch list of every counted goods item, flattened afresh on each calculate.
	 */
	private List<ShopCartGoods> tempCartGoods = new ArrayList<ShopCartGoods>();
	/**
	 * Guest cart as a flat goods list from the local cache; edits are applied here and saved back
	 * to the cache.
	 */
	private List<ShopCartGoods> mShopCarts = new ArrayList<ShopCartGoods>();
	private ShopCartAdapter mShopCartAdapter;
	private XListView mListView;
	private ProgressDialog mProgress;
	/**
	 * Null means a guest; every branch between the server and local-cache paths tests this field.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_cart);

		AndroidApplicationExit.getInstance().addActivity(this);
		mProgress = new ProgressDialog(this);
		res = getResources();
		// initView must run before loadData because it reads userInfo, which loadData uses to
		// choose the server or cache path.
		initView();
		loadData();
	}

	private void initView() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.tb_shop_cart_top);
		titleBar.buildTitle(res.getString(R.string.my_cart), true, true,
				R.drawable.shop_cart_delete, this);
		initSwipeMenuListView();
		tvShopCarTotalNum = (TextView) findViewById(R.id.tv_shop_car_total_num);
		tvShopCarPay = (TextView) findViewById(R.id.tv_shop_car_pay);
		tvShopCarPay.setOnClickListener(this);
		userInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
	}

	private void initSwipeMenuListView(){
		mListView = (XListView) findViewById(R.id.lv_shop_cart);
		// Only pull-to-refresh is enabled; a refresh always asks for page 1 again.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				if(userInfo != null){
					getShopCart(userInfo.getId(), userInfo.getToken(), 1);
				} else {
					// A guest has no server cart, so the refresh indicator is stopped at once.
					mListView.stopRefresh();
				}
				
			}

			@Override
			public void onLoadMore() {
			}
		});

	}

	private void loadData(){
		if(userInfo != null){
			mProgress.show();
			mProgress.setMessage(res.getString(R.string.loading));
			getShopCart(userInfo.getId(), userInfo.getToken(), 1);
		} else {
			// The cached list may be null or empty, in which case no adapter is created and the
			// list stays blank.
			mShopCarts = ColorfulManager.getBean(ShopCartCache.class).getShopCartCache();
			if (mShopCarts != null && mShopCarts.size() > 0) {
				//需要按商家对所选商品进行分组
				groupCartGoods();
				showView();
			} 
		}
	}
	
	/**
	 * Groups mShopCarts by shop id in first-seen order: goods from shops A, B, A give two carts, A
	 * holding two items and B one. The inner scan makes this quadratic, and the result is appended
	 * to cartInfoList and then copied into tempShopCarts so all of it counts toward the total.
	 */
	private void groupCartGoods(){
		List<String> shopIdList = new ArrayList<String>();
		for(ShopCartGoods goods : mShopCarts){
			String shopId = goods.getShopId();
			String shopName = goods.getShopName();
			if(!shopIdList.contains(shopId)){
				shopIdList.add(shopId);
				ShopCartInfo cart = new ShopCartInfo();
				List<ShopCartGoods> goodsList = new ArrayList<ShopCartGoods>();
				cart.setShopId(shopId);
				cart.setShopName(shopName);
				for(ShopCartGoods g : mShopCarts){
					if(g.getShopId().equals(shopId)){
						goodsList.add(g);
					}
				}
				
				cart.setGoodsList(goodsList);
				cartInfoList.add(cart);
			}
		}
		tempShopCarts.clear();
		tempShopCarts.addAll(cartInfoList);
	}
	
	/**
	 * Each call builds a fresh adapter, so a refresh replaces the old one; the observer makes
	 * every later notifyDataSetChanged recompute the total.
	 */
	private void showView(){
		calculate();
		mShopCartAdapter = new ShopCartAdapter(this);
		mListView.setAdapter(mShopCartAdapter);
		mShopCartAdapter.registerDataSetObserver(new DataSetObserver() {

			@Override
			public void onChanged() {
				calculate();
				super.onChanged();
			}
		});
	}

	private void calculate() {
		float amount = 0;
		// Keeps only carts still present in cartInfoList (compared with equals), so a shop row
		// removed by the adapter drops out of the total.
		tempShopCarts.retainAll(cartInfoList);
		tempCartGoods.clear();
		for(ShopCartInfo cart : tempShopCarts){
			tempCartGoods.addAll(cart.getGoodsList());
		}
		
		for (ShopCartGoods goods : tempCartGoods) {
			// Price must parse as a float and num as an integer, or a NumberFormatException is
			// thrown; for example, items of "12.5" x "2" and "3" x "1" sum to 28.
			amount += Float.parseFloat(goods.getPrice()) * Integer.parseInt(goods.getNum());
		}
		// Always shows two decimals, so 28 appears as "￥28.00".
		tvShopCarTotalNum.setText("￥" + String.format("%.2f", amount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checkout is passed the whole cart as a Gson JSON string under "shopCart"; a guest is
		// sent to login first, with "showback" set to true.
		case R.id.tv_shop_car_pay:
			if(userInfo != null){
				if(cartInfoList.size() > 0){
					Gson gson = new Gson();
					Bundle bundle = new Bundle();
					bundle.putSerializable("shopCart", gson.toJson(cartInfoList));
					openActivity(OrderConfirmActivity.class, bundle);
				} else {
					showToast(res.getString(R.string.no_select_goods));
				}
				
			}
			else {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("showback", true);
				startActivity(intent);
			}
			break;
		case R.id.btn_title_menu:
			showDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fetches one page of the server cart. The response must carry a "result" string and an
	 * "isValid" boolean; if either is missing, the JSONException branch only dismisses the
	 * progress dialog.
	 */
	private void getShopCart(String userId, String token, int pageNo){
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		params.put("pageNo", pageNo);
		
		ColorfulRestClient.get("order!getShopCart.action", params,
				new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					mProgress.dismiss();
					mListView.stopRefresh();
					LogUtil.showNet(content);
					JSONObject obj = new JSONObject(content);
					String txt = obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					Message msg = new Message();
					if (isTrue) {
						Gson gson = new Gson();
						Type type = new TypeToken<List<ShopCartInfo>>() {
						}.getType();
						
						// Replaces cartInfoList with a new list object; the adapter picks it up
						// because it reads the field on each call.
						cartInfoList = gson.fromJson(txt, type);
						
						msg.what = Constants.NET_REQUEST_SUCCESS;
						msg.obj = cartInfoList;
					} else {
						msg.what = Constants.NET_REQUEST_ERROR;
					}
					// The NET_REQUEST_SUCCESS case is handled in onHanleMessage, which rebuilds
					// the view; an invalid result is sent with NET_REQUEST_ERROR, which that
					// handler ignores.
					mHandler.sendMessage(msg);
				} catch (JSONException ex) {
					ex.printStackTrace();
					mProgress.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				mProgress.dismiss();
				LogUtil.showNet("error----->" + error.getMessage());
			}

		});
	}
	
	/**
	 * Removal goes to the add-to-cart endpoint with the caller's flag and amount; the adapter
	 * passes "0" and an empty amount with a comma-joined list of gids.
	 */
	private void deleteShopCart(String userId, String gid, String flag, String amount){
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("gid", gid);
		params.put("flag", flag);
		params.put("amount", amount);
		
		ColorfulRestClient.get("order!addShopCart.action", params,
				new AsyncHttpResponseHandler(){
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
					mShopCartAdapter.notifyDataSetChanged();
					JSONObject obj = new JSONObject(content);
					obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					if (isTrue) {
						mShopCartAdapter.notifyDataSetChanged();
					} else {
						// When the server rejects the call, its "result" text is shown to the
						// user.
						showToast(obj.getString("result"));
						mShopCartAdapter.notifyDataSetChanged();
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				mShopCartAdapter.notifyDataSetChanged();
				LogUtil.showNet("error ----->" + error.getMessage());
				DialogUtil.dismissProgressDialog();
			}

		});
	}
	
	/**
	 * Sends only the cart entry id and the new quantity; the adapter has already updated the local
	 * goods object, and this refreshes the rows whatever the outcome.
	 */
	private void editAmount(String cartId, String amount){
		RequestParams params = new RequestParams();
		params.put("cartId", cartId);
		params.put("amount", amount);
		
		ColorfulRestClient.get("order!editAmount.action", params,
				new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.showNet(content);
				try {
					mShopCartAdapter.notifyDataSetChanged();
					JSONObject obj = new JSONObject(content);
					obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					if (isTrue) {
						mShopCartAdapter.notifyDataSetChanged();
					} else {
						obj.getString("result");
						mShopCartAdapter.notifyDataSetChanged();
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				mShopCartAdapter.notifyDataSetChanged();
				LogUtil.showNet("error ----->" + error.getMessage());
			}

		});
	}
	
	/**
	 * Clears the server cart for this user; the progress dialog is shown from onStart and
	 * dismissed on every path that follows.
	 */
	private void clearShopCart(String userId, String token){
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("token", token);
		
		ColorfulRestClient.get("order!clearShopCart.action", params,
				new AsyncHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
				mProgress.show();
				mProgress.setMessage(res.getString(R.string.loading));
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				DialogUtil.dismissProgressDialog();
				LogUtil.showNet(content);
				try {
					mProgress.dismiss();
					// the adapter only exists once a loaded cart has been shown
					if (mShopCartAdapter != null) {
						mShopCartAdapter.notifyDataSetChanged();
					}
					JSONObject obj = new JSONObject(content);
					obj.getString("result");
					boolean isTrue = obj.getBoolean("isValid");
					if (isTrue) {
						showToast(res.getString(R.string.clear_suc));
						// Clearing the list and notifying sets the adapter count to zero, and the
						// observer then recomputes the total.
						cartInfoList.clear();
						if (mShopCartAdapter != null) {
							mShopCartAdapter.notifyDataSetChanged();
						}
					} else {
						// A rejected clear is reported with the "errorMsg" field, not "result".
						showToast(obj.getString("errorMsg"));
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
					mProgress.dismiss();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (mShopCartAdapter != null) {
					mShopCartAdapter.notifyDataSetChanged();
				}
				LogUtil.showNet("error ----->" + error.getMessage());
				mProgress.dismiss();
			}

		});
	}
	
	
	@Override
	public void onHanleMessage(Message msg) {
		super.onHanleMessage(msg);
		switch (msg.what) {
		case Constants.NET_REQUEST_SUCCESS:
			// Resets the counted carts to the newly fetched list so calculate in showView totals
			// every shop.
			tempShopCarts.clear();
			tempShopCarts.addAll(cartInfoList);
			// The title-bar button opens the clear dialog, so it is shown only when there is
			// something to clear.
			if(cartInfoList.size() > 0) findViewById(R.id.btn_title_menu).setVisibility(View.VISIBLE);
			else findViewById(R.id.btn_title_menu).setVisibility(View.GONE);
			showView();
			break;
		}
	}

	/**
	 * Asks the user to confirm clearing the cart; a logged-in user's cart is cleared on the
	 * server, and a guest's lists and cache are emptied on the spot.
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(this,
				com.baidu.navisdk.R.style.ListView_defListItemEx);
		dialog.setContentView(R.layout.dialog_base);
		TextView message = (TextView) dialog
				.findViewById(R.id.dialog_message);
		TextView title = (TextView) dialog.findViewById(com.baidu.wallet.R.id.dialog_title);
		Button btnNegative = (Button) dialog
				.findViewById(R.id.dialog_negativebutton);
		Button btnPositive = (Button) dialog
				.findViewById(R.id.dialog_positivebutton);
		message.setText(res.getString(R.string.clear_tip));
		btnNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btnPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (userInfo != null) {
					clearShopCart(userInfo.getId(), userInfo.getToken());
				} else {
					tempCartGoods.clear();
					if (mShopCarts != null) {
						mShopCarts.clear();
					}
					cartInfoList.clear();
					// the adapter only exists once a cached cart has been shown
					if (mShopCartAdapter != null) {
						mShopCartAdapter.notifyDataSetChanged();
					}
					// Writing null empties the stored guest cart, so the next guest load finds
					// nothing to show.
					ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(null);
				}
			}
		});
		dialog.show();
	}

	/**
	 * One row per shop in cartInfoList, each holding a nested view for every goods item; quantity
	 * and removal handlers edit the shared lists and then notify, which rebuilds the rows and the
	 * total.
	 */
	public class ShopCartAdapter extends BaseAdapter {
		private Context context;
		public ImageLoader imageLoader = null;
		public DisplayImageOptions options = null;
		private LayoutInflater inflater;

		public ShopCartAdapter(Context context) {
			imageLoader = ImageLoader.getInstance();
			// Missing or failed images show fixed drawables; a corner radius of 0 leaves images
			// unrounded.
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_north2d) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
					.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
					.displayer(new RoundedBitmapDisplayer(0))
					.build(); // 构建完成
			// Runs each time an adapter is built, so every refresh passes a default configuration
			// to the shared ImageLoader.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cartInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return cartInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			// A recycled row already carries its ViewHolder as a tag, so views are looked up only
			// when a row is first inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.adapter_shop_cart, null);
				holder.removeView = (ImageView) convertView
						.findViewById(R.id.iv_cart_goods_remove);
				holder.selectView = (ImageView) convertView
						.findViewById(R.id.iv_shop_cart_select_all);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_shop_name);
				holder.goodsLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_goodsList);
				convertView.setTag(holder);
			}
			final ShopCartInfo cartInfo = cartInfoList
					.get(position);
			final String shopId = cartInfo.getShopId();
			// The listener is set again on each bind so it always captures this position's cart
			// and shop id.
			holder.removeView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Joins the shop's goods ids with commas, such as "11,12" for gids 11 and 12,
					// for the server delete.
					StringBuilder gidBuilder = new StringBuilder();
					List<ShopCartGoods> goodsList = cartInfo.getGoodsList();
					for(ShopCartGoods goods : goodsList){
						if(gidBuilder.length() > 0){
							gidBuilder.append(",");
						}
						gidBuilder.append(goods.getGid());
					}
					// Removing the row before notifying lets calculate's retainAll drop this shop
					// from the total.
					cartInfoList.remove(position);
					
					if (userInfo == null) {
						List<ShopCartGoods> temp = new ArrayList<ShopCartGoods>();
						// A guest's flat list is filtered by shop id so that the cache written
						// back no longer holds any of this shop's goods.
						for(ShopCartGoods g : mShopCarts){
							if(g.getShopId().equals(shopId))
								temp.add(g);
						}
						mShopCarts.removeAll(temp);
						mShopCartAdapter.notifyDataSetChanged();
						ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(mShopCarts);
					} else {
						deleteShopCart(userInfo.getId(), gidBuilder.toString(), "0", "");
						mShopCartAdapter.notifyDataSetChanged();
					}
				}
			});

			holder.nameView.setText(cartInfo.getShopName());

			List<ShopCartGoods> goodsList = cartInfo
					.getGoodsList();
			if (goodsList != null && goodsList.size() > 0) {
				// Goods rows are rebuilt from scratch on each bind, so a recycled row never keeps
				// another shop's items.
				holder.goodsLayout.removeAllViews();
				for (final ShopCartGoods goods : goodsList) {
					View goodsItemView = inflater.inflate(
							R.layout.my_shop_car_item, null);
					goodsItemView.findViewById(R.id.rl_top).setVisibility(
							View.GONE);
					((TextView) goodsItemView.findViewById(R.id.tv_shop_cart_time))
							.setText(goods.getAddTime());
					((TextView) goodsItemView.findViewById(R.id.goods_price))
							.setText("￥" + goods.getPrice());
					((TextView) goodsItemView.findViewById(R.id.goods_number))
							.setText(goods.getNum());
					((TextView)goodsItemView.findViewById(com.baidu.wallet.R.id.goods_name)).setText(goods
							.getName());
					((TextView) goodsItemView.findViewById(R.id.goods_number_count))
							.setText("￥"
									+ Float.parseFloat(goods.getPrice())
									* Integer.parseInt(goods.getNum()));
					
					final TextView shopCartNum = (TextView) goodsItemView.findViewById(R.id.tv_shop_cart_num);
					shopCartNum.setText(goods.getNum());
					
					ImageView goodsIcon = (ImageView) goodsItemView
							.findViewById(R.id.goods_icon);

					imageLoader.displayImage(goods.getImgUrl(), goodsIcon,
							options);
					
					goodsItemView.findViewById(R.id.iv_shop_cart_add).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The current count is read from the displayed text; the rebuild from
							// notifyDataSetChanged then shows the new value.
							int addNum = Integer.parseInt(shopCartNum.getText().toString());
							addNum++;
							goods.setNum(String.valueOf(addNum));
							if (userInfo == null) {
								for(ShopCartGoods g : mShopCarts){
									// Guest entries are matched by goods id and the loop stops at
									// the first match, so only one cached entry is updated.
									if(g.getId().equals(goods.getId())){
										g.setNum(String.valueOf(addNum));
										break;
									}
								}
								ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(mShopCarts);
							} else {
								editAmount(goods.getCartId(), String.valueOf(addNum));
							}
							notifyDataSetChanged();
						}
					});
					
					goodsItemView.findViewById(R.id.iv_shop_cart_desc).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int descNum = Integer.parseInt(shopCartNum.getText().toString());
							// The check uses the old value before the decrement: 3 passes and
							// becomes 2, while 1 fails and stays 1, so quantity never drops below
							// one.
							if (descNum-- > 1) {
								shopCartNum.setText(descNum + "");
								goods.setNum(String.valueOf(descNum));
								if (userInfo == null) {
									for(ShopCartGoods g : mShopCarts){
										if(g.getId().equals(goods.getId())){
											g.setNum(String.valueOf(descNum));
											break;
										}
									}
									ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(mShopCarts);
								} else {
									editAmount(goods.getCartId(), String.valueOf(descNum));
								}
								notifyDataSetChanged();
							}
						}
					});
					
					holder.goodsLayout.addView(goodsItemView);
				}
			}

			return convertView;
		}

		/**
		 * Caches the row's lookups so a recycled row skips findViewById.
		 */
		class ViewHolder {
			LinearLayout goodsLayout;
			TextView nameView;
			ImageView removeView;
			ImageView selectView;
		}
	}
}
