/*
 * Handles the address edit screen's two buttons: kind 0 closes the activity without saving, and
 * any other kind calls its saveAddress.
 */
package com.calsafen.app.ui.address;

import android.view.View;

public final class AddressEditClickListener implements View.OnClickListener {
    public final int kind;
    public final AddressEditActivity activity;

    public AddressEditClickListener(AddressEditActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                activity.finish();
                break;
            // Every non-zero kind saves, so any new button kind needs its own case above this
            // default.
            default:
                activity.saveAddress();
                break;
        }
    }
}
