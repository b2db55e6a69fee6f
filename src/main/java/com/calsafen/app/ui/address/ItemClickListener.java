/*
 * Dispatches a click by kind. Kinds 0 and 1 ask the AddressEditActivity owner to open the region
 * picker for the target TextView; any other kind hands a region row's ViewHolder and the clicked
 * view to the RegionAdapter owner.
 */
package com.calsafen.app.ui.address;

import android.view.View;
import android.widget.TextView;

public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    /**
     * The target's type depends on kind: a TextView for kinds 0 and 1, and a
     * RegionAdapter.ViewHolder otherwise; a mismatch throws at click time.
     */
    public final Object target;

    public ItemClickListener(Object owner, int kind, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((AddressEditActivity) owner).showRegionPicker((TextView) target);
                break;
            case 1:
                ((AddressEditActivity) owner).showRegionPicker((TextView) target);
                break;
            default:
                ((RegionPickerDialog.RegionAdapter) owner).handleItemClick((RegionPickerDialog.RegionAdapter.ViewHolder) target, view);
                break;
        }
    }
}
