/*
 * Shows a two-level region browser: a vertical list of top regions, a horizontal strip of
 * sub-regions that starts with an "all" entry, a banner carousel and a paged goods list. Start-up
 * fetches the top regions for the level given in the intent; on success the first region is
 * selected, which starts the sub-region request (which in turn starts the banner request) and a
 * page-1 goods request. Each region or sort choice sets currentRegionLike or sort and reloads
 * goods from page 1, and the scroll listener appends later pages. Goods callbacks carry a sequence
 * number so only the newest request changes the lists, and an empty regional result falls back to
 * a general goods query. Banner auto-scroll runs on a main-looper Handler only between onResume
 * and onPause.
 */
package com.calsafen.app.ui.region;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import base.BaseActivity;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsafen.app.R;
import com.calsafen.app.adapter.ProductListAdapter;
import com.calsafen.app.api.ApiService;
import com.calsafen.app.api.RegionApiService;
import com.calsafen.app.api.RetrofitClient;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ApiResponse;
import com.calsafen.app.model.BannerData;
import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.PageData;
import com.calsafen.app.model.Product;
import com.calsafen.app.model.RegionCategory;
import com.calsafen.app.model.RegionCategoryListRequest;
import com.calsafen.app.model.decorate.BannerItem;
import com.calsafen.app.ui.home.adapter.GoodsCardAdapter;
import com.calsafen.app.ui.product.ProductDetailActivity;
import com.calsafen.app.ui.store.BannerAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegionCategoryActivity extends BaseActivity {
    /**
     * Intent key for the region level; start writes it and onCreate reads it with a default of -5.
     */
    public static final String EXTRA_LEVEL = "level";

    private RecyclerView rvParentRegion;
    private RecyclerView rvChildRegion;
    private RecyclerView rvGoods;

    private LinearLayout sortSale;   // 整个容器
    private LinearLayout sortPrice;  // 整个容器

    // 轮播图相关
    private androidx.viewpager2.widget.ViewPager2 viewPagerBanner;
    private LinearLayout layoutBannerIndicator;

    // 顶部标题与排序文字
    private TextView tvTitle;
    private TextView tvSortSale;
    private TextView tvSortPrice;
    private ImageView ivSortArrow; // 添加图标ImageView引用

    /**
     * Level sent with the top-region request; sub-regions are asked for at topLevel + 1. Only the
     * value 1 selects the "国内地区" title and the first set of mock names, and every other value,
     * including the default -5, takes the other branch.
     */
    private int topLevel = -5;

    /**
     * Parallel to parentRegionCodes: a name at index i goes with the code at index i when both are
     * filled from a response. mockParentRegions fills only this list, so the code list can be
     * shorter, and readers check its size before indexing.
     */
    private final List<String> parentRegions = new ArrayList<>();
    private final List<String> parentRegionCodes = new ArrayList<>();
    /**
     * Index 0 always holds "全部" and its code is the parent's code, in both requestChildRegions and
     * mockChildRegions. Picking it therefore filters goods by the whole parent region.
     */
    private final List<String> childRegions = new ArrayList<>();
    private final List<String> childRegionCodes = new ArrayList<>();
    private int selectedParentIndex = 0;
    private int selectedChildIndex = 0;

    /**
     * Product conversions of the loaded goods, backing goodsAdapter. It is cleared and appended in
     * step with goodsItemList.
     */
    private final List<Product> goodsList = new ArrayList<>();
    private final List<BannerItem> bannerList = new ArrayList<>();
    /**
     * The raw items handed to goodsCardAdapter, which is the adapter attached to rvGoods. Its size
     * is what the scroll listener compares with goodsTotal and currentPage * pageSize.
     */
    private final List<com.calsafen.app.model.GoodsItem> goodsItemList = new ArrayList<>(); // 存储原始 GoodsItem 数据
    private final Handler bannerHandler = new Handler(Looper.getMainLooper());
    /**
     * Advances the carousel one page and reposts itself, wrapping at the end: with 3 banners and
     * item 2 showing, next is (2 + 1) % 3 = 0. The chain stops when there are fewer than two
     * banners or no pager. startBannerAutoScroll and stopBannerAutoScroll remove pending copies,
     * so at most one is queued.
     */
    private final Runnable bannerAutoScrollTask = new Runnable() {
        @Override public void run() {
            if (viewPagerBanner == null || bannerList.isEmpty()) return;
            final int size = bannerList.size();
            if (size <= 1) return;
            int next = (viewPagerBanner.getCurrentItem() + 1) % size;
            viewPagerBanner.setCurrentItem(next, true);
            bannerHandler.postDelayed(this, bannerIntervalMs);
        }
    };

    /**
     * Milliseconds between automatic banner slides. The Runnable above reads it only when it runs,
     * so declaring it after the Runnable is fine.
     */
    private final int bannerIntervalMs = 3000;

    /**
     * Evaluated once per instance. When false, empty or failed region responses are replaced with
     * mock regions.
     */
    private final boolean isProd = "prod".equals(Config.getInstance().getEnvProperty("env"));

    /**
     * Given to goodsAdapter. The goods id is sent under both "goods_id" and "goodsId", and only
     * when it is non-empty. productId and goodsName are always added, even if they are null.
     */
    private final ProductListAdapter.OnItemClickListener productClickListener = new ProductListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Product product) {
            Intent intent = new Intent(RegionCategoryActivity.this, ProductDetailActivity.class);
            // 使用统一的 extras 以兼容详情页获取型号信息
            if (product.getId() != null && !product.getId().isEmpty()) {
                intent.putExtra("goods_id", product.getId());
                intent.putExtra("goodsId", product.getId());
            }
            intent.putExtra("productId", product.getDefaultProductId());
            intent.putExtra("goodsName", product.getName());
            startActivity(intent);
        }

        @Override
        public void onAddToCartClick(Product product) {
        }

        @Override
        public void onStoreClick(Product product) {
        }
    };
    private ProductListAdapter goodsAdapter;

    /**
     * 1-based page number. A refresh resets it, the scroll listener increments it, and a failed
     * later-page load in requestGoods decrements it again.
     */
    private int currentPage = 1;
    /**
     * Total reported by the last regional response that carried pagination; the scroll listener
     * stops paging once goodsItemList reaches it.
     */
    private int goodsTotal = 0;
    private int pageSize = 10;
    /**
     * Sort code sent with goods requests: 0 is the initial value, 1 is set by the sales button,
     * and 3 or 4 by the price button. updateSortUI maps each code to its highlight.
     */
    private int sort = 0;
    /**
     * Region code used to filter goods. It is empty until a region is chosen, and requestGoods
     * skips the general-goods fallback while it is empty.
     */
    private String currentRegionLike = "";
    // Sequence number of the latest goods request; older responses are ignored.
    private int goodsRequestSeq = 0;
    /**
     * Set only between onResume and onPause. Banner data can arrive at any time, so requestBanner
     * checks this flag before starting auto-scroll.
     */
    private boolean screenResumed = false;

    // 网络请求服务
    private ApiService apiService;
    
    // RecyclerView 适配器
    private ParentRegionAdapter parentRegionAdapter;
    private ChildRegionAdapter childRegionAdapter;
    private com.calsafen.app.ui.home.adapter.GoodsCardAdapter goodsCardAdapter;
    private BannerAdapter bannerAdapter;

    /**
     * Launches this screen with the given level as EXTRA_LEVEL.
     */
    public static void start(Context context, int level) {
        Intent intent = new Intent(context, RegionCategoryActivity.class);
        intent.putExtra(EXTRA_LEVEL, level);
        context.startActivity(intent);
    }
    
    /**
     * 处理销量排序按钮点击
     */
    void handleSaleSortClick(View view) {
        // Always reloads from page 1, even if sales sort was already active.
        sort = 1; // 销量排序
        updateSortUI();
        requestGoods(true);
    }
    
    /**
     * 处理价格排序按钮点击
     */
    void handlePriceSortClick(View view) {
        // 价格排序：在 3 和 4 之间切换
        if (sort == 3) {
            // Any state other than 3 picks 3, so a first press after sales or default sort gives 3
            // and later presses alternate: 1 → 3 → 4 → 3.
            sort = 4;
        } else {
            sort = 3;
        }
        updateSortUI();
        requestGoods(true);
    }
    
    /**
     * 处理返回按钮点击
     */
    void handleBackClick(View view) {
        finish();
    }
    
    /**
     * 处理父地区选择
     */
    void handleParentRegionSelected(int position) {
        // Bounds check against the name list. The code lookup has its own check because mock
        // parents have names but no codes; in that case the region filter becomes "".
        if (position >= 0 && position < parentRegions.size()) {
            selectedParentIndex = position;
            parentRegionAdapter.setSelectedIndex(position);
            // 用code驱动二级列表与商品查询
            String code = (position < parentRegionCodes.size()) ? parentRegionCodes.get(position) : "";
            currentRegionLike = code;
            // The sub-region and goods requests run at the same time. The sub-region callback
            // later sets currentRegionLike to this same code, so it does not change the goods
            // query already sent.
            requestChildRegions(code);
            requestGoods(true);
        }
    }
    
    /**
     * 处理子地区选择
     */
    void handleChildRegionSelected(int position) {
        if (position >= 0 && position < childRegions.size()) {
            selectedChildIndex = position;
            childRegionAdapter.setSelectedIndex(position);
            // Index 0 ("全部") carries the parent code, so choosing it widens the filter back to the
            // whole parent region.
            currentRegionLike = (position < childRegionCodes.size()) ? childRegionCodes.get(position) : "";
            requestGoods(true);
        }
    }
    
    /**
     * 处理商品点击
     */
    void openProductDetail(String goodsId, String productId) {
        // Sends the same id extras as productClickListener but no goodsName. The goods id keys are
        // skipped when the id is null or empty.
        android.content.Intent intent = new android.content.Intent(this, ProductDetailActivity.class);
        
        // 传递商品ID相关参数
        if (goodsId != null && !goodsId.isEmpty()) {
            intent.putExtra("goods_id", goodsId);
            intent.putExtra("goodsId", goodsId); // 兼容性
        }
        intent.putExtra("productId", productId);
        
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_category);
        
        // 获取传入的level参数
        topLevel = getIntent().getIntExtra(EXTRA_LEVEL, -5);
        
        // 初始化网络服务
        apiService = RetrofitClient.getApiService(this);

        // Order matters: initViews must run before setupList, which uses those views, and the
        // adapters created in setupList must exist before loadInitialData's callbacks notify them.
        // apiService is assigned before these calls because requestChildRegions and requestBanner
        // return early when it is null.
        initViews();
        setupList();
        bindEvents();
        loadInitialData();
    }
    
    private void initViews() {
        rvParentRegion = findViewById(R.id.rv_parent_region);
        rvChildRegion = findViewById(R.id.rv_child_region);
        rvGoods = findViewById(R.id.rv_goods);
        sortSale = findViewById(R.id.sort_sale);
        sortPrice = findViewById(R.id.sort_price);
        viewPagerBanner = findViewById(R.id.vp_banner);
        layoutBannerIndicator = findViewById(R.id.layout_banner_indicator);

        tvTitle = findViewById(R.id.tv_title);
        tvSortSale = findViewById(R.id.tv_sort_sale);
        tvSortPrice = findViewById(R.id.tv_sort_price);
        ivSortArrow = findViewById(R.id.iv_sort_arrow); // 初始化箭头图标
        // 初始化标题：若进入第一级则为“国内地区”，否则“国外地区”（不影响请求逻辑）
        tvTitle.setText(topLevel == 1 ? "国内地区" : "国外地区");

        // 返回按钮
        View backBtn = findViewById(R.id.iv_back);
        // RegionClickListener takes this activity and an index; bindEvents gives the two sort
        // containers indices 1 and 2.
        backBtn.setOnClickListener(new RegionClickListener(this, 0));
    }
    
    private void setupList() {
        // 初始化 RecyclerView 适配器
        rvParentRegion.setLayoutManager(new LinearLayoutManager(this));
        // The adapters keep the list references they are given. Clearing or filling parentRegions
        // and childRegions here and then notifying is how new data reaches the screen.
        parentRegionAdapter = new ParentRegionAdapter(parentRegions, new RegionItemClickListener(this, 0));
        rvParentRegion.setAdapter(parentRegionAdapter);

        // Sub-regions scroll horizontally, while the parent list and the goods list are vertical.
        rvChildRegion.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        childRegionAdapter = new ChildRegionAdapter(childRegions, new RegionItemClickListener(this, 1));
        rvChildRegion.setAdapter(childRegionAdapter);

        // 商品列表使用首页商品卡样式 - GoodsCardAdapter
        goodsCardAdapter = new com.calsafen.app.ui.home.adapter.GoodsCardAdapter(this, "region-card", "icon");
        goodsCardAdapter.setOnItemClickListener(new RegionItemClickListener(this, 2));
        rvGoods.setLayoutManager(new LinearLayoutManager(this));
        rvGoods.setAdapter(goodsCardAdapter);
        // 滑到底部且还有未加载的商品时加载下一页；前一页未到时不再请求
        rvGoods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Asks for the next page only when the list cannot scroll further down, fewer
                // items than goodsTotal are loaded, and the page asked for last has arrived. With
                // a total of 25: page 1 gives 10, and 10 >= 1 * 10 requests page 2. While page 2
                // is in flight, 10 >= 2 * 10 is false, so repeated scroll events send nothing
                // more. After page 2 there are 20 >= 20, so page 3 is asked for; it returns 5, and
                // 25 < 25 ends paging.
                if (!recyclerView.canScrollVertically(1) && goodsItemList.size() < goodsTotal && goodsItemList.size() >= currentPage * pageSize) {
                    // The page is advanced before the request, and requestGoods rolls it back if
                    // that load fails.
                    currentPage++;
                    requestGoods(false);
                }
            }
        });
        
        // Wraps goodsList with productClickListener; it is notified alongside goodsCardAdapter
        // after every goods update.
        goodsAdapter = new ProductListAdapter(goodsList, productClickListener);
        
        // 轮播图适配器
        bannerAdapter = new BannerAdapter(this, bannerList, null);
        viewPagerBanner.setAdapter(bannerAdapter);

        // 滚动时更新指示器位置
        viewPagerBanner.registerOnPageChangeCallback(new androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) { updateBannerIndicators(position); }
        });
    }
    
    private void bindEvents() {
        sortSale.setOnClickListener(new RegionClickListener(this, 1));
        sortPrice.setOnClickListener(new RegionClickListener(this, 2));
    }
    
    private void loadInitialData() {
        // Only the top regions are requested here; sub-regions, banner and goods follow from that
        // request's success callback.
        requestRegions();
    }
    
    /**
     * Vertical list of parent region names over a list shared with the activity. It tracks one
     * selected row and marks it with the view's selected state, which the selector background
     * reacts to.
     */
    public static class ParentRegionAdapter extends RecyclerView.Adapter<ParentRegionAdapter.ViewHolder> {
        public interface OnItemClick { void onClick(int pos); }
        private final List<String> data;
        final OnItemClick onItemClick;
        private int selectedIndex = 0;
        
        public ParentRegionAdapter(List<String> data, OnItemClick onItemClick) {
            this.data = data;
            this.onItemClick = onItemClick;
        }
        
        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvRegion;
            
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvRegion = itemView.findViewById(R.id.tv_region_name);
            }
        }
        
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_parent, parent, false);
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tvRegion.setText(data.get(position));
            
            // 设置选中状态
            boolean isSelected = position == selectedIndex;
            // setSelected changes the view state so the selector drawable shows the highlighted
            // look. It is set on every bind because recycled rows keep their old state.
            holder.itemView.setSelected(isSelected);
            holder.itemView.setBackgroundResource(R.drawable.selector_item_background);
            
            // A new listener built with this adapter and the holder replaces the previous one on
            // every bind.
            holder.itemView.setOnClickListener(new RegionHolderClickListener(this, holder, 1));
        }
        
        @Override
        public int getItemCount() {
            return data.size();
        }
        
        /**
         * Notifies the old and new rows so only those two rebind; choosing the same index
         * refreshes that one row twice. The index is not range-checked here, so callers check it
         * first.
         */
        public void setSelectedIndex(int index) {
            int oldIndex = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);
        }
    }
    
    /**
     * Horizontal strip of sub-region names over a list shared with the activity. The selected item
     * is shown by swapping the label's background drawable instead of using the selected state.
     */
    public static class ChildRegionAdapter extends RecyclerView.Adapter<ChildRegionAdapter.ViewHolder> {
        public interface OnItemClick { void onClick(int pos); }
        private final List<String> data;
        final OnItemClick onItemClick;
        private int selectedIndex = 0;
        
        public ChildRegionAdapter(List<String> data, OnItemClick onItemClick) {
            this.data = data;
            this.onItemClick = onItemClick;
        }
        
        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvRegion;
            
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                tvRegion = itemView.findViewById(R.id.tv_region);
            }
        }
        
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_child_region, parent, false);
            return new ViewHolder(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tvRegion.setText(data.get(position));
            
            // 设置选中状态
            if (position == selectedIndex) {
                // Both branches set a background, so a recycled view never keeps the previous
                // row's highlight.
                holder.tvRegion.setBackgroundResource(R.drawable.bg_region_selected);
            } else {
                holder.tvRegion.setBackgroundResource(R.drawable.bg_region_normal);
            }
            
            holder.itemView.setOnClickListener(new RegionHolderClickListener(this, holder, 0));
        }
        
        @Override
        public int getItemCount() {
            return data.size();
        }
        
        public void setSelectedIndex(int index) {
            int oldIndex = selectedIndex;
            selectedIndex = index;
            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);
        }
    }
    
    /**
     * Plain text list whose item views are built in code instead of inflated from a layout.
     */
    public static class SimpleTextAdapter extends RecyclerView.Adapter<SimpleTextAdapter.VH> {
        public interface OnItemClick { void onClick(int pos); }
        private final List<String> data;
        final OnItemClick onItemClick;
        
        public SimpleTextAdapter(List<String> data, OnItemClick onItemClick) {
            this.data = data;
            this.onItemClick = onItemClick;
        }
        
        public static class VH extends RecyclerView.ViewHolder {
            TextView tv;
            public VH(@NonNull View itemView) {
                super(itemView);
                tv = itemView.findViewById(android.R.id.text1);
            }
        }
        
        @NonNull
        @Override
        public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // 使用统一尺寸/内边距生成简易文本项
            android.widget.TextView tv = new android.widget.TextView(parent.getContext());
            // Converts 12 dp to pixels: at a density of 2.0 this is 24 px, applied on all four
            // sides.
            int pad = (int) (12 * parent.getContext().getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            tv.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            tv.setTextSize(14);
            // Gives the view the id that VH looks up. findViewById on a view with that id returns
            // the view itself.
            tv.setId(android.R.id.text1);
            return new VH(tv);
        }
        
        @Override
        public void onBindViewHolder(@NonNull VH holder, int position) {
            holder.tv.setText(data.get(position));
            holder.itemView.setOnClickListener(new RegionHolderClickListener(this, holder, 2));
        }
        
        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * The fetch callbacks switch to the main thread with runOnUiThread before touching the lists
     * and adapters, because the adapters read those lists while drawing.
     */
    private void requestRegions() {
        e_2.o("RegionCategoryActivity", "requestRegions: 开始请求父地区列表，level=" + topLevel);
        e_2.o("RegionCategoryActivity", "requestRegions: 使用无认证API调用（参考iOS HomeLinkAPI）");

        // 使用无认证API服务
        RegionApiService.getInstance().fetchRegionsNoAuth(topLevel, new RegionApiService.RegionCallback<PageData<RegionCategory>>() {
            @Override
            public void onSuccess(PageData<RegionCategory> pageData) {
                runOnUiThread(() -> {
                    e_2.o("RegionCategoryActivity", "requestRegions: 成功获取地区数据");
                    // Clearing both lists first keeps a repeated call from appending duplicates.
                    parentRegions.clear();
                    parentRegionCodes.clear();
                    
                    if (pageData != null) {
                        List<RegionCategory> regionList = pageData.getList();
                        if (regionList != null && !regionList.isEmpty()) {
                            for (RegionCategory region : regionList) {
                                parentRegions.add(region.getName());
                                parentRegionCodes.add(region.getCode());
                            }
                            e_2.o("RegionCategoryActivity", "requestRegions: 成功加载" + parentRegions.size() + "个父地区");
                        } else {
                            Log.w("RegionCategoryActivity", "requestRegions: 地区列表为空");
                            // 非生产环境下提供模拟数据
                            if (!isProd) {
                                Log.w("RegionCategoryActivity", "requestRegions: 非生产环境，使用mock数据");
                                mockParentRegions();
                            }
                        }
                    } else {
                        Log.w("RegionCategoryActivity", "requestRegions: 页面数据为null");
                        // 非生产环境下提供模拟数据
                        if (!isProd) {
                            Log.w("RegionCategoryActivity", "requestRegions: 非生产环境，使用mock数据");
                            mockParentRegions();
                        }
                    }
                    
                    // Notified once after all branches, so the list also redraws when the response
                    // leaves it empty.
                    parentRegionAdapter.notifyDataSetChanged();
                    
                    // 自动选择第一个地区并加载其子地区和商品
                    if (!parentRegionCodes.isEmpty()) {
                        selectedParentIndex = 0;
                        parentRegionAdapter.setSelectedIndex(selectedParentIndex);
                        String firstRegionCode = parentRegionCodes.get(0);
                        currentRegionLike = firstRegionCode;
                        e_2.o("RegionCategoryActivity", "requestRegions: 默认选择第一个地区，code=" + firstRegionCode);
                        requestChildRegions(firstRegionCode);
                        requestGoods(true);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // Unlike the success path, this handler does not clear parentRegions. In
                // production the list keeps whatever an earlier success left, and in other builds
                // mockParentRegions replaces it. If names exist, the first name is used as the
                // region filter.
                runOnUiThread(() -> {
                    Log.e("RegionCategoryActivity", "requestRegions: 请求失败", error);
                    // 非生产环境下的mock数据处理
                    if (!isProd) {
                        mockParentRegions();
                    }
                    
                    if (!parentRegions.isEmpty()) {
                        String firstRegionCode = parentRegions.get(0);
                        currentRegionLike = firstRegionCode;
                        // 非生产环境下生成模拟的子地区
                        if (!isProd) {
                            mockChildRegions(firstRegionCode);
                        }
                        requestGoods(true);
                    }
                });
            }
        });
    }
    
    /**
     * Fetches up to 1000 sub-regions of parentCode at topLevel + 1. Retrofit delivers enqueue
     * callbacks on the Android main thread, so the lists are changed directly. The banner request
     * is sent right after the enqueue, whatever the sub-region result turns out to be.
     */
    private void requestChildRegions(String parentCode){
        if (apiService == null) {
            Log.w("RegionCategoryActivity", "requestChildRegions: apiService为null，使用mock数据");
            if (!isProd) {
                mockChildRegions(parentCode);
            }
            return;
        }
        
        // 调用真实的API来获取子地区
        RegionCategoryListRequest req = new RegionCategoryListRequest(1, 1000, topLevel + 1, parentCode);
        e_2.o("RegionCategoryActivity", "requestChildRegions: 开始请求子地区列表，parentCode=" + parentCode + ", level=" + (topLevel + 1));

        apiService.getRegionCategoryList(req).enqueue(new Callback<ApiResponse<PageData<RegionCategory>>>() {
            @Override
            public void onResponse(Call<ApiResponse<PageData<RegionCategory>>> call, Response<ApiResponse<PageData<RegionCategory>>> response) {
                e_2.o("RegionCategoryActivity", "requestChildRegions: 收到响应，code=" + response.code());
                List<RegionCategory> regionList = null;

                // A non-2xx status, a missing body or missing data leaves regionList null. The
                // strip then holds only "全部".
                if (response.isSuccessful() && response.body() != null) {
                    PageData<RegionCategory> pageData = response.body().getData();
                    if (pageData != null) {
                        regionList = pageData.getList();
                    }
                }

                // Rebuilt from scratch with "全部" at index 0 mapped to the parent code, so the
                // child indices shift by one against the response list.
                childRegions.clear();
                childRegionCodes.clear();
                childRegions.add("全部");
                childRegionCodes.add(parentCode);

                if (regionList != null && !regionList.isEmpty()) {
                    for (RegionCategory region : regionList) {
                        childRegions.add(region.getName());
                        childRegionCodes.add(region.getCode());
                    }
                    e_2.o("RegionCategoryActivity", "requestChildRegions: 成功加载" + regionList.size() + "个子地区");
                } else {
                    Log.w("RegionCategoryActivity", "requestChildRegions: 无有效子地区数据");
                }

                childRegionAdapter.notifyDataSetChanged();

                // 默认选中"全部"
                selectedChildIndex = 0;
                // Resets the selection to "全部" and the filter to the parent code. This does not
                // start a goods request; the caller has already sent one for the same code.
                childRegionAdapter.setSelectedIndex(selectedChildIndex);
                currentRegionLike = parentCode;
                e_2.o("RegionCategoryActivity", "requestChildRegions: 默认选中全部，currentRegionLike=" + currentRegionLike);

                e_2.o("RegionCategoryActivity", "requestChildRegions: Child regions loaded successfully");
            }

            @Override
            public void onFailure(Call<ApiResponse<PageData<RegionCategory>>> call, Throwable t) {
                // On failure in production the child lists keep the previous entries; other builds
                // replace them with mock children named after parentCode.
                Log.e("RegionCategoryActivity", "requestChildRegions: 网络请求失败", t);
                Log.e("RegionCategoryActivity", "requestChildRegions: 请求URL=" + call.request().url());
                // 非生产环境下使用mock数据
                if (!isProd) {
                    mockChildRegions(parentCode);
                }
            }

        });
        
        // Exceptions thrown while setting up the banner request are caught and dropped, so the
        // sub-region flow goes on regardless.
        try{
            requestBanner(parentCode);
        }catch(Exception e){
        }
    }
    
    private void requestGoods(boolean refresh) {
        // A refresh always restarts from page 1. Without a refresh the scroll listener has
        // already advanced the page.
        if (refresh) currentPage = 1;
        
        e_2.o("RegionCategoryActivity", "requestGoods: 开始请求商品数据，参数: currentPage=" + currentPage + ", pageSize=" + pageSize + ", sort=" + sort + ", regionLike=" + currentRegionLike);
        e_2.o("RegionCategoryActivity", "requestGoods: 使用无认证API调用（参考iOS HomeLinkAPI）");

        // 使用无认证API服务
        final int requestSeq = ++goodsRequestSeq;
        // Each call takes a new sequence number, and each callback compares it with the field. If
        // region A and then region B are requested quickly, A's late reply carries 1 while the
        // field is 2, so it is dropped. A refresh likewise discards a page load still in flight.
        RegionApiService.getInstance().fetchGoods(currentRegionLike, sort, currentPage, pageSize, new RegionApiService.RegionCallback<PageData<com.calsafen.app.model.GoodsItem>>() {
            @Override
            public void onSuccess(PageData<com.calsafen.app.model.GoodsItem> data) {
                runOnUiThread(() -> {
                    if (requestSeq != goodsRequestSeq) return;
                    e_2.o("RegionCategoryActivity", "requestGoods: 成功获取商品数据");
                    // Lists are cleared only once a reply arrives, so old items stay visible while
                    // a refresh is pending.
                    if (refresh) {
                        goodsList.clear();
                        goodsItemList.clear();
                    }
                    if (data != null) {
                        PageData.Pagination pagination = data.getPagination();
                        if (pagination != null) {
                            // Updated only when pagination is present; the scroll listener relies
                            // on it to stop paging.
                            goodsTotal = pagination.getTotal();
                            e_2.o("RegionCategoryActivity", "requestGoods: 分页信息 total=" + pagination.getTotal() + ", current=" + pagination.getCurrent() + ", pageSize=" + pagination.getPageSize());
                        }
                        
                        List<com.calsafen.app.model.GoodsItem> goodsList_ = data.getList();
                        if (goodsList_ != null) {
                            e_2.o("RegionCategoryActivity", "requestGoods: 商品列表大小=" + goodsList_.size());
                            // 记录前几个商品的信息
                            for (int i = 0; i < Math.min(goodsList_.size(), 3); i++) {
                                com.calsafen.app.model.GoodsItem goods = goodsList_.get(i);
                                e_2.o("RegionCategoryActivity", "requestGoods: 商品[" + i + "] id=" + goods.getGoodsId() + 
                                    ", name=" + goods.getGoodsName() + ", price=" + goods.getGoodsPrice());
                            }
                            
                            // 如果按地区查询没有结果，尝试查询所有商品
                            if (goodsList_.isEmpty() && !currentRegionLike.isEmpty()) {
                                Log.w("RegionCategoryActivity", "requestGoods: 按地区查询无结果，尝试查询通用商品");
                                requestGeneralGoods(refresh);
                                return;
                            }
                            
                            for (com.calsafen.app.model.GoodsItem goods : goodsList_) {
                                // 处理图片URL，添加域名前缀
                                String imageUrl = goods.getGoodsImage();
                                // Relative paths get the base URL from Config prepended. The item
                                // itself is updated, so the card adapter and the Product show the
                                // same full address.
                                if (imageUrl != null && !imageUrl.startsWith("http")) {
                                    imageUrl = Config.getInstance().getBaseUrl() + imageUrl;
                                    goods.setGoodsImage(imageUrl);
                                }
                                
                                // 保存原始 GoodsItem 数据用于 GoodsCardAdapter
                                goodsItemList.add(goods);
                                
                                // 转换为 Product 对象
                                Product product = new Product();
                                product.setId(goods.getGoodsId());
                                product.setName(goods.getGoodsName());
                                product.setImageUrl(imageUrl);
                                // Nullable prices and type become 0 here, because unboxing a null
                                // wrapper into the setter would throw a NullPointerException.
                                product.setPrice(goods.getGoodsPrice() != null ? goods.getGoodsPrice() : 0.0);
                                product.setMarketPrice(goods.getMarketPrice() != null ? goods.getMarketPrice() : 0.0);
                                product.setStoreName(goods.getStoreName());
                                product.setGoodsType(goods.getGoodsType() != null ? goods.getGoodsType() : 0);
                                // 设置商品型号/默认产品ID
                                product.setDefaultProductId(goods.getDefaultProductId());
                                // 同步销量字段
                                if (goods.getSaleNum() != null) {
                                    // Sales count is copied only when present, so the Product
                                    // keeps its own default otherwise.
                                    product.setSaleNum(goods.getSaleNum());
                                }
                                goodsList.add(product);
                            }
                        } else {
                            Log.w("RegionCategoryActivity", "requestGoods: 商品列表为null");
                        }
                    } else {
                        Log.w("RegionCategoryActivity", "requestGoods: 页面数据为null");
                    }
                    
                    // 更新 GoodsCardAdapter 和原有的 ProductListAdapter
                    goodsCardAdapter.updateGoodsList(goodsItemList);
                    goodsAdapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onError(Throwable error) {
                runOnUiThread(() -> {
                    if (requestSeq != goodsRequestSeq) return;
                    Log.e("RegionCategoryActivity", "requestGoods: 请求失败", error);
                    // On a failed request, a refresh empties the list. A failed load of a later
                    // page keeps the items already shown and lets the page be asked again.
                    if (refresh) {
                        goodsList.clear();
                        goodsItemList.clear();
                    } else {
                        currentPage--;
                    }
                    goodsCardAdapter.updateGoodsList(goodsItemList);
                    goodsAdapter.notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * 查询广告/轮播图数据
     */
    private void requestBanner(String regionCode) {
        // Without the API service no banner is loaded, and the carousel keeps its current list.
        if (apiService == null) {
            return;
        }
        
        Call<ApiResponse<BannerData>> call = apiService.getRegionCategoryBanner(regionCode);
        call.enqueue(new Callback<ApiResponse<BannerData>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<BannerData>> call, @NonNull Response<ApiResponse<BannerData>> response) {
                // Early returns leave the previous banners and their auto-scroll running
                // unchanged.
                if (!response.isSuccessful() || response.body() == null) {
                    Log.w("RegionCategoryActivity", "Banner data is empty or request failed.");
                    return;
                }

                ApiResponse<BannerData> bannerResponse = response.body();
                if (bannerResponse.getData() == null || bannerResponse.getData().getData() == null) {
                    Log.w("RegionCategoryActivity", "Banner data is null or inner data string is null.");
                    return;
                }

                try {
                    // The 'data' field from the API is a JSON string, so we need to parse it twice.
                    String bannerJsonString = bannerResponse.getData().getData();
                    Type type = new TypeToken<List<BannerItem>>() {}.getType();
                    // The anonymous TypeToken subclass keeps the generic List<BannerItem> type for
                    // Gson. Malformed JSON throws and is caught below.
                    List<BannerItem> items = new Gson().fromJson(bannerJsonString, type);

                    if (items != null && !items.isEmpty()) {
                        e_2.o("RegionCategoryActivity", "Parsed " + items.size() + " banners.");
                        // 直接使用完整的BannerItem列表
                        bannerList.clear();
                        bannerList.addAll(items);
                        bannerAdapter.notifyDataSetChanged();
                        buildBannerIndicators();
                        if (screenResumed) startBannerAutoScroll();
                    } else {
                        Log.w("RegionCategoryActivity", "Banner list is empty after parsing.");
                    }
                } catch (Exception e) {
                    Log.e("RegionCategoryActivity", "Failed to parse banner JSON string.", e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<BannerData>> call, @NonNull Throwable t) {
                Log.w("RegionCategoryActivity", "getRegionCategoryBanner failed: " + t.getMessage());
            }
        });
    }

    /**
     * 查询通用商品列表（当按地区查询无结果时使用）
     */
    private void requestGeneralGoods(boolean refresh) {
        // Reads the current sequence number without incrementing it, so this fallback counts as
        // the same request as the regional query that started it. Any newer requestGoods makes its
        // reply stale. It does not touch goodsTotal, which keeps the value from the regional
        // response.
        e_2.o("RegionCategoryActivity", "requestGeneralGoods: 开始查询通用商品作为fallback（无认证）");
        
        // 使用无认证API服务
        final int requestSeq = goodsRequestSeq;
        RegionApiService.getInstance().fetchGeneralGoods(sort, currentPage, pageSize, new RegionApiService.RegionCallback<PageData<com.calsafen.app.model.GoodsItem>>() {
            @Override
            public void onSuccess(PageData<com.calsafen.app.model.GoodsItem> data) {
                runOnUiThread(() -> {
                    if (requestSeq != goodsRequestSeq) return;
                    e_2.o("RegionCategoryActivity", "requestGeneralGoods: 成功获取通用商品数据");
                    
                    // Both lists are refilled; the card adapter shows goodsItemList.
                    if (refresh) {
                        goodsList.clear();
                        goodsItemList.clear();
                    }
                    
                    if (data != null) {
                        List<com.calsafen.app.model.GoodsItem> goodsList_ = data.getList();
                        if (goodsList_ != null && !goodsList_.isEmpty()) {
                            // Takes at most 20 items from the reply; with pageSize 10 that is at
                            // most 10.
                            for (int i = 0; i < Math.min(goodsList_.size(), 20); i++) {
                                com.calsafen.app.model.GoodsItem item = goodsList_.get(i);
                                Product product = new Product();
                                
                                product.setId(item.getGoodsId());
                                product.setName(item.getGoodsName());
                                // 处理图片URL，添加域名前缀
                                String goodsImage = item.getGoodsImage();
                                if (goodsImage != null && !goodsImage.startsWith("http")) {
                                    goodsImage = Config.getInstance().getBaseUrl() + goodsImage;
                                }
                                product.setImageUrl(goodsImage);
                                // The item is updated with the full image URL before being added,
                                // so the card adapter shows the same URL as the Product.
                                item.setGoodsImage(goodsImage);
                                goodsItemList.add(item);
                                product.setPrice(item.getGoodsPrice() != null ? item.getGoodsPrice() : 0.0);
                                product.setMarketPrice(item.getMarketPrice() != null ? item.getMarketPrice() : 0.0);
                                product.setStoreName(item.getStoreName());
                                product.setGoodsType(item.getGoodsType() != null ? item.getGoodsType() : 0);
                                // 设置商品型号/默认产品ID
                                product.setDefaultProductId(item.getDefaultProductId());
                                if (item.getSaleNum() != null) {
                                    product.setSaleNum(item.getSaleNum());
                                }
                                
                                goodsList.add(product);
                            }
                            e_2.o("RegionCategoryActivity", "requestGeneralGoods: 成功加载" + Math.min(goodsList_.size(), 20) + "个通用商品");
                        } else {
                            Log.w("RegionCategoryActivity", "requestGeneralGoods: 通用商品查询也无结果");
                        }
                    }
                    
                    // 同步更新 GoodsCardAdapter
                    goodsCardAdapter.updateGoodsList(goodsItemList);
                    goodsAdapter.notifyDataSetChanged();
                    e_2.o("RegionCategoryActivity", "requestGeneralGoods: 最终商品数量=" + goodsList.size());
                });
            }

            @Override
            public void onError(Throwable error) {
                runOnUiThread(() -> {
                    if (requestSeq != goodsRequestSeq) return;
                    Log.e("RegionCategoryActivity", "requestGeneralGoods: 通用商品查询失败", error);
                    // A failed refresh empties both lists. A failed later page leaves the shown
                    // items and the adapters as they are.
                    if (refresh) {
                        goodsList.clear();
                        goodsItemList.clear();
                        // 同步更新 GoodsCardAdapter
                        goodsCardAdapter.updateGoodsList(goodsItemList);
                        goodsAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        // The flag is set before auto-scroll starts, so banners arriving from now on can start it
        // too.
        screenResumed = true;
        startBannerAutoScroll();
    }

    @Override public void onPause() {
        super.onPause();
        // Clearing the flag stops requestBanner from restarting auto-scroll while the screen is
        // paused.
        screenResumed = false;
        stopBannerAutoScroll();
    }

    private void startBannerAutoScroll() {
        // Removing first means repeated starts never queue two tasks, which would double the slide
        // rate.
        bannerHandler.removeCallbacks(bannerAutoScrollTask);
        if (bannerList.size() > 1) bannerHandler.postDelayed(bannerAutoScrollTask, bannerIntervalMs);
    }

    private void stopBannerAutoScroll() {
        bannerHandler.removeCallbacks(bannerAutoScrollTask);
    }

    /**
     * Resets both labels and the arrow to gray, then highlights what the current sort code
     * selects. Code 3 turns the arrow 180 degrees and code 4 sets it back to 0.
     */
    private void updateSortUI() {
        // 重置所有排序标签和图标的颜色
        tvSortSale.setTextColor(getResources().getColor(android.R.color.darker_gray));
        tvSortPrice.setTextColor(getResources().getColor(android.R.color.darker_gray));
        ivSortArrow.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        
        // 根据当前排序方式设置选中状态
        switch (sort) {
            case 1: // 销量排序
                tvSortSale.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                break;
            case 3: // 价格排序
            case 4:
                tvSortPrice.setTextColor(getResources().getColor(android.R.color.holo_red_light));
                ivSortArrow.setColorFilter(getResources().getColor(android.R.color.holo_red_light));
                // 根据排序方向设置箭头方向
                if (sort == 3) {
                    ivSortArrow.setRotation(180);
                } else {
                    ivSortArrow.setRotation(0);
                }
                break;
            case 0:
            default:
                // 默认状态，保持所有文字为灰色
                break;
        }
    }

    /**
     * One dot per banner with 4 dp side margins. The first dot is active at build time, and the
     * last line syncs the dots with the pager's current item, which may not be 0 after the data
     * was replaced.
     */
    private void buildBannerIndicators() {
        if (layoutBannerIndicator == null) return;
        layoutBannerIndicator.removeAllViews();
        int count = bannerList.size();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(this);
            dot.setImageDrawable(AppCompatResources.getDrawable(this, i == 0 ? R.drawable.banner_dot_active : R.drawable.banner_dot_inactive));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = (int) (4 * getResources().getDisplayMetrics().density);
            lp.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(lp);
            layoutBannerIndicator.addView(dot);
        }
        updateBannerIndicators(viewPagerBanner.getCurrentItem());
    }

    private void updateBannerIndicators(int position) {
        if (layoutBannerIndicator == null) return;
        int count = layoutBannerIndicator.getChildCount();
        if (count == 0) return;
        // Maps a page position onto a dot; for example, position 4 with 3 dots highlights dot 1.
        int idx = count == 0 ? 0 : position % count;
        for (int i = 0; i < count; i++) {
            ImageView iv = (ImageView) layoutBannerIndicator.getChildAt(i);
            iv.setImageDrawable(AppCompatResources.getDrawable(this, i == idx ? R.drawable.banner_dot_active : R.drawable.banner_dot_inactive));
        }
    }

    // 非生产环境mock数据
    private void mockParentRegions() {
        // Fills names only and leaves parentRegionCodes untouched, so the mock regions have no
        // codes.
        parentRegions.clear();
        if (topLevel == 1) {
            parentRegions.add("华东");
            parentRegions.add("华南");
            parentRegions.add("华北");
        } else {
            parentRegions.add("欧美");
            parentRegions.add("日韩");
            parentRegions.add("东南亚");
        }
        parentRegionAdapter.notifyDataSetChanged();
    }

    // 非生产环境下按父地区生成模拟子地区
    private void mockChildRegions(String parentName) {
        // The parameter is used as the code of "全部", and the other codes are derived from it: "X"
        // gives "X", "X-A" and "X-B".
        childRegions.clear();
        childRegionCodes.clear();
        childRegions.add("全部");
        childRegionCodes.add(parentName);
        childRegions.add("子区域A");
        childRegionCodes.add(parentName + "-A");
        childRegions.add("子区域B");
        childRegionCodes.add(parentName + "-B");
        childRegionAdapter.notifyDataSetChanged();
    }

    // 非生产环境下生成模拟商品数据
    private void mockGoods(String region) {
        // Replaces both goods lists with ten fixed items, goods ids 1000 to 1009 and product ids
        // 2000 to 2009, all priced 99.0 against a market price of 129.0, and refreshes both
        // adapters.
        goodsList.clear();
        goodsItemList.clear();
        for (int i = 0; i < 10; i++) {
            // 创建模拟 GoodsItem 数据用于 GoodsCardAdapter
            com.calsafen.app.model.GoodsItem goods = new com.calsafen.app.model.GoodsItem();
            goods.setGoodsId(String.valueOf(1000 + i));
            goods.setGoodsName(region + " 商品" + (i + 1));
            goods.setGoodsImage("");
            goods.setGoodsPrice(99.0);
            goods.setMarketPrice(129.0);
            goods.setStoreName("示例店铺");
            goods.setGoodsType(0);
            goods.setDefaultProductId(String.valueOf(2000 + i));
            goodsItemList.add(goods);
            
            // 创建 Product 数据
            Product p = new Product();
            p.setId(String.valueOf(1000 + i));
            p.setName(region + " 商品" + (i + 1));
            p.setImageUrl("");
            p.setPrice(99.0);
            p.setMarketPrice(129.0);
            p.setStoreName("示例店铺");
            p.setStoreId("1");
            p.setGoodsType(0);
            p.setDefaultProductId(String.valueOf(2000 + i));
            goodsList.add(p);
        }
        
        goodsCardAdapter.updateGoodsList(goodsItemList);
        goodsAdapter.notifyDataSetChanged();
    }
}
