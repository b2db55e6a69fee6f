/*
 * Handles the HTTP reply to a request for an order's payment information and decides where the
 * user goes next. Every handled outcome of onFailure and onResponse first calls
 * activity.stopCheckOrderPayState() and then posts a runnable through runOnUiThread, so toasts and
 * activity launches happen only on the UI thread. Only state 200 with dealState 3 opens
 * PayActivity with the pending pay serial and amount. The private show helpers, reached by the
 * posted runnables through the static call methods, each toast a message, open OrderListActivity
 * with orderState "0" and finish the activity.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import util.AppLog;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;

import java.io.IOException;

import org.json.JSONObject;

class OrderConfirmActivity$7 implements Callback {
    /**
     * The screen whose pendingPaySn is read, whose check is stopped and which is finished or left
     * by every UI outcome.
     */
    final OrderConfirmActivity activity;

    public OrderConfirmActivity$7(OrderConfirmActivity activity) {
        this.activity = activity;
    }

    // Entry points used by the runnables posted to the UI thread.
    public static void callShowPayInfoHttpError(OrderConfirmActivity$7 callback, Response httpResponse) {
        callback.showPayInfoHttpError(httpResponse);
    }

    public static void callShowAbnormalStateToast(OrderConfirmActivity$7 callback) {
        callback.showAbnormalStateToast();
    }

    public static void callShowPayInfoErrorToast(OrderConfirmActivity$7 callback, String str) {
        callback.showPayInfoErrorToast(str);
    }

    public static void callShowStatusErrorToast(OrderConfirmActivity$7 callback) {
        callback.showStatusErrorToast();
    }

    public static void callShowParseErrorToast(OrderConfirmActivity$7 callback, Exception exc) {
        callback.showParseErrorToast(exc);
    }

    public static void callShowOrderProcessedToast(OrderConfirmActivity$7 callback) {
        callback.showOrderProcessedToast();
    }

    public static void callShowPayInfoRequestFailure(OrderConfirmActivity$7 callback, IOException iOException) {
        callback.showPayInfoRequestFailure(iOException);
    }

    private void showParseErrorToast(Exception exc) {
        // String concatenation turns a null exception message into the text "null" rather than
        // failing.
        Toast.makeText(activity, "解析支付信息异常: " + exc.getMessage(), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("orderState", "0");
        activity.startActivity(intent);
        activity.finish();
    }

    private void showAbnormalStateToast() {
        Toast.makeText(activity, "订单状态异常，请稍后查看", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("orderState", "0");
        activity.startActivity(intent);
        activity.finish();
    }

    private void showOrderProcessedToast() {
        Toast.makeText(activity, "订单已处理", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("orderState", "0");
        activity.startActivity(intent);
        activity.finish();
    }

    private void showPayInfoErrorToast(String str) {
        Toast.makeText(activity, "订单支付信息异常: " + str, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("orderState", "0");
        activity.startActivity(intent);
        activity.finish();
    }

    private void showStatusErrorToast() {
        Toast.makeText(activity, "订单状态异常，请稍后查看", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("orderState", "0");
        activity.startActivity(intent);
        activity.finish();
    }

    private void showPayInfoHttpError(Response httpResponse) {
        // The numeric status appears in the toast, for example "HTTP 500".
        Toast.makeText(activity, "获取支付信息失败: HTTP " + httpResponse.code(), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("orderState", "0");
        activity.startActivity(intent);
        activity.finish();
    }

    private void showPayInfoRequestFailure(IOException iOException) {
        Toast.makeText(activity, "获取支付信息失败: " + iOException.getMessage(), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra("orderState", "0");
        activity.startActivity(intent);
        activity.finish();
    }

    @Override // Callback
    public void onFailure(Call call, IOException iOException) {
        // A transport failure such as a timeout or refused connection arrives here instead of
        // onResponse.
        Log.e("OrderConfirmActivity", "获取订单支付信息失败", iOException);
        // Stopping the check before posting means nothing further is started while the UI runnable
        // is still queued.
        activity.stopCheckOrderPayState();
        activity.runOnUiThread(new ResponseDispatchRunnable(this, iOException, 27));
    }

    @Override // Callback
    public void onResponse(Call call, Response httpResponse) throws IOException {
        // isSuccessful covers codes 200 to 299, so a 404 or 500 takes this branch and the body is
        // never read.
        if (!httpResponse.isSuccessful()) {
            AppLog.appendAndLog(new StringBuilder("获取订单支付信息失败: HTTP "), httpResponse.code(), "OrderConfirmActivity");
            activity.stopCheckOrderPayState();
            activity.runOnUiThread(new ResponseDispatchRunnable(this, httpResponse, 24));
            return;
        }
        // The body is read once in full; an IOException here is outside the try, so it leaves
        // onResponse without stopping the check or posting any UI runnable.
        String string = httpResponse.body().string();
        AppLog.logJoined("订单支付信息响应: ", string, "OrderConfirmActivity");
        try {
            JSONObject jSONObject = new JSONObject(string);
            // A missing state gives -1 and a missing msg gives an empty string, so a reply without
            // state reaches the final else branch.
            int optInt = jSONObject.optInt("state", -1);
            String optString = jSONObject.optString("msg", "");
            JSONObject optJSONObject = jSONObject.optJSONObject("data");
            if (optJSONObject != null) {
                // Indented output with two spaces can throw a JSONException, in which case the
                // compact form is used instead.
                try {
                    e_2.o("OrderConfirmActivity", "订单支付信息 data=" + optJSONObject.toString(2));
                } catch (Exception e) {
                    e_2.o("OrderConfirmActivity", "订单支付信息 data=" + optJSONObject.toString());
                }
            } else {
                e_2.o("OrderConfirmActivity", "订单支付信息 data=null");
            }
            e_2.o("OrderConfirmActivity", "解析订单支付信息响应: state=" + optInt + ", msg=" + optString);
            // State 200 with no data object skips this block, and because 200 is neither 250 nor
            // 267 it ends in the final else branch.
            if (optInt == 200 && optJSONObject != null) {
                // A missing dealState gives -1, which is handled like any value other than 3.
                int i = optJSONObject.optInt("dealState", -1);
                e_2.o("OrderConfirmActivity", "订单支付状态: dealState=" + i);
                if (i == 3) {
                    Log.i("OrderConfirmActivity", "订单状态已就绪，可以跳转到支付页: paySn=" + activity.pendingPaySn);
                    activity.stopCheckOrderPayState();
                    // A missing needPay gives 0.0, which is still passed on as orderAmount.
                    double optDouble = optJSONObject.optDouble("needPay", 0.0d);
                    // pendingPaySn is read when the runnable runs on the UI thread, not when the
                    // reply was parsed; optDouble is captured as it stands now.
                    activity.runOnUiThread(() -> {
                        Intent intent = new Intent(activity, PayActivity.class);
                        intent.putExtra("paySn", activity.pendingPaySn);
                        intent.putExtra("orderAmount", optDouble);
                        activity.startActivity(intent);
                        activity.finish();
                    });
                    return;
                }
                // Any dealState other than 3, for example 1 or -1, lands here.
                Log.w("OrderConfirmActivity", "订单状态异常: dealState=" + i);
                activity.stopCheckOrderPayState();
                activity.runOnUiThread(new OrderConfirmFlowRunnable(this, 0));
                return;
            }
            // For state 250 the server's msg is handed to the runnable, so it can appear in the
            // toast text.
            if (optInt == 250) {
                Log.w("OrderConfirmActivity", "订单支付信息异常: state=250, msg=" + optString);
                activity.stopCheckOrderPayState();
                activity.runOnUiThread(new ResponseDispatchRunnable(this, optString, 25));
                return;
            }
            // The log treats 267 as success, yet the code still stops the check and posts the flow
            // runnable rather than opening PayActivity.
            if (optInt == 267) {
                Log.w("OrderConfirmActivity", "订单支付信息返回267，小程序中视为成功");
                activity.stopCheckOrderPayState();
                activity.runOnUiThread(new OrderConfirmFlowRunnable(this, 1));
            } else {
                // Every state that is not 200 with data, 250 or 267, for example 500 or -1,
                // arrives here.
                e_2.o("OrderConfirmActivity", "订单支付信息未就绪: state=" + optInt + ", msg=" + optString);
                activity.stopCheckOrderPayState();
                activity.runOnUiThread(new OrderConfirmFlowRunnable(this, 2));
            }
        } catch (Exception e2) {
            Log.e("OrderConfirmActivity", "解析订单支付信息响应异常", e2);
            activity.stopCheckOrderPayState();
            activity.runOnUiThread(new ResponseDispatchRunnable(this, e2, 26));
        }
    }
}
