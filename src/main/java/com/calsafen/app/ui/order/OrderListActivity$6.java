/*
 * Handles the reply to an order-list refresh request. On a network thread it parses the JSON into
 * OrderListActivity.OrderItem objects, then hands every outcome to a task posted with
 * runOnUiThread, which reaches the private handlers through the static call methods. Each handler
 * works on the activity's shared orderList, adapter and swipeRefreshLayout. Each one stops the
 * refresh indicator when that view exists, then runs the Runnable given at construction, so the
 * caller hears that the refresh ended whichever path was taken.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 刷新订单列表回调
 */
class OrderListActivity$6 implements Callback {
   /**
    * The activity whose list, adapter and refresh view the handlers change; it also supplies
    * runOnUiThread for leaving the network thread.
    */
   final OrderListActivity outer;
   /**
    * Run last by every handler, on success and on each error path; the handlers call it without a
    * null check, so it must not be null.
    */
   final Runnable callback;

   public OrderListActivity$6(OrderListActivity activity, Runnable runnable) {
      this.outer = activity;
      this.callback = runnable;
   }

   // 供主线程任务调用的入口
   public static void callApplyOrderList(OrderListActivity$6 task, ArrayList orders, Runnable callback) {
      task.applyOrderList(orders, callback);
   }

   public static void callShowRefreshServerError(OrderListActivity$6 task, JSONObject response, Runnable callback) {
      task.showRefreshServerError(response, callback);
   }

   public static void callShowParseError(OrderListActivity$6 task, Exception e, Runnable callback) {
      task.showParseError(e, callback);
   }

   public static void callResetOrderList(OrderListActivity$6 task, Runnable callback) {
      task.resetOrderList(callback);
   }

   public static void callShowRefreshError(OrderListActivity$6 task, IOException e, Runnable callback) {
      task.showRefreshError(e, callback);
   }

   @Override
   public void onFailure(Call call, IOException e) {
      Log.e("OrderListActivity", "刷新订单列表失败", e);
      // OkHttp calls this on a background thread, so the toast and view updates are posted to the
      // main thread rather than done here.
      this.outer
            .runOnUiThread(
                  new CallbackValueRunnable(this, (Object) e, this.callback, 2));
   }

   @Override
   public void onResponse(Call call, Response response) throws IOException {
      // The body is read before the try block. An IOException while reading it is handled like a
      // network failure instead of being shown as a parse error.
      String responseBody;
      try {
         responseBody = response.body().string();
      } catch (IOException e) {
         onFailure(call, e);
         return;
      }
      try {
         JSONObject jsonResponse = new JSONObject(responseBody);
         // A missing or non-numeric state yields -1, which is not 200, so such a reply is handled
         // like any other non-200 state.
         int state = jsonResponse.optInt("state", -1);

         if (state == 200) {
            JSONObject data = jsonResponse.optJSONObject("data");
            // A 200 reply without a data object posts a separate task and builds no orders at all.
            if (data != null) {
               JSONArray orderList = data.optJSONArray("list");
               java.util.ArrayList<OrderListActivity.OrderItem> orders = new java.util.ArrayList<>();

               // An absent list still posts a result, just an empty orders list.
               if (orderList != null) {
                  for (int i = 0; i < orderList.length(); i++) {
                     // getJSONObject throws if an element is not an object; the catch below then
                     // drops every order parsed so far and posts the exception instead.
                     JSONObject orderJson = orderList.getJSONObject(i);
                     OrderListActivity.OrderItem order = new OrderListActivity.OrderItem();
                     // Absent keys do not throw: optString gives an empty string, optInt gives 0
                     // and optDouble gives NaN, so a sparse order still becomes an item.
                     order.orderSn = orderJson.optString("orderSn");
                     order.parentSn = orderJson.optString("parentSn");
                     order.storeName = orderJson.optString("storeName");
                     order.orderState = orderJson.optInt("orderState");
                     order.orderAmount = orderJson.optDouble("orderAmount");
                     order.orderStateValue = orderJson.optString("orderStateValue");
                     order.createTime = orderJson.optString("createTime");
                     order.receiverName = orderJson.optString("receiverName");
                     order.receiverAddress = orderJson.optString("receiverAddress");
                     order.receiverMobile = orderJson.optString("receiverMobile");

                     // Only the first product feeds the product fields; for an order with three
                     // products the second and third are ignored, and with none the product fields
                     // are not assigned.
                     JSONArray products = orderJson.optJSONArray("orderProductListVOList");
                     if (products != null && products.length() > 0) {
                        JSONObject firstProduct = products.getJSONObject(0);
                        order.productName = firstProduct.optString("goodsName");
                        order.productImage = firstProduct.optString("productImage");
                        order.productNum = firstProduct.optInt("productNum");
                        order.productShowPrice = firstProduct.optDouble("productShowPrice");
                        order.productSpec = firstProduct.optString("specValues");
                     }

                     orders.add(order);
                  }
               }

               this.outer
                     .runOnUiThread(
                           new CallbackValueRunnable(this, (Object) orders, this.callback, 3));
            } else {
               this.outer.runOnUiThread(new OrderDispatchTask((Object) this, 5, (Object) this.callback));
            }
         } else {
            this.outer.runOnUiThread(
                  new CallbackValueRunnable(this, (Object) jsonResponse, this.callback, 4));
         }
      } catch (Exception e) {
         // Catches errors from the whole parse, including a body that is not JSON at all, so no
         // partial list is ever posted.
         Log.e("OrderListActivity", "解析订单列表响应失败", e);
         this.outer.runOnUiThread(
               new CallbackValueRunnable(this, (Object) e, this.callback, 5));
      }
   }

