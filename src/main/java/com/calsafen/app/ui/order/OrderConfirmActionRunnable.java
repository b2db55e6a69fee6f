package com.calsafen.app.ui.order;

/**
 * 按分支调用 OrderConfirmActivity.PayStatusQuery 的无参处理方法。
 */
public final class OrderConfirmActionRunnable implements Runnable {
    public final OrderConfirmActivity.PayStatusQuery target;
    public final int branch;

    /**
     * The branch is fixed once at construction, so each instance always runs the same step.
     */
    public OrderConfirmActionRunnable(OrderConfirmActivity.PayStatusQuery target, int branch) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final void run() {
        // Branches split into retries (0, 1, 4, 6, default) and exits to the order list (2, 3, 5).
        // Any value above 6 retries after a deal-state result.
        switch (branch) {
            case 0: {
                OrderConfirmActivity.PayStatusQuery.retryQueryAfterFailure(target);
                break;
            }
            case 1: {
                OrderConfirmActivity.PayStatusQuery.retryQueryAfterRedirect(target);
                break;
            }
            case 2: {
                OrderConfirmActivity.PayStatusQuery.goToOrderListAfterSubmitFailure(target);
                break;
            }
            case 3: {
                OrderConfirmActivity.PayStatusQuery.goToOrderListPaid(target);
                break;
            }
            case 4: {
                OrderConfirmActivity.PayStatusQuery.retryQueryAfterHttpError(target);
                break;
            }
            case 5: {
                OrderConfirmActivity.PayStatusQuery.goToOrderListProcessed(target);
                break;
            }
            case 6: {
                OrderConfirmActivity.PayStatusQuery.retryQueryAfterCreateFailure(target);
                break;
            }
            default: {
                OrderConfirmActivity.PayStatusQuery.retryQueryAfterDealState(target);
                break;
            }
        }
    }
}
