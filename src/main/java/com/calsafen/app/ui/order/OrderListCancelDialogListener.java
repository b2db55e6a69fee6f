/*
 * Handles clicks in the two cancel-order dialogs. The branch is fixed by which constructor built
 * the listener rather than passed in.
 */
package com.calsafen.app.ui.order;

import android.content.DialogInterface;

import java.util.List;

/**
 * 取消订单弹窗的点击监听，由所用构造方法决定调用哪个处理方法。
 */
public final class OrderListCancelDialogListener implements DialogInterface.OnClickListener {
    public final OrderListActivity activity;
    public final Object extra;
    public final OrderListActivity.OrderItem item;
    public final int branch;

    /**
     * Sets branch 0. The reason is already chosen, so any click cancels the item with that
     * reason's id and ignores selectedIndex.
     */
    public OrderListCancelDialogListener(OrderListActivity activity, OrderListActivity.OrderItem item, OrderListActivity.CancelReason displayReason) {
        this.branch = 0;
        this.activity = activity;
        this.item = item;
        this.extra = displayReason;
    }

    /**
     * Sets branch 1, taking the item first plus a list of reasons. A click takes the reason at
     * selectedIndex and opens the confirm dialog, so the index must lie inside the list or get
     * throws.
     */
    public OrderListCancelDialogListener(OrderListActivity.OrderItem item, OrderListActivity activity, List reasons) {
        this.branch = 1;
        this.activity = activity;
        this.extra = reasons;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int selectedIndex) {
        switch (branch) {
            case 0: {
                OrderListActivity.CancelReason displayReason = (OrderListActivity.CancelReason) extra;
                activity.cancelOrder(item, displayReason.id);
                break;
            }
            default: {
                List reasons = (List) extra;
                activity.showCancelConfirmDialog(item, (OrderListActivity.CancelReason) reasons.get(selectedIndex));
                break;
            }
        }
    }
}
