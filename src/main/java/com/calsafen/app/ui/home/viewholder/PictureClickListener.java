/*
 * Routes a click on a picture-group image to one of PictureGroupViewHolder's static dispatch
 * methods, which call the holder's private handler for that layout. The holder and the picture are
 * fixed at construction, and the variant chooses the handler.
 */
package com.calsafen.app.ui.home.viewholder;

import android.view.View;

import com.calsafen.app.model.decorate.PictureGroupItem;

public final class PictureClickListener implements View.OnClickListener {
    public final int variant;
    public final PictureGroupViewHolder holder;
    public final PictureGroupItem.PictureItem item;

    public PictureClickListener(PictureGroupViewHolder holder, PictureGroupItem.PictureItem item, int variant) {
        this.variant = variant;
        this.holder = holder;
        this.item = item;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        // Mapping: 0 is a style-10 grid image, 1 the lone style-1 image, 2 one of several style-1
        // images, 3 the left style-3 image. Any other value, negatives included, is treated as the
        // right style-3 image.
        switch (this.variant) {
            case 0:
                PictureGroupViewHolder.dispatchStyle10ImageClick(this.holder, this.item, v);
                return;
            case 1:
                PictureGroupViewHolder.dispatchSingleImageClick(this.holder, this.item, v);
                return;
            case 2:
                PictureGroupViewHolder.dispatchMultiImageClick(this.holder, this.item, v);
                return;
            case 3:
                PictureGroupViewHolder.dispatchLeftImageClick(this.holder, this.item, v);
                return;
            default:
                PictureGroupViewHolder.dispatchRightImageClick(this.holder, this.item, v);
                return;
        }
    }
}
