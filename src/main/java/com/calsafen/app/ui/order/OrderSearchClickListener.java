/*
 * One click listener type for two OrderSearchActivity buttons, with the kind fixed at construction
 * choosing which static handler receives the activity and the view.
 */
package com.calsafen.app.ui.order;

import android.view.View;

// 单一点击监听器：onClick 按 kind 分发到 OrderSearchActivity 静态方法
public final class OrderSearchClickListener implements View.OnClickListener {
    public final OrderSearchActivity activity;
    public final int kind;
    public OrderSearchClickListener(OrderSearchActivity activity, int kind) {
        this.activity = activity; this.kind = kind;
    }
    @Override public final void onClick(View v) {
        switch (kind) {
            case 0: OrderSearchActivity.onBackClick(activity, v); return;
            // Any kind other than 0 runs the cancel handler.
            default: OrderSearchActivity.onCancelClick(activity, v);
        }
    }
}
