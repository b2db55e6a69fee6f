/*
 * Shows a paged banner carousel with dot indicators and a timed auto-advance. The constructor
 * creates the ViewPager2 adapter once. bind hands new banners to that adapter, rebuilds the dots
 * and restarts a main-thread timer that moves one page every three seconds and wraps to the first.
 * Every page change, from a swipe or the timer, repaints the dots and restarts the timer, so a
 * manual swipe gets a full delay before the next automatic move. The owning list adapter must
 * forward attach, detach and recycle events so the timer stops while the row is off screen.
 */
package com.calsafen.app.ui.home.viewholder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.calsafen.app.R;
import com.calsafen.app.model.decorate.BannerItem;
import com.calsafen.app.ui.home.adapter.BannerAdapter;

import java.util.List;

/**
 * 轮播图ViewHolder
 */
public class HomeBannerViewHolder extends RecyclerView.ViewHolder {

    private ViewPager2 bannerViewPager;
    private LinearLayout indicatorContainer;
    private BannerAdapter bannerAdapter;

    /**
     * Bound to the main looper so posted page moves run on the UI thread.
     */
    private Handler autoScrollHandler;
    /**
     * The step currently scheduled; null means auto-scroll is stopped. Only startAutoScroll and
     * stopAutoScroll write it.
     */
    private Runnable autoScrollRunnable;
    /**
     * Milliseconds between automatic page moves.
     */
    private static final int AUTO_SCROLL_DELAY = 3000;

    private OnBannerClickListener clickListener;

    public interface OnBannerClickListener {
        void onBannerClick(BannerItem banner);
    }

    public HomeBannerViewHolder(@NonNull View itemView) {
        super(itemView);

        bannerViewPager = itemView.findViewById(R.id.banner_viewpager);
        indicatorContainer = itemView.findViewById(R.id.indicator_container);
        autoScrollHandler = new Handler(Looper.getMainLooper());

        setupViewPager();
    }

    /**
     * 绑定数据
     */
    public void bind(List<BannerItem> banners, OnBannerClickListener listener) {
        // Stored in a field because the adapter's click callback is fixed in the constructor and
        // reads this field when a banner is tapped.
        this.clickListener = listener;

        // An empty list hides the row and returns before the adapter, indicators or timer are
        // touched.
        if (banners == null || banners.isEmpty()) {
            itemView.setVisibility(View.GONE);
            return;
        }

        itemView.setVisibility(View.VISIBLE);
        // The adapter is updated first so that startAutoScroll sees the new item count. With a
        // single banner, no timer is posted.
        bannerAdapter.updateBanners(banners);
        createIndicators(banners.size());
        startAutoScroll();
    }

    /**
     * 生命周期管理
     */
    public void onViewAttachedToWindow() {
        // Resumes the carousel when the row scrolls back into view. startAutoScroll cancels any
        // pending step first, so two loops never overlap.
        startAutoScroll();
    }

    public void onViewDetachedFromWindow() {
        stopAutoScroll();
    }

    public void onViewRecycled() {
        stopAutoScroll();
    }

    /**
     * 重启自动轮播
     */
    private void restartAutoScroll() {
        // Called from onPageSelected, so each page change pushes the next automatic move a full
        // delay into the future.
        stopAutoScroll();
        startAutoScroll();
    }

    /**
     * 更新指示器状态
     */
    private void updateIndicators(int currentPosition) {
        // Gives the selected image only to the dot at currentPosition. A position beyond the child
        // count selects none, and with one banner there are no dots at all.
        int childCount = indicatorContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ImageView indicator = (ImageView) indicatorContainer.getChildAt(i);
            indicator.setImageResource(i == currentPosition ?
                    2131231024 : 2131231025);
        }
    }

    // ===== 私有方法 =====

    private void setupViewPager() {
        // The click lambda goes through notifyBannerClick, so the listener from the latest bind is
        // the one called.
        bannerAdapter = new BannerAdapter(itemView.getContext(),
                banner -> notifyBannerClick(banner));
        bannerViewPager.setAdapter(bannerAdapter);

        // 设置页面变化监听
        bannerViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
                restartAutoScroll(); // 重启自动轮播
            }
        });
    }

    private void createIndicators(int count) {
        // Old dots are removed first so repeated binds don't stack them; zero or one banner hides
        // the indicator row.
        indicatorContainer.removeAllViews();

        if (count <= 1) {
            indicatorContainer.setVisibility(View.GONE);
            return;
        }

        indicatorContainer.setVisibility(View.VISIBLE);
        Context context = itemView.getContext();

        // Each dot is 6dp square with a 4dp gap before every dot but the first. For example, three
        // dots at density 2.0 take 12+8+12+8+12 = 52px. Dot 0 starts with the selected image.
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    dpToPx(context, 6), dpToPx(context, 6));
            if (i > 0) {
                params.leftMargin = dpToPx(context, 4);
            }
            indicator.setLayoutParams(params);
            indicator.setImageResource(i == 0 ?
                    2131231024 : 2131231025);
            indicatorContainer.addView(indicator);
        }
    }

    /**
     * Cancels any pending step, then schedules only when the adapter holds at least two items.
     */
    private void startAutoScroll() {
        stopAutoScroll();
        if (bannerAdapter.getItemCount() > 1) {
            autoScrollRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps with modulo; with 4 banners, page 3 advances to (3+1)%4 = 0.
                    int nextItem = (bannerViewPager.getCurrentItem() + 1)
                            % bannerAdapter.getItemCount();
                    // The step reposts only while it is still the runnable in the field. If
                    // onPageSelected has already restarted the timer, or stopAutoScroll has
                    // cleared the field, this run does not repost.
                    bannerViewPager.setCurrentItem(nextItem, true);
                    // 再次投递，继续循环
                    if (autoScrollRunnable == this) {
                        autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY);
                    }
                }
            };
            autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
        }
    }

    /**
     * Does nothing when no step is pending. The callback is removed before the field is cleared so
     * that a queued run is dropped.
     */
    private void stopAutoScroll() {
        if (autoScrollRunnable != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollRunnable = null;
        }
    }

    private void notifyBannerClick(BannerItem banner) {
        if (clickListener != null) {
            clickListener.onBannerClick(banner);
        }
    }

    /**
     * Multiplies by screen density and rounds; 6dp at density 2.75 gives 16.5, which rounds to
     * 17px.
     */
    private int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
