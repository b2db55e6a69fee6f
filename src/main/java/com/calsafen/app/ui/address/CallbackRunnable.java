package com.calsafen.app.ui.address;

import address.service.AddressCallback;

import com.calsafen.app.model.Address;

import java.util.List;

/**
 * Runs a callback by kind; the owner and the argument must have the types cast to in the matching
 * case, or the cast throws ClassCastException.
 */
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final AddressCallback owner;
    public final Object argument;

    public CallbackRunnable(AddressCallback owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // Kinds 0, 2, 3, 4 and 6 or higher expect a String message, kind 1 an Address and kind 5 a
        // List.
        switch (kind) {
            case 0:
                AddressEditActivity$2.onMessage((AddressEditActivity$2) owner, (String) argument);
                break;
            case 1:
                AddressEditActivity$2.onResult((AddressEditActivity$2) owner, (Address) argument);
                break;
            case 2:
                AddressEditActivity$4.onMessage((AddressEditActivity$4) owner, (String) argument);
                break;
            case 3:
                AddressEditActivity$5.onMessage((AddressEditActivity$5) owner, (String) argument);
                break;
            case 4:
                AddressListActivity$2.onMessage((AddressListActivity$2) owner, (String) argument);
                break;
            case 5:
                AddressListActivity$2.onResult((AddressListActivity$2) owner, (List) argument);
                break;
            default:
                AddressListActivity$5.onMessage((AddressListActivity$5) owner, (String) argument);
                break;
        }
    }
}
