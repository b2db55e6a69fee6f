package com.calsafen.app.ui.product;
import app.holder.Call;
import app.holder.Callback;
import app.holder.HttpClient;
import app.holder.Request;
import app.holder.RequestBuilder;
import app.holder.Response;
import app.common.SuccessCallback;
import app.common.AuthInfo;
import app.common.AuthUtils;
import app.common.CipherUtils;
import app.common.ImageLoader;
import alert.AlertDialogBuilder;
import base.BaseActivity;
import dialog.AlertParams;
import dialog.PromptDialog;
import flex.FlexLayoutParams;
import helper.UrlBuilder;
import thread.factory.RequestBodies;
import util.UrlUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.OnBackPressedCallback;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calsafen.app.MainActivity;
import com.calsafen.app.R;
import com.calsafen.app.adapter.StoreCouponAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.model.StoreCoupon;
import com.calsafen.app.ui.login.LoginActivity;
import com.calsafen.app.widget.EmptyView;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Product detail screen: loads one goods item, drives the flash-sale state, the spec picker, store
 * coupons and sharing, and routes back navigation to the main tabs.
 */
public class ProductDetailActivity extends BaseActivity implements SuccessCallback {

    
    private StoreCouponAdapter couponAdapter;
    private String goodsId;

    
    private ProductDetail productDetail;

    
    private HttpClient client;

    
    private long countDownMillis = 0;

    
    private TextView tvProductPrice;

    
    private ImageView ivProductImage;
    private View ivProductImageLoading;
    private View tvProductImageError;
    private View cardServiceLabels;
    private FlexboxLayout serviceLabelsContainer;

    
    private LinearLayout specContainer;

    
    private BottomSheetDialog specDialog;
    private View specDialogView;
    private ImageButton btnDecreaseDialog;
    private TextView tvQuantityDialog;
    private ImageButton btnIncreaseDialog;
    private TextView btnAddToCartDialog;
    private TextView btnBuyNowDialog;

    
    private BottomSheetDialog couponDialog;
    private SwipeRefreshLayout swipeRefreshCoupons;
    private RecyclerView rvCoupons;
    private EmptyView couponEmptyView;
    private View couponLoadingOverlay;

    
    private int currentQuantity = 1;
    private List<ProductDetail.ProductSpecItem> selectedSpecs = new ArrayList<>();

    
    private boolean isBuyNowMode = false;

