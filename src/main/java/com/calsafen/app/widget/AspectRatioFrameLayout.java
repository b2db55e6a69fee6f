package com.calsafen.app.widget;

import styleable.StarRatingStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 自定义比例的FrameLayout
 */
public class AspectRatioFrameLayout extends FrameLayout {

    /**
     * Zero means no ratio; both values must be positive for the ratio to apply.
     */
    public int widthRatio = 0;
    public int heightRatio = 0;

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null) {
            return;
        }
        // The attribute set is StarRatingStyleable.ATTRS; indexes below refer to its order.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StarRatingStyleable.ATTRS);
        try {
            // 属性索引：1 为宽度比例，0 为高度比例
            widthRatio = typedArray.getInt(1, 0);
            heightRatio = typedArray.getInt(0, 0);
        } finally {
            typedArray.recycle();
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthRatio > 0 && heightRatio > 0) {
            // Height follows the given width, e.g. width 1080 with ratio 16:9 gives 1080 * 9 / 16
            // = 607, truncated by integer division.
            int height = MeasureSpec.getSize(widthMeasureSpec) * heightRatio / widthRatio;
            // The height is forced EXACTLY, ignoring the parent's height constraint.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
