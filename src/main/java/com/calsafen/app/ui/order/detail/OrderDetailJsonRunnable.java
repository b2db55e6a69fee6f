/*
 * Runnable that passes order JSON to the load callback: kind 0 applies it as the order detail, and
 * any other kind shows it as a state error, using the same payload in both cases.
 */
package com.calsafen.app.ui.order.detail;

import org.json.JSONObject;

public final class OrderDetailJsonRunnable implements Runnable {
    public final OrderDetailLoadCallback target;
    public final JSONObject payload;
    public final int kind;

    public OrderDetailJsonRunnable(OrderDetailLoadCallback target, JSONObject payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.target.applyOrderDetail(this.payload);
                return;
            default:
                this.target.showStateError(this.payload);
                return;
        }
    }
}
