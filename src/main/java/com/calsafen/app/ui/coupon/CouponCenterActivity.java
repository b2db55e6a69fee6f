/*
 * Shows a paged list of coupons the logged-in user can receive, above a poster image, and lets the
 * user claim a coupon. onCreate closes the screen when nobody is logged in; otherwise it wires the
 * views, starts the poster load and requests page one. loadCouponList and receiveCoupon each build
 * a GET request carrying a bearer token and an access-check header, which CipherUtils derives from
 * the auth random value and the path with its query, then enqueue it on one shared OkHttpClient
 * with a callback object holding this activity. The static accessors at the end let those
 * callbacks reach the list, adapter and paging flags, which are shared with the scroll listener
 * and pull-to-refresh.
 */
package com.calsafen.app.ui.coupon;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import base.BaseActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calsafen.app.R;
import com.calsafen.app.adapter.CouponCenterAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.Coupon;

import java.util.ArrayList;
import java.util.List;

import util.UrlUtils;

/**
 * 领券中心页面
 */
public class CouponCenterActivity extends BaseActivity {
    private static final String TAG = "CouponCenterActivity";
    /**
     * Sent as pageSize in every list query; it does not limit how many items the adapter shows.
     */
    private static final int PAGE_SIZE = 10;
    
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private View loadingOverlay;
    private CouponCenterAdapter adapter;
    /**
     * The adapter is given this same list instance, so edits here become visible only after a
     * notify call; besides Coupon objects it may end with one of the adapter's LOADING_MORE or
     * NO_MORE_DATA markers.
     */
    private List<Object> itemList = new ArrayList<>();
    private ImageView btnBack;
    private ImageView ivCouponPoster;

    
    /**
     * One-based page number sent as the current query parameter; a refresh resets it to 1.
     */
    int currentPage = 1;
    /**
     * Incremented on every refresh; volatile, so a read from another thread sees the latest value.
     */
    volatile int loadGeneration = 0;
    /**
     * Set just before a request is enqueued; inside this class it is cleared only on the
     * missing-auth path, otherwise through clearLoadingMore.
     */
    private boolean isLoadingMore = false;
    /**
     * Reset to true on each refresh and set false only through setHasMoreData; while false,
     * scrolling no longer advances the page.
     */
    private boolean hasMoreData = true;
    
    /**
     * A single client instance handles both list and receive requests from this screen.
     */
    private OkHttpClient client = new OkHttpClient();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bumptech.glide.e_2.o(TAG, "onCreate: 创建领券中心页面");
        
        setContentView(2131492899);
        
        // The check runs before initViews, and the return matters: it skips every call below that
        // would use the still-unbound adapter and views.
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        
        initViews();
        com.bumptech.glide.e_2.o(TAG, "onCreate: 开始加载优惠券海报");
        loadCouponPoster();
        com.bumptech.glide.e_2.o(TAG, "onCreate: 开始加载优惠券列表");
        loadCouponList(true);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        com.bumptech.glide.e_2.o(TAG, "initViews: 初始化视图");
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        recyclerView = findViewById(R.id.rv_coupon_list);
        emptyView = findViewById(R.id.layout_empty);
        loadingOverlay = findViewById(R.id.layout_loading);
        btnBack = findViewById(R.id.btn_back);
        ivCouponPoster = findViewById(R.id.iv_coupon_poster);
        
        // 设置RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CouponCenterAdapter(itemList);
        // The listener receives the activity itself rather than the adapter.
        adapter.setOnCouponReceiveListener(new CouponCenterReceiveListener(this));
        recyclerView.setAdapter(adapter);
        
