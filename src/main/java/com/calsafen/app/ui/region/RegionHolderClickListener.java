package com.calsafen.app.ui.region;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Kind must match the concrete adapter and holder types passed in: 0 child, 1 parent, anything
 * else SimpleTextAdapter, otherwise the casts throw.
 */
public final class RegionHolderClickListener implements View.OnClickListener {
    public final int kind;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;

    public RegionHolderClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:  RegionCategoryActivity.ChildRegionAdapter.onHolderClick((RegionCategoryActivity.ChildRegionAdapter) adapter, (RegionCategoryActivity.ChildRegionAdapter.ViewHolder) holder, view); break;
            case 1:  RegionCategoryActivity.ParentRegionAdapter.onHolderClick((RegionCategoryActivity.ParentRegionAdapter) adapter, (RegionCategoryActivity.ParentRegionAdapter.ViewHolder) holder, view); break;
            default: RegionCategoryActivity.SimpleTextAdapter.onHolderClick((RegionCategoryActivity.SimpleTextAdapter) adapter, (RegionCategoryActivity.SimpleTextAdapter.VH) holder, view); break;
        }
    }
}
