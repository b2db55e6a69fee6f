package com.calsafen.app.ui.store;

import app.common.SuccessCallback;

/**
 * Retry refreshes the product list, and success shows the add-to-cart toast.
 */
public final class NormalProductCallback implements SuccessCallback, lifecycle.LifecycleAction {
    public final NormalProductFragment target;

    public NormalProductCallback(NormalProductFragment target) {
        this.target = target;
    }

    @Override
    public void onRetry() {
        NormalProductFragment.triggerRefresh(this.target);
    }

    @Override
    public void onSuccess() {
        NormalProductFragment.showAddToCartToast(this.target);
    }
}
