/*
 * Handles the address list screen's buttons: kind 0 closes the list, and any other kind starts
 * AddressEditActivity with an intent that carries no extras.
 */
package com.calsafen.app.ui.address;

import android.content.Intent;
import android.view.View;

public final class AddressListClickListener implements View.OnClickListener {
    public final int kind;
    public final AddressListActivity activity;

    public AddressListClickListener(AddressListActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            default:
                // The list activity serves as the intent's context and is not finished, so it
                // stays on the back stack beneath the edit screen.
                activity.startActivity(new Intent(activity, AddressEditActivity.class));
                break;
        }
    }
}
