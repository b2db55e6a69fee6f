/*
 * Sends a dialog button press to one of two handlers chosen by kind. The address and list position
 * are captured when the listener is built, and the dialog and pressed button index are passed
 * through unchanged.
 */
package com.calsafen.app.ui.address;

import android.content.DialogInterface;

import com.calsafen.app.model.Address;

/**
 * The owner type depends on kind: kind 0 expects the AddressListActivity.DeleteAddressCallback
 * object, and every other value expects AddressListActivity.
 */
public final class AddressDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Address address;
    public final int position;

    public AddressDialogClickListener(Object owner, Address address, int position, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.address = address;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((AddressListActivity.DeleteAddressCallback) owner).onAddressDialogClick(address, position, dialog, which);
                break;
            // Every kind other than 0 lands here, not only 1. If the owner has the wrong type for
            // its kind, the ClassCastException surfaces at click time rather than at construction.
            default:
                ((AddressListActivity) owner).onDeleteConfirmed(address, position, dialog, which);
                break;
        }
    }
}
