/*
 * Asks whether the user follows the store shown in DecorateStoreActivity and writes the answer
 * into the activity's isFollowed flag. The flag is set on OkHttp's worker thread, and then a
 * StoreActivityTask is posted to the UI thread. refreshFollowButton redraws the button from the
 * flag, so the flag must already be written.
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
 * Follow-check callback. A failure or non-2xx response leaves isFollowed as it is.
 */
class DecorateFollowCheckCallback implements Callback {
    final DecorateStoreActivity this$0;

    public DecorateFollowCheckCallback(DecorateStoreActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("DecorateStoreActivity", "Check follow status failed", e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!response.isSuccessful() || response.body() == null) {
            return;
        }
        // The body is read outside the try, so an IOException while reading propagates out of
        // onResponse instead of being logged here.
        String responseBody = response.body().string();
        try {
            JsonObject jsonObject = new Gson().fromJson(responseBody, JsonObject.class);
            // A reply without data leaves isFollowed and the button as they are.
            if (jsonObject.has("data")) {
                // data must be a JSON boolean-compatible value. A null or object value throws and
                // is only logged.
                this.this$0.isFollowed = jsonObject.get("data").getAsBoolean();
                this.this$0.runOnUiThread(new StoreActivityTask(this, 2));
            }
        } catch (Exception e) {
            Log.e("DecorateStoreActivity", "Parse follow status error", e);
        }
    }

    void refreshFollowButton() {
        this.this$0.updateFollowButton();
    }
}
