/*
 * Runs one of four notices on a ChangeMobileActivity$2 target. The index chosen at construction
 * picks which one.
 */
package com.calsafen.app.ui.mine;

public final class ChangeMobileTask2Runnable implements Runnable {

    public final int caseIndex;
    public final ChangeMobileActivity$2 target;

    public ChangeMobileTask2Runnable(ChangeMobileActivity$2 changeMobileActivity$2, int i) {
        this.caseIndex = i;
        this.target = changeMobileActivity$2;
    }

    @Override
    public final void run() {
        // No payload is carried, so each case only picks a method on the same target.
        switch (caseIndex) {
            case 0:
                target.showCodeFailure();
                return;
            case 1:
                target.showServerError();
                return;
            case 2:
                target.showSessionExpiredToast();
                return;
            // Any index other than 0, 1 or 2 shows the parse-error toast.
            default:
                target.showParseErrorToast();
                return;
        }
    }
}
