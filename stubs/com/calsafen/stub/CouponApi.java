/*
 * Answers three GET coupon routes, which register puts in the route map, from in-memory data: the
 * COUPONS rows are parsed once at class load into DEFS, with each publish window running from ten
 * days before load to thirty days after. Each handler calls req.member() first and works while
 * holding the lock on MallState.get(). The member's list filters by useState(c), so an unused
 * coupon past its end reads as state 3, and page slices it with current and pageSize raised to at
 * least 1. Centre rows count claims over every member, giving receivePercent as a truncated
 * integer share of publishNum. claim checks total stock, then the per-member limit, then takes a
 * new id from state.ids. For type 3 it draws a value in whole cents from randomMin to randomMax,
 * seeded by that id.
 */
package com.calsafen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

/**
 * Part of the back-end stand-in: the mall's coupons (a store's too, which ProductApi lists and
 * gives out by claim), each member's coupons and the coupon centre.
 */
final class CouponApi {

    private CouponApi() {
    }

    /** A coupon the mall publishes: the coupon centre's row. */
    static final class Def {
        long couponId, storeId;
        String name, content, typeValue, useTypeValue, goodsIds, storeName, description;
        /** 1 fixed amount, 2 discount, 3 random amount (randomMin..randomMax). */
        int type, useType, publishNum, limitReceive, effectiveDays;
        double value, randomMin, randomMax, limitQuota;
        String publishStartTime, publishEndTime;
    }

    // id | name | type | value or min-max | content | use type (1 all, 2 goods) | goods ids | store | publish num | per member | days valid | order minimum
    private static final String[] COUPONS = {
        "1|新人满减券|1|10|满99减10|1||0|100|1|30|99",
        "2|鲜果专享券|1|5|满50减5|2|1,2,4|1|50|2|15|50",
        "3|惊喜红包|3|3-12|随机金额红包|1||0|20|1|7|0",
        "4|进口馆折扣券|2|8|满200享8折|1||3|30|1|30|200",
        "5|零食满减券|1|8|满80减8|2|5,6|2|40|1|30|80",
        "6|茶饮满减券|1|15|满150减15|2|7,8|2|20|1|30|150",
        "7|葡萄酒专享券|1|30|满300减30|2|11,12|3|10|1|30|300",
        "8|全场满减券|1|20|满199减20|1||0|60|1|30|199",
        "9|蔬菜满减券|1|3|满30减3|2|3|1|80|3|10|30",
        "10|饼干满减券|1|6|满60减6|2|9,10|3|30|1|30|60",
        "11|周末折扣券|2|9|满100享9折|1||0|50|1|3|100",
        "12|店铺红包|3|2-6|随机金额红包|1||2|2|1|7|0",
    };

    static final List<Def> DEFS = new ArrayList<>();

    static {
        long now = System.currentTimeMillis(), day = 86_400_000L;
        for (String row : COUPONS) {
            String[] f = row.split("\\|", -1);
            Def d = new Def();
            d.couponId = Long.parseLong(f[0]);
            d.name = f[1];
            d.type = Integer.parseInt(f[2]);
            if (d.type == 3) {
                d.randomMin = Double.parseDouble(f[3].split("-")[0]);
                d.randomMax = Double.parseDouble(f[3].split("-")[1]);
            } else {
                d.value = Double.parseDouble(f[3]);
            }
            d.content = f[4];
            d.typeValue = d.type == 1 ? "满减券" : d.type == 2 ? "折扣券" : f[3] + "元随机";
            d.useType = Integer.parseInt(f[5]);
            d.useTypeValue = d.useType == 1 ? "全场通用" : "指定商品可用";
            d.goodsIds = f[6];
            d.storeId = Long.parseLong(f[7]);
            d.publishNum = Integer.parseInt(f[8]);
            d.limitReceive = Integer.parseInt(f[9]);
            d.effectiveDays = Integer.parseInt(f[10]);
            d.limitQuota = Double.parseDouble(f[11]);
            d.publishStartTime = Catalog.time(now - 10 * day);
            d.publishEndTime = Catalog.time(now + 30 * day);
            d.description = "每人限领" + d.limitReceive + "张，领取后" + d.effectiveDays + "天内有效";
            DEFS.add(d);
        }
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("GET /v3/promotion/front/coupon/list", CouponApi::myCoupons);
        routes.put("GET /v3/promotion/front/coupon/couponCenter", CouponApi::center);
        routes.put("GET /v3/promotion/front/coupon/receiveCoupon", CouponApi::receive);
    }

    static Def def(long couponId) {
        return DEFS.stream().filter(d -> d.couponId == couponId).findFirst().orElse(null);
    }

    /** The member coupon's state as of now: an unused coupon past its end counts as expired (3). */
    static int useState(Records.MemberCoupon c) {
        return c.useState == 1 && c.effectiveEnd.compareTo(Catalog.time(System.currentTimeMillis())) < 0 ? 3 : c.useState;
    }

    private static String storeName(long storeId) {
        Catalog.Store s = MallState.get().catalog.store(storeId);
        return s == null ? "平台" : s.name;
    }

    static JsonObject page(List<JsonObject> rows, MallServer.Req req, String listName) {
        int current = Math.max(1, req.intParam("current", 1)), size = Math.max(1, req.intParam("pageSize", 10));
        JsonArray list = new JsonArray();
        rows.stream().skip((long) (current - 1) * size).limit(size).forEach(list::add);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current", current);
        pagination.addProperty("pageSize", size);
        pagination.addProperty("total", rows.size());
        JsonObject data = new JsonObject();
        data.add(listName, list);
        data.add("pagination", pagination);
        return data;
    }

