/*
 * Supplies ViewPager2 with three coupon list pages, building a new fragment for each position;
 * FragmentStateAdapter keeps or recreates those fragments as the user pages.
 */
package com.calsafen.app.ui.coupon;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * 我的优惠券分页：0 未使用，1 已使用，2 已过期，与 MyCouponActivity 的标签顺序一致。
 */
public class CouponPagerAdapter extends FragmentStateAdapter {
    public CouponPagerAdapter(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 1:
                return new UsedCouponFragment();
            case 2:
                return new ExpiredCouponFragment();
            // Position 0, and any position other than 1 or 2, gets the unused page.
            default:
                return new UnusedCouponFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must match the positions handled in createFragment.
        return 3;
    }
}
