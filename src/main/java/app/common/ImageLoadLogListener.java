/*
 * Glide request listener that reports the outcome of a drawable load under the caller's tag,
 * taking one of two reporting paths on success depending on mode.
 */
package app.common;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.Drawable;
import android.util.Log;

// Glide图片加载监听器，用于记录图片加载成功和失败的日志
public final class ImageLoadLogListener implements RequestListener<Drawable> {
    public final int mode;
    public final String tag;

    public ImageLoadLogListener(String tag, int mode) {
        this.mode = mode;
        this.tag = tag;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        Log.e("ImageLoader", "Glide\u52a0\u8f7d\u56fe\u7247\u5931\u8d25: " + tag, e);
        // Returning false lets Glide carry on with its default failure handling, such as showing
        // an error drawable on the target.
        return false;
    }


    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) resource;
        // mode 为 3 时通过另一个日志辅助方法输出
        if (mode == 3) {
            util.AppLog.logAppended(new StringBuilder("Glide\u56fe\u7247\u52a0\u8f7d\u6210\u529f: "), tag, "ImageLoader");
        } else {
            com.bumptech.glide.e_2.o("ImageLoader", "Glide\u56fe\u7247\u52a0\u8f7d\u6210\u529f: ".concat(tag));
        }

        // Returning false leaves Glide to set the drawable on the target as usual.
        return false;
    }
}
