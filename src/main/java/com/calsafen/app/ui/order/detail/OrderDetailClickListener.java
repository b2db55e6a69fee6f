package com.calsafen.app.ui.order.detail;

import android.view.View;

import com.google.android.material.bottomsheet.d_2;

/**
 * One listener class for several buttons; kind chooses the handler and fixes what target must be.
 */
public final class OrderDetailClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public OrderDetailClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 0 to 7 need an OrderDetailActivity target; any other kind casts target to d_2, and
        // a mismatch throws ClassCastException on click.
        switch (this.kind) {
            case 0:
                OrderDetailActivity.onDeleteOrderClick((OrderDetailActivity) this.target, view);
                return;
            case 1:
                OrderDetailActivity.onBackClick((OrderDetailActivity) this.target, view);
                return;
            case 2:
                OrderDetailActivity.onModifyAddressClick((OrderDetailActivity) this.target, view);
                return;
            case 3:
                OrderDetailActivity.onCancelOrderClick((OrderDetailActivity) this.target, view);
                return;
            case 4:
                OrderDetailActivity.onPayClick((OrderDetailActivity) this.target, view);
                return;
            case 5:
                OrderDetailActivity.onExpressClick((OrderDetailActivity) this.target, view);
                return;
            case 6:
                OrderDetailActivity.onConfirmReceiptClick((OrderDetailActivity) this.target, view);
                return;
            case 7:
                OrderDetailActivity.onCommentClick((OrderDetailActivity) this.target, view);
                return;
            default:
                OrderDetailActivity.dismissBottomSheet((d_2) this.target, view);
                return;
        }
    }
}
