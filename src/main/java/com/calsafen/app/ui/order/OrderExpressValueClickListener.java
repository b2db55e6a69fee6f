/*
 * Binds a target and one value into a click listener whose branch decides both the target type and
 * the value type. Branch 0 expects an order confirm callback and a JSONArray, used for the
 * shipping area display. Any other branch expects an express detail page and a String, used for
 * copying the order number.
 */
package com.calsafen.app.ui.order;

import android.view.View;

import org.json.JSONArray;

/**
 * 带绑定值的点击转发，目标为订单确认页回调或快递详情页。
 */
public final class OrderExpressValueClickListener implements View.OnClickListener {
    public final Object target;
    public final Object value;
    public final int branch;

    public OrderExpressValueClickListener(Object target, int branch, Object value) {
        this.branch = branch;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void onClick(View clickedView) {
        switch (branch) {
            case 0: {
                OrderConfirmActivity$2.invokeShowShippingArea(
                        (OrderConfirmActivity$2) target,
                        (JSONArray) value,
                        clickedView);
                break;
            }
            default: {
                ExpressDetailActivity.copyOrderNumber(
                        (ExpressDetailActivity) target,
                        (String) value,
                        clickedView);
                break;
            }
        }
    }
}
