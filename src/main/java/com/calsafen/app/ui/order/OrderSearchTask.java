/*
 * A deferred Runnable that, when run, calls one of the OrderSearchActivity$2 empty-state handlers
 * chosen by the kind fixed at construction, passing only the owner.
 */
package com.calsafen.app.ui.order;

// 合并的 Runnable：按 kind 分发到 OrderSearchActivity$2 的回调
public final class OrderSearchTask implements Runnable {
    public final OrderSearchActivity$2 owner;
    public final int kind;
    public OrderSearchTask(OrderSearchActivity$2 owner, int kind) {
        this.owner = owner; this.kind = kind;
    }
    @Override public final void run() {
        switch (kind) {
            case 0: OrderSearchActivity$2.showEmptyForNoRecords(owner); return;
            case 1: OrderSearchActivity$2.showEmptyForMissingData(owner); return;
            case 2: OrderSearchActivity$2.showEmptyOnResponse(owner); return;
            case 3: OrderSearchActivity$2.showEmptyAfterResponse(owner); return;
            // Kind 4 and any value outside 0 to 3 reach the failure handler.
            default: OrderSearchActivity$2.showEmptyOnFailure(owner);
        }
    }
}
