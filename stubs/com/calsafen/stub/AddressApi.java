package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: each member's addresses and the region tree. */
final class AddressApi {

    private AddressApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
