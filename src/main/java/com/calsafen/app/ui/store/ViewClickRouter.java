/*
 * Binds an item to a view. Each instance keeps the owning adapter or activity, a kind, and the
 * item or ImageView for that view. On a click it calls the owner's handler with that stored object
 * and the clicked View. Kinds 0 to 6 select banner, poster, goods and sub-category handlers, and
 * the default goes to StoreGoodsAdapter.
 */
package com.calsafen.app.ui.store;

import android.view.View;
import android.widget.ImageView;

import com.calsafen.app.model.GoodsItem;
import com.calsafen.app.model.StoreCategoryBean;
import com.calsafen.app.model.StoreGoods;
import com.calsafen.app.model.decorate.BannerItem;
import com.calsafen.app.model.decorate.GoodsRecommendItem;

public final class ViewClickRouter implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Parameters are ordered target, kind, argument, unlike CallbackRouter, which takes kind last.
     * argument is fixed at construction, so the click always reports the item the router was built
     * with.
     */
    public ViewClickRouter(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ((BannerAdapter) this.target).handleItemClick((BannerItem) this.argument, view);
                return;
            case 1:
                ((DecorateStoreActivity) this.target).handleSharePosterClick((ImageView) this.argument, view);
                return;
            case 2:
                ((GoodsDecorateStoreAdapter) this.target).openProductDetail((GoodsRecommendItem.GoodsItem) this.argument, view);
                return;
            case 3:
                ((GoodsNomalStoreAdapter) this.target).onItemClick((GoodsItem) this.argument, view);
                return;
            case 4:
                ((GoodsRecommendAdapter) this.target).onItemClick((GoodsRecommendItem.GoodsItem) this.argument, view);
                return;
            case 5:
                ((NormalStoreActivity) this.target).onSavePosterClick((ImageView) this.argument, view);
                return;
            case 6:
                ((StoreCategoryAdapter) this.target).handleSubCategoryClick((StoreCategoryBean) this.argument, view);
                return;
            default:
                ((StoreGoodsAdapter) this.target).handleGoodsClick((StoreGoods) this.argument, view);
                return;
        }
    }
}
