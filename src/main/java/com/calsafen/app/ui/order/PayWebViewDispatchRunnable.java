/*
 * Runs one of three failure displays on the pay data callback. Branch 0 shows the fetch failure, 1
 * the missing pay parameters message and any other value the parse failure.
 */
package com.calsafen.app.ui.order;

/**
 * 按分支调用 PayWebViewActivity.PayDataCallback 的对应处理方法。
 */
public final class PayWebViewDispatchRunnable implements Runnable {
    public final PayWebViewActivity.PayDataCallback target;
    public final int branch;

    public PayWebViewDispatchRunnable(PayWebViewActivity.PayDataCallback activity, int branch) {
        this.branch = branch;
        this.target = activity;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0: {
                target.showFetchFailure();
                break;
            }
            case 1: {
                target.showMissingPayParams();
                break;
            }
            default: {
                target.showParseFailure();
                break;
            }
        }
    }
}
