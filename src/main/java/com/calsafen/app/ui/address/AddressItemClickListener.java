/*
 * Forwards a tap on an address row, or on one of its controls, to the adapter's action listener
 * together with the row's address and position. Kind 0 means edit, kind 1 means delete, and any
 * other kind is a plain item click.
 */
package com.calsafen.app.ui.address;

import android.view.View;

import com.calsafen.app.model.Address;

public final class AddressItemClickListener implements View.OnClickListener {
    public final int kind;
    public final AddressListActivity.AddressAdapter adapter;
    public final Address address;
    public final int position;

    public AddressItemClickListener(AddressListActivity.AddressAdapter adapter, Address address, int position, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.address = address;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // The listener is read from the adapter at click time, not at construction, so a
                // listener set after binding still gets the event. With none set, the tap does
                // nothing.
                if (adapter.actionListener != null) adapter.actionListener.onEdit(address, position);
                break;
            case 1:
                if (adapter.actionListener != null) adapter.actionListener.onDelete(address, position);
                break;
            default:
                if (adapter.actionListener != null) adapter.actionListener.onItemClick(address, position);
                break;
        }
    }
}
