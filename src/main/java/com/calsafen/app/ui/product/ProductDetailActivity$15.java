package com.calsafen.app.ui.product;

import V3.V_2;
import V3.g;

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
class ProductDetailActivity$15 implements V3.h_2 {
    final ProductDetailActivity activity;

    public ProductDetailActivity$15(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(g call, IOException e) {
        activity.runOnUiThread(() -> setNoReviewsOnFailure());
    }

    @Override
    public void onResponse(g call, V_2 response) throws IOException {
        if (!response.g()) {
            activity.runOnUiThread(() -> setNoReviewsOnResponse());
            return;
        }
        try {
            String body = response.g.string();
            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品评论接口返回: " + body);
            Gson gson = new Gson();
            JsonObject jsonObject = JsonParser.parseString(body).getAsJsonObject();
            if (!jsonObject.has("data") || jsonObject.get("data").isJsonNull()) {
                activity.runOnUiThread(() -> setNoReviewsOnMissingData());
                return;
            }
            // The count is stored on the activity from this background thread. Only the label
            // update is posted to the UI thread.
            ProductReviewResponse productReviewResponse = (ProductReviewResponse) gson.fromJson(jsonObject.get("data"), ProductReviewResponse.class);
            final int commentsCount = productReviewResponse.getCommentsCount();
            ProductDetailActivity.setRealReviewCount(activity, commentsCount);
            activity.runOnUiThread(() -> showCount(commentsCount));
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "解析评论数失败", e);
            activity.runOnUiThread(() -> setNoReviewsOnParseError());
        }
    }

    private void showCount(int count) {
        // A count of 0, or a negative count, shows the "no reviews" text. Otherwise the count is
        // formatted, for example 3 becomes "3条评论".
        if (count > 0) {
            ProductDetailActivity.getTvReviewCount(activity).setText(String.format("%d条评论", new Object[]{Integer.valueOf(count)}));
        } else {
            ProductDetailActivity.getTvReviewCount(activity).setText("暂无评价");
        }
    }

    private void setNoReviewsOnParseError() {
        ProductDetailActivity.getTvReviewCount(activity).setText("暂无评价");
    }

    private void setNoReviewsOnFailure() {
        ProductDetailActivity.getTvReviewCount(activity).setText("暂无评价");
    }

    private void setNoReviewsOnResponse() {
        ProductDetailActivity.getTvReviewCount(activity).setText("暂无评价");
    }

    private void setNoReviewsOnMissingData() {
        ProductDetailActivity.getTvReviewCount(activity).setText("暂无评价");
    }
}
