package com.calsafen.app.ui.coupon;

import com.calsafen.app.adapter.MyCouponAdapter;
import com.calsafen.app.model.MyCoupon;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * One object serves as both the adapter's click callback and a refresh listener. Both forward to
 * methods of the fragment it holds.
 */
public final class FragmentCouponClickListener implements MyCouponAdapter.OnMyCouponClickListener, SwipeRefreshLayout.OnRefreshListener {
    public final BaseCouponListFragment fragment;

    public FragmentCouponClickListener(BaseCouponListFragment baseCouponListFragment) {
        this.fragment = baseCouponListFragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.loadCouponList(true);
    }

    @Override
    public void onCouponClick(MyCoupon myCoupon) {
        this.fragment.useCoupon(myCoupon);
    }
}
