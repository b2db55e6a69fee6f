/*
 * Hosts a product search list that can be switched to a store list, with a sort menu and a
 * slide-in price filter drawer. onCreate reads the launch extras, sets the title, and calls
 * switchTab(0), which puts a product list into content_frame. After that it builds the filter
 * drawer. The sort menu and the drawer's confirm and reset actions share the stored price range,
 * so whichever runs later keeps or clears the other's filter. Each of them refreshes the current
 * ProductListFragment and keeps the sort label in step with what was sent.
 */
package com.calsafen.app.ui.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import base.BaseActivity;

import com.calsafen.app.R;
import com.calsafen.app.ui.store.StoreListFragment;

public class ProductListActivity extends BaseActivity {
    private static final String TAG = "ProductListActivity";
    /**
     * Set only by switchTab: 0 means the product list is showing and 1 means the store list.
     */
    private int currentType = 0; // 0:商品, 1:店铺
    private String keyword;
    /**
     * Holds the fragment that switchTab last put into content_frame, so switchTab can tell whether
     * the requested tab is already showing. The fragment added directly in onCreate is not stored
     * here.
     */
    private Fragment currentFragment;
    
    // 筛选抽屉组件
    private FrameLayout filterDrawerContainer;
    /**
     * Built in setupFilterDrawer, which runs after the first switchTab call, so this is still null
     * during that call.
     */
    private View filterDrawerView;
    
    // 当前筛选的价格区间
    private String filterLowPrice = "";
    /**
     * An empty string means no bound is set, and the price range counts as active when either
     * bound is non-empty. Both are cleared by reset, and by switchTab when it builds a new product
     * list.
     */
    private String filterHighPrice = "";
    
    private static final String EXTRA_KEYWORD = "keyword";
    private static final String EXTRA_CATEGORY_ID = "category_id";
    
