/*
 * Handles the reply to the withdraw request for the distributor center. OkHttp calls it off the
 * main thread, so every toast, browser launch and reload is posted with runOnUiThread. A
 * successful HTTP reply is parsed with Gson and ends in one of three outcomes: an error message,
 * opening the returned cash-out URL, or a success toast followed by reloading the user info.
 * Network failures, parse errors and non-2xx statuses each show their own toast.
 */
package com.calsafen.app.ui.mine;

import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.Response;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

/**
 * Response handler for the cash-out request, bound to the activity that sent it.
 */
class CashOutCallback implements Callback {
   /**
    * Activity that sent the request; every toast and intent uses it as context.
    */
   final DistributorCenterActivity activity;

   public CashOutCallback(DistributorCenterActivity activity) {
      this.activity = activity;
   }

   // 供 DistributorCenterTaskRunnable 调用的入口
   static void openCashOutUrl(CashOutCallback callback, String cashOutUrl) {
      // Same launch as the cashOutUrl branch in onResponse, available to other classes in the
      // package.
      callback.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(cashOutUrl)));
   }

   static void showWithdrawMessage(CashOutCallback callback, String message) {
      Toast.makeText(callback.activity, message, Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onFailure(Call call, IOException e) {
      Log.e("DistributorCenterActivity", "performWithdraw: 提现请求失败: " + e.getMessage(), e);
      this.activity.runOnUiThread(() ->
            Toast.makeText(activity, "提现请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      e_2.o("DistributorCenterActivity", "performWithdraw: 收到提现响应，状态码: " + response.code());
      if (response.isSuccessful()) {
         try {
            String responseBody = response.body().string();
            e_2.o("DistributorCenterActivity", "performWithdraw: 提现响应数据: " + responseBody);
            // A body that is not a JSON object makes getAsJsonObject throw, which ends in the
            // parse-error toast below.
            JsonObject jsonObject = JsonParser.parseString(responseBody).getAsJsonObject();
            // A missing "state", or any value other than 200, is treated as a failed withdrawal.
            if (!jsonObject.has("state") || jsonObject.get("state").getAsInt() != 200) {
               // Default used when the error reply carries no msg.
               String errorMsg = "提现失败";
               if (jsonObject.has("msg")) {
                  // A msg that is not a primitive, such as an object, makes getAsString throw and
                  // ends in the parse-error toast.
                  errorMsg = jsonObject.get("msg").getAsString();
               }

               // Copied to a final local because errorMsg is reassigned above, and the lambda can
               // capture only effectively final variables.
               final String finalErrorMsg = errorMsg;
               Log.e("DistributorCenterActivity", "performWithdraw: 提现API返回错误: " + errorMsg);
               this.activity.runOnUiThread(() ->
                     Toast.makeText(activity, finalErrorMsg, Toast.LENGTH_SHORT).show());
            } else if (jsonObject.has("cashOutUrl")) {
               // Checked only after state 200, so an error reply that also carries a URL never
               // opens it.
               String cashOutUrl = jsonObject.get("cashOutUrl").getAsString();
               e_2.o("DistributorCenterActivity", "performWithdraw: 获取到提现URL: " + cashOutUrl);
               this.activity.runOnUiThread(() -> {
                  // The URL is handed to whatever app handles ACTION_VIEW for it, normally a
                  // browser.
                  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cashOutUrl));
                  activity.startActivity(intent);
               });
            } else {
               // A success state without a URL is reported as finished, and the figures are
               // reloaded, so the amount withdrawn can't be withdrawn again.
               this.activity.runOnUiThread(() ->
                     Toast.makeText(activity, "提现成功", Toast.LENGTH_SHORT).show());
               // Posted after the toast, and main-thread tasks run in order, so the reload follows
               // the message.
               this.activity.runOnUiThread(() -> DistributorCenterActivity.reloadUserInfo(activity));
            }
         } catch (Exception e) {
            // Also catches a non-numeric state, since getAsInt throws on it.
            Log.e("DistributorCenterActivity", "performWithdraw: 解析提现响应数据失败", e);
            this.activity.runOnUiThread(() ->
                  Toast.makeText(activity, "提现数据解析错误: " + e.getMessage(), Toast.LENGTH_SHORT).show());
         }
      } else {
         Log.e("DistributorCenterActivity", "performWithdraw: 提现响应不成功，状态码: " + response.code());
         // On a non-success HTTP status only the code is shown; the error body is not read.
         this.activity.runOnUiThread(() ->
               Toast.makeText(activity, "提现失败：" + response.code(), Toast.LENGTH_SHORT).show());
      }
   }
}
