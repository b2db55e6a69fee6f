/*
 * Decides whether a store opens as a decorated or a normal store screen. checkStoreType posts the
 * store id as JSON to the deco storeIndex endpoint and hands the asynchronous reply to
 * StoreRouteCallback. hasDecorateData tests a response body, and openDecorateStore or
 * openNormalStore starts the matching activity. Replies arrive on an OkHttp worker thread, not the
 * UI thread.
 */
package app.common;

import okhttp3.OkHttpClient;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import util.UrlUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.store.DecorateStoreActivity;
import com.calsafen.app.ui.store.NormalStoreActivity;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class StoreRouter {
    
    /**
     * 判断响应数据是否包含装修数据
     */
    public static boolean hasDecorateData(String responseBody) {
        // Fast path: null, "" or "[]" (with surrounding whitespace allowed) count as not decorated
        // without parsing.
        if (TextUtils.isEmpty(responseBody) || "[]".equals(responseBody.trim())) {
            return false;
        }
        
        try {
            // A body that is valid JSON but not an array, such as an object, throws here and is
            // reported as not decorated.
            JsonArray array = JsonParser.parseString(responseBody).getAsJsonArray();
            // 如果数组不为空，则认为有装修数据
            return array.size() > 0;
        } catch (Exception e) {
            Log.e("StoreRouter", "解析装修数据失败: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * 跳转到装修店铺
     */
    public static void openDecorateStore(Context context, String storeId) {
        com.bumptech.glide.e_2.o("StoreRouter", "跳转到装修店铺: storeId=" + storeId);
        
        Intent intent = new Intent(context, DecorateStoreActivity.class);
        intent.putExtra("store_id", storeId);
        
        // 如果有tab参数，也一并传递
        String tab = null;
        if (!TextUtils.isEmpty(tab)) {
            intent.putExtra("tab", tab);
        }
        
        // 如果有搜索关键词，也一并传递
        String searchKeyword = null;
        if (!TextUtils.isEmpty(searchKeyword)) {
            intent.putExtra("search_keyword", searchKeyword);
        }
        
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        
        context.startActivity(intent);
    }

    /**
     * 跳转到普通店铺
     */
    public static void openNormalStore(Context context, String storeId) {
        com.bumptech.glide.e_2.o("StoreRouter", "跳转到普通店铺: storeId=" + storeId);
        
        NormalStoreActivity.start(context, storeId);
    }
    /**
     * 检查店铺类型（统一入口）
     * 调用装修接口判断店铺类型
     *
     * @param context  上下文
     * @param storeId  店铺ID
     */
    public static void checkStoreType(Context context, String storeId) {
        // Both checks run before any network work; a missing id aborts with nothing but the log
        // line.
        if (context == null || TextUtils.isEmpty(storeId)) {
            Log.e("StoreRouter", "navigateToStore: context或storeId为空");
            return;
        }

        com.bumptech.glide.e_2.o("StoreRouter", "开始检查店铺类型: storeId=" + storeId);

        // 构造请求URL和参数
        // The "base.url" env property, as the other store requests use: getApiBaseUrl already ends
        // in "/v3/".
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        String url = UrlUtils.join(baseUrl, "/v3/system/front/deco/storeIndex");

        // 构造JSON请求体
        String jsonBody = "{\"os\":\"android\",\"storeId\":" + JSONObject.quote(storeId) + "}";

        // 使用自己的HTTP客户端
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.post(RequestBody.create(jsonBody, MediaType.get("application/json")));

        // enqueue returns immediately; navigation happens later in StoreRouteCallback, which
        // receives the context and the id.
        Request request = builder.build();

        // 发送请求
        httpClient.newCall(request).enqueue(new StoreRouteCallback(context, storeId));
    }

}
