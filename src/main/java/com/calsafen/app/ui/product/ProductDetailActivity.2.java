package com.calsafen.app.ui.product;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import base.BaseActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.R;
import com.calsafen.app.adapter.StoreCouponAdapter;
import com.calsafen.app.adapter.UnifiedRecommendGridAdapter;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.model.ProductDetailStoreRecommendGood;
import com.calsafen.app.model.RecommendGood;
import com.calsafen.app.model.StoreCoupon;
import app.common.CipherUtils;
import app.common.GridSpacingItemDecoration;
import app.common.SuccessCallback;
import helper.CommonHelper;
import app.holder.HttpClient;
import app.holder.Request;
import app.holder.RequestBuilder;
import java.util.ArrayList;
import java.util.List;
import util.UrlUtils;

public class ProductDetailActivity extends BaseActivity implements SuccessCallback {

    private List<StoreCoupon> couponList = new ArrayList<>();

    // 传递来源类型
    private String sourceFrom; // 从哪里进入商品详情页

    private HttpClient client;
    private String goodsId;
    private String baseUrl;

    // 店铺推荐相关视图
    private View cardShopRecommendation;
    private RecyclerView rvShopRecommendations;
    private TextView tvViewMore;

    // 优惠券相关视图
    private View cardCouponActivity;
    private StoreCouponAdapter couponAdapter;
    private TextView tvCouponEntry;
    private View couponLoadingOverlay;

    public interface ShareThumbCallback {
        void onThumbReady(byte[] thumbData);
    }

