package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: each member's orders: confirm, submit, list, detail, operations, trace, comment. */
final class OrderApi {

    private OrderApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
