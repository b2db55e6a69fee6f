/*
 * Runnable that runs one of two error handlers on a UserInfoUploadCallback, chosen by the mode
 * given at construction, so the call can be handed to another thread.
 */
package com.calsafen.app.ui.mine;

import com.calsafen.app.ui.mine.UserInfoActivity.UserInfoUploadCallback;

public final class UserInfoIntTask implements Runnable {
    public final UserInfoUploadCallback owner;
    public final int mode;

    public UserInfoIntTask(UserInfoUploadCallback uploadCallback, int i) {
        this.mode = i;
        this.owner = uploadCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 calls showNoPathError; every other value calls showUploadParseError.
        switch (this.mode) {
            case 0:
                this.owner.showNoPathError();
                break;
            default:
                this.owner.showUploadParseError();
                break;
        }
    }
}
