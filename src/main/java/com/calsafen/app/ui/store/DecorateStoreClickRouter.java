package com.calsafen.app.ui.store;

import android.view.View;

/**
 * Routes every clickable control of DecorateStoreActivity through one class, so the kind given at
 * construction decides which control this listener acts for.
 */
public final class DecorateStoreClickRouter implements View.OnClickListener {
    public final int kind;
    public final DecorateStoreActivity target;

    public DecorateStoreClickRouter(DecorateStoreActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kinds 1 to 5 are menu entries, 9 to 11 are the navigation tabs, and 11 together with any
        // unknown value opens the coupon tab. Renumbering cases changes which button does what.
        switch (this.kind) {
            case 0:
                DecorateStoreActivity.handleMoreButtonClick(this.target, view);
                return;
            case 1:
                DecorateStoreActivity.handleHomeMenuClick(this.target, view);
                return;
            case 2:
                DecorateStoreActivity.handleCategoryMenuClick(this.target, view);
                return;
            case 3:
                DecorateStoreActivity.handleCartMenuClick(this.target, view);
                return;
            case 4:
                DecorateStoreActivity.handleMineMenuClick(this.target, view);
                return;
            case 5:
                DecorateStoreActivity.handleShareMenuClick(this.target, view);
                return;
            case 6:
                DecorateStoreActivity.handleBackClick(this.target, view);
                return;
            case 7:
                DecorateStoreActivity.handleFollowClick(this.target, view);
                return;
            case 8:
                DecorateStoreActivity.handleStoreNameClick(this.target, view);
                return;
            case 9:
                DecorateStoreActivity.handleGoodsNavClick(this.target, view);
                return;
            case 10:
                DecorateStoreActivity.handleCategoryNavClick(this.target, view);
                return;
            default:
                DecorateStoreActivity.handleCouponNavClick(this.target, view);
                return;
        }
    }
}
