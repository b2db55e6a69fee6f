/*
 * Connects the region picker's cancel button (kind 0) and confirm button (any other kind) to the
 * dialog's static bridge methods, which call its private cancel and confirm handlers.
 */
package com.calsafen.app.ui.address;

import android.view.View;

public final class RegionPickerClickListener implements View.OnClickListener {
    public final int kind;
    public final RegionPickerDialog dialog;

    public RegionPickerClickListener(RegionPickerDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                RegionPickerDialog.onCancelClick(dialog, view);
                break;
            default:
                RegionPickerDialog.onConfirmClick(dialog, view);
                break;
        }
    }
}
