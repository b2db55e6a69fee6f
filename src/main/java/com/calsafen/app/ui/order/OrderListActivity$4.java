/*
 * Handles the reply to a request for cancellation reasons for the order held in val$item.
 * onResponse rejects non-2xx HTTP codes, then accepts only state 200 with a data array, building
 * CancelReason objects from reasonId and content. Results and errors are posted through
 * runOnUiThread to Runnable classes that reach the private methods via the static invoke
 * forwarders. The success path ends in showCancelReasonDialog for the same item.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 取消订单原因回调
 */
class OrderListActivity$4 implements Callback {
    /**
     * The order being cancelled, passed on unchanged with the reasons once they arrive.
     */
    final OrderListActivity.OrderItem val$item;
    final OrderListActivity this$0;

    public OrderListActivity$4(OrderListActivity activity, OrderListActivity.OrderItem item) {
        this.this$0 = activity;
        this.val$item = item;
    }

    // 供主线程 Runnable 调用的转发方法
    public static void invokeReasonMessageError(OrderListActivity$4 callback, String message) {
        callback.showReasonMessageError(message);
    }

    public static void invokeResponseCodeError(OrderListActivity$4 callback, Response response) {
        callback.showResponseCodeError(response);
    }

    public static void invokeEmptyReasons(OrderListActivity$4 callback) {
        callback.showEmptyReasons();
    }

    public static void invokeReasonParseError(OrderListActivity$4 callback, Exception exception) {
        callback.showReasonParseError(exception);
    }

    public static void invokeApplyReasons(OrderListActivity$4 callback, OrderListActivity.OrderItem item, ArrayList<OrderListActivity.CancelReason> cancelReasons) {
        callback.applyReasons(item, cancelReasons);
    }

    public static void invokeReasonFailure(OrderListActivity$4 callback, IOException exception) {
        callback.showReasonFailure(exception);
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Log.e("OrderListActivity", "获取取消原因列表失败", exception);
        this.this$0.runOnUiThread(new OrderDispatchTask(this, 1, exception));
    }

    private void showReasonFailure(IOException exception) {
        Toast.makeText(this.this$0, "获取取消原因失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showResponseCodeError(Response response) {
        Toast.makeText(this.this$0, "获取取消原因失败: " + response.code(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read before the status check, so it is consumed once and is available with
        // the code for the formatted message below, even on an HTTP error.
        String responseBody = response.body().string();
        Object[] responseLogArgs = new Object[]{response.code(), responseBody};
        com.bumptech.glide.e_2.o("OrderListActivity", String.format("获取取消原因列表响应: code=%d, body=%s", responseLogArgs));

        // isSuccessful covers HTTP 2xx only. Other codes skip JSON parsing, and the Response
        // itself is handed on so its code can be shown.
        if (!response.isSuccessful()) {
            this.this$0.runOnUiThread(new ResponseDispatchRunnable(this, response, 28));
            return;
        }

        try {
            JSONObject jsonResponse = new JSONObject(responseBody);
            int responseState = jsonResponse.optInt("state", -1);
            String responseMessage = jsonResponse.optString("msg", "");

            Object[] parseLogArgs = new Object[]{responseState, responseMessage};
            com.bumptech.glide.e_2.o("OrderListActivity", String.format("获取取消原因列表响应解析: state=%d, msg=%s", parseLogArgs));

            if (responseState == 200) {
                JSONArray reasonsArray = jsonResponse.optJSONArray("data");
                // A missing data field, or one that isn't an array, reports an empty list. An
                // array of length 0, however, still reaches applyReasons with no reasons.
                if (reasonsArray != null) {
                    ArrayList<OrderListActivity.CancelReason> cancelReasons = new ArrayList<>();
                    for (int i = 0; i < reasonsArray.length(); i++) {
                        // A non-object entry throws and drops every reason through the catch
                        // below. A missing reasonId becomes 0 and a missing content becomes an
                        // empty string.
                        JSONObject reasonObj = reasonsArray.getJSONObject(i);
                        OrderListActivity.CancelReason reason = new OrderListActivity.CancelReason(
                            reasonObj.optInt("reasonId"),
                            reasonObj.optString("content")
                        );
                        cancelReasons.add(reason);
                    }
                    this.this$0.runOnUiThread(new CallbackValueRunnable(this, this.val$item, cancelReasons, 1));
                } else {
                    this.this$0.runOnUiThread(new ActivityActionRunnable(3, this));
                }
            } else {
                // Any state other than 200 shows the server's msg, which may be an empty string.
                this.this$0.runOnUiThread(new ResponseDispatchRunnable(this, responseMessage, 29));
            }
        } catch (Exception e) {
            Log.e("OrderListActivity", "解析取消原因列表响应失败", e);
            this.this$0.runOnUiThread(new OrderDispatchTask(this, 0, e));
        }
    }

    private void applyReasons(OrderListActivity.OrderItem item, List<OrderListActivity.CancelReason> cancelReasons) {
        // Reached only after a state-200 response with a data array; the item is the one captured
        // in the constructor.
        this.this$0.showCancelReasonDialog(item, cancelReasons);
    }

    private void showEmptyReasons() {
        Toast.makeText(this.this$0, "获取取消原因列表为空", Toast.LENGTH_SHORT).show();
    }

    private void showReasonMessageError(String message) {
        Toast.makeText(this.this$0, "获取取消原因失败: " + message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理解析异常
     */
    private void showReasonParseError(Exception exception) {
        Toast.makeText(this.this$0, "解析取消原因失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
