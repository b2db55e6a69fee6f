/*
 * A click listener that forwards the click to one of five PayActivity handlers, chosen by the kind
 * fixed at construction, passing the clicked view along.
 */
package com.calsafen.app.ui.order;

import android.view.View;

// 单一点击监听器：onClick 按 kind 分发到 PayActivity 静态方法
public final class PayClickListener implements View.OnClickListener {
    public final PayActivity activity;
    public final int kind;
    public PayClickListener(PayActivity activity, int kind) {
        this.activity = activity; this.kind = kind;
    }
    @Override public final void onClick(View v) {
        switch (kind) {
            case 0: activity.retryPayInfo(v); return;
            case 1: activity.onCloseButtonClick(v); return;
            case 2: activity.onAbandonPaymentClick(v); return;
            case 3: activity.onBackButtonClick(v); return;
            // Kind 4 and any value outside 0 to 3 reach the pay-button handler.
            default: activity.onPayButtonClick(v);
        }
    }
}
