/*
 * Fetches the review count. On the callback thread, onResponse parses the body's data object with
 * Gson into ProductReviewResponse and writes commentsCount to activity.realReviewCount. It then
 * posts ProductIndexRunnable with selector 0 to update the label. A non-2xx reply, a missing or
 * null data, a parse error and a network failure post ProductDetailActionRunnable with selectors
 * 0, 1, 2 and 3 respectively. showCount and the setNoReviews* methods all write tvReviewCount.
 */
package com.calsafen.app.ui.product;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.model.ProductReviewResponse;

import java.io.IOException;

/**
 * Callback for the review count request. Every failure path shows the "no reviews" text instead of
 * leaving the previous label in place.
 */
class ReviewCountCallback implements Callback {
    /**
     * The host whose realReviewCount and tvReviewCount this callback writes.
     */
    final ProductDetailActivity activity;

    public ReviewCountCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(new ProductDetailActionRunnable(this, 3));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // A non-2xx reply returns before the body is read and leaves realReviewCount
            // unchanged.
            activity.runOnUiThread(new ProductDetailActionRunnable(this, 0));
            return;
        }
        try {
            // A null body throws here. The catch reports that with selector 2.
            String body = response.body().string();
            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品评论接口返回: " + body);
            Gson gson = new Gson();
            JsonObject jsonObject = JsonParser.parseString(body).getAsJsonObject();
            // For example, {} or {"data":null} posts selector 1 without touching realReviewCount.
            if (!jsonObject.has("data") || jsonObject.get("data").isJsonNull()) {
                activity.runOnUiThread(new ProductDetailActionRunnable(this, 1));
                return;
            }
            // The count is stored on the activity from this background thread. Only the label
            // update is posted to the UI thread.
            ProductReviewResponse productReviewResponse = (ProductReviewResponse) gson.fromJson(jsonObject.get("data"), ProductReviewResponse.class);
            final int commentsCount = productReviewResponse.getCommentsCount();
            activity.realReviewCount = commentsCount;
            // The posted count is the same local just stored, so the label and realReviewCount
            // agree.
            activity.runOnUiThread(new ProductIndexRunnable(commentsCount, 0, this));
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "解析评论数失败", e);
            // realReviewCount keeps its earlier value on this path and on every other failure
            // path.
            activity.runOnUiThread(new ProductDetailActionRunnable(this, 2));
        }
    }

    void showCount(int count) {
        // A count of 0, or a negative count, shows the "no reviews" text. Otherwise the count is
        // formatted, for example 3 becomes "3条评论".
        if (count > 0) {
            activity.tvReviewCount.setText(String.format("%d条评论", new Object[]{Integer.valueOf(count)}));
        } else {
            activity.tvReviewCount.setText("暂无评价");
        }
    }

    void setNoReviewsOnParseError() {
        activity.tvReviewCount.setText("暂无评价");
    }

    void setNoReviewsOnFailure() {
        activity.tvReviewCount.setText("暂无评价");
    }

    void setNoReviewsOnResponse() {
        activity.tvReviewCount.setText("暂无评价");
    }

    void setNoReviewsOnMissingData() {
        activity.tvReviewCount.setText("暂无评价");
    }
}
