/*
 * A dialog-button listener that forwards the dialog and the pressed button's which value to one of
 * four PayActivity callbacks, chosen by the kind fixed at construction.
 */
package com.calsafen.app.ui.order;

import android.content.DialogInterface;

// 对话框按钮监听器：按 kind 分发到 PayActivity 的对话框回调
public final class PayDialogClickListener implements DialogInterface.OnClickListener {
    public final PayActivity activity;
    public final int kind;
    public PayDialogClickListener(PayActivity activity, int kind) {
        this.activity = activity; this.kind = kind;
    }
    @Override public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: activity.onViewOrderConfirm(dialog, which); return;
            case 1: activity.onReturnToOrderList(dialog, which); return;
            case 2: activity.onOpenAppSettings(dialog, which); return;
            // Kind 3 and any value outside 0 to 2 reach confirmPendingPayment.
            default: activity.confirmPendingPayment(dialog, which);
        }
    }
}
