package com.calsafen.app.ui.mine;

import okhttp3.Callback;

import com.calsafen.app.model.DistributeOrderResponse;

import java.util.ArrayList;

/**
 * In case 1 list is a DistributeOrderResponse rather than a list, and in the default case an
 * ArrayList. The meaning of flag is decided by each handler.
 */
public final class MineListRunnable implements Runnable {

    public final int caseIndex;
    public final Callback target;
    public final Object list;
    public final boolean flag;

    public MineListRunnable(Callback callback2, Object obj, boolean z, int i) {
        this.caseIndex = i;
        this.target = callback2;
        this.list = obj;
        this.flag = z;
    }

    /**
     * This constructor always sets caseIndex to 2, which lands in the default branch, so the
     * FollowStoreActivity$3 call sites need no index.
     */
    public MineListRunnable(FollowStoreActivity$3 followStoreActivity$3, boolean z, ArrayList arrayList) {
        this.caseIndex = 2;
        this.target = followStoreActivity$3;
        this.flag = z;
        this.list = arrayList;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 1:
                ((DistributeOrderActivity$2) target).handleOrderSuccess((DistributeOrderResponse) list, flag);
                return;
            default:
                // Here flag comes before the list, unlike case 1, so the argument order must
                // follow each handler.
                FollowStoreActivity$3.callApplyStoreList((FollowStoreActivity$3) target, flag, (ArrayList) list);
                return;
        }
    }
}
