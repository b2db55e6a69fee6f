/*
 * Wraps a PointMallActivity.GoodsPageCallback so one of its handlers can run as a Runnable: mode 0
 * calls handleFailure, and any other value, such as 1, calls showParseError.
 */
package com.calsafen.app.ui.mine;

/**
 * Runnable that calls one of two PointMallActivity.GoodsPageCallback callbacks, chosen by mode.
 */
public final class PointMallTask implements Runnable {
    public final int mode;
    public final PointMallActivity.GoodsPageCallback owner;

    public PointMallTask(PointMallActivity.GoodsPageCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                owner.handleFailure();
                break;
            default:
                owner.showParseError();
                break;
        }
    }
}
