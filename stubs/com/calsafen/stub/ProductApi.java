package com.calsafen.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Part of the back-end stand-in: a member's product-page calls: follow product, look-log, store coupons. */
final class ProductApi {

    private ProductApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("POST /v3/member/front/followProduct/edit", ProductApi::followProduct);
        routes.put("POST /v3/member/front/productLookLog/add", ProductApi::lookLog);
        routes.put("GET /v3/promotion/front/coupon/storeCouponList", ProductApi::storeCoupons);
        routes.put("POST /v3/promotion/front/coupon/receiveCoupon", ProductApi::receiveCoupon);
    }

    private static Catalog catalog() {
        return MallState.get().catalog;
    }

    private static long id(MallServer.Req req, String name) throws MallServer.ApiError {
        try {
            return (long) Double.parseDouble(String.valueOf(req.param(name)).trim());
        } catch (NumberFormatException e) {
            throw new MallServer.ApiError(255, "参数错误: " + name);
        }
    }

    private static Catalog.Goods goodsOf(long productId) throws MallServer.ApiError {
        Catalog.Goods g = catalog().goodsOfProduct(productId);
        if (g == null) throw new MallServer.ApiError(255, "商品不存在");
        return g;
    }

    /** productIds (comma separated) and isCollect=true|false: follows or unfollows their goods. */
    private static JsonElement followProduct(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        boolean collect = Boolean.parseBoolean(String.valueOf(req.param("isCollect")).trim());
        List<Long> goodsIds = new ArrayList<>();
        for (String p : String.valueOf(req.param("productIds")).split(",")) {
            try {
                goodsIds.add(goodsOf(Long.parseLong(p.trim())).goodsId);
            } catch (NumberFormatException e) {
                throw new MallServer.ApiError(255, "参数错误: productIds");
            }
        }
        synchronized (m) {
            m.followGoods.removeAll(goodsIds);
            if (collect) m.followGoods.addAll(goodsIds);
        }
        return null;
    }

    /** A visit to a product: the latest visit of a goods replaces the former one. */
    private static JsonElement lookLog(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        long productId = id(req, "productId");
        Records.LookLog log = new Records.LookLog();
        log.goodsId = goodsOf(productId).goodsId;
        log.productId = productId;
        log.time = Catalog.time(System.currentTimeMillis());
        synchronized (m) {
            m.lookLogs.removeIf(l -> l.goodsId == log.goodsId);
            m.lookLogs.add(0, log);
        }
        return null;
    }

    /**
     * The store's coupons on offer (CouponApi.DEFS of the store), one page, as the coupon centre's
     * rows with their store-page fields; isReceive 1 once the member holds as many as allowed.
     */
    private static JsonElement storeCoupons(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.memberOrNull();
        long storeId = id(req, "storeId");
        long now = System.currentTimeMillis();
        synchronized (MallState.get()) {
            List<JsonObject> rows = new ArrayList<>();
            for (CouponApi.Def d : CouponApi.DEFS) {
                if (d.storeId != storeId) continue;
                int used = 0;
                for (MallState.Member x : MallState.get().members) {
                    for (Records.MemberCoupon mc : x.coupons) if (mc.couponId == d.couponId && mc.useState == 2) used++;
                }
                JsonObject o = CouponApi.centerRow(d);
                o.remove("robbedRate");
                o.addProperty("publishType", 1);
                o.addProperty("publishTypeValue", "免费领取");
                o.addProperty("usedNum", used);
                o.addProperty("limitReceive", d.limitReceive);
                // The validity a coupon received now gets.
                o.addProperty("effectiveTimeType", 1);
                o.addProperty("effectiveStart", Catalog.time(now));
                o.addProperty("effectiveEnd", Catalog.time(now + d.effectiveDays * 86_400_000L));
                o.addProperty("state", 3);
                o.addProperty("stateValue", "进行中");
                o.addProperty("limitQuota", d.limitQuota);
                o.addProperty("isRecommend", 0);
                o.addProperty("isReceive", m != null && CouponApi.received(m, d) >= d.limitReceive ? 1 : 0);
                rows.add(o);
            }
            return CouponApi.page(rows, req, "list");
        }
    }

    /** couponId: gives the member the coupon as the coupon centre does (CouponApi.claim). */
    private static JsonElement receiveCoupon(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        CouponApi.claim(m, id(req, "couponId"));
        return null;
    }
}
