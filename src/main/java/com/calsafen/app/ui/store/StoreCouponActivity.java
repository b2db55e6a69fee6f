/*
 * Shows the coupons of one store, identified by the store_id Intent extra, in a pull-to-refresh
 * list, and claims a coupon when the user taps it. onCreate checks the id, binds the views and
 * requests the first page. loadCouponList and receiveCoupon both read the stored auth info, derive
 * an access-check value from the random string and the request path, and send an OkHttp call. The
 * response is handled by CouponListCallback or ReceiveCallback, which parse JSON on OkHttp's
 * background thread and post view work back through runOnUiThread. The activity's couponList is
 * cleared by refreshes and filled by the list response lambda, and the adapter is notified after
 * each change.
 */
package com.calsafen.app.ui.store;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okhttp3.internal.Util;

import base.BaseActivity;
import util.AppLog;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.R;
import com.calsafen.app.adapter.StoreCouponAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.StoreCoupon;
import com.calsafen.app.widget.EmptyView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺优惠券Activity
 * 功能流程：
 * 1・获取店铺ID，调用接口获取优惠券列表
 * 2・下拉刷新功能
 * 3・点击优惠券，调用领取接口
 * 4・处理token过期等异常情况
 */
public class StoreCouponActivity extends BaseActivity {

    private static final String TAG = "StoreCouponActivity";

    // 常量 ------------------------------------------------------------------------

    /** Intent参数：店铺ID */
    private static final String EXTRA_STORE_ID = "store_id";

    /** 每页加载数量 */
    private static final int PAGE_SIZE = 10;

    // 成员变量 -------------------------------------------------------------------

    /** RecyclerView适配器 */
    private StoreCouponAdapter adapter;

    /** HTTP客户端 */
    private OkHttpClient client = new OkHttpClient();

    /** 优惠券列表 */
    private List<StoreCoupon> couponList = new ArrayList<>();

    /** 当前页码 */
    private int currentPage = 1;

    /** 店铺ID */
    private String storeId;

    // UI组件 ---------------------------------------------------------------------

    /** 下拉刷新布局 */
    private SwipeRefreshLayout swipeRefreshLayout;

    /** RecyclerView */
    private RecyclerView recyclerView;

    /** 空状态视图 */
    private EmptyView emptyView;

    /** 加载遮罩视图 */
    private View loadingOverlay;

    // 生命周期方法 --------------------------------------------------------------

    /**
     * 创建Activity
     *
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        com.bumptech.glide.e_2.o(TAG, "onCreate: 开始创建店铺优惠券页面");

        // The layout must be set before initViews runs, because findViewById searches this content
        // view. In the other order, all four view lookups would return null.
        setContentView(R.layout.activity_store_coupon);

        // 获取传入的店铺ID
        storeId = getIntent().getStringExtra(EXTRA_STORE_ID);

        AppLog.logWithValue(new StringBuilder("onCreate: 获取店铺ID="), storeId, TAG);

        // 检查店铺ID是否有效
        if (storeId == null || storeId.isEmpty()) {
            // A null id would be formatted by %s as the text "null" in the list query, and an
            // empty one would send "storeId=" with nothing after it. So the page closes before any
            // view is bound or any request is sent.
            Log.e(TAG, "onCreate: 店铺ID为空，关闭页面");

            Toast.makeText(
                    this,
                    "店铺ID不能为空",
                    Toast.LENGTH_SHORT
            ).show();

            finish();

            // finish() does not stop the rest of onCreate, so this return is what keeps initViews
            // and loadCouponList from running on a closing page.
            return;
        }

        // 初始化视图
        initViews();

        // 加载优惠券列表
        loadCouponList(true);
    }

    /**
     * 销毁Activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        com.bumptech.glide.e_2.o(TAG, "onDestroy: 页面销毁");
    }

    // 视图初始化 -----------------------------------------------------------------

    /**
     * 初始化视图
     * 功能：
     * 1・绑定所有控件
     * 2・配置RecyclerView
     * 3・设置适配器和事件监听器
     */
    private void initViews() {
        com.bumptech.glide.e_2.o(TAG, "initViews: 开始初始化视图");

        try {
            // 获取控件引用
            swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
            recyclerView = findViewById(R.id.recycler_view);
            emptyView = findViewById(R.id.empty_view);
            loadingOverlay = findViewById(R.id.loading_overlay);

            // null检查
            if (swipeRefreshLayout == null || recyclerView == null
                    || emptyView == null || loadingOverlay == null) {

                // Returning here leaves the adapter and both listeners unset, and onCreate still
                // goes on to loadCouponList.
                Log.e(TAG, "initViews: 关键视图组件为空");

                return;
            }

            // 配置RecyclerView
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            // 创建适配器并设置
            adapter = new StoreCouponAdapter(couponList);

            // 设置优惠券点击监听器
            adapter.setOnCouponClickListener(new StoreCouponCallback(this));

            // Separate StoreCouponCallback instances, each built with this activity, are
            // registered as the coupon click listener and the refresh listener.
            recyclerView.setAdapter(adapter);

            // 设置下拉刷新监听器
            swipeRefreshLayout.setOnRefreshListener(new StoreCouponCallback(this));

            com.bumptech.glide.e_2.o(TAG, "initViews: 视图初始化完成");

        } catch (Exception e) {
            // Exceptions from binding or setup are logged and not rethrown, so onCreate continues
            // to loadCouponList.
            Log.e(TAG, "initViews: 初始化视图异常", e);
        }
    }

