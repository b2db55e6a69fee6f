package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: the mine tab: member info with counts, profile, mobile change, agreements. */
final class MineApi {

    private MineApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