    /**
     * The ids are declared as Integer, so putExtra picks its Serializable overload and a null id
     * is stored as null. getIntExtra then reads a null id back as the default of -1, which
     * onCreate treats as not given.
     */
    public static void start(Context context, String keyword, Integer categoryId2, Integer categoryId3) {
        Intent intent = new Intent(context, ProductListActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        // 传递分类ID
        intent.putExtra("categoryId2", categoryId2);
        intent.putExtra("categoryId3", categoryId3);
        context.startActivity(intent);
    }
    
    /**
     * Same as start, plus a category name that onCreate shows as the title in place of the
     * keyword.
     */
    public static void startWithCategory(Context context, String keyword, Integer categoryId2, Integer categoryId3, String categoryName) {
        Intent intent = new Intent(context, ProductListActivity.class);
        intent.putExtra(EXTRA_KEYWORD, keyword);
        // 传递分类ID
        intent.putExtra("categoryId2", categoryId2);
        intent.putExtra("categoryId3", categoryId3);
        intent.putExtra("categoryName", categoryName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        keyword = getIntent().getStringExtra(EXTRA_KEYWORD);
        String categoryName = getIntent().getStringExtra("categoryName");
        // 获取分类信息
        Integer categoryId2 = getIntent().getIntExtra("categoryId2", -1);
        Integer categoryId3 = getIntent().getIntExtra("categoryId3", -1);
        boolean fromWebView = getIntent().getBooleanExtra("from_webview", false);
        String type = getIntent().getStringExtra("type"); // 获取type参数
        com.bumptech.glide.e_2.o(TAG, "onCreate: 优惠券模式=" + "coupon".equals(type) + ", type=" + type + ", storeId=" + getIntent().getLongExtra("storeId", 0L) + ", isDistributeGoods=" + getIntent().getBooleanExtra("isDistributeGoods", false) + ", goodsType=" + getIntent().getIntExtra("goodsType", 0) + ", goodsIds=" + getIntent().getStringExtra("goodsIds"));

        // 未传入分类ID时，读取categoryId参数
        if (categoryId2 == -1 && categoryId3 == -1) {
            // Handles launches that pass the category as a single string. For example "12" becomes
            // categoryId2 = 12. A value such as "abc" is only logged, so both ids stay at -1.
            String categoryId = getIntent().getStringExtra("categoryId");
            if (categoryId != null && !categoryId.isEmpty()) {
                try {
                    categoryId2 = Integer.parseInt(categoryId);
                    // switchTab reads the category from the int extras, so the parsed id is kept
                    // there too.
                    getIntent().putExtra("categoryId2", (int) categoryId2);
                } catch (NumberFormatException e) {
                    com.bumptech.glide.e_2.N(TAG, "无效的categoryId: " + categoryId);
                }
            }
        }

        // 初始化返回按钮
        ImageView backBtn = findViewById(R.id.btn_back);
        if (backBtn != null) {
            backBtn.setOnClickListener(new ProductListClickListener(this, 3));
        }
        
        // 初始化搜索框布局和标题布局
        LinearLayout searchLayout = findViewById(R.id.search_layout);
        TextView titleText = findViewById(R.id.title_text);
        TextView titleTextDefault = findViewById(R.id.title_text_default);
        
        // 更新标题文字和UI状态
        String displayTitle = null;

        // 优先使用分类名称
        if (categoryName != null && !categoryName.isEmpty()) {
            displayTitle = categoryName;
        } else if (keyword != null && !keyword.isEmpty()) {
            displayTitle = keyword;
        }
        
        // The named title is shown only when both title views exist. Otherwise the default text is
        // shown if its view is present.
        if (displayTitle != null && titleText != null && titleTextDefault != null) {
            // 显示分类名称或关键词
            titleText.setText(displayTitle + " ×");
            titleTextDefault.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        } else {
            // 显示默认搜索文字
            if (titleTextDefault != null) {
                titleTextDefault.setVisibility(View.VISIBLE);
                if (titleText != null) {
                    titleText.setVisibility(View.GONE);
                }
            }
        }
        // 点击搜索栏关闭当前页面
        if (searchLayout != null) {
            searchLayout.setOnClickListener(new ProductListClickListener(this, 4));
        }
        // 加载商品列表fragment
        if (savedInstanceState == null) {
            // Only on a fresh start. switchTab(0) below runs on every create, and because
            // currentFragment is always null at that point, it replaces content_frame again with a
            // fragment built from its own arguments.
            ProductListFragment fragment = ProductListFragment.newInstance(keyword, categoryId2, categoryId3, fromWebView);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }
        initViews();
        setupTabBar();
        switchTab(0); // 默认商品
        
        // 设置筛选抽屉
        setupFilterDrawer();
    }
    
    /**
     * Inflates the drawer into its container and sizes the panel from the screen. It wires the
     * overlay, panel and buttons, then fits the container's height below the top bar and tab bar.
     */
    private void setupFilterDrawer() {
        // 初始化筛选抽屉容器和视图
        filterDrawerContainer = findViewById(R.id.filter_drawer_container);
        filterDrawerView = LayoutInflater.from(this).inflate(R.layout.drawer_container, filterDrawerContainer, false);
        filterDrawerContainer.addView(filterDrawerView);
        
        // 初始状态设为隐藏
        filterDrawerContainer.setVisibility(View.GONE);
        filterDrawerContainer.setTranslationX(filterDrawerContainer.getWidth());
        
        // 动态设置抽屉面板宽度为屏幕宽度的2/3
        View drawerPanel = filterDrawerView.findViewById(R.id.drawer_panel);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen gives a 720 px panel.
        int drawerWidth = (int) (screenWidth * 2.0f / 3); // 屏幕宽度的2/3
        
        // 设置抽屉面板的宽度为屏幕的2/3
        ViewGroup.LayoutParams panelParams = drawerPanel.getLayoutParams();
        panelParams.width = drawerWidth;
        drawerPanel.setLayoutParams(panelParams);
        drawerPanel.requestLayout();
        
        drawerPanel = filterDrawerView.findViewById(R.id.drawer_panel);
        final View finalDrawerPanel = drawerPanel;
        
        // 在视图布局完成后调整高度
        filterDrawerContainer.post(() -> {
            // 抽屉面板高度设为屏幕高度的3/4
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            ViewGroup.LayoutParams params = finalDrawerPanel.getLayoutParams();
            params.height = (int) (screenHeight * 3.0f / 4.0f);
            finalDrawerPanel.setLayoutParams(params);
        });
        
        // 设置抽屉面板的布局监听器
        drawerPanel.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            View filterContainer = filterDrawerView.findViewById(R.id.filter_container);
            View bottomView = filterDrawerView.findViewById(R.id.drawer_bottom_buttons);
            
            int panelHeight = finalDrawerPanel.getHeight();
            int containerHeight = filterContainer.getHeight();
            int bottomHeight = bottomView.getHeight();
            
            // 面板、筛选区和底部按钮都有高度时显示筛选区
            if (panelHeight > 0 && containerHeight > 0 && bottomHeight > 0) {
                // 保持原始布局参数，不要动态修改
                filterContainer.setVisibility(View.VISIBLE);
            }
        });
        
        // 点击遮罩关闭抽屉
        filterDrawerContainer.setOnClickListener(new ProductListClickListener(this, 5));
        
        // 防止点击抽屉面板时关闭抽屉
        filterDrawerView.setOnClickListener(new ProductListInfoClickListener());
        
        // 初始化抽屉中的控件
        Button resetPriceBtn = filterDrawerView.findViewById(R.id.btn_reset_price);
        Button confirmPriceBtn = filterDrawerView.findViewById(R.id.btn_confirm_price_filter);
        EditText lowPriceInput = filterDrawerView.findViewById(R.id.input_low_price);
        EditText highPriceInput = filterDrawerView.findViewById(R.id.input_high_price);
        
        // 重置按钮
        resetPriceBtn.setOnClickListener(new ProductListSearchClickListener(this, lowPriceInput, highPriceInput, 0));
        
        // 确认按钮
        confirmPriceBtn.setOnClickListener(new ProductListSearchClickListener(this, lowPriceInput, highPriceInput, 1));
        
        // 抽屉容器高度为屏幕高度减去顶部栏和标签栏的高度
        View topBar = null;
        if (findViewById(R.id.btn_back).getParent() instanceof View) {
            topBar = (View) findViewById(R.id.btn_back).getParent();
        }
        View tabBar = findViewById(R.id.tab_bar);
        int topOffset;
        if (topBar != null) {
            // measure(0, 0) passes an unspecified size spec for both dimensions, which yields the
            // view's wanted height even before it has been laid out.
            topBar.measure(0, 0);
            topOffset = topBar.getMeasuredHeight();
        } else {
            topOffset = 0;
        }
        if (tabBar != null) {
            tabBar.measure(0, 0);
            topOffset += tabBar.getMeasuredHeight();
        }
        final int finalTopOffset = topOffset;
        // For example, a 2400 px screen with a 150 px top bar and a 120 px tab bar gives a
        // container height of 2130 px.
        filterDrawerContainer.post(() -> {
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            ViewGroup.LayoutParams params = filterDrawerContainer.getLayoutParams();
            params.height = screenHeight - finalTopOffset;
            filterDrawerContainer.setLayoutParams(params);
        });
    }
    
