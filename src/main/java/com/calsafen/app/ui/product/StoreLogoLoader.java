/*
 * Warms Glide's cache with a store logo: the URL first goes through ImageLoader.rewriteUrl, and
 * the image is then preloaded without any target view.
 */
package com.calsafen.app.ui.product;

import android.content.Context;

import com.bumptech.glide.Glide;

import app.common.ImageLoader;

/**
 * 预加载店铺logo到Glide缓存，店铺卡片显示时直接取缓存
 */
final class StoreLogoLoader {
    private StoreLogoLoader() {
    }

    static void loadStoreLogo(Context context, String logoUrl) {
        // preload() starts the load with no view attached, so only the cache is filled.
        Glide.with(context).load(ImageLoader.rewriteUrl(logoUrl)).preload();
    }
}
