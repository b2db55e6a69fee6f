/*
 * Runs one of two methods on the pay result handler. Branch 0 navigates to the order list and any
 * other value shows the pay failure.
 */
package com.calsafen.app.ui.order;

/**
 * 按分支调用 PayWebViewActivity.PayResultHandler 的对应处理方法。
 */
public final class PayWebViewSecondDispatchRunnable implements Runnable {
    public final PayWebViewActivity.PayResultHandler target;
    public final int branch;

    public PayWebViewSecondDispatchRunnable(PayWebViewActivity.PayResultHandler activity, int branch) {
        this.branch = branch;
        this.target = activity;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0: {
                target.navigateToOrderList();
                break;
            }
            default: {
                target.showPayFailure();
                break;
            }
        }
    }
}
