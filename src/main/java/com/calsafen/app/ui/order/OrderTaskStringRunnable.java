package com.calsafen.app.ui.order;

import app.holder.Callback2;

/**
 * 按分支把位置和字符串结果交给对应回调处理。
 */
public final class OrderTaskStringRunnable implements Runnable {
    public final Callback2 target;
    public final String value;
    public final int position;
    public final int branch;

    /**
     * Position comes before value here, while the fields store them separately. Keep the order
     * when building instances.
     */
    public OrderTaskStringRunnable(Callback2 target, int position, String value, int branch) {
        this.branch = branch;
        this.target = target;
        this.position = position;
        this.value = value;
    }

    @Override
    public final void run() {
        // Position and value go to the handler unchanged. Branches 0 and 1 belong to the comment
        // page, and the rest belong to the order list.
        switch (branch) {
            case 0: {
                OrderCommentActivity.ImageUploadCallback.applyUploadedPath((OrderCommentActivity.ImageUploadCallback) target, position, value);
                break;
            }
            case 1: {
                OrderCommentActivity.CommentSubmitCallback.handleSubmitResult((OrderCommentActivity.CommentSubmitCallback) target, position, value);
                break;
            }
            case 2: {
                OrderListActivity.CancelOrderCallback.invokeCancelResult((OrderListActivity.CancelOrderCallback) target, position, value);
                break;
            }
            case 3: {
                OrderListActivity.ConfirmReceiptCallback.handleConfirmResult((OrderListActivity.ConfirmReceiptCallback) target, position, value);
                break;
            }
            // Any branch above 3 is treated as a delete result.
            default: {
                OrderListActivity.DeleteOrderCallback.handleDeleteResult((OrderListActivity.DeleteOrderCallback) target, position, value);
                break;
            }
        }
    }
}
