package com.calsafen.app.ui.product;

import base.BaseActivity;
import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.StoreRouter;
import app.common.SuccessCallback;
import app.common.WeChatMiniProgramLauncher;
import dialog.AlertDialog2;
import app.holder.HttpClient;
import app.holder.Request;
import app.holder.RequestBuilder;
import support.AppLog;
import util.UrlUtils;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.model.StoreCoupon;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;
import com.calsafen.app.widget.PriceBannerView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import java.util.ArrayList;
import java.util.List;

/**
 * Product detail screen. It wires the banner, flash-sale countdown, spec dialog, coupon entry,
 * cart badge and WeChat share. Every click is routed through ProductDetailClickListener with a
 * numeric code, and codes 1 to 18 are each used once in this class.
 */
public class ProductDetailActivity extends BaseActivity implements SuccessCallback {
    
    // 网络请求
    private HttpClient client;
    
    // 顶部标题栏视图
    private ImageView ivBack;
    private ImageView ivShare;
    private ImageView ivFavorite;
    private TextView tvTitleTop;
    
    // 轮播图
    private ViewPager2 viewPager;
    private LinearLayout indicatorLayout;

    // 底部按钮
    private TextView btnAddToCart;
    private TextView btnBuyNow;
    private android.widget.LinearLayout btnStore;
    private android.widget.FrameLayout btnCart;
    private TextView tvCartBadge;
    
    // 限时抢购按钮
    private TextView btnFlashSalePending;
    private TextView btnFlashSaleProcessing;
    private TextView btnFlashSaleEnded;
    
    // 价格横幅视图
    private PriceBannerView priceBannerView;
    
    // 状态标签
    private TextView tvGoodsName;
    private TextView tvNewTag;
    private TextView tvGroupBuyTag;
    private TextView tvPendingPayTag;
    private TextView tvSelfPickupTag;
    private TextView tvFlashSalePrice;
    private TextView tvFlashSaleOriginalPrice;
    private TextView tvFlashSalePendingPrice;
    private TextView tvFlashSalePendingOriginalPrice;
    private TextView tvFlashSaleEndedPrice;
    private TextView tvReviewCount;
    private TextView tvViewAllReviews;
    private TextView tvSelectedSpec;

    // 限时抢购区域及倒计时
    private View layoutFlashSale;
    private View layoutFlashSaleProcessing;
    private View layoutFlashSalePending;
    private View layoutFlashSaleEnded;
    private TextView tvHours;
    private TextView tvMinutes;
    private TextView tvSeconds;
    private Handler countDownHandler;
    private Runnable countDownRunnable;

    // 服务标签、店铺与商品描述
    private View cardServiceLabels;
    private FlexboxLayout serviceLabelsContainer;
    private ShapeableImageView ivStoreLogo;
    private TextView tvStoreName;
    private TextView tvStoreFollowers;
    private String storeId;
    private TextView tvBenefitFarmName;
    private View layoutBenefitFarm;
    private RecyclerView rvShopRecommendations;
    private WebView webView;

    // 规格弹窗
    private BottomSheetDialog specDialog;
    private View specDialogView;
    private ImageView ivProductImage;
    private View ivProductImageLoading;
    private View tvProductImageError;
    private TextView tvProductPrice;
    private TextView tvSelectedSpecsDialog;
    private TextView tvStockInfo;
    private TextView tvLimitBuyInfo;
    private LinearLayout specContainer;
    private Button btnConfirm;
    private TextView btnAddToCartDialog;
    private TextView btnBuyNowDialog;
    private TextView tvQuantityDialog;
    private ImageButton btnDecreaseDialog;
    private ImageButton btnIncreaseDialog;
    /**
     * Specs the user has picked. They are compared by spec name and spec value together, not by
     * object identity.
     */
    private List<ProductDetail.ProductSpecItem> selectedSpecs = new ArrayList<>();

    // 优惠券入口与列表
    private View cardCouponActivity;
    private TextView tvCouponEntry;
    private SwipeRefreshLayout swipeRefreshCoupons;
    
    // 店铺优惠券数据
    private java.util.List<StoreCoupon> couponList = new java.util.ArrayList<>();

    
    // 分享缩略图回调接口
    public interface ShareThumbCallback {
        void onThumbReady(byte[] thumbData);
    }

