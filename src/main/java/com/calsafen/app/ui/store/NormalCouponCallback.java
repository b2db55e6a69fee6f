package com.calsafen.app.ui.store;

import com.calsafen.app.adapter.StoreCouponAdapter;
import com.calsafen.app.model.StoreCoupon;

/**
 * Retry refreshes the coupon list, and a receive click passes the tapped coupon to the fragment.
 */
public final class NormalCouponCallback implements lifecycle.LifecycleAction, StoreCouponAdapter.OnCouponClickListener {
    public final NormalCouponFragment target;

    public NormalCouponCallback(NormalCouponFragment target) {
        this.target = target;
    }

    @Override
    public void onRetry() {
        NormalCouponFragment.triggerRefresh(this.target);
    }

    @Override
    public void onReceiveClick(StoreCoupon coupon) {
        NormalCouponFragment.callReceiveCoupon(this.target, coupon);
    }
}
