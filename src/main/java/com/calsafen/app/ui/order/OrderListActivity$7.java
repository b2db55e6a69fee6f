/*
 * Handles the reply to a confirm-receipt request. It reads and logs the body, and sends a network
 * failure, a non-2xx status or an unparsable body to error toasts. Otherwise it passes the parsed
 * state and msg to the main thread. All UI work runs through tasks posted with runOnUiThread,
 * which reach the private handlers via the static call methods. On state 200 the result handler
 * resets paging on the shared activity fields and asks for the order list again.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 确认收货回调
 */
class OrderListActivity$7 implements Callback {
   final OrderListActivity outer;

   public OrderListActivity$7(OrderListActivity activity) {
      this.outer = activity;
   }

   // 供主线程任务调用的入口
   public static void callShowConfirmHttpFailure(OrderListActivity$7 task, Response response) {
      task.showConfirmHttpFailure(response);
   }

   public static void callShowConfirmException(OrderListActivity$7 task, Exception e) {
      task.showConfirmException(e);
   }

   public static void callShowConfirmFailure(OrderListActivity$7 task, IOException e) {
      task.showConfirmFailure(e);
   }

   public static void callApplyConfirmResult(OrderListActivity$7 task, int state, String message) {
      task.applyConfirmResult(state, message);
   }

   @Override
   public void onFailure(Call call, IOException e) {
      Log.e("OrderListActivity", "确认收货请求失败", e);
      // OkHttp calls this on a background thread, and a Toast has to be shown from the main
      // thread, so the work is posted there.
      this.outer.runOnUiThread(new OrderDispatchTask((Object) this, 8, (Object) e));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      // Read before the status check so the body is logged for failed statuses too; an IOException
      // here is not caught and leaves onResponse.
      String responseBody = response.body().string();
      com.bumptech.glide.e_2.o("OrderListActivity",
            String.format("确认收货响应: code=%d, body=%s", response.code(), responseBody));

      // Non-2xx replies skip JSON parsing; the toast shows only the status code, for example HTTP
      // 500.
      if (!response.isSuccessful()) {
         this.outer.runOnUiThread(new OrderDispatchTask((Object) this, 6, (Object) response));
         return;
      }

      try {
         JSONObject jsonResponse = new JSONObject(responseBody);
         // A reply without state yields -1 and one without msg an empty string, which
         // applyConfirmResult treats as a failure with its default text.
         int state = jsonResponse.optInt("state", -1);
         String message = jsonResponse.optString("msg", "");

         com.bumptech.glide.e_2.o("OrderListActivity",
               String.format("确认收货响应解析: state=%d, msg=%s", state, message));

         this.outer.runOnUiThread(
               new OrderTaskStringRunnable(this, state, message, 3));
      } catch (Exception e) {
         Log.e("OrderListActivity", "解析确认收货响应失败", e);
         this.outer.runOnUiThread(new OrderDispatchTask(this, 7, e));
      }

   }

    private void showConfirmFailure(IOException e) {
      android.widget.Toast.makeText(this.outer, "确认收货失败: " + e.getMessage(),
            android.widget.Toast.LENGTH_SHORT).show();
    }

    private void showConfirmHttpFailure(Response response) {
      android.widget.Toast.makeText(this.outer, "确认收货失败: HTTP " + response.code(),
            android.widget.Toast.LENGTH_SHORT).show();
    }

    private void applyConfirmResult(int state, String message) {
      if (state == 200) {
         // 显示成功提示
         if (message.isEmpty()) {
            message = "操作成功";
         }
         android.widget.Toast.makeText(this.outer, message, android.widget.Toast.LENGTH_SHORT).show();

         // 重置分页并刷新订单列表
         this.outer.currentPage = 1;
         // Paging is reset before fetchOrderList runs, and fetchOrderList receives
         // currentOrderState as it stands then, before the tab lookup below updates it.
         this.outer.hasMoreData = true;
         this.outer.fetchOrderList(this.outer.currentOrderState);

         // 同步当前标签页对应的订单状态
         int currentTab = this.outer.tabLayout.getSelectedTabPosition();
         this.outer.currentOrderState = this.outer.orderStates[currentTab];

         com.bumptech.glide.e_2.o("OrderListActivity", "确认收货成功，已刷新订单列表");
      } else {
         // For example, state 500 with an empty msg shows the fixed failure text, while a
         // non-empty msg is shown unchanged.
         String errorMsg = message.isEmpty() ? "确认收货失败" : message;
         android.widget.Toast.makeText(this.outer, errorMsg, android.widget.Toast.LENGTH_SHORT).show();
         Log.w("OrderListActivity", "确认收货失败: " + errorMsg);
      }
    }

    private void showConfirmException(Exception e) {
      android.widget.Toast.makeText(this.outer, "确认收货异常: " + e.getMessage(),
            android.widget.Toast.LENGTH_SHORT).show();
    }
}
