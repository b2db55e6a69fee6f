/*
 * RecyclerView adapter that lists cancellation reasons and keeps at most one of them selected by
 * storing its position in selectedPosition. A tap on a row moves the selection, asks both the old
 * row and the new row to rebind so that only one radio button stays checked, and then tells the
 * optional listener. getSelectedReason reads the same position back, so the host can either react
 * to each tap or read the choice later.
 */
package com.calsafen.app.ui.order.detail;

import util.AppLog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;

import java.util.List;

/**
 * 取消订单原因适配器
 * 显示取消原因列表，支持单选
 */
public class CancelReasonAdapter extends RecyclerView.Adapter<CancelReasonAdapter.ViewHolder> {

    private List<CancelReason> reasons;
    /**
     * Any value outside 0..size-1, including this -1, makes getSelectedReason return null.
     */
    private int selectedPosition = -1; // 选中的位置，-1表示未选中
    private OnReasonSelectedListener listener;

    public interface OnReasonSelectedListener {
        void onReasonSelected(CancelReason reason, int position);
    }

    public static class CancelReason {
        public final int reasonId;
        public final String content;

        public CancelReason(int reasonId, String content) {
            this.reasonId = reasonId;
            this.content = content;
        }

        @Override
        public String toString() {
            return content;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvReason;
        RadioButton rbSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvReason = itemView.findViewById(R.id.tv_reason);
            rbSelected = itemView.findViewById(R.id.rb_selected);
        }
    }

    public CancelReasonAdapter(List<CancelReason> reasons) {
        this.reasons = reasons;
    }

    public void setOnReasonSelectedListener(OnReasonSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = AppLog.inflate(parent, R.layout.item_cancel_reason, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CancelReason reason = reasons.get(position);
        holder.tvReason.setText(reason.content);
        // The checked state comes only from selectedPosition and never from the view, so a
        // recycled row can't keep a stale tick.
        holder.rbSelected.setChecked(position == selectedPosition);
        
        // 设置点击监听器
        holder.itemView.setOnClickListener(v -> {
            int previousPosition = selectedPosition;
            selectedPosition = position;
            
            // 刷新之前选中的项
            if (previousPosition != -1) {
                // Rebinding the old row unchecks its radio. For example, selecting row 2 and then
                // row 4 rebinds rows 2 and 4. Tapping the same row twice rebinds that row twice
                // and calls the listener again.
                notifyItemChanged(previousPosition);
            }
            
            // 刷新当前选中的项
            notifyItemChanged(selectedPosition);
            
            if (listener != null) {
                listener.onReasonSelected(reason, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list instead of throwing.
        return reasons != null ? reasons.size() : 0;
    }

    /**
     * 获取选中的原因
     */
    public CancelReason getSelectedReason() {
        // The upper bound matters if the list got shorter after a selection was made.
        if (selectedPosition >= 0 && selectedPosition < reasons.size()) {
            return reasons.get(selectedPosition);
        }
        return null;
    }
}
