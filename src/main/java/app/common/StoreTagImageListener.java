/*
 * Glide listener for a store recommendation tag image that shows the tag's image view when the
 * drawable arrives and hides it when the load fails, logging the tag text in both cases.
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
 * 店铺推荐商品标签图片加载监听器
 * 专门用于处理店铺推荐商品标签图片加载，在加载失败时直接隐藏图片视图
 */
public final class StoreTagImageListener implements RequestListener<Drawable> {
    public final String tagText;
    public final ImageView tagImageView;

    public StoreTagImageListener(String tagText, ImageView tagImageView) {
        this.tagText = tagText;
        this.tagImageView = tagImageView;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Log.e("ImageLoader", "Glide\u52a0\u8f7d\u5e97\u94fa\u63a8\u8350\u5546\u54c1\u6807\u7b7e\u56fe\u7247\u5931\u8d25: " + tagText, e);
        // GONE rather than INVISIBLE removes the tag from layout, so no empty slot is left;
        // tagImageView must not be null here or below.
        tagImageView.setVisibility(View.GONE);
        // Returning false still lets Glide apply its default failure handling to the target.
        return false;
    }

    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        com.bumptech.glide.e_2.o("ImageLoader", "Glide\u5e97\u94fa\u63a8\u8350\u5546\u54c1\u6807\u7b7e\u56fe\u7247\u52a0\u8f7d\u6210\u529f: ".concat(tagText));
        // Setting VISIBLE undoes a GONE left by an earlier failed load on the same view.
        tagImageView.setVisibility(View.VISIBLE);
        return false;
    }
}
