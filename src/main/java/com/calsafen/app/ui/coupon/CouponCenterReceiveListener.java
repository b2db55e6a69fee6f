package com.calsafen.app.ui.coupon;

import com.calsafen.app.adapter.CouponCenterAdapter;
import com.calsafen.app.model.Coupon;

import lifecycle.LifecycleAction;

/**
 * The lifecycle action reloads the coupon center data, and a receive tap claims the tapped coupon.
 */
public final class CouponCenterReceiveListener implements CouponCenterAdapter.OnCouponReceiveListener, LifecycleAction {
    public final CouponCenterActivity activity;

    public CouponCenterReceiveListener(CouponCenterActivity couponCenterActivity) {
        this.activity = couponCenterActivity;
    }

    @Override
    public void perform() {
        CouponCenterActivity.loadCouponData(this.activity);
    }

    @Override
    public void onReceive(Coupon coupon) {
        CouponCenterActivity.receiveCoupon(this.activity, coupon);
    }
}
