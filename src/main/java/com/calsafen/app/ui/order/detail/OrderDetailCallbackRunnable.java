/*
 * Runnable that delivers the outcome of an order-detail network call. It holds a callback, a
 * result value and a kind code, and run() uses the kind to choose how to cast both target and
 * value and which handler to call. Kinds 0–1 go to the detail-load callback, 2–5 to the
 * cancel-reason list, 6–8 to order cancel, 9–11 to confirm receipt, and any other kind to the
 * order-delete network error. If the kind doesn't match the objects passed in, run() throws
 * ClassCastException.
 */
package com.calsafen.app.ui.order.detail;

import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderDetailCallbackRunnable implements Runnable {
    /**
     * The kind decides the type of both target and value, so it must agree with what the
     * constructor received.
     */
    public final int kind;
    public final Callback target;
    /**
     * The value is an IOException for kinds 0, 5, 8, 11 and the default, a JSONObject for 3 and 6,
     * a JSONException for 4, 7 and 10, a Response for 9, an ArrayList for 2 and an Exception for
     * 1.
     */
    public final Object value;

    public OrderDetailCallbackRunnable(Callback target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                ((OrderDetailLoadCallback) target).showNetworkError((IOException) value);
                return;
            case 1:
                Exception parseError = (Exception) value;
                ((OrderDetailLoadCallback) target).showParseError(parseError);
                return;
            case 2:
                // A raw ArrayList is passed on unchecked, so the element type is whatever the
                // producer put in the list.
                ArrayList reasons = (ArrayList) value;
                ((CancelReasonListCallback) target).applyReasons(reasons);
                return;
            case 3:
                JSONObject reasonsResponse = (JSONObject) value;
                ((CancelReasonListCallback) target).showServerError(reasonsResponse);
                return;
            case 4:
                JSONException reasonsParseError = (JSONException) value;
                ((CancelReasonListCallback) target).showParseError(reasonsParseError);
                return;
            case 5:
                ((CancelReasonListCallback) target).showNetworkError((IOException) value);
                return;
            case 6:
                JSONObject cancelResponse = (JSONObject) value;
                ((OrderCancelCallback) target).showServerError(cancelResponse);
                return;
            case 7:
                JSONException cancelParseError = (JSONException) value;
                ((OrderCancelCallback) target).showParseError(cancelParseError);
                return;
            case 8:
                ((OrderCancelCallback) target).showNetworkError((IOException) value);
                return;
            case 9:
                ((ConfirmReceiptCallback) target).showHttpError((Response) value);
                return;
            case 10:
                JSONException confirmParseError = (JSONException) value;
                ((ConfirmReceiptCallback) target).showParseError(confirmParseError);
                return;
            case 11:
                ((ConfirmReceiptCallback) target).showNetworkError((IOException) value);
                return;
            default:
                ((OrderDeleteCallback) target).showNetworkError((IOException) value);
                return;
        }
    }
}