    /**
     * The exception message follows the fixed prefix; a null message is shown as the text null by
     * string concatenation.
     */
    private void showRefreshError(IOException e, Runnable callback) {
      android.widget.Toast.makeText(this.outer, "刷新订单列表失败: " + e.getMessage(),
            android.widget.Toast.LENGTH_SHORT).show();
      // The refresh layout may be null, so every handler checks before stopping the indicator.
      if (this.outer.swipeRefreshLayout != null) {
         this.outer.swipeRefreshLayout.setRefreshing(false);
      }
      callback.run();
    }

    private void applyOrderList(List orders, Runnable callback) {
      // Clearing before addAll replaces the shown orders instead of appending to them, and
      // notifyDataSetChanged redraws the whole list.
      this.outer.orderList.clear();
      this.outer.orderList.addAll(orders);
      this.outer.adapter.notifyDataSetChanged();
      if (this.outer.swipeRefreshLayout != null) {
         this.outer.swipeRefreshLayout.setRefreshing(false);
      }
      callback.run();
    }

    private void resetOrderList(Runnable callback) {
      // Empties the shown list and redraws it without adding any orders.
      this.outer.orderList.clear();
      this.outer.adapter.notifyDataSetChanged();
      if (this.outer.swipeRefreshLayout != null) {
         this.outer.swipeRefreshLayout.setRefreshing(false);
      }
      callback.run();
    }

    private void showRefreshServerError(JSONObject response, Runnable callback) {
      // optString gives an empty string when msg is absent, so the toast then shows only the
      // prefix.
      String message = response.optString("msg");
      android.widget.Toast.makeText(this.outer, "刷新订单列表失败: " + message,
            android.widget.Toast.LENGTH_SHORT).show();
      if (this.outer.swipeRefreshLayout != null) {
         this.outer.swipeRefreshLayout.setRefreshing(false);
      }
      callback.run();
    }

    private void showParseError(Exception e, Runnable callback) {
      // The prefix differs from the network-error one, which tells a malformed reply apart from a
      // failed request.
      android.widget.Toast.makeText(this.outer, "解析订单列表失败: " + e.getMessage(),
            android.widget.Toast.LENGTH_SHORT).show();
      if (this.outer.swipeRefreshLayout != null) {
         this.outer.swipeRefreshLayout.setRefreshing(false);
      }
      callback.run();
    }
}
