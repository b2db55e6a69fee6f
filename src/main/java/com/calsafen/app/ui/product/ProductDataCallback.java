/*
 * Loads the full product detail. On the callback thread, onResponse passes the status, headers and
 * body to e_2.o. It then parses the body with Gson into a ProductDetail, stores it in
 * activity.productDetail and finally posts a ProductTaskRunnable with selector 1. updateUi binds
 * whatever detail is stored through dispatchUpdateUI. Network failures, parse failures and non-2xx
 * replies each take their own toast path. A non-2xx reply goes through a
 * ProductDetailResultRunnable with selector 1 that carries the error body text.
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

import java.io.IOException;

/**
 * Callback for the product detail request; parsing and logging happen on the callback thread, and
 * only the binding step runs on the UI thread.
 */
class ProductDataCallback implements Callback {
   /**
    * The host that receives productDetail and is used for every toast and UI post.
    */
   final ProductDetailActivity activity;

   public ProductDataCallback(ProductDetailActivity activity) {
      this.activity = activity;
   }

   void showNetworkError(IOException e) {
      // If the exception has no message, the text ends in "null".
      Toast.makeText(this.activity, "加载失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
   }

   void showParseError(Exception e) {
      Toast.makeText(this.activity, "数据解析错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
   }

   /**
    * Calls isEmpty on bodyText, so it needs a non-null string. onResponse's error path starts from
    * "" and only replaces it with a body it managed to read.
    */
   void showServerError(Response response, String bodyText) {
      StringBuilder builder = new StringBuilder();
      builder.append("服务器响应错误：").append(response.code());
      // An empty body adds nothing, giving for example "服务器响应错误：500" rather than a trailing
      // separator.
      builder.append(bodyText.isEmpty() ? "" : " - ".concat(bodyText));
      String message = builder.toString();
      Toast.makeText(this.activity, message, Toast.LENGTH_SHORT).show();
   }

   /**
    * Binding errors are caught here on the UI thread so a malformed detail shows a toast instead
    * of crashing.
    */
   void updateUi() {
      try {
         ProductDetailActivity host = this.activity;
         // Reads host.productDetail when it runs, not a captured copy, so it binds the latest
         // stored detail.
         ProductDetailActivity.dispatchUpdateUI(host, host.productDetail);
      } catch (Exception e) {
         Log.e("ProductDetailActivity", "更新UI失败", e);
         Toast.makeText(this.activity, "解析数据错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
      }

   }

   @Override
   public void onFailure(Call call, IOException e) {
      this.activity.runOnUiThread(() -> showNetworkError(e));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      e_2.o("ProductDetailActivity", "加载商品详情 - 响应状态码: " + response.code());
      e_2.o("ProductDetailActivity", "加载商品详情 - 响应头: " + response.headers());
      // Only 2xx replies are parsed. Other statuses go to the error-body branch at the end.
      if (response.isSuccessful()) {
         try {
            // Unlike the other callbacks, a null body is not guarded here; the resulting exception
            // is caught below and shown as a parse error.
            String bodyText = response.body().string();
            e_2.o("ProductDetailActivity", "加载商品详情 - 响应数据: " + bodyText);

            Object value;
            JsonObject root;
            // Only logs the recommendation list; a failure here does not stop the detail parsing below
            try {
               // Parses the body a second time for the detail below, so a malformed body is only
               // logged here and then fails again in the outer catch.
               root = JsonParser.parseString(bodyText).getAsJsonObject();
               if (root.has("data")) {
                  JsonObject data = root.getAsJsonObject("data");
                  if (data.has("recommendList")) {
                     StringBuilder recommendText = new StringBuilder();
                     recommendText.append("店铺推荐数据 - 推荐商品列表: ");
                     value = data.get("recommendList");
                     recommendText.append(value.toString());
                     e_2.o("ProductDetailActivity", recommendText.toString());
                  } else {
                     e_2.o("ProductDetailActivity", "店铺推荐数据 - 响应中未找到recommendList字段");
                  }
               } else {
                  e_2.o("ProductDetailActivity", "店铺推荐数据 - 响应中未找到data字段");
               }
            } catch (Exception e) {
               Log.e("ProductDetailActivity", "解析店铺推荐数据失败", e);
            }

            // A new Gson is built for each response, so no parser state carries over between
            // calls.
            Gson gson = new Gson();
            root = JsonParser.parseString(bodyText).getAsJsonObject();
            // Accepts both a wrapped reply with a non-null "data" object and a bare detail object
            // at the root; a null "data" falls back to the root.
            if (root.has("data") && !root.get("data").isJsonNull()) {
               e_2.o("ProductDetailActivity", "使用标准API格式解析数据");
               // The detail is stored from the callback thread before updateUi posts, so the UI
               // thread reads it after this assignment.
               this.activity.productDetail = gson.fromJson(root.get("data"), ProductDetail.class);
            } else {
               e_2.o("ProductDetailActivity", "使用根对象作为数据");
               this.activity.productDetail = gson.fromJson(root, ProductDetail.class);
            }

            StringBuilder builder = new StringBuilder();
            builder.append("商品数据 - 商品名称: ");
            ProductDetail detail;
            // Each log value checks the stored detail for null because Gson may produce null
            // fields, and the log must not throw before updateUi is posted.
            if (this.activity.productDetail != null) {
               detail = this.activity.productDetail;
               // value holds either a getter result or the text "null", so one builder append
               // covers both cases.
               value = detail.getGoodsName();
            } else {
               value = "null";
            }

            builder.append(value);
            e_2.o("ProductDetailActivity", builder.toString());
            builder = new StringBuilder();
            builder.append("商品数据 - 商品ID: ");
            if (this.activity.productDetail != null) {
               detail = this.activity.productDetail;
               value = detail.getGoodsId();
            } else {
               value = "null";
            }

            builder.append(value);
            e_2.o("ProductDetailActivity", builder.toString());
            builder = new StringBuilder();
            builder.append("商品数据 - 店铺ID: ");
            // The store ID needs both the detail and its store info to be non-null. If either is
            // missing, "null" is appended.
            if (this.activity.productDetail != null && this.activity.productDetail.getStoreInf() != null) {
               builder.append(this.activity.productDetail.getStoreInf().getStoreId());
            } else {
               builder.append("null");
            }

            e_2.o("ProductDetailActivity", builder.toString());
            // The price and stock lines are skipped entirely when there is no default product.
            if (this.activity.productDetail != null && this.activity.productDetail.getDefaultProduct() != null) {
               builder = new StringBuilder();
               builder.append("商品数据 - 默认产品价格: ");
               builder.append(this.activity.productDetail.getDefaultProduct().getProductPrice());
               e_2.o("ProductDetailActivity", builder.toString());
               builder = new StringBuilder();
               builder.append("商品数据 - 默认产品库存: ");
               builder.append(this.activity.productDetail.getDefaultProduct().getProductStock());
               e_2.o("ProductDetailActivity", builder.toString());
            }

            // Posted only after productDetail is assigned and every value has gone to e_2.o, with
            // selector 1.
            this.activity.runOnUiThread(new ProductTaskRunnable(1, this));
         } catch (Exception e) {
            Log.e("ProductDetailActivity", "解析商品详情失败", e);
            // Covers a failed body read, invalid JSON, a non-object root and Gson mapping errors.
            // If the failure comes before the assignment, the activity keeps its previous
            // productDetail.
            this.activity.runOnUiThread(() -> showParseError(e));
         }
      } else {
         // The error body is read only for logging and the toast; a read failure leaves it empty
         // so the toast shows just the status code.
         String errorBody = "";
         if (response.body() != null) {
            try {
               errorBody = response.body().string();
               StringBuilder errorText = new StringBuilder();
               errorText.append("加载商品详情 - 错误响应体: ");
               errorText.append(errorBody);
               Log.e("ProductDetailActivity", errorText.toString());
            } catch (Exception e) {
               Log.e("ProductDetailActivity", "读取错误响应体失败", e);
            }
         }

         String shownBody = errorBody;
         // Passes the response and the body text with selector 1. The text is empty when there was
         // no body or it could not be read.
         this.activity.runOnUiThread(new ProductDetailResultRunnable(this, response, shownBody, 1));
      }
   }
}
