/*
 * Serves the member's collections, look-log, followed stores, points goods, distribution centre
 * and member cards, each list paged through CatalogApi.page. Follows and look-logs are read on the
 * Member under a lock on the current MallState, while distributors and cards sit in a State kept
 * per MallState in a synchronized weak map and made on first use. The getInfo route wraps whatever
 * handler is already under that key, so register must run after the one that put it there, as
 * Endpoints orders it. Binding removes the code from its activity and opens a card whose first
 * transaction, type 2, brings in the denomination. Balances are rounded to cents after each
 * transaction.
 */
package com.calsafen.stub;

import com.calsafen.stub.Catalog.Goods;
import com.calsafen.stub.Catalog.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Part of the back-end stand-in: collections, history, followed stores, points mall, distribution,
 * member cards. Follows, collections, look-logs and points live on {@link MallState.Member}; the
 * distributors, their orders and the member cards are kept here, per {@link MallState} (a reset
 * starts them afresh).
 */
public final class FollowApi {

    private FollowApi() {
    }

    /** A distributor: the figures of the centre and the orders of the members it brought. */
    public static final class Distributor {
        public String name, referralCode;
        public int integral;
        public double waitClearing, waitedWithdraw, alreadyWithdraw;
        public final List<DistributeOrder> orders = new ArrayList<>();
    }

    /** An order that earns a distributor its commission; orderState 0 closed, 20, 30, 40. */
    public static final class DistributeOrder {
        public long orderId, goodsId;
        public int orderState, num;
        public double commission;
        public String createTime;
    }

    /** A member-card activity and the codes not yet bound. */
    public static final class CardActivity {
        public String activityId, name, startTime, endTime;
        public double denomination;
        public final List<String> codes = new ArrayList<>();
    }

    /** A card bound by a member; type 1 pay, 2 transfer in, 3 refund, 4 transfer back. */
    public static final class MemberCard {
        public String couponCodeId, activityId;
        public double balance;
        public final List<double[]> transactions = new ArrayList<>();
        public final List<String> times = new ArrayList<>();

        /** Adds a transaction of the type and signed amount, moving the balance. */
        public void add(int type, double amount, String time) {
            balance = Math.round((balance + amount) * 100) / 100.0;
            transactions.add(new double[] {type, amount, balance});
            times.add(time);
        }
    }

    /** What this file keeps for one MallState. */
    public static final class State {
        public final Map<Long, Distributor> distributors = new LinkedHashMap<>();
        public final Map<Long, List<MemberCard>> cards = new LinkedHashMap<>();
        public final List<CardActivity> activities = new ArrayList<>();

        State() {
            long now = System.currentTimeMillis(), day = 86_400_000L;
            String[][] rows = {{"9001", "新春储值卡", "200", "CARD200A,CARD200B"}, {"9002", "会员礼品卡", "500", "CARD500A"}};
            for (String[] r : rows) {
                CardActivity a = new CardActivity();
                a.activityId = r[0];
                a.name = r[1];
                a.denomination = Double.parseDouble(r[2]);
                a.startTime = Catalog.time(now - 30 * day);
                a.endTime = Catalog.time(now + 365 * day);
                Collections.addAll(a.codes, r[3].split(","));
                activities.add(a);
            }
        }

        public List<MemberCard> cards(MallState.Member m) {
            return cards.computeIfAbsent(m.memberId, k -> new ArrayList<>());
        }
    }

