/*
 * Shows the signed-in user's product browsing history as a paged, pull-to-refresh list and can
 * empty that history on the server. Each request reads the token and random value stored in the
 * "login_info" preferences. It sends a bearer token plus an access-check header built from the
 * random value and the request path. List responses arrive on OkHttp threads and are applied on
 * the UI thread by HistoryPageCallback, which replaces or appends historyGroups, advances
 * currentPage and recomputes hasMoreData. The isLoading flag keeps the initial load, pull
 * refreshes and scroll paging from overlapping.
 */
package com.calsafen.app.ui.mine;

import base.BaseActivity;

import util.AppLog;

import app.common.CipherUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.calsafen.app.R;
import com.calsafen.app.adapter.HistoryAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.HistoryGroup;
import com.calsafen.app.model.HistoryItem;
import com.calsafen.app.model.HistoryResponse;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的足迹页面
 */
public class HistoryActivity extends BaseActivity implements HistoryAdapter.OnItemClickListener {
    
    private static final String TAG = "HistoryActivity";
    /**
     * Used both as the pageSize query value and inside the path string given to the access check,
     * so changing it changes the sent query and the checked path together.
     */
    private static final int PAGE_SIZE = 10;
    
    // 视图组件
    private ImageView ivBack;
    /**
     * Optional in the layout: every use is null-checked, so the screen still works if this view id
     * is absent.
     */
    private View cardClear;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextView tvClear;
    
    // 数据管理
    private HistoryAdapter adapter;
    /**
     * Passed to the adapter in setupRecyclerView and afterwards only cleared or appended in place,
     * never reassigned. Every change is followed by notifyDataSetChanged, and updateEmptyView
     * decides visibility from its size.
     */
    private List<HistoryGroup> historyGroups = new ArrayList<>();
    /**
     * One client serves both the list and clear requests; calls are enqueued, so their callbacks
     * run on OkHttp background threads rather than the UI thread.
     */
    private OkHttpClient client = new OkHttpClient();
    
    // 分页参数
    private int currentPage = 1;
    /**
     * currentPage is the next 1-based page to request and only advances after a successful page.
     * isLoading is true from enqueueing a list request until its callback runs on the UI thread.
     * hasMoreData stops scroll paging once the server's pagination says the last page was reached.
     */
    private boolean isLoading = false;
    private boolean hasMoreData = true;
    
