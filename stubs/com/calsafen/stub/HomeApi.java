package com.calsafen.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the back-end stand-in: the H5 home page the home tab loads (h5.home.url = /h5/home).
 * The page is drawn from the state: the member of the token in its URL (auth=true), or a login
 * link; a token that is no login makes the page report AppBridge.navigate('authfail') as the
 * real page does. Goods, stores and categories link to the app through lhyp:// links, topics
 * through AppBridge.navigate('subject'). /h5/subject?subjectId= is a topic's page of goods.
 */
final class HomeApi {

    private HomeApi() {
    }

    static void register(Map<String, MallServer.Endpoint> routes) {
    }

    /** Serves /h5/...: the home page and the topics' pages. */
    static void page(HttpExchange ex) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(java.net.URLDecoder.decode(kv[0], "UTF-8"),
                        kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        String path = ex.getRequestURI().getPath();
        String page = "/h5/home".equals(path) ? home(q) : "/h5/subject".equals(path) ? subject(q) : null;
        byte[] out = (page != null ? page : "<html><body>页面不存在</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        ex.sendResponseHeaders(page != null ? 200 : 404, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String home(Map<String, String> q) throws IOException {
        MallState state = MallState.get();
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>首页</title></head><body>\n");
        if ("true".equals(q.get("auth"))) {
            MallState.Member m = state.memberByToken(q.getOrDefault("token", ""));
            if (m == null || !m.random.equals(q.get("tokenRandom"))) {
                b.append("<p id=\"login\">登录已过期</p><script>window.AppBridge&&AppBridge.navigate('authfail',{});</script>\n");
            } else {
                b.append("<p id=\"member\">").append(esc(m.nickName)).append("</p>\n");
            }
        } else {
            b.append("<p id=\"login\"><a href=\"javascript:AppBridge.navigateToAppLogin()\">登录</a></p>\n");
        }
        for (Catalog.Category c : state.catalog.categories) {
            b.append("<a class=\"category\" href=\"lhyp://category?categoryId=").append(c.id)
                    .append("&categoryName=").append(URLEncoder.encode(c.name, "UTF-8")).append("\">")
                    .append(esc(c.name)).append("</a>\n");
        }
        for (Catalog.Store s : state.catalog.stores) {
            b.append("<a class=\"store\" href=\"lhyp://store_home?storeId=").append(s.storeId).append("\">")
                    .append(esc(s.name)).append("</a>\n");
        }
        for (Catalog.Topic t : state.catalog.topics) {
            b.append("<a class=\"subject\" href=\"javascript:AppBridge.navigate('subject',{decoId:'").append(t.id)
                    .append("',decoName:'").append(esc(t.name)).append("'})\">").append(esc(t.name)).append("</a>\n");
        }
        for (Catalog.Goods g : state.catalog.goods) {
            b.append("<a class=\"goods\" href=\"lhyp://product_detail?goodsId=").append(g.goodsId)
                    .append("&productId=").append(g.defaultSku().productId).append("\">").append(esc(g.name))
                    .append(" ¥").append(String.format("%.2f", g.defaultSku().price)).append("</a>\n");
        }
        return b.append("</body></html>").toString();
    }

    /** A topic's page: its goods, each opening the product page; null for an unknown topic. */
    static String subject(Map<String, String> q) {
        Catalog.Topic t = MallState.get().catalog.topics.stream()
                .filter(x -> String.valueOf(x.id).equals(q.get("subjectId"))).findFirst().orElse(null);
        if (t == null) return null;
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(t.name))
                .append("</title></head><body>\n");
        for (Catalog.Goods g : t.goods) {
            b.append("<a class=\"goods\" href=\"javascript:AppBridge.navigate({type:'GoodsDetail',params:{goodsId:")
                    .append(g.goodsId).append("}})\">").append(esc(g.name)).append(" ¥")
                    .append(String.format("%.2f", g.defaultSku().price)).append("</a>\n");
        }
        return b.append("</body></html>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
