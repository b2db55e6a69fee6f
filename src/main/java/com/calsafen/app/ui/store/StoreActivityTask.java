/*
 * Runnable that performs one argument-free follow-up on a request callback. The follow-up is a
 * parse error on the decorate home list, a UI refresh after store or follow data, re-enabling a
 * follow button, or building a QR code from the share URL. kind chooses both the class target is
 * cast to and the method called.
 */
package com.calsafen.app.ui.store;

import okhttp3.Callback;

public final class StoreActivityTask implements Runnable {
    public final int kind;
    public final Callback target;

    public StoreActivityTask(Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Kinds 3 and 7 both call enableFollowButton but on different classes. Kind 7 and every
        // unlisted value take the default, which casts target to StoreCollectToggleCallback.
        switch (this.kind) {
            case 0:
                DecorateHomeFragment$1.showParseError((DecorateHomeFragment$1) this.target);
                return;
            case 1:
                ((DecorateStoreDetailCallback) this.target).refreshStoreUi();
                return;
            case 2:
                ((DecorateFollowCheckCallback) this.target).refreshFollowButton();
                return;
            case 3:
                ((DecorateFollowToggleCallback) this.target).enableFollowButton();
                return;
            case 4:
                ((DecorateShortLinkCallback) this.target).generateQrFromShareUrl();
                return;
            case 5:
                ((StoreDetailCallback) this.target).onStoreLoaded();
                return;
            case 6:
                ((StoreFollowCheckCallback) this.target).onFollowStatusChecked();
                return;
            default:
                ((StoreCollectToggleCallback) this.target).enableFollowButton();
                return;
        }
    }
}
