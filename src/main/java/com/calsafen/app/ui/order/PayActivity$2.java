/*
 * Handles the result of a one-off order status query for PayActivity, parsing the JSON body on
 * OkHttp's background thread. Only a body whose state is 200 and that has a data object is acted
 * on. A dealState of 40 or 1 posts ActivityActionRunnable to the UI thread, 10 or 3 only logs, and
 * any other value posts PayCallbackTask carrying the dealState. A failed call, another state or a
 * missing data object only logs, so the payment page stays as it is.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import util.AppLog;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

class PayActivity$2 implements Callback {

   /**
    * Outer activity whose fields and methods every callback and static helper here reads or
    * changes.
    */
   final PayActivity this$0;

   public PayActivity$2(PayActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void onFailure(Call call, IOException e) {
      Log.w("PayActivity", "checkOrderStatusOnResume: 查询订单状态失败", e);
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      // onResponse runs off the main thread. The body is read outside the try, so a read error
      // goes back to OkHttp instead of being logged below, and the HTTP status code is never
      // looked at.
      String body = response.body().string();
      AppLog.logValue("checkOrderStatusOnResume: 订单状态响应=", body, "PayActivity");

      try {
         JSONObject json = new JSONObject(body);
         // A missing or non-numeric state yields -1, which fails the 200 test and leads to no
         // action at all.
         int state = json.optInt("state", -1);
         JSONObject data = json.optJSONObject("data");
         if(state == 200 && data != null) {
            int dealState = data.optInt("dealState", -1);
            StringBuilder message = new StringBuilder();
            message.append("checkOrderStatusOnResume: dealState=");
            message.append(dealState);
            com.bumptech.glide.e_2.o("PayActivity", message.toString());
            // 40 or 1: paid; 10 or 3: still awaiting payment
            if(dealState != 40 && dealState != 1) {
               if(dealState != 10 && dealState != 3) {
                  message = new StringBuilder();
                  message.append("checkOrderStatusOnResume: 订单状态异常: ");
                  message.append(dealState);
                  Log.w("PayActivity", message.toString());
                  PayActivity activity = this.this$0;
                  // Toasts and activity starts have to run on the main thread, hence
                  // runOnUiThread. For example, dealState 5 lands here, and so does -1 when data
                  // has no dealState field.
                  activity.runOnUiThread(new PayCallbackTask(this, dealState, 0));
                  return;
               }

               com.bumptech.glide.e_2.o("PayActivity", "checkOrderStatusOnResume: 订单仍待支付，继续正常流程");
               return;
            }

            Log.i("PayActivity", "checkOrderStatusOnResume: 发现订单已支付，自动跳转到我的订单页面");
            PayActivity activity = this.this$0;
            activity.runOnUiThread(new ActivityActionRunnable(4, this));
         }
      } catch (Exception e) {
         Log.w("PayActivity", "checkOrderStatusOnResume: 解析订单状态异常", e);
      }

   }

   public static void lambda$onResponse$0(PayActivity$2 callback) {
      callback.this$0.stopCheckPayState();
      callback.this$0.currentPayState = PayActivity.PayState.SUCCESS;
      Toast.makeText(callback.this$0, "订单支付已完成", Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(callback.this$0, OrderListActivity.class);
      // 603979776 is FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP, so an OrderListActivity
      // already in the task is brought forward and the activities above it are cleared.
      intent.setFlags(603979776);
      intent.putExtra("orderState", "0");
      intent.putExtra("refresh", true);
      com.bumptech.glide.e_2.o("PayActivity", "checkOrderStatusOnResume: 跳转到我的订单页面并刷新数据");
      callback.this$0.startActivity(intent);
      callback.this$0.finish();
   }

   /**
    * Unlike the paid path, this leaves polling and currentPayState untouched and shows the text
    * from getDealStateDescription. The flag 67108864 is FLAG_ACTIVITY_CLEAR_TOP alone.
    */
   public static void lambda$onResponse$1(PayActivity$2 callback, int dealState) {
      String description = callback.this$0.getDealStateDescription(dealState);
      Toast.makeText(callback.this$0, "订单状态已变更: " + description, Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(callback.this$0, OrderListActivity.class);
      intent.setFlags(67108864);
      intent.putExtra("orderState", "0");
      intent.putExtra("refresh", true);
      callback.this$0.startActivity(intent);
      callback.this$0.finish();
   }
}
