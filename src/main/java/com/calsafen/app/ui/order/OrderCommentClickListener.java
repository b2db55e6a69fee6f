/*
 * Sends clicks on the comment page to one of two static handlers on the activity, passing the
 * activity and the view. Branch 0 reaches the back handler and any other branch reaches the submit
 * handler.
 */
package com.calsafen.app.ui.order;

import android.view.View;

/**
 * 把评价页的点击事件转发给 OrderCommentActivity 的处理方法。
 */
public final class OrderCommentClickListener implements View.OnClickListener {
    public final OrderCommentActivity target;
    public final int branch;

    public OrderCommentClickListener(OrderCommentActivity activity, int branch) {
        this.branch = branch;
        this.target = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0: {
                OrderCommentActivity.backButtonClick(target, view);
                break;
            }
            default: {
                OrderCommentActivity.submitButtonClick(target, view);
                break;
            }
        }
    }
}
