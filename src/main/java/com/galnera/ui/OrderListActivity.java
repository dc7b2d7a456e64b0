/*
 * Shows the signed-in user's orders in a pull-to-refresh list, filtered by one of four tabs and
 * fetched from the server one page at a time. Each tab change, refresh or load-more calls
 * getOrderList, which appends the parsed page to mOrders, the list that OrderAdapter reads.
 * currentPage, loadingType and closePage carry the paging state from one request to the next. Rows
 * link to detail, logistics, payment or comment screens, and a swipe menu calls delOrder. Paying
 * posts message 500 to the shared ColorfulHandler, and the code-500 branch of onHanleMessage opens
 * the payment screen; onActivityResult then posts 9000 to reload the list.
 */
package com.galnera.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnera.base.ColorfulHandler;
import com.galnera.base.ColorfulManager;
import com.galnera.bean.Order;
import com.galnera.bean.UserInfo;
import com.galnera.db.UserInfoCache;
import com.galnera.https.ColorfulRestClient;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.elvinex.utils.DialogUtil;
import com.elvinex.utils.HttpUrlCon;
import com.elvinex.utils.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lorrefen.life.consumer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements OnClickListener {

    private UserInfo mUserInfo;
    /**
     * Backing list for OrderAdapter and for the position lookups in the click listeners; pages are
     * appended to it, and it is cleared before any reload from page 1.
     */
    private List<Order> mOrders = new ArrayList<Order>();
    private XListView mListView;
    private OrderAdapter adapter;
    /**
     * Sent as the "state" request parameter. It is "" on the first tab and "1", "0" or "2" on the
     * others, and it is kept here so refresh and load-more reuse the active filter.
     */
    private String loadingType = "";
    /**
     * One-based page number sent as "pageNo"; tab changes, refresh and message 9000 reset it to 1,
     * and load-more adds 1.
     */
    private int currentPage = 1;
    /**
     * Set true when a page comes back empty and false when a page has orders; while true,
     * load-more shows a toast instead of requesting.
     */
    private boolean closePage=false;
    private ProgressDialog mProgress;
    /**
     * Must match the requestCode check in onActivityResult so the payment screen's result is
     * recognised.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    private static final String CHANNEL_WECHAT = "wx";
    private static final String CHANNEL_ALIPAY = "alipay";
    private static final String CHANNEL_UPMP = "upmp";
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_indent_list_parent);
        // The dialog stays up until the first getOrderList response or failure dismisses it.
        mProgress = new ProgressDialog(this);
        mProgress.show();
        mProgress.setMessage("正在加载中...");
        initView();
        initSwipeMenuListView();
        // mUserInfo must be set before the first request, because every request and list action
        // reads its id and token.
        mUserInfo = ColorfulManager.getBean(UserInfoCache.class).getUserInfoCache();
        getOrderList(mUserInfo.getId(), mUserInfo.getToken(), loadingType, "1");
    }

    private void initSwipeMenuListView() {
        mListView = (XListView) findViewById(R.id.listView);
        // Load-more stays off until a response with more than three orders turns it on.
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openActivity(OrderDetailActivity.class);
            }
        });
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // The old rows are cleared and currentPage is set back to 1 before the request, so
                // page 1 replaces the list instead of being appended to stale rows.
                mListView.setPullLoadEnable(false);
                mOrders.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                getOrderList(mUserInfo.getId(), mUserInfo.getToken(), loadingType, currentPage + "");
            }

            @Override
            public void onLoadMore() {
                // Example: with currentPage 2 and closePage false, this requests page 3; if page 3
                // is empty, closePage becomes true and the next pull only shows the toast.
                if(!closePage){
                   currentPage += 1;
                   getOrderList(mUserInfo.getId(), mUserInfo.getToken(), loadingType, currentPage + "");
                }else{
                   showToast("已经是最后一页"); 
                }
                
            }
        });
        // The adapter must exist before getOrderList runs, because its response handler notifies
        // the adapter; onCreate calls this method before the first request.
        adapter = new OrderAdapter(this);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                // Positions are one higher than list indexes because the XListView header row sits
                // at position 0, so tapping the first order gives position 1 and reads
                // mOrders.get(0).
                LogUtil.showLog("mOrders.get(position - 1).getId()"+mOrders.get(position - 1).getId());
                intent.putExtra("orderId", mOrders.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    private void initView() {
        TextView tv = (TextView) findViewById(R.id.tv_fenlei);
        tv.setOnClickListener(this);
        RelativeLayout rl02 = (RelativeLayout) findViewById(R.id.rl_left_02);
        RelativeLayout rl03 = (RelativeLayout) findViewById(R.id.rl_left_03);
        RelativeLayout rl04 = (RelativeLayout) findViewById(R.id.rl_left_04);
        findViewById(R.id.iv_goods_category).setSelected(true);
        rl02.setOnClickListener(this);
        rl03.setOnClickListener(this);
        rl04.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab selects only its own indicator, resets paging, stores its filter in
        // loadingType, empties the list and requests page 1 with that filter.
        switch (v.getId()) {
            case R.id.tv_fenlei: {
                findViewById(R.id.iv_goods_category).setSelected(true);
                findViewById(R.id.iv_goods_fans).setSelected(false);
                findViewById(R.id.iv_goods_price).setSelected(false);
                findViewById(R.id.iv_goods_num).setSelected(false);
                currentPage = 1;
                loadingType = "";
                mOrders.clear();
                adapter.notifyDataSetChanged();
                getOrderList(mUserInfo.getId(), mUserInfo.getToken(), loadingType, "1");
            }
                break;
            case R.id.rl_left_02: {
                findViewById(R.id.iv_goods_category).setSelected(false);
                findViewById(R.id.iv_goods_fans).setSelected(true);
                findViewById(R.id.iv_goods_price).setSelected(false);
                findViewById(R.id.iv_goods_num).setSelected(false);
                currentPage = 1;
                loadingType = "1";
                mOrders.clear();
                adapter.notifyDataSetChanged();
                getOrderList(mUserInfo.getId(), mUserInfo.getToken(), loadingType, "1");
            }
                break;
            case R.id.rl_left_03: {
                findViewById(R.id.iv_goods_category).setSelected(false);
                findViewById(R.id.iv_goods_fans).setSelected(false);
                findViewById(R.id.iv_goods_price).setSelected(true);
                findViewById(R.id.iv_goods_num).setSelected(false);
                currentPage = 1;
                loadingType = "0";
                mOrders.clear();
                adapter.notifyDataSetChanged();
                getOrderList(mUserInfo.getId(), mUserInfo.getToken(), loadingType, "1");
            }
                break;
            case R.id.rl_left_04: {
                findViewById(R.id.iv_goods_category).setSelected(false);
                findViewById(R.id.iv_goods_fans).setSelected(false);
                findViewById(R.id.iv_goods_price).setSelected(false);
                findViewById(R.id.iv_goods_num).setSelected(true);
                currentPage = 1;
                loadingType = "2";
                mOrders.clear();
                adapter.notifyDataSetChanged();
                getOrderList(mUserInfo.getId(), mUserInfo.getToken(), loadingType, "1");
            }
                break;
            default:
                break;
        }
    }

    /**
     *	获取订单
     */
    private void getOrderList(String userId, String token, String state, String pageNo) {
        // The four values are sent as query parameters to order!getOrderList.action; the reply is
        // JSON with "result", "errorMsg" and "isValid".
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", token);
        params.put("state", state);
        params.put("pageNo", pageNo);
        ColorfulRestClient.get("order!getOrderList.action", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            // The progress dialog and the refresh header are stopped before
                            // parsing, so they end whatever the body holds.
                            mProgress.dismiss();
                            mListView.stopRefresh();
                            JSONObject obj = new JSONObject(content);
                            // getString and getBoolean throw JSONException when a key is missing,
                            // which skips to the catch without changing the list.
                            String txt = obj.getString("result");
                            String errorMsg = obj.getString("errorMsg");
                            boolean isTrue = obj.getBoolean("isValid");
                            LogUtil.showNet("getOrderList --->" + content);
                            if (isTrue) {
                                Gson g = new Gson();
                                Type type = new TypeToken<List<Order>>() {
                                }.getType();
                                // "result" is itself the text of a JSON array of orders, so it is
                                // parsed a second time with Gson into a List<Order>.
                                List<Order> orders = g.fromJson(txt, type);
                                LogUtil.showLog("ms------>" + orders.size());
                                // Example: 5 orders enable load-more, 3 orders append but disable
                                // it, and 0 orders disable it and set closePage so later pulls
                                // stop requesting.
                                if (orders.size() > 0) {
                                	if(orders.size()>3){
                                		mListView.setPullLoadEnable(true);
                                	}else{
                                		mListView.setPullLoadEnable(false);
                                	}
                                	
                                	closePage=false;
                                    mOrders.addAll(orders);
                                } else {
                                	mListView.setPullLoadEnable(false);
                                	closePage=true;
                                }
                                // Runs even when the page was empty, so a cleared list redraws as
                                // empty.
                                adapter.notifyDataSetInvalidated();
                            } else {
                                // When isValid is false the server's errorMsg is shown and the
                                // list is left as it was.
                                showToast(errorMsg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgress.dismiss();
                            mListView.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                        // Every failure shows the same timeout toast and also stops the dialog and
                        // refresh header, so neither stays spinning.
                        showToast("连接超时");
                        mProgress.dismiss();
                        mListView.stopRefresh();
                    }
                });
    }

    /**
     * 删除订单
     */
    private void delOrder(String userId, String token, String orderId) {
        // Sends the delete to order!delOrder.action; the row leaves mOrders only after the server
        // answers with isValid true.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("token", token);
        params.put("orderId", orderId);
        ColorfulRestClient
                .get("order!delOrder.action", params, new AsyncHttpResponseHandler() {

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
                            String errorMsg = obj.getString("errorMsg");
                            boolean isTrue = obj.getBoolean("isValid");
                            LogUtil.showNet("delOrder --->" + content);
                            if (isTrue) {
                                // On success the "result" text is shown to the user as the
                                // confirmation message.
                                showToast(txt);
                                // the row goes once the server has deleted its order
                                for (int i = mOrders.size() - 1; i >= 0; i--) {
                                    // The loop runs from the end so that removing an index does
                                    // not shift the entries not yet checked; every row whose id
                                    // matches is removed, not just the first.
                                    if (orderId.equals(mOrders.get(i).getId())) {
                                        mOrders.remove(i);
                                    }
                                }
                                adapter.notifyDataSetChanged();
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

    @Override
    public void onHanleMessage(Message msg) {
        // Codes 9000, 401 and 500 are handled; any other code is ignored.
        switch (msg.what) {
            case 9000:
                //刷新页面
                currentPage = 1;
                mOrders.clear();
                adapter.notifyDataSetChanged();
                getOrderList(mUserInfo.getId(), mUserInfo.getToken(), loadingType, "1");

                break;
            case 401:
                // Code 401 closes the DialogUtil progress dialog rather than mProgress, then
                // reports the payment as failed.
                DialogUtil.dismissProgressDialog();
                showToast("支付失败");
                break;
            case 500:
                try {
                    mProgress.dismiss();
                    // msg.obj is the response text from the pay thread in fillValues; it may be
                    // null or empty, and both cases report failure.
                    String result = (String) msg.obj;
                    if (result != null && result.length() > 0) {
                        JSONObject obj = new JSONObject(result);
                        boolean isValid = obj.optBoolean("isValid");
                        if (isValid) {
                            // "result" holds the charge as JSON text; it is parsed and then passed
                            // on as a string extra to the payment screen.
                            JSONObject resultObj = new JSONObject(obj.optString("result"));
                            Intent intent = new Intent();
                            String packageName = getPackageName();
                            // The payment activity is addressed by class name inside this app's
                            // own package rather than by a class reference.
                            intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity"));
                            intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", resultObj.toString());
                            startActivityForResult(intent, REQUEST_CODE_PAYMENT); //此处是连接Activity的code值
                         
                        } else {
                            showToast("支付失败");
                        }
                    } else {
                        showToast("支付失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 支付页面返回处理 */
        if (requestCode == REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                // Reload code 9000 is sent for every RESULT_OK outcome, so the list refreshes
                // after failed or cancelled payments as well as successful ones.
                ColorfulManager.getBean(ColorfulHandler.class).sendEmptyMessage(9000);
                // The pay_result value picks the toast; a value outside the four checked strings
                // shows nothing.
                String result = data.getExtras().getString("pay_result");

                /** 处理返回值
                 * "success" - payment succeed
                 "fail"    - payment failed
                 "cancel"  - user canceld
                 "invalid" - payment plugin not installed
                 */
                if (result.equals("success")) {
                    showToast("恭喜您，支付成功，工作人员将尽快为您安排配送");
                } else if (result.equals("fail")) {
                    showToast("支付失败");
                } else if (result.equals("cancel")) {
                    showToast("取消支付");
                } else if (result.equals("invalid")) {
                    showToast("请安装支付插件");

                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Backing out of the payment screen without a result arrives here as
                // RESULT_CANCELED.
                showToast("取消支付");
            }

        }
    }

    /**
     * Binds mOrders rows into swipeable item views; getCount and getItem read the outer activity's
     * list directly, so any change to mOrders needs a notify call to show.
     */
    class OrderAdapter extends BaseSwipeAdapter {

        public ImageLoader imageLoader = null;
        public DisplayImageOptions options = null;
        private Context context;

        public OrderAdapter(Context context) {
            imageLoader = ImageLoader.getInstance();
            options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.nsdk_drawable_rg_ic_voice_mode_horizontal)
                    .showImageOnFail(R.drawable.nsdk_drawable_rg_ic_north2d).cacheInMemory(true)
                    .cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(0)).build();
            // The image loader singleton is initialised with the default configuration each time
            // an adapter is constructed.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            this.context = context;
        }

        @Override
        public int getCount() {
            return mOrders.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across reloads or
            // deletions.
            return position;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // Every row uses the same SwipeLayout id from the item layout.
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // generateView only inflates the row; fillValues fills it afterwards.
            return LayoutInflater.from(context).inflate(R.layout.my_order_indent_item, parent,
                    false);
        }

        @Override
        public void fillValues(final int position, View view) {
            final SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(R.id.swipe);
            final ImageView goodsPay = (ImageView) view.findViewById(R.id.goods_pay);
            final ImageView iv_icon = (ImageView) view.findViewById(R.id.goods_icon);
            final ImageView checkLogistics = (ImageView) view.findViewById(R.id.check_logistics);
            final TextView tv_name = (TextView) view.findViewById(R.id.goods_name);
            final TextView indent_number = (TextView) view.findViewById(R.id.indent_number);
            final TextView indent_time = (TextView) view.findViewById(R.id.indent_time);
            final TextView goods_price = (TextView) view.findViewById(R.id.goods_price);
            final TextView goods_number = (TextView) view.findViewById(R.id.goods_number);
            final TextView goods_transport_msg = (TextView) view.findViewById(R.id.goods_transport_msg);
            final Order item = (Order) getItem(position);
            imageLoader.displayImage(item.getImgUrl(), iv_icon, options);
            tv_name.setText(item.getGname());
            indent_time.setText(item.getOrderTime());
            indent_number.setText("订单编号：" + item.getOrderNo());
            goods_price.setText("￥" + item.getTotAmount());
            // The quantity text is fixed at one for every order.
            goods_number.setText("1个");
            checkLogistics.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent=new Intent(OrderListActivity.this, LogisticsActivity.class);
					intent.putExtra("orderId", item.getId());
					startActivity(intent);
				}
			});
            goods_transport_msg.setText(item.getTransportMsg());
            // Row views are reused, so the pay button's icon, visibility and click listener are
            // reset here; otherwise a reused row could keep the hidden state or action of an
            // earlier order.
            goodsPay.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_tollgate_s);
            goodsPay.setVisibility(View.VISIBLE);
            goodsPay.setOnClickListener(null);
            String state = item.getState();
            
            // Only state "3" gets the pay action; states "4", "-2" and "-3" hide the button, "2"
            // opens comments, and any other state keeps the reset icon with no click action.
            if("3".equals(state)){//未支付
            	
                goodsPay.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_tollgate_s);
                goodsPay.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A missing or empty order id reports failure at once instead of sending a
						// request.
						if(item.getId()!=null&&item.getId().length()>0){
	            			new Thread(){
	            				public void run() {
	            					// The body is a JSON array holding one object with the order
	            					// id. The post returns the response text directly, so it runs
	            					// on a new thread and hands the result back as message 500
	            					// instead of touching views here.
	            					String result=new HttpUrlCon().post(ColorfulRestClient.BASE_URL + "takeOrder", "[{\"id\":\""+item.getId()+"\"}]");
	            					
	            					Message msg=new Message();
	            					msg.what=500;
	            					msg.obj=result;
	            					// Passing the result through the shared handler moves its
	            					// processing to the code-500 branch of onHanleMessage.
	            					ColorfulManager.getBean(ColorfulHandler.class).sendMessage(msg);
	            						
	            				}
	            			}.start();
						}else{
							showToast("支付失败");
						}
						
					}
				});
            }else if("4".equals(state)||"-2".equals(state)||"-3".equals(state)){
            	goodsPay.setVisibility(View.GONE);
            }else if("2".equals(item.getState())){
                // State "2" swaps in a different icon and sends the order id to CommentActivity.
                goodsPay.setImageResource(R.drawable.nsdk_drawable_rg_ic_turn_start);
                goodsPay.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OrderListActivity.this, CommentActivity.class);
						intent.putExtra("orderId", item.getId());
						startActivity(intent);
					}
				});
            }

            // Handling different events when swiping
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                }
            });
            swipeLayout.setOnDoubleClickListener(new SwipeLayout.DoubleClickListener() {
                @Override
                public void onDoubleClick(SwipeLayout layout, boolean surface) {
                }
            });

            // The delete request uses the order's own user id with the signed-in user's token. The
            // swipe closes right away, while the row disappears only after delOrder's success
            // response.
            swipeLayout.findViewById(R.id.ll_menu).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.showLog(" .getOrderNo() " + item.getOrderNo());
                    LogUtil.showLog(" getGname() " + item.getGname());
                    LogUtil.showLog("position " + position);
                    delOrder(item.getOrderUserId(), mUserInfo.getToken(), item.getId());
                    swipeLayout.close();

                }
            });
        }

    }
    


}
