/*
 * FrameLayout that derives its height from its measured width when both ratios read from XML are
 * positive, and otherwise measures like a plain FrameLayout.
 */
package com.calsafen.app.widget;

import com.calsafen.app.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自定义比例的FrameLayout
 */
public class AspectRatioFrameLayout extends FrameLayout {

    public int widthRatio = 0;
    public int heightRatio = 0;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A view created without XML attributes keeps both ratios at 0, so the ratio logic stays
        // off.
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.AspectRatioFrameLayout);
        try {
            widthRatio = typedArray.getInt(R.styleable.AspectRatioFrameLayout_widthRatio, 0);
            heightRatio = typedArray.getInt(R.styleable.AspectRatioFrameLayout_heightRatio, 0);
        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            typedArray.recycle();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0 && heightRatio > 0) {
            // Integer math truncates: a width of 1080 with widthRatio 16 and heightRatio 9 gives
            // 1080*9/16 = 607. The width spec is passed on unchanged, so under a non-exact width
            // the height comes from whatever size that spec carries.
            int height = MeasureSpec.getSize(widthMeasureSpec) * heightRatio / widthRatio;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
