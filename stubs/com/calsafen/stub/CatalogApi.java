// Part of the back-end stand-in (stubs/): the read-only catalogue endpoints and the placeholder images.
package com.calsafen.stub;

import com.calsafen.stub.Catalog.Category;
import com.calsafen.stub.Catalog.Comment;
import com.calsafen.stub.Catalog.Goods;
import com.calsafen.stub.Catalog.Sku;
import com.calsafen.stub.Catalog.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/** Stand-in endpoints: goods lists and details, comments, categories, stores, regions and decoration. */
final class CatalogApi {

    private static final int[] COLOURS = {0xE57373, 0x81C784, 0x64B5F6, 0xFFB74D, 0xBA68C8, 0x4DB6AC, 0xF06292, 0xA1887F};
    private static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();

    private CatalogApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
        routes.put("GET /v3/goods/front/goods/goodsList", CatalogApi::goodsList);
        routes.put("GET /v3/goods/front/goods/details", CatalogApi::details);
        routes.put("GET /v3/goods/front/goods/comment", CatalogApi::comments);
        routes.put("GET /v3/goods/front/goods/recommendList", CatalogApi::storeRecommend);
        routes.put("GET /v3/goods/front/goods/recommend", CatalogApi::recommend);
        routes.put("GET /v3/goods/front/goods/category/list", CatalogApi::categories);
        routes.put("GET /v3/system/front/setting/hotSearchWords", req -> {
            JsonArray a = new JsonArray();
            a.add(catalog().hotWords);
            return a;
        });
        routes.put("* /v3/system/front/deco/storeIndex", CatalogApi::storeIndex);
        routes.put("GET /v3/seller/front/store/detail", req -> storeJson(store(req)));
        routes.put("GET /v3/seller/front/store/list", CatalogApi::storeList);
        routes.put("GET /v3/seller/front/store/storeCategory", CatalogApi::storeCategory);
        routes.put("GET /v3/seller/front/store/sharePoster", req -> new JsonPrimitive(Catalog.image("poster-store" + store(req).storeId)));
        routes.put("POST /v3/seller/front/regionCategory/list", CatalogApi::regionList);
        routes.put("GET /v3/seller/front/regionCategory/regionDeco", CatalogApi::regionDeco);
    }

    private static Catalog catalog() {
        return MallState.get().catalog;
    }

    private static long longParam(MallServer.Req req, String name) {
        try {
            return (long) Double.parseDouble(String.valueOf(req.param(name)).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean has(MallServer.Req req, String name) {
        String v = req.param(name);
        return v != null && !v.trim().isEmpty() && !"null".equals(v.trim());
    }

    /** One page of the items: {list, pagination:{current, pageSize, total}}. */
    static JsonObject page(List<JsonObject> items, MallServer.Req req) {
        int current = Math.max(1, req.intParam("current", 1)), size = Math.max(1, req.intParam("pageSize", 10));
        JsonArray list = new JsonArray();
        items.stream().skip((long) (current - 1) * size).limit(size).forEach(list::add);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current", current);
        pagination.addProperty("pageSize", size);
        pagination.addProperty("total", items.size());
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pagination", pagination);
        return data;
    }

    // ---- goods ----

    /** A goods row as the lists read it (GoodsItem, GoodsRecommendItem.GoodsItem, RecommendGood). */
    static JsonObject goodsJson(Goods g) {
        Sku sku = g.defaultSku();
        Store s = catalog().store(g.storeId);
        JsonObject o = new JsonObject();
        o.addProperty("goodsId", g.goodsId);
        o.addProperty("goodsName", g.name);
        o.addProperty("goodsBrief", g.brief);
        o.addProperty("goodsImage", g.pics.get(0));
        o.addProperty("mainImage", g.pics.get(0));
        o.addProperty("goodsPrice", sku.price);
        o.addProperty("marketPrice", sku.marketPrice);
        o.addProperty("defaultProductId", sku.productId);
        o.addProperty("productId", sku.productId);
        o.addProperty("storeId", g.storeId);
        o.addProperty("storeName", s.name);
        o.addProperty("goodsType", g.goodsType);
        o.addProperty("saleNum", g.sales());
        o.addProperty("actualSales", g.sales());
        o.addProperty("salesCount", g.sales());
        o.addProperty("shelfTime", g.shelfTime);
        return o;
    }

    /** Sort codes of the app's tabs: 1 and 2 sales, 3 price up, 4 price down, 5 popularity, else comprehensive. */
    private static Comparator<Goods> order(int sort) {
        switch (sort) {
            case 1: case 2: return Comparator.comparingInt(Goods::sales).reversed();
            case 3: return Comparator.comparingDouble(g -> g.defaultSku().price);
            case 4: return Comparator.<Goods>comparingDouble(g -> g.defaultSku().price).reversed();
            case 5: return Comparator.<Goods>comparingInt(g -> g.views).reversed();
            default: return Comparator.comparingInt(g -> g.sort);
        }
    }

    private static JsonElement goodsList(MallServer.Req req) {
        Catalog c = catalog();
        Predicate<Goods> p = g -> true;
        if (has(req, "keyword")) {
            String k = req.param("keyword").trim();
            p = p.and(g -> g.name.contains(k) || g.brief.contains(k) || c.category(g.cat3).name.contains(k));
        }
        if (has(req, "categoryIds")) {
            List<Integer> ids = ints(req.param("categoryIds"));
            p = p.and(g -> ids.contains(g.cat1) || ids.contains(g.cat2) || ids.contains(g.cat3));
        }
        if (has(req, "storeId")) {
            long storeId = longParam(req, "storeId");
            p = p.and(g -> g.storeId == storeId);
        }
        if (has(req, "storeInnerLabelId")) {
            long label = longParam(req, "storeInnerLabelId");
            p = p.and(g -> g.labelId == label || c.labels.stream().anyMatch(l -> l.id == g.labelId && l.pid == label));
        }
        if (has(req, "regionLike")) {
            String region = req.param("regionLike").trim();
            p = p.and(g -> g.region.startsWith(region));
        }
        if (has(req, "goodsIds")) {
            List<Integer> ids = ints(req.param("goodsIds"));
            p = p.and(g -> ids.contains((int) g.goodsId));
        }
        if (has(req, "goodsType")) {
            long type = longParam(req, "goodsType");
            p = p.and(g -> g.goodsType == type);
        }
        if (has(req, "lowPrice")) {
            double low = Double.parseDouble(req.param("lowPrice").trim());
            p = p.and(g -> g.defaultSku().price >= low);
        }
        if (has(req, "highPrice")) {
            double high = Double.parseDouble(req.param("highPrice").trim());
            p = p.and(g -> g.defaultSku().price <= high);
        }
        List<JsonObject> rows = c.goods.stream().filter(p).sorted(order(req.intParam("sort", 0)))
                .map(CatalogApi::goodsJson).collect(Collectors.toList());
        return page(rows, req);
    }

    private static List<Integer> ints(String csv) {
        List<Integer> out = new ArrayList<>();
        for (String s : csv.split(",")) {
            try {
                out.add(Integer.parseInt(s.trim()));
            } catch (NumberFormatException ignored) {
                // not an id
            }
        }
        return out;
    }

    private static JsonObject skuJson(Goods g, Sku sku) {
        JsonObject o = new JsonObject();
        o.addProperty("productId", sku.productId);
        o.addProperty("productPrice", sku.price);
        o.addProperty("marketPrice", sku.marketPrice);
        o.addProperty("productStock", sku.stock);
        o.addProperty("actualSales", sku.sales);
        o.addProperty("specValueIds", sku.specValueIds);
        o.addProperty("specValues", sku.specValues);
        o.add("goodsPics", strings(g.pics));
        JsonArray specs = new JsonArray();
        String[] ids = sku.specValueIds.split(",");
        for (int i = 0; i < ids.length; i++) {
            Catalog.Spec spec = g.specs.get(i);
            int idx = spec.valueIds.indexOf(Integer.parseInt(ids[i]));
            JsonObject s = new JsonObject();
            s.addProperty("specId", spec.specId);
            s.addProperty("specName", spec.name);
            s.addProperty("specValueId", spec.valueIds.get(idx));
            s.addProperty("specValue", spec.values.get(idx));
            specs.add(s);
        }
        o.add("productSpecs", specs);
        if (sku.sourceProductId != null) {
            o.addProperty("sourceProductId", sku.sourceProductId);
            o.addProperty("promotionId", g.flash.activityId);
            o.addProperty("promotionType", g.flash.type);
            o.addProperty("limitBuyCount", g.flash.limitBuyNum);
        }
        return o;
    }

    private static JsonArray strings(List<String> values) {
        JsonArray a = new JsonArray();
        values.forEach(a::add);
        return a;
    }

    private static JsonElement details(MallServer.Req req) throws MallServer.ApiError {
        Catalog c = catalog();
        Goods g = c.goods(longParam(req, "goodsId"));
        if (g == null) throw new MallServer.ApiError(255, "商品不存在或已下架");
        long productId = longParam(req, "productId");
        Sku chosen = g.skus.stream().filter(s -> s.productId == productId && s.sourceProductId == null).findFirst().orElse(null);
        if (chosen == null && has(req, "specValueIds")) {
            String ids = req.param("specValueIds").replace(" ", "");
            chosen = g.skus.stream().filter(s -> s.specValueIds.equals(ids) && s.sourceProductId == null).findFirst().orElse(null);
        }
        Sku sku = chosen != null ? chosen : g.defaultSku();
        Store s = c.store(g.storeId);
        JsonObject o = new JsonObject();
        o.addProperty("goodsId", String.valueOf(g.goodsId));
        o.addProperty("goodsName", g.name);
        o.addProperty("goodsBrief", g.brief);
        StringBuilder html = new StringBuilder("<p>" + g.brief + "</p>");
        g.pics.forEach(p -> html.append("<p><img src=\"").append(p).append("\" style=\"width:100%\"/></p>"));
        o.addProperty("goodsDetails", html.toString());
        o.addProperty("goodsType", g.goodsType);
        o.addProperty("state", 3);
        o.add("defaultProduct", skuJson(g, sku));
        JsonArray all = new JsonArray();
        g.skus.forEach(k -> all.add(skuJson(g, k)));
        o.add("allProducts", all);
        JsonObject store = new JsonObject();
        store.addProperty("storeId", s.storeId);
        store.addProperty("storeName", s.name);
        store.addProperty("storeLogo", Catalog.image("store" + s.storeId));
        store.addProperty("serviceScore", s.service);
        store.addProperty("deliverScore", s.deliver);
        store.addProperty("descriptionScore", s.description);
        store.addProperty("storeGradeName", s.ownShop == 1 ? "自营店铺" : "普通店铺");
        store.addProperty("isFollowStore", false);
        store.addProperty("followNumber", s.followNumber);
        store.addProperty("isOwnStore", s.ownShop);
        o.add("storeInf", store);
        JsonArray labels = new JsonArray();
        for (String[] l : new String[][] {{"正品保障", "商品均为正品"}, {"七天无理由", "支持7天无理由退货"}, {"极速发货", "48小时内发货"}}) {
            JsonObject label = new JsonObject();
            label.addProperty("labelName", l[0]);
            label.addProperty("description", l[1]);
            labels.add(label);
        }
        o.add("serviceLabels", labels);
        JsonObject deliver = new JsonObject();
        deliver.addProperty("cityName", s.address.substring(0, 3));
        deliver.addProperty("transTime", "48小时内发货");
        deliver.addProperty("expressFee", 0.0);
        o.add("deliverInfo", deliver);
        JsonArray activityIds = new JsonArray();
        if (g.flash != null) {
            Catalog.Flash f = g.flash;
            JsonObject promo = new JsonObject();
            promo.addProperty("activityId", f.activityId);
            promo.addProperty("activityName", f.name);
            promo.addProperty("type", f.type);
            long now = System.currentTimeMillis();
            promo.addProperty("status", now < millis(f.startTime) ? 0 : now > millis(f.endTime) ? 2 : 1);
            promo.addProperty("activityStock", f.stock);
            promo.addProperty("limitBuyNum", f.limitBuyNum);
            promo.addProperty("activityPrice", f.price);
            promo.addProperty("startTime", f.startTime);
            promo.addProperty("endTime", f.endTime);
            o.add("promotionActivityInfo", promo);
            activityIds.add(Integer.parseInt(f.activityId));
        }
        o.add("activityIds", activityIds);
        o.addProperty("sales", g.sales());
        o.addProperty("soldCount", g.sales());
        o.addProperty("shelfTime", g.shelfTime);
        o.addProperty("shareLink", Catalog.BASE + "/h5/goods?goodsId=" + g.goodsId);
        o.addProperty("shareImage", g.pics.get(0));
        o.addProperty("benefitFarmHouseName", s.farmHouse);
        MallState.Member member = req.memberOrNull();
        o.addProperty("followGoods", member != null && member.followGoods.contains(g.goodsId));
        Category c3 = c.category(g.cat3), c2 = c.category(g.cat2), c1 = c.category(g.cat1);
        o.addProperty("categoryPath", c1.name + "->" + c2.name + "->" + c3.name);
        JsonArray params = new JsonArray();
        for (String[] pv : new String[][] {{"产地", regionName(g.region)}, {"分类", c3.name}, {"店铺", s.name}}) {
            JsonObject param = new JsonObject();
            param.addProperty("parameterName", pv[0]);
            param.addProperty("parameterValue", pv[1]);
            params.add(param);
        }
        o.add("goodsParameterList", params);
        JsonArray effect = new JsonArray(), specs = new JsonArray();
        List<String> chosenIds = Arrays.asList(sku.specValueIds.split(","));
        for (Catalog.Spec spec : g.specs) {
            JsonObject sj = new JsonObject();
            sj.addProperty("specId", spec.specId);
            sj.addProperty("specName", spec.name);
            JsonArray values = new JsonArray();
            for (int i = 0; i < spec.values.size(); i++) {
                String id = String.valueOf(spec.valueIds.get(i));
                JsonObject v = new JsonObject();
                v.addProperty("specValueId", spec.valueIds.get(i));
                v.addProperty("specValue", spec.values.get(i));
                v.addProperty("checkState", chosenIds.contains(id) ? 1 : 2);
                values.add(v);
                effect.add(id);
            }
            sj.add("specValueList", values);
            specs.add(sj);
        }
        o.add("effectSpecValueIds", effect);
        o.add("specs", specs);
        JsonArray recommend = new JsonArray();
        sameStore(g).stream().limit(6).forEach(x -> recommend.add(goodsJson(x)));
        o.add("recommendList", recommend);
        return o;
    }

    private static long millis(String time) {
        try {
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static String regionName(String code) {
        Catalog.Region r = catalog().region(code), parent = catalog().region(code.substring(0, code.length() - 2));
        return (parent != null ? parent.name : "") + (r != null ? r.name : "");
    }

    /** The store's other goods, best sellers first. */
    private static List<Goods> sameStore(Goods g) {
        return catalog().goods.stream().filter(x -> x.storeId == g.storeId && x != g)
                .sorted(order(1)).collect(Collectors.toList());
    }

    private static Goods goodsOfProduct(MallServer.Req req) throws MallServer.ApiError {
        Goods g = catalog().goodsOfProduct(longParam(req, "productId"));
        if (g == null) throw new MallServer.ApiError(255, "商品不存在");
        return g;
    }

    private static JsonElement storeRecommend(MallServer.Req req) throws MallServer.ApiError {
        return page(sameStore(goodsOfProduct(req)).stream().map(CatalogApi::goodsJson).collect(Collectors.toList()), req);
    }

    /** Goods of the same store first, then of the same category, then the rest. */
    private static JsonElement recommend(MallServer.Req req) throws MallServer.ApiError {
        Goods g = goodsOfProduct(req);
        JsonArray list = new JsonArray();
        catalog().goods.stream().filter(x -> x != g)
                .sorted(Comparator.<Goods>comparingInt(x -> x.storeId == g.storeId ? 0 : x.cat2 == g.cat2 ? 1 : 2).thenComparing(order(1)))
                .limit(req.intParam("size", 10)).forEach(x -> list.add(goodsJson(x)));
        return list;
    }

    /** Comments of the product's goods: counts by kind, the high-score share and one page of the kind asked for. */
    private static JsonElement comments(MallServer.Req req) throws MallServer.ApiError {
        Goods g = goodsOfProduct(req);
        List<Comment> all = catalog().comments.stream().filter(c -> c.goodsId == g.goodsId)
                .sorted(Comparator.comparing((Comment c) -> c.createTime).reversed()).collect(Collectors.toList());
        Map<String, Predicate<Comment>> kinds = Map.of("hasPic", c -> !c.images.isEmpty(), "high", c -> c.score >= 4,
                "middle", c -> c.score == 3, "low", c -> c.score <= 2);
        Predicate<Comment> kind = kinds.getOrDefault(String.valueOf(req.param("type")), c -> true);
        List<JsonObject> rows = new ArrayList<>();
        for (Comment c : all) {
            if (!kind.test(c)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("commentId", String.valueOf(c.commentId));
            o.addProperty("memberId", c.memberId);
            o.addProperty("memberName", c.memberName);
            o.addProperty("memberAvatar", Catalog.image("avatar" + c.memberId));
            o.addProperty("score", c.score);
            o.addProperty("content", c.content);
            o.addProperty("specValues", c.specValues);
            o.addProperty("createTime", c.createTime);
            o.addProperty("replyContent", c.reply.isEmpty() ? null : c.reply);
            o.add("images", strings(c.images));
            rows.add(o);
        }
        JsonObject data = page(rows, req);
        long high = all.stream().filter(kinds.get("high")).count();
        data.addProperty("commentsCount", all.size());
        data.addProperty("hasPicCount", all.stream().filter(kinds.get("hasPic")).count());
        data.addProperty("highCount", high);
        data.addProperty("middleCount", all.stream().filter(kinds.get("middle")).count());
        data.addProperty("lowCount", all.stream().filter(kinds.get("low")).count());
        data.addProperty("avgScore", String.format("%.1f", all.stream().mapToInt(c -> c.score).average().orElse(0)));
        data.addProperty("highPercent", (all.isEmpty() ? 100 : Math.round(100.0 * high / all.size())) + "%");
        return data;
    }

    private static JsonElement categories(MallServer.Req req) {
        List<JsonObject> rows = catalog().categories.stream().map(CatalogApi::categoryJson).collect(Collectors.toList());
        return page(rows, req);
    }

    private static JsonObject categoryJson(Category c) {
        JsonObject o = new JsonObject();
        o.addProperty("categoryId", c.id);
        o.addProperty("categoryName", c.name);
        o.addProperty("pid", c.pid);
        o.addProperty("grade", c.grade);
        o.addProperty("sort", c.sort);
        o.addProperty("categoryImage", Catalog.image("category" + c.id));
        JsonArray children = new JsonArray();
        c.children.forEach(x -> children.add(categoryJson(x)));
        o.add("children", children);
        return o;
    }

    // ---- stores ----

    private static Store store(MallServer.Req req) throws MallServer.ApiError {
        Store s = catalog().store(longParam(req, "storeId"));
        if (s == null) throw new MallServer.ApiError(255, "店铺不存在");
        return s;
    }

    private static JsonObject storeJson(Store s) {
        JsonObject o = new JsonObject();
        o.addProperty("storeId", String.valueOf(s.storeId));
        o.addProperty("storeName", s.name);
        o.addProperty("storeLogo", Catalog.image("store" + s.storeId));
        o.addProperty("storeLogoUrl", Catalog.image("store" + s.storeId));
        o.addProperty("storeBackdrop", Catalog.image("store" + s.storeId + "-backdrop"));
        o.addProperty("storeBackdropUrl", Catalog.image("store" + s.storeId + "-backdrop"));
        o.addProperty("storeDesc", s.desc);
        o.addProperty("followNumber", s.followNumber);
        o.addProperty("orderFinishedCount", s.orderFinished);
        o.addProperty("isFollow", "false");
        o.addProperty("isOwnShop", s.ownShop);
        o.addProperty("isOwnShopValue", s.ownShop == 1 ? "自营" : "入驻");
        o.addProperty("servicePhone", "023-6" + (1000000 + s.storeId * 123457));
        o.addProperty("serviceScore", s.service);
        o.addProperty("deliverScore", s.deliver);
        o.addProperty("descriptionScore", s.description);
        o.addProperty("comprehensiveScore", String.format("%.1f", (Double.parseDouble(s.service)
                + Double.parseDouble(s.deliver) + Double.parseDouble(s.description)) / 3));
        o.addProperty("companyName", s.company);
        o.addProperty("benefitFarmHouseName", s.farmHouse);
        o.addProperty("address", s.address);
        o.addProperty("createTime", s.createTime);
        o.addProperty("mainBusiness", s.business);
        o.addProperty("businessLicenseImage", Catalog.image("store" + s.storeId + "-license"));
        o.addProperty("personCardUp", Catalog.image("store" + s.storeId + "-card-up"));
        o.addProperty("personCardDown", Catalog.image("store" + s.storeId + "-card-down"));
        o.addProperty("shareLink", Catalog.BASE + "/h5/store?storeId=" + s.storeId);
        JsonArray preview = new JsonArray();
        catalog().goods.stream().filter(g -> g.storeId == s.storeId).sorted(order(1)).limit(3).forEach(g -> {
            JsonObject p = new JsonObject();
            p.addProperty("goodsId", String.valueOf(g.goodsId));
            p.addProperty("goodsName", g.name);
            p.addProperty("goodsImage", g.pics.get(0));
            p.addProperty("price", String.valueOf(g.defaultSku().price));
            p.addProperty("salesVolume", g.sales());
            preview.add(p);
        });
        o.add("goodsListVOList", preview);
        return o;
    }

    private static JsonElement storeList(MallServer.Req req) {
        String k = has(req, "keyword") ? req.param("keyword").trim() : "";
        List<JsonObject> rows = catalog().stores.stream()
                .filter(s -> s.name.contains(k) || s.desc.contains(k) || s.business.contains(k))
                .map(CatalogApi::storeJson).collect(Collectors.toList());
        return page(rows, req);
    }

    private static JsonElement storeCategory(MallServer.Req req) throws MallServer.ApiError {
        Store s = store(req);
        JsonArray data = new JsonArray();
        for (Catalog.Label top : catalog().labels) {
            if (top.storeId != s.storeId || top.pid != 0) continue;
            JsonObject o = labelJson(top);
            JsonArray children = new JsonArray();
            catalog().labels.stream().filter(l -> l.pid == top.id).forEach(l -> {
                JsonObject child = labelJson(l);
                child.add("children", new JsonArray());
                children.add(child);
            });
            o.add("children", children);
            data.add(o);
        }
        return data;
    }

    private static JsonObject labelJson(Catalog.Label l) {
        JsonObject o = new JsonObject();
        o.addProperty("innerLabelId", l.id);
        o.addProperty("innerLabelName", l.name);
        o.addProperty("parentInnerLabelId", l.pid);
        o.addProperty("storeId", l.storeId);
        return o;
    }

    /** The store's decoration; data.data is the JSON text of the decoration items, "" for a store without one. */
    private static JsonElement storeIndex(MallServer.Req req) throws MallServer.ApiError {
        // A token of no member (an expired login) is refused, as the app's store routing expects.
        if (req.headers.getOrDefault("authorization", "").trim().length() > 7 && req.memberOrNull() == null) req.member();
        Store s = store(req);
        JsonObject o = new JsonObject();
        o.addProperty("storeId", s.storeId);
        o.addProperty("decoId", s.decorated ? 100 + s.storeId : 0);
        o.addProperty("name", s.name);
        if (!s.decorated) {
            o.addProperty("data", "");
            return o;
        }
        JsonArray items = new JsonArray();
        JsonArray banners = new JsonArray();
        for (int i = 1; i <= 3; i++) banners.add(banner("store" + s.storeId + "-" + i, Catalog.image("store" + s.storeId + "-banner" + i), null));
        items.add(decoItem("1", "banner", "list", banners));
        JsonArray goods = new JsonArray();
        catalog().goods.stream().filter(g -> g.storeId == s.storeId).sorted(order(1)).forEach(g -> goods.add(goodsJson(g)));
        JsonObject recommend = decoItem("2", "goodsRecommend", "list", goods);
        recommend.getAsJsonObject("extra").addProperty("showType", "small");
        recommend.getAsJsonObject("extra").addProperty("showSales", "true");
        items.add(recommend);
        o.addProperty("data", items.toString());
        return o;
    }

    private static JsonObject decoItem(String id, String type, String key, JsonArray list) {
        JsonObject extra = new JsonObject();
        extra.add(key, list);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", type);
        o.add("extra", extra);
        return o;
    }

    private static JsonObject banner(String id, String url, Goods g) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("url", url);
        b.addProperty("width", 750);
        b.addProperty("height", 300);
        b.addProperty("actionType", g == null ? "none" : "goods");
        if (g != null) {
            b.addProperty("goodsId", String.valueOf(g.goodsId));
            b.addProperty("productId", String.valueOf(g.defaultSku().productId));
        }
        return b;
    }

    // ---- regions ----

    private static JsonElement regionList(MallServer.Req req) {
        String codeLike = has(req, "codeLike") ? req.param("codeLike").trim() : "";
        boolean anyLevel = !has(req, "level");
        long level = longParam(req, "level");
        List<JsonObject> rows = catalog().regions.stream()
                .filter(r -> (anyLevel || r.level == level) && r.code.startsWith(codeLike))
                .map(r -> {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", r.id);
                    o.addProperty("code", r.code);
                    o.addProperty("name", r.name);
                    o.addProperty("level", r.level);
                    return o;
                }).collect(Collectors.toList());
        return page(rows, req);
    }

    /** A region's banners: its goods (those whose region code starts with it), as a JSON text in data.data. */
    private static JsonElement regionDeco(MallServer.Req req) throws MallServer.ApiError {
        Catalog.Region r = catalog().region(String.valueOf(req.param("code")).trim());
        if (r == null) throw new MallServer.ApiError(255, "地区不存在");
        JsonArray banners = new JsonArray();
        catalog().goods.stream().filter(g -> g.region.startsWith(r.code)).limit(3)
                .forEach(g -> banners.add(banner("region" + r.code + "-" + g.goodsId, Catalog.image("region" + r.code + "-banner" + g.goodsId), g)));
        JsonObject o = new JsonObject();
        o.addProperty("code", r.code);
        o.addProperty("name", r.name);
        o.addProperty("data", banners.toString());
        return o;
    }

    // ---- images ----

    /** GET /images/NAME.png: a small PNG of one colour, chosen by the name. */
    static void image(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] png = path.endsWith(".png") ? PNGS.computeIfAbsent(path, CatalogApi::png) : null;
        if (png == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        int colour = COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)];
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) img.setRGB(x, y, colour);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
