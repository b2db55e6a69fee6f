/*
 * OkHttp callback for the delete-order request. Unlike the other detail callbacks, it only reads
 * the body on the network thread. All checks run inside one UI-thread lambda: first the HTTP
 * status, then the JSON parse, then the code/state pair, with a toast for each outcome. Only a
 * network failure goes through OrderDetailCallbackRunnable, and a success navigates back to the
 * order list.
 */
package com.calsafen.app.ui.order.detail;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.bumptech.glide.e_2;
import com.calsafen.app.ui.order.OrderListActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the delete response. Success is accepted when either code or state equals 200.
 */
class OrderDeleteCallback implements Callback {
    final OrderDetailActivity activity;

    public OrderDeleteCallback(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("OrderDetailActivity", "删除订单失败: 网络异常", e);
        activity.runOnUiThread(new OrderDetailCallbackRunnable(this, e, 12));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The lambda below still reads response for isSuccessful and code. Both remain available
        // after the body has been consumed.
        final ResponseBody respBody = response.body();
        // A null body is treated as an empty string, which fails JSON parsing and shows the
        // parse-error toast.
        final String respStr = respBody != null ? respBody.string() : "";
        e_2.o("OrderDetailActivity", "删除订单响应: code=" + response.code() + ", body=" + respStr);
        activity.runOnUiThread(() -> {
            try {
                // A non-2xx reply toasts the raw body text, which can be empty or long.
                if (!response.isSuccessful()) {
                    Log.e("OrderDetailActivity", "删除订单失败: HTTP code=" + response.code() + ", body=" + respStr);
                    Toast.makeText(activity, "删除订单失败：" + respStr, Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject json = new JSONObject(respStr);
                // Both fields default to -1, so a reply lacking both counts as a failure. For
                // example, {"code":0,"state":200} is still treated as deleted, because one
                // matching field is enough.
                int code = json.optInt("code", -1);
                int state = json.optInt("state", -1);
                if (code == 200 || state == 200) {
                    Toast.makeText(activity, "订单已删除", Toast.LENGTH_SHORT).show();
                    // Goes back to an existing order list with refresh=true so the deleted order
                    // disappears.
                    Intent intent = new Intent(activity, OrderListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("refresh", true);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // The server msg takes priority, and the fixed text is used only when msg is
                    // absent.
                    String msg = json.optString("msg", "删除订单失败");
                    Log.e("OrderDetailActivity", "删除订单失败: code=" + code + ", state=" + state + ", msg=" + msg);
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.e("OrderDetailActivity", "删除订单失败: 解析响应异常", e);
                Toast.makeText(activity, "删除订单失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    void showNetworkError(IOException e) {
        Toast.makeText(activity, "删除订单失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
