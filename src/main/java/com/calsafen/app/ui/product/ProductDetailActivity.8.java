package com.calsafen.app.ui.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import base.BaseActivity;
import com.google.android.material.imageview.ShapeableImageView;
import com.calsafen.app.R;
import com.calsafen.app.adapter.ImagePagerAdapter;
import com.calsafen.app.api.AuthInterceptor;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.model.ProductDetail.ProductSpecItem;
import com.calsafen.app.model.ProductDetail.Spec;
import com.calsafen.app.model.ProductDetail.SpecValue;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.widget.PriceBannerView;
import app.common.ImageLoader;
import app.common.SuccessCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import app.holder.HttpClient;
import promotion.PromotionUIManager;
import promotion.PromotionUIManagerImpl;
import util.AppLog;

/**
 * 商品详情页面 Activity
 */
public class ProductDetailActivity extends BaseActivity implements SuccessCallback {

    // ========== 变量声明 ==========

    // 网络请求客户端
    private HttpClient client;

    // API 基础 URL (解析自 Config.java 配置)
    private String baseUrl;

    // 当前收藏状态
    private boolean isFavorite = false;

    // 自动播放轮播的 Handler（用于延迟、主线程）
    private Handler autoScrollHandler;

    // 自动播放轮播的 Runnable（用于触发轮播）
    private Runnable autoScrollRunnable;

    // 限时抢购倒计时 Handler
    private Handler countDownHandler;

    // 限时抢购倒计时 Runnable
    private Runnable countDownRunnable;

    // 限时抢购组件控制 Manager
    private PromotionUIManager promotionUIManager;

    // 当前店铺id
    private String storeId;

    // 所选规格列表
    private List<ProductSpecItem> selectedSpecs = new ArrayList<>();

    // 当前商品来源页面
    private String sourceFrom;

    // 商品 UI 控件
    private ViewPager2 viewPager;                // 轮播图
    private LinearLayout indicatorLayout;        // 轮播点容器
    private WebView webView;                    // 商品详情数据容器
    private TextView tvTitleTop;                // 顶部标题
    private TextView tvSelectedSpec;            // 规格控件显示
    private TextView tvReviewCount;             // 评论数量显示

    // 卖家 UI 控件
    private RecyclerView rvStoreRecommend;      // 店铺推荐商品列表
    private PriceBannerView priceBannerView;    // 价格横幅控件
    private ShapeableImageView ivStoreLogo;     // 店铺 Logo 圆形控件
    private TextView tvStoreName;               // 店铺名称显示控件
    private TextView tvStoreFollowers;          // 店铺关注人数显示控件
    private TextView tvBenefitFarmName;         // 助农农场名称显示控件
    private View layoutBenefitFarm;             // 助农农场信息区域

    // 店铺推荐卡片
    private View cardShopRecommendation;
    // ==================== 初始化 ====================

