/*
 * Runnable that hands a string to a UserInfoUploadCallback, either as an uploaded path or as a
 * server message, so the call can be queued for another thread.
 */
package com.calsafen.app.ui.mine;

import com.calsafen.app.ui.mine.UserInfoActivity.UserInfoUploadCallback;

public final class UserInfoStringTask implements Runnable {
    public final UserInfoUploadCallback owner;
    public final String text;
    public final int mode;

    public UserInfoStringTask(UserInfoUploadCallback uploadCallback, String str, int i) {
        this.mode = i;
        this.owner = uploadCallback;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Mode 0 calls deliverUploadedPath; every other value treats the same text as a message
        // for showUploadServerMessage.
        switch (this.mode) {
            case 0:
                this.owner.deliverUploadedPath(this.text);
                break;
            default:
                this.owner.showUploadServerMessage(this.text);
                break;
        }
    }
}
