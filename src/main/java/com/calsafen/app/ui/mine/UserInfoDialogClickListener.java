/*
 * Closes the bottom sheet dialog on click; type 0 and every other value both just dismiss it.
 */
package com.calsafen.app.ui.mine;

import android.view.View;

public final class UserInfoDialogClickListener implements View.OnClickListener {

    public final com.google.android.material.bottomsheet.BottomSheetDialog dialog;
    public final int type;


    public UserInfoDialogClickListener(com.google.android.material.bottomsheet.BottomSheetDialog dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                this.dialog.dismiss();
                return;
        }
    }
}
