/*
 * Forwards clicks on the order list page to the activity along with the clicked view. Branch 0
 * goes to the back handler and any other value to the search handler.
 */
package com.calsafen.app.ui.order;

import android.view.View;

/**
 * 订单列表页的点击事件按分支转发给 OrderListActivity。
 */
public final class OrderListClickListener implements View.OnClickListener {
    public final OrderListActivity target;
    public final int branch;

    public OrderListClickListener(OrderListActivity activity, int branch) {
        this.branch = branch;
        this.target = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0: {
                target.onBackClick(view);
                break;
            }
            default: {
                target.onSearchClick(view);
                break;
            }
        }
    }
}
