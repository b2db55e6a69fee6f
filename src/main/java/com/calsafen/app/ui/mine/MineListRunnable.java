package com.calsafen.app.ui.mine;

import app.holder.Callback2;

import com.calsafen.app.model.DistributeOrderResponse;

import java.util.ArrayList;

/**
 * In case 0 list is an ArrayList, and in case 1 it is a DistributeOrderResponse rather than a
 * list. The meaning of flag is decided by each handler.
 */
public final class MineListRunnable implements Runnable {

    public final int caseIndex;
    public final Callback2 target;
    public final Object list;
    public final boolean flag;

    public MineListRunnable(Callback2 callback2, Object obj, boolean z, int i) {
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
            case 0:
                DistributeActivity$2.updateGoodsList((DistributeActivity$2) target, (ArrayList) list, flag);
                return;
            case 1:
                DistributeOrderActivity$2.onOrderResponse((DistributeOrderActivity$2) target, (DistributeOrderResponse) list, flag);
                return;
            default:
                // Here flag comes before the list, unlike case 0, so the argument order must
                // follow each handler.
                FollowStoreActivity$3.applyResults((FollowStoreActivity$3) target, flag, (ArrayList) list);
                return;
        }
    }
}
