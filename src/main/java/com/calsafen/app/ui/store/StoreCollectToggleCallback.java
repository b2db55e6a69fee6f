/*
 * Settles an optimistic follow toggle in NormalStoreActivity. isFollowed is expected to be flipped
 * already when this runs, and the callback either keeps that change or reverts it. It reaches the
 * activity's state only through static accessors on NormalStoreActivity. Every outcome is posted
 * to the UI thread through StoreActivityTask, CallbackRouter or NormalStoreResultTask. A success
 * shows the server's message or a default one, while a transport failure, a non-2xx status or an
 * unreadable body restores isFollowed and the count from val$followNum.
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
 * Result of the optimistic collect toggle. followNum is the popularity count from before the
 * toggle, used to restore it.
 */
class StoreCollectToggleCallback implements Callback {
    final NormalStoreActivity this$0;
    /**
     * A failure writes this value back to storeInfo and to the label; example: 10 gives 人气：10,
     * whatever the optimistic step had shown.
     */
    final int val$followNum;

    public StoreCollectToggleCallback(NormalStoreActivity normalStoreActivity, int i) {
        this.this$0 = normalStoreActivity;
        this.val$followNum = i;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        Log.e("NormalStoreActivity", "收藏接口请求失败: " + iOException.getMessage(), iOException);
        this.this$0.runOnUiThread(new NormalStoreResultTask(this, this.val$followNum, iOException, 1));
    }

    /**
     * Network failure re-enables the button and reverts both the follow state and the count.
     */
    void onFollowFailed(int followNum, IOException iOException) {
        // onFailure posts no separate enable task, so the button is re-enabled here.
        NormalStoreActivity.getBtnFollow(this.this$0).setEnabled(true);
        // 回滚乐观更新
        NormalStoreActivity.setIsFollowed(this.this$0, !NormalStoreActivity.getIsFollowed(this.this$0));
        // The count is restored from the captured value instead of being adjusted by one, so a
        // revert always returns to the exact pre-toggle number.
        NormalStoreActivity.getStoreInfo(this.this$0).setFollowNumber(followNum);
        NormalStoreActivity.callUpdateFollowButton(this.this$0);
        NormalStoreActivity.getTvFollowCount(this.this$0).setText("人气：" + followNum);
        // The state has been reverted by this point, so true means the failed action was an
        // unfollow.
        Toast.makeText(this.this$0,
                (NormalStoreActivity.getIsFollowed(this.this$0) ? "取消收藏" : "收藏") + "失败: " + iOException.getMessage(),
                Toast.LENGTH_SHORT).show();
    }

    void enableFollowButton() {
        NormalStoreActivity.getBtnFollow(this.this$0).setEnabled(true);
    }

    void showFollowResultMessage(String str) {
        Toast.makeText(this.this$0, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The button is re-enabled on every server reply, successful or not.
        this.this$0.runOnUiThread(new StoreActivityTask(this, 7));
        String responseBody = null;
        // An unreadable body is treated as absent, which sends the reply to the rollback branch
        // below.
        try {
            if (response.body() != null) {
                responseBody = response.body().string();
            }
        } catch (Exception e) {
        }
        e_2.o("NormalStoreActivity", "收藏接口响应: code=" + response.code() + ", body=" + responseBody);
        if (response.isSuccessful() && responseBody != null) {
            // A server "msg" replaces the default text. Parse errors keep the default.
            String string = NormalStoreActivity.getIsFollowed(this.this$0) ? "收藏成功" : "已取消收藏";
            try {
                JsonObject jsonObjectAsJsonObject = JsonParser.parseString(responseBody).getAsJsonObject();
                if (jsonObjectAsJsonObject.has("msg")) {
                    string = jsonObjectAsJsonObject.get("msg").getAsString();
                }
            } catch (Exception e2) {
            }
            String str = string;
            this.this$0.runOnUiThread(new CallbackRouter(this, str, 24));
            return;
        }
        // Any non-2xx reply or missing body reverts the toggle the same way as a network failure,
        // and shows the status code.
        this.this$0.runOnUiThread(new NormalStoreResultTask(this, this.val$followNum, response, 0));
    }

    /**
     * Unlike onFollowFailed, this does not enable the button, because onResponse has already
     * posted that task.
     */
    void onFollowResponseError(int followNum, Response response) {
        // 回滚乐观更新
        NormalStoreActivity.setIsFollowed(this.this$0, !NormalStoreActivity.getIsFollowed(this.this$0));
        NormalStoreActivity.getStoreInfo(this.this$0).setFollowNumber(followNum);
        NormalStoreActivity.callUpdateFollowButton(this.this$0);
        NormalStoreActivity.getTvFollowCount(this.this$0).setText("人气：" + followNum);
        Toast.makeText(this.this$0,
                (NormalStoreActivity.getIsFollowed(this.this$0) ? "取消收藏" : "收藏") + "失败: " + response.code(),
                Toast.LENGTH_SHORT).show();
    }

}
