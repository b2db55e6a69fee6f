/*
 * Observes one Glide load of a store poster image; the URL captured at construction is used in the
 * log lines. On failure it logs the exception with the URL and shows a short toast on the
 * activity, reached through the enclosing NormalStoreActivity$8 callback. On success it only
 * passes a line with the URL to e_2.o.
 */
package com.calsafen.app.ui.store;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;

/**
 * Poster image listener. It returns false in both cases, so the image library still handles the
 * result itself, placing the drawable or showing the error.
 */
class StorePosterLoadListener implements RequestListener {
    /**
     * Enclosing callback instance. Its this$0 is the activity used as the toast's context.
     */
    final NormalStoreActivity$8 this$1;
    /**
     * URL of the image, used only in the log lines.
     */
    final String val$imgUrl;

    public StorePosterLoadListener(NormalStoreActivity$8 callback, String str) {
        this.this$1 = callback;
        this.val$imgUrl = str;
    }

    @Override
    public boolean onLoadFailed(GlideException glideException, Object obj, Target target, boolean z) {
        // glideException may be null, and Log.e then logs the message without a stack trace.
        Log.e("NormalStoreActivity", "Glide加载图片失败: " + this.val$imgUrl, glideException);
        // Runs on the main thread, where image load callbacks are delivered, so the toast can be
        // shown directly.
        Toast.makeText(this.this$1.this$0, "图片加载失败", Toast.LENGTH_SHORT).show();
        return false;
    }

    @Override
    public boolean onResourceReady(Object obj, Object obj2, Target target, DataSource dataSource, boolean z) {
        // The generic callback receives a Drawable, so the call is forwarded to the typed
        // overload.
        return onResourceReady((Drawable) obj, obj2, target, dataSource, z);
    }

    public boolean onResourceReady(Drawable drawable, Object obj, Target target, DataSource dataSource, boolean z) {
        e_2.o("NormalStoreActivity", "Glide图片加载成功: " + this.val$imgUrl);
        return false;
    }
}
