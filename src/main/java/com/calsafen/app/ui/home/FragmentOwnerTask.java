package com.calsafen.app.ui.home;

/**
 * Runnable that posts one of two callbacks back onto AppHomeFragment$1, chosen by kind.
 */
public final class FragmentOwnerTask implements Runnable {
    public final int kind;
    public final AppHomeFragment$1 callback;

    public FragmentOwnerTask(AppHomeFragment$1 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // 0 runs the posted task. Any other value runs the posted callback.
        switch (this.kind) {
            case 0:
                AppHomeFragment$1.runPostedTask(this.callback);
                return;
            default:
                AppHomeFragment$1.runPostedCallback(this.callback);
                return;
        }
    }
}
