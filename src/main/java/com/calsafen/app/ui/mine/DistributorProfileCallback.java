/*
 * Handles the profile reply for DistributorCenterActivity: a success body is mapped to UserInfo,
 * stored on the activity, and followed by a UI refresh. Transport errors, non-2xx codes, non-200
 * states and parse failures each end in a toast describing that case.
 */
package com.calsafen.app.ui.mine;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.model.UserInfo;

import java.io.IOException;

/**
 * Response handler for the profile request, bound to the activity that sent it.
 */
class DistributorProfileCallback implements Callback {
   /**
    * The activity that sent the request; every toast and the stored UserInfo target it.
    */
   final DistributorCenterActivity activity;

   public DistributorProfileCallback(DistributorCenterActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onFailure(Call call, IOException e) {
      Log.e("DistributorCenterActivity", "loadUserInfo: 网络请求失败: " + e.getMessage(), e);
      // Callbacks run off the UI thread, so each toast is posted through runOnUiThread.
      this.activity.runOnUiThread(() ->
            Toast.makeText(activity, "网络连接失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      e_2.o("DistributorCenterActivity", "loadUserInfo: 收到网络响应，状态码: " + response.code());
      if (response.isSuccessful()) {
         try {
            // The body can be read only once, so this single string serves both the log line and
            // the parse.
            String responseBody = response.body().string();
            e_2.o("DistributorCenterActivity", "loadUserInfo: 响应数据: " + responseBody);
            Gson gson = new Gson();
            // getAsJsonObject throws when the body is not a JSON object, which the catch below
            // turns into a parse-error toast.
            JsonObject jsonObject = JsonParser.parseString(responseBody).getAsJsonObject();
            // HTTP success is not enough: the body's "state" field must equal 200. A missing field
            // counts as failure.
            if (jsonObject.has("state") && jsonObject.get("state").getAsInt() == 200) {
               // A success state with null or missing "data" is silently ignored; no toast and no
               // redraw.
               if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
                  // Gson maps this object onto UserInfo by field name; fields absent from the JSON
                  // keep whatever value the new object was created with.
                  JsonObject dataObj = jsonObject.getAsJsonObject("data");
                  // Stored before switching threads; the UI runnable then reads it back through
                  // the static accessor.
                  DistributorCenterActivity.setUserInfo(this.activity, gson.fromJson(dataObj, UserInfo.class));
                  this.activity.runOnUiThread(() -> {
                     e_2.o("DistributorCenterActivity", "loadUserInfo: 用户信息加载成功: " + DistributorCenterActivity.getUserInfo(activity).toString());
                     DistributorCenterActivity.refreshUI(activity);
                  });
               }
            } else {
               String errorMsg = "加载用户信息失败";
               if (jsonObject.has("msg")) {
                  // The server's "msg" text replaces the generic message when present.
                  errorMsg = jsonObject.get("msg").getAsString();
               }

               // Lambdas need an effectively final variable, and errorMsg is reassigned above.
               final String finalErrorMsg = errorMsg;
               Log.e("DistributorCenterActivity", "loadUserInfo: API返回错误: " + errorMsg);
               this.activity.runOnUiThread(() ->
                     Toast.makeText(activity, finalErrorMsg, Toast.LENGTH_SHORT).show());
            }
         } catch (Exception e) {
            Log.e("DistributorCenterActivity", "loadUserInfo: 解析用户信息数据失败", e);
            this.activity.runOnUiThread(() ->
                  Toast.makeText(activity, "数据解析错误: " + e.getMessage(), Toast.LENGTH_SHORT).show());
         }
      } else {
         Log.e("DistributorCenterActivity", "loadUserInfo: 响应不成功，状态码: " + response.code());
         // Stays empty when there is no body, so the toast then shows only the code.
         String errorBody = "";
         // The error body is read only when present; a read failure still yields a toast with the
         // status code alone.
         if (response.body() != null) {
            try {
               errorBody = response.body().string();
               Log.e("DistributorCenterActivity", "loadUserInfo: 错误响应体: " + errorBody);
            } catch (Exception e) {
               Log.e("DistributorCenterActivity", "loadUserInfo: 读取错误响应体失败", e);
            }
         }

         final String finalErrorBody = errorBody;
         // Example: code 500 with body error gives 服务器响应错误：500 - error; an empty body drops the
         // dash part.
         this.activity.runOnUiThread(() ->
               Toast.makeText(activity, "服务器响应错误：" + response.code()
                     + (finalErrorBody.isEmpty() ? "" : " - " + finalErrorBody), Toast.LENGTH_SHORT).show());
      }
   }
}
