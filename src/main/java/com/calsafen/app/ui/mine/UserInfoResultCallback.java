package com.calsafen.app.ui.mine;

import android.graphics.Bitmap;
import android.net.Uri;

import app.common.Completion;

/**
 * Serves both activity results and completion callbacks. For results, type 0 expects a Bitmap, 1 a
 * Boolean and others a Uri; a mismatched payload fails the cast.
 */
public final class UserInfoResultCallback implements androidx.activity.result.b_2, Completion {

    public final UserInfoActivity activity;
    public final int type;


    public UserInfoResultCallback(UserInfoActivity userInfoActivity, int type) {
        this.type = type;
        this.activity = userInfoActivity;
    }

    @Override // androidx.activity.result.b_2
    public void a(Object obj) {
        switch (this.type) {
            case 0:
                UserInfoActivity.onPhotoTaken(this.activity, (Bitmap) obj);
                return;
            case 1:
                UserInfoActivity.onCameraPermissionResult(this.activity, (Boolean) obj);
                return;
            default:
                UserInfoActivity.onImagePicked(this.activity, (Uri) obj);
                return;
        }
    }

    @Override // app.common.Completion
    public void onComplete() {
        // Completion uses a different numbering: only type 2 asks for camera permission, and every
        // other type opens the album.
        switch (this.type) {
            case 2:
                UserInfoActivity.requestCameraPermission(this.activity);
                return;
            default:
                UserInfoActivity.openAlbumPicker(this.activity);
                return;
        }
    }
}
