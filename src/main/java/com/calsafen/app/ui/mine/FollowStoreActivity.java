/*
 * Shows the signed-in member's followed stores in a paged list with pull-to-refresh.
 * loadFollowStoreList sends a signed GET for currentPage and hands the reply to
 * FollowStoreActivity$3. That callback fills storeList and updates currentPage, hasMore and the
 * footer through the static accessors here. isLoading allows only one request at a time: it is set
 * before each request and cleared by the callback, or here when no credentials exist. Loads start
 * on creation and when scrolling nears the end of the list.
 */
package com.calsafen.app.ui.mine;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import base.BaseActivity;
import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.R;
import com.calsafen.app.adapter.FollowStoreAdapter;
import com.calsafen.app.config.Config;

import java.util.ArrayList;
import java.util.List;

public class FollowStoreActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FollowStoreAdapter adapter;
    /**
     * This same instance is given to the adapter in onCreate, so it is changed in place and never
     * reassigned.
     */
    private List<FollowStoreAdapter.StoreBean> storeList = new ArrayList<>();
    private OkHttpClient client = new OkHttpClient();
    private TextView tvNoMore;
    /**
     * One-based number of the next page to request.
     */
    private int currentPage = 1;
    private boolean isLoading = false;
    /**
     * Turned false after a short page, which stops scroll-triggered loading until reloadFirstPage
     * resets it.
     */
    private boolean hasMore = true;
    /**
     * The callback's hasMore test uses 10 as a literal, so that value must change together with
     * this one.
     */
    private final int PAGE_SIZE = 10;

    // 供响应回调和分发类访问的入口
    public static void callReloadFirstPage(FollowStoreActivity activity) {
        activity.reloadFirstPage();
    }

    public static void callOnLoginRequired(FollowStoreActivity activity) {
        activity.onLoginRequired();
    }

    public static void callOnBackClick(FollowStoreActivity activity, View view) {
        activity.onBackClick(view);
    }

    public static FollowStoreAdapter getAdapter(FollowStoreActivity activity) {
        return activity.adapter;
    }

    public static int getCurrentPage(FollowStoreActivity activity) {
        return activity.currentPage;
    }

    public static boolean getHasMore(FollowStoreActivity activity) {
        return activity.hasMore;
    }

    public static List getStoreList(FollowStoreActivity activity) {
        return activity.storeList;
    }

    public static SwipeRefreshLayout getSwipeRefreshLayout(FollowStoreActivity activity) {
        return activity.swipeRefreshLayout;
    }

    public static TextView getTvNoMore(FollowStoreActivity activity) {
        return activity.tvNoMore;
    }

    public static void setCurrentPage(FollowStoreActivity activity, int currentPage) {
        activity.currentPage = currentPage;
    }

    public static void setHasMore(FollowStoreActivity activity, boolean hasMore) {
        activity.hasMore = hasMore;
    }

    public static void clearLoading(FollowStoreActivity activity) {
        activity.isLoading = false;
    }

    private void loadFollowStoreList(boolean isRefresh) {
        // A call made while a request is in flight is dropped.
        if (isLoading) return;
        isLoading = true;

        if (isRefresh) {
            // A refresh restarts at page 1; storeList itself is cleared only when the reply
            // arrives.
            currentPage = 1;
        }

        AuthInfo auth = AuthUtils.getAuthInfo(this);
        // Without credentials no request is sent, so no callback will run and the flag must be
        // reset here.
        if (auth == null || auth.accessToken.isEmpty() || auth.random.isEmpty()) {
            runOnUiThread(new MineFinishRunnable(7, this));
            isLoading = false;
            return;
        }

        String accessToken = auth.accessToken;
        String random = auth.random;

        // For example, page 2 gives "...?current=2&pageSize=10".
        String apiUrl = "/v3/member/front/followStore/list?current=" + currentPage + "&pageSize=" + PAGE_SIZE;
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String requestUrl = baseUrl + apiUrl;
        com.bumptech.glide.e_2.o("FollowStoreActivity", "请求URL: " + requestUrl);

        // The access-check is built from the random value and the path with its query, not the
        // full URL.
        String accessCheck = CipherUtils.buildAccessCheck(random, apiUrl);

        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl);
        builder.addHeader("accept", "*/*");
        builder.addHeader("authorization", "Bearer " + accessToken);
        builder.addHeader("access-check", accessCheck);
        builder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        Request request = builder.build();

        // Asynchronous; from here the callback is responsible for clearing isLoading.
        client.newCall(request).enqueue(new FollowStoreActivity$3(this, isRefresh));
    }

    private void reloadFirstPage() {
        // While a load is running the refresh only stops the spinner; otherwise the page and
        // hasMore are reset so scroll loading works again.
        if (isLoading) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        currentPage = 1;
        hasMore = true;
        loadFollowStoreList(true);
    }

    private void onLoginRequired() {
        Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_store);

        recyclerView = findViewById(R.id.recycler_view_follow_store);
        tvNoMore = findViewById(R.id.tv_no_more);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_follow_store);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FollowStoreAdapter(this, storeList);
        recyclerView.setAdapter(adapter);

        // 8dp converted to pixels for the current screen density.
        int space = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.ViewHolder holder = parent.getChildViewHolder(view);
                int position = holder != null ? holder.getAdapterPosition() : -1;
                // No gap above the first row (position 0) or above a row with no adapter position
                // (-1).
                if (position > 0) {
                    outRect.top = space;
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new MineClickListener(3, this));

        swipeRefreshLayout.setOnRefreshListener(new MineLaunchCallback(this, 2));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Starts loading once the last visible row is within two rows of the end,
                // e.g. row 8 of 10 items.
                if (!isLoading && hasMore && layoutManager != null && layoutManager.findLastVisibleItemPosition() >= storeList.size() - 2) {
                    loadFollowStoreList(false);
                }
            }
        });

        // Shows the spinner before the first load; the callback turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadFollowStoreList(true);
    }

    private void onBackClick(View v) {
        finish();
    }
}
