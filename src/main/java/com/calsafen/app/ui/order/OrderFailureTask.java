/*
 * Defers one of two OrderListActivity$3 error handlers to a later run, passing the stored error
 * and flag through unchanged.
 */
package com.calsafen.app.ui.order;

import java.io.IOException;

// run 按 kind 分发到 OrderListActivity$3 的回调
public final class OrderFailureTask implements Runnable {
    public final OrderListActivity$3 owner;
    public final int kind;
    public final Exception error;   // kind0 为 Exception，kind1 为 IOException
    public final boolean flag;
    /**
     * The parameter order differs from the field order: error and flag come before kind.
     */
    public OrderFailureTask(OrderListActivity$3 owner, Exception error, boolean flag, int kind) {
        this.owner = owner; this.error = error; this.flag = flag; this.kind = kind;
    }
    @Override public final void run() {
        switch (kind) {
            case 0: OrderListActivity$3.invokeParseError(owner, error, flag); return;
            // Every kind other than 0 casts error to IOException, so those tasks must be built
            // with an IOException.
            default: OrderListActivity$3.invokeFetchFailure(owner, (IOException) error, flag); return;
        }
    }
}
