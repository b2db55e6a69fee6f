/*
 * Forwards to AppLog: two methods start a request builder with a url and two headers, and two
 * append a value to a prefix builder and log it.
 */
package util;

import okhttp3.Request;

/**
 * GET 请求的起始构建与请求日志。
 */
public final class HttpHelper {

    private HttpHelper() {
    }

    public static Request.Builder createGetRequest(String url, String name1, String value1, String name2, String value2) {
        // No method is set, and Request.Builder defaults to GET, so the request is a GET unless
        // the caller changes it before build().
        return AppLog.newRequestBuilder(url, name1, value1, name2, value2);
    }

    public static Request.Builder newGet(String url, String name1, String value1, String name2, String value2) {
        return createGetRequest(url, name1, value1, name2, value2);
    }

    public static void logAppended(StringBuilder sb, Object value, String tag) {
        // The value is appended to sb itself, so the caller's builder keeps the logged text.
        AppLog.log(sb, value, tag);
    }

    public static void logMessage(StringBuilder sb, Object value, String tag) {
        AppLog.log(sb, value, tag);
    }
}
