/*
 * Handles a dialog button for one order item. Branch 0 confirms receipt of the item and ignores
 * the dialog and index. Any other branch passes the item, the dialog and the pressed index to the
 * delete-confirmed handler.
 */
package com.calsafen.app.ui.order;

import android.content.DialogInterface;

/**
 * 订单列表弹窗的点击按分支转发给 OrderListActivity。
 */
public final class OrderListDialogClickListener implements DialogInterface.OnClickListener {
    public final OrderListActivity target;
    public final OrderListActivity.OrderItem item;
    public final int branch;

    public OrderListDialogClickListener(OrderListActivity activity, OrderListActivity.OrderItem item, int branch) {
        this.branch = branch;
        this.target = activity;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialog, int selectedIndex) {
        switch (branch) {
            case 0: {
                target.performConfirmReceipt(item);
                break;
            }
            default: {
                target.onDeleteConfirmed(item, dialog, selectedIndex);
                break;
            }
        }
    }
}
