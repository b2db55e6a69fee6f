package com.calsafen.stub;

import app.common.CipherUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Part of the back-end stand-in: each member's orders: confirm, submit, list, detail, operations, trace, comment. */
final class OrderApi {

    /** Cancel reasons of type 104: {reasonId, content, isShow}. */
    private static final String[][] REASONS = {
        {"1", "不想买了", "1"}, {"2", "地址信息填写错误", "1"}, {"3", "商品选错/多选", "1"}, {"5", "其他原因", "1"},
    };
    private static final String[] STATE_NAMES = {"0", "交易关闭", "10", "待付款", "20", "待发货", "30", "待收货", "40", "交易完成"};

    private OrderApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        // The confirm page reads the address list as the address screens do; the address area's
        // endpoint (AddressApi registers after this) replaces this one where it is in.
        routes.put("GET /v3/member/front/memberAddress/list", OrderApi::addresses);
        routes.put("POST /v3/business/front/orderOperate/confirm", OrderApi::confirm);
        routes.put("POST /v3/business/front/orderOperate/check", OrderApi::check);
        routes.put("POST /v3/business/front/orderOperate/submit", OrderApi::submit);
        routes.put("GET /v3/business/front/orderInfo/list", OrderApi::list);
        routes.put("POST /v3/business/front/orderInfo/search", OrderApi::search);
        routes.put("POST /v3/business/front/orderInfo/detail", OrderApi::detail);
        routes.put("GET /v3/system/front/reason/list", OrderApi::reasons);
        routes.put("POST /v3/business/front/orderOperate/cancel", OrderApi::cancel);
        routes.put("POST /v3/business/front/orderOperate/receive", OrderApi::receive);
        routes.put("POST /v3/business/front/orderOperate/delete", OrderApi::delete);
        routes.put("POST /v3/business/front/orderOperate/updateAddress", OrderApi::updateAddress);
        routes.put("GET /v3/business/front/order/getTrace", OrderApi::trace);
        routes.put("POST /v3/business/front/orderComment/submit", OrderApi::comment);
        routes.put("POST /v3/system/front/up/upload", OrderApi::upload);
    }

    private static JsonElement addresses(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        JsonArray list = new JsonArray();
        synchronized (MallState.get()) {
            for (Records.Address a : m.addresses) {
                JsonObject o = new JsonObject();
                o.addProperty("addressId", a.addressId);
                o.addProperty("memberName", a.memberName);
                o.addProperty("telMobile", a.telMobile);
                o.addProperty("provinceCode", a.provinceCode);
                o.addProperty("cityCode", a.cityCode);
                o.addProperty("districtCode", a.districtCode);
                o.addProperty("addressAll", a.areaInfo);
                o.addProperty("detailAddress", CipherUtils.encryptDefault(a.address));
                o.addProperty("isDefault", a.isDefault ? 1 : 0);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** The lines an order is made of: the checked cart lines, or the one SKU bought now. */
    private static List<Records.CartLine> lines(MallState.Member m, MallServer.Req req) throws MallServer.ApiError {
        List<Records.CartLine> out = new ArrayList<>();
        if ("true".equals(req.param("isCart"))) {
            for (Records.CartLine l : m.cart) {
                if (l.checked) out.add(l);
            }
        } else {
            long productId = Long.parseLong(String.valueOf(req.param("productId")));
            Catalog.Goods g = MallState.get().catalog.goodsOfProduct(productId);
            if (g == null) throw new MallServer.ApiError(255, "商品不存在");
            Records.CartLine l = new Records.CartLine();
            l.goodsId = g.goodsId;
            l.productId = productId;
            l.num = req.intParam("number", 1);
            out.add(l);
        }
        if (out.isEmpty()) throw new MallServer.ApiError(255, "请选择要结算的商品");
        for (Records.CartLine l : out) {
            if (l.num < 1 || l.num > sku(l).stock) throw new MallServer.ApiError(255, goods(l).name + " 库存不足");
        }
        return out;
    }

    private static Catalog.Goods goods(Records.CartLine l) {
        return MallState.get().catalog.goods(l.goodsId);
    }

    private static Catalog.Sku sku(Records.CartLine l) {
        return goods(l).skus.stream().filter(s -> s.productId == l.productId).findFirst().orElseThrow();
    }

    /** Lines grouped by store, in the order they come. */
    private static Map<Long, List<Records.CartLine>> byStore(List<Records.CartLine> lines) {
        Map<Long, List<Records.CartLine>> out = new LinkedHashMap<>();
        for (Records.CartLine l : lines) out.computeIfAbsent(goods(l).storeId, k -> new ArrayList<>()).add(l);
        return out;
    }

    private static JsonElement confirm(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            JsonArray stores = new JsonArray();
            for (Map.Entry<Long, List<Records.CartLine>> e : byStore(lines(m, req)).entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("storeId", e.getKey());
                s.addProperty("storeName", MallState.get().catalog.store(e.getKey()).name);
                JsonArray products = new JsonArray();
                for (Records.CartLine l : e.getValue()) {
                    JsonObject p = new JsonObject();
                    p.addProperty("goodsId", l.goodsId);
                    p.addProperty("productId", l.productId);
                    p.addProperty("productName", goods(l).name);
                    p.addProperty("specValue1Name", sku(l).specValues);
                    p.addProperty("productPrice", sku(l).price);
                    p.addProperty("number", l.num);
                    p.addProperty("mainPath", goods(l).pics.get(0).substring(Catalog.BASE.length()));
                    products.add(p);
                }
                s.add("productParamList", products);
                stores.add(s);
            }
            JsonObject data = new JsonObject();
            data.add("confirmStoreList", stores);
            data.addProperty("canPickup", false);
            return data;
        }
    }

    private static JsonElement check(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            lines(m, req);
            return new JsonPrimitive(true);
        }
    }

    private static JsonElement submit(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        MallState state = MallState.get();
        synchronized (state) {
            Records.Address address = m.addresses.stream()
                    .filter(a -> String.valueOf(a.addressId).equals(req.param("addressId"))).findFirst()
                    .orElseThrow(() -> new MallServer.ApiError(255, "请选择收货地址"));
            List<Records.CartLine> lines = lines(m, req);
            Map<String, String> remarks = new LinkedHashMap<>();
            if (req.json != null && req.json.has("storeInfoList")) {
                for (JsonElement e : req.json.getAsJsonArray("storeInfoList")) {
                    JsonObject o = e.getAsJsonObject();
                    remarks.put(o.get("storeId").getAsString(), o.has("remark") ? o.get("remark").getAsString() : "");
                }
            }
            String paySn = "5" + System.currentTimeMillis() % 100000000L + state.ids.incrementAndGet();
            String now = Catalog.time(System.currentTimeMillis());
            double total = 0;
            for (Map.Entry<Long, List<Records.CartLine>> e : byStore(lines).entrySet()) {
                Records.Order o = new Records.Order();
                o.orderSn = "1" + System.currentTimeMillis() % 100000000L + state.ids.incrementAndGet();
                o.paySn = paySn;
                o.storeId = e.getKey();
                o.orderState = 10;
                o.addressId = address.addressId;
                o.receiverName = address.memberName;
                o.receiverMobile = address.telMobile;
                o.receiverAreaInfo = address.areaInfo;
                o.receiverAddress = address.address;
                o.remark = remarks.getOrDefault(String.valueOf(e.getKey()), "");
                o.createTime = now;
                o.logs.add(new String[] {"10", now});
                for (Records.CartLine l : e.getValue()) {
                    Records.CartLine c = new Records.CartLine();
                    c.goodsId = l.goodsId;
                    c.productId = l.productId;
                    c.num = l.num;
                    o.lines.add(c);
                    o.goodsAmount += sku(l).price * l.num;
                    sku(l).stock -= l.num;
                }
                o.orderAmount = o.goodsAmount + o.expressFee;
                total += o.orderAmount;
                m.orders.add(o);
            }
            if ("true".equals(req.param("isCart"))) m.cart.removeAll(lines);
            JsonObject amount = new JsonObject();
            amount.addProperty("payAmount", round(total));
            amount.addProperty("totalAmount", round(total));
            amount.addProperty("expressAmount", 0);
            JsonArray amounts = new JsonArray();
            amounts.add(amount);
            JsonObject data = new JsonObject();
            data.addProperty("paySn", paySn);
            data.add("data", amounts);
            return data;
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String stateName(int state) {
        for (int i = 0; i < STATE_NAMES.length; i += 2) {
            if (STATE_NAMES[i].equals(String.valueOf(state))) return STATE_NAMES[i + 1];
        }
        return "";
    }

    private static Records.Order order(MallState.Member m, String orderSn) throws MallServer.ApiError {
        for (Records.Order o : m.orders) {
            if (!o.deleted && o.orderSn.equals(orderSn)) return o;
        }
        throw new MallServer.ApiError(255, "订单不存在");
    }

    /** An order as the list, search and detail read it. */
    private static JsonObject json(Records.Order o) {
        Catalog catalog = MallState.get().catalog;
        JsonObject j = new JsonObject();
        j.addProperty("orderSn", o.orderSn);
        j.addProperty("paySn", o.paySn);
        j.addProperty("parentSn", o.paySn);
        j.addProperty("storeId", String.valueOf(o.storeId));
        j.addProperty("storeName", catalog.store(o.storeId).name);
        j.addProperty("orderState", o.orderState);
        j.addProperty("orderStateValue", stateName(o.orderState));
        j.addProperty("evaluateState", o.evaluateState);
        j.addProperty("orderAmount", round(o.orderAmount));
        j.addProperty("createTime", o.createTime);
        j.addProperty("receiverName", o.receiverName);
        j.addProperty("receiverMobile", o.receiverMobile);
        j.addProperty("receiverAreaInfo", o.receiverAreaInfo);
        j.addProperty("receiverAddress", o.receiverAddress);
        JsonArray products = new JsonArray();
        for (Records.CartLine l : o.lines) {
            JsonObject p = new JsonObject();
            p.addProperty("goodsId", l.goodsId);
            p.addProperty("productId", l.productId);
            p.addProperty("goodsName", goods(l).name);
            p.addProperty("productImage", goods(l).pics.get(0));
            p.addProperty("productNum", l.num);
            p.addProperty("productShowPrice", sku(l).price);
            p.addProperty("specValues", sku(l).specValues);
            p.addProperty("goodsType", goods(l).goodsType);
            p.addProperty("storeId", String.valueOf(o.storeId));
            p.addProperty("storeName", catalog.store(o.storeId).name);
            products.add(p);
        }
        Records.CartLine first = o.lines.get(0);
        j.addProperty("productName", goods(first).name);
        j.addProperty("productSpec", sku(first).specValues);
        j.addProperty("productNum", o.lines.stream().mapToInt(l -> l.num).sum());
        j.addProperty("productImage", goods(first).pics.get(0));
        j.addProperty("goodsType", goods(first).goodsType);
        j.add("orderProductListVOList", products);
        return j;
    }

    private static JsonElement list(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        String wanted = req.param("orderState");
        String evaluate = req.param("evaluateState");
        int current = Math.max(1, req.intParam("current", 1));
        int size = Math.max(1, req.intParam("pageSize", 10));
        synchronized (MallState.get()) {
            List<Records.Order> found = new ArrayList<>();
            for (int i = m.orders.size() - 1; i >= 0; i--) {
                Records.Order o = m.orders.get(i);
                if (o.deleted) continue;
                if (wanted != null && !wanted.isEmpty() && !wanted.equals(String.valueOf(o.orderState))) continue;
                if (evaluate != null && !evaluate.isEmpty() && !evaluate.equals(String.valueOf(o.evaluateState))) continue;
                found.add(o);
            }
            return page(found, current, size);
        }
    }

    private static JsonObject page(List<Records.Order> found, int current, int size) {
        JsonArray records = new JsonArray();
        for (int i = (current - 1) * size; i < Math.min(found.size(), current * size); i++) records.add(json(found.get(i)));
        JsonObject data = new JsonObject();
        data.add("records", records);
        data.addProperty("total", found.size());
        data.addProperty("current", current);
        data.addProperty("pages", (found.size() + size - 1) / size);
        return data;
    }

    private static JsonElement search(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        String keyword = String.valueOf(req.param("keyword")).trim();
        synchronized (MallState.get()) {
            List<Records.Order> found = new ArrayList<>();
            for (int i = m.orders.size() - 1; i >= 0; i--) {
                Records.Order o = m.orders.get(i);
                boolean hit = o.orderSn.contains(keyword)
                        || MallState.get().catalog.store(o.storeId).name.contains(keyword)
                        || o.lines.stream().anyMatch(l -> goods(l).name.contains(keyword));
                if (!o.deleted && hit) found.add(o);
            }
            return page(found, Math.max(1, req.intParam("current", 1)), Math.max(1, req.intParam("size", 20)));
        }
    }

    private static JsonElement detail(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            Records.Order o = order(m, req.param("orderSn"));
            JsonObject j = json(o);
            JsonObject child = new JsonObject();
            child.addProperty("orderSn", o.orderSn);
            child.addProperty("storeId", String.valueOf(o.storeId));
            child.addProperty("storeName", MallState.get().catalog.store(o.storeId).name);
            child.add("orderProductListVOList", j.remove("orderProductListVOList"));
            JsonArray children = new JsonArray();
            children.add(child);
            j.add("childOrdersVOS", children);
            j.addProperty("actualPayment", round(o.orderAmount));
            j.addProperty("shippingFee", round(o.expressFee));
            j.addProperty("discountAmount", 0);
            j.addProperty("pointsDeducted", 0);
            j.addProperty("orderRemark", o.remark);
            if (o.cancelReason != null) j.addProperty("refuseReason", o.cancelReason);
            JsonArray logs = new JsonArray();
            for (String[] l : o.logs) {
                JsonObject log = new JsonObject();
                log.addProperty("orderStateLog", Integer.parseInt(l[0]));
                log.addProperty("logTime", l[1]);
                logs.add(log);
            }
            j.add("orderLogs", logs);
            return j;
        }
    }

    private static JsonElement reasons(MallServer.Req req) throws MallServer.ApiError {
        req.member();
        JsonArray data = new JsonArray();
        if (!"104".equals(req.param("type"))) return data;
        for (String[] r : REASONS) {
            JsonObject o = new JsonObject();
            o.addProperty("reasonId", Integer.parseInt(r[0]));
            o.addProperty("content", r[1]);
            o.addProperty("isShow", Integer.parseInt(r[2]));
            data.add(o);
        }
        return data;
    }

    /** Cancels the unpaid orders of the parent (its paySn) or the one order of that number. */
    private static JsonElement cancel(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        String parentSn = String.valueOf(req.param("parentSn"));
        String reason = null;
        for (String[] r : REASONS) {
            if (r[0].equals(req.param("reasonId"))) reason = r[1];
        }
        if (reason == null) throw new MallServer.ApiError(255, "请选择取消原因");
        synchronized (MallState.get()) {
            List<Records.Order> hit = new ArrayList<>();
            for (Records.Order o : m.orders) {
                if (!o.deleted && (parentSn.equals(o.paySn) || parentSn.equals(o.orderSn))) hit.add(o);
            }
            if (hit.isEmpty()) throw new MallServer.ApiError(255, "订单不存在");
            if (hit.stream().anyMatch(o -> o.orderState != 10)) throw new MallServer.ApiError(255, "订单状态已改变，无法取消");
            String now = Catalog.time(System.currentTimeMillis());
            for (Records.Order o : hit) {
                o.orderState = 0;
                o.cancelReason = reason;
                o.logs.add(new String[] {"0", now});
                for (Records.CartLine l : o.lines) sku(l).stock += l.num;
            }
            return null;
        }
    }

    private static JsonElement receive(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            Records.Order o = order(m, req.param("orderSn"));
            if (o.orderState != 30) throw new MallServer.ApiError(255, "订单不是待收货状态");
            o.orderState = 40;
            o.logs.add(new String[] {"40", Catalog.time(System.currentTimeMillis())});
            return null;
        }
    }

    private static JsonElement delete(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            Records.Order o = order(m, req.param("orderSn"));
            if (o.orderState != 0 && !(o.orderState == 40 && o.evaluateState == 3)) {
                throw new MallServer.ApiError(255, "该订单不能删除");
            }
            o.deleted = true;
            return null;
        }
    }

    private static JsonElement updateAddress(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            Records.Order o = order(m, req.param("orderSn"));
            if (o.orderState != 10 && o.orderState != 20) throw new MallServer.ApiError(255, "订单已发货，不能修改地址");
            Records.Address a = m.addresses.stream().filter(x -> String.valueOf(x.addressId).equals(req.param("addressId")))
                    .findFirst().orElseThrow(() -> new MallServer.ApiError(255, "地址不存在"));
            o.addressId = a.addressId;
            o.receiverName = a.memberName;
            o.receiverMobile = a.telMobile;
            o.receiverAreaInfo = a.areaInfo;
            o.receiverAddress = a.address;
            return null;
        }
    }

    private static JsonElement trace(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            Records.Order o = order(m, req.param("orderSn"));
            JsonArray infos = new JsonArray();
            if (o.expressNumber != null) {
                JsonArray routeList = new JsonArray();
                for (String[] r : o.routes) {
                    JsonObject route = new JsonObject();
                    route.addProperty("acceptTime", r[0]);
                    route.addProperty("acceptStation", r[1]);
                    routeList.add(route);
                }
                JsonObject trace = new JsonObject();
                trace.add("routeList", routeList);
                JsonObject info = new JsonObject();
                info.addProperty("goodsImage", goods(o.lines.get(0)).pics.get(0));
                info.addProperty("expressName", o.expressName);
                info.addProperty("expressNumber", o.expressNumber);
                info.add("trace", trace);
                infos.add(info);
            }
            JsonObject data = new JsonObject();
            data.add("traceInfos", infos);
            return data;
        }
    }

    /** The member's comment on a received order: one comment per goods, shown on its page. */
    private static JsonElement comment(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        int score = req.intParam("description", 0);
        if (score < 1 || score > 5) throw new MallServer.ApiError(255, "请为商品评分");
        MallState state = MallState.get();
        synchronized (state) {
            Records.Order o = order(m, req.param("orderSn"));
            if (o.orderState != 40 || o.evaluateState == 3) throw new MallServer.ApiError(255, "该订单不能评价");
            for (Records.CartLine l : o.lines) {
                Catalog.Comment c = new Catalog.Comment();
                c.commentId = state.ids.incrementAndGet();
                c.goodsId = l.goodsId;
                c.memberId = m.memberId;
                c.memberName = m.memberName;
                c.score = score;
                c.content = String.valueOf(req.param("content"));
                c.specValues = sku(l).specValues;
                c.createTime = Catalog.time(System.currentTimeMillis());
                String images = req.param("images");
                if (images != null && !images.isEmpty()) c.images.addAll(List.of(images.split(",")));
                state.catalog.comments.add(c);
            }
            o.evaluateState = 3;
            return null;
        }
    }

    /** A picture uploaded as the multipart part "file": kept under a new name the image server answers for. */
    private static JsonElement upload(MallServer.Req req) throws MallServer.ApiError {
        req.member();
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        Matcher file = Pattern.compile("name=\"file\"; filename=\"[^\"]+\"\r\n(?:[^\r\n]+\r\n)*\r\n").matcher(body);
        Matcher source = Pattern.compile("name=\"source\"\r\n(?:[^\r\n]+\r\n)*\r\n([^\r\n]*)").matcher(body);
        if (!file.find() || body.startsWith("\r\n--", file.end())) throw new MallServer.ApiError(255, "请选择要上传的图片");
        String path = "/images/" + (source.find() ? source.group(1) : "upload") + "-" + MallState.get().ids.incrementAndGet() + ".png";
        JsonObject data = new JsonObject();
        data.addProperty("path", path);
        data.addProperty("url", Catalog.BASE + path);
        return data;
    }
}