    // 回调方法 ------------------------------------------------------------------

    /**
     * 优惠券点击回调
     *
     * @param coupon 优惠券
     */
    void onCouponClicked(StoreCoupon coupon) {
        // 点击后自动触发领取
        receiveCoupon(coupon);
    }

    /**
     * 下拉刷新触发回调
     */
    void onRefreshTriggered() {
        // A pull always restarts from page one with refresh=true, replacing the loaded items
        // instead of appending to them.
        com.bumptech.glide.e_2.o(TAG, "下拉刷新触发");

        // 下拉刷新，重置并重新加载
        loadCouponList(true);
    }

    // 加载列表相关回调 ----------------------------------------------------------

    /**
     * 加载优惠券列表时 - 用户未登录
     */
    void onLoadLoginRequired() {
        // 隐藏加载动画
        hideLoading();

        // 停止下拉刷新动画
        swipeRefreshLayout.setRefreshing(false);

        // Unlike the configuration error, a missing login also closes the page after the toast.
        Toast.makeText(
                this,
                "请先登录",
                Toast.LENGTH_SHORT
        ).show();

        finish();
    }

    /**
     * 加载优惠券列表时 - 服务器地址配置错误
     */
    void onLoadConfigError() {
        // 隐藏加载动画
        hideLoading();

        // 停止下拉刷新动画
        swipeRefreshLayout.setRefreshing(false);

        // The page stays open after this error. The overlay and the refresh spinner are cleared
        // first, so the list can be pulled again.
        Toast.makeText(
                this,
                "服务器地址配置错误",
                Toast.LENGTH_SHORT
        ).show();
    }

    // 领取优惠券相关回调 --------------------------------------------------------

    /**
     * 领取优惠券时 - 用户未登录
     */
    void onReceiveLoginRequired() {
        // 隐藏加载动画
        hideLoading();

        // Same as the list case but without touching the refresh spinner, because a claim starts
        // from a tap, not a pull.
        Toast.makeText(
                this,
                "请先登录",
                Toast.LENGTH_SHORT
        ).show();

        finish();
    }

    /**
     * 领取优惠券时 - 服务器地址配置错误
     */
    void onReceiveConfigError() {
        // 隐藏加载动画
        hideLoading();

        Toast.makeText(
                this,
                "服务器地址配置错误",
                Toast.LENGTH_SHORT
        ).show();
    }

    // 数据加载方法 --------------------------------------------------------------

    /**
     * 加载优惠券列表
     *
     * @param refresh 是否刷新（重置页码）
     */
    private void loadCouponList(boolean refresh) {
        // Builds a GET request for currentPage, since Request.Builder defaults to GET when no
        // method is set. refresh=true first resets the page counter and empties the list.
        AppLog.logWithPage(
                new StringBuilder("loadCouponList: 开始加载优惠券列表, refresh=")
                        .append(refresh).append(", currentPage="),
                currentPage,
                TAG
        );

        // 如果是刷新，重置页码和列表
        if (refresh) {
            currentPage = 1;

            couponList.clear();

            // Notifying right after the clear means the RecyclerView stops showing positions for
            // items that are no longer in couponList while the request is in flight.
            adapter.notifyDataSetChanged();
        }

        // 显示加载动画
        showLoading();

        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);

