package com.calsafen.app.ui.order;

import app.holder.Callback2;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 按分支把两个值交给对应回调的处理方法。
 */
public final class CallbackValueRunnable implements Runnable {
    public final Callback2 target;
    public final Object value;
    public final Object extra;
    public final int branch;

    public CallbackValueRunnable(Callback2 target, Object value, Object extra, int branch) {
        this.branch = branch;
        this.target = target;
        this.extra = extra;
        this.value = value;
    }

    // 第一个字符串存入 extra，第二个存入 value
    public CallbackValueRunnable(Callback2 target, String first, String second, int branch) {
        this.branch = branch;
        this.target = target;
        this.extra = first;
        this.value = second;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        // The meaning of value and extra changes per branch, and both are cast unchecked. Branch 1
        // swaps roles, putting the item in value and the list in extra.
        switch (branch) {
            case 0: {
                String message = (String) extra;
                OrderConfirmActivity.OrderInfoCallback.renderOrder(
                        (OrderConfirmActivity.OrderInfoCallback) target,
                        (JSONObject) value,
                        message);
                break;
            }
            case 1: {
                ArrayList reasons = (ArrayList) extra;
                OrderListActivity.CancelReasonsCallback.invokeReasonsReceived(
                        (OrderListActivity.CancelReasonsCallback) target,
                        (OrderListActivity.OrderItem) value,
                        reasons);
                break;
            }
            // In branches 2 to 5, extra is a Runnable handed to the handler alongside the result.
            case 2: {
                Runnable retry = (Runnable) extra;
                OrderListActivity.OrderListCallback.reportNetworkFailure(
                        (OrderListActivity.OrderListCallback) target,
                        (IOException) value,
                        retry);
                break;
            }
            case 3: {
                ArrayList orderItems = (ArrayList) value;
                Runnable afterUpdate = (Runnable) extra;
                OrderListActivity.OrderListCallback.updateOrderList(
                        (OrderListActivity.OrderListCallback) target,
                        orderItems,
                        afterUpdate);
                break;
            }
            case 4: {
                JSONObject json = (JSONObject) value;
                Runnable onFailure = (Runnable) extra;
                OrderListActivity.OrderListCallback.reportResponseFailure(
                        (OrderListActivity.OrderListCallback) target,
                        json,
                        onFailure);
                break;
            }
            case 5: {
                Exception ex = (Exception) value;
                Runnable onFailure = (Runnable) extra;
                OrderListActivity.OrderListCallback.reportParseFailure(
                        (OrderListActivity.OrderListCallback) target,
                        ex,
                        onFailure);
                break;
            }
            // For 6 and the default, extra is passed before value to the handler. With the String
            // constructor, that order matches the caller's first and second arguments.
            case 6: {
                String message = (String) value;
                PayActivity.OrderStateCallback.showOrderStateError(
                        (PayActivity.OrderStateCallback) target,
                        (String) extra,
                        message);
                break;
            }
            // Every branch above 6 is treated as pay data for the web view page.
            default: {
                String message = (String) value;
                PayWebViewActivity.PayDataCallback.handlePayData(
                        (PayWebViewActivity.PayDataCallback) target,
                        (String) extra,
                        message);
                break;
            }
        }
    }
}
