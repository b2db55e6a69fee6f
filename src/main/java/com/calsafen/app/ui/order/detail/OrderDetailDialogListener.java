/*
 * Dialog button listener: kind 0 confirms receipt and any other kind deletes the order. The button
 * index passed to onClick is ignored, so it should only be attached to the confirming button.
 */
package com.calsafen.app.ui.order.detail;

import android.content.DialogInterface;

public final class OrderDetailDialogListener implements DialogInterface.OnClickListener {
    public final OrderDetailActivity activity;
    public final int kind;

    public OrderDetailDialogListener(OrderDetailActivity orderDetailActivity, int i) {
        this.kind = i;
        this.activity = orderDetailActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.kind) {
            case 0:
                this.activity.confirmReceipt();
                return;
            default:
                this.activity.deleteOrder();
                return;
        }
    }
}
