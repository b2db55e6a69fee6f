/*
 * Forwards a dialog button press, with the dialog and the pressed button index, to one of four
 * static AboutActivity handlers, chosen by the mode given at construction.
 */
package com.calsafen.app.ui.mine;

import android.content.DialogInterface;

public final class AboutDialogListener implements DialogInterface.OnClickListener {
    public final AboutActivity activity;
    public final int mode;

    public AboutDialogListener(AboutActivity aboutActivity, int i) {
        this.mode = i;
        this.activity = aboutActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Modes 0, 1 and 2 map to the revoke, re-consent and view-details handlers; every other
        // value, including negatives, reaches onConfirmRevokeClick, so a wrong mode calls the
        // wrong handler instead of throwing.
        switch (this.mode) {
            case 0:
                AboutActivity.onRevokeClick(this.activity, dialogInterface, i);
                break;
            case 1:
                AboutActivity.onReConsentClick(this.activity, dialogInterface, i);
                break;
            case 2:
                AboutActivity.onViewDetailsClick(this.activity, dialogInterface, i);
                break;
            default:
                AboutActivity.onConfirmRevokeClick(this.activity, dialogInterface, i);
                break;
        }
    }
}
