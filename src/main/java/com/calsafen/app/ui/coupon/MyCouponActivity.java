/*
 * Shows the logged-in user's coupons in a ViewPager2 backed by CouponPagerAdapter, with three text
 * tabs, a sliding underline and a poster that opens CouponCenterActivity. onCreate closes at once
 * when the user is not logged in; otherwise it binds views, wires clicks and the pager, then loads
 * the poster. Clicks come through CouponTabClickListener, whose selector calls a static entry
 * point that reaches a private handler. Tab clicks and page swipes both end in updateTabSelection,
 * which restyles the tabs and moves the underline through CouponTaskDispatchRunnable, run at once
 * or posted until the tab is laid out.
 */
package com.calsafen.app.ui.coupon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager2.widget.ViewPager2;

import app.common.AuthUtils;
import base.BaseActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;

/**
 * 我的优惠券页面Activity
 * 显示用户的优惠券列表，支持未使用、已使用、已过期三个标签页
 */
public class MyCouponActivity extends BaseActivity {

    private static final String TAG = "MyCouponActivity";

    // 视图组件
    private View loadingOverlay;
    private ImageView btnBack;
    private ImageView ivCouponPoster;
    private TextView tabUnused, tabUsed, tabExpired;
    private View tabIndicator;
    private ViewPager2 viewPager;

    // 适配器
    private CouponPagerAdapter pagerAdapter;

    // 当前选中标签
    private int currentTabIndex = 0;

    // 供点击监听器和Runnable调用的入口
    public static void handleBackClick(MyCouponActivity activity, View view) {
        activity.closeActivity(view);
    }

    public static void handlePosterClick(MyCouponActivity activity, View view) {
        activity.openCouponCenter(view);
    }

    public static void handleUnusedTabClick(MyCouponActivity activity, View view) {
        activity.selectUnusedTab(view);
    }

    public static void handleUsedTabClick(MyCouponActivity activity, View view) {
        activity.selectUsedTab(view);
    }

    public static void handleExpiredTabClick(MyCouponActivity activity, View view) {
        activity.selectExpiredTab(view);
    }

