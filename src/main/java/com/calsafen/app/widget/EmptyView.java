/*
 * Vertical, horizontally centred placeholder that inflates an icon and a hint text into itself and
 * offers setters for both.
 */
package com.calsafen.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsafen.app.R;

/**
 * 空view
 *
 */
public class EmptyView extends LinearLayout {

    public final TextView hintView;
    public final ImageView iconView;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true places the layout's views under this LinearLayout, so
        // the findViewById calls below find them. Orientation and gravity set after inflation
        // still apply to those children.
        LayoutInflater.from(context).inflate(R.layout.view_empty_view, this, true);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        iconView = findViewById(R.id.icon);
        hintView = findViewById(R.id.hint);
    }

    /**
     * 设置提示文字
     *
     * @param hint 提示文字
     */
    public void setHintText(String hint) {
        hintView.setText(hint);
    }

    public void setImageResource(int drawId) {
        iconView.setImageResource(drawId);
    }

}
