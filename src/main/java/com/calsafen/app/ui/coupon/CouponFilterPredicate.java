/*
 * Tests an object's runtime type. Selector 0 accepts only MyCoupon instances and any other
 * selector accepts Coupon instances, and null fails both because instanceof is false for null.
 */
package com.calsafen.app.ui.coupon;

import com.calsafen.app.model.Coupon;
import com.calsafen.app.model.MyCoupon;

import java.util.function.Predicate;

public final class CouponFilterPredicate implements Predicate {
    public final int selector;

    public CouponFilterPredicate(int selector) {
        this.selector = selector;
    }

    @Override
    public final boolean test(Object obj) {
        switch (selector) {
            case 0: return obj instanceof MyCoupon;
            default: return obj instanceof Coupon;
        }
    }
}
