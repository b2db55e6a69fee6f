/*
 * Handles the reply to a follow or unfollow request for DecorateStoreActivity, reading and writing
 * its isFollowed, btnFollow and storeInfo. Each outcome is posted to the UI thread through
 * CallbackRouter or StoreActivityTask with an outcome code. The methods here then re-enable the
 * button, redraw it from isFollowed and show a toast. Only applyFollowResult flips isFollowed and
 * adjusts the follow count, so a failure or an error response leaves the pre-request state in
 * place.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Follow-toggle callback. isFollowed still holds the state from before the request, so the
 * messages below read it as the old state.
 */
class DecorateFollowToggleCallback implements Callback {
    final DecorateStoreActivity this$0;

    public DecorateFollowToggleCallback(DecorateStoreActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("DecorateStoreActivity", "收藏接口请求失败: " + e.getMessage(), e);
        // The exception is passed along so that the toast can include its message.
        this.this$0.runOnUiThread(new CallbackRouter(this, e, 15));
    }

    void showFollowFailure(IOException e) {
        // onFailure posts no other task, so the button is re-enabled here.
        this.this$0.btnFollow.setEnabled(true);
        this.this$0.updateFollowButton();
        Toast.makeText(this.this$0, (this.this$0.isFollowed ? "取消收藏" : "收藏") + "失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The button is re-enabled for any HTTP response. The label is restored by the success or
        // error branch.
        this.this$0.runOnUiThread(new StoreActivityTask(this, 3));
        // Stays null when the body is absent or reading it fails; a null body then goes to the
        // error branch even on a 2xx status.
        String respStr = null;
        try {
            if (response.body() != null) {
                respStr = response.body().string();
            }
        } catch (Exception ignored) {}
        e_2.o("DecorateStoreActivity", "收藏接口响应: code=" + response.code() + ", body=" + respStr);
        if (response.isSuccessful() && respStr != null) {
            // The default text is based on the old state, and the server's msg replaces it when
            // one is present.
            String success = this.this$0.isFollowed ? "已取消收藏" : "收藏成功";
            try {
                JsonObject obj = JsonParser.parseString(respStr).getAsJsonObject();
                if (obj.has("msg")) {
                    // A msg that is an object, an array or JSON null makes getAsString throw, and
                    // the default text is kept.
                    success = obj.get("msg").getAsString();
                }
            } catch (Exception ignored) {}
            String message = success;
            this.this$0.runOnUiThread(new CallbackRouter(this, message, 13));
        } else {
            this.this$0.runOnUiThread(new CallbackRouter(this, response, 14));
        }
    }

    void enableFollowButton() {
        this.this$0.btnFollow.setEnabled(true);
    }

    void applyFollowResult(String success) {
        // The state flips only here, on success. The count is adjusted locally and floored at 0
        // instead of being refetched.
        this.this$0.isFollowed = !this.this$0.isFollowed;
        this.this$0.updateFollowButton();
        Toast.makeText(this.this$0, success, Toast.LENGTH_SHORT).show();
        if (this.this$0.storeInfo != null) {
            int newFollowCount = this.this$0.storeInfo.getFollowNumber();
            // Example: followNumber 5 becomes 6 after a follow and 4 after an unfollow, while 0
            // after an unfollow stays 0.
            newFollowCount = this.this$0.isFollowed ? newFollowCount + 1 : Math.max(0, newFollowCount - 1);
            this.this$0.storeInfo.setFollowNumber(newFollowCount);
            // updateUI derives the button from isFollow again, so it must hold the new state.
            this.this$0.storeInfo.setIsFollow(String.valueOf(this.this$0.isFollowed));
            this.this$0.updateUI();
        }
    }

    void showFollowErrorResponse(Response response) {
        this.this$0.updateFollowButton();
        // isFollowed is unchanged on this path, so the toast names the action that was attempted,
        // followed by the HTTP status code.
        Toast.makeText(this.this$0, (this.this$0.isFollowed ? "取消收藏" : "收藏") + "失败: " + response.code(), Toast.LENGTH_SHORT).show();
    }
}