    /**
     * 显示新版本店铺推荐商品
     */
    private void displayStoreRecommendations(List<ProductDetailStoreRecommendGood> goodsList) {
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
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(3);
                        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                            @Override
                            public int getSpanSize(int position) {
                                // Every item takes one of the 3 spans, so each row holds exactly 3
                                // goods.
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
                        GridLayoutManager gridLayoutManager = new GridLayoutManager(3);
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
                    tvViewMore.setOnClickListener(view -> onLegacyViewMoreClick(view));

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
        activity.onLegacyViewMoreClick(view);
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
        // For example, the title "A" and the content "B" are shared as "A\nB".
        String shareText = title + "\n" + content;
        // The text is first sent directly to the WeChat package. If that package cannot resolve
        // the intent, or starting it throws, the generic chooser is used instead.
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
        // The chooser is started only when some app can handle the plain intent. Otherwise a toast
        // is shown instead of letting startActivity throw.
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
        // goodsId is concatenated into the query as is. For example, goodsId "88" and specValueIds
        // "3,7" give "/v3/goods/front/goods/productInfo?goodsId=88&specValueIds=3,7".
        String path = "/v3/goods/front/goods/productInfo?goodsId=" + goodsId;
        // A null or empty specValueIds loads the default spec, and the parameter is left out
        // entirely.
        if (specValueIds != null && !specValueIds.isEmpty()) {
            path = path + "&specValueIds=" + specValueIds;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("login_info", 0);
        String accessToken = "";
        String random = "";
        String authInfo = sharedPreferences.getString("authInfo", "");
        // An empty or unparsable authInfo leaves both values empty, which skips the signed headers
        // below. A parse failure is only logged and does not abort the request.
        if (!authInfo.isEmpty()) {
            try {
                JsonObject authJson = JsonParser.parseString(authInfo).getAsJsonObject();
                // A missing access_token yields an empty string rather than null, so the isEmpty
                // checks below stay null-safe.
                accessToken = authJson.has("access_token") ? authJson.get("access_token").getAsString() : "";
                if (authJson.has("random")) {
                    random = authJson.get("random").getAsString();
                }
            } catch (Exception e) {
                Log.e("ProductDetailActivity", "\u89e3\u6790authInfo\u5931\u8d25", e);
            }
        }
        RequestBuilder requestBuilder = CommonHelper.newRequestBuilder(
                UrlUtils.join(Config.getInstance().getEnvProperty("base.url"), path), "Content-Type",
                "application/json", "accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        if (!accessToken.isEmpty() && !random.isEmpty()) {
            // The signature covers the path including the query string, so any parameter appended
            // to path after this line would not be covered by access-check. Both headers are sent
            // only when the token and the random value are both present. Otherwise the request
            // goes out without auth headers.
            String accessCheck = CipherUtils.sign(random, path);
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
        // The same path string is both signed and joined to the base URL. Both must use it
        // unchanged, or the signature will not match the request.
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
        // token and random value, it falls through to the retry path instead.
        if (!accessToken.isEmpty() && !random.isEmpty()) {
            String accessCheck = CipherUtils.sign(random, path);
            RequestBuilder requestBuilder = CommonHelper.newRequestBuilder(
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
        // The retry handler is posted to the UI thread, so it runs after this method returns and
        // never re-enters it synchronously.
        runOnUiThread(() -> onFetchReviewCountRetry());
    }

    /**
     * 单独请求店铺推荐商品
     */
    private void fetchStoreRecommendations(String productId) {
        // This request carries no Authorization or access-check headers and uses the baseUrl field
        // rather than the configured base.url. baseUrl must be set before this is called.
        String path = UrlUtils.concat("/v3/goods/front/goods/recommendList?queryType=goods&productId=", productId);
        String url = UrlUtils.append(new StringBuilder(), baseUrl, path);
        com.bumptech.glide.e_2.o("ProductDetailActivity",
                "\u5e97\u94fa\u63a8\u8350\u6570\u636e - \u72ec\u7acb\u8bf7\u6c42URL: " + url);
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.url(url);
        requestBuilder.addHeader("accept", "*/*");
        requestBuilder.addHeader("accept-language", "zh-CN,zh;q=0.9");
        requestBuilder.addHeader("content-type", "application/x-www-form-urlencoded;charset=utf8");
        requestBuilder.get();
        Request request = requestBuilder.build();
        client.newCall(request).enqueue(new StoreRecommendCallback(this));
    }

    /**
     * This forwards to the static handler with the caller's callback. The byte array is passed
     * through untouched.
     */
    public static void dispatchShareThumbReady(ShareThumbCallback callback, byte[] thumbData) {
        onShareThumbReady(callback, thumbData);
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

    public static void dispatchInitViewsClick(ProductDetailActivity activity, View view) {
        activity.onInitViewsClick(view);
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
        // A null or empty sourceFrom just finishes, the same as any unlisted source in the default
        // branch.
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
            // Web view sources go back through the saved URL, and the mine and cart sources go
            // back to their tabs. All other sources finish this activity.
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
     * This matches by substring on the feature text, so any feature that contains the marker
     * counts. A null entry text is skipped, not treated as a match.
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
     * This is safe to call before initCouponViews, because a null overlay is ignored.
     */
    private void hideCouponLoading() {
        if (couponLoadingOverlay != null) {
            couponLoadingOverlay.setVisibility(View.GONE);
        }
    }

    public static void dispatchFetchReviewCountRetry(ProductDetailActivity activity) {
        activity.onFetchReviewCountRetry();
    }

    /**
     * Any checked exception from updateUI is rethrown unchecked, so callers need no throws clause.
     */
    public static void dispatchUpdateUI(ProductDetailActivity activity, ProductDetail detail) {
        try {
            activity.updateUI(detail);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * 初始化优惠券相关视图
     */
    private void initCouponViews() {
        cardCouponActivity = findViewById(2131296446);
        tvCouponEntry = findViewById(2131297329);
        // The adapter holds the couponList instance. The list must be changed in place rather than
        // reassigned, or the adapter will keep showing the old list.
        couponAdapter = new StoreCouponAdapter(couponList);
        couponAdapter.setOnCouponClickListener(new StoreCouponAdapter.OnCouponClickListener() {
            @Override
            public void onReceiveClick(StoreCoupon coupon) {
                // Claim clicks are routed through a static forwarder back into this activity.
                ProductDetailActivity.forwardReceiveCoupon(ProductDetailActivity.this, coupon);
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
}
