/*
 * Runs one of four ChangeMobileActivity$3 handlers, chosen by the index fixed at construction.
 * Index 0 hides loading and index 1 handles a successful verify.
 */
package com.calsafen.app.ui.mine;

public final class ChangeMobileTask3Runnable implements Runnable {

    public final int caseIndex;
    public final ChangeMobileActivity$3 target;

    public ChangeMobileTask3Runnable(ChangeMobileActivity$3 changeMobileActivity$3, int i) {
        this.caseIndex = i;
        this.target = changeMobileActivity$3;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                target.hideLoadingIndicator();
                return;
            case 1:
                target.handleVerifySuccess();
                return;
            case 2:
                target.showSessionExpiredToast();
                return;
            // Every index beyond 2, or below 0, ends here and shows the verify parse-error toast.
            default:
                target.showVerifyParseErrorToast();
                return;
        }
    }
}
