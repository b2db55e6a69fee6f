package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: collections, history, followed stores, points mall, distribution, member cards. */
final class FollowApi {

    private FollowApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
