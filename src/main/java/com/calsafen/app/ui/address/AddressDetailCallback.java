/*
 * Receives the address loaded for edit mode: on success it stores it on the activity and fills the
 * form on the UI thread; on error it shows the message and closes the screen, since there is
 * nothing to edit.
 */
package com.calsafen.app.ui.address;

import android.widget.Toast;

import address.service.AddressCallback;

import com.calsafen.app.model.Address;

class AddressDetailCallback implements AddressCallback<Address> {
        private final AddressEditActivity activity;

        public AddressDetailCallback(AddressEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Address data) {
            AddressEditActivity.setCurrentAddress(activity, data);
            activity.runOnUiThread(() -> AddressEditActivity.showAddress(activity, data));
        }

        @Override
        public void onError(String message) {
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                activity.finish();
            });
        }
    }