    /**
     * 初始化规格选择弹窗
     */
    private void initSpecDialog() {
        // Builds the spec bottom sheet once. Later calls only show or dismiss the same dialog and
        // reuse its views.
        specDialog = new BottomSheetDialog(this);
        specDialogView = LayoutInflater.from(this).inflate(2131492978, null);
        specDialog.setContentView(specDialogView);
        specDialog.setOnShowListener(dialog -> onSpecDialogShow(dialog));
        ivProductImage = specDialogView.findViewById(2131296720);
        ivProductImageLoading = specDialogView.findViewById(2131296722);
        tvProductImageError = specDialogView.findViewById(2131297384);
        tvProductPrice = specDialogView.findViewById(2131297387);
        tvSelectedSpecsDialog = specDialogView.findViewById(2131297409);
        tvStockInfo = specDialogView.findViewById(2131297423);
        tvLimitBuyInfo = specDialogView.findViewById(2131297360);
        specContainer = specDialogView.findViewById(2131297083);
        btnConfirm = specDialogView.findViewById(2131296416);
        btnAddToCartDialog = specDialogView.findViewById(2131296405);
        tvQuantityDialog = specDialogView.findViewById(2131297393);
        btnDecreaseDialog = specDialogView.findViewById(2131296418);
        btnIncreaseDialog = specDialogView.findViewById(2131296425);
        // The single confirm button is hidden because the dialog uses separate add-to-cart and
        // buy-now buttons instead.
        if (btnConfirm != null) {
            btnConfirm.setVisibility(View.GONE);
        }
        View closeButton = specDialogView.findViewById(2131296684);
        if (closeButton != null) {
            // Each dialog control gets its own action code. The code is the only thing that tells
            // these listeners apart, so reusing a number would merge two actions.
            closeButton.setOnClickListener(new ProductDetailClickListener(this, 6));
        }
        if (btnDecreaseDialog != null) {
            btnDecreaseDialog.setOnClickListener(new ProductDetailClickListener(this, 15));
        }
        if (btnIncreaseDialog != null) {
            btnIncreaseDialog.setOnClickListener(new ProductDetailClickListener(this, 16));
        }
        if (btnAddToCartDialog != null) {
            btnAddToCartDialog.setOnClickListener(new ProductDetailClickListener(this, 17));
        }
        btnBuyNowDialog = specDialogView.findViewById(2131296409);
        if (btnBuyNowDialog != null) {
            btnBuyNowDialog.setOnClickListener(new ProductDetailClickListener(this, 18));
        }
    }
    
