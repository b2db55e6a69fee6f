/*
 * Shows a paged, pull-to-refresh list of goods from the goodsList endpoint. The list is filtered
 * either by coupon arguments (store, distribution flag, goods type, id list) or by category or
 * keyword, with an optional sort and price range. onCreate copies the fragment arguments into
 * fields and builds the OkHttp client, and onViewCreated wires the RecyclerView, the refresh
 * gesture and the scroll listener before asking for the first page. loadProductData builds the
 * query and headers and enqueues the call; converted rows go through the main thread to updateUI,
 * which advances currentPage and hasMore, and a per-request sequence number drops answers from
 * requests that a newer one has replaced. Taps relayed by the adapter open the detail screen, add
 * to the cart, or look up the store type to choose which store screen to open.
 */
package com.calsafen.app.ui.product;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CartUtils;
import app.common.CipherUtils;
import app.common.StoreTypeHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.calsafen.app.R;
import com.calsafen.app.adapter.ProductListAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.GoodsListResponse;
import com.calsafen.app.model.Product;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.store.DecorateStoreActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also serves as the adapter's click listener, so item, cart and store taps come back into this
 * fragment.
 */
public class ProductListFragment extends Fragment implements ProductListAdapter.OnItemClickListener {
    private static final String TAG = "ProductListFragment";
    /**
     * Sent as pageSize, and compared in updateUI: any page shorter than this ends paging.
     */
    private static final int PAGE_SIZE = 10;

    private OkHttpClient client;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private ProductListAdapter productAdapter;
    private List<Product> productList = new ArrayList<>();

    /**
     * One-based number of the page the next request asks for. A refresh resets it to 1, and it
     * grows only after a full page arrives.
     */
    private int currentPage = 1;
    /**
     * Set when a request goes out and cleared on the main thread when its answer, error or failure
     * is handled. The scroll listener and next-page calls check it.
     */
    private boolean isLoading = false;
    /**
     * Written on the main thread and compared from OkHttp callback threads; volatile makes the
     * newest value visible there.
     */
    private volatile int loadSeq; // 最近一次请求的序号，旧请求的结果被忽略
    /**
     * Cleared by updateUI on a short page and set again by every refresh. While false, the scroll
     * listener stops asking for pages.
     */
    private boolean hasMore = true;
    /**
     * Sent as the sort query parameter; refreshBySort and refreshBySortWithPrice change it.
     */
    private int currentSort = 1; // 排序类型
    private String keyword = ""; // 搜索关键词
    /**
     * Price bounds are passed through as text; an empty or null value leaves the parameter out.
     */
    private String lowPrice = "";
    private String highPrice = "";
    /**
     * Null means no category. In the arguments Bundle, -1 stands for null.
     */
    private Integer categoryId2 = null;
    private Integer categoryId3 = null;
    /**
     * Only chooses the source text passed to the detail screen in onItemClick.
     */
    private boolean fromWebView = false; // 是否来自WebView

    // 优惠券相关参数
    private String type = null; // 页面类型，如"coupon"表示优惠券
    /**
     * Sent only when greater than 0, and only in coupon mode.
     */
    private long storeId = 0; // 店铺ID
    private boolean isDistributeGoods = false; // 是否分销商品
    private int goodsType = 0; // 商品类型
    /**
     * Sent unchanged in coupon mode; skipped when empty or equal to the text "null" in any case.
     */
    private String goodsIds = null; // 商品ID列表

    /**
     * Same as the four-argument factory with fromWebView false.
     */
    public static ProductListFragment newInstance(String keyword, Integer categoryId2, Integer categoryId3) {
        return newInstance(keyword, categoryId2, categoryId3, false);
    }

