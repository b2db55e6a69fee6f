/*
 * Holds a finished network result: the raw body, a JSONObject parsed from it when possible, and
 * the failure cause. When there is no JSON or no such key, the accessors return "" or 0 instead of
 * null.
 */
package http;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 网络结果：已读入的响应体，或请求失败的原因。
 */
public class Response {
    /**
     * The "code" of a JSON object body, or the HTTP status when the body carries none.
     */
    public final int code;
    private final ResponseBody body;
    private final JSONObject json;
    private final IOException error;

    Response(int httpCode, byte[] bytes, ResponseBody body, IOException error) {
        JSONObject parsed = null;
        if (bytes != null) {
            try {
                // Any decoding or parse failure, such as a JSON array or an empty body, leaves
                // json null.
                parsed = new JSONObject(new String(bytes, "UTF-8"));
            } catch (Exception e) {
                parsed = null;
            }
        }
        this.json = parsed;
        // For example, HTTP 200 with body {"code":401} gives 401. A body without "code", or with a
        // non-numeric one, keeps the HTTP status.
        this.code = parsed != null && parsed.has("code") ? parsed.optInt("code", httpCode) : httpCode;
        this.body = body;
        this.error = error;
    }

    public ResponseBody getBody() {
        return body;
    }

    public IOException getError() {
        return error;
    }

    public String getString(String key) {
        return json != null ? json.optString(key, "") : "";
    }

    public int getInt(String key) {
        // A missing key or a non-numeric value returns 0, which cannot be told apart from a real
        // 0.
        return json != null ? json.optInt(key) : 0;
    }
}
