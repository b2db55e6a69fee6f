/*
 * Runs one of two precheck error displays on the order confirm callback, each through a static
 * helper that takes the callback. Branch 0 shows the server-busy message and any other value shows
 * the request error.
 */
package com.calsafen.app.ui.order;

/**
 * 按分支调用 OrderConfirmActivity.PrecheckCallback 的无参处理方法。
 */
public final class OrderConfirmStepRunnable implements Runnable {
    public final OrderConfirmActivity$4 target;
    public final int branch;

    public OrderConfirmStepRunnable(OrderConfirmActivity$4 target, int branch) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0: {
                OrderConfirmActivity$4.invokeShowServerBusy(target);
                break;
            }
            default: {
                OrderConfirmActivity$4.invokeShowRequestError(target);
                break;
            }
        }
    }
}
