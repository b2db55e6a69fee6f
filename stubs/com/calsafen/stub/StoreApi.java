package com.calsafen.stub;

import com.calsafen.stub.Catalog.Store;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Part of the back-end stand-in: a member's store calls: follow check and follow edit; the store detail
 * and list for the caller. (A store's coupons and receiving them: ProductApi; the share poster: CatalogApi.)
 */
final class StoreApi {

    private StoreApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("GET /v3/member/front/memberFollow/check", req -> new JsonPrimitive(req.member().followStores.contains(storeOf(req).storeId)));
        routes.put("POST /v3/member/front/followStore/edit", StoreApi::followEdit);
        // The catalogue's store detail and store list, answered for the caller: an expired login is
        // refused (state 259) and the detail tells whether the member follows the store.
        MallServer.Endpoint detail = routes.get("GET /v3/seller/front/store/detail");
        routes.put("GET /v3/seller/front/store/detail", req -> {
            MallState.Member m = caller(req);
            JsonObject o = detail.handle(req).getAsJsonObject();
            o.addProperty("isFollow", String.valueOf(m != null && m.followStores.contains(storeOf(req).storeId)));
            return o;
        });
        MallServer.Endpoint list = routes.get("GET /v3/seller/front/store/list");
        routes.put("GET /v3/seller/front/store/list", req -> {
            caller(req);
            return list.handle(req);
        });
    }

    /** The member of the request's token; null for a guest (no token); state 259 for a token no member holds. */
    private static MallState.Member caller(MallServer.Req req) throws MallServer.ApiError {
        String auth = req.headers.getOrDefault("authorization", "");
        return auth.replaceFirst("^Bearer", "").trim().isEmpty() ? null : req.member();
    }

    private static Store storeOf(MallServer.Req req) throws MallServer.ApiError {
        try {
            Store s = MallState.get().catalog.store(Long.parseLong(String.valueOf(req.param("storeId")).trim()));
            if (s != null) return s;
        } catch (NumberFormatException ignored) {
            // no such store
        }
        throw new MallServer.ApiError(255, "店铺不存在");
    }

    /** Follows (isCollect true) or unfollows the stores of storeIds; each change moves the store's follower count. */
    private static JsonElement followEdit(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        boolean collect = Boolean.parseBoolean(req.param("isCollect"));
        MallState state = MallState.get();
        synchronized (state) {
            for (String id : String.valueOf(req.param("storeIds")).split(",")) {
                Store s;
                try {
                    s = state.catalog.store(Long.parseLong(id.trim()));
                } catch (NumberFormatException e) {
                    s = null;
                }
                if (s == null) throw new MallServer.ApiError(255, "店铺不存在");
                if (collect && !m.followStores.contains(s.storeId)) {
                    m.followStores.add(s.storeId);
                    s.followNumber++;
                } else if (!collect && m.followStores.remove(s.storeId)) {
                    s.followNumber = Math.max(0, s.followNumber - 1);
                }
            }
        }
        return null;
    }
}
