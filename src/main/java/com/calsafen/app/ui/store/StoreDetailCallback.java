/*
 * Loads store detail for NormalStoreActivity. A 2xx reply is parsed by Gson into StoreResponse.
 * When data is present, it is stored through NormalStoreActivity.setStoreInfo on the worker
 * thread, and a StoreActivityTask is posted so the UI thread can refresh the page and then check
 * follow status. Only a transport failure reaches the user, as a toast with the exception message.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.calsafen.app.model.StoreResponse;

import java.io.IOException;

/**
 * Store detail callback. It runs off the UI thread, so view work is posted with runOnUiThread.
 */
class StoreDetailCallback implements Callback {
    final NormalStoreActivity this$0;

    public StoreDetailCallback(NormalStoreActivity normalStoreActivity) {
        this.this$0 = normalStoreActivity;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        // 0 is Toast.LENGTH_SHORT.
        this.this$0.runOnUiThread(new CallbackRouter(this, iOException, 23));
    }

    /**
     * Only transport failures lead to this toast; error statuses and parse errors show nothing.
     */
    void onStoreLoadFailed(IOException iOException) {
        Toast.makeText(this.this$0, "加载店铺信息失败: " + iOException.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The UI is updated before the follow check, so the later check result overwrites isFollowed
     * from the detail.
     */
    void onStoreLoaded() {
        NormalStoreActivity.callUpdateUI(this.this$0);
        NormalStoreActivity.callCheckFollowStatus(this.this$0);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status or a missing body is dropped with no log and no toast.
        if (response.isSuccessful() && response.body() != null) {
            // Read outside the try, so an IOException while reading propagates out of onResponse
            // instead of being logged.
            String responseBody = response.body().string();
            try {
                Gson gson = new Gson();
                StoreResponse storeResponse = gson.fromJson(responseBody, StoreResponse.class);
                // A response without data leaves storeInfo unset, so the header stays empty and no
                // follow check runs.
                if (storeResponse != null && storeResponse.getData() != null) {
                    NormalStoreActivity.setStoreInfo(this.this$0, storeResponse.getData());
                    this.this$0.runOnUiThread(new StoreActivityTask(this, 5));

                }
            } catch (Exception e) {
                Log.e("NormalStoreActivity", "Parse store detail error: " + e.getMessage(), e);
            }
        }
    }
}
