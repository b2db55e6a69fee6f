/*
 * Drives one round of payment-status polling: each response either ends the loop with a final pay
 * state or schedules the next check. Terminal outcomes set currentPayState, call stopCheckPayState
 * and post UI work to the main thread. A dealState of 40 or 1, or a state of 267, counts as
 * success, while any other dealState except 10 or 3, or a state of 268 or 250, counts as failure.
 * Everything else, including network failures and parse exceptions, reposts checkPayStateRunnable
 * on the activity's handler after getNextCheckInterval, but only while isCheckingPayState is true.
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

class PayActivity$5 implements Callback {

   /**
    * Outer activity that holds the shared loop state: handler, checkPayStateRunnable,
    * isCheckingPayState, currentPayState and btnPay.
    */
   final PayActivity this$0;

   public PayActivity$5(PayActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void onFailure(Call call, IOException e) {
      Log.e("PayActivity", "checkPayState: 查询支付状态失败", e);
      // A network error never ends polling by itself. The next check is queued only while the loop
      // is still flagged as running, so once isCheckingPayState is false the chain stops here.
      if(this.this$0.isCheckingPayState) {
         long interval = this.this$0.getNextCheckInterval();
         StringBuilder message = new StringBuilder();
         message.append("checkPayState: 下次检查间隔=");
         message.append(interval);
         message.append("ms");
         com.bumptech.glide.e_2.o("PayActivity", message.toString());
         // Each callback queues at most one follow-up run, so polling stays a single chain instead
         // of multiplying.
         this.this$0.handler.postDelayed(this.this$0.checkPayStateRunnable, interval);
      }

   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      // This runs on OkHttp's background thread, and the body is read outside the try, so a read
      // error goes back to OkHttp and this method queues no further check.
      String body = response.body().string();
      AppLog.logValue("checkPayState: 支付状态响应=", body, "PayActivity");

      try {
         JSONObject json = new JSONObject(body);
         // A missing state gives -1, which matches none of the codes below, so it is handled as
         // not yet complete and polling continues.
         int state = json.optInt("state", -1);
         JSONObject data = json.optJSONObject("data");
         StringBuilder message;
         if(state == 200 && data != null) {
            int dealState = data.optInt("dealState", -1);
            message = new StringBuilder();
            message.append("checkPayState: dealState=");
            message.append(dealState);
            com.bumptech.glide.e_2.o("PayActivity", message.toString());
            // 40 or 1: paid; 10 or 3: still awaiting payment
            if(dealState == 40 || dealState == 1) {
               message = new StringBuilder();
               message.append("checkPayState: 支付成功，dealState=");
               message.append(dealState);
               Log.i("PayActivity", message.toString());
               // The pay state is set and polling is stopped here on the background thread, before
               // the UI work is posted. The branch then returns without rescheduling.
               this.this$0.currentPayState = PayActivity.PayState.SUCCESS;
               this.this$0.stopCheckPayState();
               PayActivity activity = this.this$0;
               activity.runOnUiThread(new PayActivity5Runnable(this, 0));
               return;
            }

            // For example, dealState 5, or -1 when data has no dealState, reaches this failure
            // branch and stops polling.
            if(dealState != 10 && dealState != 3) {
               message = new StringBuilder();
               message.append("checkPayState: 订单状态异常: dealState=");
               message.append(dealState);
               Log.w("PayActivity", message.toString());
               this.this$0.currentPayState = PayActivity.PayState.FAILED;
               this.this$0.stopCheckPayState();
               PayActivity activity = this.this$0;
               activity.runOnUiThread(new PayCallbackTask(this, dealState, 1));
               return;
            }

            com.bumptech.glide.e_2.o("PayActivity", "checkPayState: 订单待支付，继续轮询");
            // The order is still awaiting payment (10 or 3). If isCheckingPayState is false,
            // control falls out of the if and the method ends without queuing a check.
            if(this.this$0.isCheckingPayState) {
               long interval = this.this$0.getNextCheckInterval();
               message = new StringBuilder();
               message.append("checkPayState: 下次检查间隔=");
               message.append(interval);
               message.append("ms");
               com.bumptech.glide.e_2.o("PayActivity", message.toString());
               this.this$0.handler.postDelayed(this.this$0.checkPayStateRunnable, interval);
               return;
            }
         } else {
            // This branch is also reached when state is 200 but data is null: 200 matches none of
            // 268, 267 or 250, so another check is queued.
            if(state == 268) {
               message = new StringBuilder();
               message.append("checkPayState: 支付失败，state=");
               message.append(state);
               Log.w("PayActivity", message.toString());
               this.this$0.currentPayState = PayActivity.PayState.FAILED;
               this.this$0.stopCheckPayState();
               PayActivity activity = this.this$0;
               activity.runOnUiThread(new PayActivity5Runnable(this, 1));
               return;
            }

            if(state == 267) {
               Log.i("PayActivity", "checkPayState: 收到状态码267，订单已支付，跳转到订单列表");
               this.this$0.currentPayState = PayActivity.PayState.SUCCESS;
               this.this$0.stopCheckPayState();
               PayActivity activity = this.this$0;
               activity.runOnUiThread(new PayActivity5Runnable(this, 2));
               return;
            }

            if(state == 250) {
               Log.w("PayActivity", "checkPayState: 收到状态码250，这是异常状态，停止检查");
               this.this$0.currentPayState = PayActivity.PayState.FAILED;
               this.this$0.stopCheckPayState();
               PayActivity activity = this.this$0;
               activity.runOnUiThread(new PayActivity5Runnable(this, 3));
               return;
            }

            // Any other state, for example 500, is handled as not yet complete.
            message = new StringBuilder();
            message.append("checkPayState: 支付未完成，继续检查, state=");
            message.append(state);
            com.bumptech.glide.e_2.o("PayActivity", message.toString());
            if(this.this$0.isCheckingPayState) {
               long interval = this.this$0.getNextCheckInterval();
               message = new StringBuilder();
               message.append("checkPayState: 下次检查间隔=");
               message.append(interval);
               message.append("ms");
               com.bumptech.glide.e_2.o("PayActivity", message.toString());
               this.this$0.handler.postDelayed(this.this$0.checkPayStateRunnable, interval);
               return;
            }
         }
      } catch (Exception e) {
         Log.e("PayActivity", "checkPayState: 解析支付状态异常", e);
         // Parse errors are retried like network failures, under the same isCheckingPayState
         // check.
         if(this.this$0.isCheckingPayState) {
            long interval = this.this$0.getNextCheckInterval();
            StringBuilder message = new StringBuilder();
            message.append("checkPayState: 下次检查间隔=");
            message.append(interval);
            message.append("ms");
            com.bumptech.glide.e_2.o("PayActivity", message.toString());
            this.this$0.handler.postDelayed(this.this$0.checkPayStateRunnable, interval);
         }
      }

   }

   /**
    * Success navigation. Flag 603979776 is FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP,
    * which reuses an OrderListActivity already in the task, and orderState "0" and refresh true go
    * along as extras.
    */
   public static void lambda$onResponse$0(PayActivity$5 callback) {
      Toast.makeText(callback.this$0, "支付成功", Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(callback.this$0, OrderListActivity.class);
      intent.setFlags(603979776);
      intent.putExtra("orderState", "0");
      intent.putExtra("refresh", true);
      com.bumptech.glide.e_2.o("PayActivity", "checkPayState: 跳转到我的订单页面并刷新数据");
      callback.this$0.startActivity(intent);
      callback.this$0.finish();
   }

   /**
    * The failure helpers don't touch polling or currentPayState, which the posting branch has
    * already set. They relabel btnPay and enable it so the user can start another payment.
    */
   public static void lambda$onResponse$1(PayActivity$5 callback, int dealState) {
      Toast.makeText(callback.this$0, "订单状态异常: " + callback.this$0.getDealStateDescription(dealState), Toast.LENGTH_SHORT).show();
      callback.this$0.btnPay.setText("重新支付");
      callback.this$0.btnPay.setEnabled(true);
   }

   public static void lambda$onResponse$2(PayActivity$5 callback) {
      Toast.makeText(callback.this$0, "支付失败", Toast.LENGTH_SHORT).show();
      callback.this$0.btnPay.setText("重新支付");
      callback.this$0.btnPay.setEnabled(true);
   }

   /**
    * Same navigation as lambda$onResponse$0; it is posted from the branch for state 267 after that
    * branch has set SUCCESS.
    */
   public static void lambda$onResponse$3(PayActivity$5 callback) {
      Toast.makeText(callback.this$0, "支付成功", Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(callback.this$0, OrderListActivity.class);
      intent.setFlags(603979776);
      intent.putExtra("orderState", "0");
      intent.putExtra("refresh", true);
      com.bumptech.glide.e_2.o("PayActivity", "checkPayState: 跳转到我的订单页面并刷新数据");
      callback.this$0.startActivity(intent);
      callback.this$0.finish();
   }

   public static void lambda$onResponse$4(PayActivity$5 callback) {
      Toast.makeText(callback.this$0, "支付异常，请稍后查看订单", Toast.LENGTH_SHORT).show();
      callback.this$0.btnPay.setText("重新支付");
      callback.this$0.btnPay.setEnabled(true);
   }
}
