package com.calsafen.app.ui.mine;

import android.content.DialogInterface;

/**
 * The dialog button index i is forwarded unchanged. The handler selected by caseIndex decides what
 * that button means.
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
                ((ChangeMobileActivity$4) target).handleConfirmUnbind(dialogInterface, i);
                return;
            // Index 1 and every unmatched value require target to be a HistoryActivity.
            default:
                ((HistoryActivity) target).onClearConfirmed(dialogInterface, i);
                return;
        }
    }
}