    /**
     * Bundle ints cannot hold null, so a null category is stored as -1 and onCreate turns -1 back
     * into null. The coupon keys are not set here, so fragments built this way always run in
     * category mode.
     */
    public static ProductListFragment newInstance(String keyword, Integer categoryId2, Integer categoryId3, boolean fromWebView) {
        ProductListFragment fragment = new ProductListFragment();
        Bundle args = new Bundle();
        args.putString("keyword", keyword);
        args.putInt("categoryId2", categoryId2 != null ? categoryId2 : -1);
        args.putInt("categoryId3", categoryId3 != null ? categoryId3 : -1);
        args.putBoolean("fromWebView", fromWebView);
        com.bumptech.glide.e_2.o(TAG, "newInstance: categoryId2=" + categoryId2 + ", categoryId3=" + categoryId3 + ", fromWebView=" + fromWebView);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCategoryIds(String url) {
        // 空实现
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 初始化client
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // The logging interceptor is added only when the log.enabled setting equals "true" in
            // any case. BASIC level passes request and response summary lines to logHttp.
            if ("true".equalsIgnoreCase(Config.getInstance().getEnvProperty("log.enabled"))) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(ProductListFragment::logHttp);
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
                builder.addInterceptor(loggingInterceptor);
            }
            client = builder.build();
        }

        // Without arguments, every filter keeps its default, which gives category mode with no
        // category and an empty keyword.
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword", "");
            int cat2 = getArguments().getInt("categoryId2", -1);
            int cat3 = getArguments().getInt("categoryId3", -1);
            fromWebView = getArguments().getBoolean("fromWebView", false);

            // 获取优惠券相关参数
            type = getArguments().getString("type");
            storeId = getArguments().getLong("storeId", 0);
            isDistributeGoods = getArguments().getBoolean("isDistributeGoods", false);
            goodsType = getArguments().getInt("goodsType", 0);
            goodsIds = getArguments().getString("goodsIds");

            com.bumptech.glide.e_2.o(TAG, "onCreate: received categoryId2=" + cat2 + ", categoryId3=" + cat3 + ", fromWebView=" + fromWebView);
            com.bumptech.glide.e_2.o(TAG, "onCreate: 优惠券参数 - type=" + type + ", storeId=" + storeId + ", goodsIds=" + goodsIds);

