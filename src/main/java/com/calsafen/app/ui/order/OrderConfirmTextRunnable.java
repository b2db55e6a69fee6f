package com.calsafen.app.ui.order;

/**
 * 按分支把文本交给 OrderConfirmActivity.PayStatusQuery 处理。
 */
public final class OrderConfirmTextRunnable implements Runnable {
    public final OrderConfirmActivity.PayStatusQuery target;
    public final String value;
    public final int branch;

    /**
     * The value string is passed through unchanged, and it may be null.
     */
    public OrderConfirmTextRunnable(OrderConfirmActivity.PayStatusQuery target, String value, int branch) {
        this.branch = branch;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        // Only 0 shows the text as a toast. Any other value leaves for the order list carrying the
        // text as the error.
        switch (branch) {
            case 0: {
                OrderConfirmActivity.PayStatusQuery.showToastMessage(target, value);
                break;
            }
            default: {
                OrderConfirmActivity.PayStatusQuery.goToOrderListWithError(target, value);
                break;
            }
        }
    }
}
