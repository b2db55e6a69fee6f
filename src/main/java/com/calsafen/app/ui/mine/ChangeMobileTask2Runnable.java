package com.calsafen.app.ui.mine;

/**
 * This class dispatches the ChangeMobileActivity$2 outcomes that carry no data. Index 3 and every
 * unmatched value show the parse error.
 */
public final class ChangeMobileTask2Runnable implements Runnable {

    public final int caseIndex;
    public final ChangeMobileActivity$2 target;

    public ChangeMobileTask2Runnable(ChangeMobileActivity$2 changeMobileActivity$2, int i) {
        this.caseIndex = i;
        this.target = changeMobileActivity$2;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                ChangeMobileActivity$2.showCodeFailure(target);
                return;
            case 1:
                ChangeMobileActivity$2.showServerError(target);
                return;
            case 2:
                ChangeMobileActivity$2.showSessionExpired(target);
                return;
            default:
                ChangeMobileActivity$2.showParseError(target);
                return;
        }
    }
}
