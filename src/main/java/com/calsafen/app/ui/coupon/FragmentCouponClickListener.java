package com.calsafen.app.ui.coupon;

import com.calsafen.app.adapter.MyCouponAdapter;
import com.calsafen.app.model.MyCoupon;

import lifecycle.LifecycleAction;

/**
 * One object serves as both the adapter's click callback and a lifecycle action. Both forward to
 * static methods on the fragment it holds.
 */
public final class FragmentCouponClickListener implements MyCouponAdapter.OnMyCouponClickListener, LifecycleAction {
    public final BaseCouponListFragment fragment;

    public FragmentCouponClickListener(BaseCouponListFragment baseCouponListFragment) {
        this.fragment = baseCouponListFragment;
    }

    @Override
    public void perform() {
        BaseCouponListFragment.refreshCouponList(this.fragment);
    }

    @Override
    public void onCouponClick(MyCoupon myCoupon) {
        BaseCouponListFragment.onCouponClick(this.fragment, myCoupon);
    }
}
