/*
 * Hands the stored text to one of three ChangeMobileActivity$4 handlers. These are the code-error
 * notice, the already-bound dialog and the change failure notice.
 */
package com.calsafen.app.ui.mine;

public final class ChangeMobileTask4StringRunnable implements Runnable {

    public final int caseIndex;
    public final ChangeMobileActivity$4 target;
    public final String text;

    public ChangeMobileTask4StringRunnable(ChangeMobileActivity$4 changeMobileActivity$4, String str, int i) {
        this.caseIndex = i;
        this.target = changeMobileActivity$4;
        this.text = str;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                target.showChangeCodeErrorImpl(text);
                return;
            case 1:
                target.showMobileBoundDialogImpl(text);
                return;
            // Every index other than 0 and 1 treats the text as a change-failure message.
            default:
                target.showChangeFailureImpl(text);
                return;
        }
    }
}