    /**
     * onCreate — Activity 入口初始化
     *
     * @param savedInstanceState 活动保存的实例
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置 UI 布局
        setContentView(R.layout.activity_product_detail);

        // ========== 初始化网络请求 ==========

        // 构建 HttpClient
        final HttpClient.HttpClientBuilder builder = new HttpClient.HttpClientBuilder();

        // 添加鉴权拦截器
        final AuthInterceptor authInterceptor = new AuthInterceptor(getApplicationContext());
        builder.interceptors.add(authInterceptor);
        client = new HttpClient(builder);

        // 获取 API 基础 URL
        baseUrl = Config.getApiBaseUrl();

        // ========== 初始化 UI ==========

        // 初始化自动播放 Handler（用于轮播图定时切换）
        autoScrollHandler = new Handler(Looper.getMainLooper());
        // The runnable always reschedules itself 3000 ms later, even when the pager has one page
        // or no adapter. Only stopAutoScroll halts the loop, so every startAutoScroll must be
        // paired with a stop in onPause and onDestroy.
        autoScrollRunnable = new Runnable() {
            @Override
            public void run() {
                // 检查轮播视图是否存在
                if (viewPager != null
                        && viewPager.getAdapter() != null
                        && viewPager.getAdapter().getItemCount() > 1) {
                    // 计算下一页索引（循环切换）
                    final int nextItem = (viewPager.getCurrentItem() + 1)
                            % viewPager.getAdapter().getItemCount();
                    // 平滑切换轮播图
                    viewPager.setCurrentItem(nextItem, true);
                }
                // 延迟 3 秒后执行下一次轮播
                autoScrollHandler.postDelayed(this, 3000);
            }
        };

        // ========== 读取商品id ==========
        final String goodsId = getIntent().getStringExtra("goods_id");
        // Only null is rejected here. An empty string still goes on to loadProductData. The early
        // return also skips initViews and setupBackPressedCallback, so nothing after this point
        // may be needed by onResume or onDestroy when the activity is finishing.
        if (goodsId == null) {
            Toast.makeText(this, "商品ID不能为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // 获取来源页面参数
        sourceFrom = getIntent().getStringExtra("sourceFrom");
        AppLog.logValue(new StringBuilder("onCreate: 来源页面信息 - sourceFrom: "), sourceFrom, "ProductDetailActivity");

        // ========== 初始化控件 ==========
        initViews();

        // 先用 Intent 中的商品名作为临时标题
        try {
            // The name from the Intent is only a placeholder title while loading. updateUI
            // replaces it with the server name, or with an empty string when the server name is
            // null.
            final String intentProductName = getIntent().getStringExtra("goodsName");
            if (tvTitleTop != null && intentProductName != null && !intentProductName.isEmpty()) {
                tvTitleTop.setText(intentProductName);
            }
        } catch (Exception e) {
            // Ignore Intent parsing errors
        }


        // ========== 加载商品数据 ==========
        loadProductData(goodsId);

        // ========== 注册返回键回调 ==========
        setupBackPressedCallback();
    }

    // ==================== 生命周期 — onResume / onPause ====================

    @Override
    public void onResume() {
        super.onResume();
       
        // 恢复 ViewPager 轮播
        if (viewPager != null
                && viewPager.getAdapter() != null
                && viewPager.getAdapter().getItemCount() > 1) {

            startAutoScroll();
            

        }
        // 刷新购物车数量（从其他页面返回时）
        loadCartCount();
    }

    @Override
    public void onPause() {
        super.onPause();
        // 暂停轮播，避免后台刷新
        stopAutoScroll();

    }

    // ==================== 生命周期 — onDestroy — 释放所有资源 ====================

    /**
     * onDestroy — 释放资源，防止内存泄漏
     *
     * <ul>
     *   <li>Handler：stopAutoScroll + stopCountDown 停止并清理</li>
     *   <li>runnable：置 null（防止继续执行）</li>
     *   <li>promotionUIManager：移除倒计时回调并释放</li>
     * </ul>
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // 关闭轮播
        stopAutoScroll();
        // The handler is set to null after stopAutoScroll has run. The runnable dereferences
        // autoScrollHandler without a null check, so the stop must come first. Once destroyed, a
        // later startAutoScroll would need a non-null handler.
        autoScrollHandler = null;

        // 限时抢购倒计时
        stopCountDown();
        countDownHandler = null;
        countDownRunnable = null;

        // 释放自动播放 Runnable（防止内存泄漏）
        autoScrollRunnable = null;

        // 释放限时抢购组件
        if (promotionUIManager != null) {
            // This cast assumes the only implementation in use is PromotionUIManagerImpl; any
            // other implementation would throw ClassCastException here. The pending countdown task
            // is removed from the handler before the reference is dropped, so it cannot fire on a
            // destroyed activity.
            final PromotionUIManagerImpl impl = (PromotionUIManagerImpl) promotionUIManager;
            if (impl.countdownTask != null) {
                impl.handler.removeCallbacks(impl.countdownTask);
            }
            promotionUIManager = null;
        }
    }

    // ==================== 成功 Callback ====================
    /**
     * onSuccess — 商品已加入购物车，提示并刷新购物车数量
     */
    @Override
    public void onSuccess() {
        // 更新购物车数量
        Toast.makeText(this, "已成功加入购物车", Toast.LENGTH_SHORT).show();
        // The cart count is reloaded after a successful add so the badge reflects the new item.
        loadCartCount();
    }

