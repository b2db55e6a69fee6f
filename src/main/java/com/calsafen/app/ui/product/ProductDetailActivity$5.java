package com.calsafen.app.ui.product;

import app.holder.Call2;
import app.holder.Callback2;
import app.holder.HttpResponse;
import app.holder.ResponseBody;

import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Callback for claiming a coupon; a success reloads the coupon list.
 */
class ProductDetailActivity$5 implements Callback2 {
   final ProductDetailActivity activity;

   public ProductDetailActivity$5(ProductDetailActivity activity) {
      this.activity = activity;
   }

   private void handleClaimResponse(HttpResponse response, String bodyText) {
      ProductDetailActivity.hideLoading(this.activity);
      if (response.isSuccessful()) {
         try {
            JSONObject json = new JSONObject(bodyText);
            if (json.optInt("state") == 200) {
               Toast.makeText(this.activity, "领取成功", 0).show();
               // Reloading refreshes the list and its received state after the claim.
               ProductDetailActivity.loadCoupons(this.activity);
               return;
            }

            String message = json.optString("msg", "领取失败");
            Toast.makeText(this.activity, message, 0).show();
            return;
         } catch (Exception e) {
            Toast.makeText(this.activity, "解析数据失败", 0).show();
            return;
         }
      } else {
         Toast.makeText(this.activity, "领取失败: " + response.code, 0).show();
      }
   }

   private void showClaimFailure(IOException e) {
      ProductDetailActivity.hideLoading(this.activity);
      Toast.makeText(this.activity, "领取失败: " + e.getMessage(), 0).show();
   }

   @Override
   public void onFailure(Call2 call, IOException e) {
      this.activity.runOnUiThread(() -> showClaimFailure(e));
   }

   @Override
   public void onResponse(Call2 call, HttpResponse response) throws IOException {
      ResponseBody body = response.body;
      String bodyText;
      if (body != null) {
         // The body is read off the UI thread; a missing body becomes an empty string, which the
         // JSON parse rejects and reports as a parse error.
         bodyText = response.body.string();
      } else {
         bodyText = "";
      }

      this.activity.runOnUiThread(() -> handleClaimResponse(response, bodyText));
   }
}
