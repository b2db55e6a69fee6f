package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: a member's product-page calls: follow product, look-log, store coupons. */
final class ProductApi {

    private ProductApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
