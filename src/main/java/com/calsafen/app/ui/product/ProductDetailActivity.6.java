package com.calsafen.app.ui.product;

import alert.AlertDialog;
import alert.DialogParams;
import base.BaseActivity;
import app.common.CipherUtils;
import app.common.SuccessCallback;
import compat.ContextColors;
import dialog.AlertDialogBuilder;
import app.holder.HttpClient;
import app.holder.Request;
import app.holder.RequestBody;
import app.holder.RequestBuilder;
import net.UrlUtils;
import util.AppLog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.model.StoreCoupon;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.widget.EmptyView;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Product detail screen. It loads goods data, drives the flash-sale countdown and banner
 * auto-scroll through Handlers, lets the user pick specs and a quantity, and toggles favorites.
 * Requests that need login read access_token and random from the "authInfo" JSON in the
 * "login_info" preferences.
 */
public class ProductDetailActivity extends BaseActivity implements SuccessCallback {
    private TextView tvCartBadge;
    private TextView btnAddToCart;
    private TextView btnBuyNow;
    private TextView btnFlashSalePending;
    private ImageView ivFavorite;
    private View cardCouponActivity;
    private TextView tvCouponEntry;
    private RecyclerView rvCoupons;
    private EmptyView couponEmptyView;
    private HttpClient client;
    private ProductDetail productDetail;
    private boolean isFavorite = false;
    private Handler countDownHandler;
    private Runnable countDownRunnable;
    private Handler autoScrollHandler;
    private Runnable autoScrollRunnable;
    private String goodsId;
    private String baseUrl;
    private List<ProductDetail.ProductSpecItem> selectedSpecs = new ArrayList<>();
    private int currentQuantity = 1;
    private long countDownMillis;
    private TextView tvHours;
    private TextView tvMinutes;
    private TextView tvSeconds;
    private TextView tvQuantityDialog;
    private TextView tvSelectedSpecsDialog;
    private List<StoreCoupon> couponList = new ArrayList<>();
    private TextView tvGoodsName;
    private TextView tvNewTag;
    private TextView tvGroupBuyTag;
    private TextView tvPendingPayTag;
    private TextView tvSelfPickupTag;

    /**
     * Removing first keeps a repeated start from queuing the runnable twice. The first scroll
     * happens after 3 seconds.
     */
    private void startAutoScroll() {
        stopAutoScroll();
        this.autoScrollHandler.postDelayed(this.autoScrollRunnable, 3000L);
        com.bumptech.glide.e_2.o("ProductDetailActivity", "轮播图自动滑动已启动");
    }

    /**
     * Removing first prevents duplicate ticks. The first tick is posted immediately, not after a
     * delay.
     */
    private void startCountDown() {
        stopCountDown();
        this.countDownHandler.post(this.countDownRunnable);
    }

