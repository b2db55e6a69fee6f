/*
 * Handles the asynchronous reply to the payment-info request made by PayActivity. OkHttp calls
 * onFailure or onResponse off the main thread; each logs what arrived and posts a UI update
 * through the activity's runOnUiThread. A successful body is parsed as JSON with state, msg and
 * data. State 250, and any reply that is not state 200 with a data object, goes to an error
 * runnable. Otherwise dealState picks among four outcomes: show the pending payment, jump to the
 * order list, show the amount, or close with a state error. Retry-capable error paths relabel
 * btnPay and give it a fresh click listener.
 */
package com.calsafen.app.ui.order;

import util.AppLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import util.UrlUtils;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

class PayActivity$6 implements Callback {
   /**
    * Activity whose views, paySn, getPayInfo and finish every handler uses; assigned once in the
    * constructor.
    */
   final PayActivity this$0;

   public PayActivity$6(PayActivity activity) {
      this.this$0 = activity;
   }

   /**
    * Each retry method calls getPayInfo again and ignores the clicked View it receives.
    */
   void retryPayInfoFromResponse(View view) {
      this.this$0.getPayInfo();
   }

   /**
    * Runs on the UI thread after a network failure. The toast carries the exception message, and
    * btnPay is re-enabled, relabeled "Reload" and given a new listener built with code 1, which
    * replaces any earlier listener.
    */
   void showFetchFailure(IOException e) {
      Toast.makeText(this.this$0, "获取支付信息失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
      this.this$0.btnPay.setText("重新加载");
      this.this$0.btnPay.setEnabled(true);
      View.OnClickListener retryListener = new PayActivity6ClickListener(this, 1);
      this.this$0.btnPay.setOnClickListener(retryListener);
   }

   void retryPayInfoAfterStateError(View view) {
      this.this$0.getPayInfo();
   }

   void closeActivity(View view) {
      this.this$0.finish();
   }

   void showStateError(String msg) {
      String toastText;
      // A null, empty or "成功" message adds no detail. For example, msg "成功" gives only the base
      // toast, while msg "timeout" gives the base text followed by ": timeout".
      if (msg != null && !msg.isEmpty() && !"成功".equals(msg)) {
         StringBuilder builder = new StringBuilder("获取支付信息失败: ");
         builder.append(msg);
         toastText = builder.toString();
      } else {
         toastText = "获取支付信息失败";
      }

      Toast.makeText(this.this$0, toastText, Toast.LENGTH_SHORT).show();
      this.this$0.btnPay.setText("重新加载");
      this.this$0.btnPay.setEnabled(true);
      View.OnClickListener retryListener = new PayActivity6ClickListener(this, 3);
      this.this$0.btnPay.setOnClickListener(retryListener);
      View.OnClickListener closeListener = new PayActivity6ClickListener(this, 4);
      // Besides the retry listener on btnPay, a listener built with code 4 is attached to the view
      // with this resource id in the activity's layout.
      this.this$0.findViewById(2131296658).setOnClickListener(closeListener);
   }

   void retryPayInfoAfterParseError(View view) {
      this.this$0.getPayInfo();
   }

   void showParseError(Exception e) {
      Toast.makeText(this.this$0, "解析支付信息异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
      this.this$0.btnPay.setText("重新加载");
      this.this$0.btnPay.setEnabled(true);
      View.OnClickListener retryListener = new PayActivity6ClickListener(this, 0);
      this.this$0.btnPay.setOnClickListener(retryListener);
   }

   void retryPayInfoAfterNonSuccess(View view) {
      this.this$0.getPayInfo();
   }

   /**
    * Only the status code is read, so the body is never touched here. For example, a 502 reply
    * shows "获取支付信息失败: HTTP 502".
    */
   void showHttpFailure(Response response) {
      StringBuilder builder = new StringBuilder("获取支付信息失败: HTTP ");
      builder.append(response.code());
      Toast.makeText(this.this$0, builder.toString(), Toast.LENGTH_SHORT).show();
      this.this$0.btnPay.setText("重新加载");
      this.this$0.btnPay.setEnabled(true);
      View.OnClickListener retryListener = new PayActivity6ClickListener(this, 5);
      this.this$0.btnPay.setOnClickListener(retryListener);
   }

   void retryPayInfoAfterPayException(View view) {
      this.this$0.getPayInfo();
   }

   void showPayException(String msg) {
      StringBuilder builder = new StringBuilder("支付信息异常: ");
      builder.append(msg);
      Toast.makeText(this.this$0, builder.toString(), Toast.LENGTH_SHORT).show();
      this.this$0.btnPay.setText("重新加载");
      this.this$0.btnPay.setEnabled(true);
      View.OnClickListener retryListener = new PayActivity6ClickListener(this, 2);
      this.this$0.btnPay.setOnClickListener(retryListener);
   }

   /**
    * The amount is rounded to two decimals, so 12.5 shows as "¥ 12.50". The order number comes
    * from the activity's own paySn, not from the response.
    */
   void showPendingPayment(double needPay, String receiverName, String receiveAddress) {
      this.this$0.tvOrderSn.setText(this.this$0.paySn);
      this.this$0.tvOrderAmount.setText(String.format("¥ %.2f", Double.valueOf(needPay)));
      this.this$0.tvReceiverName.setText(receiverName);
      this.this$0.tvReceiverAddress.setText(receiveAddress);
      this.this$0.btnPay.setEnabled(true);
      this.this$0.btnPay.setText("确认支付");
   }

   /**
    * Opens OrderListActivity with orderState "0" and refresh true. It then finishes this activity,
    * so going back does not return to the cashier.
    */
   void navigateToOrderList() {
      Toast.makeText(this.this$0, "订单无需支付，已完成", Toast.LENGTH_SHORT).show();
      Intent intent = new Intent(this.this$0, OrderListActivity.class);
      intent.setFlags(67108864);
      intent.putExtra("orderState", "0");
      intent.putExtra("refresh", true);
      this.this$0.startActivity(intent);
      this.this$0.finish();
   }

   /**
    * needPay defaults to 0.0 here, unlike the -1.0 default in the paid check. A missing needPay
    * therefore fails that check and then displays "¥ 0.00". The receiver fields are left
    * unchanged.
    */
   void showNeedPay(JSONObject data) {
      double needPay = data.optDouble("needPay", 0.0);
      this.this$0.tvOrderSn.setText(this.this$0.paySn);
      TextView amountView = this.this$0.tvOrderAmount;
      Object[] args = new Object[1];
      args[0] = needPay;
      amountView.setText(String.format("¥ %.2f", args));
      this.this$0.btnPay.setEnabled(true);
      this.this$0.btnPay.setText("确认支付");
   }

   /**
    * Joins the prefix and the state description through UrlUtils.concat and appends a meaningful
    * server message in parentheses. It then finishes the activity instead of offering a retry.
    */
   void showOrderStateError(String stateDesc, String msg) {
      String baseText = UrlUtils.concat("订单状态异常: ", stateDesc);
      String toastText;
      if (msg != null && !msg.isEmpty() && !"成功".equals(msg)) {
         toastText = baseText + " (" + msg + ")";
      } else {
         toastText = baseText;
      }

      Toast.makeText(this.this$0, toastText, Toast.LENGTH_SHORT).show();
      this.this$0.finish();
   }

   @Override
   public void onFailure(Call call, IOException e) {
      StringBuilder logMessage = new StringBuilder("获取支付信息失败");
      Log.e("PayActivity", logMessage.toString(), e);
      // The UI changes are posted to the main thread because OkHttp delivers this callback on a
      // background thread.
      this.this$0.runOnUiThread(() -> this.showFetchFailure(e));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      // isSuccessful accepts codes 200 to 299. Any other code is logged and shown as an HTTP
      // failure without reading the body.
      if (!response.isSuccessful()) {
         StringBuilder logMessage = new StringBuilder("获取支付信息失败: HTTP ");
         AppLog.appendAndLog(logMessage, response.code(), "PayActivity");
         this.this$0.runOnUiThread(() -> this.showHttpFailure(response));
      } else {
         // The body is read once and outside the try block, so an IOException while reading it
         // leaves onResponse instead of reaching showParseError.
         String body = response.body().string();

         try {
            JSONObject json = new JSONObject(body);
            // Missing fields fall back to state -1, an empty msg and null data. Either state -1 or
            // null data leads to the generic error branch further down.
            int state = json.optInt("state", -1);
            String msg = json.optString("msg", "");
            JSONObject data = json.optJSONObject("data");
            StringBuilder logMessage = new StringBuilder("支付信息响应: state=");
            logMessage.append(state);
            logMessage.append(", msg=");
            logMessage.append(msg);
            logMessage.append(", data=");
            String dataText;
            if (data != null) {
               dataText = data.toString();
            } else {
               dataText = "null";
            }

            logMessage.append(dataText);
            com.bumptech.glide.e_2.o("PayActivity", logMessage.toString());
            // State 250 is checked before 200 and uses a runnable built with code 1, instead of
            // the code 0 used for other errors.
            if (state == 250) {
               Log.w("PayActivity", "获取支付信息异常: state=250, msg=" + msg);
               this.this$0.runOnUiThread(new PayTaskRunnable(this, msg, 1));
            } else if (state == 200 && data != null) {
               int dealState = data.optInt("dealState", -1);
               com.bumptech.glide.e_2.o("PayActivity", "订单状态: dealState=" + dealState);
               // dealState 10 or 3: order is still waiting for payment
               if (dealState != 10 && dealState != 3) {
                  // Any dealState other than 10, 3, 40 and 1, including -1 when the field is
                  // missing, closes the cashier through showOrderStateError.
                  if (dealState != 40 && dealState != 1) {
                     String stateDesc = this.this$0.getDealStateDescription(dealState);
                     Log.w("PayActivity", "订单状态异常: dealState=" + dealState + ", stateDesc=" + stateDesc);
                     this.this$0.runOnUiThread(() -> this.showOrderStateError(stateDesc, msg));
                  } else {
                     // dealState 40 or 1: leave the cashier only if this pay number needs no further payment
                     String respPaySn = data.optString("paySn", "");
                     double needPay = data.optDouble("needPay", -1.0);
                     boolean paySnMatch;
                     // A match needs a non-empty pay number from the server that equals the
                     // activity's paySn, so two empty values never match.
                     if (respPaySn != null && !respPaySn.isEmpty() && respPaySn.equals(this.this$0.paySn)) {
                        paySnMatch = true;
                     } else {
                        paySnMatch = false;
                     }

                     boolean noNeedPay;
                     // The comparison is exact: needPay 0 passes, while 0.01 or the -1.0 default
                     // for a missing field keeps the cashier open.
                     if (needPay == 0.0) {
                        noNeedPay = true;
                     } else {
                        noNeedPay = false;
                     }

                     StringBuilder checkMessage = new StringBuilder("校验已支付条件: respPaySn=");
                     checkMessage.append(respPaySn);
                     checkMessage.append(", currentPaySn=");
                     checkMessage.append(this.this$0.paySn);
                     checkMessage.append(", match=");
                     checkMessage.append(paySnMatch);
                     checkMessage.append(", needPay=");
                     checkMessage.append(needPay);
                     checkMessage.append(", noNeedPay=");
                     checkMessage.append(noNeedPay);
                     com.bumptech.glide.e_2.o("PayActivity", checkMessage.toString());
                     // Both conditions must hold. For example, a matching paySn with needPay 25.0
                     // still shows the amount through showNeedPay.
                     if (paySnMatch && noNeedPay) {
                        Log.i("PayActivity", "订单已支付，跳转到订单列表 - paySn=" + this.this$0.paySn + ", needPay=" + needPay + ", dealState=" + dealState);
                        this.this$0.runOnUiThread(() -> this.navigateToOrderList());
                     } else {
                        StringBuilder keepMessage = new StringBuilder("已支付判定未通过，保持收银台: paySnMatch=");
                        keepMessage.append(paySnMatch);
                        keepMessage.append(", noNeedPay=");
                        keepMessage.append(noNeedPay);
                        com.bumptech.glide.e_2.o("PayActivity", keepMessage.toString());
                        this.this$0.runOnUiThread(() -> this.showNeedPay(data));
                     }
                  }
               } else {
                  // The 0.0 and empty-string defaults let a sparse data object still fill the
                  // views. These locals are captured by the UI-thread lambda below.
                  double needPay = data.optDouble("needPay", 0.0);
                  String receiverName = data.optString("receiverName", "");
                  String receiveAddress = data.optString("receiveAddress", "");
                  Object[] args = new Object[4];
                  args[0] = dealState;
                  args[1] = needPay;
                  args[2] = receiverName;
                  args[3] = receiveAddress;
                  com.bumptech.glide.e_2.o("PayActivity", String.format("订单待付款: dealState=%d, needPay=%.2f, receiverName=%s, receiveAddress=%s", args));
                  this.this$0.runOnUiThread(() -> this.showPendingPayment(needPay, receiverName, receiveAddress));
               }
            } else {
               // Reached for any state other than 250 and 200, and for state 200 with no data
               // object.
               Log.e("PayActivity", "获取支付信息失败: state=" + state + ", msg=" + msg);
               this.this$0.runOnUiThread(new PayTaskRunnable(this, msg, 0));
            }
         } catch (Exception e) {
            // Catches a JSON error from a body that is not JSON, such as an HTML error page, and
            // any runtime exception inside the parsing block, and reports it through
            // showParseError.
            Log.e("PayActivity", "解析支付信息异常", e);
            this.this$0.runOnUiThread(() -> this.showParseError(e));
         }
      }
   }
}
