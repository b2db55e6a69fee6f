/*
 * Runnable that hands a share poster URL, and the ImageView to show it in, to one of two
 * callbacks' loadSharePoster methods. Kind 0 selects DecorateStoreActivity$5 and every other value
 * selects NormalStoreActivity$8.
 */
package com.calsafen.app.ui.store;

import android.widget.ImageView;

import okhttp3.Callback;

public final class ImageLoadTask implements Runnable {
    public final int kind;
    public final Callback target;
    public final String url;
    public final ImageView view;

    public ImageLoadTask(Callback target, String url, ImageView view, int kind) {
        this.kind = kind;
        this.target = target;
        this.url = url;
        this.view = view;
    }

    @Override
    public final void run() {
        // target must be an instance of the class matching kind, otherwise the cast throws when
        // the task runs.
        switch (this.kind) {
            case 0:
                ((DecorateStoreActivity$5) this.target).loadSharePoster(this.url, this.view);
                return;
            default:
                ((NormalStoreActivity$8) this.target).loadSharePoster(this.url, this.view);
                return;
        }
    }
}