        // 设置滚动监听，实现上拉加载
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    // Bottom is reached when the first visible position plus the visible count
                    // covers the total: first 5, visible 5, total 10 gives 10 >= 10 and loads
                    // more; firstVisibleItemPosition >= 0 excludes the -1 returned when nothing is
                    // laid out.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    
                    // 判断是否滚动到底部
                    if (!isLoadingMore && hasMoreData && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount 
                        && firstVisibleItemPosition >= 0) {
                        com.bumptech.glide.e_2.o(TAG, "onScrolled: 到底部，加载更多");
                        // The page is advanced before the request; a failed request steps it back.
                        currentPage++;
                        // Called with refresh false, so loadCouponList drops it if another load is
                        // still running.
                        loadCouponList(false);
                    }
                }
            }
        });
        
        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(() -> {
            com.bumptech.glide.e_2.o(TAG, "下拉刷新触发");
            hasMoreData = true;
            // A refresh is never blocked by an in-flight page load; it starts a new request
            // alongside any that is still pending.
            loadCouponList(true);
        });
        
        // 返回按钮点击事件
        btnBack.setOnClickListener(view -> finish());
    }

    /**
     * 加载优惠券列表
     * 接口: /v3/promotion/front/coupon/couponCenter
     * @param refresh 是否刷新（重置分页）
     */
    void loadCouponList(boolean refresh) {
        com.bumptech.glide.e_2.o(TAG, "loadCouponList: refresh=" + refresh + ", currentPage=" + currentPage);
        
        // Only non-refresh calls are dropped while loading; a refresh always goes ahead.
        if (isLoadingMore && !refresh) {
            com.bumptech.glide.e_2.o(TAG, "loadCouponList: 正在加载中，跳过此请求");
            return;
        }
        
        if (refresh) {
            // Refresh bumps the generation, rewinds to page 1 and empties the list before sending,
            // so the screen stays blank until a response fills it.
            loadGeneration++;
            currentPage = 1;
            itemList.clear();
            adapter.notifyDataSetChanged();
            hasMoreData = true;
        }
        
        // Reached only for a non-refresh call, since refresh just set hasMoreData; both indicators
        // are cleared and isLoadingMore is left as it was.
        if (!hasMoreData && !refresh) {
            com.bumptech.glide.e_2.o(TAG, "loadCouponList: 没有更多数据了");
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        
        // Set before the auth lookup, which is why the failure branch below must clear it again.
        isLoadingMore = true;
        showLoading();
        
        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            hideLoading();
            swipeRefreshLayout.setRefreshing(false);
            isLoadingMore = false;
            Toast.makeText(this, "获取认证信息失败", Toast.LENGTH_SHORT).show();
            return;
        }
        
        String path = "/v3/promotion/front/coupon/couponCenter";
        // For page 3 this yields "?current=3&pageSize=10&isSelected=false"; it is appended before
        // buildAccessCheck because the header is computed from the full path including the query,
        // so altering the query afterwards would send a URL different from the signed string.
        String query = String.format("?current=%d&pageSize=%d&isSelected=false", currentPage, PAGE_SIZE);
        path += query;
        
        // 生成 access-check
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, path);
        com.bumptech.glide.e_2.o(TAG, "loadCouponList: access-check=" + accessCheck);
        
        // The host comes from environment config and is joined to the signed path, so the base URL
        // itself is not part of the access-check input.
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String url = UrlUtils.join(baseUrl, path);
        com.bumptech.glide.e_2.o(TAG, "loadCouponList: 请求URL=" + url);
        
        // 构建请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        Request request = requestBuilder.build();
        
        // The request runs asynchronously; the callback gets the refresh flag together with the
        // activity, and the static accessors below exist for it.
        client.newCall(request).enqueue(new CouponCenterListCallback(this, refresh));
    }

    /**
     * 领取优惠券
     * 接口: /v3/promotion/front/coupon/receiveCoupon
     */
    void receiveCoupon(Coupon coupon) {
        // coupon must be non-null, and getCouponId is formatted with %d below, so it has to return
        // an integral number or String.format throws.
        com.bumptech.glide.e_2.o(TAG, "receiveCoupon: 开始领取优惠券, couponId=" + coupon.getCouponId());
        // This shares the single overlay with list loads, so whichever request finishes first and
        // hides it hides it for both; isLoadingMore and the refresh spinner are not touched here.
        showLoading();
        
        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            hideLoading();
            Toast.makeText(this, "获取认证信息失败", Toast.LENGTH_SHORT).show();
            return;
        }
        
        String path = "/v3/promotion/front/coupon/receiveCoupon";
        String query = String.format("?couponId=%d", coupon.getCouponId());
        path += query;
        
        // 生成 access-check
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, path);
        com.bumptech.glide.e_2.o(TAG, "receiveCoupon: access-check=" + accessCheck);
        
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String url = UrlUtils.join(baseUrl, path);
        com.bumptech.glide.e_2.o(TAG, "receiveCoupon: 请求URL=" + url);
        
        // 构建请求
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        Request request = requestBuilder.build();
        
        client.newCall(request).enqueue(new CouponReceiveResultCallback(this, coupon));
    }

    /**
     * 显示加载状态
     */
    private void showLoading() {
        // The null guard makes both overlay helpers no-ops if the layout has no layout_loading
        // view.
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏加载状态
     */
    private void hideLoading() {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * 加载优惠券海报图片
     */
    private void loadCouponPoster() {
        com.bumptech.glide.e_2.o(TAG, "开始加载优惠券海报图片");
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String posterUrl = UrlUtils.join(baseUrl, "/image/mine/coupon-poster-2.png");
        
        // Glide.with(this) ties the request to the activity lifecycle; the same drawable serves as
        // placeholder and as error image.
        Glide.with(this)
                .load(posterUrl)
                .placeholder(2131231072)
                .error(2131231072)
                .fitCenter()
                .listener(new RequestListener<Drawable>() { // 加载监听器
                    @Override
                    public boolean onLoadFailed(GlideException e, 
                                                Object model, 
                                                Target<Drawable> target, 
                                                boolean isFirstResource) {
                        Log.e(TAG, "优惠券海报加载失败: " + posterUrl, e);
                        // Returning false leaves failure handling to Glide, so the error drawable
                        // is still shown.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, 
                                                   Object model, 
                                                   Target<Drawable> target, 
                                                   DataSource dataSource, 
                                                   boolean isFirstResource) {
                        com.bumptech.glide.e_2.o(TAG, "优惠券海报加载成功: " + posterUrl);
                        // Returning false lets Glide put the loaded drawable into the ImageView
                        // itself.
                        return false;
                    }
                })
                .into(ivCouponPoster);
    }

    /**
     * 移除加载指示器
     */
    private void removeLoadingIndicator() {
        // Removes at most one trailing marker; markers are compared by identity, so only the
        // adapter's own LOADING_MORE and NO_MORE_DATA instances match.
        if (itemList.size() > 0 && (itemList.get(itemList.size() - 1) == CouponCenterAdapter.LOADING_MORE ||
                itemList.get(itemList.size() - 1) == CouponCenterAdapter.NO_MORE_DATA)) {
            itemList.remove(itemList.size() - 1);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新空视图状态
     */
    private void updateEmptyView() {
        // Only Coupon instances count, so a list holding nothing but a marker is treated as empty
        // and the RecyclerView is hidden.
        boolean isEmpty = itemList.stream().filter(item -> item instanceof Coupon).count() == 0;
        
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    // 供网络回调类访问页面状态
    public static CouponCenterAdapter getAdapter(CouponCenterActivity activity) {
        // Static accessors taking the activity explicitly; each reads or writes the instance state
        // directly, without any synchronization.
        return activity.adapter;
    }

    public static List<Object> getItemList(CouponCenterActivity activity) {
        return activity.itemList;
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(CouponCenterActivity activity) {
        return activity.swipeRefreshLayout;
    }

    public static void setHasMoreData(CouponCenterActivity activity, boolean hasMoreData) {
        activity.hasMoreData = hasMoreData;
    }

    /**
     * Only resets the flag; hiding the overlay and the refresh spinner are separate calls.
     */
    public static void clearLoadingMore(CouponCenterActivity activity) {
        activity.isLoadingMore = false;
    }

    public static void callHideLoading(CouponCenterActivity activity) {
        activity.hideLoading();
    }

    public static void callRemoveLoadingIndicator(CouponCenterActivity activity) {
        activity.removeLoadingIndicator();
    }

    public static void callUpdateEmptyView(CouponCenterActivity activity) {
        activity.updateEmptyView();
    }

}
