/*
 * Runs one of five ChangeMobileActivity$1 notices or UI updates without a payload. The index fixed
 * at construction picks which.
 */
package com.calsafen.app.ui.mine;

public final class ChangeMobileTaskRunnable implements Runnable {

    public final int caseIndex;
    public final ChangeMobileActivity$1 target;

    public ChangeMobileTaskRunnable(ChangeMobileActivity$1 changeMobileActivity$1, int i) {
        this.caseIndex = i;
        this.target = changeMobileActivity$1;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                target.onUserInfoFailureToast();
                return;
            // Index 1 hides the loading view, while the other cases show a toast or an error.
            case 1:
                target.hideLoadingView();
                return;
            case 2:
                target.showServerError();
                return;
            case 3:
                target.showUserInfoError();
                return;
            // Any index above 3 or below 0 shows the parse error.
            default:
                target.showParseError();
                return;
        }
    }
}
