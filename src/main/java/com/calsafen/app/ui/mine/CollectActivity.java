/*
 * Shows the signed-in user's followed products as a paged list, with pull-to-refresh and loading
 * of more pages as the user scrolls. onCreate binds the views, gives the adapter the collectItems
 * list and requests page one. Pull-to-refresh and the scroll listener also call loadCollectData,
 * which reads the saved token and random value, sends an authorized GET through OkHttp and applies
 * the reply on the UI thread. currentPage, hasMoreData and isLoading are the paging state shared
 * by these three paths, and the response handler changes collectItems in place before notifying
 * the adapter. Tapping an item opens the product detail screen.
 */
package com.calsafen.app.ui.mine;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.Request;
import base.BaseActivity;
import app.common.CipherUtils;
import util.LogHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.calsafen.app.R;
import com.calsafen.app.adapter.CollectAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.CollectItem;
import com.calsafen.app.model.CollectResponse;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity implements CollectAdapter.OnItemClickListener {

    private static final String TAG = "CollectActivity";

    private ImageView ivBack;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private CollectAdapter adapter;
    /**
     * Only changed on the UI thread inside the response handler and never reassigned, so the list
     * handed to the adapter in setupRecyclerView is the one that gets filled.
     */
    private List<CollectItem> collectItems = new ArrayList<>();
    /**
     * Calls are enqueued rather than executed, so both callbacks below run off the main thread.
     */
    private OkHttpClient client = new OkHttpClient();

    
    /**
     * Page index starting at 1, sent as the current query parameter; it is reset to 1 on refresh
     * and advanced only after a full page arrives.
     */
    private int currentPage = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * Set just before a request is enqueued and cleared only on the UI thread when its callback
     * finishes, so onCreate, the refresh gesture and the scroll listener never run overlapping
     * requests.
     */
    private boolean isLoading = false;
    /**
     * Set to false once a page returns fewer than PAGE_SIZE items, which stops the scroll listener
     * from asking for more until a refresh sets it back to true.
     */
    private boolean hasMoreData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        // initViews must run first because setupRecyclerView and loadCollectData both use the
        // views it looks up.
        initViews();
        setupRecyclerView();
        loadCollectData(true); // 初始加载第一页数据
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.empty_view);

        ivBack.setOnClickListener(v -> finish());
        
        // 设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(() -> loadCollectData(true));
    }

    private void setupRecyclerView() {
        adapter = new CollectAdapter(this, collectItems);
        adapter.setOnItemClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        
        // 调试：检查收藏列表引用
        e_2.o(TAG, "setupRecyclerView: 初始化完成，collectItems引用: " + collectItems.hashCode());
        
        // 添加滚动监听器，支持分页加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                
                // 当滚动到倒数第2个item时，开始加载下一页
                if (!isLoading && hasMoreData) {
                    // Fires when the last visible row is within two rows of the end, e.g. 5
                    // visible rows starting at position 4 with 10 items gives 9 >= 8, so the next
                    // page is requested.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount - 2) {
                        loadCollectData(false);
                    }
                }
            }
        });
    }

    /**
     * 加载收藏数据
     * @param isRefresh 是否是下拉刷新
     */
    void loadCollectData(boolean isRefresh) {
        // A refresh gesture made while a page is still loading is dropped here; its spinner is
        // stopped by the callback of the request already running.
        if (isLoading) return;
        
        e_2.o(TAG, "开始加载收藏数据, refresh: " + isRefresh);
        
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = sharedPreferences.getString("authInfo", "");
        String token = "";
        String random = "";
        
        // An empty or malformed authInfo leaves token and random empty, so the not-logged-in
        // branch below handles it.
        if (!authInfo.isEmpty()) {
            try {
                org.json.JSONObject authJson = new org.json.JSONObject(authInfo);
                token = authJson.optString("access_token", "");
                random = authJson.optString("random", "");
                e_2.o(TAG, "获取到认证信息: token存在=" + !token.isEmpty() + ", random存在=" + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }
        
        // Returns before isLoading is set, so a later attempt after signing in is not blocked.
        if (token.isEmpty() || random.isEmpty()) {
            e_2.o(TAG, "未检测到登录信息");
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            
            // 停止下拉刷新动画
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        // Only a refresh rewinds paging; a load-more keeps the currentPage left by the previous
        // full page.
        if (isRefresh) {
            currentPage = 1;
            hasMoreData = true;
            e_2.o(TAG, "重置分页参数: currentPage=1, hasMoreData=true");
        }
        
        isLoading = true;
        e_2.o(TAG, "设置isLoading=true");

        final String baseUrl = Config.getInstance().getEnvProperty("base.url");
        final String listPath = "/v3/member/front/followProduct/list";
        // Carries the same current and pageSize values, in the same order, as the query added to
        // the builder below; it is used only as input to the access-check value, not as the
        // request URL.
        final String requestPath = listPath + "?current=" + currentPage + "&pageSize=" + PAGE_SIZE;
        e_2.o(TAG, "请求URL: " + baseUrl + requestPath);
        
        // 尝试使用GET请求和查询参数
        HttpUrl.Builder builder = HttpUrl.get(baseUrl + listPath).newBuilder();
        
        // 添加分页参数
        builder.addQueryParameter("current", String.valueOf(currentPage));
        builder.addQueryParameter("pageSize", String.valueOf(PAGE_SIZE));
        e_2.o(TAG, "请求参数: current=" + currentPage + ", pageSize=" + PAGE_SIZE);
        
        // Derived from the stored random value and requestPath, so it is rebuilt on every call as
        // currentPage changes.
        String accessCheck = CipherUtils.buildAccessCheck(random, requestPath);
        e_2.o(TAG, "已生成accessCheck");
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + token);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        Request request = requestBuilder.build();

        e_2.o(TAG, "请求收藏列表: " + builder.build().toString());
        
        // 异步调用
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "请求收藏列表失败", e);
                // Paging state and views are touched only on the UI thread; a failed load-more
                // leaves currentPage unchanged, so the next scroll asks for the same page again.
                runOnUiThread(() -> {
                    isLoading = false;
                    e_2.o(TAG, "设置isLoading=false");
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    Toast.makeText(CollectActivity.this, "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String bodyStr;
                try {
                    // The body is read on the OkHttp thread, because string() does I/O; a read
                    // error is sent through onFailure so isLoading and the spinner are reset the
                    // same way.
                    bodyStr = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                LogHelper.logWithPrefix("收藏列表响应: ", bodyStr, TAG);
                
                runOnUiThread(() -> {
                    // Cleared before any branch, including parse errors and HTTP errors, so every
                    // finished response lets the next load start.
                    isLoading = false;
                    e_2.o(TAG, "设置isLoading=false");
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    
                    if (response.isSuccessful()) {
                        try {
                            Gson gson = new Gson();
                            CollectResponse collectResponse = gson.fromJson(bodyStr, CollectResponse.class);
                            
                            e_2.o(TAG, "解析后的响应数据: " + collectResponse);
                            
                            // Both state 200 and a non-null data are required; a body that Gson
                            // maps to null ends in the catch below with the parse-failure toast.
                            if (collectResponse.getState() == 200 && collectResponse.getData() != null) {
                                // 获取新加载的数据
                                List<CollectItem> newItems = collectResponse.getData().getList();
                                e_2.o(TAG, "新加载的收藏项数量: " + (newItems != null ? newItems.size() : 0));
                                
                                e_2.o(TAG, "当前collectItems引用: " + collectItems.hashCode());
                                
                                if (isRefresh) {
                                    // 刷新，清空原数据
                                    collectItems.clear();
                                    e_2.o(TAG, "清空现有数据，当前列表大小: " + collectItems.size());
                                    // 只有当有数据时才添加
                                    if (newItems != null && !newItems.isEmpty()) {
                                        collectItems.addAll(newItems);
                                        e_2.o(TAG, "添加新数据后，列表大小: " + collectItems.size());
                                        // 刷新时使用notifyDataSetChanged确保所有视图都更新
                                        adapter.notifyDataSetChanged();
                                        e_2.o(TAG, "调用adapter.notifyDataSetChanged()完成");
                                    }
                                } else {
                                    // 加载更多，追加数据
                                    if (newItems != null && !newItems.isEmpty()) {
                                        // With 10 items already shown and 10 new ones, this
                                        // notifies an insert of 10 rows starting at position 10,
                                        // so the existing rows are not rebound.
                                        int startPosition = collectItems.size();
                                        collectItems.addAll(newItems);
                                        adapter.notifyItemRangeInserted(startPosition, newItems.size());
                                    }
                                }
                                
                                // 检查是否还有更多数据
                                if (newItems != null && newItems.size() >= PAGE_SIZE) {
                                    currentPage++;
                                    e_2.o(TAG, "更新currentPage=" + currentPage);
                                } else {
                                    hasMoreData = false;
                                    e_2.o(TAG, "无更多数据, hasMoreData=false");
                                }
                                
                                e_2.o(TAG, "准备更新UI，当前collectItems大小: " + collectItems.size());
                                
                                // Runs after both refresh and load-more, so the empty placeholder
                                // always follows the current list size.
                                updateEmptyView();
                                e_2.o(TAG, "updateEmptyView()调用完成");
                            } else {
                                e_2.o(TAG, "响应状态异常: state=" + collectResponse.getState() + ", msg=" + collectResponse.getMsg());
                                
                                // Either state 259 or exactly that msg text counts as an expired
                                // login: all of login_info is erased and the screen closes.
                                if (collectResponse.getState() == 259 || "未授权".equals(collectResponse.getMsg())) {
                                    // token无效，清空登录信息
                                    e_2.o(TAG, "token无效或未授权，清空登录信息");
                                    sharedPreferences.edit().clear().apply();
                                    Toast.makeText(CollectActivity.this, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    String msg = collectResponse.getMsg();
                                    Toast.makeText(CollectActivity.this, msg != null ? msg : "加载失败", Toast.LENGTH_SHORT).show();
                                    
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "解析收藏列表响应失败", e);
                            Toast.makeText(CollectActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
                            
                        }
                    } else {
                        // For a non-2xx HTTP code, the code is shown in the toast and the paging
                        // state is kept, so the same page can be tried again.
                        StringBuilder statusBuilder = new StringBuilder("响应状态码: ");
                        LogHelper.appendAndLog(statusBuilder, response.code(), TAG);
                        String msg = "加载失败";
                        msg = msg + ": " + response.code();
                        Toast.makeText(CollectActivity.this, msg, Toast.LENGTH_SHORT).show();
                        
                    }
                });
            }
        });
    }

    /**
     * 更新空状态视图
     */
    private void updateEmptyView() {
        // Called only after a successful page, so after an error the previous visibility stays as
        // it was.
        e_2.o(TAG, "updateEmptyView: collectItems.size()=" + collectItems.size());
        // The swipe layout stays shown when empty, so pull-to-refresh still works.
        if (collectItems.isEmpty()) {
            e_2.o(TAG, "显示空状态视图");
            emptyView.setVisibility(View.VISIBLE);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
        } else {
            e_2.o(TAG, "显示RecyclerView，隐藏空状态视图");
            emptyView.setVisibility(View.GONE);
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setVisibility(View.VISIBLE);
            }
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(CollectItem item) {
        // 跳转到商品详情页面
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // The goods id is passed, as a string under both key names, only when it is positive;
        // productId and source are always sent.
        if (item.getGoodsId() > 0) {
            String goodsIdStr = String.valueOf(item.getGoodsId());
            // 同时携带 goods_id 和 goodsId
            intent.putExtra("goods_id", goodsIdStr);
            intent.putExtra("goodsId", goodsIdStr);
        }
        // 添加料号信息
        intent.putExtra("productId", String.valueOf(item.getProductId()));
        // 标记来源为收藏列表
        intent.putExtra("source", "collect");
        startActivity(intent);
    }

}
