package com.calsafen.stub;

import com.calsafen.stub.Catalog.Coupon;
import com.calsafen.stub.Catalog.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Part of the back-end stand-in: a member's store calls: follow store, coupons of a store, share poster. */
final class StoreApi {

    private StoreApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("GET /v3/member/front/memberFollow/check", req -> new JsonPrimitive(req.member().followStores.contains(storeOf(req).storeId)));
        routes.put("POST /v3/member/front/followStore/edit", StoreApi::followEdit);
        routes.put("GET /v3/promotion/front/coupon/storeCouponList", StoreApi::couponList);
        routes.put("POST /v3/promotion/front/coupon/receiveCoupon", StoreApi::receive);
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

    private static long received(MallState.Member m, Coupon c) {
        return m == null ? 0 : m.coupons.stream().filter(x -> x.couponId == c.couponId).count();
    }

    /** One page of the store's coupons; isReceive 1 once the member holds as many as one may receive. */
    private static JsonElement couponList(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = caller(req);
        Store s = storeOf(req);
        List<Coupon> all = MallState.get().catalog.coupons.stream().filter(c -> c.storeId == s.storeId).collect(Collectors.toList());
        int current = Math.max(1, req.intParam("current", 1)), size = Math.max(1, req.intParam("pageSize", 10));
        JsonArray list = new JsonArray();
        for (Coupon c : all.subList(Math.min(all.size(), (current - 1) * size), Math.min(all.size(), current * size))) {
            String content = c.couponType == 2 ? String.format("%s折", fmt(c.value))
                    : (c.limitQuota > 0 ? "满" + fmt(c.limitQuota) + "减" + fmt(c.value) : "无门槛减" + fmt(c.value));
            JsonObject o = new JsonObject();
            o.addProperty("couponId", c.couponId);
            o.addProperty("couponName", c.name);
            o.addProperty("couponContent", content);
            o.addProperty("description", content + "，限" + s.name + "商品使用");
            o.addProperty("publishType", 1);
            o.addProperty("publishTypeValue", "免费领取");
            o.addProperty("couponType", c.couponType);
            o.addProperty("couponTypeValue", c.couponType == 2 ? "折扣券" : "满减券");
            o.addProperty("receivedNum", c.receivedNum);
            o.addProperty("usedNum", c.usedNum);
            o.addProperty("publishValue", fmt(c.value));
            o.addProperty("publishNum", c.publishNum);
            o.addProperty("publishStartTime", c.publishStart);
            o.addProperty("publishEndTime", c.publishEnd);
            o.addProperty("limitReceive", c.limitReceive);
            o.addProperty("effectiveTimeType", 1);
            o.addProperty("effectiveStart", c.effectiveStart);
            o.addProperty("effectiveEnd", c.effectiveEnd);
            o.addProperty("state", 1);
            o.addProperty("stateValue", "进行中");
            o.addProperty("storeId", s.storeId);
            o.addProperty("storeName", s.name);
            o.addProperty("limitQuota", c.limitQuota);
            o.addProperty("isReceive", received(m, c) >= c.limitReceive ? 1 : 0);
            o.addProperty("useType", 1);
            o.addProperty("useTypeValue", "全部商品可用");
            o.addProperty("goodsIds", "");
            o.addProperty("receivePercent", c.publishNum == 0 ? 100 : 100 * c.receivedNum / c.publishNum);
            list.add(o);
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current", current);
        pagination.addProperty("pageSize", size);
        pagination.addProperty("total", all.size());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pagination", pagination);
        return data;
    }

    private static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    /** The member receives one coupon, within what is left and what one member may receive. */
    private static JsonElement receive(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        MallState state = MallState.get();
        synchronized (state) {
            long id = req.intParam("couponId", -1);
            Coupon c = state.catalog.coupons.stream().filter(x -> x.couponId == id).findFirst().orElse(null);
            if (c == null) throw new MallServer.ApiError(255, "优惠券不存在");
            if (c.receivedNum >= c.publishNum) throw new MallServer.ApiError(255, "优惠券已领完");
            if (received(m, c) >= c.limitReceive) throw new MallServer.ApiError(255, "已达到领取上限");
            Records.MemberCoupon mc = new Records.MemberCoupon();
            mc.couponMemberId = state.ids.incrementAndGet();
            mc.couponId = c.couponId;
            mc.receiveTime = Catalog.time(System.currentTimeMillis());
            m.coupons.add(mc);
            c.receivedNum++;
        }
        return null;
    }
}
