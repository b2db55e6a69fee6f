/*
 * Acts as both an activity-result callback and a completion callback, so one class covers the
 * picker result, the address result and two permission callbacks. The two methods read the branch
 * differently. onActivityResult treats 0 as the comment page and anything else as the order
 * confirm page. onComplete treats 1 as the image permission callback and anything else, 0
 * included, as the storage permission callback.
 */
package com.calsafen.app.ui.order;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import base.BaseActivity;
import app.common.Completion;

/**
 * 转发页面结果回调和完成回调，分支决定调用哪个页面方法。
 */
public final class OrderCommentResultListener implements ActivityResultCallback, Completion {
    public final BaseActivity target;
    public final int branch;

    public OrderCommentResultListener(BaseActivity boundActivity, int branch) {
        this.branch = branch;
        this.target = boundActivity;
    }

    @Override
    public void onActivityResult(Object result) {
        switch (branch) {
            case 0: {
                OrderCommentActivity.imagePickerResultCallback((OrderCommentActivity) target, (ActivityResult) result);
                break;
            }
            default: {
                ((OrderConfirmActivity) target).onAddressResult((ActivityResult) result);
                break;
            }
        }
    }

    @Override
    public void onComplete() {
        switch (branch) {
            case 1: {
                OrderCommentActivity.requestImagePermissionCallback((OrderCommentActivity) target);
                break;
            }
            default: {
                OrderCommentActivity.requestStoragePermissionCallback((OrderCommentActivity) target);
                break;
            }
        }
    }
}
