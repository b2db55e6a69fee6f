package com.calsafen.app.ui.mine;

/**
 * Runnable that calls one of two PointMallActivity$3 callbacks, chosen by mode.
 */
public final class PointMallTask implements Runnable {
    public final int mode;
    public final PointMallActivity$3 owner;

    public PointMallTask(PointMallActivity$3 owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Mode 0 reports failure; any other value shows the parse error.
        switch (mode) {
            case 0:
                PointMallActivity$3.handleFailure(owner);
                break;
            default:
                PointMallActivity$3.showParseError(owner);
                break;
        }
    }
}
