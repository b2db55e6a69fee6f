/*
 * Handles the OkHttp result of one order-page request started by loadOrderData. It runs on
 * OkHttp's background thread and posts every outcome to the activity's UI thread with
 * runOnUiThread. A transport failure, a non-2xx status, a JSON state of 259 or msg "未授权", a state
 * of 200 with or without data, any other state, and a parse exception each take their own path.
 * Each error helper calls resetLoading before it stops the refresh spinner and hides the load-more
 * bar, because resetLoading decides from that bar's visibility whether to roll back the page
 * number.
 */
package com.calsafen.app.ui.mine;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.model.DistributeOrderResponse;
import com.calsafen.app.ui.login.LoginActivity;

import app.common.AuthUtils;

import java.io.IOException;

class DistributeOrderActivity$2 implements Callback {
   final DistributeOrderActivity orderActivity;
   /**
    * Whether the request was a refresh of page 1 or a load-more; passed unchanged to
    * handleOrderData so that a refresh clears the list before the new page is added.
    */
   final boolean isRefresh;

   public DistributeOrderActivity$2(DistributeOrderActivity activity, boolean refresh) {
      this.orderActivity = activity;
      this.isRefresh = refresh;
   }

   /**
    * Runs on the UI thread. For a load-more, the load-more bar is still visible here, so
    * resetLoading rolls back the page that was advanced (for example 3 back to 2) and the next
    * scroll retries the same page.
    */
   void showNetworkError(IOException error) {
      DistributeOrderActivity.resetLoading(this.orderActivity);
      DistributeOrderActivity.getSwipeRefreshLayout(this.orderActivity).setRefreshing(false);
      DistributeOrderActivity.getProgressBarLoadMore(this.orderActivity).setVisibility(View.GONE);
      Toast.makeText(this.orderActivity, "网络连接失败: " + error.getMessage(), Toast.LENGTH_SHORT).show();
   }

   /**
    * Builds the toast from the HTTP status and the body read in onResponse. An empty body gives
    * "服务器响应错误：404", and a body "bad" gives "服务器响应错误：404 - bad".
    */
   void showServerError(Response response, String errorBody) {
      DistributeOrderActivity.resetLoading(this.orderActivity);
      DistributeOrderActivity.getSwipeRefreshLayout(this.orderActivity).setRefreshing(false);
      DistributeOrderActivity.getProgressBarLoadMore(this.orderActivity).setVisibility(View.GONE);
      String suffix = errorBody;
      if (!errorBody.isEmpty()) {
         StringBuilder suffixBuilder = new StringBuilder(" - ");
         suffixBuilder.append(errorBody);
         suffix = suffixBuilder.toString();
      }

      StringBuilder message = new StringBuilder("服务器响应错误：");
      message.append(response.code());
      message.append(suffix);
      Toast.makeText(this.orderActivity, message.toString(), Toast.LENGTH_SHORT).show();
   }

   /**
    * Clears the stored auth info before it starts LoginActivity and finishes this page, so the
    * expired credentials are gone by the time the login screen opens.
    */
   void handleLoginExpired() {
      DistributeOrderActivity.resetLoading(this.orderActivity);
      DistributeOrderActivity.getSwipeRefreshLayout(this.orderActivity).setRefreshing(false);
      DistributeOrderActivity.getProgressBarLoadMore(this.orderActivity).setVisibility(View.GONE);
      Toast.makeText(this.orderActivity, "登录已过期，请重新登录", Toast.LENGTH_SHORT).show();
      AuthUtils.clearAuthInfo(this.orderActivity);
      Intent intent = new Intent(this.orderActivity, LoginActivity.class);
      this.orderActivity.startActivity(intent);
      this.orderActivity.finish();
   }

   /**
    * Does not call resetLoading. handleOrderDataSuccess clears isLoading itself and keeps the
    * advanced page number, because that page was received.
    */
   void handleOrderSuccess(DistributeOrderResponse orderResponse, boolean refresh) {
      Log.d("DistributeOrderActivity", "loadOrderData: 订单数据加载成功");
      DistributeOrderActivity.handleOrderData(this.orderActivity, orderResponse, refresh);
   }

   void showFetchError() {
      DistributeOrderActivity.resetLoading(this.orderActivity);
      DistributeOrderActivity.getSwipeRefreshLayout(this.orderActivity).setRefreshing(false);
      DistributeOrderActivity.getProgressBarLoadMore(this.orderActivity).setVisibility(View.GONE);
      Toast.makeText(this.orderActivity, "获取分销订单数据失败", Toast.LENGTH_SHORT).show();
   }

   void showApiError(String errorMsg) {
      DistributeOrderActivity.resetLoading(this.orderActivity);
      DistributeOrderActivity.getSwipeRefreshLayout(this.orderActivity).setRefreshing(false);
      DistributeOrderActivity.getProgressBarLoadMore(this.orderActivity).setVisibility(View.GONE);
      Toast.makeText(this.orderActivity, errorMsg, Toast.LENGTH_SHORT).show();
   }

