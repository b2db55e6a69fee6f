/*
 * Runs one of five no-argument WebAppInterface calls, chosen by kind, so one Runnable class covers
 * the cart, login and reload actions.
 */
package com.calsafen.app.ui.home;

public final class WebInterfaceTask implements Runnable {
    public final int kind;
    public final AppHomeFragment.WebAppInterface webAppInterface;

    public WebInterfaceTask(AppHomeFragment.WebAppInterface webAppInterface, int kind) {
        this.kind = kind;
        this.webAppInterface = webAppInterface;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.webAppInterface.notifyCartUpdated();
                return;
            case 1:
                this.webAppInterface.navigateToAppLogin();
                return;
            case 2:
                this.webAppInterface.showCartAddedToast();
                return;
            case 3:
                this.webAppInterface.reloadHomeFromBridge();
                return;
            // Kinds 0 to 3 are matched directly. Every other value, such as 4 or -1, opens the
            // login page.
            default:
                this.webAppInterface.openLoginPage();
                return;
        }
    }
}
