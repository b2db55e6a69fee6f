package com.calsafen.app.ui.product;

import base.BaseActivity;
import app.common.ActionClickListener;
import app.common.SuccessCallback;
import layout.FlexItemLayoutParams;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import app.holder.Request;
import app.holder.RequestBody;
import okhttp3.Response;
import app.holder.ResponseBody;
import promotion.PromotionUIManager;
import promotion.PromotionUIManagerImpl;
import promotion.PromotionViews;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.adapter.StoreCouponAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.model.PromotionType;
import com.calsafen.app.model.StoreCoupon;
import com.calsafen.app.widget.EmptyView;
import com.calsafen.app.widget.PriceBannerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProductDetailActivity extends BaseActivity implements SuccessCallback {

    // 分享缩略图生成完成回调
    public interface ShareThumbCallback {
        void onThumbReady(byte[] thumb);
    }

    private static final String TAG = "ProductDetailActivity";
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
    private TextView tvProductPrice;
    private TextView tvPointIcon;
    private TextView tvQuantityDialog;
    private TextView btnAddToCart;
    private TextView btnBuyNow;
    private TextView tvGroupBuyTag;
    private TextView tvNewTag;
    private TextView tvPendingPayTag;
    private TextView tvLimitBuyInfo;
    private TextView tvStockInfo;
    private TextView tvReviewCount;
    private TextView tvViewMore;
    private View cardCouponActivity;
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
    private View cardShopRecommendation;
    private RecyclerView rvShopRecommendations;
    private RecyclerView rvStoreRecommend;

    // 服务标签区域
    private View cardServiceLabels;
    private FlexboxLayout serviceLabelsContainer;

    // 优惠券弹框
    private BottomSheetDialog couponDialog;
    private RecyclerView rvCoupons;
    private StoreCouponAdapter couponAdapter;
    private List<StoreCoupon> couponList = new ArrayList<>();

    // Loading
    private View couponLoadingOverlay;

    // EmptyView
    private EmptyView couponEmptyView;
    private SwipeRefreshLayout swipeRefreshCoupons;

    // 农场信息字段
    private View layoutBenefitFarm;

    // 数据
    private ProductDetail productDetail;
    private boolean isFavorite = false;
    private String goodsId;
    private String storeId;
    private String sourceFrom;
    private int currentQuantity = 1;
    private int realReviewCount = 0;

    // 倒计时相关字段
    private long countDownMillis = 0;
    private Handler countDownHandler;
    private Runnable countDownRunnable;

    private PromotionUIManager promotionUIManager;

    private Handler autoScrollHandler;
    private Runnable autoScrollRunnable;
    private static final long AUTO_SCROLL_INTERVAL = 3000; // 3秒

    private OkHttpClient client;
    private String baseUrl;

    // 规格相关
    private List<ProductDetail.ProductSpecItem> selectedSpecs = new ArrayList<>();
    private boolean isBuyNowMode = false; // 是否为立即购买模式

    private void addGoodsToHistoryIfLoggedIn(long productId) {
        try {
            // Ids of zero or below are rejected before any preference or network access.
            if (productId <= 0) {
                Log.w(TAG, "addGoodsToHistoryIfLoggedIn: 无效的productId");
                return;
            }
            // Being logged in is judged solely by a non-empty authInfo JSON in the "login_info"
            // preferences. Both access_token and random must be present below, or reporting is
            // skipped.
            SharedPreferences sp = getSharedPreferences("login_info", MODE_PRIVATE);
            String authInfo = sp.getString("authInfo", "");
            if (TextUtils.isEmpty(authInfo)) {
                com.bumptech.glide.e_2.o(TAG, "addGoodsToHistoryIfLoggedIn: 未登录，跳过上报足迹");
                return;
            }

            String accessToken = "";
            String random = "";
            // A malformed authInfo is only logged. Both values then stay empty and the check below
            // ends the method.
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
            MediaType mediaType = com.bumptech.glide.c_2.q("application/x-www-form-urlencoded");
            // The form body holds only productId. No auth header is attached in this method even
            // though the token was just read.
            RequestBody body = RequestBody.create("productId=" + productId, mediaType);
            Request.Builder rb = new Request.Builder();
            rb.url(url);
            rb.post(body);
            Request request = rb.build();

            // This is fire-and-forget: both the failure and the response are only logged, and the
            // callbacks run on an OkHttp thread, so they must not touch views.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "上报浏览足迹失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        ResponseBody rbody = response.body();
                        // string() consumes the body, and a null body is logged as an empty
                        // string.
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

        // The comparator only ranks spec value ids 506 and 507 ahead of 497 and 498; every other
        // pair compares equal, so Collections.sort, being stable, keeps the incoming order for
        // them. The sort works in place, so the caller's list is reordered too.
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
            btn.setBackgroundResource(2131231274);
            btn.setTextColor(getResources().getColorStateList(2131100455, null));
            btn.setPadding(16, 8, 16, 8);
            btn.setTextSize(14);
            btn.setStateListAnimator(null);
            // The click listener receives the whole flexbox so that it can update the sibling
            // buttons of the same group when one is picked.
            btn.setOnClickListener(new ActionClickListener(this, btn, spec, flexboxLayout, 1));

            // The button's selected state is restored from selectedSpecs, so a rebuilt panel shows
            // earlier choices.
            boolean selected = isSpecSelected(spec);
            if (selected) btn.setSelected(true);

            // The margins give a 16-pixel gap to the right and below each chip. The padding values
            // here and above are raw pixels, not dp.
            ViewGroup.MarginLayoutParams params = new FlexItemLayoutParams();
            params.setMargins(0, 0, 16, 16);
            btn.setLayoutParams(params);

            flexboxLayout.addView(btn);
        }
    }

    /**
     * The same spec dialog serves both actions, so the mode flag must be set before the dialog
     * opens, because confirming reads it.
     */
    private void addToCart() {
        isBuyNowMode = false;
        showSpecSelectionDialog();
    }

    private String buildMiniProgramPath(String goodsIdValue, String productIdValue) {
        // Null ids become empty query values rather than the text "null". For example, goodsId 12
        // with a null productId gives "...?goodsId=12&productId=". The values are not URL-encoded.
        return "pages/goods/detail/index?goodsId=" + (goodsIdValue == null ? "" : goodsIdValue)
                + "&productId=" + (productIdValue == null ? "" : productIdValue);
    }

    /**
     * This method does network image loads, so it must run off the main thread;
     * buildShareThumbAsync is the entry point that starts a new thread. The fallback order is the
     * share image, then the current spec's first picture, then the default spec's first picture,
     * then the app icon. Each step is skipped if its URL is null or empty or its download yields
     * no bytes.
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
            // A non-bitmap icon, such as an adaptive icon, is not drawn. A blank 200x200 ARGB
            // bitmap is compressed instead. Any failure here returns an empty array rather than
            // null.
            return compressBitmapToBytes(appIcon instanceof BitmapDrawable
                    ? ((BitmapDrawable) appIcon).getBitmap()
                    : Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    private void buildShareThumbAsync(ShareThumbCallback callback) {
        new Thread(new ProductCallbackRunnable(this, 0, callback)).start();
    }

    /**
     * The mode flag is set before the dialog is shown, for the same reason as in addToCart.
     */
    private void buyNow() {
        isBuyNowMode = true;
        showSpecSelectionDialog();
    }

    private byte[] compressBitmapToBytes(Bitmap bitmap) {
        try {
            // Any source bitmap is forced to 200x200, so a non-square image is stretched rather
            // than cropped.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int quality = 90;
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, stream);
            // 逐步降低质量，直到不超过 32KB 或质量降到 10
            while (stream.size() > 32768 && quality > 10) {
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

    private void createPromotionManager(ProductDetail product) {
        // 销毁旧管理器
        if (promotionUIManager != null) {
            // This cast assumes every manager ever stored here is a PromotionUIManagerImpl, which
            // holds because this method only ever assigns that type or null. The old countdown
            // callback is removed first so a stale timer cannot keep updating the shared
            // flash-sale views after the manager is replaced.
            PromotionUIManagerImpl oldManager = (PromotionUIManagerImpl) promotionUIManager;
            Runnable countdownTask = oldManager.countdownTask;
            if (countdownTask != null) {
                oldManager.handler.removeCallbacks(countdownTask);
            }
            promotionUIManager = null;
        }
        // UI容器
        PromotionViews views = new PromotionViews();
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
        // A manager is only built for the FLASH_SALE type. Any other type, or a missing product or
        // activity info, leaves promotionUIManager null, so callers must handle null.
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
        promotionUIManager = manager;
        com.bumptech.glide.e_2.o(TAG, "创建促销管理器结果: " + (manager != null ? PromotionUIManagerImpl.class.getSimpleName() : "null"));
    }
}