    /** GET coupon/list?current&pageSize&useState: the member's coupons of one state, newest first. */
    private static JsonElement myCoupons(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        int useState = req.intParam("useState", 1);
        synchronized (MallState.get()) {
            List<JsonObject> rows = m.coupons.stream().filter(c -> useState(c) == useState)
                    .sorted(Comparator.comparingLong((Records.MemberCoupon c) -> c.couponMemberId).reversed())
                    .map(c -> {
                        Def d = def(c.couponId);
                        JsonObject o = new JsonObject();
                        o.addProperty("couponMemberId", c.couponMemberId);
                        o.addProperty("couponCode", "C" + c.couponMemberId);
                        o.addProperty("couponId", c.couponId);
                        o.addProperty("couponName", d.name);
                        o.addProperty("couponContent", d.content);
                        o.addProperty("description", d.description);
                        o.addProperty("couponType", d.type);
                        o.addProperty("couponTypeValue", d.typeValue);
                        o.addProperty("useState", useState(c));
                        o.addProperty("effectiveStart", c.effectiveStart);
                        o.addProperty("effectiveEnd", c.effectiveEnd);
                        o.addProperty("publishValue", c.publishValue);
                        o.addProperty("useType", d.useType);
                        o.addProperty("useTypeValue", d.useTypeValue);
                        o.addProperty("storeId", d.storeId);
                        o.addProperty("storeName", storeName(d.storeId));
                        o.addProperty("goodsIds", d.goodsIds);
                        o.addProperty("cateIds", "");
                        o.addProperty("receiveTime", c.receiveTime);
                        o.addProperty("useTime", c.useTime);
                        return o;
                    }).collect(Collectors.toList());
            return page(rows, req, "list");
        }
    }

    /** How many of the coupon the member holds, in any state. */
    static long received(MallState.Member m, Def d) {
        return m.coupons.stream().filter(c -> c.couponId == d.couponId).count();
    }

    /** How many of the coupon every member holds together. */
    static long received(Def d) {
        return MallState.get().members.stream().mapToLong(m -> received(m, d)).sum();
    }

    /** A coupon-centre row with its claimed share, counted over every member's coupons. */
    static JsonObject centerRow(Def d) {
        long received = received(d);
        int percent = (int) (received * 100 / d.publishNum);
        JsonObject o = new JsonObject();
        o.addProperty("couponId", d.couponId);
        o.addProperty("couponName", d.name);
        o.addProperty("couponContent", d.content);
        o.addProperty("description", d.description);
        o.addProperty("couponType", d.type);
        o.addProperty("couponTypeValue", d.typeValue);
        o.addProperty("publishValue", d.type == 3 ? "" : String.valueOf(d.value).replaceAll("\\.0$", ""));
        o.addProperty("publishStartTime", d.publishStartTime);
        o.addProperty("publishEndTime", d.publishEndTime);
        o.addProperty("useType", d.useType);
        o.addProperty("useTypeValue", d.useTypeValue);
        o.addProperty("storeId", d.storeId);
        o.addProperty("storeName", storeName(d.storeId));
        o.addProperty("goodsIds", d.goodsIds);
        o.addProperty("randomMin", d.randomMin);
        o.addProperty("randomMax", d.randomMax);
        o.addProperty("publishNum", d.publishNum);
        o.addProperty("receivedNum", received);
        o.addProperty("receivePercent", percent);
        o.addProperty("robbedRate", percent);
        return o;
    }

    /** GET coupon/couponCenter?current&pageSize: the published coupons, paged. */
    private static JsonElement center(MallServer.Req req) throws MallServer.ApiError {
        req.member();
        synchronized (MallState.get()) {
            List<JsonObject> rows = DEFS.stream().map(CouponApi::centerRow).collect(Collectors.toList());
            return page(rows, req, "couponList");
        }
    }

    /**
     * The member claims one of the coupon, within the stock and the per-member limit; a
     * random-amount coupon gets its value now.
     */
    static Records.MemberCoupon claim(MallState.Member m, long couponId) throws MallServer.ApiError {
        Def d = def(couponId);
        if (d == null) throw new MallServer.ApiError(255, "优惠券不存在");
        MallState state = MallState.get();
        synchronized (state) {
            if (received(d) >= d.publishNum) throw new MallServer.ApiError(255, "优惠券已被抢完");
            if (received(m, d) >= d.limitReceive) throw new MallServer.ApiError(255, "已达到领取上限");
            long now = System.currentTimeMillis();
            Records.MemberCoupon c = new Records.MemberCoupon();
            c.couponMemberId = state.ids.incrementAndGet();
            c.couponId = d.couponId;
            c.receiveTime = Catalog.time(now);
            c.effectiveStart = c.receiveTime;
            c.effectiveEnd = Catalog.time(now + d.effectiveDays * 86_400_000L);
            if (d.type == 3) {
                int min = (int) Math.round(d.randomMin * 100), max = (int) Math.round(d.randomMax * 100);
                c.publishValue = (min + new Random(c.couponMemberId).nextInt(max - min + 1)) / 100.0;
            } else {
                c.publishValue = d.value;
            }
            m.coupons.add(c);
            return c;
        }
    }

    /** GET coupon/receiveCoupon?couponId: claims one; answers the row with its new share and the value received. */
    private static JsonElement receive(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            Records.MemberCoupon c = claim(m, req.intParam("couponId", -1));
            JsonObject o = centerRow(def(c.couponId));
            o.addProperty("couponMemberId", c.couponMemberId);
            o.addProperty("publishValue", c.publishValue);
            return o;
        }
    }
}
