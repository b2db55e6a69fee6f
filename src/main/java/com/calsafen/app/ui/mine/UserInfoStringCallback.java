/*
 * Runnable that carries a string to a UserInfoAvatarCallback: mode 0 passes it to
 * applyAvatarUpdate, and any other mode passes it to showAvatarServerError.
 */
package com.calsafen.app.ui.mine;

import com.calsafen.app.ui.mine.UserInfoActivity.UserInfoAvatarCallback;

public final class UserInfoStringCallback implements Runnable {
    public final UserInfoAvatarCallback owner;
    public final String text;
    public final int mode;

    public UserInfoStringCallback(UserInfoAvatarCallback avatarCallback, String str, int i) {
        this.mode = i;
        this.owner = avatarCallback;
        this.text = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only exactly 0 applies the update, so any unexpected mode sends the text down the error
        // path.
        switch (this.mode) {
            case 0:
                this.owner.applyAvatarUpdate(this.text);
                break;
            default:
                this.owner.showAvatarServerError(this.text);
                break;
        }
    }
}
