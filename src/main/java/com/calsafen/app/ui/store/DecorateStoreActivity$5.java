/*
 * Handles the reply to the share-poster request that showShareDialog enqueues, keeping the
 * activity and the dialog's poster ImageView. OkHttp runs onFailure and onResponse on its own
 * worker thread, so each outcome is posted to the activity with runOnUiThread as a small task
 * object. A network failure, a non-success or bodiless response, and a JSON parse error each get
 * their own task code, while a parsed reply hands its "data" string on as the image URL.
 */
package com.calsafen.app.ui.store;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import util.AppLog;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

class DecorateStoreActivity$5 implements Callback {
    final DecorateStoreActivity this$0;
    final ImageView val$ivSharePoster;

    public DecorateStoreActivity$5(DecorateStoreActivity this$0, ImageView imageView) {
        this.this$0 = this$0;
        val$ivSharePoster = imageView;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        this$0.runOnUiThread(new DecorateStoreImageTask(this, 2));
    }

    void showShareImageFailure() {
        Toast.makeText(this$0, "\u83b7\u53d6\u5206\u4eab\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful() && response.body() != null) {
            // string() reads the whole body and can be called only once, so the text is kept in
            // responseBody for both the log and the parse.
            String responseBody = response.body().string();
            AppLog.logValue("分享图片接口返回: ", responseBody, "DecorateStoreActivity");
            try {
                JSONObject jsonObject = new JSONObject(responseBody);
                // optString returns an empty string rather than throwing when "data" is absent, so
                // such a reply still goes to the image-load task, not to the catch.
                String imgUrl = jsonObject.optString("data");
                ImageView ivSharePoster = this.val$ivSharePoster;
                this$0.runOnUiThread(new ImageLoadTask(this, imgUrl, ivSharePoster, 0));
            }
            catch (Exception e) {
                Log.e("DecorateStoreActivity", "解析分享图片接口失败", e);
                this$0.runOnUiThread(new DecorateStoreImageTask(this, 0));
            }
        } else {
            this$0.runOnUiThread(new DecorateStoreImageTask(this, 1));
        }
    }

    void showShareImageResponseError() {
        Toast.makeText(this$0, "\u83b7\u53d6\u5206\u4eab\u56fe\u7247\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    void showUrlParseError() {
        Toast.makeText(this$0, "\u89e3\u6790\u56fe\u7247\u5730\u5740\u5931\u8d25", Toast.LENGTH_SHORT).show();
    }

    void loadSharePoster(String imgUrl, ImageView ivSharePoster) {
        AppLog.logValue("Glide加载图片: ", imgUrl, "DecorateStoreActivity");
        DecorateStoreActivity activity = this$0;
        com.bumptech.glide.Glide.with(activity).load(imgUrl).listener(new DecoratePosterLoadListener(this, imgUrl)).into(ivSharePoster);

    }
}
