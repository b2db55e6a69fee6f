/*
 * Callback that receives the raw OkHttp Response so the caller-specific handler can parse it.
 */
package address.service;

import okhttp3.Response;

    /**
     * 响应回调处理器
     */
    public interface ResponseHandler {
        void onResponse(Response response);
    }
