package com.calsafen.app.ui.order;

import android.view.View;

// 单一点击监听器：onClick 按 kind 分发到 OrderListAdapter 方法
public final class OrderItemClickListener implements View.OnClickListener {
    /**
     * One instance is created per item and action, so the adapter and item stay bound to the row
     * that created the listener.
     */
    public final OrderListActivity.OrderListAdapter adapter;
    public final OrderListActivity.OrderItem item;
    /**
     * Kind selects one of 22 adapter actions, numbered 0 to 21.
     */
    public final int kind;
    public OrderItemClickListener(OrderListActivity.OrderListAdapter adapter, OrderListActivity.OrderItem item, int kind) {
        this.adapter = adapter; this.item = item; this.kind = kind;
    }
    @Override public final void onClick(View v) {
        // The click view is passed through unchanged so each action can use the view it came from.
        switch (kind) {
            case 0: OrderListActivity.OrderListAdapter.onItemAction0(adapter, item, v); return;
            case 1: OrderListActivity.OrderListAdapter.onItemAction1(adapter, item, v); return;
            case 2: OrderListActivity.OrderListAdapter.onItemAction2(adapter, item, v); return;
            case 3: OrderListActivity.OrderListAdapter.onItemAction3(adapter, item, v); return;
            case 4: OrderListActivity.OrderListAdapter.onItemAction4(adapter, item, v); return;
            case 5: OrderListActivity.OrderListAdapter.onItemAction5(adapter, item, v); return;
            case 6: OrderListActivity.OrderListAdapter.onItemAction6(adapter, item, v); return;
            case 7: OrderListActivity.OrderListAdapter.onItemAction7(adapter, item, v); return;
            case 8: OrderListActivity.OrderListAdapter.onItemAction8(adapter, item, v); return;
            case 9: OrderListActivity.OrderListAdapter.onItemAction9(adapter, item, v); return;
            case 10: OrderListActivity.OrderListAdapter.onItemAction10(adapter, item, v); return;
            case 11: OrderListActivity.OrderListAdapter.onItemAction11(adapter, item, v); return;
            case 12: OrderListActivity.OrderListAdapter.onItemAction12(adapter, item, v); return;
            case 13: OrderListActivity.OrderListAdapter.onItemAction13(adapter, item, v); return;
            case 14: OrderListActivity.OrderListAdapter.onItemAction14(adapter, item, v); return;
            case 15: OrderListActivity.OrderListAdapter.onItemAction15(adapter, item, v); return;
            case 16: OrderListActivity.OrderListAdapter.onItemAction16(adapter, item, v); return;
            case 17: OrderListActivity.OrderListAdapter.onItemAction17(adapter, item, v); return;
            case 18: OrderListActivity.OrderListAdapter.onItemAction18(adapter, item, v); return;
            case 19: OrderListActivity.OrderListAdapter.onItemAction19(adapter, item, v); return;
            case 20: OrderListActivity.OrderListAdapter.onItemAction20(adapter, item, v); return;
            // Kind 21 and any other value outside 0 to 20 both run action 21, so a wrong kind
            // still triggers that action rather than doing nothing.
            default: OrderListActivity.OrderListAdapter.onItemAction21(adapter, item, v); return;
        }
    }
}