    private void initViews() {
        // 顶部导航栏视图
        ivBack = findViewById(R.id.iv_back);
        ivShare = findViewById(R.id.iv_share);
        ivFavorite = findViewById(R.id.iv_favorite);
        tvTitleTop = findViewById(R.id.tv_title_top);
        tvSelectedSpec = findViewById(R.id.tv_selected_spec);
        cardServiceLabels = findViewById(R.id.card_service_labels);
        serviceLabelsContainer = findViewById(R.id.service_labels_container);
        ivStoreLogo = findViewById(R.id.iv_store_logo);
        tvStoreName = findViewById(R.id.tv_store_name);
        tvStoreFollowers = findViewById(R.id.tv_store_followers);
        tvBenefitFarmName = findViewById(R.id.tv_benefit_farm_name);
        layoutBenefitFarm = findViewById(R.id.layout_benefit_farm);
        
        // 初始化店铺商品推荐RecyclerView
        if (rvShopRecommendations != null) {
            GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
            rvShopRecommendations.setLayoutManager(layoutManager);
        }
        
        // 轮播图视图
        viewPager = findViewById(R.id.view_pager);
        indicatorLayout = findViewById(2131296639);
        
        // 商品描述WebView视图
        webView = findViewById(R.id.web_view);
        
        // 底部按钮视图
        btnAddToCart = findViewById(R.id.btn_add_to_cart);
        btnBuyNow = findViewById(R.id.btn_buy_now);
        btnStore = findViewById(R.id.btn_store);
        btnCart = findViewById(R.id.btn_cart);
        tvCartBadge = findViewById(R.id.tv_cart_badge);
        
        // 限时抢购按钮
        btnFlashSalePending = findViewById(R.id.btn_flash_sale_pending);
        btnFlashSaleProcessing = findViewById(R.id.btn_flash_sale_processing);
        btnFlashSaleEnded = findViewById(R.id.btn_flash_sale_ended);
        
        // 初始化价格横幅视图及其内部组件
        priceBannerView = findViewById(R.id.price_banner_view);
        tvGoodsName = findViewById(R.id.tv_goods_name);
        tvNewTag = findViewById(R.id.tv_new_tag);
        tvGroupBuyTag = findViewById(R.id.tv_group_buy_tag);
        tvPendingPayTag = findViewById(R.id.tv_pending_pay_tag);
        tvSelfPickupTag = findViewById(R.id.tv_self_pickup_tag);
        
        // 初始化限时抢购视图
        View flashSaleLayout = priceBannerView.getFlashSaleLayout();
        if (flashSaleLayout != null) {
            layoutFlashSale = flashSaleLayout;
            layoutFlashSaleProcessing = flashSaleLayout.findViewById(R.id.layout_flash_sale_processing);
            layoutFlashSalePending = flashSaleLayout.findViewById(R.id.layout_flash_sale_pending);
            layoutFlashSaleEnded = flashSaleLayout.findViewById(R.id.layout_flash_sale_ended);
            tvFlashSalePrice = flashSaleLayout.findViewById(R.id.tv_flash_sale_price);
            tvFlashSaleOriginalPrice = flashSaleLayout.findViewById(R.id.tv_flash_sale_original_price);
            tvFlashSalePendingPrice = flashSaleLayout.findViewById(R.id.tv_flash_sale_pending_price);
            tvFlashSalePendingOriginalPrice = flashSaleLayout.findViewById(R.id.tv_flash_sale_pending_original_price);
            tvFlashSaleEndedPrice = flashSaleLayout.findViewById(R.id.tv_flash_sale_ended_price);
            
            // 初始化倒计时视图
            tvHours = flashSaleLayout.findViewById(R.id.tv_hours);
            tvMinutes = flashSaleLayout.findViewById(R.id.tv_minutes);
            tvSeconds = flashSaleLayout.findViewById(R.id.tv_seconds);
        }
        
        // 初始化倒计时Handler
        countDownHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        countDownRunnable = new Runnable() {
            @Override
            public void run() {
                ProductDetailActivity.runUpdateCountDown(ProductDetailActivity.this);
                // The runnable reposts itself 1000 ms after each update, so it runs until it is
                // removed from the handler. Posting it a second time without removing it would
                // make the countdown tick twice per second.
                ProductDetailActivity.getCountDownHandler(ProductDetailActivity.this).postDelayed(this, 1000L); // 每秒更新一次
            }
        };
        
        // 评价视图
        tvReviewCount = findViewById(R.id.tv_review_count);
        tvViewAllReviews = findViewById(R.id.tv_view_all_reviews);
        
        // 初始化规格弹窗
        initSpecDialog();
        
        // 初始化优惠券相关视图
        initCouponViews();
        
        // 设置点击事件
        ivBack.setOnClickListener(new ProductDetailClickListener(this, 1));
        ivShare.setOnClickListener(new ProductDetailClickListener(this, 5));
        ivFavorite.setOnClickListener(new ProductDetailClickListener(this, 7));

        btnStore.setOnClickListener(new ProductDetailClickListener(this, 8));
        btnAddToCart.setOnClickListener(new ProductDetailClickListener(this, 9));
        btnBuyNow.setOnClickListener(new ProductDetailClickListener(this, 10));
        btnCart.setOnClickListener(new ProductDetailClickListener(this, 11));
        btnFlashSaleProcessing.setOnClickListener(new ProductDetailClickListener(this, 12));
        
        // 获取规格选择区域并设置点击事件
        findViewById(R.id.card_spec_selection).setOnClickListener(new ProductDetailClickListener(this, 13));
        
        // This entry is optional in the layout. Its listener is attached only when the view is
        // found.
        android.view.View benefitFarmEntry = findViewById(2131296776);
        if (benefitFarmEntry != null) {
            benefitFarmEntry.setOnClickListener(new ProductDetailClickListener(this, 14));
        }

        // 评价点击事件
        tvViewAllReviews.setOnClickListener(new ProductDetailClickListener(this, 2));
        android.view.View cardEntry = findViewById(2131296451);
        if (cardEntry != null) cardEntry.setOnClickListener(new ProductDetailClickListener(this, 3));
        // 优惠券入口卡片
        if (cardCouponActivity != null) {
            cardCouponActivity.setOnClickListener(new ProductDetailClickListener(this, 4));
        }
    }

    
    /**
     * 检查规格是否已选中
     * @param spec 要检查的规格项
     * @return 如果规格已选中返回true，否则返回false
     */
    private boolean isSpecSelected(ProductDetail.ProductSpecItem spec) {
        for (ProductDetail.ProductSpecItem selected : selectedSpecs) {
            // A spec counts as selected only when both name and value match a stored entry. For
            // example, a stored color/red does not match size/red.
            if (selected.getSpecName().equals(spec.getSpecName()) && 
                selected.getSpecValue().equals(spec.getSpecValue())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 检查微信是否安装
     */
    private boolean isWeChatInstalled() {
        android.content.pm.PackageManager packageManager = getPackageManager();
        // getPackageInfo throws when the package is absent. Any exception here is treated as not
        // installed.
        try {
            packageManager.getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void callCouponDialogAction(ProductDetailActivity activity) {
        activity.invokeCouponDialogAction();
    }

    public static void callNavigateToCart(ProductDetailActivity activity, View view) {
        activity.invokeNavigateToCart(view);
    }

    public static void callNavigateToProductReviews(ProductDetailActivity activity, View view) {
        activity.invokeNavigateToProductReviews(view);
    }
    
    /**
     * 处理规格点击事件
     */
    private void handleSpecClick(Button button, ProductDetail.ProductSpecItem spec, FlexboxLayout flexboxLayout, View specLayout) {
        // 如果是已选中的规格，点击无效
        if (button.isSelected()) {
            com.bumptech.glide.e_2.o("ProductDetailActivity", "规格已选中，忽略点击 - 规格值: " + spec.getSpecValue());
            return;
        }
        
        // 只有未选中的规格才能被选中
        updateSpecSelection(spec, flexboxLayout);
    }
    
    /**
     * 生成分享缩略图并在主线程回调
     */
    private void buildAndDeliverShareThumb(ShareThumbCallback callback) {
        // The thumbnail may be built off the main thread. The callback is always delivered on the
        // UI thread through runOnUiThread.
        byte[] thumb = buildShareThumb();
        // 回到主线程回调
        runOnUiThread(() -> deliverShareThumb(callback, thumb));
    }

    /**
     * 分发缩略图结果到回调
     */
    private static void deliverShareThumb(ShareThumbCallback callback, byte[] thumbData) {
        callback.onThumbReady(thumbData);
    }
    
    /**
     * 旧版店铺推荐区域点击事件处理
     */
    private void onLegacyStoreClick(View view) {
        // Only a null storeId shows the toast here. An empty string still starts the store screen.
        if (storeId != null) {
            Intent intent = new Intent(this, NormalStoreActivity.class);
            intent.putExtra("store_id", storeId);
            startActivity(intent);
        } else {
            Toast.makeText(this, "无法获取店铺信息", Toast.LENGTH_SHORT).show();
        }
    }
    
    private void showNoReviewText() {
        tvReviewCount.setText("暂无评价");
    }

    /**
     * 规格弹窗显示时展开底部面板
     */
    private void onSpecDialogShow(DialogInterface dialog) {
        if (dialog instanceof BottomSheetDialog) {
            FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog).findViewById(2131296513);
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                // Sets a 500 dp peek height with animation, so the sheet opens tall enough to show
                // the spec list.
                behavior.setPeekHeight(dpToPx(500), true);
                behavior.H(3);
            }
        }
    }
    
    /**
     * 关闭规格弹窗点击事件处理方法
     */
    private void dismissSpecDialog(View view) {
        specDialog.dismiss();
    }
    
    /**
     * 减少数量点击事件处理方法
     */
    private void decreaseDialogQuantity(View view) {
        updateDialogQuantity(false);
    }
    
    /**
     * 增加数量点击事件处理方法
     */
    private void increaseDialogQuantity(View view) {
        updateDialogQuantity(true);
    }
    
    /**
     * 加入购物车点击事件处理方法
     */
    private void onAddToCartDialogClick(View view) {
        // The dialog closes right after the add-to-cart call, whatever that call's outcome.
        performAddToCart();
        specDialog.dismiss();
    }
    
    /**
     * 立即购买点击事件处理方法
     */
    private void onBuyNowDialogClick(View view) {
        performBuyNow();
        specDialog.dismiss();
    }
    
    private void onBackClick(View view) {
        handleBackPressed();
    }
    
    private void onShareClick(View view) {
        shareProduct();
    }
    
    private void onReviewsClick(View view) {
        navigateToProductReviews();
    }
    
    private void onStoreInfoClick(View view) {
        // An empty or null storeId makes this click silently do nothing.
        if (!TextUtils.isEmpty(storeId)) {
            StoreRouter.checkStoreType(this, storeId);
        }
    }
    
    private void onCouponEntryClick(View view) {
        showCouponDialog();
    }
    
    private void onFavoriteClick(View view) {
        toggleFavorite();
    }

    
    private void onStoreClick(View view) {
        if (!TextUtils.isEmpty(storeId)) {
            StoreRouter.checkStoreType(this, storeId);
        }
    }
    
    private void onAddToCartClick(View view) {
        showSpecDialog("cart");
    }
    
    private void onBuyNowClick(View view) {
        showSpecDialog("buy");
    }
    
    private void onBuyNowFromBannerClick(View view) {
        showSpecDialog("buy");
    }
    
    private void onSpecDialogClick(View view) {
        showSpecDialog(null);
    }
    
    /**
     * 调用跳转购物车方法
     */
    private void invokeNavigateToCart(View view) {
        navigateToCart();
    }
    
    /**
     * 调用跳转商品评价方法
     */
    private void invokeNavigateToProductReviews(View view) {
        navigateToProductReviews();
    }
    
    /**
     * 重新加载优惠券列表
     */
    private void invokeCouponDialogAction() {
        loadCouponList(true);
    }
    
    /**
     * 隐藏优惠券入口卡片
     */
    private void hideCardCouponActivity() {
        if (cardCouponActivity != null) {
            cardCouponActivity.setVisibility(View.GONE);
        }
    }
    
    /**
     * 重置优惠券区域
     */
    private void resetCouponSection() {
        // Resets the section to its empty state. The list is cleared, the empty view refreshed,
        // the entry card hidden and the entry label set back to its default.
        if (couponList != null) {
            couponList.clear();
        }
        updateCouponEmptyView();
        if (cardCouponActivity != null) {
            cardCouponActivity.setVisibility(View.GONE);
        }
        if (tvCouponEntry != null) {
            tvCouponEntry.setText("领券");
        }
    }
    
    /**
     * 登录对话框取消按钮点击事件处理方法
     */
    private static void onLoginCancelClick(AlertDialog2 dialog, View view) {
        dialog.dismiss();
    }
    
    /**
     * 登录对话框确认按钮点击事件处理方法
     * @param dialog 登录确认对话框
     * @param view View
     */
    private void onLoginConfirmClick(AlertDialog2 dialog, View view) {
        // 跳转到登录页面
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        dialog.dismiss();
    }
    
    /**
     * 发送微信小程序请求，失败时回退为文本分享
     * @param appId 微信AppID
     * @param userName 小程序原始ID
     * @param webpageUrl 网页URL
     * @param path 小程序页面路径
     * @param title 分享标题
     * @param miniProgramType 小程序类型
     * @param customThumbData 缩略图数据
     */
    private void sendWeChatMiniProgram(String appId, String userName, 
                                       String webpageUrl, String path,
                                       String title, int miniProgramType, byte[] customThumbData) {
        boolean hasUserName = !TextUtils.isEmpty(userName);
        
        boolean sent = false;
        // Without a mini program user name the WeChat path is skipped entirely and text sharing is
        // used.
        if (hasUserName) {
            // 获取微信API实例
            IWXAPI api = WeChatMiniProgramLauncher.getApi(ProductDetailActivity.this, appId);
            // The API reports whether WeChat is installed. If it is not, sent stays false and the
            // text fallback runs.
            if (api.isWXAppInstalled()) {
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = webpageUrl;
                miniProgramObj.miniprogramType = miniProgramType;
                miniProgramObj.userName = userName;
                miniProgramObj.path = path;
                
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = title;
                msg.description = "来自星河好物APP";
                msg.thumbData = customThumbData;
                
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds gives each share request its own transaction
                // id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // Session scene sends the card to a chat rather than to the moments feed.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                
                // 调用sendReq
                sent = api.sendReq(req);
            }
        }
        
        if (!sent) {
            // 兜底：使用文本分享
            fallbackToTextShare(title, webpageUrl);
        }
    }
    
    /**
     * 加载购物车数量
     */
    private void loadCartCount() {
        // 检查用户是否已登录
        if (!AuthUtils.isLoggedIn(this)) {
            updateCartBadge(0);
            return;
        }
        
        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        // Logged in but without stored auth info is treated the same as logged out.
        if (authInfo == null) {
            updateCartBadge(0);
            return;
        }
        
        String random = authInfo.random;
        String apiPath = "/v3/business/front/cart/cartList";
        // The access-check value is computed from this exact path. The URL built below must use
        // the same path string, or the header will not correspond to the request.
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
        
        // 获取基础URL
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        // With no base URL configured, the badge falls back to zero silently. The coupon loader
        // shows a toast in the same situation.
        if (TextUtils.isEmpty(baseUrl)) {
            updateCartBadge(0);
            return;
        }
        
        // The auth header is "Bearer " followed by the access token. The random value is sent
        // alongside the access-check value that was derived from it.
        RequestBuilder reqBuilder = AppLog.newRequestBuilder(
                UrlUtils.join(baseUrl, "/v3/business/front/cart/cartList"),
                "accept", "*/*",
                "accept-language", "zh-CN,zh;q=0.9");
        AppLog.appendHeader(new StringBuilder("Bearer "), authInfo.accessToken, reqBuilder, "authorization");
        reqBuilder.addHeader("access-check", accessCheck);
        reqBuilder.addHeader("random", random);
        reqBuilder.get();
        Request request = reqBuilder.build();
        
        // The response is handled asynchronously by CartListCallback, off this method's call
        // stack.
        client.newCall(request).enqueue(new CartListCallback(this));
    }

    
    /**
     * 加载优惠券列表
     */
    private void loadCouponList(final boolean showDialog) {
        // Without a store there is nothing to query. The loading state is never shown on this
        // path, so only the pull-to-refresh spinner is stopped before the UI update is posted.
        if (TextUtils.isEmpty(storeId)) {
            // 无可用优惠券 - 隐藏优惠券入口卡片
            if (swipeRefreshCoupons != null) {
                swipeRefreshCoupons.setRefreshing(false);
            }
            runOnUiThread(new ProductDetailRunnable(this, 0));
            return;
        }
        
        // 显示加载状态
        showCouponLoading();
        
        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        // Loading was already shown by this point, so every early exit from here on must hide it
        // and stop the refresh spinner.
        if (authInfo == null) {
            // 无可用优惠券 - 重置优惠券区域
            hideCouponLoading();
            if (swipeRefreshCoupons != null) {
                swipeRefreshCoupons.setRefreshing(false);
            }
            runOnUiThread(new ProductDetailRunnable(this, 1));
            return;
        }
        
        // 构建带分页参数的请求路径
        String apiPath = String.format("%s?current=%d&pageSize=%d&storeId=%s",
                "/v3/promotion/front/coupon/storeCouponList", 1, 10, storeId);
        String random = authInfo.random;
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
        
        // 获取基础URL
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        if (TextUtils.isEmpty(baseUrl)) {
            hideCouponLoading();
            if (swipeRefreshCoupons != null) {
                swipeRefreshCoupons.setRefreshing(false);
            }
            Toast.makeText(this, "服务器地址配置错误", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 构建请求
        RequestBuilder reqBuilder = AppLog.newRequestBuilder(
                UrlUtils.join(baseUrl, apiPath),
                "accept", "*/*",
                "accept-language", "zh-CN,zh;q=0.9");
        AppLog.appendHeader(new StringBuilder("Bearer "), authInfo.accessToken, reqBuilder, "authorization");
        reqBuilder.addHeader("access-check", accessCheck);
        reqBuilder.addHeader("random", random);
        reqBuilder.get();
        Request request = reqBuilder.build();
        
        // The showDialog flag is not passed to CouponListCallback. The callback only receives the
        // activity.
        client.newCall(request).enqueue(new CouponListCallback(this));
    }

}
