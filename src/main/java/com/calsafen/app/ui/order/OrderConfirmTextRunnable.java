/*
 * Carries a text value to the order confirm callback when run. Branch 0 shows it as a toast
 * message. Any other branch passes it to the method that returns to the order list with an error.
 */
package com.calsafen.app.ui.order;

/**
 * 按分支把文本交给 OrderConfirmActivity.PayStatusQuery 处理。
 */
public final class OrderConfirmTextRunnable implements Runnable {
    public final OrderConfirmActivity$6 target;
    public final String value;
    public final int branch;

    public OrderConfirmTextRunnable(OrderConfirmActivity$6 target, String value, int branch) {
        this.branch = branch;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0: {
                target.showToastMessage(value);
                break;
            }
            default: {
                target.goToOrderListWithError(value);
                break;
            }
        }
    }
}
