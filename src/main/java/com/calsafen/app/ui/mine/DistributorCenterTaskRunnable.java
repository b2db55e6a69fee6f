/*
 * Passes the stored text to one of two static CashOutCallback helpers. Index 0 treats the text as
 * input for openCashOutUrl, and any other index shows it as a withdraw message.
 */
package com.calsafen.app.ui.mine;

public final class DistributorCenterTaskRunnable implements Runnable {

    public final int caseIndex;
    public final CashOutCallback target;
    public final String text;

    /**
     * The parameter order is target, text, index, and the index is read only in run().
     */
    public DistributorCenterTaskRunnable(CashOutCallback distributorCenterActivity$2, String str, int i) {
        this.caseIndex = i;
        this.target = distributorCenterActivity$2;
        this.text = str;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                CashOutCallback.openCashOutUrl(target, text);
                return;
            default:
                CashOutCallback.showWithdrawMessage(target, text);
                return;
        }
    }
}
