package com.calsafen.app.ui.mine;

import android.view.View;

/**
 * Shared listener for the bottom sheets; type 0 dismisses the gender sheet and any other value the
 * birthday sheet.
 */
public final class UserInfoDialogClickListener implements View.OnClickListener {

    public final com.google.android.material.bottomsheet.d_2 dialog;
    public final int type;


    public UserInfoDialogClickListener(com.google.android.material.bottomsheet.d_2 dialog, int type) {
        this.type = type;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                UserInfoActivity.dismissGenderSheet(this.dialog, view);
                return;
            default:
                UserInfoActivity.dismissBirthdaySheet(this.dialog, view);
                return;
        }
    }
}
