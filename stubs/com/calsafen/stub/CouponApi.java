package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: each member's coupons and the coupon centre. */
final class CouponApi {

    private CouponApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
