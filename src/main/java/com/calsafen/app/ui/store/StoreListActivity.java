/*
 * Shows a paged list of stores, loading PAGE_SIZE stores per request from the store list API with
 * an empty keyword, and opens a store or a product page on tap. onCreate builds the views and
 * starts the first load. Later loads come from the scroll listener when the last row comes into
 * view, and from triggerRefresh. Every load goes through loadStoreList, which shares currentPage,
 * isLoading and hasMoreData with its callback. isLoading blocks a second request until the reply
 * or failure arrives, and hasMoreData stops paging once the server answers with a non-200 code.
 */
package com.calsafen.app.ui.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import base.BaseActivity;

import com.calsafen.app.R;
import com.calsafen.app.adapter.StoreListAdapter;
import com.calsafen.app.api.RetrofitClient;
import com.calsafen.app.model.ApiResponse;
import com.calsafen.app.model.Store;
import com.calsafen.app.model.StoreGoodsPreview;
import com.calsafen.app.model.StoreListResponse;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreListActivity extends BaseActivity implements StoreListAdapter.OnItemClickListener {
    
    private static final String TAG = "StoreListActivity";
    /**
     * Number of stores asked for per request; it is sent as the page size together with
     * currentPage.
     */
    private static final int PAGE_SIZE = 10;
    
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private TextView tvNoMore;
    
    private StoreListAdapter adapter;
    /**
     * One-based number of the next page to request; it only advances after a reply with code 200.
     */
    private int currentPage = 1;
    /**
     * True from the moment a request is sent until its onResponse or onFailure runs, so scroll
     * events during a request do not send duplicates.
     */
    private boolean isLoading = false;
    private boolean hasMoreData = true;
    
    /**
     * Rows shown by the adapter; each page is appended here and the list is handed to the adapter
     * again afterwards.
     */
    private List<Store> storeList = new ArrayList<>();
    
    public static void start(Context context) {
        Intent intent = new Intent(context, StoreListActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_list);
        
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();

        }
        
        initViews();
        setupRecyclerView();
        loadStoreList(true);
    }
    
    private void initViews() {
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);
        tvNoMore = findViewById(R.id.tvNoMore);
        
        // The swipe gesture's listener is a CategoryClickRouter built with 3 and this activity.
        swipeRefreshLayout.setOnRefreshListener(new CategoryClickRouter(3, this));
    }
    
    /**
     * Resets paging and reloads page one. hasMoreData is set back to true before loadStoreList is
     * called because its guard returns early while hasMoreData is false, so without this a refresh
     * after the last page would do nothing.
     */
    void triggerRefresh() {
        currentPage = 1;
        hasMoreData = true;
        tvNoMore.setVisibility(View.GONE);
        loadStoreList(true);
    }

    private void setupRecyclerView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StoreListAdapter(this);
        adapter.setStoreList(storeList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    // Worked example: with 10 rows, the first visible at position 4 and 6 rows on
                    // screen, 4 + 6 >= 10, so the next page is requested.
                    // findFirstVisibleItemPosition returns -1 when nothing is shown, and the check
                    // below excludes that case.
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    
                    // Load the next page once the end of the list is visible
                    if (!isLoading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {
                        loadStoreList(false);
                    }
                }
            }
        });
    }
    
    private void loadStoreList(boolean isRefresh) {
        // Skips the call while a request is in flight or after paging has ended. A refresh only
        // gets past this point if hasMoreData was set back to true first, as triggerRefresh does.
        if (isLoading || !hasMoreData) {
            return;
        }
        
        // Empties the list before the request, so the old stores disappear while page one loads.
        if (isRefresh) {
            currentPage = 1;
            hasMoreData = true;
            tvNoMore.setVisibility(View.GONE);
            storeList.clear();
            adapter.notifyDataSetChanged();
        }
        
        isLoading = true;
        // The spinner is shown for every load, including next-page loads started by scrolling.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        
        Call<ApiResponse<StoreListResponse>> call = RetrofitClient.getApiService(this).getStoreList(currentPage, PAGE_SIZE, "");
        
        call.enqueue(new Callback<ApiResponse<StoreListResponse>>() {
            @Override
            public void onResponse(Call<ApiResponse<StoreListResponse>> call, Response<ApiResponse<StoreListResponse>> response) {
                // Both callbacks clear isLoading and the spinner first, so the next scroll or
                // refresh can start another request.
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                
                if (response.isSuccessful() && response.body() != null) {
                    ApiResponse<StoreListResponse> apiResponse = response.body();
                    if (apiResponse.getCode() == 200) {
                        StoreListResponse storeListResponse = apiResponse.getData();
                        List<Store> newStores = storeListResponse.getList();
                        
                        // isRefresh is the value passed to this loadStoreList call, so a refresh
                        // reply replaces the list instead of appending to it.
                        if (isRefresh) {
                            storeList.clear();
                        }
                        
                        if (newStores != null) storeList.addAll(newStores);
                        adapter.setStoreList(storeList);
                        // Example: after page 1 arrives, currentPage becomes 2. An empty page
                        // still advances it and leaves hasMoreData true.
                        currentPage++;
                        
                        updateEmptyView(storeList.isEmpty());
                    } else {
                        // Any non-200 code is treated as the end of the data.
                        hasMoreData = false;
                        tvNoMore.setVisibility(View.VISIBLE);
                        Toast.makeText(StoreListActivity.this, apiResponse.getMessage(), Toast.LENGTH_SHORT).show();
                        updateEmptyView(storeList.isEmpty());

                    }
                } else {
                    // An HTTP error or a missing body leaves currentPage and hasMoreData
                    // unchanged, so the next scroll asks for the same page again.
                    Toast.makeText(StoreListActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    updateEmptyView(storeList.isEmpty());
                }
            }
            
            @Override
            public void onFailure(Call<ApiResponse<StoreListResponse>> call, Throwable t) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                // A network failure works the same way: the page number is kept, so the next load
                // retries it.
                Toast.makeText(StoreListActivity.this, "网络请求失败: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                updateEmptyView(storeList.isEmpty());
            }
        });
    }
    
    /**
     * Swaps the list and the placeholder. While the list is hidden the scroll listener gets no
     * events, so only a refresh can load again.
     */
    private void updateEmptyView(boolean isEmpty) {
        if (emptyView != null) {
            if (isEmpty) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onItemClick(Store store) {
        // Opens NormalStoreActivity for the tapped store's ID.
        NormalStoreActivity.start(this, store.getStoreId());
    }
    
    @Override
    public void onGoodsClick(StoreGoodsPreview goods) {
        // Opens the product page for the preview item's goods ID, passing "store_list" as both
        // source strings and null for the two other arguments.
        ProductDetailActivity.startWithSource(this, goods.getGoodsId(), null, null, "store_list", "store_list");
    }
}
