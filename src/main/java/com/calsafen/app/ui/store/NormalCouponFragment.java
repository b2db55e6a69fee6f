/*
 * Loads a store's coupons from the backend page by page, shows them in a pull-to-refresh list, and
 * lets the user claim a coupon by tapping it. Both requests sign the exact query path with
 * CipherUtils and send it to the configured base URL through one OkHttp client. Replies arrive on
 * OkHttp worker threads, and UI work is then posted to the main thread. couponList is owned by the
 * fragment and shared with the adapter, and the isLoading flag is shared by both requests, so only
 * one of them runs at a time. storeId must be set in onCreate, and views and adapter must exist
 * before the first load.
 */
package com.calsafen.app.ui.store;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.Request;
import okhttp3.internal.Util;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.e_2;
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
 * 普通优惠券列表Fragment
 * 展示店铺的普通优惠券列表，支持下拉刷新
 */
public class NormalCouponFragment extends Fragment {
    private static final String TAG = "NormalCouponFragment";

    /**
     * Bundle key used both to write the store id in newInstance and to read it back in onCreate.
     */
    private static final String ARG_STORE_ID = "store_id";
    /**
     * Sent as pageSize in the query and compared with the number of items returned to decide
     * whether to move to the next page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Required and non-empty once onCreate returns; it is placed in the list query, so it is also
     * part of the signed path.
     */
    private String storeId;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private View loadingOverlay;

    private StoreCouponAdapter adapter;
    /**
     * This one list object is handed to the adapter and changed in place with clear and addAll,
     * never replaced, so the adapter always sees the current data after notifyDataSetChanged.
     */
    private List<StoreCoupon> couponList = new ArrayList<>();

    /**
     * One-based page number; reset to 1 on refresh and advanced only in handleCouponList when a
     * full page arrives.
     */
    private int currentPage = 1;
    /**
     * Guard shared by list loading and coupon claiming: set when a request starts and cleared only
     * inside hideLoading, so a second request is skipped until the first one's handling reaches
     * hideLoading.
     */
    private boolean isLoading = false;

    /**
     * One client per fragment, used for both the list request and the claim request.
     */
    private OkHttpClient client = new OkHttpClient();

    /**
     * 创建Fragment实例的工厂方法
     */
    public static NormalCouponFragment newInstance(String storeId) {
        // The id goes into the arguments Bundle rather than a field, because arguments are
        // restored when the framework recreates the fragment and onCreate reads it from there.
        NormalCouponFragment fragment = new NormalCouponFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STORE_ID, storeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 记录Fragment生命周期 - Fragment创建
        e_2.o(TAG, "onCreate: 开始创建Fragment");

        // Missing arguments, a missing key and an empty id all end in IllegalStateException,
        // because every later request builds its query from storeId.
        if (getArguments() == null) {
            Log.e(TAG, "onCreate: 未获取到storeId参数");
            throw new IllegalStateException("NormalCouponFragment must be created using newInstance() with a storeId");
        }

        // getString yields null when the key is absent; the check below turns that into the same
        // exception as an empty string.
        storeId = getArguments().getString(ARG_STORE_ID);
        e_2.o(TAG, "onCreate: 获取到storeId=" + storeId);

        // 参数验证
        if (storeId == null || storeId.isEmpty()) {
            Log.e(TAG, "onCreate: storeId为空");
            throw new IllegalStateException("NormalCouponFragment must be created with a non-empty storeId using newInstance()");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 记录Fragment生命周期 - 视图创建
        e_2.o(TAG, "onCreateView: 开始创建视图");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_normal_coupon, container, false);

        // Order matters: initViews finds the views, setupRecyclerView creates the adapter, and
        // only then may loadCouponList run, since its refresh branch calls
        // adapter.notifyDataSetChanged and its error path uses swipeRefreshLayout.
        initViews(view);
        setupRecyclerView();

        // 初始加载数据
        loadCouponList(true);
        e_2.o(TAG, "onCreateView: 视图创建完成");

        return view;
    }

