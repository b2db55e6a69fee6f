/*
 * Dialog button listener shared by the two store activities. Kind 0 forwards to
 * DecorateStoreActivity's login confirm handler and every other value to NormalStoreActivity's,
 * passing dialog and which unchanged.
 */
package com.calsafen.app.ui.store;

import android.content.DialogInterface;

public final class StoreDialogClickRouter implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Typed as the shared base activity so either activity fits. The cast in onClick fails if the
     * activity does not match kind.
     */
    public final base.BaseActivity target;

    public StoreDialogClickRouter(base.BaseActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ((DecorateStoreActivity) this.target).handleLoginDialogConfirm(dialog, which);
                return;
            default:
                ((NormalStoreActivity) this.target).onLoginConfirmClick(dialog, which);
                return;
        }
    }
}