    private static final Map<MallState, State> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    /** The state kept here for the current MallState. */
    public static State state() {
        return STATES.computeIfAbsent(MallState.get(), s -> new State());
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("GET /v3/member/front/followProduct/list", FollowApi::collections);
        routes.put("GET /v3/member/front/productLookLog/list", FollowApi::lookLogs);
        routes.put("* /v3/member/front/productLookLog/empty", req -> {
            MallState.Member m = req.member();
            synchronized (MallState.get()) {
                m.lookLogs.clear();
            }
            return null;
        });
        routes.put("GET /v3/member/front/followStore/list", FollowApi::followStores);
        routes.put("GET /v3/goods/front/goods/listShopPointGoods", FollowApi::pointGoods);
        MallServer.Endpoint info = routes.get("GET /v3/member/front/member/getInfo");
        routes.put("GET /v3/member/front/member/getInfo", req -> memberInfo(req, info));
        routes.put("POST /v3/distribute/front/distributemember/cashOut", FollowApi::cashOut);
        routes.put("GET /v3/goods/front/goods/listMyDistributeOrder", FollowApi::distributeOrders);
        routes.put("GET /v3/goods/front/goods/listDistributeGoods", FollowApi::distributeGoods);
        routes.put("GET /v3/promotion/front/membershipCard/list", FollowApi::memberCards);
        routes.put("GET /v3/promotion/front/membershipCard/transactionList", FollowApi::transactions);
        routes.put("GET /v3/promotion/front/membershipCard/activityList", req -> CatalogApi.page(
                state().activities.stream().map(FollowApi::activityJson).collect(Collectors.toList()), req));
        routes.put("POST /v3/promotion/front/membershipCard/bindCouponCode", FollowApi::bind);
    }

    /** GET /image/point/point-banner.jpg: the points mall's banner, a wide JPEG of one colour. */
    static void banner(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/image/point/point-banner.jpg")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage img = new BufferedImage(375, 150, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, 0xFF8A65);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, out.size());
        try (OutputStream os = ex.getResponseBody()) {
            out.writeTo(os);
        }
    }

    private static Catalog catalog() {
        return MallState.get().catalog;
    }

    private static JsonObject goodsRow(Goods g) {
        JsonObject o = CatalogApi.goodsJson(g);
        Store s = catalog().store(g.storeId);
        o.addProperty("productPrice", g.defaultSku().price);
        o.addProperty("productImage", g.pics.get(0));
        o.addProperty("isOwnStore", s.ownShop);
        o.addProperty("isOwnStoreValue", s.ownShop == 1 ? "自营" : "入驻");
        o.addProperty("shareLink", Catalog.BASE + "/h5/goods?goodsId=" + g.goodsId);
        return o;
    }

    /** The member's collected goods, the latest first. */
    private static JsonElement collections(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        List<JsonObject> rows = new ArrayList<>();
        synchronized (MallState.get()) {
            for (int i = m.followGoods.size() - 1; i >= 0; i--) {
                Goods g = catalog().goods(m.followGoods.get(i));
                if (g == null) continue;
                JsonObject o = goodsRow(g);
                o.addProperty("followId", i + 1);
                o.addProperty("salesNum", g.sales());
                rows.add(o);
            }
        }
        return CatalogApi.page(rows, req);
    }

