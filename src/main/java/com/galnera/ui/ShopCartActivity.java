/*
 * Shows the shopping cart as a swipeable list, loading it from the server for a logged-in user or
 * from ShopCartCache for a guest, and keeps a running total at the bottom. onCreate reads the user
 * once in initView, then loadData either calls getShopCart, whose response is flattened from shops
 * into goods rows and handed through mHandler to onHanleMessage and showView, or shows the cached
 * rows directly. The inner ShopCartAdapter binds rows from the shared mShopCarts list, and its
 * quantity, select and delete controls change that list in place, call the server helpers and
 * redraw. An observer on the adapter recomputes the total on each redraw. Paying groups the
 * selected rows by shop for OrderConfirmActivity, and the title menu offers to empty the whole
 * cart.
 */
package com.galnera.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.base.ColorfulManager;
import com.galnera.bean.Goods;
import com.galnera.bean.ShopCartGoods;
import com.galnera.bean.ShopCartInfo;
import com.galnera.bean.ShopInfo;
import com.galnera.bean.UserInfo;
import com.galnera.config.Constants;
import com.galnera.db.ShopCartCache;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 *
 */
public class ShopCartActivity extends BaseActivity implements
        OnClickListener {

    private XListView mListView;
    private ShopCartAdapter mShopCartAdapter;
    private TextView tvShopCarTotalNum;
    private TextView tvShopCarPay;
    /**
     * The rows on screen. The adapter, the total, the pay button and every server helper read or
     * change this one list, and it is swapped wholesale when a server load arrives or the guest
     * cache is read, so references to an older list go stale.
     */
    private List<ShopCartGoods> mShopCarts = new ArrayList<ShopCartGoods>();
    /**
     * Built fresh by each successful getShopCart response from the shop groups, then handed on as
     * the message object that replaces mShopCarts.
     */
    private List<ShopCartGoods> mOldShopCarts = new ArrayList<ShopCartGoods>();
    private ProgressDialog mProgress;
    /**
     * Read once in initView. Null means a guest, and every branch that chooses between server
     * calls and the local ShopCartCache tests this field.
     */
    private UserInfo userInfo;

    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_cart);
        AndroidApplicationExit.getInstance().addActivity(this);
        mProgress = new ProgressDialog(this);
        initView();
        loadData();
    }

    private void initView() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_shop_cart_top);
        titleBar.buildTitle("我的购物车", true, true, R.drawable.shop_cart_delete,
                this);
        initSwipeMenuListView();
        tvShopCarTotalNum = (TextView) findViewById(R.id.tv_shop_car_total_num);
        tvShopCarPay = (TextView) findViewById(R.id.tv_shop_car_pay);
        tvShopCarPay.setOnClickListener(this);
        // A user who logs in while this screen is open is not picked up, because the value is not
        // read again later.
        userInfo = ColorfulManager.getBean(UserInfoCache.class)
                .getUserInfoCache();
    }

    private void initSwipeMenuListView() {
        mListView = (XListView) findViewById(R.id.lv_shop_cart);

        // 不启用上彀加載功能
        mListView.setPullLoadEnable(false);
        // Tapping a row opens its goods detail page. The cart row is copied into a new Goods with
        // neutral values for fields the cart does not carry (no add time, not collected, zero
        // comments and score).
        mListView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position is shifted by one because XListView puts its pull-to-refresh header
                // at position 0, so the first cart row arrives as position 1.
                ShopCartGoods sCart = mShopCarts.get(position - 1);
                Goods goods = new Goods();
                goods.setId(sCart.getGid());
                goods.setAddTime("");
                goods.setAmount(sCart.getAmount());
                goods.setCategoryId(sCart.getCategoryId());
                goods.setCollected(false);
                goods.setCommentNum("0");
                goods.setImgUrl(sCart.getImgUrl());
                goods.setIntro(sCart.getIntro());
                goods.setName(sCart.getName());
                goods.setPrice(sCart.getPrice());
                goods.setScore(0);
                goods.setWeight(sCart.getWeight());
                ShopInfo si = new ShopInfo();
                // The ShopInfo carries the goods name as its shop name, taken from the same
                // getName() value as the goods itself.
                si.setShopName(sCart.getName());
                goods.setShopInfo(si);
                Bundle bundle = new Bundle();
                bundle.putSerializable("goods", goods);
                openActivity(GoodsDetailActivity.class, bundle);
            }
        });
        // 设置监听事件
        mListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 for a logged-in user. A guest has nothing to
                // fetch, so the header is simply stopped.
                if (userInfo != null) {
                    getShopCart(userInfo.getId(), userInfo.getToken(), 1);
                } else {
                    mListView.stopRefresh();
                }
            }

            @Override
            public void onLoadMore() {
            }
        });

    }

    /**
     * A logged-in user gets a progress dialog and a server fetch, and the list appears later
     * through onHanleMessage. A guest's rows come straight from the cache, and an empty or missing
     * cache leaves the list with no adapter at all.
     */
    private void loadData() {
        if (userInfo != null) {
            mProgress.show();
            mProgress.setMessage("正在加载中...");
            getShopCart(userInfo.getId(), userInfo.getToken(), 1);
        } else {
            mShopCarts = ColorfulManager.getBean(ShopCartCache.class)
                    .getShopCartCache();
            if (mShopCarts != null && mShopCarts.size() > 0) {
                showView();
            }
        }
    }

    /**
     * Each call builds a new adapter over the current mShopCarts and registers a fresh observer on
     * it. notifyDataSetChanged from quantity, delete or clear actions therefore also recomputes
     * the total.
     */
    private void showView() {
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

    /**
     * Sums price times quantity over every row, whether selected or not, both parsed from strings.
     * Example: rows ("12.50", "3") and ("2.00", "1") give 37.5 + 2.0 = 39.5, shown as "￥39.50". An
     * empty list shows "￥0.00".
     */
    private void calculate() {
        float amount = 0;
        for (ShopCartGoods shopCart : mShopCarts) {
            amount = amount + Float.parseFloat(shopCart.getPrice())
                    * Integer.parseInt(shopCart.getNum());
        }
        this.tvShopCarTotalNum.setText("￥" + String.format("%.2f", amount));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The title bar's menu button, given this listener in initView, asks before emptying the
        // cart.
        case R.id.btn_title_menu:
            showDialog();
            break;
        // Paying needs a login. A guest is sent to LoginActivity with "showback" set, and the cart
        // is left untouched.
        case R.id.tv_shop_car_pay:
            if (userInfo != null) {
                List<ShopCartGoods> temp = new ArrayList<ShopCartGoods>();
                for (ShopCartGoods sc : mShopCarts) {
                    // Only rows whose type is 1 are paid for. The select icon in each row flips a
                    // row's type between 0 and 1.
                    if (sc.getType() == 1) {
                        temp.add(sc);
                    }
                }
                if (temp.size() > 0) {
                    Bundle bundle = new Bundle();
                    // OrderConfirmActivity reads the rows as a JSON string of the shops they
                    // belong to (List<ShopCartInfo>), as ShopCartActivity2 sends them.
                    Map<String, ShopCartInfo> shops = new LinkedHashMap<String, ShopCartInfo>();
                    // The LinkedHashMap keeps shops in the order their first selected row appears.
                    // Example: selected rows from shops A, B, A give two entries, A holding two
                    // goods and B holding one.
                    for (ShopCartGoods sc : temp) {
                        if (!shops.containsKey(sc.getShopId())) {
                            ShopCartInfo shop = new ShopCartInfo();
                            shop.setShopId(sc.getShopId());
                            shop.setShopName(sc.getShopName());
                            shop.setGoodsList(new ArrayList<ShopCartGoods>());
                            shops.put(sc.getShopId(), shop);
                        }
                        shops.get(sc.getShopId()).getGoodsList().add(sc);
                    }
                    bundle.putString("shopCart", new Gson().toJson(shops.values()));
                    openActivity(OrderConfirmActivity.class, bundle);
                } else {
                    showToast("请选中商品！");
                }

            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("showback", true);
                startActivity(intent);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Results are not applied in this callback. A success builds a Message whose obj is the
     * flattened row list and posts it to mHandler, and onHanleMessage takes that list as the new
     * mShopCarts.
     */
    private void getShopCart(String userId, String token, int pageNo) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", token);
        params.put("pageNo", pageNo);
        ColorfulRestClient.get("order!getShopCart.action", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            // Both the first load's progress dialog and a pull-to-refresh header
                            // are stopped before parsing, so either way of starting the load ends
                            // its indicator here.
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
                                // When isValid is true, "result" holds the cart grouped by shop, as
                                // ShopCartActivity2 reads it; this list shows the shops' goods.
                                mOldShopCarts = new ArrayList<ShopCartGoods>();
                                // Each shop's goods are appended in shop order. Example: shops
                                // with two and one goods give a three-row list, the first shop's
                                // rows first.
                                for (ShopCartInfo shop : gson.<List<ShopCartInfo>>fromJson(txt, type)) {
                                    mOldShopCarts.addAll(shop.getGoodsList());
                                }
                                msg.what = Constants.NET_REQUEST_SUCCESS;
                                msg.obj = mOldShopCarts;
                            } else {
                                // A response with isValid false produces a message that
                                // onHanleMessage ignores, so the current list stays on screen.
                                msg.what = Constants.NET_REQUEST_ERROR;
                            }
                            mHandler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgress.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // A network failure closes the dialog but leaves the list, and the refresh
                        // header is not stopped here.
                        mProgress.dismiss();
                        LogUtil.showNet("error----->" + error.getMessage());
                    }
                });
    }

    /**
     * The row has already been removed locally by the delete handler before this request goes out.
     * The response only redraws the list, or shows the server's "result" text when isValid is
     * false, and never puts the row back.
     */
    private void deleteShopCart(String userId, String gid, String flag,
            String amount) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("gid", gid);
        params.put("flag", flag);
        params.put("amount", amount);
        // The request goes to order!addShopCart.action with flag "0" and an empty amount, as
        // passed by the row's delete handler.
        ColorfulRestClient.get("order!addShopCart.action", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        // The progress dialog closed here is the one DialogUtil manages, not
                        // mProgress.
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
                                showToast(obj.getString("result"));
                                mShopCartAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Sent by the plus and minus buttons after the row's quantity has already been changed in
     * mShopCarts. Every outcome, success, isValid false, bad JSON or network failure, only redraws
     * the list, so the shown quantity stays whatever was set locally.
     */
    private void editAmount(String cartId, String amount) {
        RequestParams params = new RequestParams();
        params.put("cartId", cartId);
        params.put("amount", amount);
        ColorfulRestClient.get("order!editAmount.action", params,
                new AsyncHttpResponseHandler() {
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
                            String txt = obj.getString("result");
                            boolean isTrue = obj.getBoolean("isValid");
                            if (isTrue) {
                                if ("500".equals(txt)) {

                                }
                                mShopCartAdapter.notifyDataSetChanged();
                            } else {
                                obj.getString("result");
                                mShopCartAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * Empties the cart on the server for a logged-in user. mProgress is shown when the request
     * starts and closed in every outcome below.
     */
    private void clearShopCart(String userId, String token) {
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", token);
        ColorfulRestClient.get("order!clearShopCart.action", params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        mProgress.show();
                        mProgress.setMessage("正在提交...");
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        DialogUtil.dismissProgressDialog();
                        LogUtil.showNet(content);
                        try {
                            mProgress.dismiss();
                            // the adapter only exists once the cart has been shown
                            if (mShopCartAdapter != null) {
                                mShopCartAdapter.notifyDataSetChanged();
                            }
                            JSONObject obj = new JSONObject(content);
                            obj.getString("result");
                            boolean isTrue = obj.getBoolean("isValid");
                            // The local list is cleared only after the server accepts. A refused
                            // request shows the response's "errorMsg" and keeps the rows.
                            if (isTrue) {
                                mShopCarts.clear();
                                if (mShopCartAdapter != null) {
                                    mShopCartAdapter.notifyDataSetChanged();
                                }
                            } else {
                                showToast(obj.getString("errorMsg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
            mShopCarts = (List<ShopCartGoods>) msg.obj;
            showView();
            break;
        default:
            break;
        }
    }

    /**
     * A confirm dialog for emptying the cart. Cancel only closes it. OK either asks the server to
     * clear the cart, for a logged-in user, or clears the local list and sets the guest cache to
     * null.
     */
    private void showDialog() {
        final Dialog dialog = new Dialog(ShopCartActivity.this,
                com.baidu.navisdk.R.style.ListView_defListItemEx);
        dialog.setContentView(R.layout.dialog_base);
        TextView message = (TextView) dialog.findViewById(R.id.dialog_message);
        TextView title = (TextView) dialog.findViewById(com.baidu.wallet.R.id.dialog_title);
        Button cannel = (Button) dialog
                .findViewById(R.id.dialog_negativebutton);
        Button ok = (Button) dialog.findViewById(R.id.dialog_positivebutton);
        title.setText("提示");
        message.setText("是否清空购物车？");
        cannel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (userInfo != null) {
                    clearShopCart(userInfo.getId(), userInfo.getToken());
                } else {
                    if (mShopCarts != null) {
                        mShopCarts.clear();
                    }
                    // the adapter only exists once the cart has been shown
                    if (mShopCartAdapter != null) {
                        mShopCartAdapter.notifyDataSetChanged();
                    }
                    ColorfulManager.getBean(ShopCartCache.class)
                            .setShopCartCache(null);
                }
            }
        });
        dialog.show();
    }

    /**
     * Binds cart rows to swipeable list items. Rows are read from the activity's mShopCarts on
     * every call, so changes to that list show up on the next notifyDataSetChanged.
     */
    public class ShopCartAdapter extends BaseSwipeAdapter {
        public ImageLoader imageLoader = null;
        private Context context;
        public DisplayImageOptions options = null;

        /**
         * Image options fall back to fixed drawables for an empty URL or a failed load, cache in
         * memory and on disk, and use a corner radius of 0. The shared ImageLoader is given a
         * default configuration on each adapter construction.
         */
        public ShopCartAdapter(Context context) {
            this.imageLoader = ImageLoader.getInstance();
            this.options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
                    .showImageOnFail(com.baidu.navisdk.R.drawable.nsdk_drawable_rg_ic_north2d)
                    .cacheInMemory(true).cacheOnDisc(true)
                    .displayer(new RoundedBitmapDisplayer(0)).build();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            this.context = context;
        }

        @Override
        public int getCount() {
            return mShopCarts.size();
        }

        @Override
        public Object getItem(int position) {
            return mShopCarts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so an id follows the position rather than the goods
            // after a delete shifts the rows.
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same swipe container id, which fillValues also uses to find the
            // SwipeLayout.
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(
                    R.layout.my_shop_car_item, parent, false);
        }

        /**
         * Binding and listener wiring happen together, and each listener captures this position
         * and this row's ShopCartGoods. A redraw rebinds the view and replaces the captured
         * values.
         */
        @Override
        public void fillValues(final int position, View convertView) {
            final SwipeLayout swipeLayout = (SwipeLayout) convertView
                    .findViewById(getSwipeLayoutResourceId(position));

            final ImageView shopCartSelect = (ImageView) convertView
                    .findViewById(R.id.iv_shop_cart_select);// 选中
            final ImageView goodsIconPreview = (ImageView) convertView
                    .findViewById(R.id.goods_icon);
            final TextView shopCartTime = (TextView) convertView
                    .findViewById(R.id.tv_shop_cart_time);// 预约配送时间
            final TextView goodsName = (TextView) convertView
                    .findViewById(com.baidu.wallet.R.id.goods_name);// 商品名称
            final TextView goodsPrice = (TextView) convertView
                    .findViewById(R.id.goods_price); // 商品价格
            final TextView goodsNumber = (TextView) convertView
                    .findViewById(R.id.goods_number); // 商品数量
            final TextView goodsNumberCount = (TextView) convertView
                    .findViewById(R.id.goods_number_count);
            final TextView shopCartNum = (TextView) convertView
                    .findViewById(R.id.tv_shop_cart_num); // 购物车数量
            final ImageView shopCartDesc = (ImageView) convertView
                    .findViewById(R.id.iv_shop_cart_desc); // 购物车商品减
            final ImageView ivShopCartAdd = (ImageView) convertView
                    .findViewById(R.id.iv_shop_cart_add); // 购物车商品加
            final ImageView goodsIcon = (ImageView) convertView
                    .findViewById(R.id.goods_icon); // 商品图标
            final ShopCartGoods mShopCart = (ShopCartGoods) getItem(position);

            goodsName.setText(mShopCart.getName());
            // A price that does not parse leaves the price text as it was, so a reused row view
            // can keep an earlier row's price.
            try {
                goodsPrice.setText("￥"
                        + (Float.parseFloat(mShopCart.getPrice())));
            } catch (Exception e) {
            }

            System.out.println("mShopCart.getNum()------>" + mShopCart.getNum());
            goodsNumber.setText("数量：" + mShopCart.getNum());
            // The line total is price times quantity as a float. Example: price "12.5", quantity
            // "2" shows "￥25.0". Either value failing to parse leaves the text unchanged.
            try {
                goodsNumberCount.setText("￥"
                        + Float.parseFloat(mShopCart.getPrice())
                        * Integer.parseInt(mShopCart.getNum()));
            } catch (Exception e) {
            }

            shopCartNum.setText(mShopCart.getNum());

            imageLoader.displayImage(mShopCart.getImgUrl(), goodsIcon, options);

            // Plus reads the count from the row's text, not the model, adds one, stores it in the
            // row and redraws. Example: "2" becomes 3. A guest's whole list is saved to the cache.
            // editAmount is sent with the row's cart id in both cases.
            ivShopCartAdd.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int addNum = Integer.parseInt(shopCartNum.getText().toString());
                    addNum++;
                    mShopCart.setNum(addNum + "");
                    if (userInfo == null) {
                        ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(mShopCarts);
                    }
                    editAmount(mShopCart.getCartId(), addNum + "");
                    ShopCartAdapter.this.notifyDataSetChanged();
                }

            });

            // Minus stops at 1. Example: a shown "1" gives 0, which is below 1, so nothing changes
            // and no request is sent. Otherwise the text and the row are updated before the cache
            // save, the request and the redraw.
            shopCartDesc.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    int descNum = Integer.parseInt(shopCartNum.getText().toString());
                    descNum--;
                    if (descNum < 1) {
                        return;
                    }
                    shopCartNum.setText(descNum + "");
                    mShopCart.setNum(descNum + "");
                    if (userInfo == null) {
                        ColorfulManager.getBean(ShopCartCache.class).setShopCartCache(mShopCarts);
                    }
                    editAmount(mShopCart.getCartId(), descNum + "");
                    ShopCartAdapter.this.notifyDataSetChanged();

                }
            });

            // 选中 未选中
            shopCartSelect.setSelected(mShopCart.getType() == 1);
            shopCartSelect.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (shopCartSelect.isSelected()) {
                        mShopCart.setType(0);
                        shopCartSelect.setSelected(false);
                    } else {
                        mShopCart.setType(1);
                        shopCartSelect.setSelected(true);
                    }
                }
            });

            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                }
            });
            swipeLayout
                    .setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
                        @Override
                        public void onDoubleClick(SwipeLayout layout,
                                boolean surface) {

                        }
                    });

            // ll_menu is the row's swipe-revealed delete area. For a logged-in user, the request
            // is sent with the row's goods id, and the row is dropped and the list redrawn at once.
            // For a guest, the row is dropped, the list is redrawn and the shortened list is saved
            // to the cache. An out-of-range position is swallowed by the empty catch, and the swipe
            // still closes.
            convertView.findViewById(R.id.ll_menu).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position captured at bind time is used for both the id lookup
                            // and the removal.
                            try {
                                if (userInfo != null) {
                                    deleteShopCart(userInfo.getId(),
                                            mShopCarts.get(position).getGid(),
                                            "0", "");
                                    mShopCarts.remove(position);
                                    mShopCartAdapter.notifyDataSetChanged();
                                } else {
                                    mShopCarts.remove(position);
                                    mShopCartAdapter.notifyDataSetChanged();
                                    ColorfulManager
                                            .getBean(ShopCartCache.class)
                                            .setShopCartCache(mShopCarts);
                                }

                            } catch (Exception e) {
                            }
                            swipeLayout.close();
                        }
                    });

        }
    }

}
