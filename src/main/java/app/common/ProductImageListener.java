/*
 * Glide listener for a product image that switches the surrounding views once a load ends. The
 * placeholder is stopped and hidden either way. The fallback view is shown only on failure and
 * hidden on success, and the image view is cleared on failure. Both callbacks return false, so
 * Glide's own target handling still runs afterwards.
 */
package app.common;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

/**
 * 商品图片加载监听器
 * 加载结束时隐藏占位视图，加载失败时显示备用视图并清空图片
 */
public final class ProductImageListener implements RequestListener<Drawable> {
    public final String productName;
    public final View placeholderView;
    public final View fallbackView;
    public final ImageView imageView;

    public ProductImageListener(String productName, View placeholderView, View fallbackView, ImageView imageView) {
        this.imageView = imageView;
        this.productName = productName;
        this.placeholderView = placeholderView;
        this.fallbackView = fallbackView;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Log.e("ImageLoader", "Glide\u52a0\u8f7d\u5546\u54c1\u56fe\u7247\u5931\u8d25: " + productName, e);
        
        // The placeholder and fallback views may be null and are then skipped; the image view is
        // not checked.
        if (placeholderView != null) {
            // clearAnimation stops any running animation before the view is hidden.
            placeholderView.clearAnimation();
            placeholderView.setVisibility(View.GONE);
        }
        if (fallbackView != null) {
            fallbackView.setVisibility(View.VISIBLE);
        }
        // Any exception from clearing the image is swallowed, so the failure callback still
        // returns normally.
        try {
            imageView.setImageDrawable(null);
        } catch (Exception ignored) {}
        
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        com.bumptech.glide.e_2.o("ImageLoader", "Glide\u5546\u54c1\u56fe\u7247\u52a0\u8f7d\u6210\u529f: ".concat(productName));
        
        if (placeholderView != null) {
            placeholderView.clearAnimation();
            placeholderView.setVisibility(View.GONE);
        }
        if (fallbackView != null) {
            fallbackView.setVisibility(View.GONE);
        }
        
        return false;
    }
}
