/*
 * Click handler with an empty body and no fields, so it needs no setup beyond construction.
 */
package com.calsafen.app.ui.product;

import android.view.View;

public final class ProductListInfoClickListener
        implements View.OnClickListener {
    public ProductListInfoClickListener() {
    }

    @Override
    public final void onClick(View view) {
        // 消费点击事件，防止穿透到背景
    }
}
