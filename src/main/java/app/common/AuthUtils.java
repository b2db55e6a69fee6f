/*
 * Keeps the login credentials as one JSON string under the key "authInfo" in the private
 * SharedPreferences file "login_info", behind a single static handle. saveAuthInfo writes the
 * JSON, getAuthInfo reads it back into an AuthInfo, isLoggedIn is getAuthInfo plus a null check,
 * and clearAuthInfo wipes the file. Every entry point goes through getPreferences, which calls
 * init lazily, so no separate init call is needed as long as a non-null Context is passed.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calsafen.app.ui.login.LoginActivity;

import org.json.JSONObject;

/** 认证信息工具类 */
public class AuthUtils {
    /**
     * Shared by every method once set; it is built from the application context rather than from
     * whichever Activity passed it in.
     */
    public static SharedPreferences preferences;

    /** 初始化方法 */
    public static void init(Context context) {
        if (context == null) {
            Log.e("AuthUtils", "init: context is null");
            return;
        }
        // Set only on the first successful call; later calls with another context keep the
        // existing instance.
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences("login_info", Context.MODE_PRIVATE);
            com.bumptech.glide.e_2.o("AuthUtils", "AuthUtils initialized with context: " + context.getPackageName());
        }
    }

    /** 获取 SharedPreferences */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            init(context);
        }
        // Reached only when init returned early on a null context; the fallback then dereferences
        // that same context, so callers must not pass null here.
        if (preferences == null) {
            Log.e("AuthUtils", "getPreferences: preferences is still null after init");
            return context.getApplicationContext().getSharedPreferences("login_info", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /** 获取保存的认证信息 */
    public static AuthInfo getAuthInfo(Context context) {
        if (context == null) {
            Log.e("AuthUtils", "getAuthInfo: context is null");
            return null;
        }

        try {
            SharedPreferences prefs = getPreferences(context);
            // An absent key yields the default "", which takes the empty branch below rather than
            // throwing.
            String authInfoStr = prefs.getString("authInfo", "");

            if (authInfoStr.isEmpty()) {
                com.bumptech.glide.e_2.o("AuthUtils", "getAuthInfo: authInfo is empty");
                return null;
            }

            try {
                JSONObject jsonObject = new JSONObject(authInfoStr);
                String token = jsonObject.optString("access_token", "");
                String random = jsonObject.optString("random", "");

                // Both fields are required, so a saved object missing either one counts as logged
                // out; for example, {"access_token":"t"} returns null.
                if (token.isEmpty() || random.isEmpty()) {
                    com.bumptech.glide.e_2.o("AuthUtils", "getAuthInfo: token or random is empty");
                    return null;
                }

                AuthInfo info = new AuthInfo();
                info.accessToken = token;
                info.random = random;
                return info;
            } catch (Exception e) {
                Log.e("AuthUtils", "解析authInfo失败", e);
                return null;
            }
        } catch (Exception e) {
            Log.e("AuthUtils", "获取认证信息失败", e);
            return null;
        }
    }

    /** 清除登录信息 */
    public static void clearAuthInfo(Context context) {
        if (context == null) {
            Log.e("AuthUtils", "clearAuthInfo: context is null");
            return;
        }

        try {
            SharedPreferences prefs = getPreferences(context);
            // clear() empties the whole "login_info" file, not only the "authInfo" key; apply()
            // writes to disk in the background, but a read made right after already sees the
            // cleared in-memory values.
            prefs.edit().clear().apply();
            com.bumptech.glide.e_2.o("AuthUtils", "清除登录信息成功");
        } catch (Exception e) {
            Log.e("AuthUtils", "清除登录信息失败", e);
        }
    }

    public static void saveAuthInfo(LoginActivity loginActivity, String accessToken, String random, String refreshToken) {
        try {
            JSONObject loginInfo = new JSONObject();
            loginInfo.put("access_token", accessToken);
            loginInfo.put("random", random);
            loginInfo.put("refresh_token", refreshToken);
            // refresh_token and loginTime are stored, but getAuthInfo reads back only access_token
            // and random.
            loginInfo.put("loginTime", System.currentTimeMillis());
            SharedPreferences prefs = getPreferences(loginActivity);
            prefs.edit().putString("authInfo", loginInfo.toString()).apply();
            com.bumptech.glide.e_2.o("AuthUtils", "保存认证信息成功");
        } catch (Exception e) {
            Log.e("AuthUtils", "保存认证信息失败", e);
        }
    }

    public static boolean isLoggedIn(Context context) {
        AuthInfo authInfo = getAuthInfo(context);
        // The empty checks repeat what getAuthInfo already enforces, so this is true exactly when
        // getAuthInfo returns non-null.
        return authInfo != null && !authInfo.accessToken.isEmpty() && !authInfo.random.isEmpty();
    }
}
