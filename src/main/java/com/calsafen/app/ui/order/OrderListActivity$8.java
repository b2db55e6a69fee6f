/*
 * Handles the reply to a delete-order request. It reads and logs the body, and sends a network
 * failure, a non-2xx status or an unparsable body to error toasts. Otherwise it passes the parsed
 * state and msg to the main thread. Tasks posted with runOnUiThread reach the private handlers
 * through the static call methods. On state 200 the result handler resets paging on the shared
 * activity fields and fetches the order list again.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 删除订单回调
 */
class OrderListActivity$8 implements Callback {
   final OrderListActivity outer;

   public OrderListActivity$8(OrderListActivity activity) {
      this.outer = activity;
   }

   // 供主线程任务调用的入口
   public static void callShowDeleteFailure(OrderListActivity$8 task, IOException e) {
      task.showDeleteFailure(e);
   }

   public static void callApplyDeleteResult(OrderListActivity$8 task, int state, String message) {
      task.applyDeleteResult(state, message);
   }

   public static void callShowDeleteException(OrderListActivity$8 task, Exception e) {
      task.showDeleteException(e);
   }

   public static void callShowDeleteHttpFailure(OrderListActivity$8 task, Response response) {
      task.showDeleteHttpFailure(response);
   }

   @Override
   public void onFailure(Call call, IOException e) {
      Log.e("OrderListActivity", "删除订单请求失败", e);
      // OkHttp runs this off the main thread, so the toast is posted to the main thread instead of
      // shown here.
      this.outer.runOnUiThread(new OrderDispatchTask((Object) this, 11, (Object) e));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      // Read before the status check so failed statuses are logged with their body; an IOException
      // from reading is not caught and leaves onResponse.
      String responseBody = response.body().string();
      com.bumptech.glide.e_2.o("OrderListActivity",
            String.format("删除订单响应: code=%d, body=%s", response.code(), responseBody));

      // Non-2xx replies are not parsed; the toast shows only the status code, for example HTTP
      // 404.
      if (!response.isSuccessful()) {
         this.outer.runOnUiThread(new OrderDispatchTask((Object) this, 9, (Object) response));
         return;
      }

      try {
         JSONObject jsonResponse = new JSONObject(responseBody);
         // A missing or non-numeric state becomes -1, so applyDeleteResult treats the reply as a
         // failure.
         int state = jsonResponse.optInt("state", -1);
         String message = jsonResponse.optString("msg", "");

         com.bumptech.glide.e_2.o("OrderListActivity",
               String.format("删除订单响应解析: state=%d, msg=%s", state, message));

         this.outer.runOnUiThread(
               new OrderTaskStringRunnable(this, state, message, 4));
      } catch (Exception e) {
         Log.e("OrderListActivity", "解析删除订单响应失败", e);
         this.outer.runOnUiThread(new OrderDispatchTask(this, 10, e));
      }

   }

    private void showDeleteFailure(IOException e) {
      android.widget.Toast.makeText(this.outer, "删除订单失败: " + e.getMessage(),
            android.widget.Toast.LENGTH_SHORT).show();
    }

    private void showDeleteHttpFailure(Response response) {
      android.widget.Toast.makeText(this.outer, "删除订单失败: HTTP " + response.code(),
            android.widget.Toast.LENGTH_SHORT).show();
    }

    private void applyDeleteResult(int state, String message) {
      if (state == 200) {
         // 显示成功提示
         String successMsg = "操作成功";
         android.widget.Toast.makeText(this.outer, successMsg, android.widget.Toast.LENGTH_SHORT).show();

         // 重置分页并刷新订单列表
         this.outer.currentPage = 1;
         // Paging is reset before fetchOrderList runs, and fetchOrderList gets currentOrderState
         // as it is before the tab lookup below changes it.
         this.outer.hasMoreData = true;
         this.outer.fetchOrderList(this.outer.currentOrderState);

         // 同步当前标签页对应的订单状态
         int currentTab = this.outer.tabLayout.getSelectedTabPosition();
         this.outer.currentOrderState = this.outer.orderStates[currentTab];

         com.bumptech.glide.e_2.o("OrderListActivity", "删除订单成功，已刷新订单列表");
      } else {
         // An empty msg falls back to the fixed failure text; for example state 500 with msg "已发货"
         // shows that msg.
         String errorMsg = message.isEmpty() ? "删除失败" : message;
         android.widget.Toast.makeText(this.outer, errorMsg, android.widget.Toast.LENGTH_SHORT).show();
         Log.w("OrderListActivity", "删除订单失败: " + errorMsg);
      }
    }

    private void showDeleteException(Exception e) {
      android.widget.Toast.makeText(this.outer, "删除订单异常: " + e.getMessage(),
            android.widget.Toast.LENGTH_SHORT).show();
    }
}
