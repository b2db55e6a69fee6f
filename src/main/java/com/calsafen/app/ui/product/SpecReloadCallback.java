/*
 * Reloads a product detail and rebinds the page. onResponse reads and parses the body on the
 * callback thread and takes the status from "state" or "code". For 200 it builds a ProductDetail
 * from "data" and posts applyDetail. applyDetail stores the detail, makes its default product the
 * actual one, rebinds through dispatchUpdateUI and then sets the price text. Other statuses post
 * onMessage with the server text, network failures post onNetworkError, and any exception posts a
 * ProductTaskRunnable with selector 0.
 */
package com.calsafen.app.ui.product;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.model.ProductDetail;

import java.io.IOException;

/**
 * Callback for the product detail request. The callback methods are not assumed to run on the main
 * thread, so every view update is posted through runOnUiThread.
 */
class SpecReloadCallback implements Callback {
    /**
     * The host whose productDetail and tvProductPrice applyDetail writes.
     */
    final ProductDetailActivity activity;

    public SpecReloadCallback(ProductDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        activity.runOnUiThread(() -> onNetworkError(e));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // The HTTP status is not checked here, so only the JSON status decides the outcome.
            String body = response.body().string();
            com.bumptech.glide.e_2.o("ProductDetailActivity", "商品详情响应: " + body);
            // A body that is not a JSON object, or that has neither "state" nor "code", throws
            // here. The catch below then shows the parse-error toast.
            JsonObject jsonObject = JsonParser.parseString(body).getAsJsonObject();
            // "state" is preferred, "code" is the fallback status field
            int code = (jsonObject.has("state") ? jsonObject.get("state") : jsonObject.get("code")).getAsInt();
            // Only status 200 is treated as success. Any other value falls through to the
            // "message" field or to the generic failure text.
            if (code == 200) {
                // getAsJsonObject gives null when "data" is absent, and Gson's fromJson then
                // returns null for the detail.
                JsonObject data = jsonObject.getAsJsonObject("data");
                ProductDetail productDetail = new Gson().fromJson(data, ProductDetail.class);
                // productDetail is captured as a local so the UI lambda does not depend on later
                // fields of this callback.
                activity.runOnUiThread(() -> applyDetail(productDetail));
            } else {
                // getAsString needs "message" to be a JSON primitive. For example,
                // {"code":403,"message":"x"} shows x.
                String message = jsonObject.has("message") ? jsonObject.get("message").getAsString() : "请求失败";
                activity.runOnUiThread(() -> onMessage(message));
            }
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "解析响应失败", e);
            activity.runOnUiThread(new ProductTaskRunnable(0, this));
        }
    }

    /**
     * Shows a fixed text. The exception itself was already passed to Log.e in onResponse.
     */
    void onParseError() {
        Toast.makeText(activity, "解析响应失败", Toast.LENGTH_SHORT).show();
    }

    void onNetworkError(IOException e) {
        Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
        // The exception goes only to the log. The toast text is fixed.
        Log.e("ProductDetailActivity", "网络请求失败", e);
    }

    void onMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the UI thread. It stores the detail first, then copies the default product into
     * actualProductInfo, so runUpdateUI sees the selected spec.
     */
    void applyDetail(ProductDetail productDetail) {
        try {
            // Stored first, so activity.productDetail is replaced even if the binding below
            // throws.
            activity.productDetail = productDetail;
            if (activity.productDetail.getDefaultProduct() != null) {
                activity.productDetail.setActualProductInfo(activity.productDetail.getDefaultProduct());
                com.bumptech.glide.e_2.o("ProductDetailActivity", "规格切换成功 - 更新actualProductInfo: productId=" + activity.productDetail.getDefaultProduct().getProductId() + ", specValues=" + activity.productDetail.getDefaultProduct().getGetSpecValues());
            }
            // The price is set after runUpdateUI so the default product's price overrides whatever
            // runUpdateUI wrote. For example, 12.5 is shown as "¥12.50".
            ProductDetailActivity.dispatchUpdateUI(activity, activity.productDetail);
            if (activity.productDetail.getDefaultProduct() != null) {
                activity.tvProductPrice.setText(String.format("¥%.2f", new Object[]{Double.valueOf(activity.productDetail.getDefaultProduct().getProductPrice())}));
            }
        } catch (Exception e) {
            Log.e("ProductDetailActivity", "更新界面失败", e);
            Toast.makeText(activity, "更新商品信息失败", Toast.LENGTH_SHORT).show();
        }
    }
}
