/*
 * Fixes the use state at 1 for the base coupon list fragment.
 */
package com.calsafen.app.ui.coupon;

/**
 * 未使用优惠券列表Fragment
 * 显示用户未使用的优惠券
 */
public class UnusedCouponFragment extends BaseCouponListFragment {

    @Override
    public int getUseState() {
        return 1;
    }
}
