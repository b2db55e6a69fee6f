package com.calsafen.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the mall's back end (the real server can't be had here): a small HTTP server on
 * this machine's loopback, at the port of assets/config.properties, keeping its state in memory
 * ({@link MallState}) and answering each request from that state in the envelope the app reads
 * ({"state":200,"msg":..,"data":..}). Each area registers its endpoints in {@link #routes()}.
 */
public final class MallServer {

    /** The port of assets/config.properties; a build may move it with -Dstub.port. */
    public static final int PORT = Integer.getInteger("stub.port", 18080);

    /** One endpoint: computes the answer from the state and the request. */
    public interface Endpoint {
        JsonElement handle(Req req) throws ApiError;
    }

    /** An answer other than success: the envelope's state and msg. */
    public static final class ApiError extends Exception {
        final int state;

        public ApiError(int state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    /** A request as the endpoints see it. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public JsonObject json;
        public byte[] body;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String param(String name) {
            if (params.containsKey(name)) return params.get(name);
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        public int intParam(String name, int def) {
            String v = param(name);
            try {
                return v == null || v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The signed-in member of the bearer token; state 259 when there is none. */
        public MallState.Member member() throws ApiError {
            MallState.Member m = memberOrNull();
            if (m == null) throw new ApiError(259, "登录已过期，请重新登录");
            return m;
        }

        public MallState.Member memberOrNull() {
            String auth = headers.get("authorization");
            if (auth == null || !auth.startsWith("Bearer ")) return null;
            return MallState.get().memberByToken(auth.substring(7).trim());
        }
    }

    private static MallServer instance;
    private final HttpServer server;
    private final Map<String, Endpoint> routes = new HashMap<>();

    private MallServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "mall-stub");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        server.createContext("/images/", CatalogApi::image);
        server.createContext("/h5/", HomeApi::page);
        Endpoints.register(routes);
        server.start();
    }

    /**
     * Starts the server once per test sandbox; later calls return the running one. A server that
     * another sandbox (another class loader) started is stopped first, so the port serves the state
     * this sandbox's tests see.
     */
    public static synchronized MallServer start() {
        if (instance == null) {
            Object other = System.getProperties().get("calsafen.stub.server");
            if (other != null) {
                try {
                    other.getClass().getMethod("stop").invoke(other);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            try {
                instance = new MallServer();
                System.getProperties().put("calsafen.stub.server", instance);
            } catch (IOException e) {
                throw new IllegalStateException("stub server could not listen on " + PORT, e);
            }
        }
        return instance;
    }

    public void stop() {
        server.stop(0);
    }

    public Map<String, Endpoint> routes() {
        return routes;
    }

    private void serve(HttpExchange ex) throws IOException {
        String rawPath = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Req req = new Req(ex.getRequestMethod(), URLDecoder.decode(rawPath, "UTF-8"));
        parseQuery(ex.getRequestURI().getRawQuery(), req.params);
        ex.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
        req.body = readAll(ex.getRequestBody());
        String type = req.headers.getOrDefault("content-type", "");
        String text = new String(req.body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            try {
                req.json = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException ignored) {
                // not JSON after all
            }
        } else if (!type.startsWith("multipart/") && !text.isEmpty()) {
            parseQuery(text, req.params);
        }
        Endpoint endpoint = routes.get(req.method + " " + req.path);
        if (endpoint == null) endpoint = routes.get("* " + req.path);
        JsonObject envelope = new JsonObject();
        int status = 200;
        if (endpoint == null) {
            status = 404;
            envelope.addProperty("state", 404);
            envelope.addProperty("msg", "not found: " + req.path);
        } else {
            try {
                JsonElement data = endpoint.handle(req);
                envelope.addProperty("state", 200);
                envelope.addProperty("msg", "成功");
                envelope.add("data", data);
            } catch (ApiError e) {
                envelope.addProperty("state", e.state);
                envelope.addProperty("msg", e.getMessage());
            } catch (RuntimeException e) {
                envelope.addProperty("state", 255);
                envelope.addProperty("msg", String.valueOf(e));
            }
        }
        byte[] out = new Gson().toJson(envelope).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }
}
