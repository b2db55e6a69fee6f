package com.calsafen.stub;

import java.util.Map;

/** Part of the back-end stand-in: payment: pay info, pay methods, doPay, pay state, phone binding. */
final class PayApi {

    private PayApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }
}