            // Example: newInstance("tea", null, 12) leaves categoryId2 null and sets categoryId3
            // to 12.
            if (cat2 != -1) {
                this.categoryId2 = cat2;
            }
            if (cat3 != -1) {
                this.categoryId3 = cat3;
            }
            com.bumptech.glide.e_2.o(TAG, "onCreate: set categoryId2=" + categoryId2 + ", categoryId3=" + categoryId3 + ", fromWebView=" + fromWebView);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_product_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 初始化视图
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyView);

        // 设置适配器
        productAdapter = new ProductListAdapter(productList, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(productAdapter);

        // 设置下拉刷新
        swipeRefreshLayout.setOnRefreshListener(this::loadFirstPage);

        // 设置滚动加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging.
                if (dy > 0) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        int totalItemCount = productAdapter.getItemCount();

                        // Loads when the last visible row is within three of the end. Example:
                        // with 10 rows, a last visible position of 7 meets 7 >= 10 - 3, so page
                        // currentPage is requested.
                        if (!isLoading && hasMore && lastVisibleItem >= totalItemCount - 3) {
                            com.bumptech.glide.e_2.o(TAG, "触底加载更多: currentPage=" + currentPage + ", total=" + totalItemCount);
                            loadNextPage();
                        }
                    }
                }
            }
        });

        // 加载第一页数据
        loadFirstPage();
    }

    private void loadFirstPage() {
        loadProductData(true);
    }

    private void loadProductData(boolean isRefresh) {
        // A next-page call made while a request is in flight is dropped. A refresh (pull, sort or
        // price) goes out at once, and the answer of the older request is then ignored.
        if (isLoading && !isRefresh) return;
        // The callbacks capture this number; a later call to this method makes it stale, and its
        // answer is then skipped.
        final int seq = ++loadSeq;

        isLoading = true;
        // A refresh clears the rows at once, so old results vanish before the answer arrives. It
        // also reopens paging from page 1.
        if (isRefresh) {
            currentPage = 1;
            productList.clear();
            productAdapter.notifyDataSetChanged();
            hasMore = true;
        }

        // 显示下拉刷新控件
        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // 构造接口URL
        String baseUrl = Config.getInstance().getEnvProperty("base.url") + "/v3/goods/front/goods/goodsList";
        HttpUrl.Builder httpUrlBuilder = HttpUrl.get(baseUrl).newBuilder();

        // 添加基础查询参数
        httpUrlBuilder.addQueryParameter("current", String.valueOf(currentPage));
        httpUrlBuilder.addQueryParameter("pageSize", String.valueOf(PAGE_SIZE));
        httpUrlBuilder.addQueryParameter("sort", String.valueOf(currentSort));

        // 检测是否为优惠券页面
        boolean isCouponPage = "coupon".equals(type);

        if (isCouponPage) {
            // 优惠券页面：使用分销商品接口参数
            com.bumptech.glide.e_2.o(TAG, "loadProductData: 优惠券模式，添加优惠券参数");

            // 添加店铺ID参数（如果有）
            if (storeId > 0) {
                httpUrlBuilder.addQueryParameter("storeId", String.valueOf(storeId));
            }

            // 添加分销商品参数
            httpUrlBuilder.addQueryParameter("isDistributeGoods", String.valueOf(isDistributeGoods));

            // 添加商品类型参数
            httpUrlBuilder.addQueryParameter("goodsType", String.valueOf(goodsType));

            // 如果有指定商品ID列表，添加到参数中
            if (!TextUtils.isEmpty(goodsIds) && !"null".equalsIgnoreCase(goodsIds)) {
                httpUrlBuilder.addQueryParameter("goodsIds", goodsIds);
            }
        } else {
            // 类目页面：按照API规则处理
            // keyword和categoryIds不能同时存在，优先传入categoryIds
            boolean hasCategory = (categoryId3 != null || categoryId2 != null);

            // 如果没有类目信息，才传入keyword
            if (!TextUtils.isEmpty(keyword) && !hasCategory) {
                httpUrlBuilder.addQueryParameter("keyword", keyword);
            }

            // 添加分类参数：优先使用三级分类ID，其次使用二级分类ID
            com.bumptech.glide.e_2.o(TAG, "loadProductData: current categoryId2=" + categoryId2 + ", categoryId3=" + categoryId3);
            // Only one categoryIds value is sent, and the third level wins. Example: categoryId2 5
            // and categoryId3 17 send categoryIds=17.
            if (categoryId3 != null) {
                httpUrlBuilder.addQueryParameter("categoryIds", String.valueOf(categoryId3));
                com.bumptech.glide.e_2.o(TAG, "loadProductData: using categoryId3=" + categoryId3);
            } else if (categoryId2 != null) {
                httpUrlBuilder.addQueryParameter("categoryIds", String.valueOf(categoryId2));
                com.bumptech.glide.e_2.o(TAG, "loadProductData: using categoryId2=" + categoryId2);
            }

            if (hasCategory) {
                com.bumptech.glide.e_2.o(TAG, "loadProductData: 类目模式，sort=" + currentSort + ", 不传空keyword");
            }
        }
        if (!TextUtils.isEmpty(lowPrice)) {
            httpUrlBuilder.addQueryParameter("lowPrice", lowPrice);
        }
        if (!TextUtils.isEmpty(highPrice)) {
            httpUrlBuilder.addQueryParameter("highPrice",highPrice);
        }

        HttpUrl httpUrl = httpUrlBuilder.build();
        String requestUrl = httpUrl.toString();
        com.bumptech.glide.e_2.o(TAG, "loadProductData(refresh=" + isRefresh + ") 请求URL: " + requestUrl);

        // 获取登录认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(getContext());
        
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(httpUrl);
        requestBuilder.header("accept", "*/*");
        requestBuilder.header("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.header("User-Agent", "Android/" + Build.VERSION.RELEASE + " " + Build.MODEL);

        // Auth headers are added only when AuthUtils returns info; otherwise the request goes out
        // without them.
        if (authInfo != null) {
            // 添加认证信息
            String query = httpUrl.encodedQuery();
            // access-check is computed over the same encoded query that is sent, so this fixed
            // path must stay identical to the path appended to base.url above.
            String pathWithQuery = "/v3/goods/front/goods/goodsList" + (query != null ? "?" + query : "");
            String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, pathWithQuery);
            requestBuilder.header("access-check", accessCheck);
            requestBuilder.header("authorization", "Bearer " + authInfo.accessToken);
            
            com.bumptech.glide.e_2.o(TAG, "添加认证头: apiPathWithQuery=" + pathWithQuery);
            com.bumptech.glide.e_2.o(TAG, "authorization header = Bearer ***");
            com.bumptech.glide.e_2.o(TAG, "access-check = " + accessCheck);
        } else {
            com.bumptech.glide.e_2.N(TAG, "未获取到认证信息，使用匿名请求");
        }

        Request request = requestBuilder.build();
        String requestLog = "REQUEST URL => " + requestUrl;
        if (com.bumptech.glide.e_2.C()) {
            Log.i(TAG, requestLog);
        }

        // OkHttp runs these callbacks on a background thread, so every view change is posted with
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A superseded request returns before touching isLoading or the views; the newer
                // request owns them.
                if (seq != loadSeq) return;
                com.bumptech.glide.e_2.s(TAG, "onFailure: " + e.getMessage());
                // When the fragment is detached there is no activity, and no UI update is made.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        updateEmptyView();
                    });
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The same stale check as in onFailure, done before reading the body.
                if (seq != loadSeq) return;
                String responseLog = "RESPONSE => code=" + response.code() + ", url=" + call.request().url();
                if (com.bumptech.glide.e_2.C()) {
                    Log.i(TAG, responseLog);
                }
                
                Activity activity = getActivity();
                if (activity != null) {
                    // A non-2xx code or a null body falls through to the toast showing the HTTP
                    // code at the end.
                    if (response.isSuccessful()) {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // string() reads the whole body and closes it, so it can be read only
                            // once.
                            String responseText = responseBody.string();
                            com.bumptech.glide.e_2.o(TAG, "onResponse: responseBody=" + responseText);
                            try {
                                Gson gson = new Gson();
                                GoodsListResponse goodsListResponse = gson.fromJson(responseText, GoodsListResponse.class);
                                
                                // Rows are accepted only when state is 200 and data is present.
                                // Any other answer shows the server's msg, and the page is retried
                                // on the next scroll.
                                if (goodsListResponse != null && goodsListResponse.getState() == 200 && 
                                    goodsListResponse.getData() != null) {
                                    
                                    // A null list gives an empty newProducts, which updateUI
                                    // treats as the last page.
                                    List<GoodsItem> goodsItems = goodsListResponse.getData().getList();
                                    com.bumptech.glide.e_2.o(TAG, "解析商品数据: goodsItems=" + (goodsItems != null ? goodsItems.size() : "null"));
                                    
                                    List<Product> newProducts = new ArrayList<>();
                                    if (goodsItems != null) {
                                        for (GoodsItem item : goodsItems) {
                                            Product product = new Product();
                                            // If a getter returns a null object, String.valueOf
                                            // yields the text "null". onItemClick treats that text
                                            // as no default product id.
                                            product.setId(String.valueOf(item.getGoodsId()));
                                            product.setName(item.getGoodsName());
                                            product.setImageUrl(item.getGoodsImage());
                                            product.setPrice(item.getGoodsPrice());
                                            product.setMarketPrice(item.getMarketPrice());
                                            product.setStoreName(item.getStoreName());

                                            // 设置店铺ID和商品类型
                                            product.setStoreId(String.valueOf(item.getStoreId()));
                                            product.setGoodsType(item.getGoodsType());

                                            // 设置默认词条ID
                                            product.setDefaultProductId(String.valueOf(item.getDefaultProductId()));
                                            // Kept as text via toString; a missing value stays
                                            // null.
                                            product.setFrontConfigPic(item.getFrontConfigPic() != null ?
                                                    item.getFrontConfigPic().toString() : null);

                                            // 销量
                                            product.setSaleNum(item.getSaleNum());
                                            newProducts.add(product);
                                        }
                                    }
                                    // The check is repeated on the main thread because a refresh
                                    // may start between parsing and this post.
                                    activity.runOnUiThread(() -> {
                                        if (seq == loadSeq) updateUI(isRefresh, newProducts);
                                    });
                                } else {
                                    // Error paths leave currentPage and hasMore alone, so the same
                                    // page is asked for again on the next scroll.
                                    activity.runOnUiThread(() -> {
                                        isLoading = false;
                                        swipeRefreshLayout.setRefreshing(false);
                                        Toast.makeText(getContext(), goodsListResponse != null ? goodsListResponse.getMsg() : "加载失败", Toast.LENGTH_SHORT).show();
                                        updateEmptyView();
                                    });
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "数据解析异常", e);
                                activity.runOnUiThread(() -> {
                                    isLoading = false;
                                    swipeRefreshLayout.setRefreshing(false);
                                    Toast.makeText(getContext(), "数据解析失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    updateEmptyView();
                                });
                            }
                            // Stops the successful path from falling through to the HTTP-code
                            // toast below.
                            return;
                        }
                    }
                    activity.runOnUiThread(() -> {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getContext(), "加载失败: " + response.code(), Toast.LENGTH_SHORT).show();
                        updateEmptyView();
                    });
                }
            }
        });
    }

    // 更新UI
    private void updateUI(boolean isRefresh, List<Product> newProducts) {
        // A refresh replaces all rows. An append notifies only the new range. Example: 10 rows
        // plus 10 new gives notifyItemRangeInserted(10, 10).
        if (isRefresh) {
            productList.clear();
            productList.addAll(newProducts);
            productAdapter.notifyDataSetChanged();
        } else {
            int oldSize = productList.size();
            productList.addAll(newProducts);
            productAdapter.notifyItemRangeInserted(oldSize, newProducts.size());
        }

        // 判断是否还有更多
        if (newProducts.size() < PAGE_SIZE) {
            hasMore = false;
        } else {
            currentPage++;
        }

        // Clearing the flag last lets the scroll listener ask for the next page only after the
        // rows are in.
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);

        // 记录更新日志
        com.bumptech.glide.e_2.o(TAG, "更新UI: refresh=" + isRefresh + ", 新增商品数=" + newProducts.size() + ", 当前商品总数=" + productList.size());

        // 检查是否显示空视图
        updateEmptyView();
    }

    private void loadNextPage() {
        loadProductData(false);
    }

    /**
     * Runs after every handled answer or error, so an empty result swaps the list for the
     * placeholder.
     */
    private void updateEmptyView() {
        com.bumptech.glide.e_2.o(TAG, "updateEmptyView: isEmpty=" + productList.isEmpty() +
              ", emptyView=" + (emptyView != null ? "非空" : "null") +
              ", recyclerView=" + (recyclerView != null ? "非空" : "null"));
        
        if (productList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // 更新空视图内容
            ImageView imgEmpty = emptyView.findViewById(R.id.imgEmpty);
            TextView tvEmptyText = emptyView.findViewById(R.id.tvEmptyText);

            imgEmpty.setImageResource(R.mipmap.main__empty);
            tvEmptyText.setText("这里空空如也~");
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理商品加入购物车
     * @param product 商品信息
     */
    @Override
    public void onAddToCartClick(Product product) {
        if (product == null) {
            Toast.makeText(getContext(), "商品信息不完整", Toast.LENGTH_SHORT).show();
            return;
        }

        com.bumptech.glide.e_2.o(TAG, "加入购物车被点击: goodsName=" + product.getName() + 
                  ", goodsId=" + product.getId() + 
                  ", goodsType=" + product.getGoodsType());

        // 检查商品类型，只有类型为0或1的商品才能加入购物车
        if (product.getGoodsType() != 0 && product.getGoodsType() != 1) {
            com.bumptech.glide.e_2.o(TAG, "商品类型不支持加入购物车: goodsType=" + product.getGoodsType());
            Toast.makeText(getContext(), "此商品不支持加入购物车", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // 创建推荐商品对象
            RecommendGood recommendGood = new RecommendGood();
            recommendGood.setGoodsId(product.getId());
            recommendGood.setGoodsName(product.getName());
            recommendGood.setGoodsImage(product.getImageUrl());
            recommendGood.setGoodsPrice(product.getPrice());
            recommendGood.setDefaultProductId(product.getDefaultProductId());
            recommendGood.setGoodsType(product.getGoodsType());

            // 设置店铺信息
            if (product.getStoreId() != null) {
                try {
                    recommendGood.setStoreId(Integer.parseInt(product.getStoreId()));
                    recommendGood.setStoreName(product.getStoreName());
                } catch (NumberFormatException e) {
                    Log.w(TAG, "店铺ID格式错误: " + product.getStoreId());
                    recommendGood.setStoreId(0);
                }
            }

            // 使用 CartUtils 加入购物车
            CartUtils.addToCart(getContext(), recommendGood, 1, () -> {
                com.bumptech.glide.e_2.o(TAG, "商品成功添加到购物车: " + product.getName());
                Toast.makeText(getContext(), "已添加到购物车", Toast.LENGTH_SHORT).show();
            });

        } catch (Exception e) {
            Log.e(TAG, "加入购物车失败", e);
            Toast.makeText(getContext(), "加入购物车失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(Product product) {
        if (product == null) {
            Toast.makeText(getContext(), "商品信息不完整", Toast.LENGTH_SHORT).show();
            return;
        }

        com.bumptech.glide.e_2.o(TAG, "商品被点击: goodsName=" + product.getName() +
               ", goodsId=" + product.getId() +
               ", defaultProductId=" + product.getDefaultProductId());

        // 跳转到商品详情页面
        try {
            String goodsId = product.getId();
            String productId = product.getDefaultProductId();

            // 根据来源设置 source
            String source = fromWebView ? "product_list_webview" : "productList";
            com.bumptech.glide.e_2.o(TAG, "商品点击: fromWebView=" + fromWebView + ", sourceFrom=" + source);

            if (goodsId == null || goodsId.isEmpty()) {
                Log.w(TAG, "商品ID为空，无法跳转");
                Toast.makeText(getContext(), "商品信息错误", Toast.LENGTH_SHORT).show();
                return;
            }

            if (productId != null && !productId.isEmpty() && !"null".equals(productId)) {
                // 包含productId
                com.bumptech.glide.e_2.o(TAG, "跳转到商品详情页面（包含productId）: goodsId=" + goodsId + ", productId=" + productId);
                ProductDetailActivity.startWithSource(getContext(), goodsId, null, productId, "productList", source);
            } else {
                // 不包含productId
                com.bumptech.glide.e_2.o(TAG, "跳转到商品详情页面（仅goodsId）: goodsId=" + goodsId);
                ProductDetailActivity.startWithSource(getContext(), goodsId, null, null, "productList", source);
            }
        } catch (Exception e) {
            Log.e(TAG, "跳转商品详情页面失败", e);
            Toast.makeText(getContext(), "跳转失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 根据排序方式刷新数据
     * @param sortType 排序类型
     */
    public void refreshBySort(int sortType) {
        this.currentSort = sortType;
        loadProductData(true);
    }

    /**
     * Null or empty bounds are left out of the query, so passing them clears an earlier price
     * filter.
     */
    public void refreshBySortWithPrice(int sortType, String lowPrice, String highPrice) {
        this.currentSort = sortType;
        this.lowPrice = lowPrice;
        this.highPrice = highPrice;
        loadProductData(true);
    }

    /**
     * 处理商店点击事件，判断店铺类型并跳转到对应页面
     * @param product 商品信息
     */
    @Override
    public void onStoreClick(Product product) {
        if (product == null || product.getStoreId() == null) {
            Toast.makeText(getContext(), "店铺信息不完整", Toast.LENGTH_SHORT).show();
            return;
        }

        String storeId = product.getStoreId();
        com.bumptech.glide.e_2.o(TAG, "店铺被点击: storeName=" + product.getStoreName() + ", storeId=" + storeId);

        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(requireContext());

        // 构建请求URL
        String storeUrl = Config.getInstance().getEnvProperty("base.url");
        String apiPath = "/v3/system/front/deco/storeIndex?os=h5&storeId=" + storeId;
        String url = storeUrl + apiPath;

        com.bumptech.glide.e_2.o(TAG, "请求店铺类型: storeId=" + storeId + ", url=" + url + ", 登录状态=" + (authInfo != null && !authInfo.accessToken.isEmpty() ? "已登录" : "未登录"));

        // 构建请求
        Request.Builder b = new Request.Builder();
        b.url(url);
        b.header("accept", "*/*");
        b.header("accept-language", "zh-CN,zh;q=0.9");
        b.header("content-type", "application/x-www-form-urlencoded;charset=utf8");

        // 处理认证信息，只有已登录用户才添加access-check认证
        if (authInfo != null && !authInfo.accessToken.isEmpty() && !authInfo.random.isEmpty()) {
            // 已登录用户：添加完整的认证头
            String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);
            b.header("access-check", accessCheck);
            b.header("authorization", "Bearer " + authInfo.accessToken);
            com.bumptech.glide.e_2.o(TAG, "已登录用户请求: accessCheck=" + accessCheck);
        } else {
            // 未登录用户：authorization仅为Bearer
            b.header("authorization", "Bearer");
            com.bumptech.glide.e_2.o(TAG, "未登录用户请求: 使用空Bearer token");
        }

        Request req = b.build();

        // Like the list request, these callbacks do nothing once the fragment has been detached
        // by the time the response arrives.
        client.newCall(req).enqueue(new StoreTypeCallback(storeId, authInfo));
    }

    /** The store-type request's callback: opens the decorated or the normal store. */
    class StoreTypeCallback implements Callback {
        private final String storeId;
        private final AuthInfo authInfo;

        StoreTypeCallback(String storeId, AuthInfo authInfo) {
            this.storeId = storeId;
            this.authInfo = authInfo;
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            Log.e(TAG, "店铺类型请求失败: storeId=" + storeId, e);
            Activity activity = getActivity();
            if (activity == null) return;
            // 请求失败时默认进入普通店铺
            activity.runOnUiThread(new ProductListFragmentRunnable(this, storeId, 0));
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            Activity activity = getActivity();
            if (activity == null) return;
            // Read before parsing, because the body can be read only once; the same text is handed
            // to StoreTypeHelper later.
            String responseBody = response.body().string();
            com.bumptech.glide.e_2.o(TAG, "店铺类型响应: storeId=" + storeId + ", code=" + response.code());

            try {
                JSONObject j = new JSONObject(responseBody);
                int state = j.optInt("state", -1);
                String msg = j.optString("msg", "");

                // 检查是否是token无效的情况（只有已登录用户才需要处理）
                if (authInfo != null && !authInfo.accessToken.isEmpty() &&
                    (state == 259 || "未授权".equals(msg))) {
                    com.bumptech.glide.e_2.o(TAG, "token无效或未授权，清空登录信息");

                    // 清空本地登录信息，引导用户重新登录
                    AuthUtils.clearAuthInfo(activity);

                    // 在主线程显示提示
                    activity.runOnUiThread(() -> {
                        Toast.makeText(getContext(), "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getContext(), LoginActivity.class);
                        // NEW_TASK with CLEAR_TOP starts login on top, clearing any matching
                        // activity above it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    });
                    return;
                }

                // 使用StoreTypeHelper缓存结果
                StoreTypeHelper.parseStoreType(storeId, responseBody);

                // 获取店铺类型
                boolean isDecorated = StoreTypeHelper.isDecorated(storeId);
                com.bumptech.glide.e_2.o(TAG, "店铺类型判断结果: storeId=" + storeId + ", isDecorated=" + isDecorated);

                // 回到主线程处理跳转
                activity.runOnUiThread(() -> {
                    try {
                        if (isDecorated) {
                            com.bumptech.glide.e_2.o(TAG, "准备进入装修店铺: storeId=" + storeId);
                            Intent intent = new Intent(getContext(), DecorateStoreActivity.class);
                            intent.putExtra("store_id", storeId);
                            startActivity(intent);
                            com.bumptech.glide.e_2.o(TAG, "装修店铺页面启动成功");
                        } else {
                            com.bumptech.glide.e_2.o(TAG, "准备进入普通店铺: storeId=" + storeId);
                            try {
                                NormalStoreActivity.start(getContext(), storeId);
                                com.bumptech.glide.e_2.o(TAG, "普通店铺页面启动成功");
                            } catch (Exception e) {
                                Log.e(TAG, "启动普通店铺页面失败: storeId=" + storeId, e);
                                try {
                                    Intent intent = new Intent(getContext(), NormalStoreActivity.class);
                                    intent.putExtra("store_id", storeId);
                                    startActivity(intent);
                                    com.bumptech.glide.e_2.o(TAG, "使用普通方式启动普通店铺页面成功");
                                } catch (Exception e2) {
                                    Log.e(TAG, "使用普通方式启动普通店铺页面也失败: storeId=" + storeId, e2);
                                    Toast.makeText(getContext(), "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "启动店铺页面失败: storeId=" + storeId + ", type=" + (isDecorated ? "装修店铺" : "普通店铺"), e);
                        Toast.makeText(getContext(), "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            catch (Exception e) {
                Log.e(TAG, "解析店铺类型响应失败: storeId=" + storeId, e);
                activity.runOnUiThread(new ProductListFragmentRunnable(this, storeId, 1));
            }
        }

        /**
         * Opens the normal store screen for the given id, with a toast if starting it throws.
         */
        void applyResponseText(String storeId) {
            com.bumptech.glide.e_2.o(TAG, "店铺类型请求失败，默认进入普通店铺: storeId=" + storeId);
            try {
                NormalStoreActivity.start(getContext(), storeId);
            } catch (Exception ex) {
                Log.e(TAG, "启动普通店铺页面失败: storeId=" + storeId, ex);
                Toast.makeText(getContext(), "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Shows the parse-failure toast, then opens the normal store screen, with a second toast
         * if that throws.
         */
        void showErrorText(String storeId) {
            Toast.makeText(getContext(), "数据解析失败，进入普通店铺", Toast.LENGTH_SHORT).show();
            try {
                NormalStoreActivity.start(getContext(), storeId);
            } catch (Exception ex) {
                Toast.makeText(getContext(), "进入店铺失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Same as a pull refresh: page 1, list cleared, new request.
     */
    public static void reloadFirstPage(ProductListFragment target) {
        target.loadFirstPage();
    }

    /**
     * Receives the interceptor's lines and writes them under the tag HTTP only when e_2.C()
     * returns true.
     */
    public static void logHttp(String message) {
        if (com.bumptech.glide.e_2.C()) {
            Log.i("HTTP", message);
        }
    }

    public static int getCurrentPage(ProductListFragment target) {
        return target.currentPage;
    }

    public static boolean hasMorePages(ProductListFragment target) {
        return target.hasMore;
    }

    public static boolean isLoadingPages(ProductListFragment target) {
        return target.isLoading;
    }

    public static ProductListAdapter getProductAdapter(ProductListFragment target) {
        return target.productAdapter;
    }

    /**
     * Returns the live list the adapter shows. Any change to it needs a matching adapter notify
     * call.
     */
    public static List getProductList(ProductListFragment target) {
        return target.productList;
    }

    public static SwipeRefreshLayout getSwipeRefresh(ProductListFragment target) {
        return target.swipeRefreshLayout;
    }

    /**
     * The next next-page request asks for this page; a refresh still resets it to 1.
     */
    public static void setCurrentPage(ProductListFragment target, int page) {
        target.currentPage = page;
    }

    /**
     * Stops scroll paging until the next refresh sets hasMore again.
     */
    public static void markNoMore(ProductListFragment target) {
        target.hasMore = false;
    }

    /**
     * Lets a next-page load go out even while another is in flight. The new sequence number then
     * makes the older answer be ignored.
     */
    public static void markNotLoading(ProductListFragment target) {
        target.isLoading = false;
    }

    /**
     * Goes through the same isLoading guard as a scroll-triggered load.
     */
    public static void loadNextPage(ProductListFragment target) {
        target.loadNextPage();
    }

    /**
     * Swaps the list and the placeholder to match the current rows.
     */
    public static void refreshEmptyView(ProductListFragment target) {
        target.updateEmptyView();
    }
}
