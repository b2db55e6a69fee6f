/*
 * Renders a blank spacer. bindData takes a NegativeSpaceData and applies its height and its
 * optional background color to the space_view child of the inflated layout. Any other data type,
 * including null, is ignored without logging.
 */
package com.calsafen.app.ui.home.decorator.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsafen.app.R;
import com.calsafen.app.ui.home.decorator.BaseDecorator;

/**
 * 负空间装饰器 (负空间)
 */
public class NegativeSpaceDecorator extends BaseDecorator {

    public NegativeSpaceDecorator(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.decorator_negative_space, parent, false);
    }

    @Override
    public void bindData(View view, Object data) {
        if (!(data instanceof NegativeSpaceData)) {
            return;
        }

        NegativeSpaceData spaceData = (NegativeSpaceData) data;
        View spaceView = view.findViewById(R.id.space_view);

        // 设置高度
        android.view.ViewGroup.LayoutParams params = spaceView.getLayoutParams();
        // The height is used as raw pixels, and the layout params object is changed and then set
        // back so the new height triggers a relayout.
        params.height = spaceData.height;
        spaceView.setLayoutParams(params);

        // 设置背景色
        if (spaceData.bgColor != null) {
            // A null color keeps the layout's existing background; a string Color.parseColor
            // cannot read throws IllegalArgumentException, which nothing in this method catches.
            spaceView.setBackgroundColor(Color.parseColor(spaceData.bgColor));
        }
    }

    @Override
    public String getType() {
        return "negative-space";
    }

    /**
     * 负空间数据类
     */
    public static class NegativeSpaceData {
        public int height;      // 高度
        public String bgColor;  // 背景色

        public NegativeSpaceData(int height, String bgColor) {
            this.height = height;
            this.bgColor = bgColor;
        }
    }
}
