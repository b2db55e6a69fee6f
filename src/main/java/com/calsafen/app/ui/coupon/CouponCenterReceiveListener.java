package com.calsafen.app.ui.coupon;

import com.calsafen.app.adapter.CouponCenterAdapter;
import com.calsafen.app.model.Coupon;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The refresh action reloads the coupon center data, and a receive tap claims the tapped coupon.
 */
public final class CouponCenterReceiveListener implements CouponCenterAdapter.OnCouponReceiveListener, SwipeRefreshLayout.OnRefreshListener {
    public final CouponCenterActivity activity;

    public CouponCenterReceiveListener(CouponCenterActivity couponCenterActivity) {
        this.activity = couponCenterActivity;
    }

    @Override
    public void onRefresh() {
        this.activity.loadCouponList(true);
    }

    @Override
    public void onReceive(Coupon coupon) {
        this.activity.receiveCoupon(coupon);
    }
}
