/*
 * Serves UserInfoActivity both as an activity-result callback and as a Completion, with the type
 * code selecting the action. As a result callback, 0 delivers a photo Bitmap, 1 a
 * camera-permission Boolean and any other code an image Uri. As a Completion, 2 requests camera
 * permission and any other code opens the album picker.
 */
package com.calsafen.app.ui.mine;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import app.common.Completion;

public final class UserInfoResultCallback implements ActivityResultCallback, Completion {

    public final UserInfoActivity activity;
    public final int type;


    public UserInfoResultCallback(UserInfoActivity userInfoActivity, int type) {
        this.type = type;
        this.activity = userInfoActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        // The result object is cast to the type its code expects, so an instance registered for
        // the wrong result kind fails with ClassCastException.
        switch (this.type) {
            case 0:
                this.activity.onPhotoTaken((Bitmap) obj);
                return;
            case 1:
                this.activity.onCameraPermissionResult((Boolean) obj);
                return;
            default:
                this.activity.onImagePicked((Uri) obj);
                return;
        }
    }

    @Override // app.common.Completion
    public void onComplete() {
        switch (this.type) {
            case 2:
                this.activity.requestCameraPermission();
                return;
            default:
                this.activity.openAlbumPicker();
                return;
        }
    }
}
