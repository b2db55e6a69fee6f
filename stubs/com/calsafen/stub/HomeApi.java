package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: the H5 home page and the home tab's member calls (issue: home tab). */
final class HomeApi {

    private HomeApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
