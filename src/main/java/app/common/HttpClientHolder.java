package app.common;

import app.holder.HttpClient;

public class HttpClientHolder {
    /**
     * One shared client for all requests in the app.
     */
    public static final HttpClient client = new HttpClient();
    /**
     * Holds the active countdown; null until one is started.
     */
    public static VerifyCodeTimer verifyTimer;
}
