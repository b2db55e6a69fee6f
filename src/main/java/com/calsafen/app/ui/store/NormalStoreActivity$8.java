/*
 * Handles the reply to the share-poster request that showShareDialog sends. A successful reply has
 * its body read and its "data" string taken from the JSON, and that string and the sheet's poster
 * ImageView go to an ImageLoadTask run on the activity's UI thread. A network failure, a
 * non-success status and a body that fails to parse each post a NormalStoreImageTask with its own
 * code (2, 1 or 0) instead. OkHttp calls onFailure and onResponse off the UI thread. The
 * package-level methods touch views, so they must run on the UI thread.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.e_2;

import java.io.IOException;

import org.json.JSONObject;

class NormalStoreActivity$8 implements Callback {
    final NormalStoreActivity this$0;
    final ImageView val$ivSharePoster;

    public NormalStoreActivity$8(NormalStoreActivity normalStoreActivity, ImageView imageView) {
        this.this$0 = normalStoreActivity;
        this.val$ivSharePoster = imageView;
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        this.this$0.runOnUiThread(new NormalStoreImageTask(this, 2));
    }

    void onSharePosterFailed() {
        Toast.makeText(this.this$0, "获取分享图片失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful() && response.body() != null) {
            // An OkHttp body can be read only once, so the text is kept in a local for both uses
            // below.
            String string = response.body().string();
            e_2.o("NormalStoreActivity", "分享图片接口返回: " + string);
            try {
                // optString returns an empty string when "data" is absent, so a reply without it
                // still reaches the image task rather than the catch.
                String string2 = new JSONObject(string).optString("data");
                e_2.o("NormalStoreActivity", "后端接口返回的 data 字段值: " + string2);
                ImageView view = this.val$ivSharePoster;
                this.this$0.runOnUiThread(new ImageLoadTask(this, string2, view, 1));
            } catch (Exception e) {
                Log.e("NormalStoreActivity", "解析分享图片接口失败", e);
                this.this$0.runOnUiThread(new NormalStoreImageTask(this, 0));
            }
        } else {
            this.this$0.runOnUiThread(new NormalStoreImageTask(this, 1));
        }
    }

    void loadSharePoster(String string2, ImageView view) {
        e_2.o("NormalStoreActivity", "Glide加载图片: " + string2);
        NormalStoreActivity activity = this.this$0;
        // Glide ties the request to the activity's lifecycle, and the listener gets the same URL
        // string.
        com.bumptech.glide.Glide.with(activity).load(string2).listener(new StorePosterLoadListener(this, string2)).into(view);
    }

    void showShareImageParseError() {
        Toast.makeText(this.this$0, "解析图片地址失败", Toast.LENGTH_SHORT).show();
    }

    void showShareImageError() {
        Toast.makeText(this.this$0, "获取分享图片失败", Toast.LENGTH_SHORT).show();
    }
}
