/*
 * Carries an int and a String result to one of five network callbacks, chosen by branch and
 * reached through static helpers. The target is stored as the OkHttp Callback type and cast in
 * each branch, so it must match that branch. Branches 0 and 1 are comment page callbacks for image
 * upload and submit. Branches 2 and 3 are order list callbacks for the cancel and confirm results.
 * Branch 4, and any other value, handles the delete result.
 */
package com.calsafen.app.ui.order;

import okhttp3.Callback;

/**
 * 按分支把位置和字符串结果交给对应回调处理。
 */
public final class OrderTaskStringRunnable implements Runnable {
    public final Callback target;
    public final String value;
    public final int position;
    public final int branch;

    public OrderTaskStringRunnable(Callback target, int position, String value, int branch) {
        this.branch = branch;
        this.target = target;
        this.position = position;
        this.value = value;
    }

    @Override
    public final void run() {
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
                OrderListActivity$5.invokeCancelResult((OrderListActivity$5) target, position, value);
                break;
            }
            case 3: {
                OrderListActivity$7.callApplyConfirmResult((OrderListActivity$7) target, position, value);
                break;
            }
            default: {
                OrderListActivity$8.callApplyDeleteResult((OrderListActivity$8) target, position, value);
                break;
            }
        }
    }
}
