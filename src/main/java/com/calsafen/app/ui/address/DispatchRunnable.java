/*
 * Calls onSuccess(true) on the stored AddressCallback when run. Every kind, including unknown
 * ones, takes this same path, so kind never changes the outcome.
 */
package com.calsafen.app.ui.address;

import address.service.AddressCallback;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final AddressCallback owner;

    public DispatchRunnable(AddressCallback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.onSuccess(true);
                break;
            case 1:
                owner.onSuccess(true);
                break;
            default:
                owner.onSuccess(true);
                break;
        }
    }
}
