package com.calsafen.app.ui.store;

import app.holder.Call2;
import app.holder.Callback2;
import http.HttpResponse;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Follow-check callback. A boolean "data" replaces isFollowed. A missing field leaves the state
 * unchanged, and a non-boolean value is caught and only logged.
 */
class NormalStoreActivity$5 implements Callback2 {
    final NormalStoreActivity this$0;

    public NormalStoreActivity$5(NormalStoreActivity normalStoreActivity) {
        this.this$0 = normalStoreActivity;
    }

    @Override
    public void onFailure(Call2 call, IOException iOException) {
        Log.e("NormalStoreActivity", "Check follow status failed", iOException);
    }

    @Override
    public void onResponse(Call2 call, HttpResponse response) throws IOException {
        if (response.isSuccessful() && response.body != null) {
            String responseBody = response.body.string();
            try {
                JsonObject jsonObject = new Gson().fromJson(responseBody, JsonObject.class);
                // Only the button is refreshed. The popularity count does not depend on this
                // result.
                if (jsonObject.has("data")) {
                    NormalStoreActivity.setIsFollowed(this.this$0, jsonObject.get("data").getAsBoolean());
                    this.this$0.runOnUiThread(() -> NormalStoreActivity.callUpdateFollowButton(this.this$0));
                }
            } catch (Exception e) {
                Log.e("NormalStoreActivity", "Parse follow status error", e);
            }
        }
    }
}
