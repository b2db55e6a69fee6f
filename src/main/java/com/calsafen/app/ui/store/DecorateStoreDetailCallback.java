/*
 * Loads the store detail for DecorateStoreActivity. onResponse reads the body once and parses it
 * with Gson into StoreResponse. When data is present, it stores that as the activity's storeInfo
 * and posts a StoreActivityTask, and refreshStoreUi rebuilds the page from storeInfo and then
 * starts the follow-status check. Transport failures, error statuses, empty data and parse errors
 * are only logged, so the page keeps whatever it showed before.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import util.AppLog;
import android.util.Log;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.calsafen.app.model.StoreResponse;

import java.io.IOException;

/**
 * Store-detail callback. It runs on a worker thread, so all UI work is posted with runOnUiThread.
 */
class DecorateStoreDetailCallback implements Callback {
    final DecorateStoreActivity this$0;

    public DecorateStoreDetailCallback(DecorateStoreActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // No UI work is posted on failure, so the page keeps its previous content and the user
        // gets no message.
        Log.e("DecorateStoreActivity", "loadStoreData: 请求失败", e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        e_2.o("DecorateStoreActivity", "loadStoreData: 收到响应, code=" + response.code());
        if (!response.isSuccessful() || response.body() == null) {
            // The error body is read only for logging. A body can be read once.
            String errorBody = (response.body() != null) ? response.body().string() : "null";
            Log.e("DecorateStoreActivity", "loadStoreData: 请求失败, code=" + response.code() + ", errorBody=" + errorBody);
            return;
        }
        // Read outside the try, so an IOException here leaves onResponse rather than reaching the
        // catch below.
        String responseBody = response.body().string();
        AppLog.logValue("loadStoreData: 响应数据=", responseBody, "DecorateStoreActivity");
        try {
            Gson gson = new Gson();
            // Gson returns null for an empty body, which the null checks below treat as missing
            // data.
            StoreResponse storeResponse = gson.fromJson(responseBody, StoreResponse.class);
            e_2.o("DecorateStoreActivity", "loadStoreData: 解析后的storeResponse=" + ((storeResponse != null)
                    ? "code=" + storeResponse.getCode() + ", msg=" + storeResponse.getMsg() + ", data=" + ((storeResponse.getData() != null) ? "not null" : "null")
                    : "null"));
            // storeInfo is written from the worker thread before the UI refresh is posted, and it
            // is left unchanged when data is missing.
            if (storeResponse != null && storeResponse.getData() != null) {
                this.this$0.storeInfo = storeResponse.getData();
                e_2.o("DecorateStoreActivity", "loadStoreData: 解析成功, storeName=" + this.this$0.storeInfo.getStoreName() + ", storeLogo=" + this.this$0.storeInfo.getStoreLogo() + ", followNumber=" + this.this$0.storeInfo.getFollowNumber());
                this.this$0.runOnUiThread(new StoreActivityTask(this, 1));
            } else {
                Log.e("DecorateStoreActivity", "loadStoreData: 响应数据为空或解析失败, storeResponse=" + ((storeResponse != null) ? ("code=" + storeResponse.getCode() + ", msg=" + storeResponse.getMsg()) : "null"));
            }
        } catch (Exception e) {
            Log.e("DecorateStoreActivity", "loadStoreData: 解析店铺信息失败", e);
        }
    }

    /**
     * Order matters: updateUI sets isFollowed from isFollow, and then checkFollowStatus may
     * overwrite it with the server's check.
     */
    void refreshStoreUi() {
        this.this$0.updateUI();
        // Both refreshes read the storeInfo field that was set before this task was posted.
        this.this$0.updateHeaderUI();
        e_2.o("DecorateStoreActivity", "loadStoreData: UI已更新");
        this.this$0.checkFollowStatus();
    }
}