    /**
     * Reached through CouponTaskDispatchRunnable's default branch, which moveTabIndicator builds
     * with selector 9 and this activity as target.
     */
    public static void runIndicatorAnimation(MyCouponActivity activity, TextView view) {
        activity.animateIndicatorToTab(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.bumptech.glide.e_2.o(TAG, "onCreate: 创建我的优惠券页面");
        setContentView(R.layout.activity_my_coupon);

        // 检查登录状态
        if (!AuthUtils.isLoggedIn(this)) {
            // The return skips all view setup, so fields such as viewPager and the tabs stay null
            // for this instance.
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Order matters: setupTabs and setupViewPager use the views initViews binds, and setupTabs
        // calls switchToTab(0) before the pager has its adapter.
        initViews();
        setupTabs();
        setupViewPager();
        com.bumptech.glide.e_2.o(TAG, "onCreate: 开始加载优惠券海报");
        loadCouponPoster();
    }

    /**
     * 初始化视图组件
     */
    private void initViews() {
        com.bumptech.glide.e_2.o(TAG, "initViews: 初始化视图");
        loadingOverlay = findViewById(R.id.loading_overlay);
        btnBack = findViewById(R.id.btnBack);
        ivCouponPoster = findViewById(R.id.iv_coupon_poster);
        tabUnused = findViewById(R.id.tabUnused);
        tabUsed = findViewById(R.id.tabUsed);
        tabExpired = findViewById(R.id.tabExpired);
        tabIndicator = findViewById(R.id.tabIndicator);
        viewPager = findViewById(R.id.viewPager);

        // 设置点击事件
        btnBack.setOnClickListener(new CouponTabClickListener(this, 0));

        // 设置优惠券中心点击事件
        ivCouponPoster.setOnClickListener(new CouponTabClickListener(this, 1));
    }

    /**
     * 设置标签点击事件
     */
    private void setupTabs() {
        // Selectors 2 to 4 reach the unused, used and expired handlers, which call switchToTab
        // with 0, 1 and 2.
        tabUnused.setOnClickListener(new CouponTabClickListener(this, 2));
        tabUsed.setOnClickListener(new CouponTabClickListener(this, 3));
        tabExpired.setOnClickListener(new CouponTabClickListener(this, 4));

        // 默认选中未使用标签
        switchToTab(0);
    }

    /**
     * 设置ViewPager
     */
    private void setupViewPager() {
        pagerAdapter = new CouponPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // 设置页面切换监听
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swipes reach the tab row only through this callback. It can also fire after
                // setCurrentItem changes the page, and then it repeats the styling that
                // switchToTab already applied.
                currentTabIndex = position;
                updateTabSelection(position);
            }
        });
    }

    /**
     * 优惠券海报点击跳转到领券中心
     */
    private void openCouponCenter(View view) {
        Intent intent = new Intent(this, CouponCenterActivity.class);
        startActivity(intent);
    }

    /**
     * 切换到未使用标签
     */
    private void selectUnusedTab(View view) {
        switchToTab(0);
    }

    /**
     * 切换到已使用标签
     */
    private void selectUsedTab(View view) {
        switchToTab(1);
    }

    /**
     * 切换到已过期标签
     */
    private void selectExpiredTab(View view) {
        switchToTab(2);
    }

    /**
     * 切换到指定标签
     * @param index 标签索引 0-2
     */
    private void switchToTab(int index) {
        // Example: tapping the used tab calls switchToTab(1), which starts an animated scroll to
        // page 1 and highlights tabUsed at once, without waiting for the scroll to end.
        currentTabIndex = index;
        viewPager.setCurrentItem(index, true);
        updateTabSelection(index);
    }

    /**
     * 更新标签选中状态和指示器位置
     * @param selectedIndex 选中的标签索引
     */
    private void updateTabSelection(int selectedIndex) {
        // 重置所有标签样式
        resetTabStyles();

        // 设置选中标签样式
        TextView selectedTab;
        // Indexes outside 0 to 2, such as 3, fall back to the unused tab, so any extra pager page
        // would highlight tabUnused.
        switch (selectedIndex) {
            case 0:
                selectedTab = tabUnused;
                break;
            case 1:
                selectedTab = tabUsed;
                break;
            case 2:
                selectedTab = tabExpired;
                break;
            default:
                selectedTab = tabUnused;
                break;
        }

        // 设置选中标签高亮
        selectedTab.setTextColor(Color.parseColor("#FF4444"));
        // The size matches resetTabStyles, so only color and weight set the selected tab apart.
        selectedTab.setTextSize(14);
        selectedTab.setTypeface(Typeface.DEFAULT_BOLD);

        // 移动下划线指示器到选中文字下方
        moveTabIndicator(selectedTab);
    }

    /**
     * 重置所有标签的样式
     */
    private void resetTabStyles() {
        // Every tab is reset before one is highlighted, so repeated calls with any index leave
        // exactly one tab styled as selected.
        int unselectedColor = Color.parseColor("#999999");
        tabUnused.setTextColor(unselectedColor);
        tabUsed.setTextColor(unselectedColor);
        tabExpired.setTextColor(unselectedColor);

        tabUnused.setTextSize(14);
        tabUsed.setTextSize(14);
        tabExpired.setTextSize(14);

        tabUnused.setTypeface(Typeface.DEFAULT);
        tabUsed.setTypeface(Typeface.DEFAULT);
        tabExpired.setTypeface(Typeface.DEFAULT);
    }

    /**
     * 移动标签指示器到指定标签下方
     * @param targetTab 目标标签
     */
    private void moveTabIndicator(TextView targetTab) {
        // Selector 9 falls to CouponTaskDispatchRunnable's default branch, which calls
        // runIndicatorAnimation with this activity and the tab.
        CouponTaskDispatchRunnable task = new CouponTaskDispatchRunnable(this, 9, targetTab);
        // 标签尚未完成布局时使用post，确保布局完成后再获取位置
        if (targetTab.getWidth() == 0) {
            // The posted task runs after the pending layout pass, as on the first switchToTab(0)
            // from onCreate. Measuring now would read a zero width and position.
            targetTab.post(task);
            return;
        }
        // Once the tab is laid out, the animation starts synchronously in this call.
        task.run();
    }

    /**
     * 动画移动指示器到目标标签
     * @param targetTab 目标标签
     */
    private void animateIndicatorToTab(TextView targetTab) {
        // 动态调整指示器宽度以适应文字
        CharSequence tabText = targetTab.getText();
        // A null text is measured as the empty string, giving width 0, so the 30dp minimum below
        // sets the width.
        float textWidth = targetTab.getPaint().measureText(tabText != null ? tabText.toString() : "");
        int padding = (int) (8 * getResources().getDisplayMetrics().density); // 左右各4dp
        // Example at density 2.0: padding is 16px and the minimum is 60px. A 40px-wide label gives
        // max(60, 56) = 60px, while a 70px label gives 86px.
        int indicatorWidth = (int) Math.max(30 * getResources().getDisplayMetrics().density, textWidth + padding);
        
        ViewGroup.LayoutParams params = tabIndicator.getLayoutParams();
        // With no layout params the width is left as is, but targetX below still centers using the
        // computed indicatorWidth.
        if (params != null) {
            params.width = indicatorWidth;
            tabIndicator.setLayoutParams(params);
        }
        
        // 获取标签文字的实际位置
        int[] textLocation = new int[2];
        // Both positions are read on screen and subtracted, giving the tab's left edge in the
        // indicator parent's coordinates. Example: tab at x 300, parent at 20, tab width 100 and
        // indicator 60 give targetX = 280 + 20 = 300. translationX is an offset from the
        // indicator's laid-out position, so this centers it only when that position is the
        // parent's left edge.
        targetTab.getLocationOnScreen(textLocation);

        // 获取父容器位置
        int[] containerLocation = new int[2];
        ((View) tabIndicator.getParent()).getLocationOnScreen(containerLocation);

        // 计算指示器的目标位置（文字居中下方）
        float targetX = textLocation[0] - containerLocation[0] + (targetTab.getWidth() - indicatorWidth) / 2f;

        // 执行平滑动画
        tabIndicator.animate()
                .translationX(targetX)
                .setDuration(200)
                .start();
    }

    /**
     * 关闭Activity
     */
    private void closeActivity(View view) {
        finish();
    }

    /**
     * 加载优惠券海报图片
     */
    private void loadCouponPoster() {
        // 开始加载优惠券海报图片
        com.bumptech.glide.e_2.o(TAG, "开始加载优惠券海报图片");
        
        // 使用base.url配置更新图片URL
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        Config.getInstance().getEnvProperty("env");
        // base.url is joined with the path without checking for a separator, so a value ending in
        // a slash yields a double slash before image.
        String posterUrl = baseUrl + "/image/mine/coupon-poster.png";
        
        // 开始直接加载海报图片（参考积分商城方式）
        com.bumptech.glide.e_2.o(TAG, "开始直接加载海报图片（参考积分商城方式）");
        // Placeholder and error use the same drawable, so a failed load looks like one still in
        // progress, apart from the log line.
        Glide.with(this).load(posterUrl)
            .placeholder(R.drawable.report_card_placeholder)
            .error(R.drawable.report_card_placeholder)
            .fitCenter()
            .listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // 优惠券海报加载失败
                Log.e(TAG, "优惠券海报加载失败: " + posterUrl, e);
                // Returning false lets Glide go on with its normal failure handling, which puts
                // the error drawable into ivCouponPoster.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // 优惠券海报加载成功
                com.bumptech.glide.e_2.o(TAG, "优惠券海报加载成功: " + posterUrl);
                // Returning false lets Glide set the loaded drawable on the view itself; returning
                // true would leave the view untouched.
                return false;
            }
        }).into(ivCouponPoster);
        
        // 直接Glide调用完成
        com.bumptech.glide.e_2.o(TAG, "直接Glide调用完成");
    }
}
