/*
 * Holds two strings and passes them, in the same order, to one of two WebAppInterface methods when
 * run.
 */
package com.calsafen.app.ui.home;

public final class WebInterfaceArgsTask implements Runnable {
    public final int kind;
    public final AppHomeFragment.WebAppInterface webAppInterface;
    public final String firstArgument;
    public final String secondArgument;

    /**
     * Kind comes last in the constructor, after the two strings.
     */
    public WebInterfaceArgsTask(AppHomeFragment.WebAppInterface webAppInterface, String firstArgument, String secondArgument, int kind) {
        this.kind = kind;
        this.webAppInterface = webAppInterface;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 runs the navigation that checks for a visible modal first. Any other value opens
        // the subject.
        switch (this.kind) {
            case 0:
                this.webAppInterface.navigateIfNoVisibleModal(this.firstArgument, this.secondArgument);
                return;
            default:
                this.webAppInterface.openSubject(this.firstArgument, this.secondArgument);
                return;
        }
    }
}