    /**
     * Clears the inputs and the stored range, reloads the list with sort 0 and no price bounds,
     * resets the sort label to match, and closes the drawer.
     */
    void onResetPriceClick(EditText lowPriceInput, EditText highPriceInput, View v) {
        lowPriceInput.setText("");
        highPriceInput.setText("");
        filterLowPrice = "";
        filterHighPrice = "";
        
        // 刷新商品列表
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ProductListFragment) {
            ((ProductListFragment) fragment).refreshBySortWithPrice(0, "", "");
        }
        
        TextView sortText = findViewById(R.id.sort_text);
        if (sortText != null) {
            sortText.setText("综合排序");
        }
        
        closeFilterDrawer();
    }

    /**
     * Stores the trimmed bounds even when only one is filled. For example, low "50" with high
     * empty sends ("50", ""). The sort is always reset to 0 here, even if another sort was picked
     * before, and the label is changed to match.
     */
    void onConfirmPriceClick(EditText lowPriceInput, EditText highPriceInput, View v) {
        String low = lowPriceInput.getText().toString().trim();
        String high = highPriceInput.getText().toString().trim();
        filterLowPrice = low;
        filterHighPrice = high;
        
        // 刷新商品列表
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ProductListFragment) {
            // 使用refreshBySortWithPrice方法，确保根据排序方式和价格区间刷新
            if (TextUtils.isEmpty(filterLowPrice) && TextUtils.isEmpty(filterHighPrice)) {
                // 未设置价格区间，使用综合排序
                ((ProductListFragment) fragment).refreshBySort(0);
            } else {
                // 使用综合排序和价格区间
                ((ProductListFragment) fragment).refreshBySortWithPrice(0, filterLowPrice, filterHighPrice);
            }
        }
        
        TextView sortText = findViewById(R.id.sort_text);
        if (sortText != null) {
            sortText.setText("综合排序");
        }
        
        closeFilterDrawer();
    }
    
    /**
     * Makes the container visible, places the panel one panel width to the right (off screen), and
     * slides it to zero offset over 300 ms.
     */
    void showFilterDrawer() {
        // 显示筛选抽屉
        filterDrawerContainer.setVisibility(View.VISIBLE);
        
        View drawerPanel = filterDrawerView.findViewById(R.id.drawer_panel);
        drawerPanel.setTranslationX(drawerPanel.getWidth());
        
        // 滑入动画
        drawerPanel.animate()
                .translationX(0)
                .setDuration(300)
                .start();
    }
    
    /**
     * Slides the panel out by its own width over 300 ms. The container is hidden only in the end
     * action, so the overlay stays visible until the animation has finished.
     */
    void closeFilterDrawer() {
        // 隐藏筛选抽屉
        View drawerPanel = filterDrawerView.findViewById(R.id.drawer_panel);
        
        // 滑出动画
        drawerPanel.animate()
                .translationX(drawerPanel.getWidth())
                .setDuration(300)
                .withEndAction(() -> filterDrawerContainer.setVisibility(View.GONE))
                .start();
    }

    private void initViews() {
    }

    /**
     * Each tab gets the shared click listener with its own action code.
     */
    private void setupTabBar() {
        findViewById(R.id.type_tab).setOnClickListener(new ProductListClickListener(this, 1));
        findViewById(R.id.sort_tab).setOnClickListener(new ProductListClickListener(this, 0));
        findViewById(R.id.filter_tab).setOnClickListener(new ProductListClickListener(this, 2));
    }

    void showTypeMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        // These titles are also the keys that onTypeMenuItemClick compares against, so the two
        // places must use the same strings.
        popupMenu.getMenu().add("商品");
        popupMenu.getMenu().add("店铺");
        popupMenu.setOnMenuItemClickListener(new ProductListMenuItemListener(this, 1));
        popupMenu.show();
    }

    /**
     * The chosen title becomes the tab label. A title that matches neither entry leaves the
     * current tab unchanged.
     */
    boolean onTypeMenuItemClick(MenuItem item) {
        String title = item.getTitle().toString();
        ((TextView)findViewById(R.id.type_text)).setText(title);
        if ("商品".equals(title)) switchTab(0);
        else if ("店铺".equals(title)) switchTab(1);
        return true;
    }

    void showSortMenu(View anchor) {
        TextView filterTab = findViewById(R.id.filter_tab);
        // Turns the filter tab back on and recolors it each time the sort menu opens.
        filterTab.setEnabled(true);
        filterTab.setTextColor(ContextCompat.getColor(this, R.color.primary));

        PopupMenu popupMenu = new PopupMenu(this, anchor);
        // These titles are what getSortType maps to sort codes, so any rename must be made in both
        // places.
        popupMenu.getMenu().add("综合排序");
        popupMenu.getMenu().add("销量");
        popupMenu.getMenu().add("人气从高到低");
        popupMenu.getMenu().add("价格从高到低");
        popupMenu.getMenu().add("价格从低到高");
        popupMenu.setOnMenuItemClickListener(new ProductListMenuItemListener(this, 0));
        
        popupMenu.show();
    }

    /**
     * Keeps any active price range while changing the sort. For example, picking "价格从低到高" with a
     * range of 50 to 200 calls refreshBySortWithPrice(3, "50", "200"). The label shows the picked
     * title even if no ProductListFragment is currently showing.
     */
    boolean onSortMenuItemClick(MenuItem item) {
        String sortType = item.getTitle().toString();
        int sortValue = getSortType(sortType);
        
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment instanceof ProductListFragment) {
            // 检查是否有价格区间设置
            if (TextUtils.isEmpty(filterLowPrice) && TextUtils.isEmpty(filterHighPrice)) {
                // 如果没有价格区间设置，使用普通排序
                ((ProductListFragment) fragment).refreshBySort(sortValue);
            } else {
                // 如果有价格区间设置，使用带价格区间的排序
                ((ProductListFragment) fragment).refreshBySortWithPrice(sortValue, filterLowPrice, filterHighPrice);
            }
        }
        
        // 刷新后更新排序文本
        TextView sortText = findViewById(R.id.sort_text);
        if (sortText != null) {
            sortText.setText(item.getTitle().toString());
        }
        return true;
    }

    /**
     * Turns a sort menu title into the code sent to the list. A title that matches no case falls
     * to 0, the same as "综合排序".
     */
    private int getSortType(String sortName) {
        switch (sortName) {
            case "销量": return 1;
            case "人气从高到低": return 5;
            case "价格从高到低": return 4;
            case "价格从低到高": return 3;
            case "综合排序":
            default: return 0;
        }
    }

    /**
     * Records the tab and builds a new fragment only when content_frame does not already hold one
     * of the requested type. Going from products to stores and back therefore creates a fresh
     * product list each time, while re-picking the same tab keeps the existing one.
     */
    private void switchTab(int tabType) {
        currentType = tabType;
        if (tabType == 0) { // 商品
            // 只在首次加载或者类型发生变化时才创建新Fragment
            if (currentFragment == null || !(currentFragment instanceof ProductListFragment)) {
                boolean fromWebView = getIntent().getBooleanExtra("from_webview", false);
                String type = getIntent().getStringExtra("type");
                Bundle args = new Bundle();
                if (keyword != null) {
                    args.putString("keyword", keyword);
                }

                // 传递分类参数
                if (getIntent().getIntExtra("categoryId2", -1) != -1) {
                    args.putInt("categoryId2", getIntent().getIntExtra("categoryId2", -1));
                }
                if (getIntent().getIntExtra("categoryId3", -1) != -1) {
                    args.putInt("categoryId3", getIntent().getIntExtra("categoryId3", -1));
                }
                args.putBoolean("fromWebView", fromWebView);

                // 如果是优惠券模式，传递优惠券参数
                if ("coupon".equals(type)) {
                    args.putString("type", type);
                    args.putLong("storeId", getIntent().getLongExtra("storeId", 0));
                    args.putBoolean("isDistributeGoods", getIntent().getBooleanExtra("isDistributeGoods", false));
                    args.putInt("goodsType", getIntent().getIntExtra("goodsType", 0));
                    String goodsIds = getIntent().getStringExtra("goodsIds");
                    if (goodsIds != null) {
                        args.putString("goodsIds", goodsIds);
                    }
                    com.bumptech.glide.e_2.o(TAG, "switchTab: 传递给ProductListFragment的优惠券参数 type=coupon, storeId=" + getIntent().getLongExtra("storeId", 0) + ", isDistributeGoods=" + getIntent().getBooleanExtra("isDistributeGoods", false) + ", goodsType=" + getIntent().getIntExtra("goodsType", 0) + ", goodsIds=" + goodsIds);
                }

                ProductListFragment fragment = new ProductListFragment();
                fragment.setArguments(args);
                
                currentFragment = fragment;
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, currentFragment)
                        .commit();
                // 新列表未带筛选和排序，同步清空界面状态
                filterLowPrice = "";
                filterHighPrice = "";
                TextView sortText = findViewById(R.id.sort_text);
                if (sortText != null) {
                    sortText.setText("综合排序");
                }
                // On the first call from onCreate the drawer has not been built yet, so there are
                // no inputs to clear.
                if (filterDrawerView != null) {
                    ((EditText) filterDrawerView.findViewById(R.id.input_low_price)).setText("");
                    ((EditText) filterDrawerView.findViewById(R.id.input_high_price)).setText("");
                }
            }
            // 设置按钮显示逻辑
            findViewById(R.id.sort_tab).setVisibility(View.VISIBLE);
            TextView filterTab = findViewById(R.id.filter_tab);
            filterTab.setVisibility(View.VISIBLE);
            // Enabled and recolored the same way as when the sort menu opens.
            filterTab.setEnabled(true); // 默认启用
            filterTab.setTextColor(ContextCompat.getColor(this, R.color.primary));
        } else if (tabType == 1) { // 店铺
            // 只在首次加载或者类型发生变化时才创建新Fragment
            if (currentFragment == null || !(currentFragment instanceof StoreListFragment)) {
                // The store list is given only the keyword. The category, coupon and price state
                // is not passed to it.
                currentFragment = StoreListFragment.newInstance(keyword);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, currentFragment)
                        .commit();
            }
            // 设置按钮显示逻辑
            findViewById(R.id.sort_tab).setVisibility(View.INVISIBLE);
            findViewById(R.id.filter_tab).setVisibility(View.INVISIBLE);
        }
    }
}
