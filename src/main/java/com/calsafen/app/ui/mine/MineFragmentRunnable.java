package com.calsafen.app.ui.mine;

/**
 * Posts one MineFragment action by mode: 0 refreshes the logged-out view, 1 to 14 open order,
 * coupon, store, rule, card, mini program, service and collect screens.
 */
public final class MineFragmentRunnable implements Runnable {
    public final int mode;
    public final MineFragment fragment;

    public MineFragmentRunnable(MineFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        int id = this.mode;
        MineFragment fragment = this.fragment;
        switch (id) {
            case 0:
                MineFragment.refreshUnLoginView(fragment);
                return;
            case 1:
                MineFragment.openAllOrders(fragment);
                return;
            case 2:
                MineFragment.openPendingPaymentOrders(fragment);
                return;
            case 3:
                MineFragment.openDeliverOrders(fragment);
                return;
            case 4:
                MineFragment.openReceivingOrders(fragment);
                return;
            case 5:
                MineFragment.openEvaluateOrders(fragment);
                return;
            case 6:
                MineFragment.openAfterSaleOrders(fragment);
                return;
            case 7:
                MineFragment.openCoupons(fragment);
                return;
            case 8:
                MineFragment.openFollowStore(fragment);
                return;
            case 9:
                MineFragment.openPlatformRule(fragment);
                return;
            case 10:
                MineFragment.openMemberCards(fragment);
                return;
            case 11:
                MineFragment.launchInviteRewardMiniProgram(fragment);
                return;
            case 12:
                MineFragment.launchBirthdayGiftMiniProgram(fragment);
                return;
            case 13:
                MineFragment.startCustomerService(fragment);
                return;
            case 14:
                MineFragment.openCollect(fragment);
                return;
            // Every mode from 15 upward, and any negative mode, opens history, so new actions need
            // an explicit case above this default.
            default:
                MineFragment.openHistory(fragment);
                return;
        }
    }
}
