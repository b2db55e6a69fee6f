/*
 * Handles the asynchronous reply to a request that sets or clears a product's favorite status on
 * the server. OkHttp calls onFailure or onResponse off the main thread, so each outcome is posted
 * to the activity's UI thread as a runnable carrying newFavoriteStatus, because toasts and view
 * updates must run there. The helper methods show toasts, and onFavoriteSuccess also stores the
 * new status in the activity and refreshes its favorite button.
 */
package com.calsafen.app.ui.product;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

class ProductDetailActivity$17 implements Callback {
    final ProductDetailActivity activity;
    /**
     * The status this request asked for; every outcome carries it so the toast names the intended
     * action.
     */
    final boolean newFavoriteStatus;

    @Override
    public void onFailure(Call call, IOException e) {
        Activity activity = this.activity;
        boolean favorite = newFavoriteStatus;
        // Reached on transport failures such as no connection or a timeout, before any HTTP status
        // exists.
        activity.runOnUiThread(new ProductResultRunnable(this, e, favorite, 2));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            // OkHttp's string() consumes the body and can be read only once, so it is kept for
            // both logging and parsing.
            String body = response.body().string();
            com.bumptech.glide.e_2.o("ProductDetailActivity", "收藏接口响应: code=" + response.code() + ", body=" + body);

            // Only a successful HTTP status leads to parsing the body. Other statuses report
            // response.code() in the toast.
            if (response.isSuccessful()) {
                JsonObject jsonObject = JsonParser.parseString(body).getAsJsonObject();
                // -1 remains when the JSON has neither key, so such replies take the message
                // branch.
                int code = -1;
                // state takes precedence over code: {"state":200,"code":500} counts as success.
                if (jsonObject.has("state")) {
                    code = jsonObject.get("state").getAsInt();
                } else if (jsonObject.has("code")) {
                    code = jsonObject.get("code").getAsInt();
                }

                if (code == 200) {
                    Activity activity = this.activity;
                    boolean favorite = newFavoriteStatus;
                    activity.runOnUiThread(new ProductBooleanRunnable(0, this, favorite));
                    return;
                } else {
                    // Without a msg key the generic failure text is shown.
                    String message = jsonObject.has("msg") ? jsonObject.get("msg").getAsString() : "操作失败";
                    this.activity.runOnUiThread(() -> onFavoriteMessage(message));
                    return;
                }
            } else {
                Activity activity = this.activity;
                boolean favorite = newFavoriteStatus;
                activity.runOnUiThread(new ProductResultRunnable(this, favorite, response, 0));
                return;
            }
        } catch (Exception e) {
            Activity activity = this.activity;
            boolean favorite = newFavoriteStatus;
            activity.runOnUiThread(new ProductResultRunnable(this, e, favorite, 1));
        }
    }

    public ProductDetailActivity$17(ProductDetailActivity activity, boolean newFavoriteStatus) {
        this.activity = activity;
        this.newFavoriteStatus = newFavoriteStatus;
    }

    void onFavoriteFailure(IOException e, boolean favorite) {
        Log.e("ProductDetailActivity", "收藏请求失败", e);
        Toast.makeText(activity, (favorite ? "收藏" : "取消收藏") + "失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void onFavoriteSuccess(boolean favorite) {
        // The flag is updated only after the server confirms the change, and before the button
        // refresh is dispatched.
        activity.isFavorite = favorite;
        ProductDetailActivity.dispatchUpdateFavoriteButtonUI(activity);
        Toast.makeText(activity, favorite ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
    }

    void onFavoriteMessage(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    void onFavoriteParseFailure(Exception e, boolean favorite) {
        Log.e("ProductDetailActivity", "解析收藏响应失败", e);
        Toast.makeText(activity, (favorite ? "收藏" : "取消收藏") + "失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void onFavoriteResponseFailure(boolean favorite, Response response) {
        // Shows the HTTP status, for example 失败: 500.
        Toast.makeText(activity, (favorite ? "收藏" : "取消收藏") + "失败: " + response.code(), Toast.LENGTH_SHORT).show();
    }
}
