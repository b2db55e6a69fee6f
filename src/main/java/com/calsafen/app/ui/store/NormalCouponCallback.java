/*
 * Bridges two listener interfaces to NormalCouponFragment. A swipe refresh triggers its refresh,
 * and a receive click on a coupon asks the fragment to receive that same coupon object.
 */
package com.calsafen.app.ui.store;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsafen.app.adapter.StoreCouponAdapter;
import com.calsafen.app.model.StoreCoupon;

public final class NormalCouponCallback implements SwipeRefreshLayout.OnRefreshListener, StoreCouponAdapter.OnCouponClickListener {
    public final NormalCouponFragment target;

    public NormalCouponCallback(NormalCouponFragment target) {
        this.target = target;
    }

    @Override
    public void onRefresh() {
        this.target.triggerRefresh();
    }

    @Override
    public void onReceiveClick(StoreCoupon coupon) {
        this.target.receiveCoupon(coupon);
    }
}
