package com.calsafen.app.ui.home;

/**
 * Runnable that posts one of two callbacks back onto AppHomeWebViewClient, chosen by kind.
 */
public final class FragmentOwnerTask implements Runnable {
    public final int kind;
    public final AppHomeWebViewClient callback;

    public FragmentOwnerTask(AppHomeWebViewClient callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 runs the perf script. Any other value shows the poster.
        switch (this.kind) {
            case 0:
                this.callback.evaluatePerfScript();
                return;
            default:
                this.callback.showPosterDialog();
                return;
        }
    }
}