    private void processFlashSaleActivity(ProductDetail productDetail) {
        if (productDetail.getPromotionActivityInfo() == null) {
            return;
        }

        ProductDetail.PromotionActivityInfo activityInfo = productDetail.getPromotionActivityInfo();
        long currentTime = System.currentTimeMillis();

        try {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

            // If either time is missing, status and countdownMillis keep whatever they held
            // before, and the product selection below still runs.
            if (activityInfo.getStartTime() != null && activityInfo.getEndTime() != null) {
                long startTime = dateFormat.parse(activityInfo.getStartTime()).getTime();
                long endTime = dateFormat.parse(activityInfo.getEndTime()).getTime();

                // Status codes set here are 0 = not started, 1 = running, 2 = ended;
                // showSpecDialog reads the same values through getActivityStatus. Example: start
                // 10:00:00, now 09:59:30 gives status 0 and a countdown of 30000 ms.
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
            // Only activity type 50 switches to the first product flagged as an activity product;
            // later matches are ignored.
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

        // Falls back to the default product so that actualProductInfo is set whenever
        // createPromotionManager and updatePromotionUI run.
        if (productDetail.getActualProductInfo() == null) {
            productDetail.setActualProductInfo(productDetail.getDefaultProduct());
        }

        createPromotionManager(productDetail);
        updatePromotionUI(productDetail);

        com.bumptech.glide.e_2.o("ProductDetailActivity", "秒杀活动处理完成 - 类型: " + activityInfo.getType() + ", 状态: " + activityInfo.getStatus());
    }

    // Static entry points used by the listener classes of this screen.
    public static void invokeLoadCouponListUiTask(ProductDetailActivity activity) {
        activity.loadCouponListUiTask();
    }

    public static void invokeLoginDialogButtonClick(PromptDialog dialog, View view) {
        onLoginDialogButtonClick(dialog, view);
    }

    
    private void receiveCoupon(StoreCoupon coupon) {
        if (!AuthUtils.isLoggedIn(this)) {
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        
        showCouponLoading();

        // Logged-in status is checked twice: isLoggedIn may pass while the stored auth info is
        // missing, and the overlay shown above must be hidden on that path.
        AuthInfo authInfo = AuthUtils.getAuthInfo(this);
        if (authInfo == null) {
            hideCouponLoading();
            Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        // The coupon id goes into the query string, and the same path string is signed below, so
        // the signed path and the requested path must stay identical.
        String apiPath = String.format("%s?couponId=%d",
                "/v3/promotion/front/coupon/receiveCoupon",
                coupon.getCouponId());

        // The access-check header is derived from the session random and the exact API path;
        // changing the path after this line would break the signature.
        String accessCheck = CipherUtils.buildAccessCheck(authInfo.random, apiPath);

        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        if (TextUtils.isEmpty(baseUrl)) {
            hideCouponLoading();
            Toast.makeText(this, "服务器地址配置错误", Toast.LENGTH_SHORT).show();
            return;
        }
        String fullUrl = UrlUtils.concat(baseUrl, apiPath);

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.url(fullUrl);
        requestBuilder.post(RequestBodies.EMPTY_BODY);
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
                // Status fields are read on the network thread before switching to the UI thread,
                // so the lambda does not touch the response object.
                boolean successful = response.isSuccessful();
                int code = response.code();
                runOnUiThread(() -> {
                    
                    hideCouponLoading();

                    if (successful) {
                        Toast.makeText(ProductDetailActivity.this,
                                "领取成功", Toast.LENGTH_SHORT).show();
                        // Reloads the list after a successful claim so the claimed coupon's state
                        // refreshes; failures leave the list as it is.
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


    private void returnToCartTab() {
        Intent intent = new Intent(this, com.calsafen.app.MainActivity.class);
        intent.putExtra("selected_tab", "cart");
        intent.putExtra("navigation_item_id", com.calsafen.app.MainActivity.tabIdFor("cart"));
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and drops screens above it, so
        // the extras reach it as a new intent instead of a second instance.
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
            // "#/" is the default route when no URL was saved before opening this screen.
            String savedUrl = prefs.getString("before_product_detail_url", "#/");

            com.bumptech.glide.e_2.o("ProductDetailActivity", "returnToWebViewWithSavedUrl: 恢复到保存的URL - " + savedUrl);

            Intent intent = new Intent(this, com.calsafen.app.MainActivity.class);
            intent.putExtra("selected_tab", "home");
            intent.putExtra("navigation_item_id", R.id.navigation_home);
            intent.putExtra("webview_url", savedUrl);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();

            
            // The saved URL is removed after navigation starts, so a later return without a fresh
            // save falls back to "#/".
            prefs.edit().remove("before_product_detail_url").apply();
            com.bumptech.glide.e_2.o("ProductDetailActivity", "returnToWebViewWithSavedUrl: 已清除保存的URL");

        } catch (Exception e) {
            Log.e("ProductDetailActivity", "returnToWebViewWithSavedUrl: 恢复URL失败，使用默认返回", e);
            returnToMainActivityHome();
        }
    }

    public static void invokeInitViewsClick(ProductDetailActivity activity, View view) {
        activity.onInitViewsClick(view);
    }

    
    /**
     * Registered with this activity as lifecycle owner, so the callback is removed automatically
     * when the activity is destroyed.
     */
    private void setupBackPressedCallback() {
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                com.bumptech.glide.e_2.o("ProductDetailActivity", "handleOnBackPressed: 系统返回键点击");
                ProductDetailActivity.forwardHandleBackPressed(ProductDetailActivity.this);
            };
        };
        getOnBackPressedDispatcher().addCallback(this, callback);
    }

    
    private void setupServiceLabels(ProductDetail productDetail) {
        
        // Null or empty label lists hide the whole card rather than showing an empty container.
        if (productDetail.getServiceLabels() == null || productDetail.getServiceLabels().isEmpty()) {
            cardServiceLabels.setVisibility(View.GONE);
            return;
        }
        
        
        cardServiceLabels.setVisibility(View.VISIBLE);
        
        
        // Clears old labels first so calling this again after a reload does not duplicate them.
        serviceLabelsContainer.removeAllViews();
        
        
        for (ProductDetail.ServiceLabel label : productDetail.getServiceLabels()) {
            TextView labelView = new TextView(this);
            labelView.setText("✓ " + label.getLabelName());
            labelView.setTextColor(getResources().getColor(R.color.success_color, null));
            labelView.setTextSize(12);
            labelView.setBackground(getResources().getDrawable(R.drawable.service_label_background, null));
            // Padding and margin values are raw pixels, not dp.
            labelView.setPadding(0, 8, 16, 8);  
            
            
            ViewGroup.MarginLayoutParams params = new FlexLayoutParams();
            params.setMargins(0, 0, 0, 8);  
            labelView.setLayoutParams(params);
            
            serviceLabelsContainer.addView(labelView);
        }
    }

    
    private void shareProduct() {
        
        // Share needs loaded details; goodsId alone is not enough for the title.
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
        String webpageUrl = UrlBuilder.from(h5HomeUrl)
            .append(h5HomeUrl.contains("?") ? "&" : "?")
            .append("goodsId=")
            .append(goodsId != null ? goodsId : "")
            .append("&productId=")
            .append(productId)
            .append("&from=app_share")
            .toString();

        
        // The mini-program share needs WeChat installed and a configured original id; otherwise
        // sharing falls back to plain text with the web URL.
        if (isWeChatInstalled() && userName != null && !userName.isEmpty()) {
            int miniprogramType = getWeChatMiniProgramType();

            // The thumbnail is built asynchronously, and the actual share runs only once it is
            // ready.
            buildShareThumbAsync(thumbData -> {
                
                lambdaShareProduct(appId, userName, webpageUrl, path, title, miniprogramType, thumbData);
            });
        } else {
            fallbackToTextShare(title, webpageUrl);
        }
    }

    
    private void showCouponDialog() {
        

        // The dialog and its views are created once and reused; the coupon list is reloaded on
        // every open.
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
        // The overlay exists only after the coupon dialog has been built, hence the null check.
        if (couponLoadingOverlay != null) {
            couponLoadingOverlay.setVisibility(View.VISIBLE);
        }
    }

    
    private void showLoginConfirmDialog() {
        
        View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_confirm, null, false);
        
        
        TextView btnYes = dialogView.findViewById(R.id.btnYes);
        TextView btnNo = dialogView.findViewById(R.id.btnNo);
        
        
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        ((AlertParams) builder.params).view = dialogView;
        ((AlertParams) builder.params).cancelable = true;
        
        
        Dialog dialog = builder.create();
        
        
        // The transparent window background lets the layout's own rounded background show.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        
        
        
        btnYes.setOnClickListener(new ProductSearchClickListener2(0, dialog));
        
        
        btnNo.setOnClickListener(new ProductRecommendClickListener(this, 1, dialog));
        
        
        dialog.show();
    }

    
    private void showSpecDialog(String dialogType) {
        
        // For a flash sale, not started or ended blocks the dialog, and a running sale forces buy
        // mode whatever type was requested.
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
        
        
        // The buttons are assigned in showSpecSelectionDialog; before that runs, only the content
        // update and show below take effect.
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
            
            
            // A running flash sale overrides the visibility above: add-to-cart is hidden and the
            // buy button reads as rush-buy. In every other case the label is reset, because the
            // button is reused.
            if (productDetail != null && productDetail.isFlashSale() && 
                productDetail.getActivityStatus() == 1) {
                
                btnAddToCartDialog.setVisibility(View.GONE);
                btnBuyNowDialog.setVisibility(View.VISIBLE);
                btnBuyNowDialog.setText("立即抢购");
            } else {
                
                btnBuyNowDialog.setText("立即购买");
            }
        }
        
        
        updateSpecDialogContent();
        
        
        // Guards against calling show on a dialog that is already visible; specDialog may still be
        // null here.
        if (specDialog != null && !specDialog.isShowing()) {
            specDialog.show();
        }
    }

    
    private void showSpecSelectionDialog() {
        if (productDetail == null || productDetail.getDefaultProduct() == null) {
            Toast.makeText(this, "商品数据加载失败", Toast.LENGTH_SHORT).show();
            return;
        }

        
        // Button references are refreshed from the dialog view each time, and showSpecDialog
        // relies on these fields.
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

        // The productDetail null check is redundant after the early return above but harmless.
        if (productDetail != null && productDetail.getSpecs() != null && !productDetail.getSpecs().isEmpty()) {
            
            String defaultSpecValueIds = "";
            if (productDetail.getDefaultProduct() != null && productDetail.getDefaultProduct().getGetSpecValueIds() != null) {
                defaultSpecValueIds = productDetail.getDefaultProduct().getGetSpecValueIds();
            }
            
            
            // An empty id string splits into one empty element, which matches no spec value id, so
            // nothing is preselected.
            String[] defaultSpecArray = defaultSpecValueIds.split(",");
            
            
            List<ProductDetail.Spec> orderedSpecs = new ArrayList<>();
            
            
            // Specs are reordered weight first, then packaging, then everything else. A spec named
            // "VIP" is renamed to weight in place on the model and grouped with weight.
            for (ProductDetail.Spec spec : productDetail.getSpecs()) {
                if ("重量".equals(spec.getSpecName()) || "VIP".equals(spec.getSpecName())) {
                    
                    if ("VIP".equals(spec.getSpecName())) {
                        spec.setSpecName("重量");
                    }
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
                        // Ids are compared as strings after trimming, so "12, 34" matches the
                        // values 12 and 34.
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

                // Specs with no values are skipped entirely and get no group row.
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

        
        // Quantity resets to 1 on every open; buttons are enabled within the range 1 to 99 and
        // dimmed at the bounds.
        currentQuantity = 1;
        tvQuantityDialog.setText(String.valueOf(currentQuantity));
        btnDecreaseDialog.setEnabled(currentQuantity > 1);
        btnIncreaseDialog.setEnabled(currentQuantity < 99);
        btnDecreaseDialog.setAlpha(currentQuantity > 1 ? 1.0f : 0.5f);
        btnIncreaseDialog.setAlpha(currentQuantity < 99 ? 1.0f : 0.5f);

        
        specDialog.show();
    }

    /**
     * Convenience overload that passes null as the third argument.
     */
    public static void start(Context context, String goodsId) {
        start(context, goodsId, null);
    }

}
