/*
 * Shows the signed-in user's orders under five state tabs and runs the per-order actions: pay,
 * cancel with a reason, delete, confirm receipt, change address, view delivery and comment. Tab
 * selection, onRefresh, refresh intents, address results and successful actions reload through
 * fetchOrderList. That method GETs one page of the order list API and rebuilds or extends
 * orderList, the same list object the nested OrderListAdapter renders. currentPage, hasMoreData,
 * isLoading and currentOrderState hold the paging state, and isLoading admits one list request at
 * a time. Every request carries a bearer token and an access-check header from
 * CipherUtils.buildAccessCheck over the session's random value and the API path.
 */
package com.calsafen.app.ui.order;

import base.BaseActivity;

import com.bumptech.glide.DebugLog;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.ImageLoader;

import util.AppLog;

import http.Callback;
import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import http.Response;

import util.UrlUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.address.AddressListActivity;
import com.calsafen.app.ui.order.detail.OrderDetailActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {
    private static final String TAG = "OrderListActivity";
    private String baseUrl;
    private ImageView ivBack;
    private ImageView ivSearch;
    TabLayout tabLayout;
    private RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    OrderListAdapter adapter;
    /**
     * Owned by this activity and read by the adapter. It is mutated only inside list-request
     * callbacks (fetchOrderList and refreshOrderListAndThen), which clear or append rows and then
     * notify the adapter.
     */
    List<OrderItem> orderList = new ArrayList<>();

    /**
     * Parallel to orderStates: the tab at index i shows tabTitles[i] and requests orderStates[i].
     * Both arrays must keep the same length and order, because every reload looks up orderStates
     * by the selected tab position.
     */
    private String[] tabTitles = {"全部", "待付款", "待发货", "待收货", "待评价"};

    /**
     * The empty string is the all-orders tab; it sends orderState= with no value. An empty
     * currentOrderState is also what lets rows become aggregate rows, and "40" alone adds
     * evaluateState=1 to the list path.
     */
    String[] orderStates = {"", "10", "20", "30", "40"};
    /**
     * One client shared by every request on this screen. Calls are queued with enqueue, so no
     * request blocks the thread that sends it.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * Last page loaded for the current tab, counted from 1. Load-more asks for currentPage + 1,
     * and only a successful response moves it forward, so a failed page is asked for again on the
     * next scroll.
     */
    int currentPage = 1;
    /**
     * Set by fetchOrderList before it sends a request; while it is true, fetchOrderList returns
     * without sending, whatever tab or page was asked for. The page-1 reset paths in
     * onTabSelected, onNewIntent, onResume, onRefresh and onAddressResult set it false themselves
     * before calling.
     */
    boolean isLoading = false;
    /**
     * Cleared when a response reports a page that is not below pages. A load-more is refused while
     * it is false; a page-1 reload is never refused by it.
     */
    boolean hasMoreData = true;
    /**
     * State string of the latest request that passed fetchOrderList's guards. Load-more reuses it,
     * the success callback compares against it, and the aggregate-row test reads it.
     */
    String currentOrderState = "";

    /**
     * Set from the refresh extra in onCreate or onNewIntent and consumed once by onResume, which
     * then reloads the selected tab.
     */
    private boolean isFromPayment = false;

    /**
     * Registered as a field initializer, so registration happens while the activity is
     * constructed, before it is started, as the Activity Result API requires. updateAddress
     * launches it with an AddressListActivity intent.
     */
    private final ActivityResultLauncher<Intent> addressSelectionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new OrderListListenerAdapter(this));

    /**
     * Builds the screen and then loads the first list. The tab listener is attached only after the
     * five tabs exist, so adding them fetches nothing; the intent then decides which tab and which
     * state to request.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.d(TAG, "onCreate: 开始创建订单列表页面");
        this.setContentView(2131492920);

        baseUrl = Config.getInstance().getEnvProperty("base.url");

        Window window = this.getWindow();
        // Lets the window draw behind the system bars. The light status bar appearance set below
        // switches the status bar icons to their dark variant, for a light background.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        View decorView = window.getDecorView();
        // 按系统版本选择状态栏控制器
        WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
        controller.setAppearanceLightStatusBars(true);
        DebugLog.d(TAG, "onCreate: 设置状态栏样式完成");

        ivBack = findViewById(R.id.iv_back);
        ivSearch = findViewById(R.id.iv_search);
        tabLayout = findViewById(R.id.tab_layout);
        recyclerView = findViewById(R.id.recycler_view);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        if (ivBack != null) {
            ivBack.setOnClickListener(new OrderListClickListener(this, 0));
        }

        ivSearch.setOnClickListener(new OrderListClickListener(this, 1));

        swipeRefreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new OrderListListenerAdapter(this));

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter stores this exact list object, as its constructor shows, so the clear and
        // add calls on orderList followed by notifyDataSetChanged are what redraw the rows.
        // Assigning a new list to orderList would leave the adapter showing the old one.
        adapter = new OrderListAdapter(orderList);
        recyclerView.setAdapter(adapter);
        DebugLog.d(TAG, "onCreate: 初始化RecyclerView和Adapter完成");

        // TabLayout selects the first tab added when none is selected yet, so tab 0 is already
        // selected before any listener exists and no fetch happens while tabs are added.
        for (String title : tabTitles) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(title);
            tabLayout.addTab(tab);
        }

        DebugLog.d(TAG, "onCreate: 初始化TabLayout完成，添加了" + tabTitles.length + "个标签页");

        // Each newly selected tab starts over at page 1. isLoading is forced false so the guard in
        // fetchOrderList does not swallow the switch. Reselecting the current tab and leaving a
        // tab do nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                DebugLog.d(TAG, "onTabSelected: 选中tab " + position + " (" + tabTitles[position] + ")");
                currentPage = 1;
                hasMoreData = true;
                isLoading = false;
                fetchOrderList(orderStates[position]);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        adapter.setOnItemClickListener(new OrderListListenerAdapter(this));

        Intent intent = getIntent();
        String orderState = intent.getStringExtra("orderState");
        // A refresh extra also sets isFromPayment. Because onResume follows onCreate, the selected
        // tab is then loaded again 100 ms after the first request is queued.
        boolean refresh = intent.getBooleanExtra("refresh", false);
        isFromPayment = refresh;
        DebugLog.d(TAG, "onCreate: 获取到传入的orderState=" + (orderState != null ? orderState : "null") + ", refresh=" + refresh);

        // An orderState that matches no entry falls back to tab 0, "all", and the request sends the
        // selected tab's state, so the selected tab and the requested state always agree.
        if (orderState != null) {
            int tabIndex = 0;
            for (int i = 0; i < orderStates.length; i++) {
                if (orderStates[i].equals(orderState)) {
                    tabIndex = i;
                    break;
                }
            }
            DebugLog.d(TAG, String.format("onCreate: 找到对应的标签页位置=%d, 标题=%s", tabIndex, tabTitles[tabIndex]));

            // Trace for orderState "20": tabIndex is 2, select() fires onTabSelected, which
            // fetches "20" and sets isLoading, so the explicit fetch below returns at the guard.
            // For "" or an unmatched state, tab 0 is already selected, select() only reselects,
            // and the explicit fetch below is the one that runs.
            TabLayout.Tab tabToSelect = tabLayout.getTabAt(tabIndex);
            if (tabToSelect != null) {
                tabToSelect.select();
                DebugLog.d(TAG, "onCreate: 手动调用 fetchOrderList，orderState=" + orderState);
                fetchOrderList(orderStates[tabIndex]);
            }
        } else {
            DebugLog.d(TAG, "onCreate: 未传入orderState，默认加载全部订单");
            // Tab 0 is already selected by the first addTab, so the all-orders state is requested
            // directly without touching the tabs.
            fetchOrderList("");
        }
        adapter.setOnCancelOrderClickListener(new OrderListListenerAdapter(this));
        adapter.setOnDeleteOrderClickListener(new OrderListListenerAdapter(this));
        adapter.setOnUpdateAddressClickListener(new OrderListListenerAdapter(this));
        adapter.setOnViewExpressClickListener(new OrderListListenerAdapter(this));
        adapter.setOnConfirmReceiptClickListener(new OrderListListenerAdapter(this));
        adapter.setOnCommentClickListener(new OrderListListenerAdapter(this));
        adapter.setOnPayClickListener(new OrderListListenerAdapter(this));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Near-end check, counted for downward scrolls only (dy > 0). With the first
                // visible row at 5, 4 rows visible and 12 loaded, 5 + 4 >= 12 - 3 holds and page
                // currentPage + 1 is requested. With 20 loaded the same position gives 9 >= 17,
                // false, so nothing is sent.
                if (layoutManager != null && dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (pastVisibleItems + visibleItemCount >= totalItemCount - 3) {
                        if (!isLoading && hasMoreData) {
                            DebugLog.d(TAG, "onScrolled: 触发加载更多，当前页="+ currentPage);
                            // Uses currentOrderState rather than the selected tab, so the next
                            // page belongs to the state of the last accepted request.
                            fetchOrderList(currentOrderState, currentPage + 1, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.d(TAG, "onDestroy: 页面销毁");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent from now on, instead of the one that
        // first created the activity.
        this.setIntent(intent);
        DebugLog.d(TAG, "onNewIntent: 收到新的Intent");

        if (intent != null) {
            boolean refresh = intent.getBooleanExtra("refresh", false);
            String orderState = intent.getStringExtra("orderState");

            // Only a true refresh sets the flag; a false one leaves an earlier pending value as it
            // was. Since onResume follows onNewIntent, the flag makes onResume reload the selected
            // tab 100 ms later as well.
            if (refresh) {
                isFromPayment = true;
            }

            DebugLog.d(TAG, "onNewIntent: needRefresh=" + refresh +
                    ", orderState=" + (orderState != null ? orderState : "null") +
                    ", isFromPayment=" + isFromPayment);

            // Finds the tab the same way onCreate does: the first matching entry of orderStates
            // wins, and a state that matches none lands on tab 0, the all-orders tab.
            if (orderState != null) {
                int tabIndex = 0;
                for (int i = 0; i < orderStates.length; i++) {
                    if (orderStates[i].equals(orderState)) {
                        tabIndex = i;
                        break;
                    }
                }
                DebugLog.d(TAG, String.format("onNewIntent: 找到对应的标签页位置=%d, 标题=%s", tabIndex, tabTitles[tabIndex]));

                TabLayout.Tab tabToSelect = tabLayout.getTabAt(tabIndex);
                if (tabToSelect != null) {
                    tabToSelect.select();
                    currentPage = 1;
                    hasMoreData = true;
                    isLoading = false;
                    DebugLog.d(TAG, "onNewIntent: 切换tab并刷新数据，orderState=" + orderState);
                    fetchOrderList(orderStates[tabIndex]);
                }
            } else if (refresh) {
                // A refresh without a state keeps whatever tab is selected and reloads it from
                // page 1.
                DebugLog.d(TAG, "onNewIntent: 仅处理刷新请求");
                int selectedIndex = tabLayout.getSelectedTabPosition();
                String currentState = orderStates[selectedIndex];
                currentPage = 1;
                hasMoreData = true;
                isLoading = false;
                fetchOrderList(currentState);
            }
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        DebugLog.d(TAG, "onPause: 页面暂停");
    }
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.d(TAG, "onResume: 页面恢复, isFromPayment=" + isFromPayment);
        // isFromPayment is cleared before the reload is scheduled, so each time the flag is set
        // leads to one delayed reload here.
        if (isFromPayment) {
            DebugLog.d(TAG, "onResume: 检测到从支付页面跳转，强制刷新订单列表");
            isFromPayment = false;
            // 获取当前选中的 tab 位置，并重新加载对应的订单数据
            int selectedTabIndex = tabLayout.getSelectedTabPosition();
            // orderState is read now and captured by the Runnable, so the delayed fetch requests
            // the tab that was selected at resume time even if the user switches tabs within the
            // 100 ms. The Runnable is posted to the recycler view, so it runs on the main thread.
            String orderState = orderStates[selectedTabIndex];
            currentPage = 1;
            hasMoreData = true;
            isLoading = false;
            // 延迟100ms执行
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.d(TAG, "onResume: 执行强制刷新，orderState=" + orderState);
                    fetchOrderList(orderState);
                }
            }, 100);
        }
    }
    /**
     * Shorthand for a page-1 reload of the given state. A request with loadMore false is never
     * blocked by hasMoreData, only by isLoading.
     */
    void fetchOrderList(String orderState) {
        fetchOrderList(orderState, 1, false);
    }

    /**
     * Ends the activity; the View argument is not read.
     */
    void onBackClick(android.view.View v) {
        DebugLog.d(TAG, "onClick: 点击返回按钮");
        this.finish();
    }

    /**
     * Opens OrderSearchActivity with no extras.
     */
    void onSearchClick(android.view.View v) {
        Intent intent = new Intent(this, com.calsafen.app.ui.order.OrderSearchActivity.class);
        startActivity(intent);
    }

    /**
     * Pull-to-refresh path: the same page-1 reset as a tab switch, for the tab that is selected
     * now. The spinner is stopped by fetchOrderList's callbacks or by its missing-auth branch, not
     * here.
     */
    void onRefresh() {
        DebugLog.d(TAG, "onRefresh: 下拉刷新");
        currentPage = 1;
        hasMoreData = true;
        isLoading = false;
        int selectedTabIndex = tabLayout.getSelectedTabPosition();
        String orderState = orderStates[selectedTabIndex];
        fetchOrderList(orderState);
    }

    /**
     * The detail screen receives orderSn under the extra name order_id.
     */
    void openOrderDetail(OrderItem order) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("order_id", order.orderSn);
        startActivity(intent);
    }

    /**
     * Ignores dialog and which and passes the order straight to deleteOrder.
     */
    void onDeleteConfirmed(OrderItem order, DialogInterface dialog, int which) {
        deleteOrder(order);
    }

    /**
     * Only the positive button carries a listener, an OrderListDialogClickListener built with code
     * 1. The negative button passes null, so it just dismisses the dialog.
     */
    void showDeleteConfirmDialog(OrderItem order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("删除订单");
        builder.setMessage("确定要删除该订单吗？");
        builder.setPositiveButton("确定", new OrderListDialogClickListener(this, order, 1));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Posts orderSn to the receive endpoint. Two gates come first, AuthUtils.isLoggedIn and a
     * non-null AuthInfo; either failing shows a toast and sends nothing.
     */
    void performConfirmReceipt(OrderItem order) {
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Toast.makeText(this, "获取认证信息失败", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        // The URL comes from UrlUtils.join with base.url, while access-check is computed over the
        // bare path; both use the same path literal, so changing one means changing the other.
        String url = UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), "/v3/business/front/orderOperate/receive");

        String apiPath = "/v3/business/front/orderOperate/receive";
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

        AppLog.logFields("确认收货请求: orderSn=", order.orderSn, ", url=", url, TAG);
        // Logs only whether the token is empty, never the token value.
        AppLog.logFields("确认收货认证: access-check=", accessCheck, ", token=", (authInfo.accessToken.isEmpty() ? "空" : "有值"), TAG);

        try {
            // Form body with the single field orderSn, sent as POST with a matching form content
            // type.
            String body = "orderSn=" + order.orderSn;

            RequestBody requestBody =
                RequestBody.create(body, MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"));

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader("accept", "*/*")
                    .addHeader("accept-language", "zh-CN,zh;q=0.9")
                    .addHeader("access-check", accessCheck)
                    .addHeader("authorization", "Bearer " + authInfo.accessToken)
                    .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8")
                    .addHeader("User-Agent", "Android/" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL)
                    .post(requestBody);
            Request request = builder.build();

            DebugLog.d(TAG, "确认收货请求详情:");
            DebugLog.d(TAG, "  URL: " + request.url());
            DebugLog.d(TAG, "  Method: " + request.method());
            DebugLog.d(TAG, "  Body: " + body);
            // Header log prints each header as it will be sent, except authorization, which is
            // masked as ***.
            for (String headerName : request.headers().names()) {
                DebugLog.d(TAG, "  Header " + headerName + ": "
                        + ("authorization".equalsIgnoreCase(headerName) ? "***" : request.header(headerName)));
            }

            // The callbacks touch Toast and tabLayout directly; http.Callback delivers onSuccess
            // and onFailure on the main thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        String jsonString = response.getBody().string();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        int code = jsonObject.optInt("state", -1);
                        String message = jsonObject.optString("msg", "");
                        // The API status is the JSON field state; 200 reloads page 1 of the
                        // selected tab so the row shows its new state and buttons. isLoading is
                        // not reset here, so if a list request is still in flight this reload
                        // returns at the fetchOrderList guard.
                        if (code == 200) {
                            Toast.makeText(OrderListActivity.this, "确认收货成功", android.widget.Toast.LENGTH_SHORT).show();
                            currentPage = 1;
                            hasMoreData = true;
                            int selectedTabIndex = tabLayout.getSelectedTabPosition();
                            String orderState = orderStates[selectedTabIndex];
                            fetchOrderList(orderState);
                        } else {
                            Toast.makeText(OrderListActivity.this, "确认收货失败: " + message, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(OrderListActivity.this, "确认收货失败", android.widget.Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Response response) {
                    Log.e(TAG, "确认收货请求失败", response.getError());
                    Toast.makeText(OrderListActivity.this, "确认收货失败", android.widget.Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            // An error while building or queuing the request lands here; the toast text comes from
            // AppLog.errorBuilder with the exception message appended.
            Toast.makeText(OrderListActivity.this, AppLog.errorBuilder("OrderListActivity", "确认收货异常", e, "确认收货异常: ").append(e.getMessage()).toString(), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a yes/no dialog. The positive button gets an OrderListDialogClickListener for this
     * order with code 0, while the delete dialog uses code 1 of the same class.
     */
    void confirmReceipt(OrderItem order) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认收货");
        builder.setMessage("确认收货？");
        builder.setPositiveButton("确定", new OrderListDialogClickListener(this, order, 0));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * goodsType 2 and 4 are refused with a toast before any screen opens; the same two values hide
     * the express button in the adapter. Other orders open AddressListActivity through
     * addressSelectionLauncher with the source, type and orderSn extras, so the answer comes back
     * as an ActivityResult.
     */
    void updateAddress(OrderItem order) {
        int goodsType = order.goodsType;
        if (goodsType == 2) {
            Toast.makeText(this, "团购商品不可修改地址！", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        if (goodsType == 4) {
            Toast.makeText(this, "自提商品不可修改地址！", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(this, AddressListActivity.class);
        intent.putExtra("source", "order_detail");
        intent.putExtra("type", "updateDeliveryAddress");
        intent.putExtra("orderSn", order.orderSn);
        addressSelectionLauncher.launch(intent);
    }

    /**
     * Opens ExpressDetailActivity with the order's orderSn as the only extra.
     */
    void viewExpress(OrderItem order) {
        Intent intent = new Intent(this, ExpressDetailActivity.class);
        intent.putExtra("orderSn", order.orderSn);
        startActivity(intent);
    }

    void goComment(OrderItem order) {
        Intent intent = new Intent(this, OrderCommentActivity.class);
        intent.putExtra("orderSn", order.orderSn);
        startActivity(intent);
    }

    /**
     * paySn falls back to orderSn when null or empty. Record fields come from optString, which
     * gives an empty string for a missing key, and aggregate rows never set paySn (it stays null),
     * so both cases take the fallback.
     */
    void goPay(OrderItem order) {
        DebugLog.d(TAG, "goPay: 开始支付流程，orderSn=" + order.orderSn + ", paySn=" + order.paySn);

        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        String paySn = order.paySn;
        if (paySn == null || paySn.isEmpty()) {
            paySn = order.orderSn;
            DebugLog.d(TAG, "goPay: paySn为空，使用orderSn作为paySn=" + paySn);
        }

        // Reached with no usable value only when orderSn is empty as well; then a toast and an
        // error log replace the payment screen.
        if (paySn != null && !paySn.isEmpty()) {
            Intent intent = new Intent(this, com.calsafen.app.ui.order.PayActivity.class);
            intent.putExtra("paySn", paySn);
            intent.putExtra("orderSn", order.orderSn);
            intent.putExtra("orderAmount", order.orderAmount);
            intent.putExtra("fromOrderList", true);
            DebugLog.d(TAG, String.format("goPay: 跳转到支付页面，paySn=%s, orderAmount=%.2f", paySn, order.orderAmount));
            startActivity(intent);
        } else {
            Toast.makeText(this, "订单信息异常，无法支付", android.widget.Toast.LENGTH_SHORT).show();
            Log.e(TAG, "goPay: paySn和orderSn都为空，无法支付");
        }
    }

    /**
     * Reloads the selected tab from page 1 only when the result is RESULT_OK and its data has
     * addressUpdated set to true. A cancelled result, missing data or a false flag leaves the list
     * unchanged.
     */
    void onAddressResult(ActivityResult result) {
        if (result.getResultCode() == android.app.Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                boolean addressUpdated = data.getBooleanExtra("addressUpdated", false);
                if (addressUpdated) {
                    currentPage = 1;
                    hasMoreData = true;
                    isLoading = false;
                    int selectedTabIndex = tabLayout.getSelectedTabPosition();
                    String orderState = orderStates[selectedTabIndex];
                    fetchOrderList(orderState);
                }
            }
        }
    }

    /**
     * Core list loader. It checks isLoading, then refuses load-more past the end, then marks
     * isLoading and records currentOrderState before anything can fail, so both are in place when
     * the callback compares or reads them.
     */
    private void fetchOrderList(String orderState, int page, boolean loadMore) {
        DebugLog.d(TAG, "fetchOrderList: 开始获取订单列表，orderState=" + orderState +
                ", page=" + page + ", isLoadMore=" + loadMore);

        if (isLoading) {
            DebugLog.d(TAG, "fetchOrderList: 正在加载中，忽略请求");
            return;
        }

        // A page-1 request (loadMore false) passes even when hasMoreData is false, which is what
        // lets reloads work after the last page was reached.
        if (loadMore && !hasMoreData) {
            DebugLog.d(TAG, "fetchOrderList: 没有更多数据，忽略请求");
            return;
        }

        isLoading = true;
        currentOrderState = orderState;

        // With no auth info no callback will run, so isLoading is reset and the spinner stopped
        // right here. currentOrderState keeps the new value.
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Log.w(TAG, "fetchOrderList: 未登录状态，authInfo为null");
            Toast.makeText(this, "请先登录", android.widget.Toast.LENGTH_SHORT).show();
            isLoading = false;
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        String token = authInfo.accessToken;
        String random = authInfo.random;
        DebugLog.d(TAG, "fetchOrderList: 认证信息 - token=" + (token.isEmpty() ? "空" : "有值") +
                ", random=" + (random.isEmpty() ? "空" : "有值"));

        // Page size is fixed at 10. Example: page 2 of the 待付款 tab gives
        // current=2&pageSize=10&orderState=10, and the all tab ends with orderState= and nothing
        // after it.
        String apiPath = "/v3/business/front/orderInfo/list?current=" + page + "&pageSize=10&orderState=" + orderState;
        // For state 40 the path gains evaluateState=1 before the access-check is computed, so the
        // URL and the access-check cover the same string.
        if ("40".equals(orderState)) {
            apiPath = UrlUtils.join(apiPath, "&evaluateState=1");
        }
        // The full URL is base.url followed by apiPath, and access-check is computed over apiPath
        // alone, query string included.
        String url = Config.getInstance().getEnvProperty("base.url") + apiPath;
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);

        DebugLog.d(TAG, "fetchOrderList: 请求URL=" + url);
        DebugLog.d(TAG, "fetchOrderList: accessCheck=" + accessCheck);
        DebugLog.d(TAG, "fetchOrderList: authorization=Bearer ***");

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", accessCheck)
                .addHeader("authorization", "Bearer " + token)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .addHeader("User-Agent", "Android/" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL)
                .get();

        Request request = builder.build();

        DebugLog.d(TAG, "fetchOrderList: 请求头信息");
        for (String headerName : request.headers().names()) {
            DebugLog.d(TAG, "fetchOrderList: " + headerName + "="
                    + ("authorization".equalsIgnoreCase(headerName) ? "***" : request.header(headerName)));
        }

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onSuccess(Response response) {
                // A response for a state other than the latest requested one is ignored, so it
                // cannot replace the list shown under the newly selected tab.
                if (!orderState.equals(currentOrderState)) {
                    DebugLog.d(TAG, "fetchOrderList: 忽略过期响应，orderState=" + orderState);
                    return;
                }
                // isLoading and the spinner are reset before parsing, so a parse error below still
                // leaves the screen ready for the next request.
                isLoading = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                try {
                    String json = response.getBody().string();
                    DebugLog.d(TAG, "fetchOrderList: 订单列表响应原始JSON=" + json);

                    JSONObject jsonObject = new JSONObject(json);
                    // A missing state field reads as -1 and falls into the generic error toast;
                    // 401 gets its own toast asking to log in again.
                    int code = jsonObject.optInt("state", -1);
                    String message = jsonObject.optString("msg", "");

                    DebugLog.d(TAG, "fetchOrderList: 订单列表响应 - code=" + code + ", message=" + message);

                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            JSONArray records = data.optJSONArray("records");
                            // total is only logged; the paging decision below relies on pages
                            // alone.
                            int total = data.optInt("total", 0);
                            long pages = data.optLong("pages", 0);

                            DebugLog.d(TAG, "fetchOrderList: 订单列表 - 总数=" + total +
                                    ", 当前页记录数=" + (records != null ? records.length() : 0) +
                                    ", totalPages=" + pages + ", currentPage=" + page);

                            // A page-1 reload clears the list first, so a tab with no orders
                            // shows no rows of the previous tab.
                            if (!loadMore) {
                                orderList.clear();
                            }
                            // An empty or missing records array adds nothing: on page 1 that
                            // leaves an empty list, on load-more the list stays as it was.
                            if (records != null && records.length() > 0) {

                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject record = records.getJSONObject(i);
                                    OrderItem item = new OrderItem();

                                    item.orderSn = record.optString("orderSn");
                                    item.storeName = record.optString("storeName");
                                    item.productName = record.optString("productName");
                                    item.productSpec = record.optString("productSpec");
                                    item.productNum = record.optInt("productNum");
                                    item.productImage = record.optString("productImage");
                                    item.orderAmount = record.optDouble("orderAmount");
                                    item.orderState = record.optInt("orderState");
                                    item.orderStateValue = record.optString("orderStateValue");
                                    item.evaluateState = record.optInt("evaluateState");
                                    item.createTime = record.optString("createTime");
                                    item.goodsType = record.optInt("goodsType");

                                    // Aggregate test: orderSn starts with "3" and the last
                                    // requested state is the all tab. An order numbered 3001 in
                                    // the all tab becomes an aggregate row with store groups; the
                                    // same order in the 待付款 tab is a single-store row.
                                    item.isAggregateOrder = !TextUtils.isEmpty(item.orderSn) && item.orderSn.startsWith("3")
                                            && currentOrderState.isEmpty();

                                    if (item.isAggregateOrder) {
                                        // orderInfoList is grouped by store for display and summed
                                        // separately for the goods count. Only aggregate rows get
                                        // usedShopPoint and memCardAmount, and only single-store
                                        // rows get the receiver fields, paySn and parentSn.
                                        item.childOrderGroups = parseChildOrderGroups(record.optJSONArray("orderInfoList"));

                                        item.totalGoodsNum = 0;
                                        JSONArray orderInfoList = record.optJSONArray("orderInfoList");
                                        if (orderInfoList != null) {
                                            item.totalGoodsNum = calculateTotalGoodsNum(orderInfoList);
                                        }
                                        item.usedShopPoint = record.optInt("usedShopPoint", 0);
                                        item.memCardAmount = record.optDouble("memCardAmount", 0.00);
                                    } else {
                                        item.storeId = record.optString("storeId");
                                        item.receiverName = record.optString("receiverName");
                                        item.receiverMobile = record.optString("receiverMobile");
                                        item.receiverAddress = record.optString("receiverAddress");
                                        item.paySn = record.optString("paySn");
                                        // parentSn defaults to an empty string here, which makes
                                        // cancelOrder fall back to orderSn.
                                        item.parentSn = record.optString("parentSn", "");
                                    }

                                    orderList.add(item);
                                }
                            }

                            // pages arrives as a long and is narrowed to int. Traces: page 1 with
                            // pages 3 gives hasMoreData true; page 3 with pages 3 gives false; a
                            // missing pages field reads as 0, which is false for any page.
                            int totalPages = (int) pages;
                            hasMoreData = page < totalPages;
                            // currentPage moves only on a successful response; a page-1 reload
                            // puts it back to 1.
                            if (loadMore) {
                                currentPage = page;
                            } else {
                                currentPage = 1;
                            }
                            DebugLog.d(TAG, "fetchOrderList: 更新分页状态 - hasMoreData=" + hasMoreData + ", currentPage=" + currentPage + ", totalPages=" + totalPages + ", page=" + page);

                            // notifyDataSetChanged rebinds every row, for appended pages as well
                            // as full reloads.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                        } else {
                            // With state 200 but no data object, the list and the paging state
                            // stay as they were.
                            DebugLog.d(TAG, "fetchOrderList: 响应中没有data数据");
                        }
                    } else if (code == 401) {
                        Log.w(TAG, "fetchOrderList: 认证失败，错误码=" + code + ", message=" + message);
                        Toast.makeText(OrderListActivity.this, "认证失败，请重新登录", android.widget.Toast.LENGTH_SHORT).show();
                    } else {
                        Log.w(TAG, "fetchOrderList: API返回错误 - code=" + code + ", message=" + message);
                        Toast.makeText(OrderListActivity.this, "获取订单列表失败: " + message, android.widget.Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "fetchOrderList: 解析订单列表异常", e);
                    Toast.makeText(OrderListActivity.this, "解析订单数据失败: " + e.getMessage(), android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Response response) {
                // Transport failure: isLoading and the spinner are reset, while the list and
                // currentPage stay unchanged, so scrolling again asks for the same page.
                isLoading = false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                Log.e(TAG, "fetchOrderList: 订单列表请求失败", response.getError());
                Toast.makeText(OrderListActivity.this, "获取订单列表失败，请检查网络连接", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Groups an aggregate order's products by storeId; the first product seen for a store supplies
     * its storeName. Groups come back in HashMap iteration order, not in orderInfoList order,
     * while products inside a group keep their input order. A null array or an error part-way is
     * caught and logged, and the groups built so far are returned (none for null). Example:
     * products for stores A, B, A give two groups, A with two products and B with one.
     */
    static List<ChildOrderGroup> parseChildOrderGroups(JSONArray orderInfoList) {
        Map<String, ChildOrderGroup> groupMap = new HashMap<>();

        try {
            for (int i = 0; i < orderInfoList.length(); i++) {
                JSONObject product = orderInfoList.getJSONObject(i);

                // A missing storeId reads as an empty string, so all such products share one
                // group.
                String storeId = product.optString("storeId");
                String storeName = product.optString("storeName");
                DebugLog.d(TAG, "parseChildOrderGroups: 商品[" + i + "] storeId=" + storeId + ", storeName=" + storeName);

                ChildOrderGroup group = groupMap.get(storeId);
                if (group == null) {
                    group = new ChildOrderGroup();
                    group.storeId = storeId;
                    group.storeName = storeName;
                    group.products = new ArrayList<>();
                    groupMap.put(storeId, group);
                    DebugLog.d(TAG, "parseChildOrderGroups: 创建新店铺分组 - storeId=" + storeId + ", storeName=" + storeName);
                }

                ProductItem productItem = new ProductItem();
                productItem.goodsName = product.optString("goodsName");
                productItem.productImage = product.optString("productImage");
                productItem.productNum = product.optInt("productNum");
                productItem.productShowPrice = product.optDouble("productShowPrice");
                productItem.specValues = product.optString("specValues");
                productItem.goodsType = product.optInt("goodsType", 0);

                group.products.add(productItem);
            }
        } catch (Exception e) {
            Log.e(TAG, "parseChildOrderGroups: 解析子订单分组异常", e);
        }

        DebugLog.d(TAG, "parseChildOrderGroups: 解析完成，共" + groupMap.size() + "个店铺分组");
        return new ArrayList<>(groupMap.values());
    }

    /**
     * Sums productNum over orderInfoList, reading a missing count as 0; counts 2, 1 and 3 give 6.
     * An error part-way is logged and the sum reached so far is returned.
     */
    int calculateTotalGoodsNum(JSONArray orderInfoList) {
        int totalGoodsNum = 0;
        try {
            for (int i = 0; i < orderInfoList.length(); i++) {
                JSONObject product = orderInfoList.getJSONObject(i);
                int productNum = product.optInt("productNum", 0);
                totalGoodsNum += productNum;
            }
        } catch (Exception e) {
            Log.e(TAG, "calculateTotalGoodsNum: 计算商品总数量异常", e);
        }
        return totalGoodsNum;
    }

    /**
     * Looks the order up again by orderSn in orderList, which showCancelOrderDialog has just
     * reloaded, and goes on only if that copy is still in state 10. An order no longer in the
     * list, or in any other state, ends with a toast.
     */
    void onCancelOrderRequested(OrderItem order) {
        OrderItem targetOrder = null;
        for (OrderItem item : orderList) {
            if (item.orderSn.equals(order.orderSn)) {
                targetOrder = item;
                break;
            }
        }

        if (targetOrder == null) {
            Toast.makeText(this, "订单不存在或已被取消", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the refreshed copy's state is checked; 10 is also the state whose row shows the
        // cancel button.
        if (targetOrder.orderState == 10) {
            fetchCancelReasons(targetOrder);
        } else {
            Toast.makeText(this, "当前订单状态无法取消", android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads the cancel reasons from the reason list endpoint, with the type value fixed in the
     * path, and shows them through showCancelReasonDialog when at least one arrives.
     */
    private void fetchCancelReasons(OrderItem order) {
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        String url = UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), "/v3/system/front/reason/list?type=104");

        String apiPath = "/v3/system/front/reason/list?type=104";
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

        DebugLog.d(TAG, "获取取消原因列表: url=" + url);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", accessCheck)
                .addHeader("authorization", "Bearer " + authInfo.accessToken)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .get();

        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.getBody().string();
                    DebugLog.d(TAG, "取消原因响应原始JSON=" + json);
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("state", -1);

                    if (code == 200) {
                        // The reasons are a top-level data array; each entry's reasonId and
                        // content become a CancelReason's id and name, with 0 and an empty string
                        // for missing keys. A null data array shows nothing at all, while an empty
                        // one shows a toast.
                        JSONArray data = jsonObject.optJSONArray("data");
                        if (data != null) {
                            JSONArray rows = data;
                            if (rows != null && rows.length() > 0) {
                                final List<CancelReason> reasonList = new ArrayList<>();
                                for (int i = 0; i < rows.length(); i++) {
                                    JSONObject reason = rows.getJSONObject(i);
                                    CancelReason cancelReason = new CancelReason(
                                            reason.optInt("reasonId", 0),
                                            reason.optString("content", "")
                                    );
                                    reasonList.add(cancelReason);
                                }

                                showCancelReasonDialog(order, reasonList);
                            } else {
                                DebugLog.d(TAG, "取消原因列表为空");
                                Toast.makeText(OrderListActivity.this, "暂无取消原因，请联系平台", android.widget.Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(OrderListActivity.this, "获取取消原因失败", android.widget.Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.e(TAG, "解析取消原因异常", e);
                    Toast.makeText(OrderListActivity.this, "解析数据失败", android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Response response) {
                Log.e(TAG, "获取取消原因请求失败", response.getError());
                Toast.makeText(OrderListActivity.this, "获取取消原因失败，请检查网络连接", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Re-checks emptiness so every caller gets the same toast. reasonNames is built index for
     * index from reasonList, so the position tapped in the dialog is the position of the matching
     * CancelReason in reasonList.
     */
    void showCancelReasonDialog(OrderItem order, List<CancelReason> reasonList) {
        if (reasonList == null || reasonList.isEmpty()) {
            DebugLog.d(TAG, "取消原因列表为空");
            Toast.makeText(this, "暂无取消原因，请联系平台", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        String[] reasonNames = new String[reasonList.size()];
        for (int i = 0; i < reasonList.size(); i++) {
            reasonNames[i] = reasonList.get(i).name;
            DebugLog.d(TAG, AppLog.indexedBuilder(i, "取消原因[", "]: id=").append(reasonList.get(i).id).append(", name=").append(reasonList.get(i).name).toString());
        }

        DebugLog.d(TAG, "reasonNames 数组: " + Arrays.toString(reasonNames));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择取消原因");
        // The item listener receives the order, this activity and the whole reasonList, so it can
        // map the tapped position back to a reason.
        builder.setItems(reasonNames, new OrderListCancelDialogListener(order, this, reasonList));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Posts parentSn and reasonId to the cancel endpoint. parentSn falls back to orderSn when null
     * or empty: aggregate rows never set it, and single-store rows get an empty string when the
     * record has none. Example: orderSn 2001 with no parentSn and reason 5 sends
     * parentSn=2001&reasonId=5.
     */
    void cancelOrder(OrderItem order, int reasonId) {
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        String url = UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), "/v3/business/front/orderOperate/cancel");

        String apiPath = "/v3/business/front/orderOperate/cancel";
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

        try {
            String parentSn = order.parentSn;
            if (parentSn == null || parentSn.isEmpty()) {
                parentSn = order.orderSn;
            }

            String body = String.format("parentSn=%s&reasonId=%d", parentSn, reasonId);

            RequestBody requestBody = RequestBody.create(
                    body, MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"));

            DebugLog.d(TAG, "取消订单请求: url=" + url + ", body=" + body + ", orderSn=" + order.orderSn + ", parentSn=" + order.parentSn);

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader("accept", "*/*")
                    .addHeader("accept-language", "zh-CN,zh;q=0.9")
                    .addHeader("access-check", accessCheck)
                    .addHeader("authorization", "Bearer " + authInfo.accessToken)
                    .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8")
                    .post(requestBody);
            Request request = builder.build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        String responseJson = response.getBody().string();
                        JSONObject jsonObject = new JSONObject(responseJson);
                        int code = jsonObject.optInt("state", -1);
                        String message = jsonObject.optString("msg", "");
                        // Success reloads page 1 of the selected tab; as in confirm receipt,
                        // isLoading is left as it is, so a list request still in flight makes this
                        // reload return at the guard.
                        if (code == 200) {
                            Toast.makeText(OrderListActivity.this, "订单取消成功", android.widget.Toast.LENGTH_SHORT).show();
                            currentPage = 1;
                            hasMoreData = true;
                            int selectedTabIndex = tabLayout.getSelectedTabPosition();
                            String orderState = orderStates[selectedTabIndex];
                            fetchOrderList(orderState);
                        } else if (code == 401) {
                            Toast.makeText(OrderListActivity.this, "认证失败，请重新登录", android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OrderListActivity.this, "订单取消失败: " + message, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析响应失败", e);
                        Toast.makeText(OrderListActivity.this, "解析响应失败", android.widget.Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Response response) {
                    Toast.makeText(OrderListActivity.this, "请求失败", android.widget.Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            Toast.makeText(OrderListActivity.this, AppLog.errorBuilder("OrderListActivity", "取消订单异常", e, "取消订单异常: ").append(e.getMessage()).toString(), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads page 1 of the selected tab with a request of its own and then runs callback. It
     * skips fetchOrderList's guards and does not touch isLoading or currentOrderState. callback
     * runs only when the response has state 200 and a data object; any other outcome ends the
     * flow, after a toast or silently.
     */
    private void refreshOrderListAndThen(Runnable callback) {
        int currentTabIndex = tabLayout.getSelectedTabPosition();
        String orderState = orderStates[currentTabIndex];

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        // Without auth info it stops the spinner and never runs callback.
        if (authInfo == null) {
            Log.w(TAG, "refreshOrderListAndThen: 未登录状态，authInfo为null");
            Toast.makeText(this, "请先登录", android.widget.Toast.LENGTH_SHORT).show();
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        String apiPath = "/v3/business/front/orderInfo/list?current=1&pageSize=10&orderState=" + orderState;
        if ("40".equals(orderState)) {
            apiPath = UrlUtils.join(apiPath, "&evaluateState=1");
        }
        String url = Config.getInstance().getEnvProperty("base.url") + apiPath;
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

        DebugLog.d(TAG, "刷新订单列表请求: url=" + url);

        Request.Builder builder = new Request.Builder()
                .url(url)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("access-check", accessCheck)
                .addHeader("authorization", "Bearer " + authInfo.accessToken)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .get();

        Request request = builder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onSuccess(Response response) {
                try {
                    String json = response.getBody().string();
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("state", -1);

                    if (code == 200) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        if (data != null) {
                            JSONArray records = data.optJSONArray("records");
                            long pages = data.optLong("pages", 0);

                            // orderList is cleared only when records is present; a missing array
                            // keeps the old rows but still updates the paging state and runs
                            // callback.
                            if (records != null) {

                                orderList.clear();

                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject record = records.getJSONObject(i);
                                    OrderItem item = new OrderItem();

                                    item.orderSn = record.optString("orderSn");
                                    item.storeName = record.optString("storeName");
                                    item.productName = record.optString("productName");
                                    item.productSpec = record.optString("productSpec");
                                    item.productNum = record.optInt("productNum");
                                    item.productImage = record.optString("productImage");
                                    item.orderAmount = record.optDouble("orderAmount");
                                    item.orderState = record.optInt("orderState");
                                    item.orderStateValue = record.optString("orderStateValue");
                                    item.evaluateState = record.optInt("evaluateState");
                                    item.createTime = record.optString("createTime");
                                    item.goodsType = record.optInt("goodsType");

                                    // Aggregate detection reads currentOrderState, the state of
                                    // the last fetchOrderList call, not the orderState this method
                                    // requested.
                                    item.isAggregateOrder = !TextUtils.isEmpty(item.orderSn) && item.orderSn.startsWith("3")
                                            && currentOrderState.isEmpty();

                                    if (item.isAggregateOrder) {
                                        item.childOrderGroups = parseChildOrderGroups(record.optJSONArray("orderInfoList"));

                                        item.totalGoodsNum = 0;
                                        JSONArray orderInfoList = record.optJSONArray("orderInfoList");
                                        if (orderInfoList != null) {
                                            item.totalGoodsNum = calculateTotalGoodsNum(orderInfoList);
                                        }
                                        item.usedShopPoint = record.optInt("usedShopPoint", 0);
                                        item.memCardAmount = record.optDouble("memCardAmount", 0.00);
                                    } else {
                                        item.storeId = record.optString("storeId");
                                        item.receiverName = record.optString("receiverName");
                                        item.receiverMobile = record.optString("receiverMobile");
                                        item.receiverAddress = record.optString("receiverAddress");
                                        item.paySn = record.optString("paySn");
                                        item.parentSn = record.optString("parentSn", "");
                                    }

                                    orderList.add(item);
                                }
                            }

                            int totalPages = (int) pages;
                            // Same rule as fetchOrderList with page fixed at 1: more data exists
                            // only when pages is above 1, e.g. pages 2 gives true and pages 1
                            // gives false.
                            hasMoreData = 1 < totalPages;
                            currentPage = 1;
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }

                            // Runs after the adapter was notified, so callback works on the
                            // reloaded orderList.
                            callback.run();
                        }
                    }

                } catch (Exception e) {
                    Log.e(TAG, "解析订单列表异常", e);
                    Toast.makeText(OrderListActivity.this, "解析数据失败", android.widget.Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Response response) {
                Log.e(TAG, "刷新订单列表请求失败", response.getError());
                Toast.makeText(OrderListActivity.this, "获取订单列表失败，请检查网络连接", android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Same request shape and gates as performConfirmReceipt, posting orderSn to the delete
     * endpoint. On state 200 it reloads page 1 of the selected tab; state 401 has its own toast.
     */
    private void deleteOrder(OrderItem order) {
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            Toast.makeText(this, "获取认证信息失败", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }

        String url = UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), "/v3/business/front/orderOperate/delete");
        String apiPath = "/v3/business/front/orderOperate/delete";
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

        AppLog.logFields("删除订单请求: orderSn=", order.orderSn, ", url=", url, TAG);
        AppLog.logFields("删除订单认证: access-check=", accessCheck, ", token=", (authInfo.accessToken.isEmpty() ? "空" : "有值"), TAG);

        try {
            String body = "orderSn=" + order.orderSn;

            RequestBody requestBody =
                RequestBody.create(body, MediaType.parse("application/x-www-form-urlencoded;charset=utf-8"));

            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .addHeader("accept", "*/*")
                    .addHeader("accept-language", "zh-CN,zh;q=0.9")
                    .addHeader("access-check", accessCheck)
                    .addHeader("authorization", "Bearer " + authInfo.accessToken)
                    .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf-8")
                    .addHeader("User-Agent", "Android/" + android.os.Build.VERSION.RELEASE + " " + android.os.Build.MODEL)
                    .post(requestBody);
            Request request = builder.build();

            DebugLog.d(TAG, "删除订单请求详情:");
            DebugLog.d(TAG, "  URL: " + request.url());
            DebugLog.d(TAG, "  Method: " + request.method());
            DebugLog.d(TAG, "  Body: " + body);
            for (String headerName : request.headers().names()) {
                DebugLog.d(TAG, "  Header " + headerName + ": "
                        + ("authorization".equalsIgnoreCase(headerName) ? "***" : request.header(headerName)));
            }

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onSuccess(Response response) {
                    try {
                        String responseJson = response.getBody().string();
                        JSONObject jsonObject = new JSONObject(responseJson);
                        int code = jsonObject.optInt("state", -1);
                        String message = jsonObject.optString("msg", "");
                        if (code == 200) {
                            Toast.makeText(OrderListActivity.this, "订单删除成功", android.widget.Toast.LENGTH_SHORT).show();
                            currentPage = 1;
                            hasMoreData = true;
                            int selectedTabIndex = tabLayout.getSelectedTabPosition();
                            String orderState = orderStates[selectedTabIndex];
                            fetchOrderList(orderState);
                        } else if (code == 401) {
                            Toast.makeText(OrderListActivity.this, "认证失败，请重新登录", android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OrderListActivity.this, "订单删除失败: " + message, android.widget.Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析响应失败", e);
                        Toast.makeText(OrderListActivity.this, "解析响应失败", android.widget.Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Response response) {
                    Log.e(TAG, "请求失败", response.getError());
                    Toast.makeText(OrderListActivity.this, "请求失败", android.widget.Toast.LENGTH_SHORT).show();
                }
            });

        } catch (Exception e) {
            Toast.makeText(OrderListActivity.this, AppLog.errorBuilder("OrderListActivity", "删除订单异常", e, "删除订单异常: ").append(e.getMessage()).toString(), android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirmation for a chosen reason, naming it in the message; the positive button's listener
     * gets this activity, the order and the reason.
     */
    void showCancelConfirmDialog(OrderItem order, CancelReason reason) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("确定要取消该订单吗？\n取消原因：" + reason.name);
        builder.setPositiveButton("确定", new OrderListCancelDialogListener(this, order, reason));
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    void showCancelOrderDialog(OrderItem order) {
        // 先刷新列表，再按最新状态判断能否取消
        refreshOrderListAndThen(() -> onCancelOrderRequested(order));
    }

    /**
     * Flat model for one list row, filled field by field from a list record. Which fields are set
     * depends on isAggregateOrder: aggregate rows get childOrderGroups, totalGoodsNum,
     * usedShopPoint and memCardAmount; single-store rows get storeId, the receiver fields, paySn
     * and parentSn. The fields of the other kind stay at Java defaults (null, 0, false).
     */
    public static class OrderItem {
        public String orderSn;
        public String storeName;
        public String storeId;
        public String productName;
        public String productSpec;
        public int productNum;
        public String productImage;
        public double orderAmount;
        public double productShowPrice;
        /**
         * The adapter handles the values 0, 10, 20, 30 and 40; getOrderStateText labels them and
         * shows "-" for anything else, which also gets no buttons.
         */
        public int orderState;
        public String orderStateValue;
        public int evaluateState;
        public String createTime;
        public String receiverName;
        public String receiverMobile;
        public String receiverAddress;
        public String paySn;
        public String parentSn;
        public int goodsType;
        public boolean isAggregateOrder;
        public List<ChildOrderGroup> childOrderGroups;
        public int totalGoodsNum;
        public int usedShopPoint;
        public double memCardAmount;
    }

    /**
     * One store block inside an aggregate row. parseChildOrderGroups always creates products
     * non-null, and addStoreGroupView iterates it without a null check.
     */
    public static class ChildOrderGroup {
        public String storeId;
        public String storeName;
        public List<ProductItem> products;
    }

    /**
     * One product line inside a ChildOrderGroup, rendered by addProductView.
     */
    public static class ProductItem {
        public String goodsName;
        public String productImage;
        public int productNum;
        public double productShowPrice;
        public String specValues;
        public int goodsType;
    }

    /**
     * id holds the API's reasonId and name its content text, which is what the reason dialog
     * lists.
     */
    public static class CancelReason {
        public int id;
        public String name;

        public CancelReason(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
    /**
     * Renders orderList with two row layouts, chosen per item by isAggregateOrder. Buttons are
     * shown according to orderState, and each click is forwarded to one of seven optional
     * listeners set by the activity; an unset listener makes that click do nothing. Every bind
     * sets all per-row visibility and content again, because holders are recycled between orders.
     */
    public static class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
         */
        private static final int TYPE_SINGLE_STORE = 1;
        private static final int TYPE_AGGREGATE = 2;

        /**
         * The activity's orderList itself; the adapter only reads it.
         */
        private List<OrderItem> data;
        private OnItemClickListener listener;
        private OnCancelOrderClickListener cancelListener;
        private OnDeleteOrderClickListener deleteListener;
        private OnUpdateAddressClickListener updateAddressListener;
        private OnViewExpressClickListener viewExpressListener;
        private OnConfirmReceiptClickListener confirmReceiptListener;
        private OnCommentClickListener commentListener;
        private OnPayClickListener payListener;

        public interface OnItemClickListener {
            void onItemClick(OrderItem item);
        }

        public interface OnCancelOrderClickListener {
            void onCancelOrderClick(OrderItem item);
        }

        public interface OnDeleteOrderClickListener {
            void onDeleteOrderClick(OrderItem item);
        }

        public interface OnUpdateAddressClickListener {
            void onUpdateAddressClick(OrderItem item);
        }

        public interface OnViewExpressClickListener {
            void onViewExpressClick(OrderItem item);
        }

        public interface OnConfirmReceiptClickListener {
            void onConfirmReceiptClick(OrderItem item);
        }

        public interface OnCommentClickListener {
            void onCommentClick(OrderItem item);
        }

        public interface OnPayClickListener {
            void onPayClick(OrderItem item);
        }

        public OrderListAdapter(List<OrderItem> data) {
            this.data = data;
        }

        /**
         * Each setter replaces the previous listener; passing null turns that click off.
         */
        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        public void setOnCancelOrderClickListener(OnCancelOrderClickListener listener) {
            this.cancelListener = listener;
        }

        public void setOnDeleteOrderClickListener(OnDeleteOrderClickListener listener) {
            this.deleteListener = listener;
        }

        public void setOnUpdateAddressClickListener(OnUpdateAddressClickListener listener) {
            this.updateAddressListener = listener;
        }

        public void setOnViewExpressClickListener(OnViewExpressClickListener listener) {
            this.viewExpressListener = listener;
        }

        public void setOnConfirmReceiptClickListener(OnConfirmReceiptClickListener listener) {
            this.confirmReceiptListener = listener;
        }

        public void setOnCommentClickListener(OnCommentClickListener listener) {
            this.commentListener = listener;
        }

        public void setOnPayClickListener(OnPayClickListener listener) {
            this.payListener = listener;
        }

        /**
         * Decided per position, so the all tab can mix both layouts in one list.
         */
        @Override
        public int getItemViewType(int position) {
            OrderItem item = data.get(position);
            return item.isAggregateOrder ? TYPE_AGGREGATE : TYPE_SINGLE_STORE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_AGGREGATE) {
                view = AppLog.inflateView(parent, 2131493054, parent, false);
                return new AggregateViewHolder(view);
            } else {
                view = AppLog.inflateView(parent, 2131493053, parent, false);
                return new SingleStoreViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OrderItem item = data.get(position);

            // Dispatch goes by holder class rather than view type; both agree because
            // onCreateViewHolder pairs each type with one holder class.
            if (holder instanceof AggregateViewHolder) {
                bindAggregateViewHolder((AggregateViewHolder) holder, item);
            } else if (holder instanceof SingleStoreViewHolder) {
                bindSingleStoreViewHolder((SingleStoreViewHolder) holder, item);
            }
        }

        private void bindSingleStoreViewHolder(SingleStoreViewHolder holder, OrderItem item) {
            String storeName = item.storeName;
            // A null or blank storeName shows the fallback label 店铺.
            if (storeName == null || storeName.trim().isEmpty()) {
                storeName = "店铺";
            }
            holder.tvStoreName.setText(storeName);

            // Two decimals after ¥ and a space, e.g. 12.5 shows as ¥ 12.50.
            holder.tvOrderAmount.setText(String.format("¥ %.2f", item.orderAmount));

            holder.tvOrderState.setText(getOrderStateText(item.orderState));

            holder.tvProductName.setText(item.productName);

            if (item.productSpec != null && !item.productSpec.isEmpty()) {
                holder.tvProductSpec.setVisibility(View.VISIBLE);
                holder.tvProductSpec.setText(item.productSpec);
            } else {
                holder.tvProductSpec.setVisibility(View.GONE);
            }
            holder.tvProductNum.setText("x" + item.productNum);

            ImageLoader.loadCategoryImage(holder.itemView.getContext(), item.productImage, holder.ivProductImage);

            setupButtonsForOrderState(holder, item);

            // The row click, like each button, goes through an OrderItemClickListener holding this
            // adapter, the item and a code. The codes 0 to 21 are all distinct across both row
            // kinds: 0 and 1 for rows, 2 to 11 for single-store buttons, 12 to 21 for aggregate
            // buttons.
            holder.itemView.setOnClickListener(new OrderItemClickListener(this, item, 0));
        }

        /**
         * Forwards a single-store row click to the item listener when one is set;
         * handleAggregateItemClick does the same for aggregate rows.
         */
        void handleSingleItemClick(OrderItem item, android.view.View v) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        /**
         * Aggregate rows have no store header of their own; store names appear in the groups added
         * below.
         */
        private void bindAggregateViewHolder(AggregateViewHolder holder, OrderItem item) {
            holder.tvOrderState.setText(getOrderStateText(item.orderState));

            holder.tvOrderAmount.setText(String.format("¥ %.2f", item.orderAmount));

            holder.tvGoodsInfo.setText("共" + item.totalGoodsNum + "件商品");

            // The points line shows only above zero, e.g. 50 gives -50积分; the member card line
            // likewise, e.g. 3.5 gives (会员卡抵扣3.50元).
            if (item.usedShopPoint > 0) {
                holder.tvPointsInfo.setVisibility(View.VISIBLE);
                holder.tvPointsInfo.setText("-" + item.usedShopPoint + "积分");
            } else {
                holder.tvPointsInfo.setVisibility(View.GONE);
            }

            if (item.memCardAmount > 0) {
                holder.tvMemCardInfo.setVisibility(View.VISIBLE);
                holder.tvMemCardInfo.setText("(会员卡抵扣" + String.format("%.2f", item.memCardAmount) + "元)");
            } else {
                holder.tvMemCardInfo.setVisibility(View.GONE);
            }

            // A recycled holder still holds the previous order's store views, so they are removed
            // before the groups are added again.
            holder.llStoreList.removeAllViews();

            if (item.childOrderGroups != null) {
                for (ChildOrderGroup group : item.childOrderGroups) {
                    addStoreGroupView(holder.llStoreList, group);
                }
            }

            setupButtonsForAggregateOrder(holder, item);

            holder.itemView.setOnClickListener(new OrderItemClickListener(this, item, 1));
        }

        void handleAggregateItemClick(OrderItem item, android.view.View v) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        /**
         * Inflates one store block, fills its product list with addProductView and appends it to
         * parent; a blank storeName shows the 店铺 fallback, as in single-store rows.
         */
        private void addStoreGroupView(LinearLayout parent, ChildOrderGroup group) {
            View storeGroupView = LayoutInflater.from(parent.getContext()).inflate(2131493080, parent, false);

            TextView tvStoreName = storeGroupView.findViewById(R.id.tv_store_name);
            LinearLayout llProductList = storeGroupView.findViewById(R.id.ll_product_list);

            String displayStoreName = group.storeName;
            if (displayStoreName == null || displayStoreName.trim().isEmpty()) {
                displayStoreName = "店铺";
            }
            tvStoreName.setText(displayStoreName);
            DebugLog.d("OrderListActivity", "addStoreGroupView: 店铺信息 - storeId=" + group.storeId +
                    ", storeName=" + group.storeName + ", displayName=" + displayStoreName);

            for (ProductItem product : group.products) {
                addProductView(llProductList, product);
            }

            parent.addView(storeGroupView);
        }

        /**
         * One product line; the spec line is hidden when specValues is null or empty, and the
         * price shows two decimals after ¥.
         */
        private void addProductView(LinearLayout parent, ProductItem product) {
            View productView = LayoutInflater.from(parent.getContext()).inflate(2131493063, parent, false);

            ImageView ivProductImage = productView.findViewById(R.id.iv_product_image);
            TextView tvProductName = productView.findViewById(R.id.tv_product_name);
            TextView tvProductSpec = productView.findViewById(R.id.tv_product_spec);
            TextView tvProductPrice = productView.findViewById(R.id.tv_product_price);
            TextView tvProductNum = productView.findViewById(R.id.tv_product_num);

            tvProductName.setText(product.goodsName);
            tvProductPrice.setText(String.format("¥%.2f", product.productShowPrice));
            tvProductNum.setText("x" + product.productNum);

            if (product.specValues != null && !product.specValues.isEmpty()) {
                tvProductSpec.setVisibility(View.VISIBLE);
                tvProductSpec.setText(product.specValues);
            } else {
                tvProductSpec.setVisibility(View.GONE);
            }

            ImageLoader.loadCategoryImage(parent.getContext(), product.productImage, ivProductImage);

            parent.addView(productView);
        }

        /**
         * All seven buttons are hidden first because holders are recycled; then orderState
         * decides. 0: delete. 10: update address, cancel and pay. 20: update address. 30: express
         * unless goodsType is 2 or 4, plus confirm receipt. 40: express with the same exception,
         * then comment unless evaluateState is 3, else delete. Any other state shows no buttons.
         */
        private void setupButtonsForOrderState(SingleStoreViewHolder holder, OrderItem item) {
            holder.btnUpdateAddress.setVisibility(View.GONE);
            holder.btnViewExpress.setVisibility(View.GONE);
            holder.btnCancelOrder.setVisibility(View.GONE);
            holder.btnDeleteOrder.setVisibility(View.GONE);
            holder.btnConfirmReceipt.setVisibility(View.GONE);
            holder.btnComment.setVisibility(View.GONE);
            holder.btnPay.setVisibility(View.GONE);

            switch (item.orderState) {
                case 0:
                    holder.btnDeleteOrder.setVisibility(View.VISIBLE);
                    holder.btnDeleteOrder.setOnClickListener(new OrderItemClickListener(this, item, 2));
                    break;

                case 30:
                    if (!hideExpressBtn(item)) {
                        holder.btnViewExpress.setVisibility(View.VISIBLE);
                        holder.btnViewExpress.setOnClickListener(new OrderItemClickListener(this, item, 3));
                    }
                    holder.btnConfirmReceipt.setVisibility(View.VISIBLE);
                    holder.btnConfirmReceipt.setOnClickListener(new OrderItemClickListener(this, item, 4));
                    break;

                case 40:
                    if (!hideExpressBtn(item)) {
                        holder.btnViewExpress.setVisibility(View.VISIBLE);
                        holder.btnViewExpress.setOnClickListener(new OrderItemClickListener(this, item, 5));
                    }
                    // evaluateState 3 swaps comment for delete; every other value, including 0 for
                    // a missing field, keeps comment.
                    if (item.evaluateState != 3) {
                        holder.btnComment.setVisibility(View.VISIBLE);
                        holder.btnComment.setOnClickListener(new OrderItemClickListener(this, item, 6));
                    } else {
                        holder.btnDeleteOrder.setVisibility(View.VISIBLE);
                        holder.btnDeleteOrder.setOnClickListener(new OrderItemClickListener(this, item, 7));
                    }
                    break;

                case 10:
                    holder.btnUpdateAddress.setVisibility(View.VISIBLE);
                    holder.btnCancelOrder.setVisibility(View.VISIBLE);
                    holder.btnPay.setVisibility(View.VISIBLE);
                    holder.btnUpdateAddress.setOnClickListener(new OrderItemClickListener(this, item, 8));
                    holder.btnCancelOrder.setOnClickListener(new OrderItemClickListener(this, item, 9));
                    holder.btnPay.setOnClickListener(new OrderItemClickListener(this, item, 10));
                    break;

                case 20:
                    holder.btnUpdateAddress.setVisibility(View.VISIBLE);
                    holder.btnUpdateAddress.setOnClickListener(new OrderItemClickListener(this, item, 11));
                    break;
            }
        }

        /**
         * Each handler below forwards to one listener when it is set and ignores the View; the
         * Repeat variants forward to the same listener as their namesakes.
         */
        void handleDeleteOrderState(OrderItem item, View v) {
            if (deleteListener != null) {
                deleteListener.onDeleteOrderClick(item);
            }
        }

        void handleViewExpressOrderState(OrderItem item, View v) {
            if (viewExpressListener != null) {
                viewExpressListener.onViewExpressClick(item);
            }
        }

        void handleConfirmReceiptOrderState(OrderItem item, View v) {
            if (confirmReceiptListener != null) {
                confirmReceiptListener.onConfirmReceiptClick(item);
            }
        }

        void handleViewExpressOrderStateRepeat(OrderItem item, View v) {
            if (viewExpressListener != null) {
                viewExpressListener.onViewExpressClick(item);
            }
        }

        void handleCommentOrderState(OrderItem item, View v) {
            if (commentListener != null) {
                commentListener.onCommentClick(item);
            }
        }

        void handleDeleteOrderStateRepeat(OrderItem item, View v) {
            if (deleteListener != null) {
                deleteListener.onDeleteOrderClick(item);
            }
        }

        void handleUpdateAddressOrderState(OrderItem item, View v) {
            if (updateAddressListener != null) {
                updateAddressListener.onUpdateAddressClick(item);
            }
        }

        void handleCancelOrderState(OrderItem item, View v) {
            if (cancelListener != null) {
                cancelListener.onCancelOrderClick(item);
            }
        }

        void handlePayOrderState(OrderItem item, View v) {
            if (payListener != null) {
                payListener.onPayClick(item);
            }
        }

        void handleUpdateAddressOrderStateRepeat(OrderItem item, View v) {
            if (updateAddressListener != null) {
                updateAddressListener.onUpdateAddressClick(item);
            }
        }

        /**
         * Same button rules as setupButtonsForOrderState, using listener codes 12 to 21 instead of
         * 2 to 11.
         */
        private void setupButtonsForAggregateOrder(AggregateViewHolder holder, OrderItem item) {
            holder.btnUpdateAddress.setVisibility(View.GONE);
            holder.btnViewExpress.setVisibility(View.GONE);
            holder.btnCancelOrder.setVisibility(View.GONE);
            holder.btnDeleteOrder.setVisibility(View.GONE);
            holder.btnConfirmReceipt.setVisibility(View.GONE);
            holder.btnComment.setVisibility(View.GONE);
            holder.btnPay.setVisibility(View.GONE);

            switch (item.orderState) {
                case 0:
                    holder.btnDeleteOrder.setVisibility(View.VISIBLE);
                    holder.btnDeleteOrder.setOnClickListener(new OrderItemClickListener(this, item, 12));
                    break;

                case 30:
                    if (!hideExpressBtn(item)) {
                        holder.btnViewExpress.setVisibility(View.VISIBLE);
                        holder.btnViewExpress.setOnClickListener(new OrderItemClickListener(this, item, 13));
                    }
                    holder.btnConfirmReceipt.setVisibility(View.VISIBLE);
                    holder.btnConfirmReceipt.setOnClickListener(new OrderItemClickListener(this, item, 14));
                    break;

                case 40:
                    if (!hideExpressBtn(item)) {
                        holder.btnViewExpress.setVisibility(View.VISIBLE);
                        holder.btnViewExpress.setOnClickListener(new OrderItemClickListener(this, item, 15));
                    }
                    if (item.evaluateState != 3) {
                        holder.btnComment.setVisibility(View.VISIBLE);
                        holder.btnComment.setOnClickListener(new OrderItemClickListener(this, item, 16));
                    } else {
                        holder.btnDeleteOrder.setVisibility(View.VISIBLE);
                        holder.btnDeleteOrder.setOnClickListener(new OrderItemClickListener(this, item, 17));
                    }
                    break;

                case 10:
                    holder.btnUpdateAddress.setVisibility(View.VISIBLE);
                    holder.btnCancelOrder.setVisibility(View.VISIBLE);
                    holder.btnPay.setVisibility(View.VISIBLE);
                    holder.btnUpdateAddress.setOnClickListener(new OrderItemClickListener(this, item, 18));
                    holder.btnCancelOrder.setOnClickListener(new OrderItemClickListener(this, item, 19));
                    holder.btnPay.setOnClickListener(new OrderItemClickListener(this, item, 20));
                    break;

                case 20:
                    holder.btnUpdateAddress.setVisibility(View.VISIBLE);
                    holder.btnUpdateAddress.setOnClickListener(new OrderItemClickListener(this, item, 21));
                    break;
            }
        }

        /**
         * Aggregate counterparts of the handlers above, with the same forwarding.
         */
        void handleDeleteAggregate(OrderItem item, View v) {
            if (deleteListener != null) {
                deleteListener.onDeleteOrderClick(item);
            }
        }

        void handleViewExpressAggregate(OrderItem item, View v) {
            if (viewExpressListener != null) {
                viewExpressListener.onViewExpressClick(item);
            }
        }

        void handleConfirmReceiptAggregate(OrderItem item, View v) {
            if (confirmReceiptListener != null) {
                confirmReceiptListener.onConfirmReceiptClick(item);
            }
        }

        void handleViewExpressAggregateRepeat(OrderItem item, View v) {
            if (viewExpressListener != null) {
                viewExpressListener.onViewExpressClick(item);
            }
        }

        void handleCommentAggregate(OrderItem item, View v) {
            if (commentListener != null) {
                commentListener.onCommentClick(item);
            }
        }

        void handleDeleteAggregateRepeat(OrderItem item, View v) {
            if (deleteListener != null) {
                deleteListener.onDeleteOrderClick(item);
            }
        }

        void handleUpdateAddressAggregate(OrderItem item, View v) {
            if (updateAddressListener != null) {
                updateAddressListener.onUpdateAddressClick(item);
            }
        }

        void handleCancelAggregate(OrderItem item, View v) {
            if (cancelListener != null) {
                cancelListener.onCancelOrderClick(item);
            }
        }

        void handlePayAggregate(OrderItem item, View v) {
            if (payListener != null) {
                payListener.onPayClick(item);
            }
        }

        void handleUpdateAddressAggregateRepeat(OrderItem item, View v) {
            if (updateAddressListener != null) {
                updateAddressListener.onUpdateAddressClick(item);
            }
        }

        /**
         * Label per orderState; 40 is labelled 交易完成 although the tab for state 40 is titled 待评价.
         */
        private String getOrderStateText(int orderState) {
            switch (orderState) {
                case 0: return "交易关闭";
                case 10: return "待付款";
                case 20: return "待发货";
                case 30: return "待收货";
                case 40: return "交易完成";
                default: return "-";
            }
        }

        /**
         * goodsType 2 or 4 hides the express button; updateAddress refuses address changes for the
         * same two values.
         */
        private boolean hideExpressBtn(OrderItem item) {
            return item.goodsType == 2 || item.goodsType ==4;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks up the single-store row's views once per holder, so binding reuses them instead of
         * searching the view tree again.
         */
        public static class SingleStoreViewHolder extends RecyclerView.ViewHolder {
            TextView tvStoreName;
            TextView tvOrderState;
            TextView tvProductName;
            TextView tvOrderAmount;
            TextView tvProductSpec;
            TextView tvProductNum;
            ImageView ivProductImage;
            AppCompatButton btnUpdateAddress;
            AppCompatButton btnViewExpress;
            AppCompatButton btnCancelOrder;
            AppCompatButton btnDeleteOrder;
            AppCompatButton btnConfirmReceipt;
            AppCompatButton btnComment;
            AppCompatButton btnPay;

            public SingleStoreViewHolder(View itemView) {
                super(itemView);
                tvStoreName = itemView.findViewById(R.id.tv_store_name);
                tvOrderState = itemView.findViewById(R.id.tv_order_state);
                tvProductName = itemView.findViewById(R.id.tv_product_name);
                tvOrderAmount = itemView.findViewById(R.id.tv_order_amount);
                tvProductSpec = itemView.findViewById(R.id.tv_product_spec);
                tvProductNum = itemView.findViewById(R.id.tv_product_num);
                btnUpdateAddress = itemView.findViewById(R.id.btn_update_address);
                btnViewExpress = itemView.findViewById(R.id.btn_view_express);
                btnCancelOrder = itemView.findViewById(R.id.btn_cancel_order);
                btnDeleteOrder = itemView.findViewById(R.id.btn_delete_order);
                btnConfirmReceipt = itemView.findViewById(R.id.btn_confirm_receipt);
                btnComment = itemView.findViewById(R.id.btn_comment);
                btnPay = itemView.findViewById(R.id.btn_pay);
                ivProductImage = itemView.findViewById(R.id.iv_product_image);
            }
        }

        /**
         * Aggregate row views; llStoreList receives one inflated store block per ChildOrderGroup
         * on each bind.
         */
        public static class AggregateViewHolder extends RecyclerView.ViewHolder {
            TextView tvOrderState;
            TextView tvOrderAmount;
            TextView tvGoodsInfo;
            TextView tvPointsInfo;
            TextView tvMemCardInfo;
            LinearLayout llStoreList;
            AppCompatButton btnUpdateAddress;
            AppCompatButton btnViewExpress;
            AppCompatButton btnCancelOrder;
            AppCompatButton btnDeleteOrder;
            AppCompatButton btnConfirmReceipt;
            AppCompatButton btnComment;
            AppCompatButton btnPay;

            public AggregateViewHolder(View itemView) {
                super(itemView);
                tvOrderState = itemView.findViewById(R.id.tv_order_state);
                tvOrderAmount = itemView.findViewById(R.id.tv_order_amount);
                tvGoodsInfo = itemView.findViewById(R.id.tv_goods_info);
                tvPointsInfo = itemView.findViewById(R.id.tv_points_info);
                tvMemCardInfo = itemView.findViewById(R.id.tv_mem_card_info);
                llStoreList = itemView.findViewById(R.id.ll_store_list);
                btnUpdateAddress = itemView.findViewById(R.id.btn_update_address);
                btnViewExpress = itemView.findViewById(R.id.btn_view_express);
                btnCancelOrder = itemView.findViewById(R.id.btn_cancel_order);
                btnDeleteOrder = itemView.findViewById(R.id.btn_delete_order);
                btnConfirmReceipt = itemView.findViewById(R.id.btn_confirm_receipt);
                btnComment = itemView.findViewById(R.id.btn_comment);
                btnPay = itemView.findViewById(R.id.btn_pay);
            }
        }
    }
}
