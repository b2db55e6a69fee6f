/*
 * Shows a paged list of the user's coupons for the use state a subclass returns, fetching each
 * page with OkHttp and showing it in a RecyclerView. onViewCreated builds the views and loads page
 * one. Scrolling to the end raises currentPage and loads the next page, while swipe-to-refresh or
 * refreshData starts again from page one. Each request gets a CouponListCallback that parses the
 * JSON on OkHttp's thread and posts list changes to the UI thread. A generation counter, raised on
 * each refresh, makes callbacks from an older load drop their results.
 */
package com.calsafen.app.ui.coupon;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.R;
import com.calsafen.app.adapter.MyCouponAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.MyCoupon;
import com.calsafen.app.ui.product.ProductListActivity;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import helper.RequestHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import util.UrlUtils;

public abstract class BaseCouponListFragment extends Fragment {
    private static final String TAG = "BaseCouponListFragment";
    protected RecyclerView recyclerView;
    protected MyCouponAdapter adapter;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected LinearLayout emptyView;
    /**
     * Holds MyCoupon rows plus a trailing sentinel, MyCouponAdapter.LOADING_MORE or NO_MORE_DATA,
     * hence the Object element type; the adapter wraps this same list, so each change is followed
     * by notifyDataSetChanged.
     */
    protected List<Object> itemList = new ArrayList<>();
    protected OkHttpClient client = new OkHttpClient();
    /**
     * 1-based page number sent as current; the scroll listener raises it before a page request and
     * onFailure lowers it again when that request fails.
     */
    protected int currentPage = 1;
    /**
     * Sent to the server as pageSize and reused in applyCouponList, where a page shorter than this
     * marks the end of the list.
     */
    protected static final int PAGE_SIZE = 10;
    /**
     * True while a request is in flight; it blocks further page requests from scrolling but not a
     * refresh.
     */
    protected boolean isLoadingMore = false;
    protected boolean hasMoreData = true;
    /**
     * Raised by every refresh and captured by each callback when it is built; volatile because
     * onResponse reads it on OkHttp's worker thread. A callback whose captured value no longer
     * matches discards its result.
     */
    private volatile int loadGeneration = 0;

