package com.calsafen.stub;

import com.google.gson.JsonArray;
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

    private static int received(Catalog.Coupon c) {
        int n = 0;
        for (MallState.Member m : MallState.get().members) {
            for (Records.MemberCoupon mc : m.coupons) if (mc.couponId == c.couponId) n++;
        }
        return n;
    }

    private static int received(MallState.Member m, Catalog.Coupon c) {
        if (m == null) return 0;
        return (int) m.coupons.stream().filter(mc -> mc.couponId == c.couponId).count();
    }

    /** The store's coupons on offer, one page; isReceive 1 once the member holds as many as allowed. */
    private static JsonElement storeCoupons(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.memberOrNull();
        long storeId = id(req, "storeId");
        Catalog.Store s = catalog().store(storeId);
        int current = Math.max(1, req.intParam("current", 1)), size = Math.max(1, req.intParam("pageSize", 10));
        List<Catalog.Coupon> all = new ArrayList<>();
        for (Catalog.Coupon c : catalog().coupons) if (c.storeId == storeId) all.add(c);
        JsonArray list = new JsonArray();
        all.stream().skip((long) (current - 1) * size).limit(size).forEach(c -> {
            int received = received(c), used = 0;
            for (MallState.Member x : MallState.get().members) {
                for (Records.MemberCoupon mc : x.coupons) if (mc.couponId == c.couponId && mc.useState == 2) used++;
            }
            boolean money = c.couponType == 1;
            JsonObject o = new JsonObject();
            o.addProperty("couponId", c.couponId);
            o.addProperty("couponName", c.name);
            o.addProperty("couponContent", "满" + (int) c.limitQuota + (money ? "减" + c.publishValue : "打" + c.publishValue + "折"));
            o.addProperty("description", "限" + s.name + "商品使用");
            o.addProperty("publishType", 1);
            o.addProperty("publishTypeValue", "免费领取");
            o.addProperty("couponType", c.couponType);
            o.addProperty("couponTypeValue", money ? "满减券" : "折扣券");
            o.addProperty("receivedNum", received);
            o.addProperty("usedNum", used);
            o.addProperty("publishValue", c.publishValue);
            o.addProperty("publishNum", c.publishNum);
            o.addProperty("publishStartTime", c.startTime);
            o.addProperty("publishEndTime", c.endTime);
            o.addProperty("limitReceive", c.limitReceive);
            o.addProperty("effectiveTimeType", 1);
            o.addProperty("effectiveStart", c.startTime);
            o.addProperty("effectiveEnd", c.endTime);
            o.addProperty("state", 3);
            o.addProperty("stateValue", "进行中");
            o.addProperty("storeId", c.storeId);
            o.addProperty("storeName", s.name);
            o.addProperty("limitQuota", c.limitQuota);
            o.addProperty("isRecommend", 0);
            o.addProperty("isReceive", received(m, c) >= c.limitReceive ? 1 : 0);
            o.addProperty("useType", 2);
            o.addProperty("useTypeValue", "店铺券");
            o.addProperty("goodsIds", "");
            o.addProperty("receivePercent", received * 100 / c.publishNum);
            list.add(o);
        });
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current", current);
        pagination.addProperty("pageSize", size);
        pagination.addProperty("total", all.size());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pagination", pagination);
        return data;
    }

    /** couponId: gives the member the coupon while any are left and the member's limit allows. */
    private static JsonElement receiveCoupon(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        long couponId = id(req, "couponId");
        Catalog.Coupon c = catalog().coupons.stream().filter(x -> x.couponId == couponId).findFirst().orElse(null);
        if (c == null) throw new MallServer.ApiError(255, "优惠券不存在");
        synchronized (MallState.get()) {
            if (received(m, c) >= c.limitReceive) throw new MallServer.ApiError(255, "已达到领取上限");
            if (received(c) >= c.publishNum) throw new MallServer.ApiError(255, "优惠券已领完");
            Records.MemberCoupon mc = new Records.MemberCoupon();
            mc.couponMemberId = MallState.get().ids.incrementAndGet();
            mc.couponId = couponId;
            mc.receiveTime = Catalog.time(System.currentTimeMillis());
            mc.effectiveStart = c.startTime;
            mc.effectiveEnd = c.endTime;
            mc.publishValue = Double.parseDouble(c.publishValue);
            m.coupons.add(mc);
        }
        return null;
    }
}
