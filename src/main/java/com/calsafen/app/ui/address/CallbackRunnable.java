/*
 * Delivers one stored result to an AddressCallback when run. Kind 1 passes the argument to
 * onSuccess as an Address and kind 5 passes it as a List; every other kind passes it to onError as
 * a String.
 */
package com.calsafen.app.ui.address;

import address.service.AddressCallback;

import com.calsafen.app.model.Address;

import java.util.List;

public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final AddressCallback owner;
    /**
     * The argument's type must match the cast for its kind, or run throws ClassCastException. A
     * null argument passes any of these casts.
     */
    public final Object argument;

    public CallbackRunnable(AddressCallback owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                owner.onError((String) argument);
                break;
            case 1:
                owner.onSuccess((Address) argument);
                break;
            case 2:
                owner.onError((String) argument);
                break;
            case 3:
                owner.onError((String) argument);
                break;
            case 4:
                owner.onError((String) argument);
                break;
            case 5:
                owner.onSuccess((List) argument);
                break;
            default:
                owner.onError((String) argument);
                break;
        }
    }
}
