/*
 * Runs one of two no-argument failure displays on the image upload callback. Branch 0 shows the
 * no-path message and any other branch shows the default upload failure. Both calls go through
 * static methods that take the callback as their argument.
 */
package com.calsafen.app.ui.order;

/**
 * 按分支调用 OrderCommentActivity.ImageUploadCallback 的无参处理方法。
 */
public final class OrderCommentStepRunnable implements Runnable {
    public final OrderCommentActivity.ImageUploadCallback target;
    public final int branch;

    public OrderCommentStepRunnable(OrderCommentActivity.ImageUploadCallback target, int branch) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (branch) {
            case 0: {
                OrderCommentActivity.ImageUploadCallback.showUploadNoPath(target);
                break;
            }
            default: {
                OrderCommentActivity.ImageUploadCallback.showUploadFailureDefault(target);
                break;
            }
        }
    }
}
