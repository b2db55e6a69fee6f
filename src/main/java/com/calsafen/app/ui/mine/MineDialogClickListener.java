package com.calsafen.app.ui.mine;

import android.content.DialogInterface;

/**
 * The dialog button index i is forwarded unchanged. The handler selected by caseIndex decides what
 * that button means, for example which avatar source was picked.
 */
public final class MineDialogClickListener implements DialogInterface.OnClickListener {

    public final int caseIndex;
    public final Object target;

    public MineDialogClickListener(int i, Object obj) {
        this.caseIndex = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (caseIndex) {
            case 0:
                ChangeMobileActivity$4.onConfirmUnbind((ChangeMobileActivity$4) target, dialogInterface, i);
                return;
            case 1:
                HistoryActivity.onClearConfirmed((HistoryActivity) target, dialogInterface, i);
                return;
            // Index 2 and every unmatched value require target to be a UserInfoActivity.
            default:
                UserInfoActivity.onAvatarSourceSelected((UserInfoActivity) target, dialogInterface, i);
                return;
        }
    }
}
