/*
 * Routes a view click to one screen action picked by the selector given at construction. Selectors
 * 0 to 4 cast the held activity to MyCouponActivity and call its back, poster, unused, used and
 * expired entry points. Any other selector casts it to CouponCenterActivity and finishes it, so a
 * mismatched activity type throws ClassCastException on click.
 */
package com.calsafen.app.ui.coupon;

import android.view.View;

import base.BaseActivity;

public final class CouponTabClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final int selector;

    public CouponTabClickListener(BaseActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                MyCouponActivity.handleBackClick((MyCouponActivity)this.activity, view);
                break;
            case 1:
                MyCouponActivity.handlePosterClick((MyCouponActivity)this.activity, view);
                break;
            case 2:
                MyCouponActivity.handleUnusedTabClick((MyCouponActivity)this.activity, view);
                break;
            case 3:
                MyCouponActivity.handleUsedTabClick((MyCouponActivity)this.activity, view);
                break;
            case 4:
                MyCouponActivity.handleExpiredTabClick((MyCouponActivity)this.activity, view);
                break;
            default:
                ((CouponCenterActivity)this.activity).finish();
        }

    }
}
