/*
 * Click listener that serves many views by routing each click through a kind code, either to an
 * order-detail screen action or to dismissing a bottom sheet.
 */
package com.calsafen.app.ui.order.detail;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public final class OrderDetailClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * The target is typed as Object so that one class can hold either the activity or the sheet
     * dialog.
     */
    public final Object target;

    public OrderDetailClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 7 need an OrderDetailActivity target; any other kind casts target to BottomSheetDialog, and
        // a mismatch throws ClassCastException on click.
        switch (this.kind) {
            case 0:
                ((OrderDetailActivity) this.target).onDeleteOrderClick(view);
                return;
            case 1:
                ((OrderDetailActivity) this.target).onBackClick(view);
                return;
            case 2:
                ((OrderDetailActivity) this.target).onModifyAddressClick(view);
                return;
            case 3:
                ((OrderDetailActivity) this.target).onCancelOrderClick(view);
                return;
            case 4:
                ((OrderDetailActivity) this.target).onPayClick(view);
                return;
            case 5:
                ((OrderDetailActivity) this.target).onExpressClick(view);
                return;
            case 6:
                ((OrderDetailActivity) this.target).onConfirmReceiptClick(view);
                return;
            case 7:
                ((OrderDetailActivity) this.target).onCommentClick(view);
                return;
            default:
                ((BottomSheetDialog) this.target).dismiss();
                return;
        }
    }
}