    /**
     * The goods ID may arrive in a number-like form such as "123.0". Everything from the first dot
     * onward is dropped, so the screen receives "123". Optional extras are only put when they are
     * non-null and non-empty, so readers see null rather than "".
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
     * Safe to call before the handler or runnable has been created.
     */
    private void stopAutoScroll() {
        if (this.autoScrollHandler != null && this.autoScrollRunnable != null) {
            this.autoScrollHandler.removeCallbacks(this.autoScrollRunnable);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "轮播图自动滑动已停止");
        }
    }

    /**
     * Unlike stopAutoScroll, this assumes the handler and runnable are already set.
     */
    private void stopCountDown() {
        this.countDownHandler.removeCallbacks(this.countDownRunnable);
    }

    /**
     * Re-queries the goods details for the chosen spec values, joined by commas in selection
     * order, such as "11,22". Does nothing when no spec is selected or no default product is
     * loaded. The loading dialog cannot be cancelled and is handed to the callback.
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

        AlertDialogBuilder loadingBuilder = new AlertDialogBuilder(this);
        ((DialogParams) loadingBuilder.params).message = "正在加载...";
        ((DialogParams) loadingBuilder.params).cancelable = false;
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

        // The access-check value is built from the path and query only, without the base URL. The
        // Authorization and access-check headers are added only when both the token and random are
        // present. Otherwise the request goes out without them.
        String mergedUrl = UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), fullUrl);
        RequestBuilder rb = AppLog.newRequestBuilder(
                mergedUrl,
                "Content-Type", "application/json",
                "accept", "*/*"
        );
        rb.addHeader("accept-language", "zh-CN,zh;q=0.9");
        if (!accessToken.isEmpty() && !random.isEmpty()) {
            String check = CipherUtils.buildAccessCheck(random, fullUrl);
            com.bumptech.glide.e_2.o("ProductDetailActivity", "切换规格 - access-check: ***");
            rb.addHeader("Authorization", "Bearer ".concat(accessToken));
            rb.addHeader("access-check", check);
        }
        Request request = rb.build();

        this.client.newCall(request).enqueue(new ProductDetailActivity$9(this, loadingDialog));
    }

    // Static bridge so the spec button listener can reach the private click handler.
    public static void dispatchSpecButtonClick(ProductDetailActivity owner, Button button, ProductDetail.ProductSpecItem specItem, FlexboxLayout flexboxButtonGroup, View specCardView) {
        owner.handleSpecGroupClick(button, specItem, flexboxButtonGroup, specCardView);
    }

    /**
     * Requires loaded product data and stored login info. With no authInfo, the user is sent to
     * login instead. The target state is the inverse of isFavorite. It is passed to the callback
     * rather than applied here, so the UI only changes once the response arrives.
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
            // The body is form-encoded despite the variable name, and it uses the default
            // product's ID, not the currently selected spec's product.
            String json = "productIds=" + this.productDetail.getDefaultProduct().getProductId() + "&isCollect=" + newFavoriteState;
            com.bumptech.glide.e_2.o("ProductDetailActivity", "收藏请求体: ".concat(json));

            String check = CipherUtils.buildAccessCheck(random, "/v3/member/front/followProduct/edit");
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.url(url);
            requestBuilder.addHeader("accept", "*/*");
            requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
            requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded");
            requestBuilder.addHeader("access-check", check);
            requestBuilder.addHeader("authorization", "Bearer ".concat(accessToken));
            requestBuilder.post(RequestBody.create(json, com.bumptech.glide.c_2.q("application/x-www-form-urlencoded")));
            Request request = requestBuilder.build();

            this.client.newCall(request).enqueue(new ProductDetailActivity$17(this, newFavoriteState));
        } catch (Exception e1) {
            Toast.makeText(this, AppLog.logErrorWithMessage("ProductDetailActivity", "处理收藏请求失败", e1, "操作失败: ")
                    .append(e1.getMessage()).toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When a promotion is present, the buttons are left entirely to the promotion logic. Stock
     * below 1 takes priority over goods type.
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
            this.btnAddToCart.setVisibility(8);
            this.btnBuyNow.setText("库存不足");
            this.btnBuyNow.setEnabled(false);
            this.btnBuyNow.setBackgroundResource(2131230889);
            return;
        }

        // Re-enable explicitly, because an earlier call for an out-of-stock spec may have disabled
        // this button.
        this.btnBuyNow.setEnabled(true);
        this.btnBuyNow.setBackgroundResource(2131230879);
        if (detail.getGoodsType() == 2) {
            this.btnAddToCart.setVisibility(8);
            this.btnBuyNow.setText("立即拼团");

        } else {
            // A distribution entry hides add-to-cart for every goods type except type 2, which is
            // handled above.
            String distributeId = getIntent().getStringExtra("distributeId");
            if (distributeId != null && !distributeId.isEmpty()) {
                this.btnAddToCart.setVisibility(8);
                this.btnBuyNow.setText("立即购买");
            } else {

                // Type 4 returns early, so the add-to-cart button is never shown for it.
                if (detail.getGoodsType() == 4) {
                    this.btnAddToCart.setVisibility(8);
                    this.btnBuyNow.setText("立即购买");
                    this.btnBuyNow.setBackgroundResource(2131230875);
                    return;
                }
                if (detail.getGoodsType() == 5) {
                    hasPickupFeature(detail.getGoodsFeatures());
                }
                this.btnAddToCart.setVisibility(0);
                this.btnAddToCart.setText("加入购物车");
                this.btnBuyNow.setText("立即购买");
            }
        }
    }

    /**
     * Counts of zero or less hide the badge instead of showing "0".
     */
    private void updateCartBadge(int count) {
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
     * Runs once per tick of the countdown runnable. The value is decremented before it is shown,
     * so the first tick already shows one second less. For example, 3,725,000 ms becomes
     * 3,724,000, which displays as 01:02:04. Once the value reaches zero or below, ticking stops
     * and the product is reloaded to pick up its new promotion state.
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

        // The "starts in" text is only rewritten while the promotion status is 0. In any other
        // status the button keeps whatever text it already has.
        if (this.productDetail != null && this.productDetail.getPromotionActivityInfo() != null
                && this.productDetail.getPromotionActivityInfo().getStatus() == 0) {
            this.btnFlashSalePending.setText(String.format("距开始还剩 %02d:%02d:%02d", hours, minutes, seconds));
        }
    }

    private void updateCouponCardVisibility() {
        if (this.cardCouponActivity == null) {
            return;
        }

        // The entry text counts coupons whose isReceive is 0, such as "领券(2张)". It falls back to a
        // generic label when every coupon has been received.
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
     * Exactly one of the empty view and the list is visible. A null list counts as empty.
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
     * The upper bound is the smallest of the promotion purchase limit (only when above 0), the
     * stock of the current product (or the default product), and 99. For example, a limit of 5
     * with a stock of 3 gives a maximum of 3. With a stock of 0 or less the quantity can never
     * rise above its current value. Decrementing never goes below 1.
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

                // The limit message wins over the stock message when both apply. At the 99 cap
                // with a higher limit and more stock, no toast is shown.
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

    /**
     * The first branch covers an explicit selection, or products with no specs, which show
     * "default".
     */
    private void updateDialogSelectedSpecDisplay() {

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
     * The icon is made visible on every call, whatever the favorite state.
     */
    private void updateFavoriteButtonUI() {
        if (this.ivFavorite == null) {
            return;
        }
        if (this.isFavorite) {

            this.ivFavorite.setImageResource(2131230849);
            this.ivFavorite.setColorFilter(ContextColors.getColor(this, 2131100447));
        } else {

            this.ivFavorite.setImageResource(2131230850);
            this.ivFavorite.setColorFilter(ContextColors.getColor(this, android.R.color.white));
        }
        this.ivFavorite.setVisibility(View.VISIBLE);
    }

    private void updateGoodsNameAndTags(ProductDetail detail) {
        if (detail == null || this.tvGoodsName == null) {
            return;
        }

        // A null name is shown as an empty title.
        String goodsName = detail.getGoodsName() != null ? detail.getGoodsName() : "";
        this.tvGoodsName.setText(goodsName);

        // All tags are hidden first so that a reload never leaves a tag from the previous data
        // visible.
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

                // An all-digit shelf time is read as epoch milliseconds. Anything else must match
                // "yyyy-MM-dd HH:mm:ss" in the device time zone. A parse failure is only logged.
                if (shelfTime.matches("\\d+")) {
                    timestamp = Long.parseLong(shelfTime);
                } else {

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    java.util.Date date = sdf.parse(shelfTime);
                    if (date != null) {
                        timestamp = date.getTime();
                    } else {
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
}
