/*
 * Shows a points mall screen: a banner image, the user's points balance and a paged two-column
 * grid of point goods, with links to the cart and the order list. onCreate sets the layout, wires
 * the views and grid, then starts the balance request on a plain thread and the first goods page
 * through OkHttp. Both requests read access_token and random from the login_info preferences, sign
 * the relative path with CipherUtils.buildAccessCheck and send a Bearer header. The paging fields
 * currentPage, hasMore and isLoading are shared by pull-to-refresh, the scroll listener and the
 * goods callback. Network results come back off the main thread and are posted with runOnUiThread
 * before views or the list change.
 */
package com.calsafen.app.ui.mine;

import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.adapter.PointGoodsAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.PointGoodsItem;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.ui.order.OrderListActivity;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.CartUtils;
import app.common.CipherUtils;
import app.common.SuccessCallback;

/**
 * 积分商城Activity
 */
public class PointMallActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PointMallActivity";

    private TextView tvTitle;
    private ImageView ivBanner;
    private TextView tvMyPoints;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvShoppingCart;
    private TextView tvOrderCenter;

    private PointGoodsAdapter adapter;
    /**
     * Backing list handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged instead of being replaced.
     */
    private List<PointGoodsItem> goodsList = new ArrayList<>();
    /**
     * Used only for goods pages; the points balance is fetched with HttpURLConnection instead.
     */
    private OkHttpClient client = new OkHttpClient();

    // 分页参数
    private int currentPage = 1;
    /**
     * Sent as pageSize in every goods request, and so also part of the signed path.
     */
    private final int PAGE_SIZE = 10;
    /**
     * True from the start of a goods request until its outcome is handled; while set,
     * loadPointGoods returns at once, the scroll listener does nothing and pull-to-refresh is
     * cancelled.
     */
    private boolean isLoading = false;
    /**
     * Cleared once the loaded count reaches the server's total; the scroll listener stops paging
     * while it is false.
     */
    private boolean hasMore = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bumptech.glide.e_2.o(TAG, "onCreate: 初始化积分商城页面");

        // Must come before initViews, since every findViewById there reads from this layout.
        setContentView(R.layout.activity_point_mall);

        // 初始化视图
        initViews();

        // 设置RecyclerView
        setupRecyclerView();

        // 初始化视图完成后，开始加载数据
        loadUserPoints();
        // Runs in parallel with the points request; true resets paging so page 1 is requested.
        loadPointGoods(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only logs; nothing is reloaded here, so the list and balance stay as they were when the
        // activity returns to the foreground.
        com.bumptech.glide.e_2.o(TAG, "onResume: 页面可见，刷新数据");
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("积分商城");

        // The back arrow is routed through onClick, which finishes the activity.
        findViewById(R.id.iv_back).setOnClickListener(this);

        // Must be assigned before loadBannerImage runs, because the Glide request targets this
        // view.
        ivBanner = findViewById(R.id.iv_banner);
        // 加载横幅图片（Banner）
        loadBannerImage();

        tvMyPoints = findViewById(R.id.tv_my_points);
        recyclerView = findViewById(R.id.rv_point_goods);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        tvShoppingCart = findViewById(R.id.tv_shopping_cart);
        tvOrderCenter = findViewById(R.id.tv_order_center);

        // 设置点击监听
        tvShoppingCart.setOnClickListener(this);
        tvOrderCenter.setOnClickListener(this);

        // 设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(new PointMallCallbacks(this));
    }

    /**
     * Pull-to-refresh path: if a load is already running, the spinner is dismissed and no second
     * request starts; otherwise paging resets and page 1 is requested with refresh set, so the
     * list gets replaced.
     */
    void reloadFirstPage() {
        if (isLoading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        currentPage = 1;
        hasMore = true;
        loadPointGoods(true);
    }

    /**
     * 加载横幅图片（Banner）
     */
    private void loadBannerImage() {
        com.bumptech.glide.e_2.o(TAG, "开始加载横幅图片");

        // 从环境配置获取图片地址前缀
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        Config.getInstance().getEnvProperty("env");

        // 拼接完整的图片URL - 使用积分商城专用图片
        String imageUrl = baseUrl + "/image/point/point-banner.jpg";
        com.bumptech.glide.e_2.o(TAG, "开始直接加载横幅图片（不使用代理）");
        // Glide loads asynchronously and is bound to this activity's lifecycle; the placeholder
        // shows until the load ends and the same drawable is used on failure.
        Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.product_image) // 占位图
                .error(R.drawable.product_image) // 加载失败显示默认图
                .fitCenter()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                            boolean isFirstResource) {
                        Log.e(TAG, "横幅图片加载失败: " + imageUrl, e);
                        // Returning false lets Glide go on and set the error drawable; true would
                        // mean the listener handled the failure itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                            DataSource dataSource, boolean isFirstResource) {
                        com.bumptech.glide.e_2.o(TAG, "横幅图片加载成功: " + imageUrl);
                        // False lets Glide put the loaded drawable into ivBanner.
                        return false;
                    }
                })
                .into(ivBanner);
        // Logged as soon as the request is queued, before the image has arrived.
        com.bumptech.glide.e_2.o(TAG, "直接Glide调用完成");
    }

    /**
     * 加载积分商品列表
     */
    private void loadPointGoods(final boolean refresh) {
        com.bumptech.glide.e_2.o(TAG, "加载积分商品列表 | 刷新状态: " + refresh);
        // A second call while a request is in flight is dropped, so repeated scroll events near
        // the bottom start at most one request.
        if (isLoading)
            return;

        // Set before the credential check, which is why the early return below has to clear it
        // again.
        isLoading = true;

        // A refresh restarts at page 1; otherwise currentPage is used as handleResult last left
        // it.
        if (refresh) {
            currentPage = 1;
            hasMore = true;
        }

        // 获取用户凭证
        SharedPreferences prefs = getSharedPreferences("login_info", MODE_PRIVATE);
        // JSON string holding access_token and random; empty when nothing has been stored.
        String authInfo = prefs.getString("authInfo", "");

        String accessToken = "";
        String random = "";
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authInfoJson = new JSONObject(authInfo);
                accessToken = authInfoJson.optString("access_token", "");
                random = authInfoJson.optString("random", "");
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }

        // Without both values the request can't be signed, so loading ends, the spinner closes and
        // the user is told to log in.
        if (accessToken.isEmpty() || random.isEmpty()) {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // 构建请求URL
        String urlPath = "/v3/goods/front/goods/listShopPointGoods?current=" + currentPage + "&pageSize=" + PAGE_SIZE;
        // Computed from random and the relative path only; base.url is prepended afterwards.
        String sign = CipherUtils.buildAccessCheck(random, urlPath);
        String fullUrl = Config.getInstance().getEnvProperty("base.url") + urlPath;

        // 构建请求
        Request.Builder builder = new Request.Builder().url(fullUrl).addHeader("accept", "*/*").addHeader("accept-language", "zh-CN,zh;q=0.9");
        builder.addHeader("access-check", sign);
        builder.addHeader("authorization", "Bearer " + accessToken);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        Request request = builder.build();

        // 发送请求
        client.newCall(request).enqueue(new GoodsPageCallback(refresh));
    }

    /**
     * 积分商品列表请求的回调
     */
    class GoodsPageCallback implements Callback {
        /**
         * Keeps the refresh flag of the call that started this request, so the response still
         * knows whether to replace or append.
         */
        private final boolean refresh;

        GoodsPageCallback(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "积分商品请求失败: " + e.getMessage());
            // Reached on connection errors or timeouts, with no HTTP response at all.
            runOnUiThread(new PointMallTask(this, 0));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // On a non-2xx status only the flag and spinner are reset, with no message;
            // currentPage is kept, so the next scroll asks for the same page again.
            if (!response.isSuccessful()) {
                Log.e(TAG, "请求异常 | 状态码: " + response.code());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                return;
            }

            com.bumptech.glide.e_2.o(TAG, "积分商品数据请求成功");

            try {
                // Reads the whole body once; a read error throws and is caught below.
                String responseBody = response.body().string();
                com.bumptech.glide.e_2.o(TAG, "积分商品接口响应: " + responseBody);

                JSONObject json = new JSONObject(responseBody);
                // An HTTP success isn't enough: the JSON state must be 200, and a missing field
                // becomes -1, which counts as an error.
                int state = json.optInt("state", -1);

                if (state != 200) {
                    // 接口返回错误
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            // Shows the server's msg, or the default text when msg is absent.
                            Toast.makeText(PointMallActivity.this, json.optString("msg", "加载失败"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }

                // 解析数据
                JSONObject data = json.optJSONObject("data");
                // With no data object, loading ends quietly and neither the list nor the page
                // number changes.
                if (data != null) {
                    final JSONArray listArray = data.optJSONArray("list");
                    final JSONObject pagination = data.optJSONObject("pagination");
                    // Parsing happens here on the background thread so only the finished list goes
                    // to the main thread.
                    final List<PointGoodsItem> items = parseGoodsList(listArray);

                    runOnUiThread(new SwitchRunnable(this, refresh, items, pagination));
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            } catch (Exception e) {
                // Covers malformed JSON and body read errors.
                Log.e(TAG, "解析积分商品数据失败", e);
                runOnUiThread(new PointMallTask(this, 1));
            }
        }

        /**
         * Resets the loading state and shows a generic failure toast; touches views, so it must
         * run on the main thread.
         */
        void handleFailure() {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(PointMallActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
        }

        /**
         * Runs on the main thread since it changes the adapter's list. Example with total 25:
         * after pages 1, 2 and 3 the list holds 10, 20 and 25 items, so hasMore turns false after
         * page 3. Without pagination, hasMore keeps its old value.
         */
        void handleResult(boolean refresh, List<PointGoodsItem> items, JSONObject pagination) {
            if (refresh) {
                goodsList.clear();
            }

            goodsList.addAll(items);
            // Redraws the whole grid; needed because goodsList is the adapter's own list.
            adapter.notifyDataSetChanged();

            // 更新分页状态
            if (pagination != null) {
                int total = pagination.optInt("total", 0);
                hasMore = goodsList.size() < total;
            }

            // Advanced after every handled page, even an empty one, so the next load asks for the
            // following page.
            currentPage++;
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Same reset as handleFailure, but with the parse error message.
         */
        void showParseError() {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(PointMallActivity.this, "数据解析失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载用户积分（从getInfo接口获取）
     */
    private void loadUserPoints() {
        com.bumptech.glide.e_2.o(TAG, "开始加载用户积分");
        // 获取用户凭证
        SharedPreferences prefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = prefs.getString("authInfo", "");

        String accessToken = "";
        String random = "";
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authInfoJson = new JSONObject(authInfo);
                accessToken = authInfoJson.optString("access_token", "");
                random = authInfoJson.optString("random", "");
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }
        }
        // Without credentials the balance shows 0 and no request is made.
        if (accessToken.isEmpty() || random.isEmpty()) {
            // 如果没有登录信息，显示0积分
            Log.w(TAG, "未检测到有效登录凭证");
            tvMyPoints.setText("0");
            return;
        }
        com.bumptech.glide.e_2.o(TAG, "用户凭证有效，开始请求积分数据");

        // 构建/v3/member/front/member/getInfo API调用
        String urlPath = "/v3/member/front/member/getInfo";
        // Signed like the goods request, but this path has no query string.
        String sign = CipherUtils.buildAccessCheck(random, urlPath);

        // 直接在子线程中执行HTTP请求
        final String finalAccessToken = accessToken;
        final String finalSign = sign;

        // Blocking HttpURLConnection on a plain thread, not bound to the activity lifecycle.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 构建请求
                    String url = Config.getInstance().getEnvProperty("base.url") + urlPath;
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("accept", "*/*");
                    connection.setRequestProperty("accept-language", "zh-CN,zh;q=0.9");
                    connection.setRequestProperty("access-check", finalSign);
                    connection.setRequestProperty("authorization", "Bearer " + finalAccessToken);
                    connection.setRequestProperty("content-type", "application/x-www-form-urlencoded;charset=utf8");
                    // Five-second connect and read limits; exceeding either throws into the catch,
                    // which shows 0.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);

                    int responseCode = connection.getResponseCode();

                    // Any status other than 200 leaves the displayed balance unchanged, with no
                    // log.
                    if (responseCode == 200) {
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(connection.getInputStream()));
                        StringBuilder response = new StringBuilder();
                        String line;
                        // readLine drops line breaks, which doesn't affect JSON parsing.
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();

                        // 解析响应数据
                        JSONObject jsonResponse = new JSONObject(response.toString());
                        JSONObject data = jsonResponse.optJSONObject("data");
                        if (data != null) {
                            // A missing shopPoint shows as 0.
                            final int shopPoint = data.optInt("shopPoint", 0);
                            // 在主线程更新 UI
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tvMyPoints.setText(String.valueOf(shopPoint));
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "加载用户积分失败", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvMyPoints.setText("0");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 解析商品列表
     */
    private List<PointGoodsItem> parseGoodsList(JSONArray listArray) {
        // A null array gives an empty list; each element has its own try, so a bad element is
        // logged and skipped while the rest are kept.
        List<PointGoodsItem> items = new ArrayList<>();

        if (listArray != null) {
            for (int i = 0; i < listArray.length(); i++) {
                try {
                    JSONObject itemJson = listArray.getJSONObject(i);
                    PointGoodsItem item = new PointGoodsItem();

                    // opt getters return defaults instead of throwing for missing keys: 0 for
                    // numbers, NaN for optDouble, an empty string for optString.
                    item.setGoodsId(itemJson.optLong("goodsId"));
                    item.setGoodsName(itemJson.optString("goodsName"));
                    item.setGoodsBrief(itemJson.optString("goodsBrief"));
                    item.setCategoryPath(itemJson.optString("categoryPath"));
                    item.setMarketPrice(itemJson.optDouble("marketPrice"));
                    item.setGoodsPrice(itemJson.optDouble("goodsPrice"));
                    item.setGoodsStock(itemJson.optInt("goodsStock"));
                    item.setVirtualSales(itemJson.optInt("virtualSales"));
                    item.setActualSales(itemJson.optInt("actualSales"));
                    item.setActualSalesAmount(itemJson.optDouble("actualSalesAmount"));
                    item.setState(itemJson.optInt("state"));
                    item.setStateValue(itemJson.optString("stateValue"));
                    item.setMainImage(itemJson.optString("mainImage"));
                    item.setIsOffline(itemJson.optInt("isOffline"));
                    item.setCreateTime(itemJson.optString("createTime"));
                    item.setOnlineTime(itemJson.optString("onlineTime"));
                    item.setBarCode(itemJson.optString("barCode"));
                    item.setStoreId(itemJson.optLong("storeId"));
                    item.setStoreName(itemJson.optString("storeName"));
                    item.setStoreIsRecommend(itemJson.optInt("storeIsRecommend"));
                    item.setIsSearchable(itemJson.optInt("isSearchable"));
                    item.setProductId(itemJson.optLong("productId"));
                    item.setGoodsType(itemJson.optInt("goodsType"));
                    item.setShelfTime(itemJson.optString("shelfTime"));
                    item.setRegion(itemJson.optString("region"));
                    item.setRegionFullName(itemJson.optString("regionFullName"));
                    item.setFrontConfigPic(itemJson.optString("frontConfigPic"));

                    items.add(item);
                } catch (Exception e) {
                    Log.e(TAG, "解析商品项失败", e);
                }
            }
        }

        return items;
    }

    /**
     * 设置RecyclerView
     */
    private void setupRecyclerView() {
        // 2列网格布局
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds goodsList itself, so handleResult's in-place changes appear after
        // notifyDataSetChanged.
        adapter = new PointGoodsAdapter(this, goodsList);
        recyclerView.setAdapter(adapter);

        // 设置点击事件
        adapter.setOnItemClickListener(new PointMallCallbacks(this));

        // 设置添加到购物车点击事件
        adapter.setOnPointGoodsAddToCartListener(new PointMallCallbacks(this));

        // 设置滚动监听，实现加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Scroll callbacks fire often; these checks stop duplicate or surplus page
                // requests.
                if (layoutManager != null && !isLoading && hasMore) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                    // 当滚动到底部附近时加载更多
                    if (firstVisibleItemPosition + visibleItemCount >= totalItemCount - 2) {
                        // Fires when the visible range reaches within two items of the end.
                        // Example: first visible 6, 4 visible, 10 items: 6 + 4 = 10 ≥ 8, so the
                        // next page loads.
                        loadPointGoods(false);
                    }
                }
            }
        });
    }

    /**
     * Opens product details with goodsId and productId as strings and point_mall passed in both
     * trailing arguments.
     */
    void onGoodsClicked(PointGoodsItem item, int position) {
        // 点击商品，跳转到商品详情页
        com.bumptech.glide.e_2.o(TAG, "用户点击商品 | 商品ID: " + item.getGoodsId() + " 名称: " + item.getGoodsName());
        ProductDetailActivity.startWithSource(PointMallActivity.this,
                String.valueOf(item.getGoodsId()), // goodsId
                null,
                String.valueOf(item.getProductId()), // productId
                "point_mall",
                "point_mall"
        );
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view ID for back, cart and order center; any other ID does nothing.
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_shopping_cart) {
            // 跳转到购物车页面（底部导航栏的购物车标签）
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, closes the
            // activities above it and delivers these extras to it instead of creating a new
            // instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("selected_tab", "cart");
            // The tab name and the ID from MainActivity.tabIdFor are both sent.
            intent.putExtra("navigation_item_id", com.calsafen.app.MainActivity.tabIdFor("cart"));
            startActivity(intent);
        } else if (id == R.id.tv_order_center) {
            // 跳转到订单中心
            Intent intent = new Intent(this, OrderListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 添加积分商品到购物车
     */
    void addPointGoodsToCart(PointGoodsItem goodsItem) {
        com.bumptech.glide.e_2.o(TAG, "用户添加积分商品到购物车 | 商品ID: " + goodsItem.getGoodsId() +
                " 商品名称: " + goodsItem.getGoodsName());

        // 转换为RecommendGood对象
        RecommendGood recommendGood = new RecommendGood();
        recommendGood.setGoodsId(String.valueOf(goodsItem.getGoodsId()));
        recommendGood.setGoodsName(goodsItem.getGoodsName());
        recommendGood.setGoodsPrice(goodsItem.getGoodsPrice()); // 使用积分商品的价格
        recommendGood.setGoodsImage(goodsItem.getMainImage());
        recommendGood.setGoodsType(goodsItem.getGoodsType()); // 直接使用接口返回的goodsType
        // Narrowing from long to int keeps only the low 32 bits of the store ID.
        recommendGood.setStoreId((int) goodsItem.getStoreId());
        recommendGood.setStoreName(goodsItem.getStoreName());
        recommendGood.setDefaultProductId(String.valueOf(goodsItem.getProductId())); // 积分商品使用productId

        com.bumptech.glide.e_2.o(TAG, "积分商品转换完成 | productId: " + goodsItem.getProductId() +
                " goodsType: " + goodsItem.getGoodsType());

        // 调用购物车工具类添加商品
        CartUtils.addToCart(this, recommendGood, 1, new SuccessCallback() {
            @Override
            public void onSuccess() {
                com.bumptech.glide.e_2.o(TAG, "积分商品添加到购物车成功");
            }
        });
    }

}
