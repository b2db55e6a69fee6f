/*
 * Shows promotable goods in a paged list sorted by commission or by time, and asks for the
 * member's status to pick which distributor button shows. loadGoods sends a signed GET for one
 * page and sets isLoading. On every outcome the reply callback calls onLoadFinished, and on
 * success it also calls onGoodsLoaded, which advances currentPage and recomputes hasMore. The
 * scroll listener and sortBy both go through loadGoods, so isLoading keeps at most one page
 * request in flight.
 */
package com.calsafen.app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import base.BaseActivity;

import com.calsafen.app.R;
import com.calsafen.app.adapter.DistributeGoodsAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.DistributeGoods;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 分销商品页：可推广的商品（按酬金或上架时间排序、滚动分页），按会员的分销状态显示"成为分销商"或"分销中心"。
 * The buttons go through DistributeClickListener, the goods answer through DistributeActivity$2 and
 * the member's status through DistributeActivity$3.
 */
public class DistributeActivity extends BaseActivity {

    static final String SORT_COMMISSION = "commission";
    static final String SORT_TIME = "time";
    /**
     * Rows per page; also sent as pageSize on every goods request.
     */
    private static final int PAGE_SIZE = 10;

    private final OkHttpClient client = new OkHttpClient();
    private final List<DistributeGoods> goodsList = new ArrayList<>();
    private DistributeGoodsAdapter adapter;
    private ProgressBar loading;
    private TextView btnBecomeDistributor, btnDistributorCenter, tvSortCommission, tvSortTime;
    /**
     * Sent as the sort query value; it starts as commission and changes only through sortBy.
     */
    private String sort = SORT_COMMISSION;
    /**
     * Last page that was loaded; advanced only in onGoodsLoaded, so a failed request retries the
     * same page.
     */
    private int currentPage = 1;
    /**
     * Set synchronously in loadGoods before the request is queued, so repeated scroll callbacks
     * cannot start a second request.
     */
    private boolean isLoading;
    /**
     * Becomes false once the list holds total rows; stops the scroll listener from asking for
     * more.
     */
    private boolean hasMore = true;
    boolean statusLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distribute);
        loading = findViewById(R.id.loading);
        btnBecomeDistributor = findViewById(R.id.btn_become_distributor);
        btnDistributorCenter = findViewById(R.id.btn_distributor_center);
        tvSortCommission = findViewById(R.id.tv_sort_commission);
        tvSortTime = findViewById(R.id.tv_sort_time);
        findViewById(R.id.iv_back).setOnClickListener(new DistributeClickListener(this, 0));
        findViewById(R.id.tv_rule).setOnClickListener(new DistributeClickListener(this, 1));
        btnBecomeDistributor.setOnClickListener(new DistributeClickListener(this, 2));
        btnDistributorCenter.setOnClickListener(new DistributeClickListener(this, 3));
        tvSortCommission.setOnClickListener(new DistributeClickListener(this, 4));
        tvSortTime.setOnClickListener(new DistributeClickListener(this, 5));

        RecyclerView recyclerView = findViewById(R.id.rv_goods);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DistributeGoodsAdapter(this, goodsList);
        // Tapping a row and tapping its promote action both open the product detail page.
        adapter.setOnItemClickListener(new DistributeGoodsAdapter.OnItemClickListener() {
            @Override
            public void onGoodsClick(DistributeGoods goods) {
                openGoods(goods);
            }

            @Override
            public void onPromoteClick(DistributeGoods goods) {
                openGoods(goods);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new DistributeScrollListener(this, layoutManager));
        // Colors the tabs for the default sort before the first load.
        updateSortTabs();
        // The status request and the first page request are independent and run in parallel;
        // loadStatus returns early without a token, while loadGoods shows the login toast.
        loadStatus();
        loadGoods(true);
    }

    private void openGoods(DistributeGoods goods) {
        // Both ids go to the detail page as strings, with distribute as the source values.
        ProductDetailActivity.startWithSource(this, String.valueOf(goods.getGoodsId()), null,
                String.valueOf(goods.getProductId()), "distribute", "distribute");
    }

    /** Loads the next page when the last row is within two of the end. */
    static final class DistributeScrollListener extends RecyclerView.OnScrollListener {
        final DistributeActivity activity;
        final LinearLayoutManager layoutManager;

        DistributeScrollListener(DistributeActivity activity, LinearLayoutManager layoutManager) {
            this.activity = activity;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Example: with 10 rows, size - 2 is 8, so the next page is asked for once row 8
            // becomes visible; the isLoading and hasMore checks keep each further scroll event
            // from sending another request.
            if (!activity.isLoading && activity.hasMore
                    && layoutManager.findLastVisibleItemPosition() >= activity.goodsList.size() - 2) {
                activity.loadGoods(false);
            }
        }
    }

    private Request signedGet(AuthInfo auth, String path) {
        // The access-check header is built from the path including any query string, so the goods
        // path is signed together with its page and sort parameters.
        return new Request.Builder()
                .url(Config.getInstance().getEnvProperty("base.url") + path)
                .addHeader("accept", "*/*")
                .addHeader("access-check", CipherUtils.buildAccessCheck(auth.random, path))
                .addHeader("authorization", "Bearer " + auth.accessToken)
                .get()
                .build();
    }

    /** Asks the member's info; DistributeActivity$3 shows the distributor centre or the way to become one. */
    private void loadStatus() {
        AuthInfo auth = AuthUtils.getAuthInfo(this);
        // Without a token no request is sent and statusLoading stays false.
        if (auth.accessToken.isEmpty()) return;
        statusLoading = true;
        client.newCall(signedGet(auth, "/v3/member/front/member/getInfo")).enqueue(new DistributeActivity$3(this));
    }

    void loadGoods(boolean refresh) {
        // A call while a page is in flight is dropped, not queued.
        if (isLoading) return;
        AuthInfo auth = AuthUtils.getAuthInfo(this);
        if (auth.accessToken.isEmpty()) {
            android.widget.Toast.makeText(this, "请先登录", android.widget.Toast.LENGTH_SHORT).show();
            return;
        }
        isLoading = true;
        // Example: currentPage 2 with refresh false gives page 3; a refresh always asks for page
        // 1.
        int page = refresh ? 1 : currentPage + 1;
        loading.setVisibility(View.VISIBLE);
        String path = "/v3/goods/front/goods/listDistributeGoods?current=" + page + "&pageSize=" + PAGE_SIZE + "&sort=" + sort;
        client.newCall(signedGet(auth, path)).enqueue(new DistributeActivity$2(this, refresh));
    }

    /** Called by DistributeActivity$2 with one page; a refresh replaces the list. */
    void onGoodsLoaded(ArrayList<DistributeGoods> list, boolean refresh, int total) {
        // Clearing here rather than in loadGoods keeps the old rows visible until the new first
        // page arrives, and keeps them if that request fails.
        if (refresh) {
            goodsList.clear();
            currentPage = 1;
        } else {
            currentPage++;
        }
        goodsList.addAll(list);
        adapter.notifyDataSetChanged();
        // Example: total 23 with pages of 10 gives sizes 10, 20 and 23, and hasMore becomes false
        // after the third page.
        hasMore = goodsList.size() < total;
    }

    void onLoadFinished() {
        // Runs for every reply outcome that DistributeActivity$2 posts, so the next loadGoods is
        // allowed.
        isLoading = false;
        loading.setVisibility(View.GONE);
    }

    void showDistributor(boolean isDistributor) {
        // Exactly one of the two buttons is visible after this call.
        btnDistributorCenter.setVisibility(isDistributor ? View.VISIBLE : View.GONE);
        btnBecomeDistributor.setVisibility(isDistributor ? View.GONE : View.VISIBLE);
    }

    private void updateSortTabs() {
        // The active sort tab gets the first color and the other tab gets the second.
        tvSortCommission.setTextColor(SORT_COMMISSION.equals(sort) ? 0xFFFF5722 : 0xFF666666);
        tvSortTime.setTextColor(SORT_TIME.equals(sort) ? 0xFFFF5722 : 0xFF666666);
    }

    private void sortBy(String newSort) {
        // A sort change is refused while a page is loading, so rows fetched under the old sort are
        // never appended to the new list; tapping the current tab does nothing.
        if (isLoading || sort.equals(newSort)) return;
        sort = newSort;
        updateSortTabs();
        // Changing the sort restarts from page 1 and replaces the list.
        loadGoods(true);
    }

    // 供 DistributeClickListener 调用的入口
    public static void onBackClick(DistributeActivity activity, View view) {
        activity.finish();
    }

    public static void onRuleClick(DistributeActivity activity, View view) {
        activity.startActivity(new Intent(activity, DistributeRuleActivity.class));
    }

    /** The rule page tells how to become a distributor. */
    public static void onBecomeDistributorClick(DistributeActivity activity, View view) {
        activity.startActivity(new Intent(activity, DistributeRuleActivity.class));
    }

    public static void onDistributorCenterClick(DistributeActivity activity, View view) {
        activity.startActivity(new Intent(activity, DistributorCenterActivity.class));
    }

    public static void onSortByCommissionClick(DistributeActivity activity, View view) {
        activity.sortBy(SORT_COMMISSION);
    }

    public static void onSortByTimeClick(DistributeActivity activity, View view) {
        activity.sortBy(SORT_TIME);
    }
}
