/*
 * Fixes the use state at 2 for the base coupon list fragment.
 */
package com.calsafen.app.ui.coupon;

/**
 * 已使用优惠券列表Fragment
 * 显示用户已使用的优惠券
 */
public class UsedCouponFragment extends BaseCouponListFragment {

    @Override
    public int getUseState() {
        return 2;
    }
}
