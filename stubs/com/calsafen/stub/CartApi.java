package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: each member's cart. */
final class CartApi {

    private CartApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
