/*
 * Handles the server's reply to a cancel-order request. Network failures, non-2xx HTTP codes and
 * unreadable JSON each post a toast through runOnUiThread. A parsed reply posts its state and msg
 * to handleCancelResult, which on state 200 resets paging and refetches the orders for the
 * selected tab. The static invoke methods are the entry points those main-thread Runnables use to
 * reach the private handlers.
 */
package com.calsafen.app.ui.order;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 取消订单回调
 */
class OrderListActivity$5 implements Callback {
    final OrderListActivity this$0;

    public OrderListActivity$5(OrderListActivity activity) {
        this.this$0 = activity;
    }

    // 供主线程 Runnable 调用的转发方法
    public static void invokeCancelException(OrderListActivity$5 callback, Exception exception) {
        callback.showCancelException(exception);
    }

    public static void invokeCancelResponseError(OrderListActivity$5 callback, Response response) {
        callback.showCancelResponseError(response);
    }

    public static void invokeCancelResult(OrderListActivity$5 callback, int resultState, String message) {
        callback.handleCancelResult(resultState, message);
    }

    public static void invokeCancelRequestFailure(OrderListActivity$5 callback, IOException exception) {
        callback.showCancelRequestFailure(exception);
    }

    @Override
    public void onFailure(Call call, IOException exception) {
        Log.e("OrderListActivity", "取消订单请求失败", exception);
        this.this$0.runOnUiThread(new OrderDispatchTask(this, 2, exception));
    }

    private void showCancelRequestFailure(IOException exception) {
        Toast.makeText(this.this$0, "取消订单失败: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String responseBody = response.body().string();
        Object[] responseLogArgs = new Object[]{response.code(), responseBody};
        com.bumptech.glide.e_2.o("OrderListActivity", String.format("取消订单响应: code=%d, body=%s", responseLogArgs));

        // A non-2xx code stops here and only the numeric code is shown, so any state in such a
        // body is never looked at.
        if (!response.isSuccessful()) {
            this.this$0.runOnUiThread(new OrderDispatchTask(this, 3, response));
            return;
        }

        try {
            JSONObject jsonResponse = new JSONObject(responseBody);
            int responseState = jsonResponse.optInt("state", -1);
            String responseMessage = jsonResponse.optString("msg", "");

            Object[] parseLogArgs = new Object[]{responseState, responseMessage};
            com.bumptech.glide.e_2.o("OrderListActivity", String.format("取消订单响应解析: state=%d, msg=%s", parseLogArgs));

            // Both outcomes go to the UI thread with the parsed values; the decision on state is
            // made in handleCancelResult, not here.
            this.this$0.runOnUiThread(new OrderTaskStringRunnable(this, responseState, responseMessage, 2));
        } catch (Exception e) {
            Log.e("OrderListActivity", "解析取消订单响应失败", e);
            this.this$0.runOnUiThread(new OrderDispatchTask(this, 4, e));
        }
    }

    private void handleCancelResult(int resultState, String message) {
        // Only state 200 counts as cancelled. Example: a body with no state yields -1, so the
        // failure toast shows 取消订单失败: followed by msg.
        if (resultState == 200) {
            Toast.makeText(this.this$0, "订单已取消", Toast.LENGTH_SHORT).show();
            // 刷新当前标签页列表
            this.this$0.currentPage = 1;
            this.this$0.hasMoreData = true;
            // 隐藏加载中标识
            this.this$0.isLoading = false;
            // This relies on a tab being selected, because the position indexes orderStates
            // directly; tab order and orderStates order must match.
            int currentTabIndex = this.this$0.tabLayout.getSelectedTabPosition();
            this.this$0.fetchOrderList(this.this$0.orderStates[currentTabIndex]);
        } else {
            Toast.makeText(this.this$0, "取消订单失败: " + message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理解析异常
     */
    private void showCancelException(Exception exception) {
        Toast.makeText(this.this$0, "取消订单异常: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理响应错误
     */
    private void showCancelResponseError(Response response) {
        Toast.makeText(this.this$0, "取消订单失败: " + response.code(), Toast.LENGTH_SHORT).show();
    }
}
