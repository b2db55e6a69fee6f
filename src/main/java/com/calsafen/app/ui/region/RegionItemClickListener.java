/*
 * Adapts RegionCategoryActivity to three listener interfaces at once. Position clicks go to the
 * parent-region handler when kind is 0 and to the child-region handler otherwise. Goods card
 * clicks ignore kind and open the product detail for the given status and id.
 */
package com.calsafen.app.ui.region;

import com.calsafen.app.ui.home.adapter.GoodsCardAdapter;

public final class RegionItemClickListener
        implements RegionCategoryActivity.ParentRegionAdapter.OnItemClick,
                   RegionCategoryActivity.ChildRegionAdapter.OnItemClick,
                   GoodsCardAdapter.OnItemClickListener {

    public final int kind;
    public final RegionCategoryActivity activity;

    public RegionItemClickListener(RegionCategoryActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(int position) {
        switch (kind) {
            case 0:  activity.handleParentRegionSelected(position); break;
            default: activity.handleChildRegionSelected(position);  break;
        }
    }

    @Override
    public void onItemClick(String status, String id) {
        activity.openProductDetail(status, id);
    }
}
