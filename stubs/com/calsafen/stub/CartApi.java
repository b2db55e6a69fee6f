package com.calsafen.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the back-end stand-in: each member's cart. A line whose goods the catalogue no longer
 * holds is invalid (shown from the snapshot taken when it was added); totals and checked counts
 * are computed from the valid lines.
 */
final class CartApi {

    private CartApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("POST /v3/business/front/cart/add", CartApi::add);
        routes.put("GET /v3/business/front/cart/cartList", CartApi::list);
        routes.put("POST /v3/business/front/cart/changeNum", CartApi::changeNum);
        routes.put("POST /v3/business/front/cart/checkedCarts", CartApi::checked);
        routes.put("POST /v3/business/front/cart/deleteCarts", CartApi::delete);
    }

    private static Catalog.Sku sku(long productId) {
        Catalog.Goods g = MallState.get().catalog.goodsOfProduct(productId);
        return g == null ? null : g.skus.stream().filter(s -> s.productId == productId).findFirst().orElse(null);
    }

    private static JsonElement add(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        long productId = req.intParam("productId", -1);
        int number = req.intParam("number", 1);
        Catalog.Goods g = MallState.get().catalog.goodsOfProduct(productId);
        if (g == null) throw new MallServer.ApiError(255, "商品不存在或已下架");
        if (number < 1) throw new MallServer.ApiError(255, "购买数量不能小于1");
        Catalog.Sku sku = sku(productId);
        synchronized (MallState.get()) {
            Records.CartLine line = m.cart.stream().filter(l -> l.productId == productId).findFirst().orElse(null);
            int total = number + (line == null ? 0 : line.num);
            if (total > sku.stock) throw new MallServer.ApiError(255, "库存不足");
            if (line == null) {
                line = new Records.CartLine();
                line.cartId = MallState.get().ids.incrementAndGet();
                line.goodsId = g.goodsId;
                line.productId = productId;
                line.goodsName = g.name;
                line.specValues = sku.specValues;
                line.price = sku.price;
                line.image = URI.create(g.pics.get(0)).getPath();
                m.cart.add(line);
            }
            line.num = total;
            line.checked = true;
        }
        return null;
    }

    private static JsonElement list(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        Catalog catalog = MallState.get().catalog;
        Map<Long, List<Records.CartLine>> byStore = new LinkedHashMap<>();
        JsonArray invalid = new JsonArray();
        double amount = 0;
        int checked = 0, valid = 0, num = 0;
        synchronized (MallState.get()) {
            for (Records.CartLine l : m.cart) {
                Catalog.Goods g = catalog.goodsOfProduct(l.productId);
                if (g == null) {
                    invalid.add(lineJson(l, null, null));
                    continue;
                }
                byStore.computeIfAbsent(g.storeId, k -> new ArrayList<>()).add(l);
                valid++;
                num += l.num;
                if (l.checked) {
                    checked++;
                    amount += sku(l.productId).price * l.num;
                }
            }
        }
        JsonArray stores = new JsonArray();
        for (Map.Entry<Long, List<Records.CartLine>> e : byStore.entrySet()) {
            Catalog.Store s = catalog.store(e.getKey());
            JsonArray lines = new JsonArray();
            boolean all = true;
            for (Records.CartLine l : e.getValue()) {
                lines.add(lineJson(l, catalog.goodsOfProduct(l.productId), sku(l.productId)));
                all &= l.checked;
            }
            JsonObject group = new JsonObject();
            group.add("cartList", lines);
            JsonArray groups = new JsonArray();
            groups.add(group);
            JsonObject store = new JsonObject();
            store.addProperty("storeId", s.storeId);
            store.addProperty("storeName", s.name);
            store.addProperty("checkedAll", all);
            store.add("promotionCartGroupList", groups);
            stores.add(store);
        }
        JsonObject data = new JsonObject();
        data.add("storeCartGroupList", stores);
        data.add("invalidList", invalid);
        data.addProperty("totalAmount", Math.round(amount * 100) / 100.0);
        data.addProperty("checkedAll", valid > 0 && checked == valid);
        data.addProperty("totalCheck", checked);
        data.addProperty("availableCartNum", num);
        return data;
    }

    /** A cart line; goods and sku are null for an invalid line. */
    private static JsonObject lineJson(Records.CartLine l, Catalog.Goods g, Catalog.Sku sku) {
        JsonObject o = new JsonObject();
        o.addProperty("cartId", l.cartId);
        o.addProperty("goodsId", l.goodsId);
        o.addProperty("productId", l.productId);
        o.addProperty("goodsName", g == null ? l.goodsName : g.name);
        o.addProperty("specValues", l.specValues);
        o.addProperty("productImage", l.image);
        o.addProperty("productPrice", sku == null ? l.price : sku.price);
        o.addProperty("buyNum", l.num);
        o.addProperty("isChecked", g != null && l.checked ? 1 : 0);
        o.addProperty("productState", g == null ? 2 : 1);
        o.addProperty("productStock", sku == null ? 0 : sku.stock);
        return o;
    }

    /** The member's lines of the comma-joined cartIds; an error when none is the member's. */
    private static List<Records.CartLine> lines(MallState.Member m, MallServer.Req req) throws MallServer.ApiError {
        List<Records.CartLine> out = new ArrayList<>();
        for (String id : String.valueOf(req.param("cartIds")).split(",")) {
            m.cart.stream().filter(l -> String.valueOf(l.cartId).equals(id.trim())).forEach(out::add);
        }
        if (out.isEmpty()) throw new MallServer.ApiError(255, "购物车商品不存在");
        return out;
    }

    private static JsonElement changeNum(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        int number = req.intParam("number", 0);
        synchronized (MallState.get()) {
            Records.CartLine line = m.cart.stream().filter(l -> String.valueOf(l.cartId).equals(req.param("cartId")))
                    .findFirst().orElseThrow(() -> new MallServer.ApiError(255, "购物车商品不存在"));
            Catalog.Sku sku = sku(line.productId);
            if (sku == null) throw new MallServer.ApiError(255, "商品已失效");
            if (number < 1) throw new MallServer.ApiError(255, "购买数量不能小于1");
            if (number > sku.stock) throw new MallServer.ApiError(255, "库存不足");
            line.num = number;
        }
        return null;
    }

    private static JsonElement checked(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            for (Records.CartLine l : lines(m, req)) l.checked = "1".equals(req.param("checked"));
        }
        return null;
    }

    private static JsonElement delete(MallServer.Req req) throws MallServer.ApiError {
        MallState.Member m = req.member();
        synchronized (MallState.get()) {
            m.cart.removeAll(lines(m, req));
        }
        return null;
    }
}
