package com.calsafen.app.ui.product;

import V3.V_2;
import V3.g;

import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.model.ProductDetailStoreRecommendGood;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

/**
 * Callback for the shop recommendation request. Every outcome except a parsed list hides the
 * recommendation card.
 */
class ProductDetailActivity$12 implements V3.h_2 {
    final ProductDetailActivity activity;

    public ProductDetailActivity$12(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(g call, IOException e) {
        Log.e("ProductDetailActivity", "获取店铺推荐失败", e);
        activity.runOnUiThread(() -> clearProgressOnFailure());
    }

    @Override
    public void onResponse(g call, V_2 response) throws IOException {
        com.bumptech.glide.e_2.o("ProductDetailActivity", "店铺推荐数据 - 响应状态码: " + response.d);
        com.bumptech.glide.e_2.o("ProductDetailActivity", "店铺推荐数据 - 响应头: " + response.f_2);
        // A non-success HTTP status returns here before the body is read.
        if (!response.g()) {
            C1.e_2.A(new StringBuilder("获取店铺推荐响应错误: "), response.d, "ProductDetailActivity");
            activity.runOnUiThread(() -> clearProgressOnResponseError());
            return;
        }
        try {
            String body = response.g.string();
            Gson gson = new Gson();
            JsonObject jsonObject = JsonParser.parseString(body).getAsJsonObject();
            // A missing "data" field and a JSON null "data" are both handled as "nothing to show".
            // Without the isJsonNull check, getAsJsonObject would throw and the case would be
            // logged as a parse error.
            if (!jsonObject.has("data") || jsonObject.get("data").isJsonNull()) {
                activity.runOnUiThread(() -> clearProgressOnMissingData());
            } else {
                JsonObject data = jsonObject.getAsJsonObject("data");
                // A list that is absent or not an array hides the card rather than failing. An
                // empty array still reaches displayStoreRecommendations with size 0.
                if (data.has("list") && data.get("list").isJsonArray()) {
                    Type type = new ProductDetailActivity$12$1(this).getType();
                    List<ProductDetailStoreRecommendGood> list = (List<ProductDetailStoreRecommendGood>) gson.fromJson(data.get("list"), type);
                    com.bumptech.glide.e_2.o("ProductDetailActivity", "店铺推荐数据 - 独立请求解析到推荐商品数量: " + list.size());
                    activity.runOnUiThread(() -> showStoreList(list));
                } else {
                    activity.runOnUiThread(() -> clearProgressOnSuccess());
                }
            }
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "解析店铺推荐数据失败", e);
            activity.runOnUiThread(() -> clearProgressOnParseError());
        }
    }

    /**
     * Each clear method checks the card for null because the view may not be bound. All of them do
     * the same thing; they are kept separate per outcome.
     */
    private void clearProgressOnSuccess() {
        if (ProductDetailActivity.getCardShopRecommendation(activity) != null) {
            ProductDetailActivity.getCardShopRecommendation(activity).setVisibility(View.GONE);
        }
    }

    private void showStoreList(List<ProductDetailStoreRecommendGood> list) {
        ProductDetailActivity.displayStoreRecommendations(activity, list);
    }

    private void clearProgressOnParseError() {
        if (ProductDetailActivity.getCardShopRecommendation(activity) != null) {
            ProductDetailActivity.getCardShopRecommendation(activity).setVisibility(View.GONE);
        }
    }

    private void clearProgressOnFailure() {
        if (ProductDetailActivity.getCardShopRecommendation(activity) != null) {
            ProductDetailActivity.getCardShopRecommendation(activity).setVisibility(View.GONE);
        }
    }

    private void clearProgressOnMissingData() {
        if (ProductDetailActivity.getCardShopRecommendation(activity) != null) {
            ProductDetailActivity.getCardShopRecommendation(activity).setVisibility(View.GONE);
        }
    }

    private void clearProgressOnResponseError() {
        if (ProductDetailActivity.getCardShopRecommendation(activity) != null) {
            ProductDetailActivity.getCardShopRecommendation(activity).setVisibility(View.GONE);
        }
    }
}
