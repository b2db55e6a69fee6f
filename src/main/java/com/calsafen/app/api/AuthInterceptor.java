/*
 * Adds fixed and login-dependent headers to every outgoing request. On each call it rereads the
 * stored auth JSON from the login_info preferences, takes the access token and random value,
 * builds an access-check value from the request path with CipherUtils using random or a fixed
 * guest key, and rebuilds the request with these headers before passing it on. clearAuthInfo and
 * isAuthenticated read or wipe the same preferences, so a login or logout saved there applies from
 * the next request without rebuilding the client.
 */
package com.calsafen.app.api;

import app.common.CipherUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bumptech.glide.e_2;
import com.calsafen.app.config.Config;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 认证拦截器，用于添加请求头
 * 
 * 该拦截器会自动从SharedPreferences中读取authInfo，并添加到请求头中
 * 对于已登录用户，使用从authInfo解析出的random字段生成access-check
 * 对于未登录用户，使用固定的guest-user-random-key生成access-check
 */
public class AuthInterceptor implements Interceptor {
    private static final String TAG = "AuthInterceptor";
    
    private final Context context;
    
    public AuthInterceptor(Context context) {
        // Keeps the application context so the interceptor does not hold an activity alive.
        this.context = context.getApplicationContext();
    }
    
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        
        // 从SharedPreferences读取authInfo
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "login_info", Context.MODE_PRIVATE);
        String authInfo = sharedPreferences.getString("authInfo", "");
        
        // 解析authInfo获取token和random
        String accessToken = "";
        String random = "";
        
        // Missing or empty authInfo leaves both values empty, so the request goes out as a guest.
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authInfoJson = new JSONObject(authInfo);
                accessToken = authInfoJson.optString("access_token", "");
                random = authInfoJson.optString("random", "");
                
                e_2.o(TAG, "intercept: Current auth info - token exists: " + 
                      !accessToken.isEmpty() + ", random exists: " + !random.isEmpty());
            } catch (Exception e) {
                // Malformed JSON fails in the constructor, so both values stay empty and the
                // request is sent as a guest.
                Log.e(TAG, "intercept: Failed to parse authInfo", e);
            }
        } else {
            e_2.o(TAG, "intercept: No auth info found");
        }
        
        // 提取签名路径部分（去掉base.url前缀）
        String path = request.url().toString().substring(Config.getInstance().getEnvProperty("base.url").length());
        // 生成access-check
        String accessCheck;
        // path is the full URL with its first base.url-length characters cut off, query included:
        // with a 20-character base, the URL base + /v3/x?a=1 gives /v3/x?a=1, so the URL must
        // begin with the base. Login is judged on random alone here, while isAuthenticated also
        // needs the token.
        if (!random.isEmpty()) {
            // 已登录用户，使用random参数生成access-check
            accessCheck = CipherUtils.buildAccessCheck(random, path);
            e_2.o(TAG, "intercept: Generated access-check for logged-in user, path: " + path);
        } else {
            // 未登录用户，使用固定key生成access-check
            accessCheck = CipherUtils.buildAccessCheck("guest-user-random-key", path);
            e_2.o(TAG, "intercept: Generated access-check for non-login user, path: " + path);
        }
        
        // newBuilder starts from the original request, so its URL and other headers carry over.
        Request.Builder httpRequest = request.newBuilder();
        // The header calls set the headers listed, replacing any values the caller set.
        Request.Builder request2 = httpRequest
                .header("accept", "*/*")
                .header("accept-language", "zh-CN,zh;q=0.9")
                .header("authorization", "Bearer " + accessToken)
                // 内容类型
                .header("content-type", "application/x-www-form-urlencoded;charset=utf8")
                .header("access-check", accessCheck)
                .method(request.method(), request.body());
        
        // With no stored token the authorization header is just Bearer followed by a space.
        Request request1 = request2.build();
        return chain.proceed(request1);
    }
    
    /**
     * 清除认证信息
     */
    public void clearAuthInfo() {
        // Clears every key in login_info, not only authInfo; apply writes to disk in the
        // background, but later reads in this process already see the change.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "login_info", Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }
    
    /**
     * 检查用户是否已认证
     * 
     * @return true 如果用户已登录（authInfo存在且包含token和random）
     */
    public boolean isAuthenticated() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "login_info", Context.MODE_PRIVATE);
        String authInfo = sharedPreferences.getString("authInfo", "");
        
        // Returns true only when both token and random are non-empty; absent or unparsable
        // authInfo gives false.
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authInfoJson = new JSONObject(authInfo);
                String token = authInfoJson.optString("access_token", "");
                String random = authInfoJson.optString("random", "");
                
                return !token.isEmpty() && !random.isEmpty();
            } catch (Exception e) {
                Log.e(TAG, "isAuthenticated: Failed to parse authInfo", e);
            }
        }
        
        return false;
    }
    
    /**
     * 读取认证信息并记录token和random是否存在
     */
    private void loadAuthInfo() {
        // Reads the same preferences as intercept but changes no state; it only reports whether
        // token and random are present.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "login_info", Context.MODE_PRIVATE);
        String authInfo = sharedPreferences.getString("authInfo", "");
        
        if (!authInfo.isEmpty()) {
            try {
                JSONObject authInfoJson = new JSONObject(authInfo);
                String token = authInfoJson.optString("access_token", "");
                String random = authInfoJson.optString("random", "");
                
                e_2.o(TAG, "loadAuthInfo: Loaded auth info - token exists: " + 
                      !token.isEmpty() + ", random exists: " + !random.isEmpty());
            } catch (Exception e) {
                Log.e(TAG, "loadAuthInfo: Failed to parse authInfo", e);
            }
        } else {
            e_2.o(TAG, "loadAuthInfo: No auth info found");
        }
    }
}
