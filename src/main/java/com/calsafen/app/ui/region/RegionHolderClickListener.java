/*
 * Forwards a row click to the item listener of the RegionCategoryActivity adapter chosen by kind.
 * It reports the holder's current adapter position, not the position it had when bound. Kind 0
 * expects a ChildRegionAdapter, 1 a ParentRegionAdapter and any other a SimpleTextAdapter. The
 * adapter is cast on every click, so a wrong pairing throws ClassCastException only then.
 */
package com.calsafen.app.ui.region;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
            case 0: {
                RegionCategoryActivity.ChildRegionAdapter child = (RegionCategoryActivity.ChildRegionAdapter) adapter;
                // When no listener is set the click is dropped silently.
                if (child.onItemClick != null) child.onItemClick.onClick(holder.getAdapterPosition());
                break;
            }
            case 1: {
                RegionCategoryActivity.ParentRegionAdapter parent = (RegionCategoryActivity.ParentRegionAdapter) adapter;
                if (parent.onItemClick != null) parent.onItemClick.onClick(holder.getAdapterPosition());
                break;
            }
            default: {
                RegionCategoryActivity.SimpleTextAdapter simple = (RegionCategoryActivity.SimpleTextAdapter) adapter;
                if (simple.onItemClick != null) simple.onItemClick.onClick(holder.getAdapterPosition());
                break;
            }
        }
    }
}
