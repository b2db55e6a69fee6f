/*
 * Handles the reply to one page request for distribute goods: it checks the HTTP status, then the
 * body's state, parses the rows and the total, and posts one UI update back to the activity. Each
 * posted outcome goes through a static helper that first calls hideLoading, so isLoading is
 * cleared and the next page can be asked for. The refresh flag travels unchanged from loadGoods
 * through this callback to onGoodsLoaded.
 */
package com.calsafen.app.ui.mine;

import android.util.Log;
import android.widget.Toast;

import com.calsafen.app.model.DistributeGoods;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Answer of one page of distribute goods: {state, msg, data:{list, pagination.total}}. Every UI
 * change runs on the UI thread.
 */
class DistributeActivity$2 implements Callback {
    final DistributeActivity activity;
    /**
     * Whether this reply is for page 1; onGoodsLoaded uses it to replace the list rather than
     * append to it.
     */
    final boolean refresh;

    DistributeActivity$2(DistributeActivity activity, boolean refresh) {
        this.activity = activity;
        this.refresh = refresh;
    }

    /**
     * Shared first step of every helper below: onLoadFinished resets isLoading and hides the
     * spinner.
     */
    static void hideLoading(DistributeActivity$2 callback) {
        callback.activity.onLoadFinished();
    }

    static void showFailureToast(DistributeActivity$2 callback) {
        hideLoading(callback);
        Toast.makeText(callback.activity, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    static void showResponseMessage(DistributeActivity$2 callback, String msg) {
        hideLoading(callback);
        Toast.makeText(callback.activity, msg, Toast.LENGTH_SHORT).show();
    }

    static void showParseError(DistributeActivity$2 callback) {
        hideLoading(callback);
        Toast.makeText(callback.activity, "数据解析失败", Toast.LENGTH_SHORT).show();
    }

    static void showServerError(DistributeActivity$2 callback, int code) {
        hideLoading(callback);
        Toast.makeText(callback.activity, "加载失败: " + code, Toast.LENGTH_SHORT).show();
    }

    static void updateGoodsList(DistributeActivity$2 callback, ArrayList<DistributeGoods> list, boolean refresh, int total) {
        hideLoading(callback);
        callback.activity.onGoodsLoaded(list, refresh, total);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("DistributeActivity", "分销商品请求失败", e);
        activity.runOnUiThread(() -> showFailureToast(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful()) {
            // The code is copied into a local before posting, so the lambda does not read the
            // response after this callback returns.
            int code = response.code();
            activity.runOnUiThread(() -> showServerError(this, code));
            return;
        }
        try {
            JsonObject json = JsonParser.parseString(response.body().string()).getAsJsonObject();
            // A missing state makes get return null and getAsInt throw, which lands in the catch
            // below as a parse error.
            if (json.get("state").getAsInt() != 200) {
                String msg = json.has("msg") ? json.get("msg").getAsString() : "加载失败";
                activity.runOnUiThread(() -> showResponseMessage(this, msg));
                return;
            }
            JsonObject data = json.getAsJsonObject("data");
            ArrayList<DistributeGoods> list = new ArrayList<>();
            JsonArray rows = data.getAsJsonArray("list");
            Gson gson = new Gson();
            for (JsonElement row : rows) list.add(gson.fromJson(row, DistributeGoods.class));
            // total is the server's full row count, which onGoodsLoaded compares with the list
            // size to set hasMore.
            int total = data.getAsJsonObject("pagination").get("total").getAsInt();
            activity.runOnUiThread(() -> updateGoodsList(this, list, refresh, total));
        } catch (RuntimeException e) {
            Log.e("DistributeActivity", "分销商品解析失败", e);
            activity.runOnUiThread(() -> showParseError(this));
        }
    }
}
