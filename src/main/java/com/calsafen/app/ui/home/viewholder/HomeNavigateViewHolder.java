/*
 * Shows navigation entries in a five-column grid inside the home list. The constructor sets up the
 * grid, adapter and disabled nested scrolling once. bind hides the row for an empty list;
 * otherwise it sizes the inner RecyclerView to fit every row, passes the list to the adapter and
 * posts a full refresh. Because the height is fixed at rows times 99dp and nested scrolling is
 * off, all entries show at once and move with the outer list.
 */
package com.calsafen.app.ui.home.viewholder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.calsafen.app.R;
import com.calsafen.app.model.home.HomePageData;
import com.calsafen.app.ui.home.adapter.NavigateAdapter;

import java.util.List;

/**
 * 导航ViewHolder
 */
public class HomeNavigateViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView navigateRecycler;
    private NavigateAdapter navigateAdapter;

    /**
     * Read by notifyNavigateClick when a tap happens, so the listener from the latest bind is
     * used.
     */
    private OnNavigateClickListener clickListener;

    public interface OnNavigateClickListener {
        void onNavigateClick(HomePageData.NavigateItem navigate);
    }

    public HomeNavigateViewHolder(@NonNull View itemView) {
        super(itemView);

        navigateRecycler = itemView.findViewById(R.id.navigate_recycler);
        setupRecyclerView();
    }

    /**
     * 绑定数据
     */
    public void bind(List<HomePageData.NavigateItem> navigates, OnNavigateClickListener listener) {
        e_2.o("HomeNavigateViewHolder", "bind called with " + (navigates != null ? navigates.size() : 0) + " items");
        this.clickListener = listener;

        if (navigates == null || navigates.isEmpty()) {
            // 没有数据，隐藏整个项
            e_2.o("HomeNavigateViewHolder", "navigates is null or empty, hiding view");
            itemView.setVisibility(View.GONE);
            return;
        }

        // 有数据，显示视图
        e_2.o("HomeNavigateViewHolder", "showing view and updating adapter");
        itemView.setVisibility(View.VISIBLE);
        navigateRecycler.setVisibility(View.VISIBLE);
        e_2.o("HomeNavigateViewHolder", "RecyclerView visibility set to VISIBLE");

        // 调整 RecyclerView 高度
        adjustRecyclerViewHeight(navigates.size());

        navigateAdapter.updateNavigates(navigates);

        // 强制刷新RecyclerView
        navigateRecycler.post(() -> {
            // Runs after the current message, such as a pending layout pass, and calls
            // notifyDataSetChanged on top of whatever updateNavigates already notified.
            forceRefresh();
        });

        e_2.o("HomeNavigateViewHolder", "bind completed");
    }

    // ===== 私有方法 =====

    private void setupRecyclerView() {
        // 使用 GridLayoutManager，每行5个
        GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), 5);
        // This span count must match spanCount in adjustRecyclerViewHeight, or the computed height
        // will not fit the rows.
        navigateRecycler.setLayoutManager(layoutManager);

        // 设置适配器
        navigateAdapter = new NavigateAdapter(itemView.getContext(),
                navigate -> notifyNavigateClick(navigate));
        navigateRecycler.setAdapter(navigateAdapter);

        // 禁用嵌套滚动
        navigateRecycler.setNestedScrollingEnabled(false);
    }

    private void notifyNavigateClick(HomePageData.NavigateItem navigate) {
        if (clickListener != null) {
            clickListener.onNavigateClick(navigate);
        }
    }

    private void adjustRecyclerViewHeight(int itemCount) {
        // 每行5个，计算行数
        int spanCount = 5;
        // Ceiling division: 7 items give 2 rows, 10 give 2 and 11 give 3. At density 3.0 each row
        // is 297px, so two rows are 594px.
        int rows = (int) Math.ceil((double) itemCount / spanCount);

        // 每个item高度为 99dp
        int itemHeight = dpToPx(99);
        int totalHeight = rows * itemHeight;

        e_2.o("HomeNavigateViewHolder", String.format("adjustRecyclerViewHeight: itemCount=%d, rows=%d, itemHeight=%d, totalHeight=%d",
                itemCount, rows, itemHeight, totalHeight));

        // Needs layout params already present on the RecyclerView, such as those from inflation.
        // The height takes effect by setting the params back.
        ViewGroup.LayoutParams params = navigateRecycler.getLayoutParams();
        params.height = totalHeight;
        navigateRecycler.setLayoutParams(params);

        e_2.o("HomeNavigateViewHolder", "RecyclerView height set to: " + totalHeight);
    }

    private int dpToPx(int dp) {
        // Rounds dp times the current screen density; 99dp at density 2.0 gives 198px.
        return Math.round(dp * itemView.getContext().getResources().getDisplayMetrics().density);
    }

    private void forceRefresh() {
        // 强制刷新RecyclerView
        e_2.o("HomeNavigateViewHolder", "Force refresh RecyclerView");
        navigateAdapter.notifyDataSetChanged();
    }
}
