/*
 * A single click listener type for order rows: each instance is bound at construction to one
 * adapter, one OrderItem and a kind, and onClick hands that item and the clicked view to the
 * adapter handler the kind selects. Because the item is captured when the listener is made, a row
 * needs a new listener whenever it is rebound to another item.
 */
package com.calsafen.app.ui.order;

import android.view.View;

// 单一点击监听器：onClick 按 kind 分发到 OrderListAdapter 方法
public final class OrderItemClickListener implements View.OnClickListener {
    public final OrderListActivity.OrderListAdapter adapter;
    public final OrderListActivity.OrderItem item;
    /**
     * Chooses the adapter handler; each value from 0 to 20 has its own case.
     */
    public final int kind;
    public OrderItemClickListener(OrderListActivity.OrderListAdapter adapter, OrderListActivity.OrderItem item, int kind) {
        this.adapter = adapter; this.item = item; this.kind = kind;
    }
    @Override public final void onClick(View v) {
        switch (kind) {
            case 0: adapter.handleSingleItemClick(item, v); return;
            case 1: adapter.handleAggregateItemClick(item, v); return;
            case 2: adapter.handleDeleteOrderState(item, v); return;
            case 3: adapter.handleViewExpressOrderState(item, v); return;
            case 4: adapter.handleConfirmReceiptOrderState(item, v); return;
            case 5: adapter.handleViewExpressOrderStateRepeat(item, v); return;
            case 6: adapter.handleCommentOrderState(item, v); return;
            case 7: adapter.handleDeleteOrderStateRepeat(item, v); return;
            case 8: adapter.handleUpdateAddressOrderState(item, v); return;
            case 9: adapter.handleCancelOrderState(item, v); return;
            case 10: adapter.handlePayOrderState(item, v); return;
            case 11: adapter.handleUpdateAddressOrderStateRepeat(item, v); return;
            case 12: adapter.handleDeleteAggregate(item, v); return;
            case 13: adapter.handleViewExpressAggregate(item, v); return;
            case 14: adapter.handleConfirmReceiptAggregate(item, v); return;
            case 15: adapter.handleViewExpressAggregateRepeat(item, v); return;
            case 16: adapter.handleCommentAggregate(item, v); return;
            case 17: adapter.handleDeleteAggregateRepeat(item, v); return;
            case 18: adapter.handleUpdateAddressAggregate(item, v); return;
            case 19: adapter.handleCancelAggregate(item, v); return;
            case 20: adapter.handlePayAggregate(item, v); return;
            // Kind 21 and any value outside 0 to 20 reach this handler.
            default: adapter.handleUpdateAddressAggregateRepeat(item, v); return;
        }
    }
}
