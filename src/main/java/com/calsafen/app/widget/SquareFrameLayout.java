/*
 * FrameLayout that measures itself and its children with the width spec in both dimensions, so its
 * height always matches its width.
 */
package com.calsafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 宽高相同的View
 *
 */
public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing widthMeasureSpec as the height spec ignores the parent's height constraint, so
        // an exact width of 300px also yields an exact height of 300px.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
