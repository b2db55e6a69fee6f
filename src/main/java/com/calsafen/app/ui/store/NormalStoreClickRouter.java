package com.calsafen.app.ui.store;

import android.view.View;

/**
 * Routes every clickable control of NormalStoreActivity through one class. Kinds 0 to 3 are sort
 * options, 4, 11 and 12 are the navigation tabs, and 5 to 9 and 14 are menu entries.
 */
public final class NormalStoreClickRouter implements View.OnClickListener {
    public final int kind;
    public final NormalStoreActivity target;

    public NormalStoreClickRouter(NormalStoreActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Kind 15 and any unknown value go to the store-name click, so a new kind needs its own
        // case before the default.
        switch (this.kind) {
            case 0:
                NormalStoreActivity.onSortComprehensiveClick(this.target, view);
                return;
            case 1:
                NormalStoreActivity.onSortSalesClick(this.target, view);
                return;
            case 2:
                NormalStoreActivity.onPriceSortClick(this.target, view);
                return;
            case 3:
                NormalStoreActivity.onSortPopularityClick(this.target, view);
                return;
            case 4:
                NormalStoreActivity.onGoodsNavClick(this.target, view);
                return;
            case 5:
                NormalStoreActivity.onHomeMenuClick(this.target, view);
                return;
            case 6:
                NormalStoreActivity.onCategoryMenuClick(this.target, view);
                return;
            case 7:
                NormalStoreActivity.onCartMenuClick(this.target, view);
                return;
            case 8:
                NormalStoreActivity.onMineMenuClick(this.target, view);
                return;
            case 9:
                NormalStoreActivity.onShareMenuClick(this.target, view);
                return;
            case 10:
                NormalStoreActivity.onBackClick(this.target, view);
                return;
            case 11:
                NormalStoreActivity.onCategoryNavClick(this.target, view);
                return;
            case 12:
                NormalStoreActivity.onCouponNavClick(this.target, view);
                return;
            case 13:
                NormalStoreActivity.onFollowClick(this.target, view);
                return;
            case 14:
                NormalStoreActivity.onMoreMenuClick(this.target, view);
                return;
            default:
                NormalStoreActivity.onStoreNameClick(this.target, view);
                return;
        }
    }
}
