/*
 * Reloads the product detail while a progress dialog is shown. onResponse reads and parses the
 * body on the callback thread and takes the status from "state" or "code". It posts a
 * ProductDetailResultRunnable with selector 2 and the detail for status 200, or selector 3 with a
 * message otherwise. Any exception posts showParseFailure, and onFailure posts selector 4. The
 * dialog given at construction is passed to every outcome, and each of applyProductDetail,
 * showMessageAndDismiss, showNetworkFailure and showParseFailure dismisses it. applyProductDetail
 * stores the detail in activity.productDetail and binds it through dispatchUpdateUI.
 */
package com.calsafen.app.ui.product;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calsafen.app.model.ProductDetail;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;

/**
 * Callback for reloading the detail behind a progress dialog; every outcome dismisses that dialog.
 */
class SpecSwitchCallback implements Callback {
   final ProductDetailActivity activity;
   /**
    * The dialog shown during the reload. It is final, so every posted outcome dismisses the same
    * instance.
    */
   final AlertDialog progressDialog;

   public SpecSwitchCallback(ProductDetailActivity activity, AlertDialog progressDialog) {
      this.activity = activity;
      this.progressDialog = progressDialog;
   }

   void applyProductDetail(ProductDetail detail, AlertDialog dialog) {
      try {
         // Stored before binding, so the new detail stays in place even when dispatchUpdateUI
         // throws.
         this.activity.productDetail = detail;
         ProductDetailActivity host = this.activity;
         ProductDetailActivity.dispatchUpdateUI(host, host.productDetail);
      } catch (Exception e) {
         Log.e("ProductDetailActivity", "更新界面失败", e);
         Toast.makeText(this.activity, "更新商品信息失败", Toast.LENGTH_SHORT).show();
      } finally {
         // In finally so the progress dialog closes even when binding throws.
         dialog.dismiss();
      }
   }

   void showMessageAndDismiss(AlertDialog dialog, String message) {
      // Dismisses before the toast, while applyProductDetail dismisses last, in its finally block.
      dialog.dismiss();
      Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
   }

   void showNetworkFailure(AlertDialog dialog, IOException e) {
      dialog.dismiss();
      Toast.makeText(this.activity, "网络请求失败", Toast.LENGTH_SHORT).show();
      // The exception is only logged. The toast text is fixed.
      Log.e("ProductDetailActivity", "网络请求失败", e);
   }

   void showParseFailure(AlertDialog dialog) {
      dialog.dismiss();
      Toast.makeText(this.activity, "解析响应失败", Toast.LENGTH_SHORT).show();
   }

   @Override
   public void onFailure(Call call, IOException e) {
      ProductDetailActivity host = this.activity;
      // Hands over the dialog and the exception with selector 4.
      host.runOnUiThread(new ProductDetailResultRunnable(this, this.progressDialog, e, 4));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      try {
         // HTTP status is not checked; non-2xx replies are judged only by their JSON body, and a
         // null body or non-JSON reply goes to the catch.
         String bodyText = response.body().string();
         e_2.o("ProductDetailActivity", "商品详情响应: " + bodyText);
         JsonObject root = JsonParser.parseString(bodyText).getAsJsonObject();
         // The status comes from "state", or from "code" when "state" is absent
         int status;
         if (root.has("state")) {
            status = root.get("state").getAsInt();
         } else {
            // If neither field exists, get returns null and getAsInt throws, which is reported as
            // a parse failure.
            status = root.get("code").getAsInt();
         }

         if (status == 200) {
            // A missing "data" makes root null, and fromJson then yields null, which is stored and
            // bound as is.
            root = root.getAsJsonObject("data");
            ProductDetail detail = new Gson().fromJson(root, ProductDetail.class);
            ProductDetailActivity host = this.activity;
            // The detail, which may be null, and the dialog are passed with selector 2.
            host.runOnUiThread(new ProductDetailResultRunnable(this, detail, this.progressDialog, 2));
         } else {
            String message;
            if (root.has("message")) {
               // For example, {"code":401,"message":"x"} posts x with selector 3. Without
               // "message", the fixed "请求失败" text is used.
               message = root.get("message").getAsString();
            } else {
               message = "请求失败";
            }

            ProductDetailActivity host = this.activity;
            host.runOnUiThread(new ProductDetailResultRunnable(this, this.progressDialog, message, 3));
         }
      } catch (Exception e) {
         Log.e("ProductDetailActivity", "解析响应失败", e);
         ProductDetailActivity host = this.activity;
         // Every failure in reading, parsing or looking up the status ends here, and the dialog is
         // dismissed through showParseFailure.
         host.runOnUiThread(() -> showParseFailure(this.progressDialog));
      }

   }
}
