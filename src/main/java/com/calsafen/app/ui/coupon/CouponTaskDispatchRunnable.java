package com.calsafen.app.ui.coupon;

import okhttp3.Response;

import android.widget.TextView;

import java.io.IOException;

/**
 * Each selector fixes the required types of target and payload. Values 3 to 5 expect
 * CouponCenterListCallback, 6 to 8 CouponReceiveResultCallback, and any other value MyCouponActivity with
 * a TextView. A mismatch throws ClassCastException in run.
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
        // and response carries a Response.
        switch(this.selector) {
            case 3:
                ((CouponCenterListCallback)this.target).handleFailure((IOException)this.payload);
                break;
            case 4:
                ((CouponCenterListCallback)this.target).handleErrorMessage((String)this.payload);
                break;
            case 5:
                ((CouponCenterListCallback)this.target).handleHttpError((Response)this.payload);
                break;
            case 6:
                ((CouponReceiveResultCallback)this.target).handleFailure((IOException)this.payload);
                break;
            case 7:
                ((CouponReceiveResultCallback)this.target).showMessage((String)this.payload);
                break;
            case 8:
                ((CouponReceiveResultCallback)this.target).handleHttpError((Response)this.payload);
                break;
            // Every unlisted selector lands here, not only 9.
            default:
                MyCouponActivity.runIndicatorAnimation((MyCouponActivity)this.target, (TextView)this.payload);
        }

    }
}
