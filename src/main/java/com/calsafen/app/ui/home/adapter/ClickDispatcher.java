/*
 * Routes a tap to one of two static click handlers according to an integer type, casting the
 * stored listener and item to the types that handler expects.
 */
package com.calsafen.app.ui.home.adapter;

import android.view.View;

import com.calsafen.app.model.decorate.BannerItem;
import com.calsafen.app.model.home.HomePageData;

public final class ClickDispatcher implements View.OnClickListener {

    public final int type;

    public final Object listener;

    public final Object item;

    public ClickDispatcher(Object listener, int type, Object item) {
        this.type = type;
        this.listener = listener;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                BannerAdapter.BannerViewHolder.dispatchBannerItemClick((BannerAdapter.OnBannerClickListener) this.listener, (BannerItem) this.item, view);
                return;
            // Every type other than 0 lands here; NavigateAdapter passes 1. A listener or item of
            // the wrong class fails with a ClassCastException only when the view is tapped.
            default:
                NavigateAdapter.NavigateViewHolder.handleNavigateClick((NavigateAdapter.OnNavigateClickListener) this.listener, (HomePageData.NavigateItem) this.item, view);
                return;
        }
    }
}
