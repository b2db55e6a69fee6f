/*
 * OkHttp callback for the confirm-receipt request. Network failures, non-2xx statuses and
 * unparseable bodies are each handed to OrderDetailCallbackRunnable with its own selector number.
 * A parsed reply is handled in a lambda on the UI thread. That lambda either shows the server
 * message and jumps to the order list, or shows the failure message and stays. The code and the
 * body are both read before any branching, so the body is consumed once and is logged even on HTTP
 * errors.
 */
package com.calsafen.app.ui.order.detail;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.calsafen.app.ui.order.OrderListActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the confirm-receipt response. The HTTP status is checked before the JSON.
 */
class ConfirmReceiptCallback implements Callback {
    final OrderDetailActivity activity;

    public ConfirmReceiptCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderDetailActivity", "确认收货请求失败", e);
        activity.runOnUiThread(new OrderDetailCallbackRunnable(this, e, 11));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Kept as final locals so the log call and the later code can use them after the body is
        // consumed.
        final int responseCode = response.code();
        final String responseText = response.body().string();
        e_2.o("OrderDetailActivity", String.format("确认收货响应: code=%d, body=%s", responseCode, responseText));

        // isSuccessful covers codes 200 to 299. Any other status skips JSON parsing and goes
        // straight to the HTTP-error path.
        if (!response.isSuccessful()) {
            activity.runOnUiThread(new OrderDetailCallbackRunnable(this, response, 9));
            return;
        }

        try {
            JSONObject responseJson = new JSONObject(responseText);
            // A missing state reads as -1 and is treated as failure.
            int state = responseJson.optInt("state", -1);
            // An empty default lets each branch substitute its own text with a single isEmpty
            // check.
            String msg = responseJson.optString("msg", "");
            e_2.o("OrderDetailActivity", String.format("确认收货响应解析: state=%d, msg=%s", state, msg));

            // state and msg are effectively final, which capture by this lambda requires.
            activity.runOnUiThread(() -> {
                if (state == 200) {
                    String successMsg = msg;
                    if (successMsg.isEmpty()) {
                        successMsg = "操作成功";
                    }
                    Toast.makeText(activity, successMsg, Toast.LENGTH_SHORT).show();
                    // On success, returns to the order list, filtered to "30", reusing an existing
                    // instance through CLEAR_TOP|SINGLE_TOP, then closes this screen.
                    Intent intent = new Intent(activity, OrderListActivity.class);
                    intent.putExtra("orderState", "30");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                    // Finishing the detail screen means Back from the list does not return to the
                    // confirmed order.
                    activity.finish();
                    e_2.o("OrderDetailActivity", "确认收货成功，已跳转到我的订单待收货页面");
                } else {
                    String errorMsg = msg;
                    if (errorMsg.isEmpty()) {
                        errorMsg = "确认收货失败";
                    }
                    Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show();
                    // For example, state 500 with no msg toasts and logs the default
                    // confirm-failed text.
                    Log.w("OrderDetailActivity", "确认收货失败: " + errorMsg);
                }
            });

        } catch (JSONException e) {
            Log.e("OrderDetailActivity", "解析确认收货响应失败", e);
            activity.runOnUiThread(new OrderDetailCallbackRunnable(this, e, 10));
        }
    }

    void showNetworkError(IOException e) {
        Toast.makeText(activity, "确认收货失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void showHttpError(Response response) {
        // Shows only the numeric status, such as HTTP 502. The body is logged earlier but not
        // displayed.
        Toast.makeText(activity, "确认收货失败: HTTP " + response.code(), Toast.LENGTH_SHORT).show();
    }

    void showParseError(JSONException e) {
        Toast.makeText(activity, "确认收货异常: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
