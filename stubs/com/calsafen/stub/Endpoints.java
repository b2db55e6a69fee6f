/*
 * Fills the route map with an agreement lookup, failing with 255 for unknown codes, then each
 * area's routes.
 */
package com.calsafen.stub;

import com.google.gson.JsonObject;

import java.util.Map;

/** The stand-in server's endpoints, by area. */
final class Endpoints {

    private Endpoints() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("GET /v3/system/front/agreement/detail", Endpoints::agreement);
        MemberApi.register(routes);
        CatalogApi.register(routes);
        HomeApi.register(routes);
        CartApi.register(routes);
        ProductApi.register(routes);
        StoreApi.register(routes);
        OrderApi.register(routes);
        PayApi.register(routes);
        MineApi.register(routes);
        FollowApi.register(routes);
        CouponApi.register(routes);
        AddressApi.register(routes);
    }

    private static JsonObject agreement(MallServer.Req req) throws MallServer.ApiError {
        String[] a = MallState.get().agreements.get(req.param("agreementCode"));
        if (a == null) throw new MallServer.ApiError(255, "协议不存在");
        JsonObject data = new JsonObject();
        data.addProperty("agreementCode", req.param("agreementCode"));
        data.addProperty("title", a[0]);
        data.addProperty("content", a[1]);
        data.addProperty("updateTime", "2024-01-01 00:00:00");
        return data;
    }
}
