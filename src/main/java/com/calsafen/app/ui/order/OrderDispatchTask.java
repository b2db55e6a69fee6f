/*
 * Carries one deferred UI action for several order screens as a single Runnable type. The
 * constructor stores an owner object, a kind number and one argument. run() casts owner and arg to
 * the types that kind expects, then calls the matching handler on OrderListActivity callback
 * classes, OrderSearchActivity$2, PayActivity$6, OrderListActivity or PayActivity. Nothing checks
 * the pairing at construction, so a kind built with the wrong owner or argument type throws
 * ClassCastException only when run() executes.
 */
package com.calsafen.app.ui.order;

import okhttp3.Response;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

// 合并的主线程回调：run 按 kind 分发
public final class OrderDispatchTask implements Runnable {
    public final Object owner;
    /**
     * Selects both the handler and the casts; it must agree with the runtime types of owner and
     * arg.
     */
    public final int kind;
    public final Object arg; // 唯一参数(多数为 String/IOException/Exception)
    public OrderDispatchTask(Object owner, int kind, Object arg) {
        this.owner = owner; this.kind = kind; this.arg = arg;
    }
    @Override public final void run() {
        // Kinds 0–4, 6–11 and 14–16 pass an exception or a Response; kind 5 passes a Runnable, 12
        // a List, 13 a JSONObject and 18 an OrderItem.
        switch (kind) {
            case 0: OrderListActivity$4.invokeReasonParseError((OrderListActivity$4) owner, (Exception) arg); return;
            case 1: OrderListActivity$4.invokeReasonFailure((OrderListActivity$4) owner, (IOException) arg); return;
            case 2: OrderListActivity$5.invokeCancelRequestFailure((OrderListActivity$5) owner, (IOException) arg); return;
            case 3: OrderListActivity$5.invokeCancelResponseError((OrderListActivity$5) owner, (Response) arg); return;
            case 4: OrderListActivity$5.invokeCancelException((OrderListActivity$5) owner, (Exception) arg); return;
            case 5: OrderListActivity$6.callResetOrderList((OrderListActivity$6) owner, (Runnable) arg); return;
            case 6: OrderListActivity$7.callShowConfirmHttpFailure((OrderListActivity$7) owner, (Response) arg); return;
            case 7: OrderListActivity$7.callShowConfirmException((OrderListActivity$7) owner, (Exception) arg); return;
            case 8: OrderListActivity$7.callShowConfirmFailure((OrderListActivity$7) owner, (IOException) arg); return;
            case 9: OrderListActivity$8.callShowDeleteHttpFailure((OrderListActivity$8) owner, (Response) arg); return;
            case 10: OrderListActivity$8.callShowDeleteException((OrderListActivity$8) owner, (Exception) arg); return;
            case 11: OrderListActivity$8.callShowDeleteFailure((OrderListActivity$8) owner, (IOException) arg); return;
            case 12: OrderSearchActivity$2.showFetchedResults((OrderSearchActivity$2) owner, (List) arg); return;
            case 13: ((PayActivity$6) owner).showNeedPay((JSONObject) arg); return;
            case 14: ((PayActivity$6) owner).showParseError((Exception) arg); return;
            case 15: ((PayActivity$6) owner).showFetchFailure((IOException) arg); return;
            case 16: ((PayActivity$6) owner).showHttpFailure((Response) arg); return;
            // Here owner is the activity itself rather than one of its callback objects.
            case 18: ((OrderListActivity) owner).onCancelOrderRequested((OrderListActivity.OrderItem) arg); return;
            // Any other kind, including values that were never assigned, falls through to
            // PayActivity and casts owner and arg to PayActivity and String.
            default: ((PayActivity) owner).showPayError((String) arg); return;
        }
    }
}
