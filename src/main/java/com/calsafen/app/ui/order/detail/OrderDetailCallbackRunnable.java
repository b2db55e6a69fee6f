package com.calsafen.app.ui.order.detail;

import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a result back to a network callback; kind decides both the callback class target is cast
 * to and the type expected in value.
 */
public final class OrderDetailCallbackRunnable implements Runnable {
    public final int kind;
    public final Callback target;
    public final Object value;

    public OrderDetailCallbackRunnable(Callback target, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // Kinds 0-1 go to $1, 2-5 to $2, 6-8 to $3, 9-11 to $4, and any other to $6; a value of
        // the wrong type throws ClassCastException when run.
        switch (kind) {
            case 0:
                ((OrderDetailActivity$1) target).showNetworkError((IOException) value);
                return;
            case 1:
                Exception parseError = (Exception) value;
                ((OrderDetailActivity$1) target).showParseError(parseError);
                return;
            case 2:
                // Raw ArrayList; element type is not checked here.
                ArrayList reasons = (ArrayList) value;
                ((OrderDetailActivity$2) target).applyReasons(reasons);
                return;
            case 3:
                JSONObject reasonsResponse = (JSONObject) value;
                ((OrderDetailActivity$2) target).showServerError(reasonsResponse);
                return;
            case 4:
                JSONException reasonsParseError = (JSONException) value;
                ((OrderDetailActivity$2) target).showParseError(reasonsParseError);
                return;
            case 5:
                ((OrderDetailActivity$2) target).showNetworkError((IOException) value);
                return;
            case 6:
                JSONObject cancelResponse = (JSONObject) value;
                ((OrderDetailActivity$3) target).showServerError(cancelResponse);
                return;
            case 7:
                JSONException cancelParseError = (JSONException) value;
                ((OrderDetailActivity$3) target).showParseError(cancelParseError);
                return;
            case 8:
                ((OrderDetailActivity$3) target).showNetworkError((IOException) value);
                return;
            case 9:
                ((OrderDetailActivity$4) target).showHttpError((Response) value);
                return;
            case 10:
                JSONException confirmParseError = (JSONException) value;
                ((OrderDetailActivity$4) target).showParseError(confirmParseError);
                return;
            case 11:
                ((OrderDetailActivity$4) target).showNetworkError((IOException) value);
                return;
            default:
                ((OrderDeleteCallback) target).showNetworkError((IOException) value);
                return;
        }
    }
}
