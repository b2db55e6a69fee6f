/*
 * Runs one of three toast handlers on the order confirm callback through its static helpers, with
 * the callback as the only argument. Branch 0 shows the status error, 1 the order-processed
 * message and any other value the abnormal-state message.
 */
package com.calsafen.app.ui.order;

/**
 * 按分支调用 OrderConfirmActivity.PayInfoCallback 的无参处理方法。
 */
public final class OrderConfirmFlowRunnable implements Runnable {
    public final OrderConfirmActivity$7 target;
    public final int branch;

    public OrderConfirmFlowRunnable(OrderConfirmActivity$7 target, int branch) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0: {
                OrderConfirmActivity$7.callShowStatusErrorToast(target);
                break;
            }
            case 1: {
                OrderConfirmActivity$7.callShowOrderProcessedToast(target);
                break;
            }
            default: {
                OrderConfirmActivity$7.callShowAbnormalStateToast(target);
                break;
            }
        }
    }
}
