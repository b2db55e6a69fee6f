/*
 * Shows a product's paged reviews with five filters, plus a row of store recommendations, and
 * loads both with authenticated HTTP GETs. onCreate reads the product id, wires the views, then
 * starts the first review page and the recommendation request. Later pages come from the scroll
 * listener, and reloads of page 1 come from the swipe gesture and filter taps. Each review load
 * reads the saved login data, builds the query, sends it through OkHttp and posts the outcome to
 * the UI thread, where a handle method updates reviewList, the counts and the paging state.
 * currentPage, isLoading, hasMoreData and loadSeq are shared by these paths, and results from a
 * load that a newer one has superseded are dropped.
 */
package com.calsafen.app.ui.product;

import app.common.CipherUtils;
import app.common.ImageLoader;
import app.common.StoreRouter;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ApiResponse;
import com.calsafen.app.model.ProductReview;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.ui.common.ImagePreviewActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductReviewActivity extends AppCompatActivity {

    private static final String TAG = "ProductReviewActivity";
    private static final int PAGE_SIZE = 10; // 每页加载的评论数量

    private ImageView ivBack;
    private TextView tvViewMore; // 查看更多按钮
    private TextView tvCommentCount;
    private TextView tvGoodRate;
    private TextView tvFilterAll;
    private TextView tvFilterWithImage;
    private TextView tvFilterGood;
    private TextView tvFilterMedium;
    private TextView tvFilterBad;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private RecyclerView rvShopRecommendations; // 店铺推荐RecyclerView
    private View cardShopRecommendation; // 店铺推荐Card

    private String productId;
    /**
     * 1-based page number sent as the current parameter. loadMoreReviews raises it before a
     * next-page request, and the failure handlers lower it again after a failed next-page load.
     */
    private int currentPage = 1;
    private String currentFilter = ""; // 当前筛选条件，空字符串表示全部
    /**
     * True from the start of loadReviews until a UI-thread handler clears it. The scroll listener
     * and loadMoreReviews check it so scrolling does not start another next-page request while one
     * is in flight.
     */
    private boolean isLoading = false;
    /**
     * Set from the pagination block of each successful response. Once it is false, the scroll
     * listener stops asking for pages until a refresh or filter change returns a page whose
     * current is below total.
     */
    private boolean hasMoreData = true;
    /**
     * Incremented by every loadReviews call. Each request captures the value, and a callback whose
     * captured value no longer matches is ignored, so a slow earlier page cannot overwrite the
     * list after a refresh or filter change.
     */
    private int loadSeq = 0;
    /**
     * Placeholder shown instead of recyclerView when the list is empty after a successful load.
     */
    private View emptyView;

    private ReviewAdapter reviewAdapter;
    private ShopRecommendationAdapter recommendationAdapter; // 店铺推荐适配器
    /**
     * Shared by reference with reviewAdapter. It is only changed inside runOnUiThread callbacks,
     * each followed by notifyDataSetChanged.
     */
    private List<ProductReview> reviewList = new ArrayList<>();
    private List<RecommendGood> recommendationList = new ArrayList<>(); // 店铺推荐数据

    /**
     * Counts shown in the header and filter labels. All are overwritten from each successful
     * review response, whatever filter or page it was for.
     */
    private int totalCount = 0;
    private int withImageCount = 0;
    private int goodCount = 0;
    private int mediumCount = 0;
    private int badCount = 0;
    /**
     * Shown as the server sends it, with no formatting here.
     */
    private String goodRate = "0%";

    /**
     * The extra key must match the one onCreate reads, because a null productId makes the screen
     * close at once.
     */
    public static void start(Context context, String productId) {
        Intent intent = new Intent(context, ProductReviewActivity.class);
        intent.putExtra("productId", productId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_review);

        // A missing id ends the activity before any view lookup, listener or request, so the later
        // steps can assume productId is non-null.
        productId = getIntent().getStringExtra("productId");
        if (productId == null) {
            Toast.makeText(this, "商品ID不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Order matters here. Views must be found before listeners are attached, and both adapters
        // must exist before the loads, whose UI-thread handlers call notifyDataSetChanged on them.
        initViews();
        initListeners();
        setupRecyclerView();
        setupShopRecommendations(); // 设置店铺推荐
        loadReviews(true);
        loadShopRecommendations(); // 直接调用加载店铺推荐
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        tvCommentCount = findViewById(R.id.tv_comment_count);
        tvGoodRate = findViewById(R.id.tv_good_rate);
        tvFilterAll = findViewById(R.id.tv_filter_all);
        tvFilterWithImage = findViewById(R.id.tv_filter_with_image);
        tvFilterGood = findViewById(R.id.tv_filter_good);
        tvFilterMedium = findViewById(R.id.tv_filter_medium);
        tvFilterBad = findViewById(R.id.tv_filter_bad);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.recyclerView);
        
        // 初始化店铺推荐相关视图
        cardShopRecommendation = findViewById(R.id.card_shop_recommendation);
        if (cardShopRecommendation != null) {
            rvShopRecommendations = cardShopRecommendation.findViewById(R.id.rv_shop_recommendations);
            tvViewMore = cardShopRecommendation.findViewById(R.id.tv_view_more); // 初始化查看更多按钮
        }

        // Inflated with swipeRefreshLayout only for its layout params (attach is false), then
        // added to recyclerView's parent. It therefore sits beside the list, and
        // handleResponseData toggles the two visibilities as a pair.
        View emptyView = LayoutInflater.from(this).inflate(
                R.layout.layout_empty_view,
                swipeRefreshLayout,
                false
        );
        ((ViewGroup) recyclerView.getParent()).addView(emptyView);
        emptyView.setVisibility(View.GONE);
        this.emptyView = emptyView;
    }

    private void initListeners() {
        // Each view gets its own ProductReviewClickListener with a distinct integer code: 0 for
        // back, 1 for view more, and 2 to 6 for the five filters in screen order.
        ivBack.setOnClickListener(new ProductReviewClickListener(this, 0));
        
        // 店铺推荐查看更多按钮
        if (tvViewMore != null) {
            tvViewMore.setOnClickListener(new ProductReviewClickListener(this, 1));
        }

        // A swipe reloads page 1 and keeps the current filter.
        swipeRefreshLayout.setOnRefreshListener(this::refreshReviews);

        tvFilterAll.setOnClickListener(new ProductReviewClickListener(this, 2));

        tvFilterWithImage.setOnClickListener(new ProductReviewClickListener(this, 3));

        tvFilterGood.setOnClickListener(new ProductReviewClickListener(this, 4));

        tvFilterMedium.setOnClickListener(new ProductReviewClickListener(this, 5));

        tvFilterBad.setOnClickListener(new ProductReviewClickListener(this, 6));
    }

    void onBackClicked(View view) {
        finish();
    }
    
    /**
     * 查看更多店铺推荐商品
     */
    void onViewMoreClicked(View view) {
        // Acts only when recommendations are loaded. It opens the store of the first item.
        if (!recommendationList.isEmpty()) {
            RecommendGood firstGood = recommendationList.get(0);
            // The store id is converted to a string for StoreRouter.
            StoreRouter.checkStoreType(this, String.valueOf(firstGood.getStoreId()));
        }
    }

    /**
     * Resets to page 1 but leaves hasMoreData and the rows as they are; a successful response then
     * replaces the list.
     */
    void refreshReviews() {
        currentPage = 1;
        loadReviews(true);
    }

    /**
     * Each filter handler does nothing when its filter is already active. Otherwise it records the
     * filter, repaints the chips and reloads page 1 as a refresh, so the new results replace the
     * old rows.
     */
    void onFilterAllClicked(View view) {
        if (!currentFilter.equals("")) {
            updateFilterSelection("");
            currentPage = 1;
            loadReviews(true);
        }
    }

    void onFilterWithImageClicked(View view) {
        if (!currentFilter.equals("hasPic")) {
            updateFilterSelection("hasPic");
            currentPage = 1;
            loadReviews(true);
        }
    }

    void onFilterGoodClicked(View view) {
        if (!currentFilter.equals("high")) {
            updateFilterSelection("high");
            currentPage = 1;
            loadReviews(true);
        }
    }

    void onFilterMediumClicked(View view) {
        if (!currentFilter.equals("middle")) {
            updateFilterSelection("middle");
            currentPage = 1;
            loadReviews(true);
        }
    }

    void onFilterBadClicked(View view) {
        if (!currentFilter.equals("low")) {
            updateFilterSelection("low");
            currentPage = 1;
            loadReviews(true);
        }
    }

    /**
     * Restores the state a load leaves behind when there is no login. A next-page load had already
     * raised currentPage, so it is lowered again, while a refresh only needs its spinner stopped.
     * Clearing isLoading lets scrolling try again.
     */
    void handleNotLoggedIn(boolean isRefresh) {
        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        if (!isRefresh) currentPage--;
        if (isRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        }
        isLoading = false;
    }

    private void setupRecyclerView() {
        reviewAdapter = new ReviewAdapter(this, reviewList);
        // Vertical list. The scroll listener below casts the layout manager to
        // LinearLayoutManager, so it depends on this type.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(reviewAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step and asks for the next page once the last adapter item
                // is on screen. Example: 10 items, first visible position 6 and 4 children visible
                // gives 6 + 4 >= 10, so the next page is requested.
                LinearLayoutManager layoutManager = (LinearLayoutManager)
                        recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    if (!isLoading && hasMoreData) {
                        // findFirstVisibleItemPosition returns -1 (RecyclerView.NO_POSITION) when
                        // nothing is laid out, and the second test keeps that case from triggering
                        // a load.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                                && firstVisibleItemPosition >= 0) {
                            loadMoreReviews();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * 设置店铺推荐
     */
    private void setupShopRecommendations() {
        // Runs only when initViews found the recommendation list, which scrolls horizontally.
        if (rvShopRecommendations != null) {
            recommendationAdapter = new ShopRecommendationAdapter(this, recommendationList);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rvShopRecommendations.setLayoutManager(layoutManager);
            rvShopRecommendations.setAdapter(recommendationAdapter);
        }
    }

    private void loadMoreReviews() {
        // Repeats the listener's guard so a direct call cannot start a second page. The page
        // number is raised before the request, and the failure handlers undo the step.
        if (isLoading || !hasMoreData) return;

        currentPage++;
        loadReviews(false);
    }

    private void loadReviews(boolean isRefresh) {
        // Set before anything else so scroll events during the request see a load in progress.
        isLoading = true;
        // Captured for the callbacks below; any later loadReviews call makes this request stale.
        final int seq = ++loadSeq;
        if (isRefresh) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Query is built from productId, currentPage and PAGE_SIZE. With filter "high" on page 2,
        // the tail reads current=2&pageSize=10&type=high, and the empty filter adds no type
        // parameter.
        String baseApi = "/v3/goods/front/goods/comment?productId=" 
                + productId + "&current=" + currentPage + "&pageSize=" + PAGE_SIZE;

        final String apiPathWithQuery = currentFilter.isEmpty()
                ? baseApi
                : baseApi + "&type=" + currentFilter;

        // Login data is a JSON object saved under authInfo in the login_info preferences, and its
        // access_token and random entries are read as strings. A parse failure is logged and
        // leaves both values empty, which the check below treats as not logged in.
        SharedPreferences prefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfoJson = prefs.getString("authInfo", "");

        String accessToken = "";
        String random = "";

        if (!authInfoJson.isEmpty()) {
            try {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<Map<String, String>>(){}.getType();
                Map<String, String> authData = gson.fromJson(authInfoJson, type);

                accessToken = authData.get("access_token");
                random = authData.get("random");

                Log.d(TAG, "获取认证信息成功 - token存在: " + !accessToken.isEmpty() +
                        ", random存在: " + !random.isEmpty());

            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        } else {
            Log.d(TAG, "未找到认证信息");
        }

        // Without both values no request is sent. The runnable is posted to the UI thread and the
        // method returns with isLoading still true.
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(random)) {
            Log.e(TAG, "未登录状态，无法加载商品评价");
            runOnUiThread(new ProductBooleanRunnable(1, this, isRefresh));
            return;
        }

        // Computed from random and the path with its query rather than the full URL, so the same
        // value serves whatever base URL the config supplies.
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPathWithQuery);

        // base.url comes from Config and is prefixed to the same path string used for the access
        // check.
        String fullUrl = Config.getInstance()
                .getEnvProperty("base.url") + apiPathWithQuery;

        Log.d(TAG, "Request URL: " + fullUrl);
        Log.d(TAG, "Access Check Calculation: random=" + random + ", apiPathWithQuery=" + apiPathWithQuery);

        // The token goes in as a Bearer authorization header, and random and access-check travel
        // as separate headers beside it.
        Request.Builder builder = new Request.Builder();
        builder.url(fullUrl)
                .header("accept", "*/*")
                .header("accept-language", "zh-CN,zh;q=0.9")
                .header("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .header("access-check", accessCheck)
                .header("authorization", "Bearer " + accessToken)
                .header("random", random)
                .get();

        final Request request = builder.build();

        // enqueue runs the call on an OkHttp worker thread and calls back there, so every UI
        // change below goes through runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call,
                            @NonNull IOException e) {
                        ProductReviewActivity.this.runOnUiThread(() -> {
                            // Each callback compares seq on the UI thread, where loadSeq is
                            // written, before touching any state.
                            if (seq != loadSeq) return;
                            handleFailure(e, isRefresh);
                        });
                    }

                    @Override
                    public void onResponse(@NonNull Call call,
                            @NonNull Response response) throws IOException {
                        // Non-2xx statuses go to handleServerError without reading the body.
                        if (!response.isSuccessful()) {
                            runOnUiThread(() -> {
                                if (seq != loadSeq) return;
                                handleServerError(response, isRefresh);
                            });
                            return;
                        }

                        try {
                            // The body is read and parsed on the worker thread, and only the
                            // finished object crosses to the UI thread. A malformed body or a Gson
                            // error lands in the catch and is reported as a parse error.
                            String json = response.body().string();
                            // 记录接口返回的JSON数据
                            Log.d(TAG, "================ 商品评价接口返回数据 ================\n" + json + "\n====================================================");
                            Gson gson = new Gson();
                            final ProductReviewResponse reviewResponse = gson.fromJson(json, ProductReviewResponse.class);

                            runOnUiThread(() -> {
                                if (seq != loadSeq) return;
                                handleResponseData(isRefresh, reviewResponse);
                            });

                        } catch (Exception e) {
                            Log.e(TAG, "解析评价数据失败", e);
                            runOnUiThread(() -> {
                                if (seq != loadSeq) return;
                                handleParseError(e, isRefresh);
                            });
                        }
                    }
                });
    }

    /**
     * Shared pattern of the failure handlers: show the cause, undo the page step of a next-page
     * load, stop the refresh spinner and clear isLoading. The rows and hasMoreData are left
     * unchanged.
     */
    private void handleFailure(IOException e, boolean isRefresh) {
        Toast.makeText(ProductReviewActivity.this, "加载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        if (!isRefresh) currentPage--;
        if (isRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        }
        isLoading = false;
    }

    /**
     * Shows the HTTP status code when the call does not succeed.
     */
    private void handleServerError(Response response, boolean isRefresh) {
        // Same rollback as handleFailure. For example, a 500 on page 3 leaves currentPage at 2, so
        // the next scroll asks for page 3 again.
        Toast.makeText(ProductReviewActivity.this, "服务器响应错误：" + response.code(), Toast.LENGTH_SHORT).show();
        if (!isRefresh) currentPage--;
        if (isRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        }
        isLoading = false;
    }

    private void handleResponseData(boolean isRefresh, ProductReviewResponse reviewResponse) {
        // Success needs a non-null object, state 200 and a data block. Anything else is shown as a
        // server error with msg, or with a fixed text when parsing produced null.
        if (reviewResponse != null && reviewResponse.getState() == 200 && reviewResponse.getData() != null) {
            // On refresh the list is cleared only when a successful response arrives, so the old
            // rows stay on screen during loading and after an error.
            if (isRefresh) {
                reviewList.clear();
            }
            // On a next-page load the new rows are appended after the existing ones.
            reviewList.addAll(reviewResponse.getData().getList());

            // Counts are taken from every successful page, so the labels follow the latest server
            // totals.
            updateReviewStats(reviewResponse.getData());

            // More pages exist while current is below total. Example: current 2 and total 5 give
            // true; current 5 and total 5 give false, and the scroll listener stops.
            hasMoreData = reviewResponse.getData().getPagination().getCurrent() < reviewResponse.getData().getPagination().getTotal();

            // Checked after the append, so an empty refresh result shows emptyView, while an empty
            // later page keeps the existing rows visible.
            if (reviewList.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

        } else {
            String msg = reviewResponse != null ? reviewResponse.getMsg() : "响应数据无效";
            Log.e(TAG, "服务器返回错误: " + msg);
            Toast.makeText(ProductReviewActivity.this, "服务器错误: " + msg, Toast.LENGTH_SHORT).show();
            // A state other than 200 on a next-page load also steps the page back so that page can
            // be retried.
            if (!isRefresh) currentPage--;
        }

        // The adapter is notified on both branches.
        reviewAdapter.notifyDataSetChanged();

        if (isRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Cleared last, after the list and spinner are settled.
        isLoading = false;
    }

    /**
     * Reached when reading or parsing the body throws, and applies the same rollback as the other
     * failure handlers.
     */
    private void handleParseError(Exception e, boolean isRefresh) {
        Toast.makeText(ProductReviewActivity.this, "数据解析错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        if (!isRefresh) currentPage--;
        if (isRefresh) {
            swipeRefreshLayout.setRefreshing(false);
        }
        isLoading = false;
    }

    /**
     * Copies the six summary values from the response into fields and repaints the labels from
     * them.
     */
    private void updateReviewStats(ProductReviewResponse.Data data) {
        totalCount = data.getCommentsCount();
        withImageCount = data.getHasPicCount();
        goodCount = data.getHighCount();
        mediumCount = data.getMiddleCount();
        badCount = data.getLowCount();
        goodRate = data.getHighPercent();

        updateFilterTexts();
    }

    private void updateFilterTexts() {
        // Example: commentsCount 128 and hasPicCount 12 show "(128)", "全部(128)" and "有图(12)".
        tvCommentCount.setText("(" + totalCount + ")");
        tvGoodRate.setText(goodRate);
        tvFilterAll.setText("全部(" + totalCount + ")");
        tvFilterWithImage.setText("有图(" + withImageCount + ")");
        tvFilterGood.setText("好评(" + goodCount + ")");
        tvFilterMedium.setText("中评(" + mediumCount + ")");
        tvFilterBad.setText("差评(" + badCount + ")");
    }

    /**
     * Stores the filter first, then greys all five chips and highlights the one matching
     * newFilter, so a value outside the five cases leaves every chip grey. The next loadReviews
     * call reads currentFilter for its type parameter.
     */
    private void updateFilterSelection(String newFilter) {
        currentFilter = newFilter;

        tvFilterAll.setBackgroundResource(R.drawable.filter_bg_unselected);
        tvFilterAll.setTextColor(ContextCompat.getColor(this,
                android.R.color.darker_gray));
        tvFilterWithImage.setBackgroundResource(R.drawable.filter_bg_unselected);
        tvFilterWithImage.setTextColor(ContextCompat.getColor(this,
                android.R.color.darker_gray));
        tvFilterGood.setBackgroundResource(R.drawable.filter_bg_unselected);
        tvFilterGood.setTextColor(ContextCompat.getColor(this,
                android.R.color.darker_gray));
        tvFilterMedium.setBackgroundResource(R.drawable.filter_bg_unselected);
        tvFilterMedium.setTextColor(ContextCompat.getColor(this,
                android.R.color.darker_gray));
        tvFilterBad.setBackgroundResource(R.drawable.filter_bg_unselected);
        tvFilterBad.setTextColor(ContextCompat.getColor(this,
                android.R.color.darker_gray));

        int redColor = ContextCompat.getColor(this,
                R.color.red);

        switch (newFilter) {
            case "":
                tvFilterAll.setBackgroundResource(R.drawable.filter_bg_selected);
                tvFilterAll.setTextColor(redColor);
                break;
            case "hasPic":
                tvFilterWithImage.setBackgroundResource(R.drawable.filter_bg_selected);
                tvFilterWithImage.setTextColor(redColor);
                break;
            case "high":
                tvFilterGood.setBackgroundResource(R.drawable.filter_bg_selected);
                tvFilterGood.setTextColor(redColor);
                break;
            case "middle":
                tvFilterMedium.setBackgroundResource(R.drawable.filter_bg_selected);
                tvFilterMedium.setTextColor(redColor);
                break;
            case "low":
                tvFilterBad.setBackgroundResource(R.drawable.filter_bg_selected);
                tvFilterBad.setTextColor(redColor);
                break;
        }
    }

    /**
     * 加载店铺推荐
     */
    private void loadShopRecommendations() {
        // Uses the same login read as loadReviews, but a missing login only logs and returns. The
        // card keeps the visibility the layout gave it, and nothing is shown to the user.
        SharedPreferences prefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfoJson = prefs.getString("authInfo", "");

        String accessToken = "";
        String random = "";

        if (!authInfoJson.isEmpty()) {
            try {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<Map<String, String>>(){}.getType();
                Map<String, String> authData = gson.fromJson(authInfoJson, type);
                accessToken = authData.get("access_token");
                random = authData.get("random");
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }

        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(random)) {
            Log.e(TAG, "未登录状态，无法加载店铺推荐");
            return;
        }

        // Asks for up to ten items for this product; the access check uses this path with its
        // query.
        String apiPathWithQuery = "/v3/goods/front/goods/recommend?productId=" + productId + "&size=10";
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPathWithQuery);
        String fullUrl = Config.getInstance()
                .getEnvProperty("base.url") + apiPathWithQuery;

        Request.Builder builder = new Request.Builder();
        builder.url(fullUrl)
                .header("accept", "*/*")
                .header("accept-language", "zh-CN,zh;q=0.9")
                .header("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .header("access-check", accessCheck)
                .header("authorization", "Bearer " + accessToken)
                .header("random", random)
                .get();

        final Request request = builder.build();

        OkHttpClient client = new OkHttpClient();
        // Network failures and non-2xx statuses are only logged and leave the card as it was; only
        // a reply that reaches the parsing step changes its visibility.
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                        Log.e(TAG, "加载店铺推荐失败", e);
                    }

                    @Override
                    public void onResponse(@NonNull Call call,
                            @NonNull Response response) throws IOException {
                        if (!response.isSuccessful()) {
                            Log.e(TAG, "服务器响应错误：" + response.code());
                            return;
                        }

                        try {
                            String json = response.body().string();
                            Log.d(TAG, "店铺推荐接口返回数据: " + json);
                            Gson gson = new Gson();
                            java.lang.reflect.Type type = new TypeToken<ApiResponse<List<RecommendGood>>>(){}.getType();
                            ApiResponse<List<RecommendGood>> baseResponse = gson.fromJson(json, type);

                            runOnUiThread(() -> {
                                // getCode is the reply's state field, which marks success with
                                // 200 as in the review response.
                                if (baseResponse != null && baseResponse.getCode() == 200 &&
                                        baseResponse.getData() != null) {
                                    // The card is shown only when the reply succeeds with a
                                    // non-empty list, which replaces the old items rather than
                                    // adding to them. Any other parsed reply hides the card.
                                    List<RecommendGood> recommendations = baseResponse.getData();

                                    if (!recommendations.isEmpty()) {
                                        recommendationList.clear();
                                        recommendationList.addAll(recommendations);
                                        recommendationAdapter.notifyDataSetChanged();

                                        cardShopRecommendation.setVisibility(View.VISIBLE);
                                    } else {
                                        cardShopRecommendation.setVisibility(View.GONE);
                                    }
                                } else {
                                    cardShopRecommendation.setVisibility(View.GONE);
                                }
                            });

                        } catch (Exception e) {
                            Log.e(TAG, "解析店铺推荐数据失败", e);
                            runOnUiThread(() -> {
                                // 隐藏推荐区域
                                cardShopRecommendation.setVisibility(View.GONE);
                            });
                        }
                    }
                });
    }

    /**
     * Gson fills these fields by name from the review reply. A renamed field stops matching its
     * JSON key and keeps its default of 0 or null.
     */
    public static class ProductReviewResponse {
        private int state;
        private String msg;
        private Data data;

        public int getState() {
            return state;
        }

        public String getMsg() {
            return msg;
        }

        public Data getData() {
            return data;
        }

        /**
         * Summary counts and one page of review rows in list. highPercent is a string that is
         * displayed as it is.
         */
        public static class Data {
            private int commentsCount;
            private int hasPicCount;
            private int highCount;
            private int middleCount;
            private int lowCount;
            private String avgScore;
            private String highPercent;
            private Pagination pagination;
            private java.util.List<ProductReview> list;

            public int getCommentsCount() {
                return commentsCount;
            }

            public int getHasPicCount() {
                return hasPicCount;
            }

            public int getHighCount() {
                return highCount;
            }

            public int getMiddleCount() {
                return middleCount;
            }

            public int getLowCount() {
                return lowCount;
            }

            public String getAvgScore() {
                return avgScore;
            }

            public String getHighPercent() {
                return highPercent;
            }

            public Pagination getPagination() {
                return pagination;
            }

            public java.util.List<ProductReview> getList() {
                return list;
            }
        }

        /**
         * Paging info for the returned page; handleResponseData compares current with total to
         * decide whether more pages can be fetched.
         */
        public static class Pagination {
            private int current;
            private int pageSize;
            private int total;

            public int getCurrent() {
                return current;
            }

            public int getPageSize() {
                return pageSize;
            }

            public int getTotal() {
                return total;
            }
        }
    }

    /**
     * Holds the activity's list itself rather than a copy, so rows follow the activity's clear and
     * addAll once it calls notifyDataSetChanged.
     */
    public static class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {

        private final Context context;
        private final List<ProductReview> reviewList;

        public ReviewAdapter(Context context,
                List<ProductReview> reviewList) {
            this.context = context;
            this.reviewList = reviewList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_product_review,
                    parent,
                    false
            );
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ProductReview review = reviewList.get(position);

            holder.tvUserName.setText(review.getMemberName());
            holder.tvReviewTime.setText(review.getCreateTime());
            holder.ratingBar.setRating(review.getScore());
            holder.tvSpec.setText(review.getSpecValues());
            holder.tvContent.setText(review.getContent());

            // Both branches set the visibility, so a recycled holder does not keep the image grid
            // of an earlier review. A new three-column ImageAdapter is created on each bind.
            List<String> images = review.getImages();
            if (images != null && !images.isEmpty()) {
                holder.recyclerViewImages.setVisibility(View.VISIBLE);
                ImageAdapter imageAdapter = new ImageAdapter(context, images);
                holder.recyclerViewImages.setLayoutManager(
                        new GridLayoutManager(context, 3)
                );
                holder.recyclerViewImages.setAdapter(imageAdapter);
            } else {
                holder.recyclerViewImages.setVisibility(View.GONE);
            }

            // The reply block is shown only when the reply text is non-null and non-empty.
            String replyContent = review.getReplyContent();
            if (replyContent != null && !replyContent.isEmpty()) {
                holder.layoutMerchantReply.setVisibility(View.VISIBLE);
                holder.tvMerchantReply.setText(replyContent);
            } else {
                holder.layoutMerchantReply.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return reviewList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvUserName;
            TextView tvReviewTime;
            RatingBar ratingBar;
            TextView tvSpec;
            TextView tvContent;
            RecyclerView recyclerViewImages;
            LinearLayout layoutMerchantReply;
            TextView tvMerchantReply;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvUserName = itemView.findViewById(R.id.tv_user_name);
                tvReviewTime = itemView.findViewById(R.id.tv_review_time);
                ratingBar = itemView.findViewById(R.id.rating_bar);
                tvSpec = itemView.findViewById(R.id.tv_spec);
                tvContent = itemView.findViewById(R.id.tv_content);
                recyclerViewImages = itemView.findViewById(R.id.recycler_view_images);
                layoutMerchantReply = itemView.findViewById(R.id.layout_merchant_reply);
                tvMerchantReply = itemView.findViewById(R.id.tv_merchant_reply);
            }
        }
    }

    /**
     * Shows one review's image URLs in a grid; tapping an image opens the whole set in the preview
     * screen.
     */
    public static class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

        private final Context context;
        private final List<String> imageList;

        public ImageAdapter(Context context, List<String> imageList) {
            this.context = context;
            this.imageList = imageList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_review_image,
                    parent,
                    false
            );
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String imageUrl = imageList.get(position);
            ImageLoader.loadProductImage(context, imageUrl, holder.ivReviewImage);

            // Copied to a final local for the click lambda. Tapping the third image sends position
            // 2 with the whole list, which is copied into an ArrayList because the intent extra
            // takes that type.
            final int index = position;
            holder.ivReviewImage.setOnClickListener(v -> {
                ArrayList<String> imageArrayList = new ArrayList<>(imageList);
                Intent intent = new Intent(context, ImagePreviewActivity.class);
                intent.putStringArrayListExtra("images", imageArrayList);
                intent.putExtra("position", index);
                context.startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivReviewImage;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivReviewImage = itemView.findViewById(R.id.iv_review_image);
            }
        }
    }
    
    /**
     * 店铺推荐适配器
     */
    public static class ShopRecommendationAdapter extends RecyclerView.Adapter<ShopRecommendationAdapter.ViewHolder> {

        /**
         * Same list instance as the activity's recommendationList, which is replaced in place when
         * recommendations arrive.
         */
        private final Context context;
        private final List<RecommendGood> recommendList;

        public ShopRecommendationAdapter(Context context, List<RecommendGood> recommendList) {
            this.context = context;
            this.recommendList = recommendList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_shop_recommendation,
                    parent,
                    false
            );
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            RecommendGood recommendGood = recommendList.get(position);
            
            holder.tvProductName.setText(recommendGood.getGoodsName());
            // Two decimals with a yuan sign, so a price of 12.5 shows as ¥12.50.
            holder.tvProductPrice.setText(String.format("¥%.2f", recommendGood.getGoodsPrice()));
            
            // 加载商品图片
            ImageLoader.loadProductImage(context, recommendGood.getGoodsImage(), holder.ivProductImage);
            
            // 设置点击事件
            holder.itemView.setOnClickListener(v -> {
                handleItemClick(recommendGood, v);
            });
        }
        
        /**
         * 处理商品点击事件
         */
        void handleItemClick(RecommendGood recommendGood, View view) {
            // 跳转到商品详情页
            ProductDetailActivity.startWithSource(
                context,
                recommendGood.getGoodsId(),
                null,
                recommendGood.getDefaultProductId(),
                "product_review",
                "product_review"
            );
        }

        @Override
        public int getItemCount() {
            return recommendList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivProductImage;
            TextView tvProductName;
            TextView tvProductPrice;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivProductImage = itemView.findViewById(R.id.iv_product_image);
                tvProductName = itemView.findViewById(R.id.tv_product_name);
                tvProductPrice = itemView.findViewById(R.id.tv_product_price);
            }
        }
    }
}
