/*
 * One View.OnClickListener type for every clickable view on NormalStoreActivity. Each instance
 * stores a kind and forwards the click, with its View, to one of sixteen handlers. Kinds 0 to 3
 * are the sort buttons; the others cover goods, category and coupon navigation, the menu items,
 * back, follow, more, and the store name as the default.
 */
package com.calsafen.app.ui.store;

import android.view.View;

public final class NormalStoreClickRouter implements View.OnClickListener {
    public final int kind;
    public final NormalStoreActivity target;

    public NormalStoreClickRouter(NormalStoreActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // The numbering differs from DecorateStoreClickRouter for the same actions. For example,
        // back is 10 here and 6 there, so kind constants cannot be shared between the two routers.
        switch (this.kind) {
            case 0:
                this.target.onSortComprehensiveClick(view);
                return;
            case 1:
                this.target.onSortSalesClick(view);
                return;
            case 2:
                this.target.onPriceSortClick(view);
                return;
            case 3:
                this.target.onSortPopularityClick(view);
                return;
            case 4:
                this.target.onGoodsNavClick(view);
                return;
            case 5:
                this.target.onHomeMenuClickInternal(view);
                return;
            case 6:
                this.target.onCategoryMenuClick(view);
                return;
            case 7:
                this.target.onCartMenuClick(view);
                return;
            case 8:
                this.target.onMineMenuClick(view);
                return;
            case 9:
                this.target.onShareMenuClick(view);
                return;
            case 10:
                this.target.onBackClick(view);
                return;
            case 11:
                this.target.onCategoryNavClick(view);
                return;
            case 12:
                this.target.onCouponNavClick(view);
                return;
            case 13:
                this.target.onFollowClick(view);
                return;
            case 14:
                this.target.onMoreMenuClick(view);
                return;
            default:
                // Reached by 15 and by any value outside 0 to 14, negatives included.
                this.target.onStoreNameClick(view);
                return;
        }
    }
}
