package com.calsafen.app.adapter;

import android.content.Context;

/**
 * Runs one of two adapter callbacks, chosen by {@code kind}.
 */
public final class AdapterActionRunnable implements Runnable {

    public final int kind;
    public final Object target;

    public AdapterActionRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kind 0 needs target to be a FollowStoreAdapter$1; any other kind casts it to Context, so
        // the two are not interchangeable.
        switch (kind) {
            case 0:
                FollowStoreAdapter$1.forwardLoginExpired((FollowStoreAdapter$1) target);
                break;
            default:
                RecommendGoodsAdapter$1.showRecommendLoading((Context) target);
                break;
        }
    }
}
