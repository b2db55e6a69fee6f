/*
 * OkHttp callback for the cancel-order request. The body is read and parsed on the network thread.
 * On success it posts a lambda that shows a toast and asks the activity to reload the order.
 * Network, server and parse failures go to OrderDetailCallbackRunnable, each with a separate
 * selector number. The static OrderDetailActivity helpers receive the activity as an argument
 * rather than being called on it.
 */
package com.calsafen.app.ui.order.detail;

import util.AppLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the cancel response. On state 200 the detail is reloaded so the UI shows the new state.
 */
class OrderCancelCallback implements Callback {
    final OrderDetailActivity activity;

    public OrderCancelCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderDetailActivity", "取消订单失败", e);
        activity.runOnUiThread(new OrderDetailCallbackRunnable(this, e, 8));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The HTTP status is not checked. A non-JSON error body ends in the parse-error toast.
        String responseBody = response.body().string();
        AppLog.logInfo("取消订单: responseBody=", responseBody, "OrderDetailActivity");

        try {
            JSONObject jsonResponse = new JSONObject(responseBody);
            // A missing state reads as 0, never 200, so it falls into the server-error branch.
            int state = jsonResponse.optInt("state");
            if (state == 200) {
                // parentSn is read from the activity on the network thread, only for this log
                // line.
                e_2.o("OrderDetailActivity", "取消订单成功: parentSn=" + OrderDetailActivity.getParentSn(activity));
                activity.runOnUiThread(() -> {
                    Toast.makeText(activity, "订单取消成功", Toast.LENGTH_SHORT).show();
                    OrderDetailActivity.refreshOrder(activity);
                });
            } else {
                Log.e("OrderDetailActivity", "取消订单失败: state!= 200, full response: " + responseBody);
                // The whole parsed reply is passed along so the UI side can pick out msg.
                activity.runOnUiThread(new OrderDetailCallbackRunnable(this, jsonResponse, 6));
            }
        } catch (JSONException e) {
            Log.e("OrderDetailActivity", "解析取消订单响应失败", e);
            activity.runOnUiThread(new OrderDetailCallbackRunnable(this, e, 7));
        }
    }

    void showNetworkError(IOException e) {
        Toast.makeText(activity, "网络请求失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void showServerError(JSONObject jsonResponse) {
        // Shows the server's msg, or the fixed cancel-failed text when msg is absent.
        String msg = jsonResponse.optString("msg", "订单取消失败");
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    void showParseError(JSONException e) {
        Toast.makeText(activity, "数据解析错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
