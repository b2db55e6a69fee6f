/*
 * Lists store coupons with name, content, store, validity period, an optional publish period,
 * optional counts, and a claim button. All field binding happens in bindStoreCoupon. A coupon that
 * is not yet claimed gets a MultiTypeClickListener built from this adapter, the code 7 and the
 * coupon. dispatchReceiveClick is the static method that hands a coupon to the registered
 * OnCouponClickListener.
 */
package com.calsafen.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.model.StoreCoupon;

import java.util.List;

/**
 * 店铺优惠券适配器
 */
public class StoreCouponAdapter extends RecyclerView.Adapter<StoreCouponAdapter.ViewHolder> {

    /**
     * Held by reference. A null list makes the adapter report zero rows.
     */
    private List<StoreCoupon> couponList;
    private OnCouponClickListener listener;

    public interface OnCouponClickListener {
        void onReceiveClick(StoreCoupon coupon); // 点击领取
    }

    public StoreCouponAdapter(List<StoreCoupon> couponList) {
        this.couponList = couponList;
    }

    public void setOnCouponClickListener(OnCouponClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = android.view.LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StoreCoupon coupon = couponList.get(position);
        bindStoreCoupon(holder, coupon);
    }

    @Override
    public int getItemCount() {
        return couponList != null ? couponList.size() : 0;
    }

    private void bindStoreCoupon(ViewHolder holder, StoreCoupon coupon) {
        // 设置优惠券名称
        holder.tvCouponName.setText(coupon.getCouponName());

        // 设置优惠券内容
        holder.tvCouponContent.setText(coupon.getCouponContent());

        // 设置店铺名称
        holder.tvStoreName.setText(coupon.getStoreName());

        // 设置有效期
        String validTime = "有效期：" + coupon.getEffectiveStart() + " 至 " + coupon.getEffectiveEnd();
        // The parts are joined by string concatenation, so a missing start or end date appears as
        // the text "null".
        holder.tvValidTime.setText(validTime);

        // 设置发放时间
        if (holder.tvPublishTime != null) {
            // findViewById returns null when the inflated layout lacks an id. So the publish
            // period and the counts below are filled only in layouts that contain those views.
            String publishTime = "发放时间：" + coupon.getPublishStartTime() + " 至 " + coupon.getPublishEndTime();
            holder.tvPublishTime.setText(publishTime);
        }

        // 设置已领取数量和已使用数量
        if (holder.tvReceivedCount != null) {
            // Null counts fall back to 0, so a coupon with no count data reads "已领取：0张，已使用：0张".
            int receivedNum = coupon.getReceivedNum() != null ? coupon.getReceivedNum() : 0;
            int usedNum = coupon.getUsedNum() != null ? coupon.getUsedNum() : 0;
            String receivedCountText = String.format("已领取：%d张，已使用：%d张", receivedNum, usedNum);
            holder.tvReceivedCount.setText(receivedCountText);
        }

        // 根据是否已领取设置按钮状态
        if (coupon.getIsReceive() != null && coupon.getIsReceive() == 1) {
            // Only an isReceive value of exactly 1 counts as claimed; null or any other number
            // leaves the button active. A disabled Button delivers no clicks.
            holder.btnReceive.setEnabled(false);
            holder.btnReceive.setText("已领取");
        } else {
            // 可以点击领取
            holder.btnReceive.setEnabled(true);
            holder.btnReceive.setText("立即领取");
            // A new listener is created on each bind, so it captures this row's coupon.
            holder.btnReceive.setOnClickListener(new MultiTypeClickListener(this, 7, coupon));
        }
    }

    /**
     * Reads the adapter's private listener directly. Does nothing while no listener is registered.
     */
    public static void dispatchReceiveClick(StoreCouponAdapter adapter, StoreCoupon coupon, View v) {
        if (adapter.listener != null) {
            adapter.listener.onReceiveClick(coupon);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvCouponName;
        TextView tvCouponContent;
        TextView tvStoreName;
        TextView tvValidTime;
        TextView tvPublishTime;
        TextView tvReceivedCount;
        Button btnReceive;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCouponName = itemView.findViewById(R.id.tv_coupon_name);
            tvCouponContent = itemView.findViewById(R.id.tv_coupon_content);
            tvStoreName = itemView.findViewById(R.id.tv_store_name);
            tvValidTime = itemView.findViewById(R.id.tv_valid_time);
            tvPublishTime = itemView.findViewById(R.id.tv_publish_time);
            tvReceivedCount = itemView.findViewById(R.id.tv_received_count);
            btnReceive = itemView.findViewById(R.id.btn_receive);
        }
    }
}
