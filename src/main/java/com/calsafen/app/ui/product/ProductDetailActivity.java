/*
 * Shows one goods item and lets the user pick a SKU, add it to the cart, buy it, share it,
 * favourite it and claim store coupons. onCreate builds the HTTP client and the views, then
 * loadProductData requests the details endpoint. Its callback stores the parsed ProductDetail in
 * productDetail and calls updateUI, which fills the page and starts follow-up requests for
 * coupons, store recommendations, review count, cart count and the browsing-history report. The
 * spec bottom sheet rebuilds the shared selectedSpecs list from the current SKU, and
 * updateSpecSelection matches each new pick against allProducts locally before running updateUI
 * again. Flash-sale goods get a PromotionUIManagerImpl and a one-second countdown on a main-looper
 * handler that reloads the goods when it runs out, and listener classes reach private methods
 * through the public static dispatch, invoke and call helpers.
 */
package com.calsafen.app.ui.product;

import base.BaseActivity;
import app.common.ActionClickListener;
import app.common.SuccessCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;
import app.ui.flashsale.PromotionUIManager;
import app.ui.flashsale.PromotionUIManagerImpl;
import promotion.PromotionViews;
import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CartUtils;
import app.common.CipherUtils;
import app.common.GridSpacingItemDecoration;
import app.common.ImageLoader;
import app.common.StoreRouter;
import app.common.WeChatMiniProgramLauncher;
import helper.CommonHelper;
import util.UrlBuilder;
import util.AppLog;
import util.UrlUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.adapter.ImagePagerAdapter;
import com.calsafen.app.adapter.StoreCouponAdapter;
import com.calsafen.app.adapter.UnifiedRecommendGridAdapter;
import com.calsafen.app.api.AuthInterceptor;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.model.ProductDetail.ProductSpecItem;
import com.calsafen.app.model.ProductDetail.Spec;
import com.calsafen.app.model.ProductDetail.SpecValue;
import com.calsafen.app.model.ProductDetailStoreRecommendGood;
import com.calsafen.app.model.PromotionType;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.model.StoreCoupon;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.ui.order.OrderConfirmActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;
import com.calsafen.app.widget.EmptyView;
import com.calsafen.app.widget.PriceBannerView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements SuccessCallback because performAddToCart passes this activity to CartUtils.addToCart
 * as its result callback. onSuccess then shows a toast and reloads the cart badge.
 */
public class ProductDetailActivity extends BaseActivity implements SuccessCallback {

    // 分享缩略图生成完成回调
    public interface ShareThumbCallback {
        /**
         * Receives the share thumbnail as JPEG bytes. buildAndDeliverShareThumb invokes it on the
         * UI thread. When the bytes come from buildShareThumb the array is never null, but it may
         * be empty if every image source and the icon fallback failed.
         */
        void onThumbReady(byte[] thumb);
    }

    private static final String TAG = "ProductDetailActivity";
    /**
     * Same key that the static start methods write and onCreate reads as a literal. If only one
     * side changed, onCreate would see a null id and close the screen.
     */
    private static final String EXTRA_GOODS_ID = "goods_id";

    // UI 组件
    private ImageView ivBack, ivShare;
    private ImageView ivFavorite;
    private ImageView ivProductImage;
    private View ivProductImageLoading;
    private View tvProductImageError;
    private TextView tvCartBadge;
    private TextView tvTitleTop;
    private TextView tvGoodsName;
    private TextView tvSelectedSpec;
    /**
     * Lives inside the spec bottom sheet, not on the page: initSpecDialog finds it on
     * specDialogView. showSpecSelectionDialog, updateSpecDialogContent and a successful SKU match
     * in updateSpecSelection all write the formatted price here.
     */
    TextView tvProductPrice;
    private TextView tvPointIcon;
    private TextView tvQuantityDialog;
    private TextView btnAddToCart;
    private TextView btnBuyNow;
    private TextView tvGroupBuyTag;
    private TextView tvNewTag;
    private TextView tvPendingPayTag;
    private TextView tvLimitBuyInfo;
    private TextView tvStockInfo;
    /**
     * Its text doubles as state. navigateToProductReviews refuses to open the review list while
     * this label shows the same no-review text that showNoReviewText and updateUI write.
     */
    TextView tvReviewCount;
    private TextView tvViewMore;
    /**
     * Visible only while couponList has entries, as decided by updateCouponCardVisibility.
     * resetCouponSection and hideCardCouponActivity hide it again.
     */
    View cardCouponActivity;
    private ShapeableImageView ivStoreLogo;
    private TextView tvStoreName;
    private TextView tvStoreFollowers;
    private TextView tvSelfPickupTag;
    private TextView tvPickUpIcon;
    private LinearLayout btnStore;
    private View layoutFlashSale;
    private View layoutFlashSaleProcessing;
    private View layoutFlashSalePending;
    private View layoutFlashSaleEnded;
    private TextView tvFlashSalePrice;
    private TextView tvFlashSaleOriginalPrice;
    private TextView tvFlashSalePendingPrice;
    private TextView tvFlashSalePendingOriginalPrice;
    private TextView tvFlashSaleEndedPrice;
    private TextView tvHours;
    private TextView tvMinutes;
    private TextView tvSeconds;
    private TextView btnAddToCartDialog;
    private TextView btnBuyNowDialog;
    private TextView btnFlashSalePending;
    private TextView btnFlashSaleProcessing;
    private TextView btnFlashSaleEnded;
    private TextView tvViewAllReviews;
    /**
     * initViews takes the flash-sale sub-layouts from this banner, so the banner must exist in the
     * layout. updatePromotionUI and updateUI bind each new ProductDetail to it.
     */
    private PriceBannerView priceBannerView;
    private WebView webView;
    private TextView tvBenefitFarmName;
    private TextView tvCouponEntry;

    // 轮播图
    private ViewPager2 viewPager;
    private LinearLayout indicatorLayout;

    // 底部 SKU 面板
    private BottomSheetDialog specDialog;
    private View specDialogView;
    private ImageButton btnDecreaseDialog;
    private ImageButton btnIncreaseDialog;
    private TextView tvSelectedSpecsDialog;
    private Button btnConfirm;
    private LinearLayout specContainer;

    // 其他板块
    private FrameLayout btnCart;
    // 店铺推荐
    View cardShopRecommendation;
    private RecyclerView rvShopRecommendations;
    private RecyclerView rvStoreRecommend;

    // 服务标签区域
    private View cardServiceLabels;
    private FlexboxLayout serviceLabelsContainer;

    // 优惠券弹框
    private BottomSheetDialog couponDialog;
    private RecyclerView rvCoupons;
    /**
     * initCouponViews builds the adapter with this list. resetCouponSection clears it in place
     * instead of assigning a new list, so the field keeps the same reference the adapter was built
     * with.
     */
    StoreCouponAdapter couponAdapter;
    List<StoreCoupon> couponList = new ArrayList<>();

    // Loading
    private View couponLoadingOverlay;

    // EmptyView
    private EmptyView couponEmptyView;
    /**
     * Null until showCouponDialog builds the coupon sheet. That is why loadCouponList checks it
     * before stopping the refresh indicator.
     */
    SwipeRefreshLayout swipeRefreshCoupons;

    // 农场信息字段
    private View layoutBenefitFarm;

    // 数据
    ProductDetail productDetail;
    /**
     * Mirrors isFollowGoods from the last loaded detail. toggleFavorite requests the opposite
     * value and does not change this field before the request is sent.
     */
    boolean isFavorite = false;
    private String goodsId;
    /**
     * Text form of the store id from the loaded detail. loadCouponList sends no request while it
     * is empty, and the store entry clicks do nothing while it is empty.
     */
    private String storeId;
    /**
     * Read once from the launch intent in onCreate. handleBackPressed uses it to choose between
     * finishing, returning to a saved web page, or switching MainActivity to the cart or mine tab.
     */
    private String sourceFrom;
    /**
     * Quantity used by both add-to-cart and buy-now. showSpecSelectionDialog resets it to 1, and
     * updateDialogQuantity keeps it between 1 and the smallest of the purchase limit, the stock
     * and 99.
     */
    private int currentQuantity = 1;
    int realReviewCount = 0;

    // 倒计时相关字段
    private long countDownMillis = 0;
    private Handler countDownHandler;
    private Runnable countDownRunnable;

    /**
     * Non-null only for goods whose promotion type maps to FLASH_SALE. Code elsewhere casts it to
     * PromotionUIManagerImpl to reach its countdown runnable and handler.
     */
    private PromotionUIManager promotionUIManager;

    private Handler autoScrollHandler;
    private Runnable autoScrollRunnable;
    private static final long AUTO_SCROLL_INTERVAL = 3000; // 3秒

    /**
     * Built in onCreate with an AuthInterceptor and shared by every request in this class. That
     * includes the blocking image download in loadImageFromUrl, which therefore has to run off the
     * main thread.
     */
    private OkHttpClient client;
    /**
     * onCreate sets it from Config.getApiBaseUrl, then loadProductData replaces it with the
     * base.url property. fetchStoreRecommendations and toggleFavorite build their URLs from
     * whichever value was set last.
     */
    private String baseUrl;

    // 规格相关
    private List<ProductDetail.ProductSpecItem> selectedSpecs = new ArrayList<>();
    /**
     * Read only by showSpecSelectionDialog, to choose which of its two action buttons to show.
     * addToCart and buyNow set it just before calling that method.
     */
    private boolean isBuyNowMode = false; // 是否为立即购买模式

