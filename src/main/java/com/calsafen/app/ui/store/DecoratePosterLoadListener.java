/*
 * Watches the Glide load of a share poster image started from DecorateStoreActivity$5, and uses
 * that object's this$0 activity as the toast context. The image URL is kept only to name the image
 * in log lines. Glide calls onLoadFailed or the Object form of onResourceReady, and the Object
 * form casts the result and forwards it to the Drawable overload.
 */
package com.calsafen.app.ui.store;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.load.engine.GlideException;
import util.AppLog;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

/**
 * Listener for the share poster load. It only logs or shows a toast, and returns false so the
 * library still applies its default handling.
 */
class DecoratePosterLoadListener
implements RequestListener {
    final DecorateStoreActivity$5 this$1;
    final String val$imgUrl;

    public DecoratePosterLoadListener(DecorateStoreActivity$5 this$1, String imgUrl) {
        this.this$1 = this$1;
        this.val$imgUrl = imgUrl;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        Log.e("DecorateStoreActivity", "Glide加载图片失败: " + this.val$imgUrl, e);
        Toast.makeText(this.this$1.this$0, "\u56fe\u7247\u52a0\u8f7d\u5931\u8d25", Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * This is not itself an override; it is reached only through the bridge method below.
     */
    public boolean onResourceReady(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        AppLog.logBuilder(new StringBuilder("Glide图片加载成功: "), this.val$imgUrl, "DecorateStoreActivity");
        return false;
    }

    /**
     * Generic bridge that casts the result to Drawable. A non-Drawable resource would throw
     * ClassCastException.
     */
    @Override
    public boolean onResourceReady(Object result, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        return this.onResourceReady((Drawable) result, model, target, dataSource, isFirstResource);
    }
}
