/*
 * Defers one MineFragment action until run is called, choosing it by the integer mode fixed at
 * construction, which lets a single Runnable class stand in for many fragment actions.
 */
package com.calsafen.app.ui.mine;

public final class MineFragmentRunnable implements Runnable {
    /**
     * Modes 0 to 14 map to the named cases below; any other value, including negatives or 15, runs
     * goHistory.
     */
    public final int mode;
    public final MineFragment fragment;

    public MineFragmentRunnable(MineFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The fields are copied to locals first; every case returns at once, so each call runs
        // exactly one fragment method.
        int id = this.mode;
        MineFragment fragment = this.fragment;
        switch (id) {
            case 0:
                fragment.showUnLoginUI();
                return;
            case 1:
                fragment.goAllOrders();
                return;
            case 2:
                fragment.goPendingPayOrders();
                return;
            case 3:
                fragment.goDeliverOrders();
                return;
            case 4:
                fragment.goReceivingOrders();
                return;
            case 5:
                fragment.goEvaluateOrders();
                return;
            case 6:
                fragment.goAfterSaleOrders();
                return;
            case 7:
                fragment.goCoupons();
                return;
            case 8:
                fragment.goFollowStore();
                return;
            case 9:
                fragment.goPlatformRule();
                return;
            case 10:
                fragment.goMemberCards();
                return;
            case 11:
                fragment.runInviteRewardProgram();
                return;
            case 12:
                fragment.runBirthdayGiftProgram();
                return;
            case 13:
                fragment.runCustomerService();
                return;
            case 14:
                fragment.goCollect();
                return;
            default:
                fragment.goHistory();
                return;
        }
    }
}
