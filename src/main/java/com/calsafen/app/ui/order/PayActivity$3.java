/*
 * Turns the result of an order status query into UI work, posting PayActivity3Runnable to the main
 * thread with a code for the branch reached. The codes are 0 for a paid dealState (40 or 1), 1 for
 * any other dealState, 2 when state isn't 200 or data is missing, 3 for a parse exception and 4
 * for a failed call. Four of the five static helpers call showOrderCheckDialog, and only
 * lambda$onResponse$1 calls onPaySuccessJump.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import util.AppLog;

import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

class PayActivity$3 implements Callback {

   final PayActivity this$0;

   public PayActivity$3(PayActivity activity) {
      this.this$0 = activity;
   }

   @Override
   public void onFailure(Call call, IOException e) {
      Log.w("PayActivity", "checkOrderStatusAndGuideUser: 查询失败", e);
      PayActivity activity = this.this$0;
      // A network failure is not silent here: it reaches the UI thread with code 4, like every
      // other branch that does not find a paid order.
      activity.runOnUiThread(new PayActivity3Runnable(this, 4));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      String body = response.body().string();
      AppLog.logValue("checkOrderStatusAndGuideUser: 响应=", body, "PayActivity");

      try {
         JSONObject json = new JSONObject(body);
         int state = json.optInt("state", -1);
         JSONObject data = json.optJSONObject("data");
         if(state == 200 && data != null) {
            int dealState = data.optInt("dealState", -1);
            // 40 or 1: paid
            if(dealState != 40 && dealState != 1) {
               com.bumptech.glide.e_2.o("PayActivity", "checkOrderStatusAndGuideUser: 订单未支付，显示选择对话框");
               PayActivity activity = this.this$0;
               activity.runOnUiThread(new PayActivity3Runnable(this, 1));
            } else {
               Log.i("PayActivity", "checkOrderStatusAndGuideUser: 订单已支付，自动跳转");
               PayActivity activity = this.this$0;
               activity.runOnUiThread(new PayActivity3Runnable(this, 0));
            }
         } else {
            PayActivity activity = this.this$0;
            // Reached when state isn't 200, including the -1 default for a missing state, or when
            // data is absent.
            activity.runOnUiThread(new PayActivity3Runnable(this, 2));
         }
      } catch (Exception e) {
         Log.w("PayActivity", "checkOrderStatusAndGuideUser: 解析异常", e);
         PayActivity activity = this.this$0;
         // Any exception while parsing, such as a body that isn't JSON, goes to the UI with code 3
         // rather than being dropped.
         activity.runOnUiThread(new PayActivity3Runnable(this, 3));
      }

   }

   public static void lambda$onFailure$0(PayActivity$3 callback) {
      callback.this$0.showOrderCheckDialog();
   }

   public static void lambda$onResponse$1(PayActivity$3 callback) {
      callback.this$0.onPaySuccessJump();
   }

   public static void lambda$onResponse$2(PayActivity$3 callback) {
      callback.this$0.showOrderCheckDialog();
   }

   public static void lambda$onResponse$3(PayActivity$3 callback) {
      callback.this$0.showOrderCheckDialog();
   }

   public static void lambda$onResponse$4(PayActivity$3 callback) {
      callback.this$0.showOrderCheckDialog();
   }
}