        // token不存在时报错
        if (authInfo == null) {
            Log.e(TAG, "loadCouponList: 未登录或认证信息无效");

            // When called from onCreate or a refresh, this method is already on the UI thread,
            // where runOnUiThread runs the action at once. The overlay shown above is therefore
            // hidden before the return.
            runOnUiThread(this::onLoadLoginRequired);

            return;
        }

        // 构建请求路径
        final String path = String.format(
                "%s?current=%d&pageSize=%d&storeId=%s",
                "/v3/promotion/front/coupon/storeCouponList",
                currentPage,
                PAGE_SIZE,
                storeId // 使用店铺ID参数
        );

        // 随机字符串
        String random = authInfo.random;

        // 生成access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, path);

        com.bumptech.glide.e_2.o(TAG, "loadCouponList: accessCheck=" + accessCheck);

        // 获取环境变量中的基础URL
        Config config = Config.getInstance();
        // The access-check is computed from the path with its query string, not from the full URL.
        // The same path string is appended to baseUrl below, so the text passed to
        // buildAccessCheck matches the text requested.
        String baseUrl = config.getEnvProperty("base.url");

        // baseUrl为空时报错
        if (baseUrl == null || baseUrl.isEmpty()) {
            Log.e(TAG, "loadCouponList: baseUrl为空");

            runOnUiThread(this::onLoadConfigError);

            return;
        }

        // 构建完整URL
        String url = baseUrl + path;

        // For example, currentPage 1, PAGE_SIZE 10 and storeId "42" give the path
        // /v3/promotion/front/coupon/storeCouponList?current=1&pageSize=10&storeId=42, appended
        // directly to the base URL.
        com.bumptech.glide.e_2.o(TAG, "loadCouponList: 请求URL=" + url);

        // 构建请求
        Request.Builder builder = new Request.Builder();

        builder.url(url);

        // 请求头
        builder.header("accept", "*/*");

        builder.header("accept-language", "zh-CN,zh;q=0.9");

        AppLog.appendHeader(new StringBuilder("Bearer "), authInfo.accessToken, builder, "authorization");

        builder.header("access-check", accessCheck);

        // The same random value that went into buildAccessCheck is sent in its own header, so both
        // must come from the single authInfo read above.
        builder.header("random", random);

        // This content-type header is sent even though a GET carries no body.
        builder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");

        Request request = builder.build();

