/*
 * One View.OnClickListener type for DecorateStoreActivity's clickable views. The kind given at
 * construction picks which of twelve handlers receives the click, and the clicked View is passed
 * through unchanged. Kinds 0 to 10 are explicit cases, and the coupon navigation handler is the
 * default.
 */
package com.calsafen.app.ui.store;

import android.view.View;

public final class DecorateStoreClickRouter implements View.OnClickListener {
    /**
     * Final and compared only in onClick, so one instance always routes to the same handler.
     */
    public final int kind;
    public final DecorateStoreActivity target;

    public DecorateStoreClickRouter(DecorateStoreActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Any value outside 0 to 10, negatives included, reaches handleCouponNavClick rather than
        // throwing. When adding a view, check its constant against this table.
        switch (this.kind) {
            case 0:
                this.target.handleStoreMoreClick(view);
                return;
            case 1:
                this.target.handleHomeMenuClick(view);
                return;
            case 2:
                this.target.handleCategoryMenuClick(view);
                return;
            case 3:
                this.target.handleCartMenuClick(view);
                return;
            case 4:
                this.target.handleMineMenuClick(view);
                return;
            case 5:
                this.target.handleShareMenuClick(view);
                return;
            case 6:
                this.target.handleBackClick(view);
                return;
            case 7:
                this.target.handleFollowClick(view);
                return;
            case 8:
                this.target.handleStoreNameClick(view);
                return;
            case 9:
                this.target.handleGoodsNavClick(view);
                return;
            case 10:
                this.target.handleCategoryNavClick(view);
                return;
            default:
                this.target.handleCouponNavClick(view);
                return;
        }
    }
}
