/*
 * Shows a store's coupons in a pull-to-refresh list that is fetched page by page from a promotion
 * endpoint, and lets the user claim a coupon with a second request. Both requests take the login
 * data from AuthUtils, sign the relative path with CipherUtils.buildAccessCheck and are enqueued
 * on one OkHttpClient. Their callbacks run on OkHttp's worker thread and post all view work to the
 * UI thread as runnables. The page counter, the coupon list handed to the adapter and the loading
 * views are fragment state that both flows touch. The store id must arrive through newInstance,
 * and views must exist before any load, which onViewCreated ensures by calling initViews first.
 */
package com.calsafen.app.ui.store;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;


import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;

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
 * Implements the adapter's click interface, so a receive tap on a coupon row reaches
 * onReceiveClick.
 */
public class DecorateCouponFragment extends Fragment implements StoreCouponAdapter.OnCouponClickListener {
    private static final String TAG = "DecorateCouponFragment";
    private static final String ARG_STORE_ID = "store_id";

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EmptyView emptyView;
    private View loadingOverlay;
    private StoreCouponAdapter adapter;
    /**
     * The same list object is given to the adapter in initViews; it is cleared on refresh and
     * extended by appendCoupons.
     */
    private List<StoreCoupon> couponList = new ArrayList<>();
    /**
     * Next page to request, counted from 1. It is reset to 1 on refresh and advanced only in
     * appendCoupons, so a failed response, or one without data, asks for the same page again.
     */
    private int currentPage = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * One client per fragment instance, shared by the list and claim requests.
     */
    private OkHttpClient client = new OkHttpClient();
    private String storeId;

