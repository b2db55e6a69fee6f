/*
 * OkHttp callback that loads the order detail. It parses the body off the main thread. On state
 * 200 it extracts the data object and posts it inside an OrderDetailJsonRunnable with selector 0.
 * A non-200 reply is posted through the same runnable type with selector 1. Network and parse
 * failures use OrderDetailCallbackRunnable, and the show and apply methods run later on the UI
 * thread.
 */
package com.calsafen.app.ui.order.detail;

import util.AppLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

/**
 * Handles the detail response. Only state 200 with a "data" object is bound. Every outcome is
 * shown on the UI thread.
 */
class OrderDetailLoadCallback implements Callback {
    final OrderDetailActivity activity;

    public OrderDetailLoadCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderDetailActivity", "fetchOrderDetail: 网络请求失败", e);
        activity.runOnUiThread(new OrderDetailCallbackRunnable(this, e, 0));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read once here. A response with no body or bad JSON is reported as a parse
        // error.
        String responseBody = response.body().string();
        AppLog.logInfo("fetchOrderDetail: responseBody=", responseBody, "OrderDetailActivity");

        try {
            JSONObject jsonResponse = new JSONObject(responseBody);
            // A missing state reads as 0, which counts as a failure.
            int state = jsonResponse.optInt("state");
            if (state == 200) {
                // getJSONObject throws when data is missing or not an object, and the catch below
                // turns that into the parse-error path.
                JSONObject data = jsonResponse.getJSONObject("data");
                activity.runOnUiThread(new OrderDetailJsonRunnable(this, data, 0));
            } else {
                Log.e("OrderDetailActivity", "fetchOrderDetail: state!=200, full response: " + responseBody);
                // The full reply is passed, not data, so the error path can read msg.
                activity.runOnUiThread(new OrderDetailJsonRunnable(this, jsonResponse, 1));
            }
        } catch (Exception e) {
            Log.e("OrderDetailActivity", "fetchOrderDetail: 数据解析异常", e);
            activity.runOnUiThread(new OrderDetailCallbackRunnable(this, e, 1));
        }
    }

    void showNetworkError(IOException e) {
        Toast.makeText(activity, "网络请求失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void applyOrderDetail(JSONObject data) {
        // Delegates binding to the activity's static handler with the activity passed explicitly.
        OrderDetailActivity.onOrderDetailLoaded(activity, data);
    }

    void showStateError(JSONObject jsonResponse) {
        // Uses the reply's msg, falling back to a generic request-failed text when msg is absent.
        String msg = jsonResponse.optString("msg", "请求失败");
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    void showParseError(Exception e) {
        Toast.makeText(activity, "数据解析错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
