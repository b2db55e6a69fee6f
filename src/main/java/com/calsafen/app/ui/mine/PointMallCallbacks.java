/*
 * Groups three PointMallActivity listeners (pull-to-refresh, item click and add-to-cart) into one
 * object that forwards each event to the activity given to its constructor. Refresh reloads the
 * first page, and add-to-cart passes only the item, not its position.
 */
package com.calsafen.app.ui.mine;

import com.calsafen.app.adapter.PointGoodsAdapter;
import com.calsafen.app.model.PointGoodsItem;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class PointMallCallbacks implements SwipeRefreshLayout.OnRefreshListener, PointGoodsAdapter.OnItemClickListener,
        PointGoodsAdapter.OnPointGoodsAddToCartListener {
    public final PointMallActivity activity;

    public PointMallCallbacks(PointMallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.reloadFirstPage();
    }

    @Override
    public void onItemClick(PointGoodsItem item, int position) {
        activity.onGoodsClicked(item, position);
    }

    @Override
    public void onPointGoodsAddToCart(PointGoodsItem item, int position) {
        activity.addPointGoodsToCart(item);
    }
}
