/*
 * Handles the result of adding an address from AddressEditActivity: success shows a saved toast
 * and closes the screen, while failure shows the message and leaves the form open so the user can
 * retry.
 */
package com.calsafen.app.ui.address;

import android.widget.Toast;

import address.service.AddressCallback;

class AddressCreateCallback implements AddressCallback<Boolean> {
        private final AddressEditActivity activity;

        public AddressCreateCallback(AddressEditActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(Boolean data) {
            activity.runOnUiThread(() -> {
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
                activity.finish();
            });
        }

        @Override
        public void onError(String message) {
            activity.runOnUiThread(() -> Toast.makeText(activity, message, Toast.LENGTH_SHORT).show());
        }
    }
