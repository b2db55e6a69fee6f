/*
 * Handles the reply to the shop recommendation request for ProductDetailActivity. OkHttp calls
 * onFailure or onResponse on a background thread, so each outcome is handed to the activity's UI
 * thread. The hand-off is either a ProductDetailTaskRunnable carrying this callback and an outcome
 * code, or, for a parsed list, a lambda into showStoreList. The body is read once and parsed as a
 * JSON object, and its data.list array is converted by Gson using the type held by
 * StoreRecommendListType. The clear methods touch the activity's cardShopRecommendation view, so
 * they belong on the UI thread.
 */
package com.calsafen.app.ui.product;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import util.AppLog;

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
class StoreRecommendCallback implements Callback {
    /**
     * Gives access to the UI thread, the recommendation card and displayStoreRecommendations;
     * every outcome ends up acting on this activity.
     */
    final ProductDetailActivity activity;

    public StoreRecommendCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ProductDetailActivity", "获取店铺推荐失败", e);
        // The exception is only logged; the UI side receives just the outcome code.
        activity.runOnUiThread(new ProductDetailTaskRunnable(this, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        com.bumptech.glide.e_2.o("ProductDetailActivity", "店铺推荐数据 - 响应状态码: " + response.code());
        com.bumptech.glide.e_2.o("ProductDetailActivity", "店铺推荐数据 - 响应头: " + response.headers());
        // A non-success HTTP status returns here before the body is read.
        if (!response.isSuccessful()) {
            AppLog.logCount(new StringBuilder("获取店铺推荐响应错误: "), response.code(), "ProductDetailActivity");
            activity.runOnUiThread(new ProductDetailTaskRunnable(this, 1));
            return;
        }
        try {
            // string() reads the whole body and can be called only once; an IOException while
            // reading lands in the catch and becomes outcome code 3.
            String body = response.body().string();
            Gson gson = new Gson();
            // Malformed JSON, or a top level that is an array or a primitive, makes this throw,
            // which also ends in the parse-error outcome.
            JsonObject jsonObject = JsonParser.parseString(body).getAsJsonObject();
            // A missing "data" field and a JSON null "data" are both handled as "nothing to show".
            // Without the isJsonNull check, getAsJsonObject would throw and the case would be
            // logged as a parse error.
            if (!jsonObject.has("data") || jsonObject.get("data").isJsonNull()) {
                activity.runOnUiThread(new ProductDetailTaskRunnable(this, 2));
            } else {
                JsonObject data = jsonObject.getAsJsonObject("data");
                // A list that is absent or not an array hides the card rather than failing. An
                // empty array still reaches displayStoreRecommendations with size 0.
                if (data.has("list") && data.get("list").isJsonArray()) {
                    // A new TypeToken subclass is built for each response; without its generic
                    // type Gson would fill the list with plain maps instead of
                    // ProductDetailStoreRecommendGood objects.
                    Type type = new StoreRecommendListType(this).getType();
                    // The unchecked cast matches the type passed to fromJson; elements that cannot
                    // be mapped to the model make fromJson throw into the catch.
                    List<ProductDetailStoreRecommendGood> list = (List<ProductDetailStoreRecommendGood>) gson.fromJson(data.get("list"), type);
                    com.bumptech.glide.e_2.o("ProductDetailActivity", "店铺推荐数据 - 独立请求解析到推荐商品数量: " + list.size());
                    // The list is effectively final, so the lambda captures it and the display
                    // call runs later on the UI thread.
                    activity.runOnUiThread(() -> showStoreList(list));
                } else {
                    activity.runOnUiThread(new ProductDetailTaskRunnable(this, 4));
                }
            }
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "解析店铺推荐数据失败", e);
            activity.runOnUiThread(new ProductDetailTaskRunnable(this, 3));
        }
    }

    /**
     * Each clear method checks the card for null because the view may not be bound. All of them do
     * the same thing; they are kept separate per outcome.
     */
    void clearProgressOnSuccess() {
        if (activity.cardShopRecommendation != null) {
            activity.cardShopRecommendation.setVisibility(View.GONE);
        }
    }

    void showStoreList(List<ProductDetailStoreRecommendGood> list) {
        // Forwards the list unchanged, so an empty list reaches displayStoreRecommendations with
        // size 0.
        activity.displayStoreRecommendations(list);
    }

    void clearProgressOnParseError() {
        if (activity.cardShopRecommendation != null) {
            activity.cardShopRecommendation.setVisibility(View.GONE);
        }
    }

    void clearProgressOnFailure() {
        if (activity.cardShopRecommendation != null) {
            activity.cardShopRecommendation.setVisibility(View.GONE);
        }
    }

    void clearProgressOnMissingData() {
        if (activity.cardShopRecommendation != null) {
            activity.cardShopRecommendation.setVisibility(View.GONE);
        }
    }

    void clearProgressOnResponseError() {
        if (activity.cardShopRecommendation != null) {
            activity.cardShopRecommendation.setVisibility(View.GONE);
        }
    }
}