    /**
     * Order matters: views must be found before setupRecyclerView uses recyclerView, and the
     * adapter must exist before the first load's response calls notifyDataSetChanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bumptech.glide.e_2.o(TAG, "onCreate: 我的足迹页面开始创建");
        
        setContentView(R.layout.activity_history);
        
        com.bumptech.glide.e_2.o(TAG, "onCreate: 开始初始化视图");
        initViews();
        
        com.bumptech.glide.e_2.o(TAG, "onCreate: 开始设置RecyclerView");
        setupRecyclerView();
        
        com.bumptech.glide.e_2.o(TAG, "onCreate: 开始加载足迹数据");
        loadHistoryData(true);
        
        com.bumptech.glide.e_2.o(TAG, "onCreate: 我的足迹页面创建完成");
    }
    
    private void initViews() {
        com.bumptech.glide.e_2.o(TAG, "initViews: 开始初始化视图组件");
        ivBack = findViewById(R.id.iv_back);
        cardClear = findViewById(R.id.card_clear);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        recyclerView = findViewById(R.id.recycler_view_history);
        emptyView = findViewById(R.id.empty_view);
        com.bumptech.glide.e_2.o(TAG, "initViews: 视图组件初始化完成");
        
        // 设置返回按钮
        com.bumptech.glide.e_2.o(TAG, "initViews: 设置返回按钮点击事件");
        ivBack.setOnClickListener(new HistoryClickListener(this, 0));
        
        // 设置清空功能（标题栏与悬浮按钮）
        com.bumptech.glide.e_2.o(TAG, "initViews: 设置清空按钮点击事件（标题栏与悬浮按钮）");
        View.OnClickListener clearClick = new HistoryClickListener(this, 1);
        if (cardClear != null) {
            cardClear.setOnClickListener(clearClick);
        }
        
        // 设置下拉刷新
        com.bumptech.glide.e_2.o(TAG, "initViews: 设置下拉刷新监听器");
        // A pull gesture reloads from page 1; the spinner is turned off by whichever path ends the
        // load: missing login, request failure or response.
        swipeRefreshLayout.setOnRefreshListener(this::onRefreshTriggered);
        
        com.bumptech.glide.e_2.o(TAG, "initViews: 视图初始化完成");
    }
    
    private void setupRecyclerView() {
        adapter = new HistoryAdapter(this, historyGroups);
        adapter.setOnItemClickListener(this);
        
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        com.bumptech.glide.e_2.o(TAG, "setupRecyclerView: 初始化完成，historyGroups引用: " + historyGroups.hashCode());

        // 添加滚动监听器实现分页加载
        com.bumptech.glide.e_2.o(TAG, "setupRecyclerView: 添加滚动监听器");
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                
                // Only asks for the next page when no list request is in flight and the last
                // response reported more data. The trigger fires near the end: with 10 items,
                // first visible position 5 and 3 visible, 5 + 3 = 8 >= 10 - 2, so loading starts.
                // onScrolled fires many times per gesture, so isLoading is what prevents duplicate
                // requests for one page.
                if (!isLoading && hasMoreData) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    
                    // 当滚动到倒数第2个item时开始加载下一页
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 2) {
                        AppLog.logWithValue(new StringBuilder("滚动监听: 触发分页加载，visibleItemCount=")
                                .append(visibleItemCount).append(", totalItemCount=").append(totalItemCount)
                                .append(", firstVisibleItemPosition="), firstVisibleItemPosition, TAG);
                        loadHistoryData(false);
                    }
                }
            }
        });
    }
    
    /**
     * Single entry point for the first load, pull refresh (isRefresh true) and scroll paging
     * (false). It returns at once while a request is in flight, so a refresh started during a page
     * load is dropped rather than queued.
     */
    private void loadHistoryData(boolean isRefresh) {
        if (isLoading) {
            return;
        }

        com.bumptech.glide.e_2.o(TAG, "开始加载足迹数据, refresh: " + isRefresh);
        
        // 获取认证信息
        SharedPreferences preferences = getSharedPreferences("login_info", MODE_PRIVATE);
        // authInfo holds a JSON string; malformed JSON is only logged, which leaves token and
        // random empty so the login check below stops the request.
        String authInfo = preferences.getString("authInfo", "");
        String accessToken = "";
        String random = "";
        
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authJson = new JSONObject(authInfo);
                accessToken = authJson.optString("access_token", "");
                random = authJson.optString("random", "");
                com.bumptech.glide.e_2.o(TAG, "获取到认证信息: token存在=" + !accessToken.isEmpty() + ", random存在=" + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }
        
        // Returns before isLoading is set, so later attempts are not blocked. The spinner is
        // stopped here because no callback will run to stop it.
        if (accessToken.isEmpty() || random.isEmpty()) {
            com.bumptech.glide.e_2.o(TAG, "未检测到登录信息");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        // 重置分页参数
        if (isRefresh) {
            // A refresh restarts at page 1 and re-enables paging, but the shown list is only
            // cleared once the response arrives, so old content stays visible meanwhile.
            currentPage = 1;
            hasMoreData = true;
            com.bumptech.glide.e_2.o(TAG, "重置分页参数: currentPage=1, hasMoreData=true");
        }
        
        // Set only after the login check passes and just before enqueueing; both callback paths
        // reset it on the UI thread.
        isLoading = true;
        com.bumptech.glide.e_2.o(TAG, "设置isLoading=true");

        // 构建请求参数
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // This query-bearing path is the string passed to buildAccessCheck and the log. The sent
        // URL is built separately from fullUrl with HttpUrl, which adds the same two parameters in
        // the same order. For example, page 2 yields list?current=2&pageSize=10 in both.
        String apiPath = "/v3/member/front/productLookLog/list?current=" + currentPage + "&pageSize=" + PAGE_SIZE;
        String fullUrl = baseUrl + "/v3/member/front/productLookLog/list";
        com.bumptech.glide.e_2.o(TAG, "请求URL: " + baseUrl + apiPath);
        
        // 构建带分页参数的请求URL
        HttpUrl.Builder urlBuilder = HttpUrl.get(fullUrl)
            .newBuilder();
        urlBuilder.addQueryParameter("current", String.valueOf(currentPage));
        urlBuilder.addQueryParameter("pageSize", String.valueOf(PAGE_SIZE));
        com.bumptech.glide.e_2.o(TAG, "请求参数: current=" + currentPage + ", pageSize=" + PAGE_SIZE);
        
        // Computed from the stored random value and apiPath, including its query part.
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
        com.bumptech.glide.e_2.o(TAG, "生成accessCheck完成");
        
        Request.Builder requestbuilder = new Request.Builder();
        requestbuilder.url(urlBuilder.build());
        requestbuilder.addHeader("accept", "*/*");
        requestbuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestbuilder.addHeader("access-check", accessCheck);
        requestbuilder.addHeader("authorization", "Bearer " + accessToken);
        requestbuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");

        Request request = requestbuilder.build();
        com.bumptech.glide.e_2.o(TAG, "请求足迹列表: " + urlBuilder.build());
        
        // isRefresh is captured in the callback, so the response handler knows whether to replace
        // or append even though currentPage may change before it runs.
        client.newCall(request).enqueue(new HistoryPageCallback(isRefresh));
    }
    
    /**
     * 足迹列表请求的回调
     */
    class HistoryPageCallback implements Callback {
        /**
         * Fixed when the request is made; decides whether the list is replaced or appended when
         * this response arrives.
         */
        private final boolean isRefresh;

        HistoryPageCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Runs on an OkHttp thread; isLoading, the spinner and the Toast are touched only
            // inside runOnUiThread.
            Log.e(TAG, "请求足迹列表失败", e);
            runOnUiThread(() -> handleFailure(e));
        }
        
        /**
         * Resets isLoading so the user can retry by scrolling or pulling. currentPage is not
         * advanced, so the retry asks for the same page.
         */
        private void handleFailure(IOException e) {
            isLoading = false;
            com.bumptech.glide.e_2.o(TAG, "设置isLoading=false");
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            Toast.makeText(HistoryActivity.this, "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String responseBody;
            try {
                // Reads the whole body on this background thread; a read error is routed to
                // onFailure, so isLoading is still reset and the spinner stopped.
                responseBody = response.body() != null ? response.body().string() : "";
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            AppLog.logJoined("足迹列表响应: ", responseBody, TAG);
            runOnUiThread(new SwitchRunnable(this, response, responseBody, isRefresh));
        }
        
        /**
         * Resets isLoading and the spinner first, unconditionally, so every outcome below (HTTP
         * error, non-200 state, parse failure) leaves the screen ready for another attempt.
         */
        void handleResponse(Response response, String responseBody, boolean isRefresh) {
            isLoading = false;
            com.bumptech.glide.e_2.o(TAG, "设置isLoading=false");
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            
            if (response.isSuccessful()) {
                try {
                    Gson gson = new Gson();
                    HistoryResponse historyResponse = gson.fromJson(responseBody, HistoryResponse.class);
                    com.bumptech.glide.e_2.o(TAG, "解析后的响应数据: " + historyResponse);
                    
                    // Success needs both an HTTP 2xx status and a body state of 200. Any other
                    // state shows the server's msg, and a null parse result shows a fixed message
                    // instead.
                    if (historyResponse != null && historyResponse.getState() == 200) {
                        HistoryResponse.HistoryData historyData = historyResponse.getData();
                        if (historyData != null && historyData.getList() != null) {
                            List<HistoryGroup> newGroups = historyData.getList();
                            com.bumptech.glide.e_2.o(TAG, "获取到 " + newGroups.size() + " 个分组");
                            
                            // A refresh replaces the old list only now that new data is in hand; a
                            // paged load appends to what is already shown.
                            if (isRefresh) {
                                historyGroups.clear();
                                com.bumptech.glide.e_2.o(TAG, "清空现有数据");
                            }
                            historyGroups.addAll(newGroups);
                            com.bumptech.glide.e_2.o(TAG, "添加新数据，当前总数: " + historyGroups.size());
                            adapter.notifyDataSetChanged();
                            updateEmptyView();

                            // 更新分页信息
                            if (historyData.getPagination() != null) {
                                int total = historyData.getPagination().getTotal();
                                int current = historyData.getPagination().getCurrent();
                                int pageSize = historyData.getPagination().getPageSize();
                                
                                // Uses the page number echoed by the server, not currentPage.
                                // current 2, pageSize 10, total 25 gives 20 < 25, so there is
                                // more. current 3 gives 30 < 25, false, so scroll paging stops.
                                // Without pagination in the body, hasMoreData keeps its previous
                                // value.
                                hasMoreData = (current * pageSize) < total;
                                com.bumptech.glide.e_2.o(TAG, "分页信息: current=" + current + ", pageSize=" + pageSize + ", total=" + total + ", hasMoreData=" + hasMoreData);
                            }
                            
                            // 加载成功后增加页码
                            currentPage++;
                            // The page number is advanced only on this path; empty data, error
                            // states and failures leave it unchanged, so the same page is
                            // requested next time.
                            com.bumptech.glide.e_2.o(TAG, "增加页码: currentPage=" + currentPage);
                        } else {
                            // With no list in the body, the page does not advance and hasMoreData
                            // is untouched. On a refresh the old list is not cleared in this case.
                            com.bumptech.glide.e_2.o(TAG, "响应数据为空");
                            // 根据当前数据刷新空状态视图
                            updateEmptyView();
                        }
                    } else {
                        String errorMsg = historyResponse != null ? historyResponse.getMsg() : "未知错误";
                        Log.e(TAG, "API返回错误: " + errorMsg);
                        Toast.makeText(HistoryActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "解析响应数据失败", e);
                    Toast.makeText(HistoryActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                int code = response.code();
                AppLog.logErrorWithValue(new StringBuilder("HTTP请求失败: "), code, TAG);
                Toast.makeText(HistoryActivity.this, "请求失败: " + code, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Asks the server to empty the history, using the same credential check as the list request.
     * It sets no in-flight flag and touches no spinner, so each confirmation sends its own
     * request.
     */
    private void clearHistory() {
        com.bumptech.glide.e_2.o(TAG, "clearHistory: 开始清空足迹");
        
        // 获取认证信息
        SharedPreferences preferences = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = preferences.getString("authInfo", "");
        String accessToken = "";
        String random = "";
        
        com.bumptech.glide.e_2.o(TAG, "clearHistory: 获取认证信息，authInfo存在=" + !authInfo.isEmpty());
        
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authJson = new JSONObject(authInfo);
                accessToken = authJson.optString("access_token", "");
                random = authJson.optString("random", "");
                com.bumptech.glide.e_2.o(TAG, "clearHistory: 解析认证信息成功，token存在=" + !accessToken.isEmpty() + ", random存在=" + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "clearHistory: 解析authInfo失败", e);
            }
        }
        
        if (accessToken.isEmpty() || random.isEmpty()) {
            Log.w(TAG, "clearHistory: 认证信息不完整，无法清空足迹");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 构建请求参数
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String apiPath = "/v3/member/front/productLookLog/empty";
        String fullUrl = baseUrl + apiPath;
        // The access check here takes only the bare path, because this request carries no query
        // parameters.
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
        
        Request.Builder requestbuilder = new Request.Builder();
        // No method is set on the builder, so OkHttp sends this as a GET.
        requestbuilder.url(fullUrl);
        requestbuilder.addHeader("accept", "*/*");
        requestbuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestbuilder.addHeader("access-check", accessCheck);
        requestbuilder.addHeader("authorization", "Bearer " + accessToken);
        requestbuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");

        Request request = requestbuilder.build();
        com.bumptech.glide.e_2.o(TAG, "清空足迹请求: " + fullUrl);
        
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "清空足迹失败", e);
                runOnUiThread(() -> handleFailure(e));
            }
            
            private void handleFailure(IOException e) {
                Toast.makeText(HistoryActivity.this, "清空失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the background thread; only the response and the string are
                // passed to the UI thread.
                String responseBody = response.body() != null ? response.body().string() : "";
                AppLog.logJoined("清空足迹响应: ", responseBody, TAG);
                runOnUiThread(() -> handleResponse(response, responseBody));
            }
            
            private void handleResponse(Response response, String responseBody) {
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int state = jsonObject.optInt("state", -1);
                        String msg = jsonObject.optString("msg", "");
                        
                        // The local list is emptied only after the server confirms with state 200.
                        // A missing state reads as -1 and takes the failure branch, showing msg,
                        // which is empty if absent.
                        if (state == 200) {
                            com.bumptech.glide.e_2.o(TAG, "clearHistory: 清空足迹成功");
                            // 显示成功提示
                            Toast.makeText(HistoryActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                            
                            // 清空本地数据并刷新界面
                            historyGroups.clear();
                            // After the list is emptied, updateEmptyView shows the empty state and
                            // hides the clear button.
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                            com.bumptech.glide.e_2.o(TAG, "clearHistory: 界面更新完成");
                        } else {
                            Log.w(TAG, "clearHistory: 清空足迹失败，state=" + state + ", msg=" + msg);
                            Toast.makeText(HistoryActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "解析清空响应失败", e);
                        Toast.makeText(HistoryActivity.this, "操作失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(HistoryActivity.this, "请求失败: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Switches between the empty state and the list based on historyGroups' size. The clear button
     * is hidden when the list is empty, so clearing is only offered when there is something to
     * clear. It runs after each successful load, an empty response and a successful clear.
     */
    private void updateEmptyView() {
        com.bumptech.glide.e_2.o(TAG, "updateEmptyView: 更新空状态视图，historyGroups.size=" + historyGroups.size());
        if (historyGroups.isEmpty()) {
            com.bumptech.glide.e_2.o(TAG, "updateEmptyView: 显示空状态页面");
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if (cardClear != null) {
                cardClear.setVisibility(View.GONE);
            }
        } else {
            com.bumptech.glide.e_2.o(TAG, "updateEmptyView: 显示数据列表");
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (cardClear != null) {
                cardClear.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Adapter click callback; both ids are turned into strings with String.valueOf before opening
     * the product detail screen with "history" as the source.
     */
    @Override
    public void onItemClick(HistoryItem item) {
        com.bumptech.glide.e_2.o(TAG, "onItemClick: 用户点击商品");
        com.bumptech.glide.e_2.o(TAG, "onItemClick: 商品名称=" + item.getGoodsName());
        com.bumptech.glide.e_2.o(TAG, "onItemClick: 商品ID=" + item.getGoodsId());
        com.bumptech.glide.e_2.o(TAG, "onItemClick: 产品ID=" + item.getProductId());
        com.bumptech.glide.e_2.o(TAG, "onItemClick: 价格=" + item.getProductPrice());
        
        // 跳转到商品详情页
        ProductDetailActivity.startWithSource(this, String.valueOf(item.getGoodsId()), 
                null, String.valueOf(item.getProductId()), "history", "history");
        
        com.bumptech.glide.e_2.o(TAG, "onItemClick: 跳转到商品详情页");
    }
    
    /**
     * Closes this screen; enqueued calls are not cancelled here.
     */
    void onBackClicked(View view) {
        com.bumptech.glide.e_2.o(TAG, "返回按钮被点击，关闭页面");
        finish();
    }

    /**
     * Clearing takes two steps: this only opens the confirmation dialog, and the request is sent
     * from onClearConfirmed.
     */
    void onClearClicked(View view) {
        com.bumptech.glide.e_2.o(TAG, "清空按钮被点击，显示确认对话框");
        showClearDialog();
    }

    /**
     * Bound as the swipe refresh listener; passing true makes pagination restart at page 1.
     */
    void onRefreshTriggered() {
        com.bumptech.glide.e_2.o(TAG, "用户触发下拉刷新");
        loadHistoryData(true);
    }

    /**
     * The negative button only logs; AlertDialog dismisses itself after either button is pressed.
     */
    private void showClearDialog() {
        com.bumptech.glide.e_2.o(TAG, "showClearDialog: 显示清空确认对话框");
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定要清空浏览足迹吗？")
                .setPositiveButton("确定", new MineDialogClickListener(1, this))
                .setNegativeButton("取消", HistoryActivity::onClearCancelled)
                .show();
    }

    /**
     * Runs after the user confirms; clearHistory re-checks the stored login before sending
     * anything.
     */
    void onClearConfirmed(DialogInterface dialog, int which) {
        com.bumptech.glide.e_2.o(TAG, "用户确认清空足迹");
        clearHistory();
    }

    /**
     * Static because it uses no instance state; it only logs the cancellation.
     */
    private static void onClearCancelled(DialogInterface dialog, int which) {
        com.bumptech.glide.e_2.o(TAG, "用户取消清空足迹");
    }
}
