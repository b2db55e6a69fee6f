/*
 * Passes the stored text unchanged to one of two ChangeMobileActivity$3 handlers. The index fixed
 * at construction picks the handler.
 */
package com.calsafen.app.ui.mine;

public final class ChangeMobileTask3StringRunnable implements Runnable {

    public final int caseIndex;
    public final ChangeMobileActivity$3 target;
    public final String text;

    public ChangeMobileTask3StringRunnable(ChangeMobileActivity$3 changeMobileActivity$3, String str, int i) {
        this.caseIndex = i;
        this.target = changeMobileActivity$3;
        this.text = str;
    }

    @Override
    public final void run() {
        switch (caseIndex) {
            case 0:
                target.showVerifyErrorImpl(text);
                return;
            // Any index except 0 sends the text to the failure handler rather than the error
            // handler.
            default:
                target.showVerifyFailureImpl(text);
                return;
        }
    }
}