    /**
     * The only hook for subclasses; its value becomes the useState query parameter.
     */
    public abstract int getUseState();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Begins with a refresh load, which also resets paging to page 1.
        loadCouponList(true);
    }

    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.rv_coupons);
        emptyView = view.findViewById(R.id.layout_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MyCouponAdapter(itemList);
        // The same listener class is registered below as the swipe-to-refresh listener.
        adapter.setOnMyCouponClickListener(new FragmentCouponClickListener(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Load the next page once the end of the list comes into view
                    if (!isLoadingMore && hasMoreData) {
                        // First visible position plus visible child count reaching the item count
                        // means the last row is on screen: first 5, visible 5, total 10 gives 10
                        // >= 10. The >= 0 check skips the case where no position is visible, which
                        // returns -1.
                        if ((visibleItemCount + lastVisibleItem) >= totalItemCount && lastVisibleItem >= 0) {
                            // Raised before the request so the query asks for the next page.
                            currentPage++;
                            loadCouponList(false);
                        }
                    }
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new FragmentCouponClickListener(this));
    }

    public void loadCouponList(boolean refresh) {
        // Drops a page request while another is running; a refresh always goes ahead.
        if (isLoadingMore && !refresh) return;
        if (refresh) {
            // Bumping the generation makes any in-flight callback ignore its result, so a late
            // page from the old load is not appended after the clear.
            loadGeneration++;
            currentPage = 1;
            itemList.clear();
            adapter.notifyDataSetChanged();
            hasMoreData = true;
        }
        // A refresh has just set hasMoreData to true, so this only stops paging past the last
        // page.
        if (!hasMoreData && !refresh) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Set before the auth lookup, so the failure branch below has to clear it again.
        isLoadingMore = true;
        AuthInfo authInfo = AuthUtils.getAuthInfo(getContext());
        if (authInfo == null) {
            swipeRefreshLayout.setRefreshing(false);
            isLoadingMore = false;
            Toast.makeText(getContext(), "获取认证信息失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // For example, the second page with useState 3 asks for current=2&pageSize=10&useState=3.
        String partUrl = String.format("/v3/promotion/front/coupon/list?current=%d&pageSize=%d&useState=%d", currentPage, PAGE_SIZE, getUseState());
        // The access-check value is computed over the relative path with its query, not over the
        // full joined URL.
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, partUrl);
        Request.Builder requestBuilder = RequestHelper.newRequestBuilder(UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), partUrl), "accept", "*/*", "accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        Request request = requestBuilder.build();
        // enqueue runs the call off the main thread; the callback records whether this was a
        // refresh and the generation at this moment.
        client.newCall(request).enqueue(new CouponListCallback(refresh));
    }

    class CouponListCallback implements Callback {
        final boolean refresh;
        final int generation;

        CouponListCallback(boolean refresh) {
            this.refresh = refresh;
            // Captured at enqueue time, right after loadCouponList has applied any generation
            // bump.
            this.generation = loadGeneration;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // getActivity is null once the fragment is detached, and then the failure is dropped
            // without touching any views.
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    if (generation != loadGeneration) return;
                    removeLoadingIndicator();
                    swipeRefreshLayout.setRefreshing(false);
                    isLoadingMore = false;
                    // Undoes the scroll listener's increment so the next scroll retries the same
                    // page.
                    if (!refresh) currentPage--;
                    Toast.makeText(getContext(), "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Checked on the worker thread before the body is read, and the response is closed to
            // release the connection. This return sits outside the try, so the finally block below
            // does not run.
            if (generation != loadGeneration) {
                response.close();
                return;
            }
            try {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();
                    try {
                        JSONObject json = new JSONObject(result);
                        // A missing state reads as -1 and takes the non-200 branch.
                        int state = json.optInt("state", -1);
                        String msg = json.optString("msg", "");
                        if (state == 200) {
                            JSONObject jsonData = json.optJSONObject("data");
                            if (jsonData != null) {
                                JSONArray list = jsonData.optJSONArray("list");
                                if (list != null) {
                                    ArrayList<MyCoupon> newCoupons = new ArrayList<>();
                                    for (int i = 0; i < list.length(); i++) {
                                        JSONObject item = list.getJSONObject(i);
                                        // The opt getters fill absent fields with defaults instead
                                        // of throwing: 0 for numbers, empty string for text and
                                        // NaN for publishValue. getJSONObject above does throw on
                                        // a non-object entry, which lands in the catch.
                                        MyCoupon coupon = new MyCoupon();
                                        coupon.setCouponMemberId(item.optLong("couponMemberId"));
                                        coupon.setCouponCode(item.optString("couponCode"));
                                        coupon.setCouponId(item.optLong("couponId"));
                                        coupon.setCouponName(item.optString("couponName"));
                                        coupon.setCouponContent(item.optString("couponContent"));
                                        coupon.setDescription(item.optString("description"));
                                        coupon.setCouponType(item.optInt("couponType"));
                                        coupon.setCouponTypeValue(item.optString("couponTypeValue"));
                                        coupon.setUseState(item.optInt("useState"));
                                        coupon.setEffectiveStart(item.optString("effectiveStart"));
                                        coupon.setEffectiveEnd(item.optString("effectiveEnd"));
                                        coupon.setPublishValue(item.optDouble("publishValue"));
                                        coupon.setPlusQualification(item.optString("plusQualification"));
                                        coupon.setUseType(item.optInt("useType"));
                                        coupon.setUseTypeValue(item.optString("useTypeValue"));
                                        coupon.setStoreId(item.optLong("storeId"));
                                        coupon.setStoreName(item.optString("storeName"));
                                        coupon.setGoodsIds(item.optString("goodsIds"));
                                        coupon.setCateIds(item.optString("cateIds"));
                                        newCoupons.add(coupon);
                                    }
                                    if (getActivity() != null) {
                                        // The page is built here on the worker thread and handed
                                        // to the UI thread; itemList is not touched in this
                                        // method.
                                        getActivity().runOnUiThread(new CouponListUpdateRunnable(this, refresh, newCoupons, 0));
                                    }
                                } else {
                                    // A missing list, a missing data object, a non-200 state, a
                                    // failed parse or an HTTP error all clear hasMoreData, so
                                    // scrolling stops requesting pages.
                                    hasMoreData = false;
                                    if (getActivity() != null)
                                        getActivity().runOnUiThread(new CouponListTaskRunnable(this, 1));
                                }
                            } else {
                                hasMoreData = false;
                                if (getActivity() != null)
                                    getActivity().runOnUiThread(new CouponListTaskRunnable(this, 2));
                            }
                        } else {
                            hasMoreData = false;
                            if (getActivity() != null)
                                getActivity().runOnUiThread(() -> {
                                    removeLoadingIndicator();
                                    Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                                    updateEmptyView();
                                });
                        }
                    } catch (Exception e) {
                        hasMoreData = false;
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new CouponListTaskRunnable(this, 3));
                    }
                } else {
                    hasMoreData = false;
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> {
                            removeLoadingIndicator();
                            Toast.makeText(getContext(), "请求失败: " + response.code(), Toast.LENGTH_SHORT).show();
                            updateEmptyView();
                        });
                }
            } finally {
                // Posted after whichever branch ran, including when reading the body throws.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new CouponListTaskRunnable(this, 0));
            }
        }

        /**
         * Skips stale callbacks so an old load cannot stop the spinner or unblock paging for the
         * current one.
         */
        void finishRefresh() {
            if (generation != loadGeneration) return;
            swipeRefreshLayout.setRefreshing(false);
            isLoadingMore = false;
        }

        void showEmptyState() {
            removeLoadingIndicator();
            updateEmptyView();
        }

        void hideLoading() {
            removeLoadingIndicator();
            updateEmptyView();
        }

        void showLoadFailed() {
            removeLoadingIndicator();
            Toast.makeText(getContext(), "解析数据失败", Toast.LENGTH_SHORT).show();
            updateEmptyView();
        }

        /**
         * A refresh replaces the list, while a later page first strips the trailing sentinel and
         * then appends.
         */
        void applyCouponList(boolean refresh, List<MyCoupon> newCoupons) {
            if (generation != loadGeneration) return;
            if (refresh) {
                itemList.clear();
            } else {
                removeLoadingIndicator();
            }
            itemList.addAll(newCoupons);
            // Example: a page of 7 is under 10, so paging ends and NO_MORE_DATA is appended. A
            // full page of 10 keeps paging on and, after the first page, adds LOADING_MORE. A full
            // last page therefore takes one more request, which comes back short or empty, to
            // reach the end.
            if (newCoupons.size() < PAGE_SIZE) {
                hasMoreData = false;
                itemList.add(MyCouponAdapter.NO_MORE_DATA);
            } else {
                hasMoreData = true;
                if (!refresh) itemList.add(MyCouponAdapter.LOADING_MORE);
            }
            adapter.notifyDataSetChanged();
            updateEmptyView();
        }
    }

    void useCoupon(MyCoupon coupon) {
        Intent intent = new Intent(getContext(), ProductListActivity.class);
        intent.putExtra("type", "coupon");
        intent.putExtra("storeId", coupon.getStoreId());
        intent.putExtra("isDistributeGoods", false);
        intent.putExtra("goodsType", 0);

        // When the field is absent, optString leaves goodsIds empty rather than null, so the
        // isEmpty check is what keeps the extra out.
        if (coupon.getGoodsIds() != null && !coupon.getGoodsIds().isEmpty()) {
            intent.putExtra("goodsIds", coupon.getGoodsIds());
        }

        com.bumptech.glide.e_2.o(TAG, "useCoupon: 跳转ProductListActivity, type=coupon, storeId=" + coupon.getStoreId() + ", isDistributeGoods=false, goodsType=0, goodsIds=" + coupon.getGoodsIds());
        startActivity(intent);
    }

    private void removeLoadingIndicator() {
        // Only a trailing sentinel is removed, matched by reference, so a real coupon at the end
        // stays.
        if (itemList.size() > 0 && (itemList.get(itemList.size() - 1) == MyCouponAdapter.LOADING_MORE || itemList.get(itemList.size() - 1) == MyCouponAdapter.NO_MORE_DATA)) {
            itemList.remove(itemList.size() - 1);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyView() {
        // Counts only MyCoupon rows, so a list holding just the NO_MORE_DATA sentinel still shows
        // the empty view.
        long actualCount = itemList.stream().filter(obj -> obj instanceof MyCoupon).count();
        if (actualCount == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    public void refreshData() {
        // swipeRefreshLayout is set in initViews along with the adapter, so a call before the view
        // exists does nothing instead of failing on a null adapter.
        if (swipeRefreshLayout != null) loadCouponList(true);
    }
}
