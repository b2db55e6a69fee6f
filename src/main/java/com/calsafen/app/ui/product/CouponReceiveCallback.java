/*
 * Handles the reply to a coupon claim. onResponse reads the body on the callback thread and posts
 * a ProductDetailResultRunnable carrying the response, the text and selector 0. onFailure posts
 * showClaimFailure. handleClaimResponse first hides the coupon loading indicator, then checks HTTP
 * success, the JSON state and "msg" in turn. Each outcome ends in exactly one toast, and only
 * state 200 also calls loadCouponList.
 */
package com.calsafen.app.ui.product;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Callback for claiming a coupon; a success reloads the coupon list.
 */
class CouponReceiveCallback implements Callback {
   final ProductDetailActivity activity;

   public CouponReceiveCallback(ProductDetailActivity activity) {
      this.activity = activity;
   }

   /**
    * Takes the body as a string because the response body was already consumed. From response,
    * only isSuccessful() and code() are read.
    */
   void handleClaimResponse(Response response, String bodyText) {
      this.activity.hideCouponLoading();
      if (response.isSuccessful()) {
         try {
            JSONObject json = new JSONObject(bodyText);
            if (json.optInt("state") == 200) {
               Toast.makeText(this.activity, "领取成功", Toast.LENGTH_SHORT).show();
               // Reloading refreshes the list and its received state after the claim.
               this.activity.loadCouponList();
               return;
            }

            // For example, {"state":400,"msg":"x"} shows x. Without "msg", the fixed claim-failed
            // text is shown.
            String message = json.optString("msg", "领取失败");
            Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
            return;
         } catch (Exception e) {
            Toast.makeText(this.activity, "解析数据失败", Toast.LENGTH_SHORT).show();
            return;
         }
      } else {
         // A non-2xx reply shows only its status code, for example "领取失败: 500".
         Toast.makeText(this.activity, "领取失败: " + response.code(), Toast.LENGTH_SHORT).show();
      }
   }

   void showClaimFailure(IOException e) {
      // On network failure the loading indicator is hidden first too, so it never stays up.
      this.activity.hideCouponLoading();
      Toast.makeText(this.activity, "领取失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onFailure(Call call, IOException e) {
      this.activity.runOnUiThread(() -> showClaimFailure(e));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      ResponseBody body = response.body();
      String bodyText;
      if (body != null) {
         // The body is read off the UI thread; a missing body becomes an empty string, which the
         // JSON parse rejects and reports as a parse error.
         bodyText = response.body().string();
      } else {
         bodyText = "";
      }

      this.activity.runOnUiThread(new ProductDetailResultRunnable(this, response, bodyText, 0));
   }
}
