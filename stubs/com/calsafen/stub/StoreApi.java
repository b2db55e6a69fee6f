package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: a member's store calls: follow store, coupons of a store, share poster. */
final class StoreApi {

    private StoreApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
