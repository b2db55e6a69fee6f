/*
 * Handles the reply to the order precheck and decides whether the caller's next step may run. The
 * body is read once and logged before anything else. A non-2xx code, a network failure, an unknown
 * state or a parse error is posted to the main thread as a tagged ResponseDispatchRunnable, which
 * reaches the toast handlers through the static invoke methods. States 250 and 267 are posted as
 * OrderConfirmStepRunnable with their own tags. State 200 runs the stored onSuccess runnable
 * directly.
 */
package com.calsafen.app.ui.order;

import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Call;
import okhttp3.Callback;

import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

class OrderConfirmActivity$4 implements Callback {
    /**
     * May be null. A passing precheck then does nothing further.
     */
    final Runnable val$onSuccess;
    final OrderConfirmActivity orderActivity;

    public OrderConfirmActivity$4(OrderConfirmActivity orderConfirmActivity, Runnable runnable) {
        this.orderActivity = orderConfirmActivity;
        this.val$onSuccess = runnable;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderConfirmActivity", "performOrderPrecheck: 预检网络失败", e);
        this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, e, 16));
    }

    @Override
    public void onResponse(Call call, Response res) throws IOException {
        // The body is read up front, so the same text serves both the log and the JSON parse.
        // Error bodies are logged too.
        String str = "";
        ResponseBody responseBody = res.body();
        if (responseBody != null) {
            str = responseBody.string();
        }
        com.bumptech.glide.e_2.o("OrderConfirmActivity", "performOrderPrecheck: 预检响应=" + str);
        if (!res.isSuccessful()) {
            this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, res, 17));
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(str);
            // A missing state becomes -1 and falls through to the generic failure branch below.
            int state = jsonObject.optInt("state", -1);
            String msg = jsonObject.optString("msg", "");
            if (state == 200) {
                com.bumptech.glide.e_2.o("OrderConfirmActivity", "performOrderPrecheck: 预检通过");
                Runnable runnable = this.val$onSuccess;
                if (runnable != null) {
                    // Runs on the thread that delivered the response, not on the main thread. Any
                    // UI work inside onSuccess has to switch threads itself.
                    runnable.run();
                    return;
                }
                return;
            } else if (state == 250) {
                Log.w("OrderConfirmActivity", "performOrderPrecheck: 预检异常(250): " + msg);
                this.orderActivity.runOnUiThread(new OrderConfirmStepRunnable(this, 0));
            } else if (state == 267) {
                Log.w("OrderConfirmActivity", "performOrderPrecheck: 返回267，按异常处理");
                this.orderActivity.runOnUiThread(new OrderConfirmStepRunnable(this, 1));
            } else {
                Log.w("OrderConfirmActivity", "performOrderPrecheck: 预检失败: state=" + state + ", msg=" + msg);
                // Any other state, such as 500, shows the server's msg after the precheck prefix.
                this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, msg, 18));
            }
        } catch (Exception e) {
            Log.e("OrderConfirmActivity", "performOrderPrecheck: 解析异常", e);
            this.orderActivity.runOnUiThread(new ResponseDispatchRunnable(this, e, 19));
        }
    }

    /**
     * Static forwarders that let code outside this class reach the private toast handlers below.
     */
    public static void invokeHandlePrecheckFailure(OrderConfirmActivity$4 callback, IOException e) {
        callback.handlePrecheckFailure(e);
    }

    public static void invokeShowRequestError(OrderConfirmActivity$4 callback) {
        callback.showRequestError();
    }

    public static void invokeShowPrecheckError(OrderConfirmActivity$4 callback, String msg) {
        callback.showPrecheckError(msg);
    }

    public static void invokeShowPrecheckParseError(OrderConfirmActivity$4 callback, Exception exception) {
        callback.showPrecheckParseError(exception);
    }

    public static void invokeShowPrecheckHttpError(OrderConfirmActivity$4 callback, Response response) {
        callback.showPrecheckHttpError(response);
    }

    public static void invokeShowServerBusy(OrderConfirmActivity$4 callback) {
        callback.showServerBusy();
    }

    /**
     * These handlers only show toasts. None of them changes activity state or runs onSuccess.
     */
    private void showPrecheckHttpError(Response response) {
        Toast.makeText(this.orderActivity, "订单预检失败: HTTP " + response.code(), Toast.LENGTH_SHORT).show();
    }

    private void handlePrecheckFailure(IOException e) {
        Toast.makeText(this.orderActivity, "订单预检失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showServerBusy() {
        Toast.makeText(this.orderActivity, "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
    }

    private void showPrecheckError(String msg) {
        Toast.makeText(this.orderActivity, "订单预检失败: " + msg, Toast.LENGTH_SHORT).show();
    }

    private void showPrecheckParseError(Exception exception) {
        Toast.makeText(this.orderActivity, "订单预检解析异常: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    private void showRequestError() {
        Toast.makeText(this.orderActivity, "请求异常，请稍后重试", Toast.LENGTH_SHORT).show();
    }
}
