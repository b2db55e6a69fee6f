/*
 * Holds one OkHttpClient shared by all requests, plus a mutable static verification-code timer
 * slot.
 */
package app.common;

import okhttp3.OkHttpClient;

public class HttpClientHolder {
    public static final OkHttpClient client = new OkHttpClient();
    public static VerifyCodeTimer verifyTimer;
}
