/*
 * Routes a tap on a row from either home adapter back into that adapter's own click handler, so
 * one listener class serves both the banner list and the navigation list.
 */
package com.calsafen.app.ui.home;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.model.decorate.BannerItem;
import com.calsafen.app.model.decorate.NavigationItem;

public final class AdapterClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final Object item;

    public AdapterClickListener(RecyclerView.Adapter adapter, Object item, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Kind 0 pairs the banner adapter with a BannerItem. Every other value is read as the
        // navigation adapter with a NavigationItem.Config, so a mismatched kind and item fail at
        // the cast.
        switch (this.kind) {
            case 0:
                HomeBannerAdapter.dispatchBannerClick((HomeBannerAdapter) this.adapter, (BannerItem) this.item, view);
                return;
            default:
                HomeNavigationAdapter.dispatchNavigationClick((HomeNavigationAdapter) this.adapter, (NavigationItem.Config) this.item, view);
                return;
        }
    }
}
