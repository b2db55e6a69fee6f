/*
 * Shows a paged list of distribution orders with five state tabs, pull-to-refresh, and loading of
 * further pages when the list is scrolled near its end. onCreate builds the views, creates the
 * client and adapter, and requests page 1; a tab change, a pull and a scroll each load again
 * through loadOrderData. loadOrderData sends a GET request signed with the stored token and an
 * access-check value, and hands the reply to DistributeOrderActivity$2, which calls back into the
 * static helpers here on the UI thread. isLoading allows one request in flight, and after creation
 * currentPage, hasMoreData and orderList are changed only by loadOrderData, resetLoading and
 * handleOrderDataSuccess.
 */
package com.calsafen.app.ui.mine;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import base.BaseActivity;
import util.UrlUtils;
import util.UrlBuilder;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.DistributeOrder;
import com.calsafen.app.model.DistributeOrderProduct;
import com.calsafen.app.model.DistributeOrderResponse;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class DistributeOrderActivity extends BaseActivity {
    private static final String TAG = "DistributeOrderActivity";
    
    // 订单状态常量
    static final String ORDER_STATE_ALL = "-1";      // 全部
    /**
     * These are the strings sent as the orderState query parameter. The orders' own states come
     * back as ints and are labelled by getOrderStateDisplayValue, which also knows 10, a state
     * with no tab.
     */
    static final String ORDER_STATE_CANCELLED = "0"; // 交易关闭
    static final String ORDER_STATE_WAIT_SHIP = "20"; // 待发货
    static final String ORDER_STATE_WAIT_RECEIVE = "30"; // 待收货
    static final String ORDER_STATE_COMPLETED = "40"; // 交易完成

    // UI组件
    private ImageView btnBack;
    private TextView tabAll, tabWaitShip, tabWaitReceive, tabCompleted, tabCancelled;
    private TextView tvTotalAmount;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ProgressBar progressBarLoadMore;
    private View emptyView;

    // 数据
    private OkHttpClient client;
    private List<DistributeOrder> orderList;
    private DistributeOrderAdapter adapter;
    /**
     * Starts at the all-orders value, so the first load from onCreate matches the tab that
     * initViews highlights.
     */
    private String currentOrderState = ORDER_STATE_ALL;
    /**
     * The 1-based page sent as current. It is advanced before a load-more request goes out and
     * rolled back by resetLoading if that request fails.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * While true, this blocks new requests and scroll triggers until a callback clears it.
     */
    private boolean isLoading = false;
    /**
     * Once the list holds the server's total this is set false, which stops loads triggered by
     * scrolling; a refresh sets it true again.
     */
    private boolean hasMoreData = true;
    /**
     * Two fixed decimals, for example 12.5 becomes "12.50". The total line and every adapter row
     * share this format.
     */
    private DecimalFormat decimalFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: 分销订单页面开始创建");
        setContentView(R.layout.activity_distribute_orders);

        // 初始化视图组件
        Log.d(TAG, "onCreate: 开始初始化视图");
        // initViews must run before initData, because initData attaches the adapter to the
        // recyclerView found there. Both must run before loadOrderData, which needs the client and
        // the views.
        initViews();

        // 初始化数据
        Log.d(TAG, "onCreate: 开始初始化数据");
        initData();

        // 加载订单数据
        Log.d(TAG, "onCreate: 开始加载订单数据");
        loadOrderData(true);
        Log.d(TAG, "onCreate: 分销订单页面创建完成");
    }

    private void initViews() {
        Log.d(TAG, "initViews: 开始初始化视图组件");
        btnBack = findViewById(R.id.btnBack);
        tabAll = findViewById(R.id.tabAll);
        tabWaitShip = findViewById(R.id.tabWaitShip);
        tabWaitReceive = findViewById(R.id.tabWaitReceive);
        tabCompleted = findViewById(R.id.tabCompleted);
        tabCancelled = findViewById(R.id.tabCancelled);

        tvTotalAmount = findViewById(R.id.tvTotalAmount);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        progressBarLoadMore = findViewById(R.id.progressBarLoadMore);
        emptyView = findViewById(R.id.emptyView);
        Log.d(TAG, "initViews: 视图组件初始化完成");

        // 设置点击事件
        Log.d(TAG, "initViews: 开始设置点击事件");
        btnBack.setOnClickListener(v -> {
            Log.d(TAG, "btnBack: 用户点击返回按钮");
            finish();
        });

        // Each tab gets a DistributeOrderClickListener tagged with its position, 1 to 5 in order
        // from all to cancelled.
        tabAll.setOnClickListener(new DistributeOrderClickListener(this, 1));
        tabWaitShip.setOnClickListener(new DistributeOrderClickListener(this, 2));
        tabWaitReceive.setOnClickListener(new DistributeOrderClickListener(this, 3));
        tabCompleted.setOnClickListener(new DistributeOrderClickListener(this, 4));
        tabCancelled.setOnClickListener(new DistributeOrderClickListener(this, 5));

        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // A pull reloads page 1 of the current tab. If a load is already running, this request
            // is dropped, and the spinner keeps turning until that load's callback stops it.
            Log.d(TAG, "swipeRefreshLayout: 用户下拉刷新");
            loadOrderData(true);
        });

        // RecyclerView 设置
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // 分页加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires only while no load is running and more data is expected. Example: with 10
                // rows, the first visible row at position 5 and 4 rows visible, 5+4=9 ≥ 10−2=8, so
                // the next page is requested two rows before the end. onScrolled fires many times
                // during one gesture, and because loadOrderData sets isLoading at once, the
                // request is not repeated.
                if (layoutManager != null && !isLoading && hasMoreData) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 2) {
                        Log.d(TAG, "onScrolled: 触发加载更多");
                        loadOrderData(false);
                    }
                }
            }
        });

        // 默认选中全部tab
        updateTabSelection(tabAll);
        Log.d(TAG, "initViews: 点击事件设置完成");
    }

    private void initData() {
        Log.d(TAG, "initData: 开始初始化数据");
        client = new OkHttpClient();
        decimalFormat = new DecimalFormat("0.00");
        orderList = new ArrayList<>();
        // The adapter keeps a reference to this same list, so handleOrderDataSuccess changes the
        // rows by editing orderList and then calling notifyDataSetChanged.
        adapter = new DistributeOrderAdapter(orderList);
        recyclerView.setAdapter(adapter);
        Log.d(TAG, "initData: 数据初始化完成");
    }

    void switchTab(String orderState, TextView selectedTab) {
        Log.d(TAG, "switchTab: 切换到订单状态: " + orderState);
        // Tapping the tab that is already selected neither restyles nor reloads it. The current
        // page is refreshed only by a pull-to-refresh. While a page is loading the tap is ignored,
        // so the rows of two states are never mixed.
        if (isLoading) return;
        if (!currentOrderState.equals(orderState)) {
            currentOrderState = orderState;
            updateTabSelection(selectedTab);
            loadOrderData(true);
        }
    }

    /**
     * Sets all five tabs to grey and then colours the chosen one, so exactly one tab is
     * highlighted whatever was selected before.
     */
    private void updateTabSelection(TextView selectedTab) {
        // 重置所有tab样式
        tabAll.setTextColor(getColor(android.R.color.darker_gray));
        tabWaitShip.setTextColor(getColor(android.R.color.darker_gray));
        tabWaitReceive.setTextColor(getColor(android.R.color.darker_gray));
        tabCompleted.setTextColor(getColor(android.R.color.darker_gray));
        tabCancelled.setTextColor(getColor(android.R.color.darker_gray));

        // 设置选中tab样式
        selectedTab.setTextColor(getColor(android.R.color.holo_green_dark));
    }

    void loadOrderData(boolean isRefresh) {
        // Only one request may be in flight at a time. A refresh that comes while a load-more is
        // pending is dropped rather than queued.
        if (isLoading) {
            Log.d(TAG, "loadOrderData: 正在加载中，跳过重复请求");
            return;
        }
        
        Log.d(TAG, "loadOrderData: 开始加载订单数据，isRefresh: " + isRefresh);
        // Set before the auth check, so a tap or a scroll during this call is ignored; the
        // callbacks clear it again.
        isLoading = true;
        
        if (isRefresh) {
            // A refresh restarts at page 1 and turns paging back on, for example after the last
            // page had set hasMoreData to false.
            currentPage = 1;
            hasMoreData = true;
        } else {
            // Page 1 is reset on refresh; for load-more the page is advanced before the request is
            // sent, and resetLoading rolls it back when the request fails.
            currentPage++;
            // The visible load-more bar also tells resetLoading that this request is a load-more.
            progressBarLoadMore.setVisibility(View.VISIBLE);
        }

        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        // Without stored auth nothing is sent, so no callback will run; the flag and both spinners
        // are reset here instead.
        if (authInfo == null) {
            Log.w(TAG, "loadOrderData: 未登录状态，authInfo为null");
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            progressBarLoadMore.setVisibility(View.GONE);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        String token = authInfo.accessToken;
        String random = authInfo.random;
        // Logs only whether token and random are empty, never their values.
        Log.d(TAG, "loadOrderData: 认证信息 - token=" + (token.isEmpty() ? "空" : "有值") + ", random=" + (random.isEmpty() ? "空" : "有值"));

        // 构造请求路径（startTime和endTime传空）
        String path = "/v3/goods/front/goods/listMyDistributeOrder?current=" + currentPage +
                     "&pageSize=" + pageSize + "&startTime=&endTime=&orderState=" + currentOrderState;

        // 计算access-check校验码
        String accessCheck = CipherUtils.buildAccessCheck(random, path);

        // 构造完整URL
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // The base URL comes from Config's "base.url" property. The access-check was computed over
        // the relative path and its query alone, so the path must be final before that
        // computation.
        String fullUrl = UrlUtils.join(baseUrl, path);
        Log.d(TAG, "loadOrderData: URL: " + fullUrl);
        Log.d(TAG, "loadOrderData: access-check: " + accessCheck);
        Log.d(TAG, "loadOrderData: authorization: Bearer ***");

        // 构造请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(fullUrl);
        requestBuilder.header("accept", "*/*");
        requestBuilder.header("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.header("access-check", accessCheck);
        // The token goes out as a Bearer authorization header. The header dump below masks its
        // value in the log.
        requestBuilder.header("authorization", "Bearer " + token);
        requestBuilder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.header("User-Agent", "Android/" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL);
        requestBuilder.get();
        Request request = requestBuilder.build();

        // 调试：打印所有请求头（authorization 的值不输出）
        Log.d(TAG, "loadOrderData: 请求头信息");
        for (String headerName : request.headers().names()) {
            String headerValue = "authorization".equalsIgnoreCase(headerName) ? "***" : request.header(headerName);
            Log.d(TAG, "loadOrderData: " + headerName + "=" + headerValue);
        }

        Log.d(TAG, "loadOrderData: 开始发送网络请求");
        // The callback runs off the UI thread and receives isRefresh, so the result is applied as
        // a replacement or as an append.
        client.newCall(request).enqueue(new DistributeOrderActivity$2(this, isRefresh));
    }

    // 以下静态方法供回调类 DistributeOrderActivity$2 访问本页面的私有成员
    public static void resetLoading(DistributeOrderActivity activity) {
        // Called by the callback's error helpers before they hide the load-more bar. If the bar is
        // still visible, a load-more failed, and the page advanced by loadOrderData is taken back,
        // for example 3 back to 2. After a failed refresh the bar is hidden, so page 1 is kept.
        activity.isLoading = false;
        if (activity.progressBarLoadMore.getVisibility() == View.VISIBLE) activity.currentPage--;
    }

    /**
     * These getters expose private views to the callback class, so it can stop the refresh spinner
     * and hide the load-more bar.
     */
    public static SwipeRefreshLayout getSwipeRefreshLayout(DistributeOrderActivity activity) {
        return activity.swipeRefreshLayout;
    }

    public static ProgressBar getProgressBarLoadMore(DistributeOrderActivity activity) {
        return activity.progressBarLoadMore;
    }

    public static void handleOrderData(DistributeOrderActivity activity, DistributeOrderResponse orderResponse, boolean isRefresh) {
        activity.handleOrderDataSuccess(orderResponse, isRefresh);
    }

    /**
     * Clears isLoading without changing currentPage, so the page just received stays the current
     * one. A null response only stops the spinners and leaves the list, the total and the paging
     * state as they were.
     */
    private void handleOrderDataSuccess(DistributeOrderResponse orderResponse, boolean isRefresh) {
        Log.d(TAG, "handleOrderDataSuccess: 处理订单数据成功回调");
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        progressBarLoadMore.setVisibility(View.GONE);

        if (orderResponse != null) {
            List<DistributeOrder> newOrders = orderResponse.getList();

            // A refresh replaces the list; a load-more appends to it.
            if (isRefresh) {
                orderList.clear();
            }

            if (newOrders != null && !newOrders.isEmpty()) {
                orderList.addAll(newOrders);
                Log.d(TAG, "handleOrderDataSuccess: 添加了 " + newOrders.size() + " 个订单");

                // Compares the rows held with the server total. For example, 20 rows of 23 means
                // there is one more page, and 23 of 23 ends paging. Without pagination the
                // previous value is kept.
                if (orderResponse.getPagination() != null) {
                    int total = orderResponse.getPagination().getTotal();
                    hasMoreData = orderList.size() < total;
                    Log.d(TAG, "handleOrderDataSuccess: 当前订单数: " + orderList.size() + ", 总数: " + total + ", 还有更多: " + hasMoreData);
                }
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                // An empty page ends paging. On a refresh it shows the empty view; on a load-more
                // the rows already shown stay visible.
                hasMoreData = false;
                Log.d(TAG, "handleOrderDataSuccess: 没有更多订单数据");
                if (isRefresh) {
                    orderList.clear();
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            }

            // Redraws every row, because clear and addAll can both change the list the adapter
            // reads.
            adapter.notifyDataSetChanged();

            // The total changes only when extraData is present; for example, 12.5 is shown as "¥
            // 12.50".
            if (orderResponse.getExtraData() != null) {
                double orderTotalAmount = orderResponse.getExtraData().getOrderTotalAmount();
                tvTotalAmount.setText("¥ " + decimalFormat.format(orderTotalAmount));
                Log.d(TAG, "handleOrderDataSuccess: 更新总酬金: " + orderTotalAmount);
            }
        }
    }

    // RecyclerView 适配器
    public class DistributeOrderAdapter extends RecyclerView.Adapter<DistributeOrderAdapter.OrderViewHolder> {
        /**
         * The same list object as the activity's orderList. The adapter reads it and never changes
         * it.
         */
        private List<DistributeOrder> orders;

        public DistributeOrderAdapter(List<DistributeOrder> orders) {
            this.orders = orders;
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.d(TAG, "onCreateViewHolder: 创建新的ViewHolder");
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_distribute_order, parent, false);
            return new OrderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            Log.d(TAG, "onBindViewHolder: 绑定位置 " + position + " 的订单数据");
            DistributeOrder order = orders.get(position);
            holder.bind(order);
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        public class OrderViewHolder extends RecyclerView.ViewHolder {
            private TextView tvOrderAmount;
            private LinearLayout llProductContainer;

            public OrderViewHolder(View itemView) {
                super(itemView);
                tvOrderAmount = itemView.findViewById(R.id.tvOrderAmount);
                llProductContainer = itemView.findViewById(R.id.llProductContainer);
            }

            /**
             * The product container is emptied first because view holders are reused. Each product
             * then gets a freshly inflated row, so an order with no product list shows only its
             * amount.
             */
            public void bind(DistributeOrder order) {
                Log.d(TAG, "bind: 绑定订单 " + order.getOrderId() + " 的数据");
                String formattedAmount = decimalFormat.format(order.getDistributeAmount());
                tvOrderAmount.setText("¥ " + formattedAmount);

                llProductContainer.removeAllViews();

                if (order.getOrderProductListVOList() != null) {
                    for (DistributeOrderProduct product : order.getOrderProductListVOList()) {
                        View productView = LayoutInflater.from(DistributeOrderActivity.this)
                                .inflate(R.layout.item_distribute_product, llProductContainer, false);
                        bindProductView(productView, product, order);
                        llProductContainer.addView(productView);
                    }
                }
            }

            /**
             * Every product row shows the state of its parent order, so all rows of one order
             * carry the same status label.
             */
            private void bindProductView(View productView, DistributeOrderProduct product, DistributeOrder order) {
                Log.d(TAG, "bindProductView: 绑定商品 " + product.getGoodsName() + " 的视图");
                ImageView imgProduct = productView.findViewById(R.id.imgProduct);
                TextView tvProductName = productView.findViewById(R.id.tvProductName);
                TextView tvProductSpec = productView.findViewById(R.id.tvProductSpec);
                TextView tvProductPrice = productView.findViewById(R.id.tvProductPrice);
                TextView tvProductQuantity = productView.findViewById(R.id.tvProductQuantity);
                TextView tvOrderStatus = productView.findViewById(R.id.tvOrderStatus);

                // 设置商品名称
                tvProductName.setText(product.getGoodsName());

                // 设置规格信息
                if (product.getSpecValues() != null && !product.getSpecValues().isEmpty()) {
                    // When the spec value is null or empty, the spec line is removed from the
                    // layout instead of being shown blank.
                    tvProductSpec.setText(product.getSpecValues());
                    tvProductSpec.setVisibility(View.VISIBLE);
                } else {
                    tvProductSpec.setVisibility(View.GONE);
                }

                // 设置价格
                tvProductPrice.setText("¥ " + decimalFormat.format(product.getProductShowPrice()));

                // 设置数量
                tvProductQuantity.setText("x" + product.getProductNum());

                // 设置订单状态
                tvOrderStatus.setText(getOrderStateDisplayValue(order.getOrderState()));

                // 加载商品图片
                if (product.getProductImage() != null && !product.getProductImage().isEmpty()) {
                    // The image URL is the base URL with the product's image path appended. Glide
                    // shows the placeholder while the image loads and if it fails; with no image
                    // path Glide is not called, and the freshly inflated row keeps its layout
                    // default.
                    String imageUrl = UrlBuilder.start(Config.getInstance().getEnvProperty("base.url"))
                            .append(product.getProductImage())
                            .toString();
                    Log.d(TAG, "bindProductView: 加载商品图片: " + imageUrl);
                    Glide.with(DistributeOrderActivity.this).load(imageUrl)
                            .placeholder(R.drawable.ic_image_placeholder)
                            .error(R.drawable.ic_image_placeholder)
                            .into(imgProduct);
                }
            }
        }
    }

    /**
     * Maps an order's int state to its label. 10 has a label but no tab, and any value not listed
     * shows "未知状态".
     */
    private String getOrderStateDisplayValue(int orderState) {
        switch (orderState) {
            case -1: return "全部";
            case 0: return "交易关闭";
            case 10: return "待付款";
            case 20: return "待发货";
            case 30: return "待收货";
            case 40: return "交易完成";
            default: return "未知状态";
        }
    }
}
