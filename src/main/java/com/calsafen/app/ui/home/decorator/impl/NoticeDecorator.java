/*
 * Shows a notice line. bindData takes a NoticeData and writes its content, optional text and
 * background colors, icon visibility and padding onto the inflated layout, then sends a tap on the
 * notice area to the inherited clickListener. Other data types, including null, are ignored
 * without logging. Colors are applied only when non-null, so a view bound again keeps its current
 * color when the new data leaves that color null.
 */
package com.calsafen.app.ui.home.decorator.impl;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsafen.app.R;
import com.calsafen.app.ui.home.decorator.BaseDecorator;

/**
 * 公告装饰器 (公告)
 */
public class NoticeDecorator extends BaseDecorator {

    public NoticeDecorator(Context context) {
        super(context);
    }

    @Override
    public View createView(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.decorator_notice, parent, false);
    }

    @Override
    public void bindData(View view, Object data) {
        if (!(data instanceof NoticeData)) {
            return;
        }

        NoticeData noticeData = (NoticeData) data;
        TextView noticeText = view.findViewById(R.id.tv_notice_content);
        ImageView noticeIcon = view.findViewById(R.id.iv_notice_icon);
        View layoutNotice = view.findViewById(R.id.layout_notice);

        // 设置内容
        noticeText.setText(noticeData.content);

        // 设置文字颜色
        if (noticeData.textColor != null) {
            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and named colors;
            // anything else throws IllegalArgumentException out of bindData.
            noticeText.setTextColor(Color.parseColor(noticeData.textColor));
        }

        // 设置背景色
        if (noticeData.bgColor != null) {
            layoutNotice.setBackgroundColor(Color.parseColor(noticeData.bgColor));
        }

        // 设置图标显示/隐藏
        if (noticeData.showIcon) {
            noticeIcon.setVisibility(View.VISIBLE);
            noticeIcon.setImageResource(R.drawable.ic_notice);
        } else {
            // GONE rather than INVISIBLE, so the icon takes no space and the text can use it.
            noticeIcon.setVisibility(View.GONE);
        }

        // 设置点击事件
        layoutNotice.setOnClickListener(v -> handleNoticeClick(noticeData));

        // 设置外边距
        int padding = noticeData.outerPadding;
        // The same pixel value is applied as padding inside layout_notice on all four sides, so 12
        // gives 12 px at each edge.
        layoutNotice.setPadding(padding, padding, padding, padding);
    }

    @Override
    public String getType() {
        return "notice";
    }

    /**
     * 处理公告点击
     */
    private void handleNoticeClick(NoticeData noticeData) {
        // Without a registered listener a tap does nothing; only the content string is passed on,
        // not the colors or the icon flag.
        if (clickListener != null) {
            clickListener.onNoticeClick(noticeData.content);
        }
    }

    /**
     * 公告数据类
     */
    public static class NoticeData {
        public String content;      // 公告内容
        public String textColor;    // 文字颜色
        public String bgColor;      // 背景色
        public boolean showIcon;    // 是否显示图标
        public int outerPadding;    // 外边距

        public NoticeData(String content, String textColor, String bgColor, boolean showIcon, int outerPadding) {
            this.content = content;
            this.textColor = textColor;
            this.bgColor = bgColor;
            this.showIcon = showIcon;
            this.outerPadding = outerPadding;
        }
    }
}
