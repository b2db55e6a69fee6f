package com.calsafen.app.ui.coupon;

import app.holder.HttpResponse;

import android.widget.TextView;

import java.io.IOException;

/**
 * Each selector fixes the required types of target and payload. Values 0 to 2 expect the fragment
 * callback, 3 to 5 CouponCenterActivity$3, 6 to 8 CouponCenterActivity$4, and any other value
 * MyCouponActivity with a TextView. A mismatch throws ClassCastException in run.
 */
public final class CouponTaskDispatchRunnable implements Runnable {
    public final Object payload;
    public final int selector;
    public final Object target;

    public CouponTaskDispatchRunnable(Object target, int selector, Object payload) {
        this.selector = selector;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // In each callback group, failure carries an IOException, error message carries a String
        // and response carries an HttpResponse.
        switch(this.selector) {
            case 0:
                BaseCouponListFragment$2.showErrorMessage((BaseCouponListFragment$2)this.target, (String)this.payload);
                break;
            case 1:
                BaseCouponListFragment$2.handleResponse((BaseCouponListFragment$2)this.target, (HttpResponse)this.payload);
                break;
            case 2:
                BaseCouponListFragment$2.handleFailure((BaseCouponListFragment$2)this.target, (IOException)this.payload);
                break;
            case 3:
                CouponCenterActivity$3.handleFailure((CouponCenterActivity$3)this.target, (IOException)this.payload);
                break;
            case 4:
                CouponCenterActivity$3.showErrorMessage((CouponCenterActivity$3)this.target, (String)this.payload);
                break;
            case 5:
                CouponCenterActivity$3.handleResponse((CouponCenterActivity$3)this.target, (HttpResponse)this.payload);
                break;
            case 6:
                CouponCenterActivity$4.handleFailure((CouponCenterActivity$4)this.target, (IOException)this.payload);
                break;
            case 7:
                CouponCenterActivity$4.showErrorMessage((CouponCenterActivity$4)this.target, (String)this.payload);
                break;
            case 8:
                CouponCenterActivity$4.handleResponse((CouponCenterActivity$4)this.target, (HttpResponse)this.payload);
                break;
            // Every unlisted selector lands here, not only 9.
            default:
                MyCouponActivity.runIndicatorAnimation((MyCouponActivity)this.target, (TextView)this.payload);
        }

    }
}
