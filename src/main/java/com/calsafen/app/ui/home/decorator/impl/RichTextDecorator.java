/*
 * Renders HTML text. bindData takes a RichTextData and parses its content with Html.fromHtml in
 * legacy mode, so tags such as <b> or <br> become styled spans. It then applies the optional text
 * and background colors and the padding to the inflated layout. Other data types, including null,
 * are ignored without logging.
 */
package com.calsafen.app.ui.home.decorator.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsafen.app.R;
import com.calsafen.app.ui.home.decorator.BaseDecorator;

/**
 * 富文本装饰器 (rich-text)
 */
public class RichTextDecorator extends BaseDecorator {

    public RichTextDecorator(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.decorator_rich_text, parent, false);
    }

    @Override
    public void bindData(View view, Object data) {
        if (!(data instanceof RichTextData)) {
            return;
        }

        RichTextData richTextData = (RichTextData) data;
        TextView richTextView = view.findViewById(R.id.tv_rich_text);
        View layoutRichText = view.findViewById(R.id.layout_rich_text);

        // 设置富文本内容（支持HTML）
        richTextView.setText(Html.fromHtml(richTextData.content, Html.FROM_HTML_MODE_LEGACY));

        // 设置文字颜色
        if (richTextData.textColor != null) {
            // The view's text color applies wherever the HTML sets none; spans that carry their
            // own color, such as from <font color>, still show that color.
            richTextView.setTextColor(Color.parseColor(richTextData.textColor));
        }

        // 设置背景色
        if (richTextData.bgColor != null) {
            layoutRichText.setBackgroundColor(Color.parseColor(richTextData.bgColor));
        }

        // 设置内边距
        int padding = richTextData.outerPadding;
        // Applied as padding inside layout_rich_text, in pixels, equally on every side.
        layoutRichText.setPadding(padding, padding, padding, padding);
    }

    @Override
    public String getType() {
        return "rich-text";
    }

    /**
     * 富文本数据类
     */
    public static class RichTextData {
        public String content;      // 富文本内容（支持HTML）
        public String textColor;    // 文字颜色
        public String bgColor;      // 背景色
        public int outerPadding;    // 外边距

        public RichTextData(String content, String textColor, String bgColor, int outerPadding) {
            this.content = content;
            this.textColor = textColor;
            this.bgColor = bgColor;
            this.outerPadding = outerPadding;
        }
    }
}
