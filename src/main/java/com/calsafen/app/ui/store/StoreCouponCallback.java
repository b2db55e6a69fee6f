/*
 * Connects StoreCouponActivity to its coupon list. A coupon's receive click is passed to
 * onCouponClicked with that coupon, and a swipe refresh calls onRefreshTriggered.
 */
package com.calsafen.app.ui.store;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.adapter.StoreCouponAdapter;
import com.calsafen.app.model.StoreCoupon;

public final class StoreCouponCallback implements StoreCouponAdapter.OnCouponClickListener, SwipeRefreshLayout.OnRefreshListener {
    public final StoreCouponActivity target;

    public StoreCouponCallback(StoreCouponActivity target) {
        this.target = target;
    }

    @Override
    public void onRefresh() {
        this.target.onRefreshTriggered();
    }

    @Override
    public void onReceiveClick(StoreCoupon coupon) {
        this.target.onCouponClicked(coupon);
    }
}