    /**
     * onCartActionFailed — 加入购物车失败时提示
     *
     * @param message 失败原因消息
     */
    public void onCartActionFailed(final String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // ==================== 静态启动方法 ====================

    /**
     * 静态启动方法（基于分销ID）
     *
     * @param context     上下文（供 startActivity 使用）
     * @param goodsId     商品id（原始商品id，未经处理）
     * @param distributeId 分销ID
     */
    public static void start(final Context context, final String goodsId, final String distributeId) {
        start(context, goodsId, distributeId, null, null);
    }

    public static void start(
            final Context context,
            final String goodsId,
            final String distributeId,
            final String productId,
            final String source) {

        AppLog.logValue(
                new StringBuilder("启动商品详情页 - 原始商品ID: ").append(goodsId)
                        .append(", productId: ").append(productId)
                        .append(", source: "),
                source,
                "ProductDetailActivity");

        // 去掉浮点形式商品id的小数部分
        String finalGoodsId = goodsId;
        // A numeric id that went through floating-point parsing arrives as "123.0", and only "123"
        // is sent on. The cut is at the first dot, so "12.5" also becomes "12". A null id passes
        // through unchanged and is rejected later by onCreate.
        if (goodsId != null && goodsId.contains(".")) {
            finalGoodsId = goodsId.substring(0, goodsId.indexOf("."));
            AppLog.logConcat("启动商品详情页 - 处理浮点数商品ID: ", finalGoodsId, "ProductDetailActivity");
        }

        final Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("goods_id", finalGoodsId);

        if (distributeId != null && !distributeId.isEmpty()) {
            intent.putExtra("distributeId", distributeId);
        }

        if (productId != null && !productId.isEmpty()) {
            intent.putExtra("productId", productId);
        }

        if (source != null && !source.isEmpty()) {
            intent.putExtra("source", source);
        }

        // 添加调试日志
        com.bumptech.glide.e_2.o("ProductDetailActivity",
                "启动商品详情页 - 最终商品ID: " + finalGoodsId
                        + ", 分销ID: " + distributeId
                        + ", 产品ID: " + productId
                        + ", 来源: " + source);

        context.startActivity(intent);
    }
    // ==================== 内部接口 ====================

    /**
     * 分享缩略图就绪回调接口
     */
    public interface ShareThumbCallback {
        void onThumbReady(byte[] jpegBytes);
    }

    // 加载店铺优惠券列表（默认参数）
    private void loadCouponList() {
        loadCouponList(false);
    }

    /**
     * This rethrows any Throwable, including checked exceptions, without wrapping it. The
     * unchecked cast to T lets the compiler accept a checked exception where none is declared.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    private void updateUI(ProductDetail data) throws Exception {
        // 空数据检查
        if (data == null) {
            Log.e("ProductDetailActivity", "商品数据为空");
            Toast.makeText(this, "商品数据加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // ====================================================================
        // 限时抢购活动处理
        // ====================================================================
        processFlashSaleActivity(data);
        
        // ====================================================================
        // 价格横幅绑定
        // ====================================================================
        if (priceBannerView != null) {
            priceBannerView.bindDetail(data);
        }
        
        // ====================================================================
        // 商品名+标签区域
        // ====================================================================
        updateGoodsNameAndTags(data);
        
        // 1. 商品标题
        String tilte = "";
        if (data.getGoodsName() != null) {
            tilte = data.getGoodsName();
        }
        
        // 2. 价格/库存/销量
        ProductDetail.Product defualtProduct = data.getCurrentProduct();
        if (defualtProduct != null) {
            defualtProduct.getProductPrice();
            defualtProduct.getMarketPrice();
            defualtProduct.getProductStock();
            if (data.getSoldCount() != null) {
                data.getSoldCount();
            }
        }
        
        // 标题已设置
        if (tvTitleTop != null) {
            tvTitleTop.setText(tilte);
        }
        
        // 服务标签设置
        setupServiceLabels(data);
        
        // 3. 规格初始化
        // 优先使用 defaultProduct.getSpecValueIds() 解析默认规格
        StringBuilder specBuilder = new StringBuilder();
        String defaultSpecValueIds = "";
        if (data.getDefaultProduct() != null && data.getDefaultProduct().getGetSpecValueIds() != null) {
            defaultSpecValueIds = data.getDefaultProduct().getGetSpecValueIds();
            AppLog.logConcat("使用默认规格值ID: ", defaultSpecValueIds, "ProductDetailActivity");
        }
        
        // 解析默认规格值ID
        if (!TextUtils.isEmpty(defaultSpecValueIds) && data.getSpecs() != null && !data.getSpecs().isEmpty()) {
            String[] specValueIdArray = defaultSpecValueIds.split(",");
            // Ids are compared as strings, so "12, 13" with a space would not match 13. For each
            // spec group only the first value found in the set is taken, one per group, so two ids
            // from the same group still yield a single selection.
            Set<String> defaultSpecValueIdSet = new HashSet<>(Arrays.asList(specValueIdArray));
            
            // 清空之前的选择
            selectedSpecs.clear();
            
            // 遍历所有规格，为每个规格组选择匹配的规格值
            for (Spec spec : data.getSpecs()) {
                    if (spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                        boolean findValue = false;
                        // 查找匹配的规格值
                        for (SpecValue value : spec.getSpecValueList()) {
                            if (defaultSpecValueIdSet.contains(String.valueOf(value.getSpecValueId()))) {
                                // 找到匹配的规格值，选择它
                                ProductSpecItem item = new ProductSpecItem();
                                item.setSpecId(spec.getSpecId());
                                item.setSpecName(spec.getSpecName());
                                item.setSpecValueId(value.getSpecValueId());
                                item.setSpecValue(value.getSpecValue());
                                selectedSpecs.add(item);
                                if (specBuilder.length() > 0) {
                                    specBuilder.append(", ");
                                }
                                specBuilder.append(value.getSpecValue());
                                findValue = true;
                                break;
                            }
                        }
                        
                        // 如果没有找到默认值，选择当前组的第一个规格值作为默认值
                        if (!findValue && !spec.getSpecValueList().isEmpty()) {
                            SpecValue defaultValue = spec.getSpecValueList().get(0);
                            ProductSpecItem item = new ProductSpecItem();
                            item.setSpecId(spec.getSpecId());
                            item.setSpecName(spec.getSpecName());
                            item.setSpecValueId(defaultValue.getSpecValueId());
                            item.setSpecValue(defaultValue.getSpecValue());
                            selectedSpecs.add(item);
                            if (specBuilder.length() > 0) {
                                specBuilder.append(", ");
                            }
                            specBuilder.append(defaultValue.getSpecValue());
                        }
                }
            }
        } else if (data.getDefaultProduct() != null && data.getDefaultProduct().getProductSpecs() != null) {
            // 2. 使用默认产品的规格信息
            com.bumptech.glide.e_2.o("ProductDetailActivity", "使用默认产品规格");
            List<ProductSpecItem> defaultSpecs = data.getDefaultProduct().getProductSpecs();
            selectedSpecs.clear();
            // This adds the default product's list elements by reference, so later edits to
            // selectedSpecs items also change the default product's own spec items.
            selectedSpecs.addAll(defaultSpecs);
            // 构建拼接字符串（用于显示）
            for (int i = 0; i < defaultSpecs.size(); i++) {
                if (i > 0) {
                    specBuilder.append(", ");
                }
                specBuilder.append(defaultSpecs.get(i).getSpecValue());
            }
        } else if (data.getSpecs() != null && !data.getSpecs().isEmpty()) {
            // 3. 使用每个规格组的第一个规格值
            com.bumptech.glide.e_2.o("ProductDetailActivity", "使用每个规格组的第一个规格值");
            selectedSpecs.clear();
            for (Spec spec : data.getSpecs()) {
                if (spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                    SpecValue firstValue = spec.getSpecValueList().get(0);
                    ProductSpecItem item = new ProductSpecItem();
                    item.setSpecId(spec.getSpecId());
                    item.setSpecName(spec.getSpecName());
                    item.setSpecValueId(firstValue.getSpecValueId());
                    item.setSpecValue(firstValue.getSpecValue());
                    selectedSpecs.add(item);
                    if (specBuilder.length() > 0) {
                        specBuilder.append(", ");
                    }
                    specBuilder.append(firstValue.getSpecValue());
                }
            }
        }
        
        // 显示已选规格
        if (specBuilder.length() > 0) {
            tvSelectedSpec.setText(specBuilder.toString());
        } else {
            tvSelectedSpec.setText("默认");
        }

        // 4. 图片初始化
        if (data.getDefaultProduct() != null && data.getDefaultProduct().getGoodsPics() != null) {
            List<String> goodsPics = data.getDefaultProduct().getGoodsPics();
            if (!goodsPics.isEmpty()) {
                ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(this, goodsPics);
                viewPager.setAdapter(pagerAdapter);
                
                // 设置导航点
                indicatorLayout.removeAllViews();
                for (int i = 0; i < goodsPics.size(); i++) {
                    ImageView guideOne = new ImageView(this);
                    int pointSize = getResources().getDimensionPixelSize(R.dimen.search_product_margin);
                    LinearLayout.LayoutParams onPointParams = new LinearLayout.LayoutParams(pointSize, pointSize);
                    onPointParams.setMargins(8, 0, 8, 0);
                    guideOne.setLayoutParams(onPointParams);
                    guideOne.setImageResource(i == 0 ?
                        R.drawable.ic_guide : R.drawable.ic_guide_n);
                    indicatorLayout.addView(guideOne);
                }
                
                // 监听页面切换
                viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        // 更新导航点
                        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
                            ImageView indicator = (ImageView) indicatorLayout.getChildAt(i);
                            indicator.setImageResource(i == position ?
                                R.drawable.ic_guide : R.drawable.ic_guide_n);
                        }
                    }
                });
                
                // 只有多张图片时才启动自动轮播
                if (goodsPics.size() > 1) {
                    startAutoScroll();
                }
            }
        }

        // 5. 店铺信息
        ProductDetail.StoreInfo storeInfo = data.getStoreInf();
        if (storeInfo != null) {
            // The store id is stored before loadCouponList runs, because the coupon request relies
            // on this field.
            this.storeId = String.valueOf(storeInfo.getStoreId());
            loadCouponList();
            String storeName = "";
            if (storeInfo.getStoreName() != null) {
                storeName = storeInfo.getStoreName();
            }
            tvStoreName.setText(storeName);
            int followCount = 0;
            if (storeInfo.getFollowCount() != null) {
                followCount = storeInfo.getFollowCount();
            }
            // A null follow count is shown as 0, giving "0人关注" instead of failing on unboxing.
            tvStoreFollowers.setText(String.format("%d人关注", followCount));
            String storeLogo = "";
            if (storeInfo.getStoreLogo() != null) {
                storeLogo = storeInfo.getStoreLogo();
            }
            if (!TextUtils.isEmpty(storeLogo)) {
                ImageLoader.loadProductImage(this, storeLogo, ivStoreLogo);
            }
            
            String benefitFarmName = data.getBenefitFarmHouseName();
            if (!TextUtils.isEmpty(benefitFarmName)) {
                tvBenefitFarmName.setText(benefitFarmName);
                layoutBenefitFarm.setVisibility(View.VISIBLE);
            } else {
                layoutBenefitFarm.setVisibility(View.GONE);
            }
            
            String goodsScore = storeInfo.getDescriptionScore();
            if (!TextUtils.isEmpty(goodsScore)) {
                goodsScore = storeInfo.getDescriptionScore();
            }
            String serviceScore = storeInfo.getServiceScore();
            if (!TextUtils.isEmpty(serviceScore)) {
                serviceScore = storeInfo.getServiceScore();
            }
            String logisticsScore = storeInfo.getDeliverScore();
            if (!TextUtils.isEmpty(logisticsScore)) {
                logisticsScore = storeInfo.getDeliverScore();
            }
            
            // 隐藏店铺推荐列表
            if (rvStoreRecommend != null) {
                rvStoreRecommend.setVisibility(View.GONE);
            }
        }

        // 6. 店铺推荐
        List<RecommendGood> recommendList = data.getRecommendList();
        AppLog.logCount(new StringBuilder("店铺推荐数据 - 解析到推荐商品数量: "), recommendList != null ? recommendList.size() : 0, "ProductDetailActivity");
        
        // Recommendations in the detail payload are shown directly. Only when that list is empty
        // or null is a separate request made, keyed by the default product id. The card is hidden
        // only when neither source is available.
        if (recommendList != null && !recommendList.isEmpty()) {
            displayLegacyStoreRecommendations(recommendList);
        } else {
            String defualtProductId = null;
            if (data.getDefaultProduct() != null) {
                // String.valueOf never returns null, so once a default product exists the id
                // string is non-null even if its product id is null. In that case the request is
                // sent with the text "null".
                defualtProductId = String.valueOf(data.getDefaultProduct().getProductId());
            }

            
            if (defualtProductId!=null) {
                com.bumptech.glide.e_2.o("ProductDetailActivity", "店铺推荐数据 - 使用默认产品ID请求推荐数据: " + defualtProductId);
                fetchStoreRecommendations(defualtProductId);
            } else {

                com.bumptech.glide.e_2.o("ProductDetailActivity", "店铺推荐数据 - 无法获取默认产品ID，隐藏卡片");
                
                if (cardShopRecommendation != null) {
                    cardShopRecommendation.setVisibility(View.GONE);
                }
            }
        }

        // 7. 商品详情 HTML 加载到 WebView
        String goodsDetails = "";
        if (data.getGoodsDetails() != null) {
            goodsDetails = data.getGoodsDetails();
        }
        com.bumptech.glide.e_2.o("ProductDetailActivity", "原始商品详情HTML: " + goodsDetails);

        if (!TextUtils.isEmpty(goodsDetails)) {
            String processedHtml = processDetailHtml(goodsDetails);
            AppLog.logConcat("处理后的商品详情HTML: ", processedHtml, "ProductDetailActivity");
            // Detail HTML is loaded with a null base URL, so relative resource paths will not
            // resolve. Rewriting them is left to processDetailHtml.
            webView.loadDataWithBaseURL(null, processedHtml, "text/html", "utf-8", null);
        } else {
            Log.w("ProductDetailActivity", "商品详情内容为空");
        }
        
        // 8. 评论数量
        if (data.getDefaultProduct() != null) {
            // Review count, history and spec images all depend on the default product. When it is
            // missing, only the review label gets a fallback text, and history is skipped.
            this.fetchReviewCount(data.getDefaultProduct().getProductId());
        } else {
            tvReviewCount.setText("暂无评价");
        }
        
        // 9. 收藏状态
        this.isFavorite = data.isFollowGoods();
        updateFavoriteButtonUI();
        
        // 10. 按钮显示状态
        updateButtonVisibility(data);
        
        // 11. 添加历史记录
        if (data.getDefaultProduct() != null) {
            addGoodsToHistoryIfLoggedIn(data.getDefaultProduct().getProductId());
        }
        
        // 12. 刷新购物车数量
        loadCartCount();
    }

}
