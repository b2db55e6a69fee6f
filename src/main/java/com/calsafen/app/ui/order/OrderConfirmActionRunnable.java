/*
 * Runs a step on the order confirm callback held in target, chosen by branch. Branches 2, 3 and 5
 * call navigation methods on the callback itself. Every other branch, including 0, 1, 4, 6,
 * anything above 6 and negatives, calls checkOrderPayState on the enclosing activity reached
 * through this$0.
 */
package com.calsafen.app.ui.order;

/**
 * 按分支调用 OrderConfirmActivity.PayStatusQuery 的无参处理方法。
 */
public final class OrderConfirmActionRunnable implements Runnable {
    public final OrderConfirmActivity$6 target;
    public final int branch;

    public OrderConfirmActionRunnable(OrderConfirmActivity$6 target, int branch) {
        this.branch = branch;
        this.target = target;
    }

    @Override
    public final void run() {
        // Five paths end in the same pay-state check. To change the outcome for one branch number,
        // edit that case alone, since the default also catches any unlisted number.
        switch (branch) {
            case 0: {
                target.this$0.checkOrderPayState();
                break;
            }
            case 1: {
                target.this$0.checkOrderPayState();
                break;
            }
            case 2: {
                target.goToOrderListAfterSubmitFailure();
                break;
            }
            case 3: {
                target.goToOrderListPaid();
                break;
            }
            case 4: {
                target.this$0.checkOrderPayState();
                break;
            }
            case 5: {
                target.goToOrderListProcessed();
                break;
            }
            case 6: {
                target.this$0.checkOrderPayState();
                break;
            }
            default: {
                target.this$0.checkOrderPayState();
                break;
            }
        }
    }
}
