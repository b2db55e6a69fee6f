/*
 * Routes clicks on the order confirm page to instance methods on the activity, passing the clicked
 * view. Branch 0 goes to the home handler, 1 to the address handler and any other value to the
 * submit handler.
 */
package com.calsafen.app.ui.order;

import android.view.View;

/**
 * 把订单确认页的点击事件按分支转发给 OrderConfirmActivity。
 */
public final class OrderConfirmClickListener implements View.OnClickListener {
    public final OrderConfirmActivity target;
    public final int branch;

    public OrderConfirmClickListener(OrderConfirmActivity activity, int branch) {
        this.branch = branch;
        this.target = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0: {
                target.onHomeClick(view);
                break;
            }
            case 1: {
                target.onAddressClick(view);
                break;
            }
            default: {
                target.onSubmitClick(view);
                break;
            }
        }
    }
}
