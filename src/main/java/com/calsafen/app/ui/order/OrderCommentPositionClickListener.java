/*
 * Forwards a star-rating click, with a stored position, to one of three static rating handlers on
 * the comment page. Branch 0 goes to description, 1 to delivery and anything else to service.
 */
package com.calsafen.app.ui.order;

import android.view.View;

/**
 * 带位置值的评价页点击转发。
 */
public final class OrderCommentPositionClickListener implements View.OnClickListener {
    public final OrderCommentActivity target;
    public final int position;
    public final int branch;

    /**
     * The star argument is kept in the position field and passed unchanged to whichever handler
     * runs.
     */
    public OrderCommentPositionClickListener(OrderCommentActivity activity, int star, int branch) {
        this.branch = branch;
        this.target = activity;
        this.position = star;
    }

    @Override
    public final void onClick(View view) {
        switch (branch) {
            case 0: {
                OrderCommentActivity.descriptionStarClick(target, position, view);
                break;
            }
            case 1: {
                OrderCommentActivity.deliveryStarClick(target, position, view);
                break;
            }
            default: {
                OrderCommentActivity.serviceStarClick(target, position, view);
                break;
            }
        }
    }
}
