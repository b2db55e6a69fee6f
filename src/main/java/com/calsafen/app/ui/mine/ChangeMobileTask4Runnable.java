/*
 * Runs one of four ChangeMobileActivity$4 handlers for the change-mobile request, chosen by the
 * index set at construction. Index 0 hides loading and index 1 handles success.
 */
package com.calsafen.app.ui.mine;

public final class ChangeMobileTask4Runnable implements Runnable {

    public final int caseIndex;
    public final ChangeMobileActivity$4 target;

    public ChangeMobileTask4Runnable(ChangeMobileActivity$4 changeMobileActivity$4, int i) {
        this.caseIndex = i;
        this.target = changeMobileActivity$4;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                target.hideChangeLoadingImpl();
                return;
            case 1:
                target.handleChangeSuccess();
                return;
            case 2:
                target.showSessionExpiredOnChange();
                return;
            // Indexes outside 0 to 2 all show the change parse-error toast.
            default:
                target.showChangeParseErrorToast();
                return;
        }
    }
}