    /**
     * Reports a product view to the history endpoint as a form POST and does not wait for a
     * result. The reply is only logged, and failures are logged and swallowed, so the page never
     * depends on it. The stored login JSON must hold both access_token and random, although this
     * method sends neither; the request goes through the shared client.
     */
    private void addGoodsToHistoryIfLoggedIn(long productId) {
        try {
            // A zero or negative id is rejected before any preference or network work.
            if (productId <= 0) {
                Log.w(TAG, "addGoodsToHistoryIfLoggedIn: 无效的productId");
                return;
            }
            SharedPreferences sp = getSharedPreferences("login_info", MODE_PRIVATE);
            String authInfo = sp.getString("authInfo", "");
            if (TextUtils.isEmpty(authInfo)) {
                com.bumptech.glide.e_2.o(TAG, "addGoodsToHistoryIfLoggedIn: 未登录，跳过上报足迹");
                return;
            }

            String accessToken = "";
            String random = "";
            // Malformed JSON leaves both values empty, which the next check turns into a silent
            // skip.
            try {
                JsonObject authObj = JsonParser.parseString(authInfo).getAsJsonObject();
                accessToken = authObj.has("access_token") ? authObj.get("access_token").getAsString() : "";
                random = authObj.has("random") ? authObj.get("random").getAsString() : "";
            } catch (Exception e) {
                Log.e(TAG, "解析authInfo失败", e);
            }

            if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(random)) {
                com.bumptech.glide.e_2.o(TAG, "addGoodsToHistoryIfLoggedIn: 登录信息不完整，跳过");
                return;
            }

            String url = Config.getInstance().getEnvProperty("base.url") + "/v3/member/front/productLookLog/add";
            MediaType mediaType = MediaType.get("application/x-www-form-urlencoded");
            // For product id 1024 the form body is productId=1024.
            RequestBody body = RequestBody.create("productId=" + productId, mediaType);
            Request.Builder rb = new Request.Builder();
            rb.url(url);
            rb.post(body);
            Request request = rb.build();

            // The callbacks run on an OkHttp worker thread. They only write logs, so they do not
            // need to switch to the UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "上报浏览足迹失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBody rbody = response.body();
                        String resp = rbody != null ? rbody.string() : "";
                        com.bumptech.glide.e_2.o(TAG, "上报浏览足迹响应: code=" + response.code() + ", body=" + resp);
                    } catch (Exception e) {
                        Log.w(TAG, "解析足迹响应异常: " + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "addGoodsToHistoryIfLoggedIn 异常", e);
        }
    }

    /**
     * Appends one titled group to parent: a bold heading, then a wrapping FlexboxLayout with one
     * button per item. Buttons whose item is already in selectedSpecs start selected. The list
     * passed in is sorted in place, so the caller's list order changes too.
     */
    private void addSpecGroup(String groupName, List<ProductDetail.ProductSpecItem> specs, LinearLayout parent) {
        TextView titleView = new TextView(this);
        titleView.setText(groupName);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        parent.addView(titleView);

        FlexboxLayout flexboxLayout = new FlexboxLayout(this);
        flexboxLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);
        flexboxLayout.setPadding(0, 8, 0, 16);
        parent.addView(flexboxLayout);

        // Only the pairs between 506 or 507 and 497 or 498 are ordered; every other pair compares
        // as equal. Collections.sort is stable, so values [497, 507] become [507, 497], while [12,
        // 497] keeps its incoming order.
        Collections.sort(specs, new Comparator<ProductDetail.ProductSpecItem>() {
            @Override
            public int compare(ProductDetail.ProductSpecItem s1, ProductDetail.ProductSpecItem s2) {
                int id1 = s1.getSpecValueId(), id2 = s2.getSpecValueId();
                // 507、497时507排前面
                if (id1 == 507 && id2 == 497) return -1;
                if (id1 == 497 && id2 == 507) return 1;
                // 507、498时507排前面
                if (id1 == 507 && id2 == 498) return -1;
                if (id1 == 498 && id2 == 507) return 1;
                // 506、497时506排前面
                if (id1 == 506 && id2 == 497) return -1;
                if (id1 == 497 && id2 == 506) return 1;
                // 506、498时506排前面
                if (id1 == 506 && id2 == 498) return -1;
                if (id1 == 498 && id2 == 506) return 1;
                return 0;
            }
        });

        for (ProductDetail.ProductSpecItem spec : specs) {
            Button btn = new Button(this);
            btn.setText(spec.getSpecValue());
            // The text colour is a colour state list, so the later setSelected calls change the
            // button's look without further code.
            btn.setBackgroundResource(2131231274);
            btn.setTextColor(getResources().getColorStateList(2131100455, null));
            btn.setPadding(16, 8, 16, 8);
            btn.setTextSize(14);
            // Removing the state list animator drops the platform button's default press elevation
            // animation.
            btn.setStateListAnimator(null);
            btn.setOnClickListener(new ActionClickListener(this, btn, spec, flexboxLayout, 1));

            // Pre-selection compares spec name and value text, not ids; see isSpecSelected.
            boolean selected = isSpecSelected(spec);
            if (selected) btn.setSelected(true);

            // Margins and paddings here are raw pixels, not dp, so the spacing differs between
            // screen densities.
            ViewGroup.MarginLayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 16, 16);
            btn.setLayoutParams(params);

            flexboxLayout.addView(btn);
        }
    }

    /**
     * The mode flag must be set before showSpecSelectionDialog runs, because that method reads it
     * to choose between the cart and buy buttons.
     */
    private void addToCart() {
        isBuyNowMode = false;
        showSpecSelectionDialog();
    }

    /**
     * Null ids become empty strings. goodsId 88 and productId 1024 give
     * pages/goods/detail/index?goodsId=88&productId=1024.
     */
    private String buildMiniProgramPath(String goodsIdValue, String productIdValue) {
        return "pages/goods/detail/index?goodsId=" + (goodsIdValue == null ? "" : goodsIdValue)
                + "&productId=" + (productIdValue == null ? "" : productIdValue);
    }

    /**
     * Picks a share thumbnail in this order: the share image, the current product's first picture,
     * the default product's first picture, then the application icon. loadImageFromUrl downloads
     * and recompresses each candidate and blocks on the network, so this has to run off the main
     * thread. The result is never null.
     */
    private byte[] buildShareThumb() {
        ProductDetail detail = this.productDetail;
        if (detail != null) {
            // 优先使用分享图
            if (detail.getShareImage() != null && !this.productDetail.getShareImage().isEmpty()) {
                byte[] thumb = loadImageFromUrl(this.productDetail.getShareImage());
                if (thumb != null && thumb.length > 0) {
                    return thumb;
                }
            }
            // 其次使用当前规格的首图
            ProductDetail.Product currentProduct = this.productDetail.getCurrentProduct();
            if (currentProduct != null && currentProduct.getGoodsPics() != null
                    && !currentProduct.getGoodsPics().isEmpty()) {
                String picUrl = currentProduct.getGoodsPics().get(0);
                if (picUrl != null && !picUrl.isEmpty()) {
                    byte[] thumb = loadImageFromUrl(picUrl);
                    if (thumb != null && thumb.length > 0) {
                        return thumb;
                    }
                }
            }
            // 再次使用默认规格的首图
            if (this.productDetail.getDefaultProduct() != null
                    && this.productDetail.getDefaultProduct().getGoodsPics() != null
                    && !this.productDetail.getDefaultProduct().getGoodsPics().isEmpty()) {
                String picUrl = this.productDetail.getDefaultProduct().getGoodsPics().get(0);
                if (picUrl != null && !picUrl.isEmpty()) {
                    byte[] thumb = loadImageFromUrl(picUrl);
                    if (thumb != null && thumb.length > 0) {
                        return thumb;
                    }
                }
            }
        }
        // 最后使用应用图标
        try {
            Drawable appIcon = getApplicationContext().getPackageManager()
                    .getApplicationIcon(getApplicationContext().getPackageName());
            // A launcher icon that is not a BitmapDrawable, such as an adaptive icon, is not
            // drawn. A blank 200 by 200 bitmap is compressed instead.
            return compressBitmapToBytes(appIcon instanceof BitmapDrawable
                    ? ((BitmapDrawable) appIcon).getBitmap()
                    : Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        } catch (Exception e) {
            // Any failure while reading the icon yields an empty array instead of null.
            return new byte[0];
        }
    }

    /**
     * Starts a new plain thread for every share request, so the runnable's work stays off the main
     * thread. No executor or cancellation is involved.
     */
    private void buildShareThumbAsync(ShareThumbCallback callback) {
        new Thread(new ProductCallbackRunnable(this, 0, callback)).start();
    }

    /**
     * Mirrors addToCart, but sets the buy-now flag first.
     */
    private void buyNow() {
        isBuyNowMode = true;
        showSpecSelectionDialog();
    }

    /**
     * Scales to 200 by 200 pixels regardless of aspect ratio, encodes JPEG at quality 90, then
     * steps down by 10 while the output exceeds 32768 bytes. For example, 40000 bytes at 90
     * triggers a retry at 80; if that gives 30000 bytes the loop stops. At most nine encodings run
     * (90 down to 10), and the last result is returned even if it is still above the limit.
     */
    private byte[] compressBitmapToBytes(Bitmap bitmap) {
        try {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int quality = 90;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            // 逐步降低质量，直到不超过 32KB 或质量降到 10
            while (stream.size() > 32768 && quality > 10) {
                // The stream is reset before each retry. Otherwise the new encoding would be
                // appended to the old bytes and the size check could never pass.
                stream.reset();
                quality -= 10;
                scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            }
            return stream.toByteArray();
        } catch (Exception e) {
            Log.w(TAG, "压缩图片失败", e);
            return new byte[0];
        }
    }

    /**
     * Replaces the promotion manager for a new detail. The old manager's pending countdown
     * runnable is removed from its handler first, so two countdowns never tick at once. Only a
     * FLASH_SALE promotion type gets a new PromotionUIManagerImpl. Any other type, or no
     * promotion, leaves the field null, which updatePromotionUI treats as a normal product.
     */
    private void createPromotionManager(ProductDetail product) {
        // 销毁旧管理器
        if (promotionUIManager != null) {
            PromotionUIManagerImpl oldManager = (PromotionUIManagerImpl) promotionUIManager;
            Runnable countdownTask = oldManager.countdownTimer;
            if (countdownTask != null) {
                oldManager.mainHandler.removeCallbacks(countdownTask);
            }
            promotionUIManager = null;
        }
        // UI容器
        PromotionViews views = new PromotionViews();
        // These views come from the price banner in initViews. If the banner has no flash-sale
        // layout they are all null, and the manager receives nulls.
        views.flashSaleLayout = layoutFlashSale;
        views.processingLayout = layoutFlashSaleProcessing;
        views.pendingLayout = layoutFlashSalePending;
        views.endedLayout = layoutFlashSaleEnded;
        // 价格/倒计时
        views.flashSalePriceView = tvFlashSalePrice;
        views.flashSaleOriginalPriceView = tvFlashSaleOriginalPrice;
        views.pendingPriceView = tvFlashSalePendingPrice;
        views.pendingOriginalPriceView = tvFlashSalePendingOriginalPrice;
        views.endedPriceView = tvFlashSaleEndedPrice;
        views.hoursView = tvHours;
        views.minutesView = tvMinutes;
        views.secondsView = tvSeconds;
        // 按钮
        views.addToCartButton = btnAddToCart;
        views.buyNowButton = btnBuyNow;
        views.pendingButton = btnFlashSalePending;
        views.processingButton = btnFlashSaleProcessing;
        views.endedButton = btnFlashSaleEnded;
        // 创建
        PromotionUIManagerImpl manager = null;
        if (product != null && product.getPromotionActivityInfo() != null) {
            PromotionType type = PromotionType.fromCode(product.getPromotionActivityInfo().getType());
                switch (type) {
                    case FLASH_SALE:
                        manager = new PromotionUIManagerImpl(views.flashSaleLayout, views.processingLayout,
                                views.pendingLayout, views.endedLayout, views.flashSalePriceView,
                                views.flashSaleOriginalPriceView, views.pendingPriceView,
                                views.pendingOriginalPriceView, views.endedPriceView, views.hoursView,
                                views.minutesView, views.secondsView, views.addToCartButton,
                                views.buyNowButton, views.pendingButton, views.processingButton,
                                views.endedButton);

                        break;
                    default:
                        break;
                }
        }
        // Assigned even when null, so a reload that no longer has a flash sale drops the previous
        // manager.
        promotionUIManager = manager;
        com.bumptech.glide.e_2.o(TAG, "创建促销管理器结果: " + (manager != null ? PromotionUIManagerImpl.class.getSimpleName() : "null"));
    }


    /**
     * 显示新版本店铺推荐商品
     */
    void displayStoreRecommendations(List<ProductDetailStoreRecommendGood> goodsList) {
        if (goodsList != null && !goodsList.isEmpty()) {
            // 记录每个商品的关键信息
            for (int i = 0; i < goodsList.size(); i++) {
                ProductDetailStoreRecommendGood goods = goodsList.get(i);
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        String.format("店铺推荐商品[%d] - ID: %s, 名称: %s, 价格: %.2f, 市场价: %.2f, 图片: %s",
                                i, goods.getGoodsId(), goods.getGoodsName(),
                                goods.getGoodsPrice(), goods.getMarketPrice(), goods.getGoodsImage()));
            }

            // 使用同一个卡片布局显示店铺推荐数据
            try {
                // 初始化视图引用
                initShopRecommendationViews();

                // 设置UI组件
                if (rvShopRecommendations != null && cardShopRecommendation != null) {
                    // 设置 RecyclerView
                    if (rvShopRecommendations.getLayoutManager() == null) {
                        // 创建3列网格布局
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                        // Every position takes one of the three columns, so items fill the grid
                        // three per row.
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return 1;
                            }
                        });
                        rvShopRecommendations.setLayoutManager(gridLayoutManager);

                        // 设置item间距
                        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
                        rvShopRecommendations.addItemDecoration(
                                new GridSpacingItemDecoration(spacing));
                    }

                    // 设置适配器
                    UnifiedRecommendGridAdapter adapter = new UnifiedRecommendGridAdapter(this, goodsList);
                    rvShopRecommendations.setAdapter(adapter);

                    // 显示卡片
                    cardShopRecommendation.setVisibility(View.VISIBLE);
                } else {
                    Log.e("ProductDetailActivity", "店铺推荐组件未正确初始化");
                }
            } catch (Exception e) {
                Log.e("ProductDetailActivity", "显示店铺推荐卡片时出错", e);
                if (cardShopRecommendation != null) {
                    cardShopRecommendation.setVisibility(View.GONE);
                }
            }
        } else {
            // 初始化视图引用 - 确保即使没有数据也初始化并隐藏卡片
            initShopRecommendationViews();
            if (cardShopRecommendation != null) {
                cardShopRecommendation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示旧版本店铺推荐商品
     */
    private void displayLegacyStoreRecommendations(List<RecommendGood> goodsList) {
        if (goodsList != null && !goodsList.isEmpty()) {
            // 记录每个商品的关键信息
            for (int i = 0; i < goodsList.size(); i++) {
                RecommendGood goods = goodsList.get(i);
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        String.format("店铺推荐商品[%d](旧版) - ID: %s, 名称: %s, 价格: %.2f, 市场价: %.2f, 图片: %s",
                                i, goods.getGoodsId(), goods.getGoodsName(),
                                goods.getGoodsPrice(), goods.getMarketPrice(), goods.getGoodsImage()));
            }

            // 显示推荐卡片并设置数据
            try {
                // 初始化视图引用
                initShopRecommendationViews();

                // 设置UI组件
                if (rvShopRecommendations != null && cardShopRecommendation != null && tvViewMore != null) {
                    // 设置 RecyclerView
                    if (rvShopRecommendations.getLayoutManager() == null) {
                        // 创建3列网格布局
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                return 1;
                            }
                        });
                        rvShopRecommendations.setLayoutManager(gridLayoutManager);

                        // 设置item间距
                        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
                        rvShopRecommendations.addItemDecoration(
                                new GridSpacingItemDecoration(spacing));
                    }

                    // 设置适配器
                    UnifiedRecommendGridAdapter adapter = new UnifiedRecommendGridAdapter(this, goodsList, true);
                    rvShopRecommendations.setAdapter(adapter);

                    // 设置查看更多点击事件
                    tvViewMore.setOnClickListener(view -> onLegacyStoreClick(view));

                    // 显示卡片
                    cardShopRecommendation.setVisibility(View.VISIBLE);
                } else {
                    Log.e("ProductDetailActivity", "店铺推荐组件未正确初始化（旧版）");
                }
            } catch (Exception e) {
                Log.e("ProductDetailActivity", "显示店铺推荐卡片时出错", e);
                if (cardShopRecommendation != null) {
                    cardShopRecommendation.setVisibility(View.GONE);
                }
            }
        } else {
            // 初始化视图引用 - 确保即使没有数据也初始化并隐藏卡片
            initShopRecommendationViews();
            if (cardShopRecommendation != null) {
                cardShopRecommendation.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将dp值转换为像素值
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    // 以下静态方法把回调转发到对应的私有方法
    public static void dispatchLegacyViewMoreClick(ProductDetailActivity activity, View view) {
        activity.onLegacyStoreClick(view);
    }

    public static void dispatchUpdateCountDown(ProductDetailActivity activity) {
        activity.updateCountDown();
    }

    public static void dispatchSpecDialogClick(ProductDetailActivity activity, View view) {
        activity.onSpecDialogClick(view);
    }

    public static void dispatchUpdateCouponCardVisibility(ProductDetailActivity activity) {
        activity.updateCouponCardVisibility();
    }

    /**
     * 纯文本分享：优先分享到微信，否则弹出应用选择器
     */
    private void fallbackToTextShare(String title, String content) {
        String shareText = title + "\n" + content;
        if (isWeChatInstalled()) {
            try {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                intent.setPackage("com.tencent.mm");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.SUBJECT", title);
        intent.putExtra("android.intent.extra.TEXT", shareText);
        Intent chooser = Intent.createChooser(intent, "\u5206\u4eab\u5546\u54c1");
        // The plain intent is resolved, not the chooser. A chooser intent always resolves to the
        // system chooser, even when no sharing target exists.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        } else {
            Toast.makeText(this, "\u6ca1\u6709\u627e\u5230\u53ef\u5206\u4eab\u7684\u5e94\u7528", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载商品数据，specValueIds 不为空时按指定规格加载
     */
    private void fetchProductData(String specValueIds) {
        String path = "/v3/goods/front/goods/productInfo?goodsId=" + goodsId;
        if (specValueIds != null && !specValueIds.isEmpty()) {
            path = path + "&specValueIds=" + specValueIds;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", 0);
        String accessToken = "";
        String random = "";
        String authInfo = sharedPreferences.getString("authInfo", "");
        if (!authInfo.isEmpty()) {
            try {
                JsonObject authJson = JsonParser.parseString(authInfo).getAsJsonObject();
                accessToken = authJson.has("access_token") ? authJson.get("access_token").getAsString() : "";
                if (authJson.has("random")) {
                    random = authJson.get("random").getAsString();
                }
            } catch (Exception e) {
                Log.e("ProductDetailActivity", "\u89e3\u6790authInfo\u5931\u8d25", e);
            }
        }
        Request.Builder requestBuilder = CommonHelper.newRequestBuilder(
                UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), path), "Content-Type",
                "application/json", "accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        if (!accessToken.isEmpty() && !random.isEmpty()) {
            // access-check is computed from the same path string that is joined to the base URL,
            // query included. Any change to the query has to be made before this point.
            String accessCheck = CipherUtils.buildAccessCheck(random, path);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "\u5207\u6362\u89c4\u683c - access-check: " + accessCheck);
            requestBuilder.addHeader("Authorization", "Bearer ".concat(accessToken));
            requestBuilder.addHeader("access-check", accessCheck);
        }
        client.newCall(requestBuilder.build()).enqueue(new ProductDataCallback(this));
    }

    /**
     * 加载商品评论数，需要登录
     */
    private void fetchReviewCount(long productId) {
        // The path carries the product id in its query. It is both the request target and the
        // input to access-check.
        String path = CommonHelper.concat("/v3/goods/front/goods/comment?productId=", productId);
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", 0);
        String accessToken = "";
        String random = "";
        String authInfo = sharedPreferences.getString("authInfo", "");
        if (!authInfo.isEmpty()) {
            try {
                JsonObject authJson = JsonParser.parseString(authInfo).getAsJsonObject();
                accessToken = authJson.has("access_token") ? authJson.get("access_token").getAsString() : "";
                if (authJson.has("random")) {
                    random = authJson.get("random").getAsString();
                }
            } catch (Exception e) {
                Log.e("ProductDetailActivity", "\u89e3\u6790authInfo\u5931\u8d25", e);
            }
        }
        // Unlike the product request, the comment count is never requested unsigned. Without a
        // token and random value, it shows the no-review text instead.
        if (!accessToken.isEmpty() && !random.isEmpty()) {
            String accessCheck = CipherUtils.buildAccessCheck(random, path);
            Request.Builder requestBuilder = CommonHelper.newRequestBuilder(
                    UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), path), "accept", "*/*",
                    "accept-language", "zh-CN,zh;q=0.9");
            requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
            requestBuilder.addHeader("access-check", accessCheck);
            requestBuilder.addHeader("authorization", "Bearer ".concat(accessToken));
            requestBuilder.get();
            Request request = requestBuilder.build();
            client.newCall(request).enqueue(new ReviewCountCallback(this));
            return;
        }
        Log.e("ProductDetailActivity",
                "\u672a\u767b\u5f55\u72b6\u6001\uff0c\u65e0\u6cd5\u52a0\u8f7d\u5546\u54c1\u8bc4\u8bba\u6570");
        // The no-review text is posted to the UI thread, so it is set after this method returns.
        runOnUiThread(() -> showNoReviewText());
    }

    /**
     * 单独请求店铺推荐商品
     */
    private void fetchStoreRecommendations(String productId) {
        String path = UrlUtils.concat("/v3/goods/front/goods/recommendList?queryType=goods&productId=", productId);
        String url = UrlUtils.append(new StringBuilder(), baseUrl, path);
        com.bumptech.glide.e_2.o("ProductDetailActivity",
                "\u5e97\u94fa\u63a8\u8350\u6570\u636e - \u72ec\u7acb\u8bf7\u6c42URL: " + url);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.get();
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new StoreRecommendCallback(this));
    }

    public static void dispatchShareThumbReady(ShareThumbCallback callback, byte[] thumbData) {
        deliverShareThumb(callback, thumbData);
    }

    public static void dispatchUpdateCouponEmptyView(ProductDetailActivity activity) {
        activity.updateCouponEmptyView();
    }

    /**
     * 读取配置的微信小程序类型，未配置或无法识别时返回 2
     */
    private int getWeChatMiniProgramType() {
        String type = Config.getInstance().getEnvProperty("wx.miniprogram.type");
        if (type != null) {
            String trimmed = type.trim();
            if ("0".equals(trimmed)) {
                return 0;
            }
            if ("1".equals(trimmed)) {
                return 1;
            }
            "2".equals(trimmed);
        }
        return 2;
    }

    public static void dispatchUpdateFavoriteButtonUI(ProductDetailActivity activity) {
        activity.updateFavoriteButtonUI();
    }

    /**
     * 根据来源页面决定返回方式
     */
    private void handleBackPressed() {
        CommonHelper.appendAndLog(new StringBuilder("handleBackPressed: \u8fd4\u56de\u6309\u94ae\u70b9\u51fb\uff0c\u6765\u6e90\u9875\u9762: "),
                this.sourceFrom, "ProductDetailActivity");
        if (TextUtils.isEmpty(this.sourceFrom)) {
            com.bumptech.glide.e_2.o("ProductDetailActivity",
                    "handleBackPressed: sourceFrom\u4e3a\u7a7a\uff0c\u76f4\u63a5finish\u8fd4\u56de\u4e0a\u4e00\u9875");
            finish();
            return;
        }
        switch (this.sourceFrom) {
            case "store_goods_preview":
            case "store_goods":
            case "normal_store":
            case "store_recommend_grid":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u5e97\u94fa\u5546\u54c1\u5217\u8868\u8fdb\u5165\uff0c\u6b63\u5e38\u8fd4\u56de");
                finish();
                return;
            case "distribute":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u5206\u9500\u9875\u9762\u8fdb\u5165\uff0c\u6b63\u5e38\u8fd4\u56de");
                finish();
                return;
            case "shop_recommend":
            case "store_recommend":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u5e97\u94fa\u63a8\u8350\u8fdb\u5165\uff0c\u6b63\u5e38\u8fd4\u56de");
                finish();
                return;
            case "region_category_webview":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u5730\u533a\u5206\u7c7b\u9875\u9762\u8fdb\u5165\uff0c\u8fd4\u56de\u5230\u5730\u533a\u5206\u7c7b\u9875\u9762");
                returnToWebViewWithSavedUrl();
                return;
            case "mine_recommend":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u6211\u7684\u9875\u9762\u7504\u9009\u63a8\u8350\u8fdb\u5165\uff0c\u8fd4\u56de\u5230\u6211\u7684\u9875\u9762");
                returnToMineTab();
                return;
            case "product_review":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u5546\u54c1\u8bc4\u4ef7\u9875\u9762\u8fdb\u5165\uff0c\u6b63\u5e38\u8fd4\u56de");
                finish();
                return;
            case "cart":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u8d2d\u7269\u8f66\u8fdb\u5165\uff0c\u8fd4\u56de\u5230\u8d2d\u7269\u8f66\u9875\u9762");
                returnToCartTab();
                return;
            case "home_webview":
                returnToWebViewWithSavedUrl();
                return;
            case "history":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u5386\u53f2\u8bb0\u5f55\u9875\u9762\u8fdb\u5165\uff0c\u6b63\u5e38\u8fd4\u56de");
                finish();
                return;
            case "point_mall":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u79ef\u5206\u5546\u57ce\u8fdb\u5165\uff0c\u6b63\u5e38\u8fd4\u56de");
                finish();
                return;
            case "store_webview":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u5e97\u94fa\u9875\u9762\u8fdb\u5165\uff0c\u8fd4\u56de\u5230\u5e97\u94fa\u9875\u9762");
                returnToWebViewWithSavedUrl();
                return;
            case "subject_webview":
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u4ece\u4e13\u9898\u9875\u9762\u8fdb\u5165\uff0c\u8fd4\u56de\u5230\u4e13\u9898\u9875\u9762");
                returnToWebViewWithSavedUrl();
                return;
            default:
                com.bumptech.glide.e_2.o("ProductDetailActivity",
                        "handleBackPressed: \u6b63\u5e38\u8fd4\u56de\u903b\u8f91");
                finish();
                return;
        }
    }

    /**
     * Returns true when any feature text contains a fixed substring. A null or empty list, or
     * features with null text, give false.
     */
    private boolean hasPickupFeature(List<ProductDetail.GoodsFeature> features) {
        if (features != null && !features.isEmpty()) {
            for (ProductDetail.GoodsFeature feature : features) {
                if (feature.getFeature() != null && feature.getFeature().contains("\u5730\u5740\u81ea\u63d0")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The overlay exists only after showCouponDialog has built the sheet, so before then this does
     * nothing.
     */
    void hideCouponLoading() {
        if (couponLoadingOverlay != null) {
            couponLoadingOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Despite the name, it starts no request; it only writes the no-review text.
     */
    public static void dispatchFetchReviewCountRetry(ProductDetailActivity activity) {
        activity.showNoReviewText();
    }

    /**
     * updateUI declares checked exceptions. rethrow lets them leave this bridge unchanged, without
     * wrapping and without a throws clause.
     */
    public static void dispatchUpdateUI(ProductDetailActivity activity, ProductDetail detail) {
        try {
            activity.updateUI(detail);
        } catch (Throwable thrown) {
            // rethrow never returns. The throw keyword here only satisfies the compiler's flow
            // analysis.
            throw rethrow(thrown);
        }
    }

    /**
     * 初始化优惠券相关视图
     */
    private void initCouponViews() {
        cardCouponActivity = findViewById(2131296446);
        tvCouponEntry = findViewById(2131297329);
        couponAdapter = new StoreCouponAdapter(couponList);
        couponAdapter.setOnCouponClickListener(new StoreCouponAdapter.OnCouponClickListener() {
            @Override
            public void onReceiveClick(StoreCoupon coupon) {
                ProductDetailActivity.this.receiveCoupon(coupon);
            }
        });
    }

    /**
     * 初始化店铺推荐相关的视图
     */
    private void initShopRecommendationViews() {
        // 如果已经初始化，则跳过
        if (cardShopRecommendation != null && rvShopRecommendations != null) {
            return;
        }

        try {
            // 初始化所有视图
            cardShopRecommendation = findViewById(R.id.download_card);
            rvShopRecommendations = findViewById(R.id.rv_img_recipe_list);
            tvViewMore = findViewById(R.id.tv_view_more);

            com.bumptech.glide.e_2.o("ProductDetailActivity", "直接从父布局中查找店铺推荐组件 - 状态: " +
                    "cardShopRecommendation=" + (cardShopRecommendation != null) + ", " +
                    "rvShopRecommendations=" + (rvShopRecommendations != null));

            // 验证视图是否成功获取
            if (cardShopRecommendation == null || rvShopRecommendations == null) {
                Log.e("ProductDetailActivity", "无法找到店铺推荐组件，可能是布局未完全加载");
                return;
            }
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "初始化店铺推荐组件时出错", e);
        }
    }


    /**
     * 初始化规格选择弹窗
     */
    private void initSpecDialog() {
        specDialog = new BottomSheetDialog(this);
        specDialogView = LayoutInflater.from(this).inflate(2131492978, null);
        specDialog.setContentView(specDialogView);
        // Expanding on show makes the sheet open at full height instead of the default collapsed
        // peek.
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
        if (btnConfirm != null) {
            btnConfirm.setVisibility(View.GONE);
        }
        View closeButton = specDialogView.findViewById(2131296684);
        if (closeButton != null) {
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
    
    /**
     * Must run after setContentView and before any data arrives, because the network callbacks
     * write straight into these fields. The back, share, favourite, store, cart, add-to-cart,
     * buy-now, flash-sale processing and all-reviews views are used without null checks, so the
     * layout has to contain them. The price banner must exist too, since its flash-sale layout is
     * read here.
     */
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
                // The runnable reposts itself before each update, so the update's stopCountDown
                // at zero removes the next tick. Posting it a second time without removing it
                // would make the countdown tick twice per second.
                countDownHandler.postDelayed(this, 1000L); // 每秒更新一次
                ProductDetailActivity.dispatchUpdateCountDown(ProductDetailActivity.this);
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
    void buildAndDeliverShareThumb(ShareThumbCallback callback) {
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
    void onLegacyStoreClick(View view) {
        if (storeId != null) {
            Intent intent = new Intent(this, NormalStoreActivity.class);
            intent.putExtra("store_id", storeId);
            startActivity(intent);
        } else {
            Toast.makeText(this, "无法获取店铺信息", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * navigateToProductReviews compares the review label against this exact text, so any change to
     * the wording has to be made in both places.
     */
    void showNoReviewText() {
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
                // The expanded state sets the opening height. The peek height is where the sheet
                // settles if the user drags it down without dismissing it.
                behavior.setPeekHeight(dpToPx(500), true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }
    
    /**
     * 关闭规格弹窗点击事件处理方法
     */
    void dismissSpecDialog(View view) {
        specDialog.dismiss();
    }
    
    /**
     * 减少数量点击事件处理方法
     */
    void decreaseDialogQuantity(View view) {
        updateDialogQuantity(false);
    }
    
    /**
     * 增加数量点击事件处理方法
     */
    void increaseDialogQuantity(View view) {
        updateDialogQuantity(true);
    }
    
    /**
     * 加入购物车点击事件处理方法
     */
    void onAddToCartDialogClick(View view) {
        performAddToCart();
        specDialog.dismiss();
    }
    
    /**
     * 立即购买点击事件处理方法
     */
    void onBuyNowDialogClick(View view) {
        // As with the cart action, the sheet closes whatever the outcome of performBuyNow.
        performBuyNow();
        specDialog.dismiss();
    }
    
    void onBackClick(View view) {
        handleBackPressed();
    }
    
    void onShareClick(View view) {
        shareProduct();
    }
    
    void onReviewsClick(View view) {
        navigateToProductReviews();
    }
    
    /**
     * Same routing as onStoreClick. An empty store id, for example before the details have loaded,
     * makes the click do nothing.
     */
    void onStoreInfoClick(View view) {
        if (!TextUtils.isEmpty(storeId)) {
            StoreRouter.checkStoreType(this, storeId);
        }
    }
    
    void onCouponEntryClick(View view) {
        showCouponDialog();
    }
    
    void onFavoriteClick(View view) {
        toggleFavorite();
    }

    
    void onStoreClick(View view) {
        if (!TextUtils.isEmpty(storeId)) {
            StoreRouter.checkStoreType(this, storeId);
        }
    }
    
    /**
     * "cart" shows only the sheet's add-to-cart button, "buy" only its buy-now button, and null
     * (from onSpecDialogClick) shows both. A flash sale can override this in showSpecDialog.
     */
    void onAddToCartClick(View view) {
        showSpecDialog("cart");
    }
    
    void onBuyNowClick(View view) {
        showSpecDialog("buy");
    }
    
    void onBuyNowFromBannerClick(View view) {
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
    void resetCouponSection() {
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
    private static void onLoginCancelClick(AlertDialog dialog, View view) {
        dialog.dismiss();
    }
    
    /**
     * 登录对话框确认按钮点击事件处理方法
     * @param dialog 登录确认对话框
     * @param view View
     */
    void onLoginConfirmClick(AlertDialog dialog, View view) {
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
        if (hasUserName) {
            // 获取微信API实例
            IWXAPI api = WeChatMiniProgramLauncher.getApi(ProductDetailActivity.this, appId);
            // This asks the WeChat SDK directly. It is a second check next to the package lookup
            // that shareProduct already did.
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
                // The current time in milliseconds is the transaction id that pairs the SDK's
                // later response with this request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // WXSceneSession sends the card to a chat, not to moments or favourites.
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
        if (authInfo == null) {
            updateCartBadge(0);
            return;
        }
        
        String random = authInfo.random;
        String apiPath = "/v3/business/front/cart/cartList";
        // access-check is derived from random and the bare path, which has no query string.
        String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
        
        // 获取基础URL
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        if (TextUtils.isEmpty(baseUrl)) {
            updateCartBadge(0);
            return;
        }
        
        Request.Builder reqBuilder = AppLog.newRequestBuilder(
                UrlUtils.join(baseUrl, "/v3/business/front/cart/cartList"),
                "accept", "*/*",
                "accept-language", "zh-CN,zh;q=0.9");
        AppLog.appendHeader(new StringBuilder("Bearer "), authInfo.accessToken, reqBuilder, "authorization");
        reqBuilder.addHeader("access-check", accessCheck);
        reqBuilder.addHeader("random", random);
        reqBuilder.get();
        Request request = reqBuilder.build();
        
        client.newCall(request).enqueue(new CartListCallback(this));
    }

    
    /**
     * 加载优惠券列表
     */
    private void loadCouponList(final boolean showDialog) {
        if (TextUtils.isEmpty(storeId)) {
            // 无可用优惠券 - 隐藏优惠券入口卡片
            if (swipeRefreshCoupons != null) {
                swipeRefreshCoupons.setRefreshing(false);
            }
            // The handling for an empty store id is posted to the UI thread, so it runs after this
            // method has returned.
            runOnUiThread(new ProductDetailRunnable(this, 0));
            return;
        }
        
        // 显示加载状态
        showCouponLoading();
        
        // 获取认证信息
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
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
        Request.Builder reqBuilder = AppLog.newRequestBuilder(
                UrlUtils.join(baseUrl, apiPath),
                "accept", "*/*",
                "accept-language", "zh-CN,zh;q=0.9");
        AppLog.appendHeader(new StringBuilder("Bearer "), authInfo.accessToken, reqBuilder, "authorization");
        reqBuilder.addHeader("access-check", accessCheck);
        reqBuilder.addHeader("random", random);
        reqBuilder.get();
        Request request = reqBuilder.build();
        
        client.newCall(request).enqueue(new CouponListCallback(this));
    }


    /**
     * 从指定URL加载图片并返回字节数组
     */
    private byte[] loadImageFromUrl(String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return null;
        }


        try {
            // 处理相对路径，如果URL不是以http开头，则与基础URL拼接
            String fullUrl = imageUrl;
            if (!imageUrl.startsWith("http")) {
                String baseUrl = Config.getInstance().getEnvProperty("base.url");
                if (baseUrl != null && !baseUrl.isEmpty()) {
                    // 确保拼接时有正确的斜杠
                    if (imageUrl.startsWith("/")) {
                        fullUrl = baseUrl + imageUrl;
                    } else {
                        fullUrl = baseUrl + "/" + imageUrl;
                    }
                }
            }

            Request.Builder builder = new Request.Builder();

            builder.url(fullUrl);

            Request request = builder.build();



            // 发送请求并获取响应
            Response response = client.newCall(request).execute();

            // Decoding first means a non-image reply, such as an error page, returns null instead
            // of a corrupt thumbnail.
            if (response.isSuccessful() && response.body() != null) {
                // 将响应转换为字节数组
                byte[] imageData = response.body().bytes();

                // 验证图片数据是否有效
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                if (bitmap != null) {
                    return compressBitmapToBytes(bitmap);
                }
            }

        } catch (Exception e) {
            Log.w("ProductDetailActivity", "加载商品图片失败: " + imageUrl, e);
        }
        return null;
    }

    /**
     * Loads the goods details and drives the whole page. On success the parsed data becomes
     * productDetail and updateUI runs on the UI thread. A network failure, an unsuccessful
     * business result or a parse error finishes the activity, while a non-2xx status or an empty
     * body only shows a toast and leaves the page empty. updateCountDown also calls this to reload
     * when a countdown ends.
     */
    private void loadProductData(String goodsId) {
        this.goodsId = goodsId;

        // 获取前一个页面传递的参数
        String productId = getIntent().getStringExtra("productId");
        String source = getIntent().getStringExtra("source");
        String distributeId = getIntent().getStringExtra("distributeId");

        // 构建API参数路径，保持原始顺序
        String apiPath = "/v3/goods/front/goods/details?" +
                         "goodsId=" + goodsId +
                         "&productId=" + (productId != null ? productId : "") +
                         "&distributeId=" + (distributeId != null ? distributeId : "") +
                         "&source=" + (source != null ? source : "3");

        com.bumptech.glide.e_2.o("ProductDetailActivity", "loadProductData - 构建API参数: goodsId=" + goodsId +
              ", productId=" + productId +
              ", source=" + source +
              ", distributeId=" + distributeId);

        // 构建完整URL
        baseUrl = Config.getInstance().getEnvProperty("base.url");
        String url = baseUrl + apiPath;

        Log.d("ProductDetailActivity", "店铺推荐数据 - 请求URL: " + url);

        // 获取认证信息
        SharedPreferences loginPrefs = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = loginPrefs.getString("authInfo", "");
        String access_token = "";
        String random = "";

        if (!authInfo.isEmpty()) {
            try {
                com.google.gson.JsonObject authJson = JsonParser.parseString(authInfo).getAsJsonObject();
                if (authJson.has("access_token")) {
                    access_token = authJson.get("access_token").getAsString();
                }
                if (authJson.has("random")) {
                    random = authJson.get("random").getAsString();
                }
                com.bumptech.glide.e_2.o("ProductDetailActivity", "获取认证信息成功 - token存在: " + !access_token.isEmpty() +
                      ", random存在: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e("ProductDetailActivity", "解析authInfo失败", e);
            }
        } else {
            com.bumptech.glide.e_2.o("ProductDetailActivity", "未找到认证信息");
        }

        // 构建请求
        Request.Builder builder = AppLog.newRequest(url,
            "accept", "*/*",
            "accept-language", "zh-CN,zh;q=0.9");

        // 通用请求头
        builder.header("content-type", "application/x-www-form-urlencoded;charset=utf8");

        // 如果均不为空，则说明用户已登录
        if (!access_token.isEmpty() && !random.isEmpty()) {
            // 构建ACCESS-CHECK
            String accessCheck = CipherUtils.buildAccessCheck(random, apiPath);
            builder.header("access-check", accessCheck);
            builder.header("authorization", "Bearer " + access_token);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "已登录用户，设置完整认证头");
        } else {
            // 未登录用户也需要传递authorization头，但为空
            builder.header("authorization", "Bearer");
            com.bumptech.glide.e_2.o("ProductDetailActivity", "未登录用户，设置空Bearer token");
        }

        builder.get();
        Request request = builder.build();

        // 发送网络请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    Toast.makeText(ProductDetailActivity.this, "加载商品信息失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    // 显示错误提示或返回上一页
                    finish();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body on this worker thread, before the result is
                // handed to the UI thread.
                String responseBody = response.body().string();
                Log.d("ProductDetailActivity", "店铺推荐数据 - HTTP响应状态码: " + response.code());
                Log.d("ProductDetailActivity", "店铺推荐数据 - 响应内容: " + (responseBody.length() > 2000 ? responseBody.substring(0, 2000) + "..." : responseBody));

                // 判断是否成功
                if (!response.isSuccessful() || TextUtils.isEmpty(responseBody)) {
                    com.bumptech.glide.e_2.o("ProductDetailActivity", "商品列表API请求失败，HTTP状态码: " + response.code());
                    runOnUiThread(() -> {
                        Toast.makeText(ProductDetailActivity.this, "商品列表加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                // 切换到主线程更新UI
                runOnUiThread(() -> {
                    try {
                        Gson gson = new Gson();
                        ProductDetailBaseResponse baseResponse = gson.fromJson(responseBody, ProductDetailBaseResponse.class);

                        if (baseResponse != null && baseResponse.isSuccess() && baseResponse.getData() != null) {
                            // 保存完整的商品详情数据
                            productDetail = baseResponse.getData();

                            // 预加载店铺logo
                            if (productDetail.getStoreInf() != null &&
                                productDetail.getStoreInf().getStoreLogo() != null &&
                                !productDetail.getStoreInf().getStoreLogo().isEmpty()) {

                                String logoUrl = productDetail.getStoreInf().getStoreLogo();
                                // 加载店铺logo
                                StoreLogoLoader.loadStoreLogo(ProductDetailActivity.this, logoUrl);
                            }

                            // 更新UI显示商品信息
                            updateUI(productDetail);

                            // 记录成功加载
                            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品详情加载成功: goodsId=" + productDetail.getGoodsId() +
                                  ", goodsName=" + productDetail.getGoodsName());


                        } else {
                            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品详情API返回失败: " +
                                  (baseResponse != null ? baseResponse.getMessage() : "未知错误"));
                            Toast.makeText(ProductDetailActivity.this, "商品信息加载失败: " +
                                    (baseResponse != null ? baseResponse.getMessage() : "未知错误"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        Log.e("ProductDetailActivity", "解析商品详情数据失败", e);
                        com.bumptech.glide.e_2.o("ProductDetailActivity", "商品数据解析错误: " + e.getMessage());
                        Toast.makeText(ProductDetailActivity.this, "商品数据解析错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Brings MainActivity forward on its cart tab with CLEAR_TOP and SINGLE_TOP. It does not call
     * finish itself, although CLEAR_TOP removes activities above an existing MainActivity in the
     * task.
     */
    private void navigateToCart() {
        try {
            // 创建跳转到购物车的Intent
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("selected_tab", "cart"); // 传递购物车标识
            // The tab id comes from MainActivity.tabIdFor here, while the home and mine helpers
            // pass resource ids directly.
            intent.putExtra("navigation_item_id", MainActivity.tabIdFor("cart"));

            // 跳转到MainActivity并指定要切换到购物车页面
            startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(this, "跳转购物车失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 导航到商品评论页面
     */
    private void navigateToProductReviews() {
        // 检查tvReviewCount是否显示"暂无评价"
        if (tvReviewCount != null && "暂无评价".equals(tvReviewCount.getText().toString())) {
            Toast.makeText(this, "暂无评价", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (productDetail != null && productDetail.getDefaultProduct() != null) {
            String productId = String.valueOf(productDetail.getDefaultProduct().getProductId());
            if (!TextUtils.isEmpty(productId)) {
                ProductReviewActivity.start(this, productId);
            } else {
                Toast.makeText(this, "商品信息不完整", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "商品信息不完整", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Adds the current SKU to the cart after three checks in order. The user must be logged in
     * (otherwise the login prompt appears), the page's add-to-cart button must be visible (goods
     * types that hide it are refused even from the sheet), and the details must be loaded.
     * CartUtils.getCartBlockReason may refuse with a message; otherwise CartUtils.addToCart gets
     * currentQuantity and this activity as the success callback.
     */
    private void performAddToCart() {
        if (!AuthUtils.isLoggedIn(this)) {
            showLoginConfirmDialog();
            return;
        }
        // 检查按钮是否可见
        if (btnAddToCart.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, "此商品不支持加入购物车", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查商品详情是否已加载
        if (productDetail == null) {
            Toast.makeText(this, "商品数据加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            RecommendGood good = new RecommendGood();
            good.setGoodsId(productDetail.getGoodsId());
            good.setGoodsName(productDetail.getGoodsName());
            if (productDetail.getCurrentProduct() != null) {
                good.setGoodsPrice(productDetail.getCurrentProduct().getProductPrice());
                if (productDetail.getCurrentProduct().getGoodsPics() != null && !productDetail.getCurrentProduct().getGoodsPics().isEmpty()) {
                    good.setGoodsImage(productDetail.getCurrentProduct().getGoodsPics().get(0));
                }
            }
            if (productDetail.getStoreInf() != null) {
                try {
                    good.setStoreId(productDetail.getStoreInf().getStoreId());
                    good.setStoreName(productDetail.getStoreInf().getStoreName());
                } catch (NumberFormatException e) {
                    Log.e("ProductDetailActivity", "店铺ID转换失败: " + productDetail.getStoreInf().getStoreId(), e);
                    good.setStoreId(0); // 设置默认值
                }
            }
            good.setGoodsType(productDetail.getGoodsType());
            // The selected SKU (current product) is added. The goodsId fallback applies when pid is
            // empty, for example when there is no product at all.
            String pid = productDetail.getCurrentProduct() != null ? String.valueOf(productDetail.getCurrentProduct().getProductId()) : "";
            // 如果productId为空，使用goodsId作为默认的productId
            good.setDefaultProductId(TextUtils.isEmpty(pid) ? productDetail.getGoodsId() : pid);

            // 检查是否可以加入购物车
            String blockReason = CartUtils.getCartBlockReason(good);
            if (blockReason != null) {
                Toast.makeText(this, blockReason, Toast.LENGTH_SHORT).show();
                return;
            }

            // 加入购物车
            CartUtils.addToCart(this, good, currentQuantity, this);
        } catch (Exception e) {
            Toast.makeText(this, "加入购物车失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the order confirmation screen for the current SKU and currentQuantity. It needs login,
     * loaded details and a current product; without a current product it shows a toast and stops.
     * Flash-sale goods also carry the activity id, price and purchase limit, and the store id and
     * name are added when known.
     */
    private void performBuyNow() {
        if (!AuthUtils.isLoggedIn(this)) {
            showLoginConfirmDialog();
            return;
        }

        // 检查商品数据是否已加载
        if (productDetail == null) {
            Toast.makeText(this, "商品数据加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            // 创建立即购买Intent，跳转到OrderConfirmActivity
            Intent intent = new Intent(this, OrderConfirmActivity.class);
            intent.putExtra("goodsId", productDetail.getGoodsId());
            intent.putExtra("goodsName", productDetail.getGoodsName());
            intent.putExtra("quantity", currentQuantity);

            // 添加商品规格信息
            ProductDetail.Product currentProduct = productDetail.getCurrentProduct();
            if (currentProduct != null) {
                intent.putExtra("productId", String.valueOf(currentProduct.getProductId()));
                com.bumptech.glide.e_2.o("ProductDetailActivity", "performBuyNow: 传递productId=" + currentProduct.getProductId() + ", specValues=" + currentProduct.getGetSpecValues());
                
                // 传递选中的规格信息
                if (!selectedSpecs.isEmpty()) {
                    // Ids are joined in selectedSpecs order, so picks 507 then 12 give 507,12.
                    StringBuilder specValueIds = new StringBuilder();
                    for (ProductDetail.ProductSpecItem spec : selectedSpecs) {
                        if (specValueIds.length() > 0) {
                            specValueIds.append(",");
                        }
                        specValueIds.append(spec.getSpecValueId());
                    }
                    intent.putExtra("specValueIds", specValueIds.toString());
                }
                
                // 添加商品价格、图片等信息
                intent.putExtra("goodsPrice", currentProduct.getProductPrice());
                if (currentProduct.getGoodsPics() != null && !currentProduct.getGoodsPics().isEmpty()) {
                    intent.putExtra("goodsImage", currentProduct.getGoodsPics().get(0));
                }
                
                // 检查是否为秒杀商品
                if (productDetail.isFlashSale()) {
                    intent.putExtra("promotionType", "flash-sale");
                    ProductDetail.PromotionActivityInfo activityInfo = productDetail.getPromotionActivityInfo();
                    if (activityInfo != null) {
                        intent.putExtra("activityId", activityInfo.getActivityId());
                        intent.putExtra("activityPrice", activityInfo.getActivityPrice());
                        intent.putExtra("limitBuyNum", activityInfo.getLimitBuyNum());
                    }
                    com.bumptech.glide.e_2.o("ProductDetailActivity", "performBuyNow: 添加秒杀参数 - promotionType=flash-sale, activityId=" + (activityInfo != null ? activityInfo.getActivityId() : null));
                }
                
                // 添加店铺信息
                if (productDetail.getStoreInf() != null) {
                    intent.putExtra("storeId", productDetail.getStoreInf().getStoreId());
                    intent.putExtra("storeName", productDetail.getStoreInf().getStoreName());
                }
            } else {
                com.bumptech.glide.e_2.s("ProductDetailActivity", "performBuyNow: currentProduct为null，无法获取productId");
                Toast.makeText(this, "请选择要购买的商品", Toast.LENGTH_SHORT).show();
                return;
            }

            startActivity(intent);

        } catch (Exception e) {
            Log.e("ProductDetailActivity", "立即购买失败", e);
            Toast.makeText(this, "立即购买失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the sheet's chips in the backend's spec order and reselects the values of the
     * current product, or of the default product when there is no current one. selectedSpecs is
     * cleared first, so any earlier choice in the sheet is replaced by what the product says.
     * Groups with no values are left out entirely.
     */
    private void populateSpecOptions() {
        com.bumptech.glide.e_2.o("ProductDetailActivity", "populateSpecOptions() 开始执行");

        if (productDetail == null || specContainer == null) {
            com.bumptech.glide.e_2.o("ProductDetailActivity", "productDetail或specContainer为空，退出");
            return;
        }

        // 清空现有内容
        specContainer.removeAllViews();
        selectedSpecs.clear();

        // Without specs, both the container and selectedSpecs are left empty.
        if (productDetail.getSpecs() == null || productDetail.getSpecs().isEmpty()) {
            return;
        }

        // 详细分析规格数据
                        com.bumptech.glide.e_2.o("ProductDetailActivity", "=== 规格数据分析 ===");
        com.bumptech.glide.e_2.o("ProductDetailActivity", "规格组总数: " + productDetail.getSpecs().size());

        for (int i = 0; i < productDetail.getSpecs().size(); i++) {
            ProductDetail.Spec spec = productDetail.getSpecs().get(i);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "规格组[" + i + "] - ID: " + spec.getSpecId() +
                     ", 名称: " + spec.getSpecName());

            if (spec.getSpecValueList() != null) {
                com.bumptech.glide.e_2.o("ProductDetailActivity", "  规格值数量: " + spec.getSpecValueList().size());
                for (int j = 0; j < spec.getSpecValueList().size(); j++) {
                    ProductDetail.SpecValue specValue = spec.getSpecValueList().get(j);
                    com.bumptech.glide.e_2.o("ProductDetailActivity", "    规格值[" + j + "] - ID: " + specValue.getSpecValueId() +
                             ", 值: " + specValue.getSpecValue());
                }
            } else {
                com.bumptech.glide.e_2.o("ProductDetailActivity", "  规格值列表为空");
            }
        }
        com.bumptech.glide.e_2.o("ProductDetailActivity", "=== 规格数据分析结束 ===");

        // 获取用户选择的规格信息
        ProductDetail.Product currentProduct = productDetail.getCurrentProduct();
        if (currentProduct == null) {
            // 如果没有当前规格，使用默认规格
            currentProduct = productDetail.getDefaultProduct();
        }

        // 解析当前规格的specValueIds（逗号分隔）
        String specValueIdsStr = "";

        if (currentProduct != null) {
            // 优先使用specValueIds字段，如果没有则使用getSpecValueIds字段
            if (currentProduct.getSpecValueIds() != null) {
                // specValueIds takes precedence over getSpecValueIds; when both are null the empty
                // string stays.
                specValueIdsStr = currentProduct.getSpecValueIds();
            } else if (currentProduct.getGetSpecValueIds() != null) {
                specValueIdsStr = currentProduct.getGetSpecValueIds();
            }
        }

        // Splitting an empty string yields one empty entry, which matches no id, so nothing is
        // preselected.
        String[] specValueIds = specValueIdsStr.split(",");

        // 直接处理规格数据，保持后端原始顺序
        List<ProductDetail.Spec> orderedSpecs = new ArrayList<>();
        for (ProductDetail.Spec spec : productDetail.getSpecs()) {
            orderedSpecs.add(spec);
            // 保持后端原始规格名称，不进行硬编码映射
            com.bumptech.glide.e_2.o("ProductDetailActivity", "添加规格组: " + spec.getSpecName() + " (保持后端原始名称)");
        }

        // 为每个规格组创建选项，保持后端原始顺序
        for (ProductDetail.Spec spec : orderedSpecs) {

            // 创建该规格组的选项列表
            List<ProductDetail.ProductSpecItem> specList = new ArrayList<>();

            if (spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                for (ProductDetail.SpecValue specValue : spec.getSpecValueList()) {
                    // 直接使用规格值的原始顺序，不进行预处理

                    ProductDetail.ProductSpecItem specItem = new ProductDetail.ProductSpecItem();
                    specItem.setSpecId(spec.getSpecId());
                    specItem.setSpecName(spec.getSpecName());
                    specItem.setSpecValueId(specValue.getSpecValueId());
                    specItem.setSpecValue(specValue.getSpecValue());

                    specList.add(specItem);

                    // 检查是否是当前选中的规格
                    for (String selectedId : specValueIds) {
                        // Entries are trimmed, so "12, 507" still selects 507. The break adds each
                        // value at most once.
                        if (String.valueOf(specValue.getSpecValueId()).equals(selectedId.trim())) {
                            selectedSpecs.add(specItem);
                            break;
                        }
                    }
                }
            }

            // 只有在有选项时才添加规格组UI
            if (!specList.isEmpty()) {
                addSpecGroup(spec.getSpecName(), specList, specContainer);
            }
        }

    }

    /**
     * 处理商品详情HTML内容，替换图片地址并添加样式.
     */
    private String processDetailHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return html;
        }
        
        try {
            // 获取当前环境
            String env = Config.getInstance().getEnvProperty("env");
            String envSuffix = env.equals("test") ? ".test" : "";
            
            // 获取图片代理端口
            String imageProxyPorts = Config.getInstance().getEnvProperty("image.proxy.ports" + envSuffix);
            String[] ports = imageProxyPorts.split(",");
            
            // 获取基础URL
            String baseUrlStr = Config.getInstance().getEnvProperty("base.url" + envSuffix);
            URL baseUrl = new URL(baseUrlStr);
            String proxyBaseUrl = baseUrl.getProtocol() + "://" + baseUrl.getHost();
            
            // 选择第一个端口
            String selectedPort = ports[0];
            
            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品详情图片处理配置: env=" + env + ", proxyHost=" + proxyBaseUrl + ", port=" + selectedPort);
            
            // 处理HTML中的图片URL
            // 匹配 <img src="/images/..." 格式的图片标签
            Pattern pattern = Pattern.compile("<img\\s+src=\"(/images/[^\"]+)\"");
            Matcher matcher = pattern.matcher(html);
            StringBuffer buffer = new StringBuffer();
            
            while (matcher.find()) {
                String relativeUrl = matcher.group(1);
                // 去掉开头的斜杠
                if (relativeUrl.startsWith("/")) {
                    relativeUrl = relativeUrl.substring(1);
                }
                
                // 构建完整的图片URL
                String fullImageUrl = proxyBaseUrl + ":" + selectedPort + "/" + relativeUrl + "?port=" + selectedPort;
                
                // 替换img标签的src属性
                matcher.appendReplacement(buffer, "<img src=\"" + fullImageUrl + "\"");
            }
            // appendTail copies whatever follows the last match, so text after the final image is
            // kept.
            matcher.appendTail(buffer);
            
            // 添加HTML头部，设置样式
            StringBuilder styledHtml = new StringBuilder();
            styledHtml.append("<html><head><style>");
            styledHtml.append("body { margin: 0; padding: 0; }");
            styledHtml.append("img { max-width: 100%; height: auto; display: block; margin: 0; }");
            styledHtml.append("</style></head><body>");
            styledHtml.append(buffer.toString());
            styledHtml.append("</body></html>");
            String finalHtml = styledHtml.toString();
            
            return finalHtml;
            
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "处理商品详情HTML失败", e);
            // 返回原始HTML，确保不会因为处理失败而影响显示
            return html;
        }
    }


    /**
     * Derives the flash-sale status and countdown from the activity's start and end times and
     * picks the SKU to show. It then rebuilds the promotion manager and its UI. Goods without
     * promotion info return at once.
     */
    private void processFlashSaleActivity(ProductDetail productDetail) {
        if (productDetail.getPromotionActivityInfo() == null) {
            return;
        }

        ProductDetail.PromotionActivityInfo activityInfo = productDetail.getPromotionActivityInfo();
        long currentTime = System.currentTimeMillis();

        try {
            // Times are parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            if (activityInfo.getStartTime() != null && activityInfo.getEndTime() != null) {
                long startTime = dateFormat.parse(activityInfo.getStartTime()).getTime();
                long endTime = dateFormat.parse(activityInfo.getEndTime()).getTime();

                // Before the start the status is 0 and the countdown runs to the start. After the
                // end it is 2 with nothing to count. Otherwise it is 1 and the countdown runs to
                // the end. With now at 10:00:00 and a start at 10:30:00, the status is 0 and
                // countDownMillis is 1800000.
                if (currentTime < startTime) {
                    activityInfo.setStatus(0);
                    countDownMillis = startTime - currentTime;
                } else if (currentTime > endTime) {
                    activityInfo.setStatus(2);
                    countDownMillis = 0;
                } else {
                    activityInfo.setStatus(1);
                    countDownMillis = endTime - currentTime;
                }
            }

        } catch (Exception e) {
            Log.e("ProductDetailActivity", "解析活动时间失败", e);
        }

        
        if (productDetail.getAllProducts() != null && !productDetail.getAllProducts().isEmpty()) {
            // For type 50, the first product flagged as an activity product becomes the actual
            // product. Otherwise the default product is used if no actual product is set yet.
            if (activityInfo.getType() == 50) {
                Iterator<ProductDetail.Product> iterator = productDetail.getAllProducts().iterator();
                while (iterator.hasNext()) {
                    ProductDetail.Product product = iterator.next();
                    if (product.isActivityProduct()) {
                        productDetail.setActualProductInfo(product);
                        break;
                    }
                }
            }
        }

        if (productDetail.getActualProductInfo() == null) {
            productDetail.setActualProductInfo(productDetail.getDefaultProduct());
        }

        // The manager must exist before updatePromotionUI, which chooses between promotion and
        // normal buttons by whether the manager is null.
        createPromotionManager(productDetail);
        updatePromotionUI(productDetail);

        com.bumptech.glide.e_2.o("ProductDetailActivity", "秒杀活动处理完成 - 类型: " + activityInfo.getType() + ", 状态: " + activityInfo.getStatus());
    }

    // Static entry points used by the listener classes of this screen.
    public static void invokeLoadCouponListUiTask(ProductDetailActivity activity) {
        activity.hideCardCouponActivity();
    }

    /**
     * Only dismisses the dialog; it does not open the login screen.
     */
    public static void invokeLoginDialogButtonClick(AlertDialog dialog, View view) {
        onLoginCancelClick(dialog, view);
    }

    
    /**
     * Claims one coupon with a signed POST that has an empty body; without login the login screen
     * opens. Only the HTTP status decides success, and the response body is not read. A success
     * reloads the coupon list so each row's received state is refreshed. couponId 42 gives
     * /v3/promotion/front/coupon/receiveCoupon?couponId=42, which is also the access-check input.
     */
    private void receiveCoupon(StoreCoupon coupon) {
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        
        showCouponLoading();

        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            hideCouponLoading();
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        String apiPath = String.format("%s?couponId=%d",
                "/v3/promotion/front/coupon/receiveCoupon",
                coupon.getCouponId());

        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        if (TextUtils.isEmpty(baseUrl)) {
            hideCouponLoading();
            Toast.makeText(this, "服务器地址配置错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String fullUrl = UrlUtils.concat(baseUrl, apiPath);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(fullUrl);
        requestBuilder.post(Util.EMPTY_REQUEST);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("authorization", "Bearer " + authInfo.accessToken);
        requestBuilder.addHeader("access-check", accessCheck);
        requestBuilder.addHeader("random", authInfo.random);
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        Request request = requestBuilder.build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    
                    hideCouponLoading();

                    Log.e("ProductDetailActivity", "领取网络请求失败", e);
                    Toast.makeText(ProductDetailActivity.this,
                            "网络请求失败", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status is read on the worker thread and captured, so the UI-thread lambda
                // never touches the response.
                boolean successful = response.isSuccessful();
                int code = response.code();
                runOnUiThread(() -> {
                    
                    hideCouponLoading();

                    if (successful) {
                        Toast.makeText(ProductDetailActivity.this,
                                "领取成功", Toast.LENGTH_SHORT).show();
                        loadCouponList(false);
                    } else {
                        Log.e("ProductDetailActivity", "领取失败: " + code);
                        Toast.makeText(ProductDetailActivity.this,
                                "领取失败: " + code, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }


    /**
     * Switches MainActivity to its cart tab and finishes this screen, so pressing back there does
     * not return here.
     */
    private void returnToCartTab() {
        Intent intent = new Intent(this, com.calsafen.app.MainActivity.class);
        intent.putExtra("selected_tab", "cart");
        intent.putExtra("navigation_item_id", com.calsafen.app.MainActivity.tabIdFor("cart"));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void returnToHomeTab() {
        Intent intent = new Intent(this, com.calsafen.app.MainActivity.class);
        intent.putExtra("selected_tab", "home");
        intent.putExtra("navigation_item_id", R.id.navigation_home);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Fallback used when restoring the saved web page fails. It opens the home tab without a URL.
     */
    private void returnToMainActivityHome() {
        Intent intent = new Intent(this, com.calsafen.app.MainActivity.class);
        intent.putExtra("selected_tab", "home");
        intent.putExtra("navigation_item_id", R.id.navigation_home);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    private void returnToMineTab() {
        Intent intent = new Intent(this, com.calsafen.app.MainActivity.class);
        intent.putExtra("selected_tab", "mine");
        intent.putExtra("navigation_item_id", R.id.navigation_mine);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 返回到WebView并恢复保存的URL
     */
    private void returnToWebViewWithSavedUrl() {
        try {
            
            SharedPreferences prefs = getSharedPreferences("webview_state", MODE_PRIVATE);
            String savedUrl = prefs.getString("before_product_detail_url", "#/");

            com.bumptech.glide.e_2.o("ProductDetailActivity", "returnToWebViewWithSavedUrl: 恢复到保存的URL - " + savedUrl);

            Intent intent = new Intent(this, com.calsafen.app.MainActivity.class);
            intent.putExtra("selected_tab", "home");
            intent.putExtra("navigation_item_id", R.id.navigation_home);
            intent.putExtra("webview_url", savedUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();

            
            // finish only schedules the close, so this line still runs after it.
            prefs.edit().remove("before_product_detail_url").apply();
            com.bumptech.glide.e_2.o("ProductDetailActivity", "returnToWebViewWithSavedUrl: 已清除保存的URL");

        } catch (Exception e) {
            Log.e("ProductDetailActivity", "returnToWebViewWithSavedUrl: 恢复URL失败，使用默认返回", e);
            returnToMainActivityHome();
        }
    }

    
    /**
     * An enabled callback registered with this activity as its lifecycle owner takes over system
     * back presses and gestures, so they go through handleBackPressed instead of simply finishing.
     * It is removed automatically when the activity is destroyed.
     */
    private void setupBackPressedCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                com.bumptech.glide.e_2.o("ProductDetailActivity", "handleOnBackPressed: 系统返回键点击");
                ProductDetailActivity.this.handleBackPressed();
            };
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    
    /**
     * Hides the card when there are no labels. Otherwise it clears the container before adding one
     * check-marked text per label, so a reload does not duplicate them. The card and the container
     * must exist in the layout.
     */
    private void setupServiceLabels(ProductDetail productDetail) {
        
        if (productDetail.getServiceLabels() == null || productDetail.getServiceLabels().isEmpty()) {
            cardServiceLabels.setVisibility(View.GONE);
            return;
        }
        
        
        cardServiceLabels.setVisibility(View.VISIBLE);
        
        
        serviceLabelsContainer.removeAllViews();
        
        
        for (ProductDetail.ServiceLabel label : productDetail.getServiceLabels()) {
            TextView labelView = new TextView(this);
            labelView.setText("✓ " + label.getLabelName());
            labelView.setTextColor(getResources().getColor(R.color.success_color, null));
            labelView.setTextSize(12);
            labelView.setBackground(getResources().getDrawable(R.drawable.service_label_background, null));
            labelView.setPadding(0, 8, 16, 8);  
            
            
            ViewGroup.MarginLayoutParams params = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 8);  
            labelView.setLayoutParams(params);
            
            serviceLabelsContainer.addView(labelView);
        }
    }

    
    /**
     * Shares the goods. The mini-program path and the web fallback URL both carry goodsId and the
     * default product's id. With WeChat installed and a mini-program id configured, a thumbnail is
     * built in the background and the card is sent from its callback; otherwise plain text is
     * shared at once.
     */
    private void shareProduct() {
        
        if (productDetail == null) {
            Toast.makeText(this, "商品信息加载中，请稍后", Toast.LENGTH_SHORT).show();
            return;
        }

        
        String title = "【好物商城】" + productDetail.getGoodsName();
        String productId = productDetail.getDefaultProduct() != null ?
            String.valueOf(productDetail.getDefaultProduct().getProductId()) : "";

        
        String path = buildMiniProgramPath(goodsId, productId);

        
        String appId = Config.getInstance().getEnvProperty("wx.appid");
        String userName = Config.getInstance().getEnvProperty("wx.miniprogram.original.id");

        
        String h5HomeUrl = Config.getInstance().getEnvProperty("h5.home.url");
        // The separator depends on whether the home URL already has a query. A URL without one
        // gets ?goodsId=88&productId=1024&from=app_share appended.
        String webpageUrl = UrlBuilder.from(h5HomeUrl)
            .append(h5HomeUrl.contains("?") ? "&" : "?")
            .append("goodsId=")
            .append(goodsId != null ? goodsId : "")
            .append("&productId=")
            .append(productId)
            .append("&from=app_share")
            .toString();

        
        if (isWeChatInstalled() && userName != null && !userName.isEmpty()) {
            int miniprogramType = getWeChatMiniProgramType();

            buildShareThumbAsync(thumbData -> {
                
                sendWeChatMiniProgram(appId, userName, webpageUrl, path, title, miniprogramType, thumbData);
            });
        } else {
            fallbackToTextShare(title, webpageUrl);
        }
    }

    
    /**
     * Builds the coupon sheet on first use and reuses it afterwards. Each opening reloads the
     * coupons before showing, so the list is fresh every time.
     */
    private void showCouponDialog() {
        

        if (couponDialog == null) {
            couponDialog = new BottomSheetDialog(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_coupon_list, null);
            couponDialog.setContentView(dialogView);

            
            swipeRefreshCoupons = dialogView.findViewById(R.id.swipe_refresh_coupons);
            rvCoupons = dialogView.findViewById(R.id.rv_coupons);
            couponEmptyView = dialogView.findViewById(R.id.empty_view_coupons);
            couponLoadingOverlay = dialogView.findViewById(R.id.coupon_loading_overlay);

            
            rvCoupons.setLayoutManager(new LinearLayoutManager(this));
            rvCoupons.setAdapter(couponAdapter);
            
            
            swipeRefreshCoupons.setOnRefreshListener(new ProductLifecycleAction(0, this));
        }

        
        loadCouponList(false);
        couponDialog.show();
    }

    
    private void showCouponLoading() {
        if (couponLoadingOverlay != null) {
            couponLoadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    
    /**
     * A new dialog is created on every call. Its window background is made transparent so only the
     * inflated layout's own shape shows.
     */
    private void showLoginConfirmDialog() {
        
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_confirm, null, false);
        
        
        TextView btnYes = dialogView.findViewById(R.id.btnYes);
        TextView btnNo = dialogView.findViewById(R.id.btnNo);
        
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        builder.setCancelable(true);
        
        
        Dialog dialog = builder.create();
        
        
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        
        
        
        btnYes.setOnClickListener(new ProductSearchClickListener2(0, dialog));
        
        
        btnNo.setOnClickListener(new ProductRecommendClickListener(this, 1, dialog));
        
        
        dialog.show();
    }

    
    /**
     * Opens the spec sheet for a given action. For flash-sale goods, status 0 or 2 only shows a
     * toast, and any other status forces buy mode. While the sale is running (status 1) the cart
     * button is hidden and the buy label changes, whatever type was requested. The content is
     * refreshed every time, and the sheet is shown only if it is not already showing.
     */
    private void showSpecDialog(String dialogType) {
        
        if (productDetail != null && productDetail.isFlashSale()) {
            int flashSaleStatus = productDetail.getActivityStatus();
            
            if (flashSaleStatus == 0) {
                
                Toast.makeText(this, "活动未开始", Toast.LENGTH_SHORT).show();
                return;
            } else if (flashSaleStatus == 2) {
                
                Toast.makeText(this, "活动已结束", Toast.LENGTH_SHORT).show();
                return;
            } else {
                
                
                dialogType = "buy";
            }
        }
        
        
        if (btnAddToCartDialog != null && btnBuyNowDialog != null) {
            
            if ("cart".equals(dialogType)) {
                
                btnAddToCartDialog.setVisibility(View.VISIBLE);
                btnBuyNowDialog.setVisibility(View.GONE);
            } else if ("buy".equals(dialogType)) {
                
                btnAddToCartDialog.setVisibility(View.GONE);
                btnBuyNowDialog.setVisibility(View.VISIBLE);
            } else {
                
                btnAddToCartDialog.setVisibility(View.VISIBLE);
                btnBuyNowDialog.setVisibility(View.VISIBLE);
            }
            
            
            if (productDetail != null && productDetail.isFlashSale() && 
                productDetail.getActivityStatus() == 1) {
                
                btnAddToCartDialog.setVisibility(View.GONE);
                btnBuyNowDialog.setVisibility(View.VISIBLE);
                btnBuyNowDialog.setText("立即抢购");
            } else {
                
                btnBuyNowDialog.setText("立即购买");
            }
        }
        
        
        // updateSpecDialogContent rebuilds the chips from the current product, which also resets
        // selectedSpecs.
        updateSpecDialogContent();
        
        
        if (specDialog != null && !specDialog.isShowing()) {
            specDialog.show();
        }
    }

    
    /**
     * Another way to open the sheet, used by addToCart and buyNow. It needs a default product and
     * shows that product's first picture and price. The chips are rebuilt with weight/VIP first,
     * then packaging, then the rest, and the default product's spec values are preselected.
     * Quantity is reset to 1 before showing.
     */
    private void showSpecSelectionDialog() {
        if (productDetail == null || productDetail.getDefaultProduct() == null) {
            Toast.makeText(this, "商品数据加载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        
        btnAddToCartDialog = specDialogView.findViewById(R.id.btn_add_to_cart_dialog);
        btnBuyNowDialog = specDialogView.findViewById(R.id.btn_buy_now_dialog);
        
        
        if (isBuyNowMode) {
            
            com.bumptech.glide.e_2.o("ProductDetailActivity", "showSpecSelectionDialog: 立即购买模式，保持全圆角背景");
            btnAddToCartDialog.setVisibility(View.GONE);
            btnBuyNowDialog.setVisibility(View.VISIBLE);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "立即购买按钮使用全圆角背景");
        } else {
            
            com.bumptech.glide.e_2.o("ProductDetailActivity", "showSpecSelectionDialog: 加入购物车模式，保持全圆角背景");
            btnAddToCartDialog.setVisibility(View.VISIBLE);
            btnBuyNowDialog.setVisibility(View.GONE);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "加入购物车按钮使用全圆角背景");
        }
        
        
        ProductDetail.Product defaultProduct = productDetail.getDefaultProduct();
        if (defaultProduct.getGoodsPics() != null && !defaultProduct.getGoodsPics().isEmpty()) {
            ImageLoader.loadProductImageWithLoading(this, 
                defaultProduct.getGoodsPics().get(0), 
                ivProductImage, ivProductImageLoading, tvProductImageError);
        }
        tvProductPrice.setText(String.format("¥%.2f", defaultProduct.getProductPrice()));

        
        specContainer.removeAllViews();
        selectedSpecs.clear();

        if (productDetail != null && productDetail.getSpecs() != null && !productDetail.getSpecs().isEmpty()) {
            
            String defaultSpecValueIds = "";
            if (productDetail.getDefaultProduct() != null && productDetail.getDefaultProduct().getGetSpecValueIds() != null) {
                defaultSpecValueIds = productDetail.getDefaultProduct().getGetSpecValueIds();
            }
            
            
            // An empty id string splits into one empty entry, which preselects nothing.
            String[] defaultSpecArray = defaultSpecValueIds.split(",");
            
            
            List<ProductDetail.Spec> orderedSpecs = new ArrayList<>();
            
            
            // Specs are reordered weight first, then packaging, then everything else. A spec named
            // "VIP" keeps its name and is grouped with weight.
            for (ProductDetail.Spec spec : productDetail.getSpecs()) {
                // The three passes use name tests that never overlap and together cover every
                // name, so each spec is added exactly once.
                if ("重量".equals(spec.getSpecName()) || "VIP".equals(spec.getSpecName())) {
                    
                    orderedSpecs.add(spec);
                }
            }
            
            
            for (ProductDetail.Spec spec : productDetail.getSpecs()) {
                if ("包装".equals(spec.getSpecName())) {
                    orderedSpecs.add(spec);
                }
            }
            
            
            for (ProductDetail.Spec spec : productDetail.getSpecs()) {
                if (!"重量".equals(spec.getSpecName()) && !"VIP".equals(spec.getSpecName()) && !"包装".equals(spec.getSpecName())) {
                    orderedSpecs.add(spec);
                }
            }
            
            
            for (ProductDetail.Spec spec : orderedSpecs) {
                List<ProductDetail.ProductSpecItem> specItems = new ArrayList<>();
                if (spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                    
                    for (ProductDetail.SpecValue specValue : spec.getSpecValueList()) {
                        ProductDetail.ProductSpecItem item = new ProductDetail.ProductSpecItem();
                        item.setSpecId(spec.getSpecId());
                        item.setSpecName(spec.getSpecName());
                        item.setSpecValueId(specValue.getSpecValueId());
                        item.setSpecValue(specValue.getSpecValue());
                        specItems.add(item);
                        
                        
                        boolean isDefaultSelected = false;
                        for (String defaultSpecId : defaultSpecArray) {
                            if (String.valueOf(specValue.getSpecValueId()).equals(defaultSpecId.trim())) {
                                isDefaultSelected = true;
                                break;
                            }
                        }
                        if (isDefaultSelected) {
                            selectedSpecs.add(item);
                        }
                    }
                }

                if (!specItems.isEmpty()) {
                    addSpecGroup(spec.getSpecName(), specItems, specContainer);
                }
            }
        } else {
            
            TextView noSpecText = new TextView(this);
            noSpecText.setText("暂无规格信息");
            noSpecText.setTextSize(16);
            noSpecText.setGravity(Gravity.CENTER);
            noSpecText.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            ));
            specContainer.addView(noSpecText);
        }

        
        updateDialogSelectedSpecDisplay();

        
        // Quantity restarts at 1 each time the sheet opens this way, so the minus button starts
        // disabled.
        currentQuantity = 1;
        tvQuantityDialog.setText(String.valueOf(currentQuantity));
        btnDecreaseDialog.setEnabled(currentQuantity > 1);
        btnIncreaseDialog.setEnabled(currentQuantity < 99);
        btnDecreaseDialog.setAlpha(currentQuantity > 1 ? 1.0f : 0.5f);
        btnIncreaseDialog.setAlpha(currentQuantity < 99 ? 1.0f : 0.5f);

        
        specDialog.show();
    }

    public static void start(Context context, String goodsId) {
        start(context, goodsId, null);
    }


    /**
     * Removing any pending tick first keeps a single scrolling chain. The first page change comes
     * after 3 seconds, and the runnable then reposts itself.
     */
    private void startAutoScroll() {
        stopAutoScroll();
        this.autoScrollHandler.postDelayed(this.autoScrollRunnable, 3000L);
        com.bumptech.glide.e_2.o("ProductDetailActivity", "轮播图自动滑动已启动");
    }

    /**
     * Posting without delay runs the first tick at once, so the shown time drops by one second
     * immediately.
     */
    private void startCountDown() {
        stopCountDown();
        this.countDownHandler.post(this.countDownRunnable);
    }

    /**
     * Same as the five-argument start, plus a sourceFrom extra that decides the back behaviour. A
     * decimal goods id is cut at the dot, so 88.0 becomes 88. Empty optional values are not put
     * into the intent at all.
     */
    public static void startWithSource(Context context, String str, String str2, String str3, String str4, String str5) {
        com.bumptech.glide.e_2.o("ProductDetailActivity", "启动商品详情页（带来源信息） - 原始商品ID: " + str + ", productId: " + str3 + ", source: " + str4 + ", sourceFrom: " + str5);
        String strSubstring = str;
        if (str != null && str.contains(".")) {
            strSubstring = str.substring(0, str.indexOf("."));
            AppLog.logWithValue("启动商品详情页（带来源信息） - 处理浮点数商品ID: ", strSubstring, "ProductDetailActivity");
        }
        Intent intent = new Intent(context, ProductDetailActivity.class);
        intent.putExtra("goods_id", strSubstring);

        if (str2 != null && !str2.isEmpty()) {
            intent.putExtra("distributeId", str2);
        }
        if (str3 != null && !str3.isEmpty()) {
            intent.putExtra("productId", str3);
        }
        if (str4 != null && !str4.isEmpty()) {
            intent.putExtra("source", str4);
        }
        if (str5 != null && !str5.isEmpty()) {
            intent.putExtra("sourceFrom", str5);
        }

        com.bumptech.glide.e_2.o("ProductDetailActivity", "启动商品详情页（带来源信息） - 最终商品ID: " + strSubstring + ", 分销ID: " + str2
                + ", 产品ID: " + str3
                + ", 来源: " + str4
                + ", 来源页面: " + str5);

        context.startActivity(intent);
    }

    /**
     * The null checks matter after onDestroy, which sets the handler and the runnable to null.
     */
    private void stopAutoScroll() {
        if (this.autoScrollHandler != null && this.autoScrollRunnable != null) {
            this.autoScrollHandler.removeCallbacks(this.autoScrollRunnable);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "轮播图自动滑动已停止");
        }
    }

    /**
     * Safe to call before initViews has created the handler, e.g. from onDestroy after onCreate
     * finished early.
     */
    private void stopCountDown() {
        if (this.countDownHandler != null) {
            this.countDownHandler.removeCallbacks(this.countDownRunnable);
        }
    }

    /**
     * Reloads the details for the selected spec values behind a blocking loading dialog. The ids
     * are joined in selectedSpecs order, so 12 and 507 give specValueIds=12,507, followed by empty
     * productId and distributeId and source 3. Nothing happens when there is no selection or no
     * default product.
     */
    private void switchSpec() {
        if (this.selectedSpecs.isEmpty() || this.productDetail == null || this.productDetail.getDefaultProduct() == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.selectedSpecs.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            ProductDetail.ProductSpecItem specItem = this.selectedSpecs.get(i);
            sb.append(specItem.getSpecValueId());
        }

        // The dialog cannot be cancelled by back press or an outside tap, and its only reference
        // goes to SpecSwitchCallback.
        AlertDialog.Builder loadingBuilder = new AlertDialog.Builder(this);
        loadingBuilder.setMessage("正在加载...");
        loadingBuilder.setCancelable(false);
        AlertDialog loadingDialog = loadingBuilder.create();
        loadingDialog.show();

        String endpoint = "/v3/goods/front/goods/details?goodsId=" + this.goodsId;
        if (sb.length() > 0) {
            endpoint = endpoint + "&specValueIds=" + sb.toString();
        }

        String fullUrl = UrlUtils.join(endpoint, "&productId=&distributeId=&source=3");

        SharedPreferences loginSp = getSharedPreferences("login_info", MODE_PRIVATE);
        String accessToken = "";
        String random = "";
        String authInfo = loginSp.getString("authInfo", "");
        if (!authInfo.isEmpty()) {
            try {
                JsonObject authJson = JsonParser.parseString(authInfo).getAsJsonObject();
                if (authJson.has("access_token")) {
                    accessToken = authJson.get("access_token").getAsString();
                }
                if (authJson.has("random")) {
                    random = authJson.get("random").getAsString();
                }
            } catch (Exception e1) {
                Log.e("ProductDetailActivity", "解析authInfo失败", e1);
            }
        }

        String mergedUrl = UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), fullUrl);
        Request.Builder rb = AppLog.newRequestBuilder(
                mergedUrl,
                "Content-Type", "application/json",
                "accept", "*/*"
        );
        rb.addHeader("accept-language", "zh-CN,zh;q=0.9");
        if (!accessToken.isEmpty() && !random.isEmpty()) {
            // The signature input is the path with its query, without the host.
            String check = CipherUtils.buildAccessCheck(random, fullUrl);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "切换规格 - access-check: ***");
            rb.addHeader("Authorization", "Bearer ".concat(accessToken));
            rb.addHeader("access-check", check);
        }
        Request request = rb.build();

        this.client.newCall(request).enqueue(new SpecSwitchCallback(this, loadingDialog));
    }

    // Static bridge so the spec button listener can reach the private click handler.
    public static void dispatchSpecButtonClick(ProductDetailActivity owner, Button button, ProductDetail.ProductSpecItem specItem, FlexboxLayout flexboxButtonGroup, View specCardView) {
        owner.handleSpecClick(button, specItem, flexboxButtonGroup, specCardView);
    }

    /**
     * Sends the opposite of the current favourite state for the default product as a form POST. It
     * needs loaded details and a stored login holding both token and random; without login the
     * login screen opens. isFavorite itself is not changed here; the new state is handed to the
     * response callback. For product 1024 that is not yet a favourite, the body is
     * productIds=1024&isCollect=true.
     */
    private void toggleFavorite() {
        if (this.productDetail == null) {
            Toast.makeText(this, "商品信息加载中，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences spAuth = getSharedPreferences("login_info", MODE_PRIVATE);
        String authInfo = spAuth.getString("authInfo", "");
        if (authInfo.isEmpty()) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        boolean newFavoriteState = !this.isFavorite;

        String accessToken = "";
        String random = "";
        try {
            JsonObject jsonObject = JsonParser.parseString(authInfo).getAsJsonObject();
            if (jsonObject.has("access_token")) {
                accessToken = jsonObject.get("access_token").getAsString();
            }
            if (jsonObject.has("random")) {
                random = jsonObject.get("random").getAsString();
            }

            if (accessToken.isEmpty() || random.isEmpty()) {
                Toast.makeText(this, "登录信息无效，请重新登录", Toast.LENGTH_SHORT).show();
                return;
            }

            String url = this.baseUrl + "/v3/member/front/followProduct/edit";
            String json = "productIds=" + this.productDetail.getDefaultProduct().getProductId() + "&isCollect=" + newFavoriteState;
            com.bumptech.glide.e_2.o("ProductDetailActivity", "收藏请求体: ".concat(json));

            // The access-check input is the bare path, since the parameters travel in the body.
            String check = CipherUtils.buildAccessCheck(random, "/v3/member/front/followProduct/edit");
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            requestBuilder.addHeader("accept", "*/*");
            requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
            requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded");
            requestBuilder.addHeader("access-check", check);
            requestBuilder.addHeader("authorization", "Bearer ".concat(accessToken));
            requestBuilder.post(RequestBody.create(json, MediaType.get("application/x-www-form-urlencoded")));
            Request request = requestBuilder.build();

            this.client.newCall(request).enqueue(new ProductDetailActivity$17(this, newFavoriteState));
        } catch (Exception e1) {
            Toast.makeText(this, AppLog.logErrorWithMessage("ProductDetailActivity", "处理收藏请求失败", e1, "操作失败: ")
                    .append(e1.getMessage()).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the bottom buttons for goods without a promotion; promotion goods return early because
     * the promotion manager controls their buttons. The rules apply in order: default product
     * stock below 1 hides the cart and disables buy with an out-of-stock label; type 2 shows buy
     * only with a group-buy label; a distributeId extra shows buy only; type 4 shows buy only with
     * its own background; anything else shows both.
     */
    private void updateButtonVisibility(ProductDetail detail) {
        if (detail == null) {
            return;
        }

        if (detail.getPromotionActivityInfo() != null) {
            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品有促销活动，按钮显示由促销管理器控制");
            return;
        }
        ProductDetail.Product defaultProduct = detail.getDefaultProduct();
        if (defaultProduct != null && defaultProduct.getProductStock() < 1) {
            this.btnAddToCart.setVisibility(View.GONE);
            this.btnBuyNow.setText("库存不足");
            this.btnBuyNow.setEnabled(false);
            this.btnBuyNow.setBackgroundResource(2131230889);
            return;
        }

        // Re-enabling buy and resetting its background undoes an earlier out-of-stock state when
        // the goods are reloaded.
        this.btnBuyNow.setEnabled(true);
        this.btnBuyNow.setBackgroundResource(2131230879);
        if (detail.getGoodsType() == 2) {
            this.btnAddToCart.setVisibility(View.GONE);
            this.btnBuyNow.setText("立即拼团");

        } else {
            String distributeId = getIntent().getStringExtra("distributeId");
            if (distributeId != null && !distributeId.isEmpty()) {
                this.btnAddToCart.setVisibility(View.GONE);
                this.btnBuyNow.setText("立即购买");
            } else {

                if (detail.getGoodsType() == 4) {
                    this.btnAddToCart.setVisibility(View.GONE);
                    this.btnBuyNow.setText("立即购买");
                    this.btnBuyNow.setBackgroundResource(2131230875);
                    return;
                }
                if (detail.getGoodsType() == 5) {
                    hasPickupFeature(detail.getGoodsFeatures());
                }
                this.btnAddToCart.setVisibility(View.VISIBLE);
                this.btnAddToCart.setText("加入购物车");
                this.btnBuyNow.setText("立即购买");
            }
        }
    }

    /**
     * Zero or a negative count hides the badge instead of showing 0.
     */
    void updateCartBadge(int count) {
        if (this.tvCartBadge != null) {
            if (count > 0) {
                this.tvCartBadge.setText(String.valueOf(count));
                this.tvCartBadge.setVisibility(View.VISIBLE);
            } else {
                this.tvCartBadge.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One countdown tick. With no time left it stops ticking and reloads the goods, which
     * recomputes the status, for example from not started to running. Otherwise it subtracts a
     * second and splits the rest: 3725000 ms becomes 3724000, shown as 01:02:04. Hours do not wrap
     * at 24, so 50 hours shows as 50.
     */
    private void updateCountDown() {
        if (this.countDownMillis <= 0) {
            stopCountDown();
            loadProductData(this.goodsId);
            return;
        }
        this.countDownMillis -= 1000;
        long hours = this.countDownMillis / 3600000;
        long minutes = (this.countDownMillis % 3600000) / 60000;
        long seconds = (this.countDownMillis % 60000) / 1000;

        if (this.tvHours != null) {
            this.tvHours.setText(String.format("%02d", hours));
        }
        if (this.tvMinutes != null) {
            this.tvMinutes.setText(String.format("%02d", minutes));
        }
        if (this.tvSeconds != null) {
            this.tvSeconds.setText(String.format("%02d", seconds));
        }

        // The pending button's label is refreshed only while the sale has not started.
        if (this.productDetail != null && this.productDetail.getPromotionActivityInfo() != null
                && this.productDetail.getPromotionActivityInfo().getStatus() == 0) {
            this.btnFlashSalePending.setText(String.format("距开始还剩 %02d:%02d:%02d", hours, minutes, seconds));
        }
    }

    /**
     * Shows the entry card when there are coupons and labels it with the number of unreceived ones
     * (isReceive 0). Three coupons with two unreceived give the count 2; when all are received the
     * label switches to the view-coupons text.
     */
    private void updateCouponCardVisibility() {
        if (this.cardCouponActivity == null) {
            return;
        }

        if (this.couponList != null && !this.couponList.isEmpty()) {
            this.cardCouponActivity.setVisibility(View.VISIBLE);

            if (this.tvCouponEntry != null) {
                int unreceivedCount = 0;
                for (StoreCoupon coupon : this.couponList) {
                    if (coupon.getIsReceive() == 0) {
                        unreceivedCount++;
                    }
                }

                if (unreceivedCount > 0) {
                    this.tvCouponEntry.setText("领券(" + unreceivedCount + "张)");
                } else {
                    this.tvCouponEntry.setText("查看优惠券");
                }
            }
        } else {
            this.cardCouponActivity.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the coupon sheet to be built; before that both views are null and nothing changes. An
     * empty or null list shows the empty view in place of the list.
     */
    private void updateCouponEmptyView() {
        if (this.couponEmptyView == null || this.rvCoupons == null) {
            return;
        }

        if (this.couponList == null || this.couponList.isEmpty()) {
            this.couponEmptyView.setVisibility(View.VISIBLE);
            this.rvCoupons.setVisibility(View.GONE);
        } else {
            this.couponEmptyView.setVisibility(View.GONE);
            this.rvCoupons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes the quantity by one. The upper bound is the smallest of the promotion limit (when
     * above 0), the stock of the current or default product, and 99. With limit 5 and stock 3,
     * plus stops at 3 and the stock toast appears, because 3 is below the limit. Stock 0 keeps the
     * quantity at 1 and shows the stock toast. The lower bound is 1.
     */
    private void updateDialogQuantity(boolean add) {
        if (this.productDetail == null) {
            return;
        }

        ProductDetail.Product product = this.productDetail.getCurrentProduct();
        if (product == null) {
            product = this.productDetail.getDefaultProduct();
        }

        if (add) {
            int maxQuantity = Integer.MAX_VALUE;

            if (this.productDetail.getPromotionActivityInfo() != null &&
                    this.productDetail.getPromotionActivityInfo().getLimitBuyNum() > 0) {
                maxQuantity = Math.min(maxQuantity, this.productDetail.getPromotionActivityInfo().getLimitBuyNum());
            }

            if (product != null) {
                maxQuantity = Math.min(maxQuantity, product.getProductStock());
            }

            maxQuantity = Math.min(maxQuantity, 99);

            if (this.currentQuantity < maxQuantity) {
                this.currentQuantity++;
            } else {

                if (this.productDetail.getPromotionActivityInfo() != null &&
                        this.productDetail.getPromotionActivityInfo().getLimitBuyNum() > 0 &&
                        this.currentQuantity >= this.productDetail.getPromotionActivityInfo().getLimitBuyNum()) {
                    Toast.makeText(this, "已达到限购数量", Toast.LENGTH_SHORT).show();
                } else if (product != null && this.currentQuantity >= product.getProductStock()) {
                    Toast.makeText(this, "库存不足", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (this.currentQuantity > 1) {
                this.currentQuantity--;
            }
        }

        if (this.tvQuantityDialog != null) {
            this.tvQuantityDialog.setText(String.valueOf(this.currentQuantity));
        }
        updateQuantityButtonState();
    }

    private void updateDialogSelectedSpecDisplay() {

        // When something is chosen, or there are no specs, the label lists the chosen values (for
        // example A, B) or the default text if nothing is chosen. Only when specs exist but
        // nothing is chosen does it fall back to the first values below.
        if (!this.selectedSpecs.isEmpty() || this.productDetail == null || this.productDetail.getSpecs() == null || this.productDetail.getSpecs().isEmpty()) {
            if (this.selectedSpecs.isEmpty()) {
                this.tvSelectedSpecsDialog.setText("已选规格：默认");
                return;
            }
            StringBuilder specText = new StringBuilder("已选规格：");
            for (int i = 0; i < this.selectedSpecs.size(); i++) {
                if (i > 0) {
                    specText.append(", ");
                }
                ProductDetail.ProductSpecItem item = this.selectedSpecs.get(i);
                specText.append(item.getSpecValue());
            }
            this.tvSelectedSpecsDialog.setText(specText.toString());
            return;
        }

        // Nothing chosen yet: show the first value of every spec as the default selection.
        StringBuilder specText2 = new StringBuilder("已选规格：");
        boolean first = true;

        for (ProductDetail.Spec spec : this.productDetail.getSpecs()) {

            if (spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                if (!first) {
                    specText2.append(", ");
                }
                specText2.append(((ProductDetail.SpecValue) spec.getSpecValueList().get(0)).getSpecValue());
                first = false;
            }
        }

        this.tvSelectedSpecsDialog.setText(specText2.toString());
    }

    /**
     * Swaps the icon and tint according to isFavorite and makes the button visible.
     */
    private void updateFavoriteButtonUI() {
        if (this.ivFavorite == null) {
            return;
        }
        if (this.isFavorite) {

            this.ivFavorite.setImageResource(2131230849);
            this.ivFavorite.setColorFilter(ContextCompat.getColor(this, 2131100447));
        } else {

            this.ivFavorite.setImageResource(2131230850);
            this.ivFavorite.setColorFilter(ContextCompat.getColor(this, android.R.color.white));
        }
        this.ivFavorite.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the goods name and shows at most one of the group-buy, pending-pay and self-pickup
     * tags, for goods type 2, 3 or 4. It also shows the new tag for goods shelved within the last
     * three days. All tags are hidden first, so a reload never keeps a stale one.
     */
    private void updateGoodsNameAndTags(ProductDetail detail) {
        if (detail == null || this.tvGoodsName == null) {
            return;
        }

        String goodsName = detail.getGoodsName() != null ? detail.getGoodsName() : "";
        this.tvGoodsName.setText(goodsName);

        this.tvNewTag.setVisibility(View.GONE);
        this.tvGroupBuyTag.setVisibility(View.GONE);
        this.tvPendingPayTag.setVisibility(View.GONE);
        this.tvSelfPickupTag.setVisibility(View.GONE);

        switch (detail.getGoodsType()) {
            case 2:

                this.tvGroupBuyTag.setVisibility(View.VISIBLE);
                break;
            case 3:

                this.tvPendingPayTag.setVisibility(View.VISIBLE);
                break;
            case 4:

                this.tvSelfPickupTag.setVisibility(View.VISIBLE);
                break;
        }

        String shelfTime = detail.getShelfTime();
        if (shelfTime != null && !shelfTime.isEmpty()) {
            try {
                long timestamp;

                // An all-digit shelf time is taken as epoch milliseconds. A value given in seconds
                // would therefore look far in the past and never get the tag.
                if (shelfTime.matches("\\d+")) {
                    timestamp = Long.parseLong(shelfTime);
                } else {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    java.util.Date date = sdf.parse(shelfTime);
                    if (date != null) {
                        timestamp = date.getTime();
                    } else {
                        // A null parse result leaves the new tag hidden.
                        return;
                    }
                }

                // Goods shelved within the last three days get the "new" tag.
                if (timestamp > 0 && System.currentTimeMillis() - timestamp < 259200000L) {
                    this.tvNewTag.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e("ProductDetailActivity", "解析上架时间失败: " + shelfTime, e);
            }
        }
    }


    /**
     * 更新促销UI（统一入口）
     */
    private void updatePromotionUI(ProductDetail detail){
        // 刷新价格横幅
        if (priceBannerView != null) {
            priceBannerView.bindDetail(detail);
        }
        if (promotionUIManager != null) {
            com.bumptech.glide.e_2.o("ProductDetailActivity", "使用促销管理器更新UI: " + promotionUIManager.getClass().getSimpleName());
            // 由促销管理器刷新界面
            ((PromotionUIManagerImpl) promotionUIManager).updatePriceLabels(detail);
            ((PromotionUIManagerImpl) promotionUIManager).updateButtonState(detail);
            // 状态不为2时重新开始倒计时
            if (detail.getPromotionActivityInfo().getStatus() != 2 && this.countDownMillis > 0) {
                // startCountDown removes any pending tick before posting a new one, so repeated
                // updates do not leave two tasks ticking at once. Each tick counts countDownMillis
                // down and reloads the product when it runs out; with no time left (no activity
                // times given) there is nothing to count, so no reload loop starts.
                startCountDown();
            }
        } else {
            // 非促销商品，显示普通按钮
            com.bumptech.glide.e_2.o("ProductDetailActivity", "非促销商品，显示普通按钮");
            if (layoutFlashSale != null) layoutFlashSale.setVisibility(View.GONE);
            btnFlashSalePending.setVisibility(View.GONE);
            btnFlashSaleProcessing.setVisibility(View.GONE);
            btnFlashSaleEnded.setVisibility(View.GONE);
            btnAddToCart.setVisibility(View.VISIBLE);
            btnBuyNow.setVisibility(View.VISIBLE);
            stopCountDown();
        }
    }
    /**
     * 更新数量按钮的启用状态
     */
    private void updateQuantityButtonState() {
        if (productDetail == null || btnDecreaseDialog == null || btnIncreaseDialog == null) {
            return;
        }

        // 获取当前商品
        ProductDetail.Product currentProduct = productDetail.getCurrentProduct();
        if (currentProduct == null) {
            currentProduct = productDetail.getDefaultProduct();
        }

        long maxQuantityLong = Integer.MAX_VALUE; // 默认使用int的最大值

        // 应用限购数量限制
        if (productDetail.getPromotionActivityInfo() != null &&
            productDetail.getPromotionActivityInfo().getLimitBuyNum() > 0) {
            // 以较小值为准：当前最大值和限购数量
            long limitBuyNum = productDetail.getPromotionActivityInfo().getLimitBuyNum();
            maxQuantityLong = Math.min(maxQuantityLong, limitBuyNum);
        }

        // 应用库存限制
        if (currentProduct != null) {
            int stock = currentProduct.getProductStock();
            maxQuantityLong = Math.min(maxQuantityLong, stock);
        }

        // 最大数量上限为99
        final int MAX_QUANTITY_LIMIT = 99;
        int maxQuantity = (int) Math.min(maxQuantityLong, MAX_QUANTITY_LIMIT);

        // 更新减少按钮状态
        boolean canDecrease = currentQuantity > 1;
        btnDecreaseDialog.setEnabled(canDecrease);
        btnDecreaseDialog.setAlpha(canDecrease ? 1.0f : 0.5f);

        // 更新增加按钮状态
        boolean canIncrease = currentQuantity < maxQuantity;
        btnIncreaseDialog.setEnabled(canIncrease);
        btnIncreaseDialog.setAlpha(canIncrease ? 1.0f : 0.5f);
    }

    /**
     * 更新已选规格显示
     */
    private void updateSelectedSpecDisplay() {
        // 如果selectedSpecs为空但productDetail中有规格信息，则尝试从productDetail中获取规格内容
        if (selectedSpecs.isEmpty() && productDetail != null &&
            productDetail.getSpecs() != null && !productDetail.getSpecs().isEmpty()) {

            // 尝试从productDetail中获取规格内容
            StringBuilder specText = new StringBuilder();
            boolean first = true;

            // 遍历所有规格，取每个规格的第一个规格值
            for (ProductDetail.Spec spec : productDetail.getSpecs()) {
                if (spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                    if (!first) {
                        specText.append(", ");
                    }
                    specText.append(spec.getSpecValueList().get(0).getSpecValue());
                    first = false;
                }
            }

            // 设置规格显示文本
            tvSelectedSpec.setText(specText.toString());
        } else if (selectedSpecs.isEmpty() && (productDetail == null ||
                  productDetail.getSpecs() == null || productDetail.getSpecs().isEmpty())) {
            // 如果既没有选择的规格，productDetail中也没有规格信息，显示"默认"
            tvSelectedSpec.setText("默认");
        } else {
            // 有已选规格，逐个显示
            StringBuilder specText = new StringBuilder();
            for (int i = 0; i < selectedSpecs.size(); i++) {
                if (i > 0) {
                    specText.append(", ");
                }
                specText.append(selectedSpecs.get(i).getSpecValue());
            }
            tvSelectedSpec.setText(specText.toString());
        }
    }

    /**
     * 更新规格选择弹出窗口的内容
     */
    private void updateSpecDialogContent() {
        if (productDetail == null) {
            return;
        }

        // 获取当前商品（优先使用currentProduct，如果没有则使用defaultProduct）
        ProductDetail.Product currentProduct = productDetail.getCurrentProduct();
        if (currentProduct == null) {
            currentProduct = productDetail.getDefaultProduct();
        }

        // 添加日志，帮助调试商品信息
        AppLog.appendAndLog(new StringBuilder("updateSpecDialogContent - 当前商品信息: productId=")
                .append(currentProduct != null ? (Object) currentProduct.getProductId() : "null")
                .append(", specValues="), currentProduct != null ? currentProduct.getGetSpecValues() : "null", "ProductDetailActivity");

        // 使用ImageLoader设置产品图片
        if (productDetail.getDefaultProduct() != null && productDetail.getDefaultProduct().getGoodsPics() != null && !productDetail.getDefaultProduct().getGoodsPics().isEmpty()) {
            String imageUrl = productDetail.getDefaultProduct().getGoodsPics().get(0);
            ImageLoader.loadProductImage(this, imageUrl, ivProductImage);
        }

        // 设置价格
        if (currentProduct != null) {
            tvProductPrice.setText(String.format("¥%.2f", currentProduct.getProductPrice()));
        }

        // 设置已选规格
        if (tvSelectedSpecsDialog != null && currentProduct != null) {
            // 优先使用specValues字段
            String specValues = currentProduct.getSpecValues();
            // 如果specValues为空，则尝试使用getSpecValues()方法
            if (specValues == null || specValues.isEmpty()) {
                specValues = currentProduct.getGetSpecValues();
            }

            // 如果有值则直接显示
            if (specValues != null && !specValues.isEmpty()) {
                tvSelectedSpecsDialog.setText("已选规格：" + specValues);
            } else {
                tvSelectedSpecsDialog.setText("已选规格：默认");
            }
        }

        // 设置库存信息
        if (tvStockInfo != null && currentProduct != null) {
            tvStockInfo.setText("库存：" + currentProduct.getProductStock());
        }

        // 设置限量购买信息
        if (tvLimitBuyInfo != null) {
            if (productDetail.getPromotionActivityInfo() != null &&
                productDetail.getPromotionActivityInfo().getLimitBuyNum() > 0) {
                int limitBuyNum = productDetail.getPromotionActivityInfo().getLimitBuyNum();
                tvLimitBuyInfo.setText("每人限量 " + limitBuyNum + " 件");
                tvLimitBuyInfo.setVisibility(View.VISIBLE);
            } else {
                tvLimitBuyInfo.setVisibility(View.GONE);
            }
        }

        // 设置数量
        if (tvQuantityDialog != null) {
            tvQuantityDialog.setText(String.valueOf(currentQuantity));
        }

        // 设置规格选项
        populateSpecOptions();

        // 更新数量按钮的启用状态（限购数量限制）
        updateQuantityButtonState();
    }

    /**
     * 更新规格选中状态
     */
    private void updateSpecSelection(ProductDetail.ProductSpecItem selectedSpec, FlexboxLayout specContainer) {
        // 添加日志，帮助调试规格选择过程
        com.bumptech.glide.e_2.o("ProductDetailActivity", "开始更新规格选中状态 - 规格名称: " + selectedSpec.getSpecName() + ", 规格值: " + selectedSpec.getSpecValue());

        // 先从已选规格列表中移除相同规格的项，实现单选逻辑
        Iterator<ProductDetail.ProductSpecItem> iterator = selectedSpecs.iterator();
        while (iterator.hasNext()) {
            ProductDetail.ProductSpecItem spec = iterator.next();
            if (spec.getSpecName().equals(selectedSpec.getSpecName())) {
                com.bumptech.glide.e_2.o("ProductDetailActivity", "移除同类型规格 - 规格名称: " + spec.getSpecName() + ", 规格值: " + spec.getSpecValue());
                // Removing through the iterator avoids the ConcurrentModificationException that
                // list.remove would cause inside a for-each loop.
                iterator.remove();
            }
        }

        // 添加到已选规格列表中
        selectedSpecs.add(selectedSpec);
        com.bumptech.glide.e_2.o("ProductDetailActivity", "添加新选中规格 - 规格名称: " + selectedSpec.getSpecName() + ", 规格值: " + selectedSpec.getSpecValue() + ", 当前已选规格数量: " + selectedSpecs.size());

        // 遍历容器中的所有按钮，设置选中状态
        for (int i = 0; i < specContainer.getChildCount(); i++) {
            // The cast holds because addSpecGroup adds only buttons to each group layout.
            Button btn = (Button) specContainer.getChildAt(i);

            // 如果按钮文本与当前选中规格值相同，则设置为选中
            if (btn.getText().toString().equals(selectedSpec.getSpecValue())) {
                btn.setSelected(true);
                com.bumptech.glide.e_2.o("ProductDetailActivity", "设置规格按钮选中状态 - 按钮文本: " + btn.getText() + " (已选中)");
            } else {
                btn.setSelected(false);
            }
        }

        // 更新弹出框中的已选规格显示
        updateDialogSelectedSpecDisplay();
        com.bumptech.glide.e_2.o("ProductDetailActivity", "已更新弹出框中的已选规格显示");

        // 更新主页面上的已选规格显示
        updateSelectedSpecDisplay();
        com.bumptech.glide.e_2.o("ProductDetailActivity", "已更新主页面上的已选规格显示");

        // 构建特定顺序的specValueIds字符串
        // 格式：按productDetail.getSpecs()顺序，每个规格优先取已选值，否则取第一个值（多个用逗号分隔）
        StringBuilder specValueIdsBuilder = new StringBuilder();

        // 如果productDetail中没有规格信息，使用selectedSpecs中的specValueId（多个用逗号分隔）
        if (productDetail == null || productDetail.getSpecs() == null) {
            for (int i = 0; i < selectedSpecs.size(); i++) {
                if (i > 0) {
                    specValueIdsBuilder.append(",");
                }
                specValueIdsBuilder.append(selectedSpecs.get(i).getSpecValueId());
            }
        } else {
            // 按productDetail.getSpecs()顺序构建specValueIds
            boolean first = true;
            for (ProductDetail.Spec spec : productDetail.getSpecs()) {
                // 优先从已选规格中查找，确保用户选择的规格优先级最高
                Integer specValueId = null;
                for (ProductDetail.ProductSpecItem item : selectedSpecs) {
                    // Groups are matched by spec id here, while the replacement above matched by
                    // spec name.
                    if (item.getSpecId() == spec.getSpecId()) {
                        specValueId = item.getSpecValueId();
                        break;
                    }
                }

                // 如果没找到匹配的规格值，再使用默认值
                if (specValueId == null && spec.getSpecValueList() != null && !spec.getSpecValueList().isEmpty()) {
                    specValueId = spec.getSpecValueList().get(0).getSpecValueId();
                }

                // 如果找到了规格值，添加到字符串中
                if (specValueId != null) {
                    if (!first) {
                        specValueIdsBuilder.append(",");
                    }
                    specValueIdsBuilder.append(specValueId);
                    first = false;
                }
            }
        }
        String specValueIds = specValueIdsBuilder.toString();
        // 清除specValueIds中的所有空格
        specValueIds = specValueIds.replace(" ", "");
        AppLog.logConcat("构建规格ID字符串: ", specValueIds, "ProductDetailActivity");

        // 有选中规格时处理，不管是首次还是切换规格
        if (!selectedSpecs.isEmpty()) {
            AppLog.logConcat("规格已更改，开始在本地匹配SKU，specValueIds=", specValueIds, "ProductDetailActivity");
            ProductDetail.Product matchedProduct = null;

        try {
            if (productDetail != null && productDetail.getAllProducts() != null) {
                // 1) 优先在 allProducts 中按 spec 值匹配
                List<ProductDetail.Product> list = productDetail.getAllProducts();
                // 使用统一判断方法获取促销标识
                boolean isPromotion = productDetail.getPromotionActivityInfo() != null;
                // An exact string match is tried first. Promotion goods only accept products with
                // a sourceProductId, and other goods only products without one, so the activity
                // copy and the plain SKU with the same ids are kept apart.
                for (ProductDetail.Product p : list) {
                    String ids = p.getSpecValueIds() != null ? p.getSpecValueIds() : p.getGetSpecValueIds();
                    if (ids != null && ids.equals(specValueIds)) {
                        String src = p.getSourceProductId();
                        if (isPromotion) {
                            if (src != null && !src.isEmpty()) {
                                matchedProduct = p;
                                break;
                            }
                        } else {
                            if (src == null || src.isEmpty()) {
                                matchedProduct = p;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "匹配SKU异常", e);
        }

            // 2) 若未匹配，集合无序兜底：将specValueIds解析为集合并与每个产品ids解析后的集合比较
            if (matchedProduct == null) {
                try {
                    java.util.Set<String> targetSet = new java.util.HashSet<>();
                    for (String s : specValueIds.split(",")) {
                        if (!android.text.TextUtils.isEmpty(s)) targetSet.add(s.trim());
                    }
                    boolean isPromotion = productDetail.getPromotionActivityInfo() != null;
                    for (ProductDetail.Product p : productDetail.getAllProducts()) {
                        String ids = p.getSpecValueIds() != null ? p.getSpecValueIds() : p.getGetSpecValueIds();
                        if (ids == null) continue;
                        java.util.Set<String> set = new java.util.HashSet<>();
                        for (String s : ids.split(",")) {
                            if (!android.text.TextUtils.isEmpty(s)) set.add(s.trim());
                        }
                        if (targetSet.equals(set)) {
                            String src = p.getSourceProductId();
                            if (isPromotion) {
                                if (src != null && !src.isEmpty()) { matchedProduct = p; break; }
                            } else {
                                if (src == null || src.isEmpty()) { matchedProduct = p; break; }
                            }
                        }
                    }
                    if (matchedProduct != null) {
                        String ids = matchedProduct.getSpecValueIds();
                        com.bumptech.glide.e_2.o("ProductDetailActivity", "使用集合无序匹配命中SKU, ids=" + (ids==null?matchedProduct.getGetSpecValueIds():ids));
                    }
                } catch (Exception e) {
                    Log.e("ProductDetailActivity", "集合匹配兜底异常", e);
                }
            }

            if (matchedProduct != null) {
                // The matched SKU becomes the actual product. The sheet's price, stock and spec
                // text are then updated at once, before updateUI refreshes the page.
                this.productDetail.setActualProductInfo(matchedProduct);
                String ids = matchedProduct.getSpecValueIds();
                if (ids == null) ids = matchedProduct.getGetSpecValueIds();
                AppLog.appendAndLog(new StringBuilder("本地匹配到SKU: productId=").append(matchedProduct.getProductId())
                        .append(", price=").append(matchedProduct.getProductPrice())
                        .append(", stock=").append(matchedProduct.getProductStock())
                        .append(", specValueIds="), ids, "ProductDetailActivity");
                if (tvProductPrice != null) {
                    tvProductPrice.setText(String.format("¥%.2f", matchedProduct.getProductPrice()));
                }
                if (tvStockInfo != null) {
                    tvStockInfo.setText("库存：" + matchedProduct.getProductStock());
                }
                if (tvSelectedSpecsDialog != null) {
                    String showSpecs = matchedProduct.getSpecValues();
                    if (showSpecs == null) showSpecs = matchedProduct.getGetSpecValues();
                    tvSelectedSpecsDialog.setText("已选规格：" + ((showSpecs == null || showSpecs.isEmpty()) ? "默认" : showSpecs));
                }
                try {
                    // updateUI repeats the whole page refresh, including the coupon,
                    // recommendation, review, history and cart requests it starts.
                    updateUI(productDetail);
                } catch (Exception e) {
                    Log.e("ProductDetailActivity", "更新UI失败", e);
                }
            } else {
                com.bumptech.glide.e_2.s("ProductDetailActivity", "未在allProducts中匹配到SKU, specValueIds=" + specValueIds);
                // 打印allProducts以便诊断
                try {
                    if (productDetail != null && productDetail.getAllProducts() != null) {
                        for (ProductDetail.Product p : productDetail.getAllProducts()) {
                            String ids = p.getSpecValueIds() != null ? p.getSpecValueIds() : p.getGetSpecValueIds();
                            String src = p.getSourceProductId();
                            com.bumptech.glide.e_2.o("ProductDetailActivity", "allProducts项: productId=" + p.getProductId() + ", specValueIds=" + ids + ", sourceProductId=" + src);
                        }
                    }
                } catch (Exception e) {
                    Log.e("ProductDetailActivity", "dump allProducts失败", e);
                }
                // When no SKU matches, the previous actual product and displayed price stay
                // unchanged, and the chips go back to that product's specs.
                Toast.makeText(this, "该规格组合无对应商品", Toast.LENGTH_SHORT).show();
                populateSpecOptions();
            }

            com.bumptech.glide.e_2.o("ProductDetailActivity", "规格选择完成，保持弹窗打开状态");
        }
    }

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

        // 构建 OkHttpClient
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // 添加鉴权拦截器
        final AuthInterceptor authInterceptor = new AuthInterceptor(getApplicationContext());
        builder.addInterceptor(authInterceptor);
        // Every request in this class goes through this client, so the interceptor applies to all
        // of them.
        client = builder.build();

        // 获取 API 基础 URL
        baseUrl = Config.getApiBaseUrl();

        // ========== 初始化 UI ==========

        // 初始化自动播放 Handler（用于轮播图定时切换）
        autoScrollHandler = new Handler(Looper.getMainLooper());
        // Moves to the next page and wraps around, so with three pictures page 2 goes to 0, then
        // reposts itself every 3 seconds. With one picture or none it only reposts.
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
        // Only null is rejected; an empty id still loads and the server decides the answer.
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
            // This title is temporary; updateUI replaces it with the loaded goods name.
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
        autoScrollHandler = null;

        // 限时抢购倒计时
        stopCountDown();
        countDownHandler = null;
        countDownRunnable = null;

        // 释放自动播放 Runnable（防止内存泄漏）
        autoScrollRunnable = null;

        // 释放限时抢购组件
        if (promotionUIManager != null) {
            final PromotionUIManagerImpl impl = (PromotionUIManagerImpl) promotionUIManager;
            if (impl.countdownTimer != null) {
                impl.mainHandler.removeCallbacks(impl.countdownTimer);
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

    /**
     * Starts the screen without a sourceFrom, so back simply finishes. A decimal goods id such as
     * 88.0 is cut to 88, and empty optional values are left out of the intent.
     */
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

    // 加载店铺优惠券列表（默认参数）
    void loadCouponList() {
        loadCouponList(false);
    }

    /**
     * Generic trick: T is inferred as an unchecked type at the call site, and erasure removes the
     * cast, so a checked exception is thrown without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Fills the whole page from one ProductDetail and starts the follow-up requests. It runs after
     * every details load and after each local SKU match. Promotion handling comes first and the
     * specs are preselected next. The carousel, store card with coupons, recommendations,
     * description, review count, favourite, buttons, history report and cart count then follow in
     * that order.
     */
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
        // 优先使用当前商品（已选SKU）的 specValueIds 解析已选规格
        StringBuilder specBuilder = new StringBuilder();
        // The preselection comes from one of three sources, tried in turn: the current product's
        // spec value ids, its productSpecs list, or the first value of every group. In the first
        // case a group with no matching id falls back to its first value, so every non-empty group
        // gets exactly one entry. For example, ids 12,507 with groups [11, 12] and [506, 507]
        // select 12 and 507.
        String defaultSpecValueIds = "";
        if (data.getCurrentProduct() != null && data.getCurrentProduct().getGetSpecValueIds() != null) {
            defaultSpecValueIds = data.getCurrentProduct().getGetSpecValueIds();
            AppLog.logConcat("使用默认规格值ID: ", defaultSpecValueIds, "ProductDetailActivity");
        }
        
        // 解析默认规格值ID
        if (!TextUtils.isEmpty(defaultSpecValueIds) && data.getSpecs() != null && !data.getSpecs().isEmpty()) {
            String[] specValueIdArray = defaultSpecValueIds.split(",");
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
        } else if (data.getCurrentProduct() != null && data.getCurrentProduct().getProductSpecs() != null) {
            // 2. 使用默认产品的规格信息
            com.bumptech.glide.e_2.o("ProductDetailActivity", "使用默认产品规格");
            // The product's own spec items are added, not copies.
            List<ProductSpecItem> defaultSpecs = data.getCurrentProduct().getProductSpecs();
            selectedSpecs.clear();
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
                    // The dot margins are raw pixels.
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
            // storeId must be set before loadCouponList, which reads it to build its request.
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
            // A missing follow count shows as 0.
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
        
        // The list embedded in the details takes precedence. Only when it is absent is a separate
        // request made for the default product's recommendations.
        if (recommendList != null && !recommendList.isEmpty()) {
            displayLegacyStoreRecommendations(recommendList);
        } else {
            String defualtProductId = null;
            if (data.getDefaultProduct() != null) {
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
            // The rewritten image URLs are absolute, so the page can be loaded without a base URL.
            String processedHtml = processDetailHtml(goodsDetails);
            AppLog.logConcat("处理后的商品详情HTML: ", processedHtml, "ProductDetailActivity");
            webView.loadDataWithBaseURL(null, processedHtml, "text/html", "utf-8", null);
        } else {
            Log.w("ProductDetailActivity", "商品详情内容为空");
        }
        
        // 8. 评论数量
        if (data.getDefaultProduct() != null) {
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
            // updateUI also runs after SKU matches and countdown reloads, so the view is reported
            // again each time.
            addGoodsToHistoryIfLoggedIn(data.getDefaultProduct().getProductId());
        }
        
        // 12. 刷新购物车数量
        loadCartCount();
    }
}
