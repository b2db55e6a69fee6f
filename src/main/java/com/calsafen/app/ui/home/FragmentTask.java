/*
 * Wraps one of four no-argument AppHomeFragment calls in a Runnable, with kind deciding which call
 * runs.
 */
package com.calsafen.app.ui.home;

public final class FragmentTask implements Runnable {
    public final int kind;
    public final AppHomeFragment fragment;

    public FragmentTask(AppHomeFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.fragment.runDelayedHomeLoad();
                return;
            case 1:
                this.fragment.injectClickDebugScript();
                return;
            case 2:
                this.fragment.injectModalClickProtection();
                return;
            // Any kind other than 0, 1 or 2, negative values included, retries the home page load.
            default:
                this.fragment.retryHomePageLoad();
                return;
        }
    }
}
