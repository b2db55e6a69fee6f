package com.calsafen.app.ui.store;

import app.common.SuccessCallback;

/**
 * Retry starts the same refresh as the refresh button, and success shows the add-to-cart toast.
 */
public final class NormalStoreCallback implements SuccessCallback, lifecycle.LifecycleAction {
    public final NormalStoreActivity target;

    public NormalStoreCallback(NormalStoreActivity target) {
        this.target = target;
    }

    @Override
    public void onRetry() {
        NormalStoreActivity.onRefreshClick(this.target);
    }

    @Override
    public void onSuccess() {
        NormalStoreActivity.showAddToCartToast(this.target);
    }
}