    /** One page of the member's look-log, the latest first, grouped by the day of the visit. */
    private static JsonElement lookLogs(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        List<Records.LookLog> logs;
        synchronized (MallState.get()) {
            logs = new ArrayList<>(m.lookLogs);
        }
        logs.sort(Comparator.comparing((Records.LookLog l) -> l.time).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (Records.LookLog l : logs) {
            Goods g = catalog().goods(l.goodsId);
            if (g == null) continue;
            JsonObject o = goodsRow(g);
            o.addProperty("logId", rows.size() + 1);
            o.addProperty("memberId", m.memberId);
            o.addProperty("productId", l.productId);
            o.addProperty("createTime", l.time);
            o.addProperty("isFollowProduct", m.followGoods.contains(l.goodsId));
            rows.add(o);
        }
        JsonObject data = CatalogApi.page(rows, req);
        Map<String, JsonArray> days = new LinkedHashMap<>();
        data.getAsJsonArray("list").forEach(e -> days.computeIfAbsent(
                e.getAsJsonObject().get("createTime").getAsString().substring(0, 10), k -> new JsonArray()).add(e));
        JsonArray groups = new JsonArray();
        days.forEach((day, items) -> {
            JsonObject group = new JsonObject();
            group.addProperty("time", day);
            group.add("productLookLogInfoList", items);
            groups.add(group);
        });
        data.add("list", groups);
        return data;
    }

    /** The member's followed stores, the latest first, with their follower and goods counts. */
    private static JsonElement followStores(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        List<JsonObject> rows = new ArrayList<>();
        synchronized (MallState.get()) {
            for (int i = m.followStores.size() - 1; i >= 0; i--) {
                Store s = catalog().store(m.followStores.get(i));
                if (s == null) continue;
                JsonObject o = new JsonObject();
                o.addProperty("storeId", String.valueOf(s.storeId));
                o.addProperty("storeName", s.name);
                o.addProperty("storeLogo", Catalog.image("store" + s.storeId));
                o.addProperty("isOwnStoreValue", s.ownShop == 1 ? "自营" : "入驻");
                o.addProperty("followNumber", s.followNumber);
                o.addProperty("goodsListSize", catalog().goods.stream().filter(g -> g.storeId == s.storeId).count());
                rows.add(o);
            }
        }
        JsonObject data = CatalogApi.page(rows, req);
        data.add("storeList", data.remove("list"));
        return data;
    }

    /** Goods to be had for points: the catalogue, each at its price in points (price × 100). */
    private static JsonElement pointGoods(MallServer.Req req) throws MallServer.ApiError {
        req.member();
        List<JsonObject> rows = catalog().goods.stream().map(g -> {
            JsonObject o = goodsRow(g);
            o.addProperty("goodsStock", g.skus.stream().mapToInt(s -> s.stock).sum());
            o.addProperty("categoryPath", catalog().category(g.cat3).name);
            o.addProperty("region", g.region);
            return o;
        }).collect(Collectors.toList());
        return CatalogApi.page(rows, req);
    }

    /** The member's info as the wrapped endpoint gives it, plus the distributor's figures. */
    private static JsonElement memberInfo(MallServer.Req req, MallServer.Endpoint info) throws MallServer.ApiError {
        JsonObject data = info.handle(req).getAsJsonObject();
        MallState.Member m = req.member();
        Distributor d = state().distributors.get(m.memberId);
        if (d != null) {
            JsonObject o = new JsonObject();
            o.addProperty("distributeName", d.name);
            o.addProperty("distributeIntegral", d.integral);
            o.addProperty("referralCode", d.referralCode);
            o.addProperty("distributeOrder", d.orders.size());
            o.addProperty("distributeRemuneration", d.orders.stream().filter(x -> x.orderState != 0).mapToDouble(x -> x.commission).sum());
            o.addProperty("waitClearing", d.waitClearing);
            o.addProperty("waitedWithdraw", d.waitedWithdraw);
            o.addProperty("alreadyWithdraw", d.alreadyWithdraw);
            data.add("distributeMember", o);
        }
        return data;
    }

    private static Distributor distributor(MallServer.Req req) throws MallServer.ApiError {
        Distributor d = state().distributors.get(req.member().memberId);
        if (d == null) throw new MallServer.ApiError(255, "您还不是分销商");
        return d;
    }

    /** Pays out what waits for withdrawal. */
    private static JsonElement cashOut(MallServer.Req req) throws MallServer.ApiError {
        Distributor d = distributor(req);
        synchronized (d) {
            if (d.waitedWithdraw <= 0) throw new MallServer.ApiError(255, "暂无可提现金额");
            d.alreadyWithdraw += d.waitedWithdraw;
            d.waitedWithdraw = 0;
        }
        return null;
    }

    /** One page of the distributor's orders of one state (-1 all), the total of the state's orders in extraData. */
    private static JsonElement distributeOrders(MallServer.Req req) throws MallServer.ApiError {
        Distributor d = distributor(req);
        int state = req.intParam("orderState", -1);
        List<DistributeOrder> orders = d.orders.stream().filter(o -> state == -1 || o.orderState == state)
                .sorted(Comparator.comparing((DistributeOrder o) -> o.createTime).reversed()).collect(Collectors.toList());
        double total = 0;
        List<JsonObject> rows = new ArrayList<>();
        for (DistributeOrder o : orders) {
            Goods g = catalog().goods(o.goodsId);
            double amount = g.defaultSku().price * o.num;
            total += amount;
            JsonObject p = new JsonObject();
            p.addProperty("goodsId", g.goodsId);
            p.addProperty("productId", g.defaultSku().productId);
            p.addProperty("goodsName", g.name);
            p.addProperty("specValues", g.defaultSku().specValues);
            p.addProperty("productShowPrice", g.defaultSku().price);
            p.addProperty("productNum", o.num);
            p.addProperty("productImage", g.pics.get(0));
            JsonArray products = new JsonArray();
            products.add(p);
            JsonObject row = new JsonObject();
            row.addProperty("orderId", o.orderId);
            row.addProperty("orderSn", "D" + o.orderId);
            row.addProperty("orderState", o.orderState);
            row.addProperty("orderAmount", amount);
            row.addProperty("distributeAmount", o.commission);
            row.addProperty("createTime", o.createTime);
            row.add("orderProductListVOList", products);
            rows.add(row);
        }
        JsonObject data = CatalogApi.page(rows, req);
        JsonObject extra = new JsonObject();
        extra.addProperty("orderQuantity", rows.size());
        extra.addProperty("orderTotalAmount", Math.round(total * 100) / 100.0);
        data.add("extraData", extra);
        return data;
    }

    /** Goods a distributor can promote, by commission (a tenth of the price) or by shelf time, the highest or latest first. */
    private static JsonElement distributeGoods(MallServer.Req req) throws MallServer.ApiError {
        req.member();
        Comparator<Goods> order = "time".equals(req.param("sort"))
                ? Comparator.comparing((Goods g) -> g.shelfTime).reversed()
                : Comparator.comparingDouble((Goods g) -> g.defaultSku().price).reversed();
        List<JsonObject> rows = catalog().goods.stream().sorted(order).map(g -> {
            JsonObject o = CatalogApi.goodsJson(g);
            o.addProperty("mainImage", "/images/goods" + g.goodsId + ".png");
            o.addProperty("commission", Math.round(g.defaultSku().price * 10) / 100.0);
            return o;
        }).collect(Collectors.toList());
        return CatalogApi.page(rows, req);
    }

    private static JsonObject activityJson(CardActivity a) {
        JsonObject o = new JsonObject();
        o.addProperty("activityId", a.activityId);
        o.addProperty("activityName", a.name);
        o.addProperty("denomination", a.denomination);
        o.addProperty("startTime", a.startTime);
        o.addProperty("endTime", a.endTime);
        return o;
    }

    private static CardActivity activity(String id) {
        return state().activities.stream().filter(a -> a.activityId.equals(id)).findFirst().orElse(null);
    }

    private static JsonElement memberCards(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        JsonArray list = new JsonArray();
        synchronized (state()) {
            for (MemberCard c : state().cards(m)) {
                JsonObject o = activityJson(activity(c.activityId));
                o.addProperty("couponCodeId", c.couponCodeId);
                o.addProperty("balance", c.balance);
                list.add(o);
            }
        }
        return list;
    }

    /** One page of a card's transactions, the latest first. */
    private static JsonElement transactions(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        String id = String.valueOf(req.param("couponCodeId"));
        List<JsonObject> rows = new ArrayList<>();
        synchronized (state()) {
            for (MemberCard c : state().cards(m)) {
                if (!c.couponCodeId.equals(id)) continue;
                for (int i = c.transactions.size() - 1; i >= 0; i--) {
                    double[] t = c.transactions.get(i);
                    JsonObject o = new JsonObject();
                    o.addProperty("recordId", c.couponCodeId + "-" + (i + 1));
                    o.addProperty("couponCodeId", c.couponCodeId);
                    o.addProperty("activityId", c.activityId);
                    o.addProperty("transactionType", (int) t[0]);
                    o.addProperty("transactionAmount", Math.abs(t[1]));
                    o.addProperty("balance", t[2]);
                    o.addProperty("createTime", c.times.get(i));
                    rows.add(o);
                }
            }
        }
        return CatalogApi.page(rows, req);
    }

    /** Binds the card of an unused code of the activity; its denomination comes in as a platform transfer. */
    private static JsonElement bind(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        String code = req.param("couponCode");
        if (code == null || code.trim().isEmpty()) throw new MallServer.ApiError(255, "请输入券码");
        CardActivity a = activity(String.valueOf(req.param("activityId")));
        if (a == null) throw new MallServer.ApiError(255, "活动不存在");
        synchronized (state()) {
            if (!a.codes.remove(code.trim())) throw new MallServer.ApiError(255, "券码无效或已被绑定");
            MemberCard c = new MemberCard();
            c.couponCodeId = String.valueOf(MallState.get().ids.incrementAndGet());
            c.activityId = a.activityId;
            c.add(2, a.denomination, Catalog.time(System.currentTimeMillis()));
            state().cards(m).add(c);
        }
        return null;
    }
}
