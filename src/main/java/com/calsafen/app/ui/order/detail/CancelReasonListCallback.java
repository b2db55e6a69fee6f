/*
 * OkHttp callback for the cancel-reason request. It parses the reply on the network thread and
 * builds CancelReason objects. It then posts each outcome to the activity's UI thread inside an
 * OrderDetailCallbackRunnable, which is given this callback, a payload and a selector number. The
 * show and apply methods use Toast or the activity, so they belong on the main thread.
 */
package com.calsafen.app.ui.order.detail;

import util.AppLog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the cancel-reason list. Only items with isShow == 1 are kept.
 */
class CancelReasonListCallback implements Callback {
    /**
     * Strong reference to the screen, held until the request completes.
     */
    final OrderDetailActivity activity;

    public CancelReasonListCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderDetailActivity", "获取取消原因失败", e);
        activity.runOnUiThread(new OrderDetailCallbackRunnable(this, e, 5));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // OkHttp's string() reads and closes the body, and it can be called only once per
        // response.
        String responseBody = response.body().string();
        AppLog.logInfo("获取取消原因: responseBody=", responseBody, "OrderDetailActivity");

        try {
            JSONObject jsonResponse = new JSONObject(responseBody);
            // optInt yields 0 when state is missing or not numeric, so such replies take the
            // server-error branch.
            int state = jsonResponse.optInt("state");
            if (state == 200) {
                // getJSONArray throws if data is absent or not an array, which ends in the
                // JSONException branch.
                JSONArray data = jsonResponse.getJSONArray("data");
                ArrayList<CancelReasonAdapter.CancelReason> cancelReasons = new ArrayList<CancelReasonAdapter.CancelReason>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    // getInt/getString throw if a field is missing, which aborts the whole list
                    // and shows a parse error.
                    if (item.getInt("isShow") == 1) {
                        cancelReasons.add(new CancelReasonAdapter.CancelReason(
                                item.getInt("reasonId"),
                                item.getString("content")
                        ));
                    }
                }
                // An empty list still opens the picker, which then has nothing to choose.
                activity.runOnUiThread(new OrderDetailCallbackRunnable(this, cancelReasons, 2));
            } else {
                Log.e("OrderDetailActivity", "获取取消原因失败: state!= 200, full response: " + responseBody);
                activity.runOnUiThread(new OrderDetailCallbackRunnable(this, jsonResponse, 3));
            }
        } catch (JSONException e) {
            Log.e("OrderDetailActivity", "解析取消原因失败", e);
            activity.runOnUiThread(new OrderDetailCallbackRunnable(this, e, 4));
        }
    }

    void showNetworkError(IOException e) {
        Toast.makeText(activity, "获取取消原因失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    void applyReasons(List<CancelReasonAdapter.CancelReason> list) {
        // Passes the list to the activity's static handler, which takes the activity as an
        // explicit argument.
        OrderDetailActivity.onCancelReasonsLoaded(activity, list);
    }

    void showServerError(JSONObject jsonResponse) {
        // Falls back to the fixed failure text when the reply has no msg.
        String msg = jsonResponse.optString("msg", "获取取消原因失败");
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    void showParseError(JSONException e) {
        Toast.makeText(activity, "数据解析错误：" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
