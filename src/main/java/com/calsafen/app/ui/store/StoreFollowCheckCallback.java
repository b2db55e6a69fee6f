/*
 * Handles the reply to a follow-status request for NormalStoreActivity. A successful body is
 * parsed with Gson, and its "data" flag is written into the activity. A StoreActivityTask holding
 * this callback is then posted to the UI thread, where onFollowStatusChecked asks the activity to
 * redraw the follow button. Transport failures are only logged.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Follow-check callback. A boolean "data" replaces isFollowed. A missing field leaves the state
 * unchanged, and a non-boolean value is caught and only logged.
 */
class StoreFollowCheckCallback implements Callback {
    /**
     * Outer activity. The static accessors on NormalStoreActivity read and write its state through
     * this reference.
     */
    final NormalStoreActivity this$0;

    public StoreFollowCheckCallback(NormalStoreActivity normalStoreActivity) {
        this.this$0 = normalStoreActivity;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        Log.e("NormalStoreActivity", "Check follow status failed", iOException);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // A non-2xx status or a missing body is ignored, so the button keeps its current state.
        if (response.isSuccessful() && response.body() != null) {
            String responseBody = response.body().string();
            try {
                // An empty body makes Gson return null, and the exception raised by has() on it
                // lands in the catch below.
                JsonObject jsonObject = new Gson().fromJson(responseBody, JsonObject.class);
                // Only the button is refreshed. The popularity count does not depend on this
                // result.
                if (jsonObject.has("data")) {
                    NormalStoreActivity.setIsFollowed(this.this$0, jsonObject.get("data").getAsBoolean());
                    // isFollowed is set before the task is posted, so the UI thread sees the new
                    // value when the button is redrawn.
                    this.this$0.runOnUiThread(new StoreActivityTask(this, 6));
                }
            } catch (Exception e) {
                Log.e("NormalStoreActivity", "Parse follow status error", e);
            }
        }
    }

    void onFollowStatusChecked() {
        NormalStoreActivity.callUpdateFollowButton(this.this$0);
    }

}
