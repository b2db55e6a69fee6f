/*
 * Single forwarder to AppLog.newRequestBuilder, which sets the url and adds two headers to a new,
 * unbuilt Request.Builder.
 */
package helper;

import okhttp3.Request;
import util.AppLog;

/**
 * 以 url 和两个请求头开始一个请求。
 */
public final class RequestHelper {

    private RequestHelper() {
    }

    public static Request.Builder newRequestBuilder(String url, String name1, String value1, String name2, String value2) {
        return AppLog.newRequestBuilder(url, name1, value1, name2, value2);
    }
}
