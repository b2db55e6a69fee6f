/*
 * Coupon list tab that asks the base paging list for useState 3.
 */
package com.calsafen.app.ui.coupon;

/**
 * 已过期优惠券
 * 对应useState = 3
 */
public class ExpiredCouponFragment extends BaseCouponListFragment {
    
    @Override
    public int getUseState() {
        return 3;
    }
}
