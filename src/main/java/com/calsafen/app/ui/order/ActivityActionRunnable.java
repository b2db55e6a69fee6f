/*
 * Runs one no-argument handler chosen by the branch number, so one Runnable class can stand in for
 * ten different order, comment and payment callbacks. The target is stored as Object and cast
 * inside run to the type that branch expects. A target of another type fails with
 * ClassCastException when run executes, not when the object is built.
 */
package com.calsafen.app.ui.order;

/**
 * 按分支调用订单、评价和支付相关页面的无参处理方法。
 */
public final class ActivityActionRunnable implements Runnable {
    public final int branch;
    public final Object target;

    public ActivityActionRunnable(int branch, Object target) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final void run() {
        // Branches 0 to 8 each pick one handler. Any other value, negative ones included, falls to
        // the default and treats the target as a PayWebViewActivity.
        switch (branch) {
            case 0: {
                OrderCommentActivity.CommentLoadCallback.showParseFailure((OrderCommentActivity.CommentLoadCallback) target);
                break;
            }
            case 1: {
                OrderCommentActivity.CommentSubmitCallback.showSubmitFailed((OrderCommentActivity.CommentSubmitCallback) target);
                break;
            }
            case 2: {
                OrderListActivity$3.invokeExpiredSession((OrderListActivity$3) target);
                break;
            }
            case 3: {
                OrderListActivity$4.invokeEmptyReasons((OrderListActivity$4) target);
                break;
            }
            case 4: {
                PayActivity$2.lambda$onResponse$0((PayActivity$2) target);
                break;
            }
            case 5: {
                ((PayActivity$6) target).navigateToOrderList();
                break;
            }
            case 6: {
                OrderCommentActivity.openPickerAfterPermission((OrderCommentActivity) target);
                break;
            }
            case 7: {
                ((OrderConfirmActivity) target).onPayCheckTimeout();
                break;
            }
            case 8: {
                ((PayActivity) target).onPaySuccessJump();
                break;
            }
            default: {
                ((PayWebViewActivity) target).checkPayState();
                break;
            }
        }
    }
}
