/*
 * Binds an adapter and an item position into a click listener, so the adapter's static bridges
 * learn which image item was tapped. Branch 0 calls the delete bridge and every other value calls
 * the item-view bridge.
 */
package com.calsafen.app.ui.order;

import android.view.View;

/**
 * 评价页图片项的点击转发，附带当前位置。
 */
public final class ImagePickerPositionClickListener implements View.OnClickListener {
    public final OrderCommentActivity.ImagePickerAdapter target;
    /**
     * Captured when the listener is built, so the bridge receives that value even if items move
     * later.
     */
    public final int position;
    public final int branch;

    public ImagePickerPositionClickListener(OrderCommentActivity.ImagePickerAdapter adapter, int position, int branch) {
        this.branch = branch;
        this.target = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0: {
                OrderCommentActivity.ImagePickerAdapter.deleteClickBridge(target, position, view);
                break;
            }
            default: {
                OrderCommentActivity.ImagePickerAdapter.itemViewClickBridge(target, position, view);
                break;
            }
        }
    }
}
