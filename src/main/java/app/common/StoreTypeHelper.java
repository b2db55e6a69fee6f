/*
 * Caches, per store id, whether a store is decorated. parseStoreType fills the cache from a
 * decoration response and isDecorated reads it, answering false until a parse has run for that id.
 * The map is concurrent, so parses on network threads and reads on the UI thread can overlap.
 */
package app.common;

import util.AppLog;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/** 店铺类型辅助类 */
public class StoreTypeHelper {
  // 店铺id是否是装修店铺
  public static final ConcurrentHashMap<String, Boolean> decorateCache =
      new ConcurrentHashMap<>();

  /** 判断该店铺是否为装修店铺 */
  public static boolean isDecorated(String storeId) {
    // storeId must not be null; ConcurrentHashMap rejects null keys with a NullPointerException.
    Boolean result = decorateCache.get(storeId);
    com.bumptech.glide.e_2.o(
        "StoreTypeHelper",
        String.format(
            "获取店铺类型: storeId=%s, isDecorated=%s", storeId, result != null ? result : "null"));

    if (result == null) {
      // 缓存中没有，默认返回false（普通店铺）
      Log.w("StoreTypeHelper", "店铺类型未缓存: storeId=" + storeId + ", 默认返回false");
      return false;
    }
    return result;
  }

  /** 解析装修数据接口返回JSON */
  public static void parseStoreType(String storeId, String responseJson) {
    AppLog.logJoined("开始分析店铺类型: storeId=", storeId, ", responseJson=", responseJson, "StoreTypeHelper");
    try {
      JSONObject obj = new JSONObject(responseJson);
      com.bumptech.glide.e_2.o("StoreTypeHelper", "店铺类型响应JSON解析: storeId=" + storeId + ", obj=" + obj.toString());

      JSONObject dataObj = obj.optJSONObject("data");
      com.bumptech.glide.e_2.o("StoreTypeHelper", "店铺类型响应data字段: storeId=" + storeId + ", data=" + (dataObj != null ? dataObj.toString() : "null"));

      if (dataObj != null) {
        // optString turns a JSON array into its text, so an empty array becomes "[]" and a missing
        // or null inner data becomes ""; both read as not decorated.
        String decorateData = dataObj.isNull("data") ? "" : dataObj.optString("data");
        com.bumptech.glide.e_2.o("StoreTypeHelper", "店铺类型响应data.data字段: storeId=" + storeId + ", decorateData=" + decorateData);
        // 非空即装修
        boolean isDecorated = decorateData != null && !decorateData.isEmpty() && !decorateData.equals("[]");
        com.bumptech.glide.e_2.o("StoreTypeHelper", "店铺类型判断: storeId=" + storeId + ", decorateData=" + decorateData + ", isDecorated=" + isDecorated);
        decorateCache.put(storeId, isDecorated);
        com.bumptech.glide.e_2.o("StoreTypeHelper", "店铺类型缓存更新: storeId=" + storeId + ", isDecorated=" + isDecorated);
      } else {
        // data为空，判断为普通店铺
        com.bumptech.glide.e_2.o("StoreTypeHelper", "店铺类型响应无data字段: storeId=" + storeId + ", 判定为普通店铺");
        decorateCache.put(storeId, false);
      }
    } catch (Exception e) {
      Log.e("StoreTypeHelper", "店铺类型分析异常: storeId=" + storeId + ", error=" + e.getMessage(), e);
      // Unparsable JSON still caches false, so a malformed response leaves the store marked as
      // normal rather than uncached.
      decorateCache.put(storeId, false);
    }
  }
}
