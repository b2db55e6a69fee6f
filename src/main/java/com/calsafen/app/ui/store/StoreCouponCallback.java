package com.calsafen.app.ui.store;

import com.calsafen.app.adapter.StoreCouponAdapter;
import com.calsafen.app.model.StoreCoupon;

/**
 * Retry refreshes the coupon page, and a receive click passes the tapped coupon on.
 */
public final class StoreCouponCallback implements StoreCouponAdapter.OnCouponClickListener, lifecycle.LifecycleAction {
    public final StoreCouponActivity target;

    public StoreCouponCallback(StoreCouponActivity target) {
        this.target = target;
    }

    @Override
    public void onRetry() {
        StoreCouponActivity.onRefreshTriggered(this.target);
    }

    @Override
    public void onReceiveClick(StoreCoupon coupon) {
        StoreCouponActivity.onCouponClicked(this.target, coupon);
    }
}
