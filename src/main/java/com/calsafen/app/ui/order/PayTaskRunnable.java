/*
 * Holds a PayActivity$6 target, a string and a kind code, and when run passes the string to
 * showStateError for kind 0 or to showPayException for any other kind, for example kind 1.
 */
package com.calsafen.app.ui.order;

// Runs one of PayActivity$6's callbacks with the given argument; kind selects which.
public final class PayTaskRunnable implements Runnable {
    public final int kind;
    public final PayActivity$6 target;
    public final String argument;

    public PayTaskRunnable(PayActivity$6 target, String argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                target.showStateError(argument);
                return;
            // Every kind other than 0 falls through to showPayException.
            default:
                target.showPayException(argument);
                return;
        }
    }
}