    /**
     * 初始化视图组件
     */
    private void initViews(View view) {
        e_2.o(TAG, "initViews: 开始初始化视图");

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.rv_coupon_list);
        emptyView = view.findViewById(R.id.empty_view);
        loadingOverlay = view.findViewById(R.id.loading_overlay);

        // 验证视图是否初始化成功
        if (swipeRefreshLayout == null) {
            Log.e(TAG, "initViews: swipeRefreshLayout为空");
        }
        if (recyclerView == null) {
            Log.e(TAG, "initViews: recyclerView为空");
        }
        if (emptyView == null) {
            Log.e(TAG, "initViews: emptyView为空");
        }
        if (loadingOverlay == null) {
            Log.e(TAG, "initViews: loadingOverlay为空");
        }

        // 设置下拉刷新监听器
        swipeRefreshLayout.setOnRefreshListener(new NormalCouponCallback(this));
        e_2.o(TAG, "initViews: 视图初始化完成");
    }

    /**
     * 触发下拉刷新
     */
    void triggerRefresh() {
        // Package-private so other classes in this package can start a reload; refresh mode also
        // clears the list and the adapter before the request goes out.
        e_2.o(TAG, "下拉刷新触发");
        currentPage = 1;
        loadCouponList(true);
    }

    /**
     * 设置RecyclerView
     */
    private void setupRecyclerView() {
        e_2.o(TAG, "setupRecyclerView: 开始设置RecyclerView");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter wraps couponList itself, so later changes to that list show up after a
        // notify call without a new adapter.
        adapter = new StoreCouponAdapter(couponList);

        // 点击优惠券时领取
        adapter.setOnCouponClickListener(new NormalCouponCallback(this));

        recyclerView.setAdapter(adapter);
        e_2.o(TAG, "setupRecyclerView: RecyclerView设置完成");
    }

    /**
     * 加载优惠券列表
     *
     * @param isRefresh 是否是刷新操作
     */
    private void loadCouponList(boolean isRefresh) {
        // Builds a signed GET for the current page; when isRefresh is true it first empties the
        // list and starts again from page 1.
        e_2.o(TAG, String.format("loadCouponList: 开始加载优惠券列表, refresh=%b, currentPage=%d, storeId=%s",
                isRefresh, currentPage, storeId));

        // A call made while any request (list or claim) is still in flight is dropped, not queued.
        if (isLoading) {
            e_2.o(TAG, "loadCouponList: 正在加载中，跳过");
            return;
        }

        isLoading = true;

        // Clearing before the request removes stale items at once, so the user sees an empty list
        // until the new page arrives.
        if (isRefresh) {
            currentPage = 1;
            couponList.clear();
            adapter.notifyDataSetChanged();
            e_2.o(TAG, "loadCouponList: 刷新模式，重置页码和列表");
        }

        // 显示加载中
        showLoading();

        // 获取认证信息（获取不到时签名使用空字符串）
        AuthInfo authInfo = AuthUtils.getAuthInfo(requireContext());
        // When no auth info exists, random is empty; the signature is still computed, but the auth
        // headers below are then left out.
        String random = (authInfo != null) ? authInfo.random : "";

        // 构建请求参数
        // 注意：path使用完整的带查询参数的路径（不包含域名），用于签名计算
        String path = String.format("%s?current=%d&pageSize=%d&storeId=%s",
                "/v3/promotion/front/coupon/storeCouponList", currentPage, PAGE_SIZE, storeId);
        // The signed string must equal the path later appended to baseUrl. Example: currentPage 2,
        // storeId "42" gives
        // "/v3/promotion/front/coupon/storeCouponList?current=2&pageSize=10&storeId=42". storeId
        // is inserted without URL encoding.
        String accessCheck = CipherUtils.buildAccessCheck(random, path);
        e_2.o(TAG, "loadCouponList: 生成accessCheck=" + accessCheck);

        // 获取环境配置的baseUrl
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // Before returning, hideLoading clears isLoading so later loads are not blocked, and the
        // refresh spinner is stopped.
        if (baseUrl == null || baseUrl.isEmpty()) {
            Log.e(TAG, "loadCouponList: baseUrl为空");
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), "服务器地址配置错误", Toast.LENGTH_SHORT).show();
            return;
        }
        // Plain concatenation, so a baseUrl ending in "/" would give a double slash before "v3".
        String url = baseUrl + path;
        e_2.o(TAG, "loadCouponList: 请求URL=" + url);

        // 构建请求
        Request.Builder requestBuilder = new Request.Builder().url(url);

        // 添加基础请求头
        requestBuilder
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");

        // 如果已登录，添加认证头
        if (authInfo != null && authInfo.accessToken != null && !authInfo.accessToken.isEmpty()
                && random != null && !random.isEmpty()) {
            // Auth headers are added only when both token and random are non-empty; otherwise the
            // list is requested anonymously.
            requestBuilder
                    .addHeader("authorization", "Bearer " + authInfo.accessToken)
                    .addHeader("access-check", accessCheck)
                    .addHeader("random", random);
        }

        Request request = requestBuilder.build();
        // enqueue returns at once; the callback receives isRefresh so the reply knows whether to
        // replace or append.
        e_2.o(TAG, "loadCouponList: 发送请求");

        // 发送请求
        client.newCall(request).enqueue(new CouponListCallback(isRefresh));
    }

    /**
     * Inner class so it can reach the fragment's fields and methods; its callback methods run on
     * OkHttp threads, not the main thread.
     */
    class CouponListCallback implements Callback {
        final boolean isRefresh;

        CouponListCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onFailure(Call call, final IOException e) {
            Log.e(TAG, "loadCouponList: 网络请求失败", e);

            // requireActivity throws IllegalStateException when the fragment is no longer
            // attached, so detached fragments return early.
            if (!isAdded()) {
                Log.e(TAG, "loadCouponList: Fragment已分离，不处理回调");
                return;
            }

            requireActivity().runOnUiThread(new CallbackRouter(this, e, 18));
        }

        /**
         * Changes views and shows a Toast, so it must run on the main thread; hideLoading also
         * clears isLoading for the next request.
         */
        void showListFailure(IOException e) {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            e_2.o(TAG, "loadCouponList: 收到响应, code=" + response.code());

            if (!isAdded()) {
                Log.e(TAG, "loadCouponList: Fragment已分离，不处理回调");
                return;
            }

            // The task is posted before the body is read, while JSON parsing stays on this worker
            // thread.
            requireActivity().runOnUiThread(new NormalCouponTask(this, 0));

            // body().string() reads the whole body and can be called only once per response.
            if (response.isSuccessful() && response.body() != null) {
                try {
                    String responseData = response.body().string();
                    e_2.o(TAG, "loadCouponList: 响应数据=" + responseData);
                    JSONObject json = new JSONObject(responseData);
                    // This is the backend's own status inside the JSON, separate from the HTTP
                    // code; optInt gives 0 when it is missing, which leads to the error branch.
                    int state = json.optInt("state");
                    e_2.o(TAG, "loadCouponList: 响应状态码=" + state);

                    if (state == 200) {
                        // A missing data object or list is only logged; these branches post
                        // nothing further to the main thread.
                        JSONObject dataObj = json.optJSONObject("data");
                        if (dataObj != null) {
                            JSONArray listArray = dataObj.optJSONArray("list");
                            if (listArray != null) {
                                List<StoreCoupon> newList = new ArrayList<>();
                                e_2.o(TAG, "loadCouponList: 开始解析优惠券列表, 数量=" + listArray.length());

                                // getJSONObject throws for a non-object element, which lands in
                                // the catch below; the opt getters instead fall back to 0, "" or
                                // NaN for missing fields.
                                for (int i = 0; i < listArray.length(); i++) {
                                    JSONObject couponJson = listArray.getJSONObject(i);
                                    StoreCoupon coupon = new StoreCoupon();
                                    coupon.setCouponId(couponJson.optLong("couponId"));
                                    coupon.setCouponName(couponJson.optString("couponName"));
                                    coupon.setCouponContent(couponJson.optString("couponContent"));
                                    coupon.setDescription(couponJson.optString("description"));
                                    coupon.setPublishType(couponJson.optInt("publishType"));
                                    coupon.setPublishTypeValue(couponJson.optString("publishTypeValue"));
                                    coupon.setCouponType(couponJson.optInt("couponType"));
                                    coupon.setCouponTypeValue(couponJson.optString("couponTypeValue"));
                                    coupon.setReceivedNum(couponJson.optInt("receivedNum"));
                                    coupon.setUsedNum(couponJson.optInt("usedNum"));
                                    coupon.setPublishValue(couponJson.optString("publishValue"));
                                    coupon.setRandomMax(couponJson.optDouble("randomMax"));
                                    coupon.setRandomMin(couponJson.optDouble("randomMin"));
                                    coupon.setPublishNum(couponJson.optInt("publishNum"));
                                    coupon.setPublishStartTime(couponJson.optString("publishStartTime"));
                                    coupon.setPublishEndTime(couponJson.optString("publishEndTime"));
                                    coupon.setLimitReceive(couponJson.optInt("limitReceive"));
                                    coupon.setEffectiveTimeType(couponJson.optInt("effectiveTimeType"));
                                    coupon.setEffectiveStart(couponJson.optString("effectiveStart"));
                                    coupon.setEffectiveEnd(couponJson.optString("effectiveEnd"));
                                    coupon.setCycle(couponJson.optInt("cycle"));
                                    coupon.setState(couponJson.optInt("state"));
                                    coupon.setStateValue(couponJson.optString("stateValue"));
                                    coupon.setStoreId(couponJson.optLong("storeId"));
                                    coupon.setStoreName(couponJson.optString("storeName"));
                                    coupon.setLimitQuota(couponJson.optDouble("limitQuota"));
                                    coupon.setIsRecommend(couponJson.optInt("isRecommend"));
                                    coupon.setIsReceive(couponJson.optInt("isReceive"));
                                    coupon.setUseType(couponJson.optInt("useType"));
                                    coupon.setUseTypeValue(couponJson.optString("useTypeValue"));
                                    coupon.setGoodsIds(couponJson.optString("goodsIds"));
                                    coupon.setReceivePercent(couponJson.optInt("receivePercent"));

                                    // newList is built entirely on this thread and handed over
                                    // only after the loop, so couponList itself is never changed
                                    // off the main thread; the cast below holds because newList
                                    // was created as an ArrayList.
                                    newList.add(coupon);
                                    e_2.o(TAG, String.format("loadCouponList: 解析优惠券[%d], id=%d, name=%s",
                                            i, coupon.getCouponId(), coupon.getCouponName()));
                                }

                                // 在主线程更新UI
                                requireActivity().runOnUiThread(new ListResultTask(this, isRefresh, (ArrayList<StoreCoupon>) newList, 2));
                            } else {
                                Log.w(TAG, "loadCouponList: 响应数据中list为空");
                            }
                        } else {
                            Log.w(TAG, "loadCouponList: 响应数据中data为空");
                        }
                    } else {
                        // Uses the server's msg when present, otherwise the default text.
                        String msg = json.optString("msg", "加载失败");
                        Log.e(TAG, "loadCouponList: 请求失败, state=" + state + ", msg=" + msg);
                        requireActivity().runOnUiThread(new CallbackRouter(this, msg, 19));
                    }
                } catch (Exception e) {
                    // Catches both JSONException from parsing and IOException from reading the
                    // body.
                    Log.e(TAG, "loadCouponList: 解析数据失败", e);
                    requireActivity().runOnUiThread(new NormalCouponTask(this, 1));
                }
            } else {
                // Covers non-2xx HTTP codes and a successful response without a body.
                Log.e(TAG, "loadCouponList: 请求失败, code=" + response.code());
                requireActivity().runOnUiThread(new CallbackRouter(this, response, 20));
            }
        }

        /**
         * Ends the loading state; must run on the main thread, and it is what clears isLoading
         * after a list request.
         */
        void finishRefresh() {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Runs on the main thread. Example: refresh with 10 items gives 10 in the list and
         * currentPage 2; with 7 items the page stays unchanged, so the next load asks for the same
         * page again.
         */
        void handleCouponList(boolean isRefresh, ArrayList<StoreCoupon> newList) {
            if (isRefresh) {
                couponList.clear();
            }
            couponList.addAll(newList);
            adapter.notifyDataSetChanged();
            updateEmptyView();

            // 判断是否还有更多数据（根据返回数量判断）
            if (newList.size() >= PAGE_SIZE) {
                currentPage++;
                e_2.o(TAG, "loadCouponList: 还有更多数据，页码增加到" + currentPage);
            }

            e_2.o(TAG, String.format("loadCouponList: 更新UI完成，当前列表数量=%d", couponList.size()));
        }

        /**
         * Also updates the empty view, so after an error the screen shows either the remaining
         * items or the empty state.
         */
        void showMessage(String msg) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            updateEmptyView();
        }

        /**
         * Main-thread handler for a parse failure; it does not call hideLoading itself.
         */
        void showParseError() {
            Toast.makeText(getContext(), "解析数据失败", Toast.LENGTH_SHORT).show();
            updateEmptyView();
        }

        /**
         * Shows the HTTP status code, for example "加载失败: 500", then syncs the empty view with the
         * list.
         */
        void showResponseError(Response response) {
            Toast.makeText(getContext(), "加载失败: " + response.code(), Toast.LENGTH_SHORT).show();
            updateEmptyView();
        }
    }

    /**
     * 领取优惠券
     *
     * @param coupon 要领取的优惠券
     */
    void receiveCoupon(StoreCoupon coupon) {
        // Shares isLoading with list loading, so a tap while the list is loading is ignored.
        e_2.o(TAG, String.format("receiveCoupon: 开始领取优惠券, couponId=%d, name=%s",
                coupon.getCouponId(), coupon.getCouponName()));

        if (isLoading) {
            e_2.o(TAG, "receiveCoupon: 正在加载中，跳过");
            return;
        }

        isLoading = true;
        showLoading();

        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(requireContext());
        // hideLoading clears the flag so the user can try again after logging in.
        if (authInfo == null) {
            Log.e(TAG, "receiveCoupon: 未获取到认证信息");
            hideLoading();
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String accessToken = authInfo.accessToken;
        e_2.o(TAG, "receiveCoupon: 获取到认证信息");

        // 构建请求参数
        // 注意：path使用完整的带查询参数的路径（不包含域名），用于签名计算
        String path = String.format("%s?couponId=%d", "/v3/promotion/front/coupon/receiveCoupon", coupon.getCouponId());
        String random = authInfo.random;
        // Here the path is the claim endpoint, for example couponId 5 gives
        // "/v3/promotion/front/coupon/receiveCoupon?couponId=5"; the same string is appended to
        // baseUrl below.
        String accessCheck = CipherUtils.buildAccessCheck(random, path);
        e_2.o(TAG, "receiveCoupon: 生成accessCheck=" + accessCheck);

        // 获取环境配置的baseUrl
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // Same handling as the list request, except that no refresh spinner is involved.
        if (baseUrl == null || baseUrl.isEmpty()) {
            Log.e(TAG, "receiveCoupon: baseUrl为空");
            hideLoading();
            Toast.makeText(getContext(), "服务器地址配置错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = baseUrl + path;
        e_2.o(TAG, "receiveCoupon: 请求URL=" + url);

        // 构建请求（空请求体）
        Request request = new Request.Builder()
                .url(url)
                .post(Util.EMPTY_REQUEST)
                .addHeader("accept", "*/*")
                .addHeader("accept-language", "zh-CN,zh;q=0.9")
                .addHeader("authorization", "Bearer " + accessToken)
                .addHeader("access-check", accessCheck)
                .addHeader("random", random)
                .addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .build();
        // The POST carries Util.EMPTY_REQUEST as its body, so couponId travels only in the signed
        // query string; auth headers are always sent here, unlike the list request.
        e_2.o(TAG, "receiveCoupon: 发送请求");

        // 发送请求
        client.newCall(request).enqueue(new ReceiveCallback());
    }

    /**
     * Reads the body on the worker thread into bodyText, then the main thread parses it in
     * handleReceiveResponse; bodyText is the handoff between the two threads.
     */
    class ReceiveCallback implements Callback {
        private String bodyText;

        @Override
        public void onFailure(Call call, final IOException e) {
            Log.e(TAG, "receiveCoupon: 网络请求失败", e);

            // Same detach check as the list callback, needed before requireActivity.
            if (!isAdded()) {
                Log.e(TAG, "receiveCoupon: Fragment已分离，不处理回调");
                return;
            }

            requireActivity().runOnUiThread(new CallbackRouter(this, e, 21));
        }

        /**
         * Must run on the main thread; it does not touch the refresh spinner because claiming
         * never starts it.
         */
        void showReceiveFailure(IOException e) {
            hideLoading();
            Toast.makeText(getContext(), "领取失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call call, final Response response) throws IOException {
            e_2.o(TAG, "receiveCoupon: 收到响应, code=" + response.code());

            if (!isAdded()) {
                Log.e(TAG, "receiveCoupon: Fragment已分离，不处理回调");
                return;
            }

            // The body is read here because network I/O on the main thread is not allowed; if
            // reading fails, bodyText stays null.
            if (response.isSuccessful() && response.body() != null) {
                try {
                    bodyText = response.body().string();
                } catch (IOException e) {
                    Log.e(TAG, "receiveCoupon: 读取响应失败", e);
                }
            }

            // 在主线程处理响应
            requireActivity().runOnUiThread(new CallbackRouter(this, response, 22));
        }

        /**
         * hideLoading runs first so isLoading is false before a successful claim calls
         * loadCouponList(true); otherwise that reload would hit the guard and be skipped.
         */
        void handleReceiveResponse(Response response) {
            hideLoading();

            // Same test as in onResponse, but the text comes from bodyText, since the body stream
            // has already been consumed.
            if (response.isSuccessful() && response.body() != null) {
                try {
                    String responseData = bodyText;
                    // A null bodyText means reading failed on the worker thread; throwing sends it
                    // into the catch, which shows the parse-failure toast.
                    if (responseData == null) {
                        throw new IOException("response body unavailable");
                    }
                    e_2.o(TAG, "receiveCoupon: 响应数据=" + responseData);
                    JSONObject json = new JSONObject(responseData);
                    int state = json.optInt("state");
                    e_2.o(TAG, "receiveCoupon: 响应状态码=" + state);

                    if (state == 200) {
                        // 领取成功
                        Toast.makeText(getContext(), "领取成功", Toast.LENGTH_SHORT).show();
                        // Reloading from page 1 picks up the coupon's new state from the server.
                        e_2.o(TAG, "receiveCoupon: 领取成功，刷新列表");
                        // 刷新列表以更新优惠券状态
                        loadCouponList(true);
                    } else {
                        // A non-200 state shows the server's msg, or the default text when msg is
                        // absent.
                        String msg = json.optString("msg", "领取失败");
                        Log.e(TAG, "receiveCoupon: 领取失败, state=" + state + ", msg=" + msg);
                        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "receiveCoupon: 解析数据失败", e);
                    Toast.makeText(getContext(), "解析数据失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Reached for non-2xx codes or a missing body; the code is shown to the user.
                int code = response.code();
                Log.e(TAG, "receiveCoupon: 请求失败, code=" + code);
                Toast.makeText(getContext(), "领取失败: " + code, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        e_2.o(TAG, "onDestroyView: Fragment销毁");
    }

    /**
     * 更新空视图状态
     */
    private void updateEmptyView() {
        // Exactly one of the empty view and the list is visible, chosen by whether couponList is
        // empty.
        e_2.o(TAG, "updateEmptyView: 更新空视图状态, 列表数量=" + couponList.size());
        if (couponList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            e_2.o(TAG, "updateEmptyView: 显示空视图");
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            e_2.o(TAG, "updateEmptyView: 显示列表");
        }
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        e_2.o(TAG, "showLoading: 显示加载中");
        // Unlike most view use here, the overlay is null-checked, so a layout without it only
        // logs.
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "showLoading: loadingOverlay为空");
        }
    }

    /**
     * 隐藏加载中
     */
    private void hideLoading() {
        e_2.o(TAG, "hideLoading: 隐藏加载中");
        // 加载结束，允许再次请求
        isLoading = false;
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        } else {
            Log.e(TAG, "hideLoading: loadingOverlay为空");
        }
    }
}
