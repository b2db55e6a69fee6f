package com.calsafen.app.ui.order;

/**
 * 按分支调用订单、评价和支付相关页面的无参处理方法。
 */
public final class ActivityActionRunnable implements Runnable {
    public final int branch;
    public final Object target;

    /**
     * The argument order is branch first, target second, unlike the other dispatchers in this
     * package.
     */
    public ActivityActionRunnable(int branch, Object target) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final void run() {
        // Target is held as Object and cast per branch, so its type must match the branch or run
        // throws ClassCastException.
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
                OrderListActivity.SessionCallback.invokeSessionExpired((OrderListActivity.SessionCallback) target);
                break;
            }
            case 3: {
                OrderListActivity.CancelReasonsCallback.invokeEmptyReasonList((OrderListActivity.CancelReasonsCallback) target);
                break;
            }
            case 4: {
                PayActivity.PaySuccessHandler.runPaidSuccess((PayActivity.PaySuccessHandler) target);
                break;
            }
            case 5: {
                PayActivity.OrderStateCallback.navigateToOrderList((PayActivity.OrderStateCallback) target);
                break;
            }
            case 6: {
                OrderCommentActivity.openPickerAfterPermission((OrderCommentActivity) target);
                break;
            }
            case 7: {
                OrderConfirmActivity.onPayCheckTimeout((OrderConfirmActivity) target);
                break;
            }
            case 8: {
                PayActivity.invokeOnPaySuccessJump((PayActivity) target);
                break;
            }
            // Any value above 8 runs the payment result check and needs a PayWebViewActivity
            // target.
            default: {
                PayWebViewActivity.runPaymentResultCheck((PayWebViewActivity) target);
                break;
            }
        }
    }
}