   /**
    * Covers any exception from reading or parsing the success body, such as a body that is not a
    * JSON object or a state that is not a number.
    */
   void showParseError(Exception error) {
      DistributeOrderActivity.resetLoading(this.orderActivity);
      DistributeOrderActivity.getSwipeRefreshLayout(this.orderActivity).setRefreshing(false);
      DistributeOrderActivity.getProgressBarLoadMore(this.orderActivity).setVisibility(View.GONE);
      Toast.makeText(this.orderActivity, "数据解析错误: " + error.getMessage(), Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onFailure(Call call, IOException error) {
      StringBuilder logMessage = new StringBuilder("loadOrderData: 网络请求失败: ");
      logMessage.append(error.getMessage());
      Log.e("DistributeOrderActivity", logMessage.toString(), error);
      // onFailure runs on an OkHttp thread, so the toast and view changes are posted to the UI
      // thread.
      this.orderActivity.runOnUiThread(() -> showNetworkError(error));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      StringBuilder logMessage = new StringBuilder("loadOrderData: 收到网络响应，状态码: ");
      logMessage.append(response.code());
      Log.d("DistributeOrderActivity", logMessage.toString());
      boolean successful = response.isSuccessful();
      String errorBody = "";
      ResponseBody body = response.body();
      if (!successful) {
         logMessage = new StringBuilder("loadOrderData: 响应不成功，状态码: ");
         logMessage.append(response.code());
         Log.e("DistributeOrderActivity", logMessage.toString());
         // A response body can be read only once. For a failed status it is read here as text for
         // the log and the toast, and a read failure leaves errorBody empty.
         if (body != null) {
            try {
               errorBody = body.string();
               StringBuilder bodyMessage = new StringBuilder("loadOrderData: 错误响应体: ");
               bodyMessage.append(errorBody);
               Log.e("DistributeOrderActivity", bodyMessage.toString());
            } catch (Exception readError) {
               Log.e("DistributeOrderActivity", "loadOrderData: 读取错误响应体失败", readError);
            }
         }

         // The lambda needs an effectively final copy because errorBody is assigned a second time
         // above.
         final String finalErrorBody = errorBody;
         this.orderActivity.runOnUiThread(() -> showServerError(response, finalErrorBody));
      } else {
         try {
            String json = body.string();
            StringBuilder dataMessage = new StringBuilder("loadOrderData: 响应数据: ");
            dataMessage.append(json);
            Log.d("DistributeOrderActivity", dataMessage.toString());
            Gson gson = new Gson();
            JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
            int state;
            // A missing state becomes -1 and a missing msg stays empty, so an object with neither
            // field falls through to the generic API-error branch with the default message.
            if (jsonObject.has("state")) {
               state = jsonObject.get("state").getAsInt();
            } else {
               state = -1;
            }

            String msg = errorBody;
            if (jsonObject.has("msg")) {
               msg = jsonObject.get("msg").getAsString();
            }

            Object[] formatArgs = new Object[]{state, msg};
            Log.d("DistributeOrderActivity", String.format("loadOrderData: 响应状态 state=%d, msg=%s", formatArgs));
            // This check comes before any test for 200, so even state 200 takes the
            // DistributeOrderTaskRunnable 0 path when msg is "未授权"; state 259 takes it whatever
            // the msg.
            if (state != 259 && !"未授权".equals(msg)) {
               if (state == 200) {
                  // For example, {"state":200,"data":{...}} parses data into
                  // DistributeOrderResponse and returns early. A missing or JSON-null data falls
                  // through to the warning and DistributeOrderTaskRunnable 1.
                  if (jsonObject.has("data") && !jsonObject.get("data").isJsonNull()) {
                     DistributeOrderResponse orderResponse = gson.fromJson(jsonObject.getAsJsonObject("data"), DistributeOrderResponse.class);
                     orderActivity.runOnUiThread(() -> handleOrderSuccess(orderResponse, isRefresh));
                     return;
                  }

                  Log.w("DistributeOrderActivity", "loadOrderData: 响应data为null");
                  orderActivity.runOnUiThread(new DistributeOrderTaskRunnable(this, 1));
               } else {
                  String errorMsg = msg;
                  // Any other state, such as 500 with an empty msg, shows the default text instead
                  // of an empty toast.
                  if (msg.isEmpty()) {
                     errorMsg = "加载分销订单数据失败";
                  }

                  StringBuilder errorMessage = new StringBuilder("loadOrderData: API返回错误: ");
                  errorMessage.append(errorMsg);
                  Log.e("DistributeOrderActivity", errorMessage.toString());
                  final String finalErrorMsg = errorMsg;
                  orderActivity.runOnUiThread(() -> showApiError(finalErrorMsg));
               }
            } else {
               Log.w("DistributeOrderActivity", "loadOrderData: token无效或未授权");
               orderActivity.runOnUiThread(new DistributeOrderTaskRunnable(this, 0));
            }
         } catch (Exception parseError) {
            Log.e("DistributeOrderActivity", "loadOrderData: 解析订单数据失败", parseError);
            orderActivity.runOnUiThread(() -> showParseError(parseError));
         }
      }
   }
}