        // 发送请求
        client.newCall(request).enqueue(new CouponListCallback(refresh));
    }

    /**
     * Keeps the refresh flag of the call that started this request, so the response decides
     * whether to replace or append items. Its helper methods touch views and show Toasts, which
     * Android allows only on the UI thread, and they do no thread switching themselves.
     */
    class CouponListCallback implements Callback {
        final boolean refresh;

        CouponListCallback(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // OkHttp calls onFailure only for transport failures such as no connection or a
            // timeout. HTTP error statuses arrive in onResponse instead.
            Log.e(TAG, "loadCouponList: 网络请求失败", e);

            runOnUiThread(new StoreCouponErrorRunnable(this, e, 0));
        }

        /**
         * Clears both the overlay and the pull spinner, then shows the exception text. A null
         * message is concatenated as "null".
         */
        void showNetworkError(IOException e) {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(
                    StoreCouponActivity.this,
                    "网络请求失败: " + e.getMessage(),
                    Toast.LENGTH_SHORT
            ).show();
        }

        /**
         * OkHttp runs this on its worker thread, so parsing happens off the UI thread and every
         * view change below is posted.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            AppLog.logWithPage(
                    new StringBuilder("loadCouponList: 收到响应, code="),
                    response.code(),
                    TAG
            );

            // This is posted before the status is checked, so it is queued for every response. It
            // runs on the UI thread ahead of any runnable posted by the branches below.
            runOnUiThread(new StoreCouponRunnable(this, 0));

            // 检查响应是否成功
            if (response.isSuccessful() && response.body() != null) {
                // string() reads the whole body into memory and may be called only once. Its
                // IOException is thrown outside the try below, so it leaves onResponse uncaught by
                // this handler.
                String responseData = response.body().string();

                AppLog.logMessage(
                        "loadCouponList: 响应数据=",
                        responseData,
                        TAG
                );

                try {
                    // 解析JSON响应
                    JSONObject jsonObject = new JSONObject(responseData);

                    // A missing state gives -1, which takes the server-error branch. Only exactly
                    // 200 counts as success.
                    int state = jsonObject.optInt("state", -1);

                    // A missing msg defaults to an empty string, and that empty text is what gets
                    // passed on in the error branch.
                    String message = jsonObject.optString("msg", "");

                    // 检查响应状态码
                    if (state == 200) {
                        // 解析data字段
                        JSONObject dataObj = jsonObject.optJSONObject("data");

                        // A 200 response without a data object, or whose data has no list array,
                        // takes the separate else branches further down, not the empty-list
                        // display.
                        if (dataObj != null) {
                            // 解析list数组
                            JSONArray listArray = dataObj.optJSONArray("list");

                            if (listArray != null) {
                                // Items are collected into a local list first, so couponList,
                                // which the adapter reads, is not changed from this worker thread.
                                final List<StoreCoupon> newCouponList = new ArrayList<>();

                                for (int i = 0; i < listArray.length(); i++) {
                                    // getJSONObject throws if an element is not an object. That
                                    // exception goes to the catch below and drops the whole page,
                                    // including items already parsed.
                                    JSONObject itemObj = listArray.getJSONObject(i);

                                    StoreCoupon coupon = new StoreCoupon();

                                    // Fields missing from an item fall back to org.json defaults:
                                    // 0 for optLong and optInt, an empty string for optString, and
                                    // NaN for optDouble (randomMax, randomMin, limitQuota).
                                    coupon.setCouponId(itemObj.optLong("couponId"));
                                    coupon.setCouponName(itemObj.optString("couponName"));
                                    coupon.setCouponContent(itemObj.optString("couponContent"));
                                    coupon.setDescription(itemObj.optString("description"));
                                    coupon.setPublishType(itemObj.optInt("publishType"));
                                    coupon.setPublishTypeValue(itemObj.optString("publishTypeValue"));
                                    coupon.setCouponType(itemObj.optInt("couponType"));
                                    coupon.setCouponTypeValue(itemObj.optString("couponTypeValue"));
                                    coupon.setReceivedNum(itemObj.optInt("receivedNum"));
                                    coupon.setUsedNum(itemObj.optInt("usedNum"));
                                    coupon.setPublishValue(itemObj.optString("publishValue"));
                                    coupon.setRandomMax(itemObj.optDouble("randomMax"));
                                    coupon.setRandomMin(itemObj.optDouble("randomMin"));
                                    coupon.setPublishNum(itemObj.optInt("publishNum"));
                                    coupon.setPublishStartTime(itemObj.optString("publishStartTime"));
                                    coupon.setPublishEndTime(itemObj.optString("publishEndTime"));
                                    coupon.setLimitReceive(itemObj.optInt("limitReceive"));
                                    coupon.setEffectiveTimeType(itemObj.optInt("effectiveTimeType"));
                                    coupon.setEffectiveStart(itemObj.optString("effectiveStart"));
                                    coupon.setEffectiveEnd(itemObj.optString("effectiveEnd"));
                                    coupon.setCycle(itemObj.optInt("cycle"));
                                    coupon.setState(itemObj.optInt("state"));
                                    coupon.setStateValue(itemObj.optString("stateValue"));
                                    coupon.setStoreId(itemObj.optLong("storeId"));
                                    coupon.setStoreName(itemObj.optString("storeName"));
                                    coupon.setLimitQuota(itemObj.optDouble("limitQuota"));
                                    coupon.setIsRecommend(itemObj.optInt("isRecommend"));
                                    coupon.setIsReceive(itemObj.optInt("isReceive"));
                                    coupon.setUseType(itemObj.optInt("useType"));
                                    coupon.setUseTypeValue(itemObj.optString("useTypeValue"));
                                    coupon.setGoodsIds(itemObj.optString("goodsIds"));

                                    // 解析receivePercent
                                    coupon.setReceivePercent(itemObj.optInt("receivePercent"));

                                    newCouponList.add(coupon);
                                }

                                com.bumptech.glide.e_2.o(
                                        TAG,
                                        "loadCouponList: 解析数据成功, 优惠券数量="
                                                + newCouponList.size()
                                );

                                // 保存当前页码用于更新
                                final int pageBeforeUpdate = currentPage;

                                // 更新UI
                                runOnUiThread(() -> {
                                    // 如果是刷新，清空现有列表
                                    if (refresh) {
                                        // The list was cleared when the refresh started. Clearing
                                        // again at apply time means a refresh response replaces
                                        // whatever the list holds at that moment.
                                        couponList.clear();
                                    }

                                    // 添加新的优惠券数据
                                    couponList.addAll(newCouponList);

                                    // 通知适配器数据更新
                                    adapter.notifyDataSetChanged();

                                    // 根据列表是否为空显示不同的视图
                                    if (couponList.isEmpty()) {
                                        com.bumptech.glide.e_2.o(
                                                TAG,
                                                "loadCouponList: 优惠券列表为空，显示空视图"
                                        );

                                        // 显示空视图，隐藏RecyclerView
                                        emptyView.setVisibility(android.view.View.VISIBLE);
                                        // The check is on the whole couponList, not on the new
                                        // page. An empty later page therefore still leaves earlier
                                        // items visible.
                                        recyclerView.setVisibility(android.view.View.GONE);

                                    } else {
                                        com.bumptech.glide.e_2.o(
                                                TAG,
                                                "loadCouponList: 显示优惠券列表，数量="
                                                        + couponList.size()
                                        );

                                        // 隐藏空视图，显示RecyclerView
                                        emptyView.setVisibility(android.view.View.GONE);
                                        recyclerView.setVisibility(android.view.View.VISIBLE);
                                    }

                                    // 如果返回的数据少于每页数量，说明没有更多数据了
                                    if (newCouponList.size() >= PAGE_SIZE) {
                                        // 还有更多数据，增加页码
                                        currentPage = pageBeforeUpdate + 1;

                                        // The next page is counted from pageBeforeUpdate, read on
                                        // the worker thread once parsing finished. With page 1 and
                                        // 10 items the counter becomes 2. With 7 items it stays at
                                        // 1. Because the test is >=, exactly PAGE_SIZE items still
                                        // advances.
                                        com.bumptech.glide.e_2.o(
                                                TAG,
                                                "loadCouponList: 增加页码到=" + currentPage
                                        );
                                    }
                                });

                            } else {
                                Log.e(TAG, "loadCouponList: 优惠券列表为null");

                                runOnUiThread(new StoreCouponRunnable(this, 1));
                            }

                        } else {
                            Log.e(TAG, "loadCouponList: data为null");

                            runOnUiThread(new StoreCouponRunnable(this, 2));
                        }

                    } else {
                        // 服务器返回错误
                        Log.e(TAG, "loadCouponList: 接口返回错误, message=" + message);

                        // The server message, or the caught exception at the parse-failure post,
                        // travels to the UI thread inside a CallbackRouter with a numeric
                        // selector. No view is touched directly on this thread.
                        runOnUiThread(new CallbackRouter(this, message, 28));
                    }

                } catch (Exception e) {
                    // This catch covers JSON parsing and item conversion. It does not cover
                    // exceptions thrown later inside the posted lambda, which runs on the UI
                    // thread outside this try.
                    Log.e(TAG, "loadCouponList: 解析数据异常", e);

                    runOnUiThread(new CallbackRouter(this, e, 29));
                }

            } else {
                // HTTP请求失败
                Log.e(TAG, "loadCouponList: 请求失败, code=" + response.code());

                // A non-2xx status or a missing body skips parsing entirely, and the body is not
                // read on this path.
                runOnUiThread(new StoreCouponRunnable(this, 3));
            }
        }

        /**
         * Stops both loading indicators without changing which of the list or empty view is shown.
         */
        void finishRefreshing() {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
        }

        void showEmptyView() {
            emptyView.setVisibility(android.view.View.VISIBLE);
            recyclerView.setVisibility(android.view.View.GONE);
        }

        /**
         * Same effect as showEmptyView: the empty view becomes visible and the RecyclerView is
         * removed from layout.
         */
        void showEmptyFallback() {
            emptyView.setVisibility(android.view.View.VISIBLE);
            recyclerView.setVisibility(android.view.View.GONE);
        }

        /**
         * Shows the given text as is, with no prefix, so an empty string gives an empty toast.
         */
        void showResponseMessage(String message) {
            Toast.makeText(
                    StoreCouponActivity.this,
                    message,
                    Toast.LENGTH_SHORT
            ).show();
        }

        /**
         * Besides the toast, this switches to the empty view, so items already listed from earlier
         * pages are hidden. Neither this nor showFetchError touches the overlay or the spinner.
         */
        void showParseError(Exception e) {
            Toast.makeText(
                    StoreCouponActivity.this,
                    "解析数据失败: " + e.getMessage(),
                    Toast.LENGTH_SHORT
            ).show();
            emptyView.setVisibility(android.view.View.VISIBLE);
            recyclerView.setVisibility(android.view.View.GONE);
        }

        void showFetchError() {
            Toast.makeText(
                    StoreCouponActivity.this,
                    "获取优惠券列表失败",
                    Toast.LENGTH_SHORT
            ).show();
            emptyView.setVisibility(android.view.View.VISIBLE);
            recyclerView.setVisibility(android.view.View.GONE);
        }

    }

    // 优惠券领取方法 ------------------------------------------------------------

    /**
     * 领取优惠券
     *
     * @param coupon 优惠券
     */
    private void receiveCoupon(StoreCoupon coupon) {
        // Claims one coupon with an empty-body POST, authorized and given an access-check like the
        // list request. None of its failure paths touch the refresh spinner.
        com.bumptech.glide.e_2.o(
                TAG,
                "receiveCoupon: 开始领取优惠券, couponId=" + coupon.getCouponId()
        );

        // 显示加载动画
        showLoading();

        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);

        // token不存在时报错
        if (authInfo == null) {
            Log.e(TAG, "receiveCoupon: 未登录或认证信息无效");

            runOnUiThread(this::onReceiveLoginRequired);

            return;
        }

        // 构建请求路径
        final String path = String.format(
                "%s?couponId=%d",
                "/v3/promotion/front/coupon/receiveCoupon",
                coupon.getCouponId()
        );

        // 随机字符串
        String random = authInfo.random;

        // 生成access-check
        String accessCheck = CipherUtils.buildAccessCheck(random, path);

        com.bumptech.glide.e_2.o(TAG, "receiveCoupon: accessCheck=" + accessCheck);

        // 获取环境变量中的基础URL
        Config config = Config.getInstance();
        // For example, couponId 123 gives the path
        // /v3/promotion/front/coupon/receiveCoupon?couponId=123. The id is sent in the query
        // string, so it is part of the text passed to buildAccessCheck, and the body stays empty.
        String baseUrl = config.getEnvProperty("base.url");

        // baseUrl为空时报错
        if (baseUrl == null || baseUrl.isEmpty()) {
            Log.e(TAG, "receiveCoupon: baseUrl为空");

            runOnUiThread(this::onReceiveConfigError);

            return;
        }

        // 构建完整URL
        String url = baseUrl + path;

        com.bumptech.glide.e_2.o(TAG, "receiveCoupon: 请求URL=" + url);

        // 构建请求
        Request.Builder builder = new Request.Builder();

        builder.url(url);

        // 请求体
        builder.post(Util.EMPTY_REQUEST);

        // 请求头
        builder.header("accept", "*/*");

        builder.header("accept-language", "zh-CN,zh;q=0.9");

        AppLog.appendHeader(new StringBuilder("Bearer "), authInfo.accessToken, builder, "authorization");

        builder.header("access-check", accessCheck);

        builder.header("random", random);

        // The form content-type is declared even though the body is OkHttp's zero-length
        // EMPTY_REQUEST.
        builder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");

        Request request = builder.build();

        // 发送请求
        client.newCall(request).enqueue(new ReceiveCallback());
    }

    /**
     * Holds no state. Its helpers are UI-thread actions for each claim outcome: hiding the
     * overlay, ending an expired session, reporting success, and three kinds of error toast.
     */
    class ReceiveCallback implements Callback {

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "receiveCoupon: 网络请求失败", e);

            runOnUiThread(new StoreCouponErrorRunnable(this, e, 1));
        }

        /**
         * Unlike the list variant, this leaves the refresh spinner alone.
         */
        void showNetworkError(IOException e) {
            hideLoading();
            Toast.makeText(
                    StoreCouponActivity.this,
                    "网络请求失败: " + e.getMessage(),
                    Toast.LENGTH_SHORT
            ).show();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            AppLog.logWithPage(
                    new StringBuilder("receiveCoupon: 收到响应, code="),
                    response.code(),
                    TAG
            );

            // 隐藏加载动画（在try-catch外部，确保一定会执行）
            runOnUiThread(new StoreCouponTaskRunnable(this, 0));

            // 检查响应是否成功
            if (response.isSuccessful() && response.body() != null) {
                // Reads the full body once, outside the try, so an IOException here propagates out
                // of onResponse.
                String responseData = response.body().string();

                AppLog.logMessage(
                        "receiveCoupon: 响应数据=",
                        responseData,
                        TAG
                );

                try {
                    // 解析JSON响应
                    JSONObject jsonObject = new JSONObject(responseData);

                    // Example: state 200 with msg "未授权" still counts as unauthorized, because the
                    // expiry check below runs before the 200 check.
                    int state = jsonObject.optInt("state", -1);

                    String message = jsonObject.optString("msg", "");

                    // 检查token是否过期或未授权
                    if (state == 259 || "未授权".equals(message)) {
                        com.bumptech.glide.e_2.o(
                                TAG,
                                "receiveCoupon: token无效或未授权，清空登录信息"
                        );

                        // Stored credentials are cleared here on the worker thread, before the
                        // expiry runnable is posted.
                        AuthUtils.clearAuthInfo(StoreCouponActivity.this);

                        runOnUiThread(new StoreCouponTaskRunnable(this, 1));

                        // Returning skips the state checks, so after the runnable posted at the
                        // top only the expiry runnable is queued.
                        return;
                    }

                    // 检查响应状态码
                    if (state == 200) {
                        com.bumptech.glide.e_2.o(TAG, "receiveCoupon: 领取成功");

                        // 显示成功提示并刷新列表
                        runOnUiThread(new StoreCouponTaskRunnable(this, 2));

                    } else {
                        // 领取失败
                        Log.e(TAG, "receiveCoupon: 领取失败, message=" + message);

                        // Any state other than 200 and 259 posts the server's msg, which may be
                        // the empty default.
                        runOnUiThread(new StoreCouponErrorRunnable(this, message, 2));
                    }

                } catch (Exception e) {
                    Log.e(TAG, "receiveCoupon: 解析数据异常", e);

                    // Malformed JSON is reported with a fixed message; neither the raw body nor
                    // the exception text is shown.
                    runOnUiThread(new StoreCouponTaskRunnable(this, 3));
                }

            } else {
                // HTTP请求失败
                Log.e(TAG, "receiveCoupon: 请求失败, code=" + response.code());

                runOnUiThread(new StoreCouponTaskRunnable(this, 4));
            }
        }

        void hideLoadingIndicator() {
            hideLoading();
        }

        /**
         * The page closes right after the toast, so the user returns to the previous screen.
         */
        void showSessionExpired() {
            Toast.makeText(
                    StoreCouponActivity.this,
                    "登录已过期，请重新登录",
                    Toast.LENGTH_SHORT
            ).show();
            finish();
        }

        void handleReceiveSuccess() {
            Toast.makeText(
                    StoreCouponActivity.this,
                    "领取成功",
                    Toast.LENGTH_SHORT
            ).show();
            // Reloads from page one with refresh=true so the coupon fields come from the server
            // again after the claim. This shows the overlay again and replaces all loaded pages.
            loadCouponList(true);
        }

        void showResponseMessage(String message) {
            Toast.makeText(
                    StoreCouponActivity.this,
                    message,
                    Toast.LENGTH_SHORT
            ).show();
        }

        /**
         * Unlike the list's showParseError, this shows no exception text and leaves the views as
         * they are.
         */
        void showParseError() {
            Toast.makeText(
                    StoreCouponActivity.this,
                    "解析数据失败",
                    Toast.LENGTH_SHORT
            ).show();
        }

        void showReceiveError() {
            Toast.makeText(
                    StoreCouponActivity.this,
                    "领取优惠券失败",
                    Toast.LENGTH_SHORT
            ).show();
        }

    }

    // 加载动画相关方法 ----------------------------------------------------------

    /**
     * 显示加载动画
     * 功能：显示加载遮罩
     */
    private void showLoading() {
        // Show and hide calls are not counted, so the overlay reflects only the most recent call,
        // whichever request made it.
        loadingOverlay.setVisibility(android.view.View.VISIBLE);
    }

    /**
     * 隐藏加载动画
     * 功能：隐藏加载遮罩
     */
    private void hideLoading() {
        // GONE rather than INVISIBLE, so the hidden overlay takes no layout space.
        loadingOverlay.setVisibility(android.view.View.GONE);
    }

}
