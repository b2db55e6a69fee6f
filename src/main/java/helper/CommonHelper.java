/*
 * Static helpers that forward to AppLog for prefixed logging and request building, plus a plain
 * string join.
 */
package helper;

import okhttp3.Request;
import util.AppLog;

/**
 * 请求构建、文字拼接与日志。
 */
public final class CommonHelper {

    private CommonHelper() {
    }

    public static void appendAndLog(StringBuilder sb, Object value, String tag) {
        // The value is appended to the caller's builder, which keeps the logged text afterwards.
        AppLog.log(sb, value, tag);
    }

    public static String concat(String a, Object b) {
        // A null b joins as "null", e.g. concat("id=", null) gives "id=null".
        return a + b;
    }

    public static Request.Builder newRequestBuilder(String url, String name1, String value1, String name2, String value2) {
        return AppLog.newRequestBuilder(url, name1, value1, name2, value2);
    }
}
