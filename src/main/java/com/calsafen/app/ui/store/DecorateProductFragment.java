/*
 * Shows one store's goods in a two-column grid and loads them page by page from the goods-list
 * endpoint. Requests are filtered by store, an optional in-store label and a search keyword, and
 * ordered by the selected sort tab. loadProducts is the single entry for requests: a refresh
 * resets to page 1, and reaching the bottom of the grid asks for the current page. The isLoading
 * flag allows one request at a time. It is set here and cleared by the DecorateProductFragment$1
 * callback through the static accessors, which also replace or append goods and advance
 * currentPage.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.HttpUrl;
import okhttp3.Request;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.decorate.GoodsRecommendItem;

import java.util.ArrayList;
import java.util.List;

public class DecorateProductFragment extends Fragment  {
    private static final String TAG = "DecorateProductFragment";
    private static final String ARG_STORE_ID = "store_id";
    private static final String ARG_SEARCH_KEYWORD = "search_keyword";

    private RecyclerView recyclerView;
    private GoodsDecorateStoreAdapter goodsAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EditText etSearch;
    private TextView tabComprehensive, tabSales, tabPrice, tabPopularity;
    private ImageView ivPriceArrow;

    private String storeId;
    private String keyword;
    private List<GoodsRecommendItem.GoodsItem> goodsList = new ArrayList<>();

    /**
     * Values sent as the sort query parameter; both price constants select the same tab and differ
     * only in arrow and sent value.
     */
    private static final int SORT_COMPREHENSIVE = 0;
    private static final int SORT_SALES = 2;
    private static final int SORT_PRICE_ASC = 3;
    private static final int SORT_PRICE_DESC = 4;
    private static final int SORT_POPULARITY = 5;

    private int currentSort = SORT_COMPREHENSIVE;

    private OkHttpClient client = new OkHttpClient();
    /**
     * Latest enqueued request, kept so updateKeyword can cancel it.
     */
    private Call productsCall;
    /**
     * 1-based page number that the next request sends as current; set to 1 on refresh and advanced
     * by the callback after a page arrives.
     */
    private int currentPage = 1;
    /**
     * True from the moment a request is built until one of the callback's handlers runs; while
     * true, loadProducts returns right after logging.
     */
    private boolean isLoading = false;

    /**
     * Store id and keyword travel in the arguments bundle and are read in onViewCreated, so they
     * are read again whenever the view is created again.
     */
    public static DecorateProductFragment newInstance(String storeId, String keyword) {
        DecorateProductFragment fragment = new DecorateProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STORE_ID, storeId);
        args.putString(ARG_SEARCH_KEYWORD, keyword);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_product_items, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            storeId = getArguments().getString(ARG_STORE_ID);
            keyword = getArguments().getString(ARG_SEARCH_KEYWORD);
            Log.d(TAG, "onViewCreated: storeId=" + storeId + ", keyword=" + keyword);
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The adapter keeps a reference to goodsList, not a copy, so later changes to the list
        // show in the grid once the adapter is notified.
        goodsAdapter = new GoodsDecorateStoreAdapter(getContext(), goodsList);
        recyclerView.setAdapter(goodsAdapter);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        tabComprehensive = view.findViewById(R.id.tabComprehensive);
        tabSales = view.findViewById(R.id.tabSales);
        tabPrice = view.findViewById(R.id.tabPrice);
        tabPopularity = view.findViewById(R.id.tabPopularity);
        ivPriceArrow = view.findViewById(R.id.ivPriceArrow);

        swipeRefreshLayout.setOnRefreshListener(new CategoryClickRouter(2, this));

        tabComprehensive.setOnClickListener(new DecorateProductClickRouter(this, 0));
        tabSales.setOnClickListener(new DecorateProductClickRouter(this, 1));
        tabPrice.setOnClickListener(new DecorateProductClickRouter(this, 2));
        tabPopularity.setOnClickListener(new DecorateProductClickRouter(this, 3));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // Only downward scrolls that reach the end trigger a page load; repeated events
                // while a page is pending are dropped by the isLoading check.
                if (dy > 0 && !rv.canScrollVertically(1)) loadProducts(false);
            }
        });

        loadProducts(true);
    }

    public void updateKeyword(String keyword) {
        Log.d(TAG, "updateKeyword: old=" + this.keyword + ", new=" + keyword);
        this.keyword = keyword;
        currentPage = 1;
        // Clearing the flag lets the reload start even while an earlier request is still pending;
        // that request is cancelled, so its result is dropped.
        isLoading = false;
        if (productsCall != null) productsCall.cancel();
        if (getActivity() != null) {
            getActivity().runOnUiThread(new DecorateProductTask(this, 1));
        }
    }

    /**
     * Empties the grid; the notification is needed because the adapter reads this same list.
     */
    void clearGoodsItems() {
        goodsList.clear();
        goodsAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a first-page load, which is skipped while isLoading is true.
     */
    void reloadProducts() {
        loadProducts(true);
    }

    /**
     * Stores the sort, recolours the tabs and the price arrow, then reloads from page 1. If a
     * request is still pending, loadProducts returns early, so the grid keeps its current order
     * and the new sort is used by the next load.
     */
    private void onTabSelected(int sortType) {
        currentSort = sortType;
        int selectedColor = 0xFFFF3A30;
        int unselectedColor = 0xFF333333;

        // Exactly one tab gets selectedColor; the price tab is selected for either price
        // direction.
        tabComprehensive.setTextColor(sortType == SORT_COMPREHENSIVE ? selectedColor : unselectedColor);
        tabSales.setTextColor(sortType == SORT_SALES ? selectedColor : unselectedColor);
        tabPrice.setTextColor(sortType == SORT_PRICE_ASC || sortType == SORT_PRICE_DESC ? selectedColor : unselectedColor);
        tabPopularity.setTextColor(sortType == SORT_POPULARITY ? selectedColor : unselectedColor);

        if (sortType == SORT_PRICE_ASC) {
            ivPriceArrow.setImageResource(R.drawable.view_price_active_arrow_up);
        } else if (sortType == SORT_PRICE_DESC) {
            ivPriceArrow.setImageResource(R.drawable.view_price_active_arrow_down);
        } else {
            ivPriceArrow.setImageResource(R.drawable.view_price_inactive_arrows);
        }

        loadProducts(true);
    }

    void selectComprehensiveSort() { onTabSelected(SORT_COMPREHENSIVE); }
    void selectSalesSort() { onTabSelected(SORT_SALES); }
    // 价格排序在升序与降序之间切换
    void togglePriceSort() {
        // From any non-price sort the first tap picks ascending, e.g. sales, then a tap gives
        // ascending, then another tap gives descending.
        if (currentSort == SORT_PRICE_ASC) {
            onTabSelected(SORT_PRICE_DESC);
        } else {
            onTabSelected(SORT_PRICE_ASC);
        }
    }
    void selectPopularitySort() { onTabSelected(SORT_POPULARITY); }


    /**
     * A refresh resets currentPage to 1 before the URL is built, so the request asks for the first
     * page; a load-more uses currentPage as the callback last left it.
     */
    private void loadProducts(boolean isRefresh) {
        Log.d(TAG, "loadProducts: refresh=" + isRefresh + ", currentPage=" + currentPage + ", keyword=" + keyword);

        if (isLoading) {
            Log.d(TAG, "loadProducts: 正在加载中，跳过");
            return;
        }
        isLoading = true;

        if (isRefresh) {
            currentPage = 1;
            // runOnUiThread runs the task at once when already on the UI thread and queues it
            // otherwise; with no activity the task is skipped but the request still goes out.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new DecorateProductTask(this, 0));
            }
        }

        // Guarded so a spinner already shown by a pull gesture is left as it is.
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        String baseUrl = Config.getInstance().getApiBaseUrl();
        HttpUrl.Builder urlBuilder = HttpUrl.get(baseUrl + "/goods/front/goods/goodsList").newBuilder();
        // Example: third page, price ascending, store 88 gives
        // current=3&pageSize=10&sort=3&storeId=88.
        urlBuilder.addQueryParameter("current", String.valueOf(currentPage));
        urlBuilder.addQueryParameter("pageSize", "10");
        urlBuilder.addQueryParameter("sort", String.valueOf(currentSort));
        urlBuilder.addQueryParameter("storeId", storeId);
        // The optional label filter comes from the host activity's intent; a missing extra or no
        // activity gives 0, and only positive values are sent.
        long storeInnerLabelId = getActivity() != null ? getActivity().getIntent().getLongExtra("storeInnerLabelId", 0) : 0;
        if (storeInnerLabelId > 0) urlBuilder.addQueryParameter("storeInnerLabelId", String.valueOf(storeInnerLabelId));

        // Null and empty keywords both mean no filter, so the parameter is left out.
        if (!TextUtils.isEmpty(keyword)) {
            urlBuilder.addQueryParameter("keyword", keyword);
            Log.d(TAG, "loadProducts: 添加搜索关键词=" + keyword);
        } else {
            Log.d(TAG, "loadProducts: 不添加搜索关键词，加载所有商品");
        }

        HttpUrl url = urlBuilder.build();
        Log.d(TAG, "loadProducts: 请求URL=" + url);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("Content-Type", "application/json");
        Request request = requestBuilder.build();

        // Stored before enqueueing so a later updateKeyword can cancel exactly this call; the
        // callback gets isRefresh to choose between replacing and appending.
        productsCall = client.newCall(request);
        productsCall.enqueue(new DecorateProductFragment$1(this, isRefresh));
    }

    /**
     * Static accessors give the callback class access to private state; resetLoading is what lets
     * loadProducts run again after a request ends.
     */
    public static GoodsDecorateStoreAdapter getGoodsAdapter(DecorateProductFragment fragment) { return fragment.goodsAdapter; }
    public static List<GoodsRecommendItem.GoodsItem> getGoodsList(DecorateProductFragment fragment) { return fragment.goodsList; }
    public static SwipeRefreshLayout getSwipeRefreshLayout(DecorateProductFragment fragment) { return fragment.swipeRefreshLayout; }
    public static void resetLoading(DecorateProductFragment fragment) { fragment.isLoading = false; }
    public static void setCurrentPage(DecorateProductFragment fragment, int page) { fragment.currentPage = page; }
    public static int getCurrentPage(DecorateProductFragment fragment) { return fragment.currentPage; }
}