    /**
     * Puts the store id into the arguments bundle, which the framework restores when the fragment
     * is recreated, so onCreate can always read it back.
     */
    public static DecorateCouponFragment newInstance(String storeId) {
        DecorateCouponFragment fragment = new DecorateCouponFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STORE_ID, storeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: 开始创建Fragment");
        // Throwing here makes a fragment built without newInstance fail at creation instead of
        // sending requests with no storeId.
        if (getArguments() == null) {
            Log.e(TAG, "onCreate: 未获取到storeId参数");
            throw new IllegalStateException("DecorateCouponFragment must be created using newInstance() with a storeId");
        }
        storeId = getArguments().getString(ARG_STORE_ID);
        Log.d(TAG, "onCreate: 获取到storeId=" + storeId);
        
        // An empty id is rejected too, since it would still be formatted into the list query.
        if (storeId == null || storeId.isEmpty()) {
            Log.e(TAG, "onCreate: storeId为空");
            throw new IllegalStateException("DecorateCouponFragment must be created with a non-empty storeId using newInstance()");
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_decorate_coupon, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // initViews must run first because loadCouponList uses adapter and swipeRefreshLayout.
        loadCouponList(true);
    }

    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyView);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new StoreCouponAdapter(couponList);
        adapter.setOnCouponClickListener(this);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new CategoryClickRouter(1, this));
    }

    /**
     * Builds a signed GET for currentPage and enqueues it; with isRefresh the page is reset and
     * the list emptied first. Example: storeId "42" on refresh gives
     * /v3/promotion/front/coupon/storeCouponList?current=1&pageSize=10&storeId=42, and once that
     * page is appended currentPage becomes 2 for the next non-refresh call.
     */
    void loadCouponList(boolean isRefresh) {
        if (isRefresh) {
            currentPage = 1;
            couponList.clear();
            adapter.notifyDataSetChanged();
        }

        // Each early exit below hides the overlay and stops the refresh spinner again, since a
        // swipe may have started this call.
        showLoading();

        AuthInfo authInfo = AuthUtils.getAuthInfo(requireContext());
        if (authInfo == null) {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // The access check is computed from this relative path with its query, not the full URL,
        // so the query has to be final before signing.
        String apiPath = String.format("%s?current=%d&pageSize=%d&storeId=%s",
            "/v3/promotion/front/coupon/storeCouponList", currentPage, PAGE_SIZE, storeId);

        // The same stored random value goes both into the signature and into the random header.
        String timestamp = authInfo.random;
        String accessCheck = CipherUtils.buildAccessCheck(timestamp, apiPath);
        // The base URL is read on every call; without it no request is sent and a configuration
        // error is shown.
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        if (baseUrl == null || baseUrl.isEmpty()) {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), "服务器地址配置错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = baseUrl + apiPath;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.get();
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("random", timestamp);

        Request request = requestBuilder.build();

        // enqueue returns at once; the callback keeps isRefresh so the result knows whether to
        // replace or append.
        client.newCall(request).enqueue(new CouponListCallback(isRefresh));
    }

    /**
     * Handles one list request. Its helper methods touch views and the fragment's list, so they
     * belong on the UI thread, not on the OkHttp thread that calls onFailure and onResponse.
     */
    class CouponListCallback implements Callback {
        final boolean isRefresh;

        CouponListCallback(boolean isRefresh) {
            this.isRefresh = isRefresh;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // isAdded is checked first because requireActivity throws once the fragment is
            // detached; a failure arriving after detach is dropped.
            if (!isAdded()) return;
            requireActivity().runOnUiThread(new CallbackRouter(this, e, 3));
        }

        /**
         * Clears both loading indicators and shows the exception message.
         */
        void showLoadError(IOException e) {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(getContext(), "加载失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The overlay and refresh indicator are cleared first, so every later exit leaves
            // them off, including the early returns for a missing data object or list.
            // The activity is taken once, so a detach while the body is read cannot throw here.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(new DecorateCouponTask(this, 0));

            // A non-success status or a missing body stops here without parsing.
            if (!response.isSuccessful() || response.body() == null) {
                activity.runOnUiThread(new CallbackRouter(this, response, 2));
                return;
            }

            try {
                // string() reads the whole body on this worker thread; an IOException here is
                // caught below like a parse error.
                String responseData = response.body().string();
                JSONObject jsonObject = new JSONObject(responseData);
                // A missing state reads as 0, which takes the error branch with the server's msg
                // or the default text.
                int state = jsonObject.optInt("state");

                if (state != 200) {
                    String errorMsg = jsonObject.optString("msg", "加载失败");
                    activity.runOnUiThread(new CallbackRouter(this, errorMsg, 1));
                    return;
                }

                // Without a data object or list the current view is left as it is
                JSONObject dataObj = jsonObject.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }

                JSONArray listArray = dataObj.optJSONArray("list");
                if (listArray == null) {
                    return;
                }

                // Each field uses an opt getter, so a missing key becomes 0, an empty string, or
                // NaN for the double fields instead of failing. Only a list element that is not an
                // object throws, through getJSONObject, and that sends the whole page to the
                // parse-error path.
                List<StoreCoupon> newCoupons = new ArrayList<>();
                for (int i = 0; i < listArray.length(); i++) {
                    JSONObject couponObj = listArray.getJSONObject(i);
                    StoreCoupon coupon = new StoreCoupon();
                    coupon.setCouponId(couponObj.optLong("couponId"));
                    coupon.setCouponName(couponObj.optString("couponName"));
                    coupon.setCouponContent(couponObj.optString("couponContent"));
                    coupon.setDescription(couponObj.optString("description"));
                    coupon.setPublishType(couponObj.optInt("publishType"));
                    coupon.setPublishTypeValue(couponObj.optString("publishTypeValue"));
                    coupon.setCouponType(couponObj.optInt("couponType"));
                    coupon.setCouponTypeValue(couponObj.optString("couponTypeValue"));
                    coupon.setReceivedNum(couponObj.optInt("receivedNum"));
                    coupon.setUsedNum(couponObj.optInt("usedNum"));
                    coupon.setPublishValue(couponObj.optString("publishValue"));
                    coupon.setRandomMax(couponObj.optDouble("randomMax"));
                    coupon.setRandomMin(couponObj.optDouble("randomMin"));
                    coupon.setPublishNum(couponObj.optInt("publishNum"));
                    coupon.setPublishStartTime(couponObj.optString("publishStartTime"));
                    coupon.setPublishEndTime(couponObj.optString("publishEndTime"));
                    coupon.setLimitReceive(couponObj.optInt("limitReceive"));
                    coupon.setEffectiveTimeType(couponObj.optInt("effectiveTimeType"));
                    coupon.setEffectiveStart(couponObj.optString("effectiveStart"));
                    coupon.setEffectiveEnd(couponObj.optString("effectiveEnd"));
                    coupon.setCycle(couponObj.optInt("cycle"));
                    coupon.setState(couponObj.optInt("state"));
                    coupon.setStateValue(couponObj.optString("stateValue"));
                    coupon.setStoreId(couponObj.optLong("storeId"));
                    coupon.setStoreName(couponObj.optString("storeName"));
                    coupon.setLimitQuota(couponObj.optDouble("limitQuota"));
                    coupon.setIsRecommend(couponObj.optInt("isRecommend"));
                    coupon.setIsReceive(couponObj.optInt("isReceive"));
                    coupon.setUseType(couponObj.optInt("useType"));
                    coupon.setUseTypeValue(couponObj.optString("useTypeValue"));
                    coupon.setGoodsIds(couponObj.optString("goodsIds"));
                    coupon.setReceivePercent(couponObj.optInt("receivePercent"));
                    newCoupons.add(coupon);
                }

                // The cast holds because newCoupons was created as an ArrayList. The page is built
                // in this local list and only handed over here, so this worker thread never
                // modifies couponList.
                activity.runOnUiThread(new ListResultTask(this, isRefresh, (ArrayList<StoreCoupon>) newCoupons, 0));
            } catch (Exception e) {
                Log.e(TAG, "解析数据失败", e);
                activity.runOnUiThread(new DecorateCouponTask(this, 1));
            }
        }

        void hideLoadingAndStopRefresh() {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
        }

        /**
         * Shows the HTTP status code, then updates the empty view for whatever list is already
         * shown.
         */
        void showHttpError(Response response) {
            Toast.makeText(getContext(), "加载失败: " + response.code(), Toast.LENGTH_SHORT).show();
            updateEmptyView();
        }

        void showMessage(String errorMsg) {
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            updateEmptyView();
        }

        /**
         * On refresh the list is cleared again here, so the result is exactly this page even if
         * the list changed while the request was in flight. Example: after page 1 arrives
         * currentPage goes from 1 to 2.
         */
        void appendCoupons(boolean isRefresh, ArrayList<StoreCoupon> newCoupons) {
            if (isRefresh) {
                couponList.clear();
            }
            couponList.addAll(newCoupons);
            adapter.notifyDataSetChanged();
            updateEmptyView();
            currentPage++;
        }

        void showParseError() {
            Toast.makeText(getContext(), "解析数据失败", Toast.LENGTH_SHORT).show();
            updateEmptyView();
        }
    }

    /**
     * Shows the empty view only when the list has no entries, and otherwise the list, so the two
     * are never visible together.
     */
    private void updateEmptyView() {
        if (couponList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The null check covers a layout without a loadingOverlay view and a call made before
     * initViews has run.
     */
    private void showLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveClick(StoreCoupon coupon) {
        receiveCoupon(coupon);
    }

    /**
     * Claims one coupon by its id, for example couponId 7 gives
     * /v3/promotion/front/coupon/receiveCoupon?couponId=7. Only the overlay is used here, because
     * no swipe is involved.
     */
    private void receiveCoupon(StoreCoupon coupon) {
        showLoading();

        AuthInfo authInfo = AuthUtils.getAuthInfo(requireContext());
        if (authInfo == null) {
            hideLoading();
            Toast.makeText(getContext(), "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // couponId is formatted with %d, so the value from getCouponId goes into the query as a
        // plain integer.
        String apiPath = String.format("%s?couponId=%d", "/v3/promotion/front/coupon/receiveCoupon", coupon.getCouponId());

        String timestamp = authInfo.random;
        String accessCheck = CipherUtils.buildAccessCheck(timestamp, apiPath);
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        if (baseUrl == null || baseUrl.isEmpty()) {
            hideLoading();
            Toast.makeText(getContext(), "服务器地址配置错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = baseUrl + apiPath;

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Unlike the list request, this one sets a form content type and posts an empty body.
        requestBuilder.post(Util.EMPTY_REQUEST);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("random", timestamp);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");

        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new ReceiveCallback());
    }

    class ReceiveCallback implements Callback {
        /**
         * Body text read on the worker thread and parsed later on the UI thread; it stays null if
         * the status failed or reading threw. Each claim creates a new callback, so this value
         * belongs to one request.
         */
        private String bodyText;

        @Override
        public void onFailure(Call call, IOException e) {
            // Same detach guard as the list callback, since requireActivity would throw after
            // detach.
            if (!isAdded()) return;
            requireActivity().runOnUiThread(new CallbackRouter(this, e, 5));
        }

        void showReceiveError(IOException e) {
            hideLoading();
            Toast.makeText(getContext(), "领取失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is read here, off the UI thread, and parsed inside the UI-thread runnable.
            // All outcomes are handled there after the overlay is hidden.
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            // A response body can be read only once, so its text is kept in bodyText for the
            // UI-thread handler rather than read there.
            if (response.isSuccessful() && response.body() != null) {
                try {
                    bodyText = response.body().string();
                } catch (IOException e) {
                    Log.e(TAG, "receiveCoupon: 读取响应失败", e);
                }
            }
            activity.runOnUiThread(new CallbackRouter(this, response, 4));
        }

        /**
         * Checks the status again from the response but parses bodyText, because the body stream
         * was already consumed in onResponse.
         */
        void handleReceiveResponse(Response response) {
            hideLoading();
            if (!response.isSuccessful() || response.body() == null) {
                Toast.makeText(getContext(), "领取失败: " + response.code(), Toast.LENGTH_SHORT).show();
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(bodyText);
                int state = jsonObject.optInt("state");

                // On success the list is reloaded from page 1, so the counts and receive flags
                // shown come back fresh from the server.
                if (state == 200) {
                    Toast.makeText(getContext(), "领取成功", Toast.LENGTH_SHORT).show();
                    loadCouponList(true);
                } else {
                    String errorMsg = jsonObject.optString("msg", "领取失败");
                    Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, "解析数据失败", e);
                Toast.makeText(getContext(), "解析数据失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only logs; the view fields set in initViews stay assigned after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: Fragment destroyed");
    }
}
