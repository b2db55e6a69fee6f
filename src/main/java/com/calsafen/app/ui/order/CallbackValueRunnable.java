/*
 * Holds a callback and two values and, when run, hands them to one of seven handlers picked by the
 * branch. Because value and extra are plain Objects, each branch casts them to the types its
 * handler wants. The creator must therefore fill them in the layout that the chosen branch reads.
 * Branches above 6 match no case, so run returns without calling anything.
 */
package com.calsafen.app.ui.order;

import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 按分支把两个值交给对应回调的处理方法。
 */
public final class CallbackValueRunnable implements Runnable {
    public final Callback target;
    public final Object value;
    public final Object extra;
    public final int branch;

    /**
     * Stores value and extra exactly as given, with no swapping. Branches 0 to 5 need this form
     * because each of their pairs mixes types, such as a JSONObject with a String or an ArrayList
     * with a Runnable.
     */
    public CallbackValueRunnable(Callback target, Object value, Object extra, int branch) {
        this.branch = branch;
        this.target = target;
        this.extra = extra;
        this.value = value;
    }

    // 第一个字符串存入 extra，第二个存入 value
    public CallbackValueRunnable(Callback target, String first, String second, int branch) {
        this.branch = branch;
        this.target = target;
        this.extra = first;
        this.value = second;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void run() {
        // Each case reads a different pair. For example, branch 3 treats value as the order list
        // and extra as the Runnable to run afterwards, while branch 2 treats value as the
        // IOException and extra as the retry action.
        switch (branch) {
            case 0: {
                // In branch 0 the message sits in extra and the JSON in value, which is the
                // reverse of the order the handler takes them in.
                String message = (String) extra;
                OrderConfirmActivity$2.invokeRenderOrder(
                        (OrderConfirmActivity$2) target,
                        (JSONObject) value,
                        message);
                break;
            }
            case 1: {
                ArrayList reasons = (ArrayList) extra;
                OrderListActivity$4.invokeApplyReasons(
                        (OrderListActivity$4) target,
                        (OrderListActivity.OrderItem) value,
                        reasons);
                break;
            }
            case 2: {
                Runnable retry = (Runnable) extra;
                OrderListActivity$6.callShowRefreshError(
                        (OrderListActivity$6) target,
                        (IOException) value,
                        retry);
                break;
            }
            case 3: {
                ArrayList orderItems = (ArrayList) value;
                Runnable afterUpdate = (Runnable) extra;
                OrderListActivity$6.callApplyOrderList(
                        (OrderListActivity$6) target,
                        orderItems,
                        afterUpdate);
                break;
            }
            case 4: {
                JSONObject json = (JSONObject) value;
                Runnable onFailure = (Runnable) extra;
                OrderListActivity$6.callShowRefreshServerError(
                        (OrderListActivity$6) target,
                        json,
                        onFailure);
                break;
            }
            case 5: {
                Exception ex = (Exception) value;
                Runnable onFailure = (Runnable) extra;
                OrderListActivity$6.callShowParseError(
                        (OrderListActivity$6) target,
                        ex,
                        onFailure);
                break;
            }
            // For 6, extra is passed before value to the handler. With the String
            // constructor, that order matches the caller's first and second arguments.
            case 6: {
                String message = (String) value;
                ((PayActivity$6) target).showOrderStateError((String) extra, message);
                break;
            }
            // Branches above 6 do nothing: the web view page handles its pay data in its own
            // request callback.
        }
    }
}
