/*
 * Binds a list of announcement items into one row. A null or empty list hides the row; otherwise
 * only the first item's content is shown in a marquee text view. A tap on the row hands that same
 * item to the supplied listener through handleAnnouncementClick.
 */
package com.calsafen.app.ui.home.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.e_2;
import com.calsafen.app.R;
import com.calsafen.app.model.home.HomePageData;

import java.util.List;

/**
 * 公告栏ViewHolder
 */
public class AnnouncementViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "AnnouncementViewHolder";

    private final ImageView ivAnnouncementIcon;
    private final TextView tvAnnouncementContent;
    private final ImageView ivAnnouncementArrow;

    private OnAnnouncementClickListener clickListener;

    /**
     * Receives the single announcement that was on screen when the row was tapped.
     */
    public interface OnAnnouncementClickListener {
        void onAnnouncementClick(HomePageData.AnnouncementItem announcement);
    }

    public AnnouncementViewHolder(@NonNull View itemView) {
        super(itemView);

        ivAnnouncementIcon = itemView.findViewById(R.id.iv_announcement_icon);
        tvAnnouncementContent = itemView.findViewById(R.id.tv_announcement_content);
        ivAnnouncementArrow = itemView.findViewById(R.id.iv_announcement_arrow);
    }

    /**
     * 绑定数据
     */
    public void bind(List<HomePageData.AnnouncementItem> announcements, OnAnnouncementClickListener listener) {
        e_2.o(TAG, "bind called with " + (announcements != null ? announcements.size() : 0) + " items");
        this.clickListener = listener;

        // GONE removes the row from layout entirely, so an empty announcement section takes no
        // vertical space in the home list.
        if (announcements == null || announcements.isEmpty()) {
            // 没有公告栏，隐藏整个项
            e_2.o(TAG, "announcements is null or empty, hiding view");
            itemView.setVisibility(View.GONE);
            return;
        }

        // 有公告栏，显示视图
        itemView.setVisibility(View.VISIBLE);

        // 显示第一个公告
        HomePageData.AnnouncementItem firstItem = announcements.get(0);
        e_2.o(TAG, "显示公告内容: " + firstItem.getContent());
        // Only index 0 is read; a three-item list shows its first entry and ignores the other two.
        // The setSelected(true) call that follows is what lets a TextView set up for marquee start
        // scrolling, since marquee only runs while the view is selected or focused.
        tvAnnouncementContent.setText(firstItem.getContent());

        // 设置跑马灯效果
        tvAnnouncementContent.setSelected(true);

        // 设置点击事件
        itemView.setOnClickListener(v -> handleAnnouncementClick(firstItem, listener, v));
        e_2.o(TAG, "bind completed");
    }

    /**
     * The click lambda in bind supplies the item and listener captured at that bind, so each
     * rebind replaces what a tap delivers. A null listener turns the tap into a no-op after the
     * e_2.o call.
     */
    public static void handleAnnouncementClick(HomePageData.AnnouncementItem item, OnAnnouncementClickListener listener, View view) {
        e_2.o(TAG, "公告栏被点击: " + item.getContent());
        if (listener != null) {
            listener.onAnnouncementClick(item);
        }
    }

}
