/*
 * Feeds a RecyclerView from one shared list that mixes Coupon objects with two sentinel objects
 * marking the loading and no-more footer rows. getItemViewType maps each entry to a view type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only coupon rows. A
 * coupon row's receive button reaches the registered listener through onReceiveClick. The list is
 * held by reference, so the caller mutates it (for example appending coupons or swapping the
 * footer sentinel) and must issue the matching notify calls itself.
 */
package com.calsafen.app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.model.Coupon;

import java.util.List;

/**
 * 领券中心优惠券列表适配器
 * - 渲染优惠券卡片（面值、已抢比例、领取按钮等）
 * - 渲染加载中、没有更多状态
 * - 处理卡片上的领取事件
 */
public class CouponCenterAdapter extends RecyclerView.Adapter {

    private static final int TYPE_COUPON = 0;
    private static final int TYPE_LOADING = 1;
    private static final int TYPE_NO_MORE = 2;

    /**
     * Compared by identity in getItemViewType, so callers must insert these exact instances; each
     * is shared by every adapter instance.
     */
    public static final Object LOADING_MORE = new Object();
    public static final Object NO_MORE_DATA = new Object();

    /**
     * Not copied, so every change the owner makes to this list shows up on the next layout pass
     * once notified.
     */
    private List<Object> itemList;
    private OnCouponReceiveListener onCouponReceiveListener;

    public CouponCenterAdapter(List<Object> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Entries that are neither a Coupon nor one of the two sentinels fall through to the
        // coupon type.
        Object item = itemList.get(position);
        if (item instanceof Coupon) {
            return TYPE_COUPON;
        } else if (item == LOADING_MORE) {
            return TYPE_LOADING;
        } else if (item == NO_MORE_DATA) {
            return TYPE_NO_MORE;
        }
        return TYPE_COUPON;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false lets the row take the RecyclerView's
        // layout params without being attached twice.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_COUPON:
                View couponView = inflater.inflate(R.layout.item_coupon_center, parent, false);
                return new CouponViewHolder(couponView);
            case TYPE_LOADING:
                View loadingView = inflater.inflate(R.layout.item_loading_more, parent, false);
                return new LoadingViewHolder(loadingView);
            case TYPE_NO_MORE:
                View noMoreView = inflater.inflate(R.layout.item_no_more, parent, false);
                return new NoMoreViewHolder(noMoreView);
            default:
                View defaultView = inflater.inflate(R.layout.item_coupon_center, parent, false);
                return new CouponViewHolder(defaultView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Loading and no-more rows have fixed layouts and need no binding; the cast is only
        // reached for coupon holders.
        if (holder instanceof CouponViewHolder) {
            Coupon coupon = (Coupon) itemList.get(position);
            ((CouponViewHolder) holder).bind(coupon);
        }
    }

    /**
     * 优惠券ViewHolder
     */
    public class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCouponValue;
        private TextView tvCouponContent;
        private TextView tvUseTypeValue;
        private TextView tvValidTime;
        private TextView tvDescription;
        private TextView btnReceive;
        private ProgressBar progressBar;
        private TextView tvProgress;

        public CouponViewHolder(View itemView) {
            super(itemView);
            tvCouponValue = itemView.findViewById(R.id.tv_coupon_value);
            tvCouponContent = itemView.findViewById(R.id.tv_coupon_content);
            tvUseTypeValue = itemView.findViewById(R.id.tv_use_type_value);
            tvValidTime = itemView.findViewById(R.id.tv_valid_time);
            tvDescription = itemView.findViewById(R.id.tv_coupon_description);
            btnReceive = itemView.findViewById(R.id.btn_receive);
            progressBar = itemView.findViewById(R.id.progress_bar);
            tvProgress = itemView.findViewById(R.id.tv_progress);
        }

        public void bind(Coupon coupon) {
            // 根据类型显示不同内容
            switch (coupon.getCouponType()) {
                case 1:
                    tvCouponValue.setText("\u00A5 " + coupon.getPublishValue());
                    tvCouponContent.setText(coupon.getCouponContent());
                    break;
                case 2:
                    tvCouponValue.setText(coupon.getPublishValue() + "\u6298");
                    tvCouponContent.setText(coupon.getCouponContent());
                    break;
                case 3:
                    tvCouponValue.setText(coupon.getCouponContent());
                    tvCouponContent.setText(coupon.getCouponTypeValue());
                    break;
                default:
                    tvCouponValue.setText(coupon.getPublishValue());
                    tvCouponContent.setText(coupon.getCouponContent());
                    break;
            }

            tvUseTypeValue.setText(coupon.getUseTypeValue());
            tvValidTime.setText(coupon.getPublishStartTime() + " ~ " + coupon.getPublishEndTime());
            tvDescription.setText(coupon.getDescription());

            // 进度条
            int percent = Math.max(coupon.getReceivePercent(), coupon.getRobbedRate());
            progressBar.setProgress(percent);
            tvProgress.setText("\u5DF2\u62A2" + percent + "%");

            // 领取按钮
            btnReceive.setOnClickListener(new MultiTypeClickListener(this, 0, coupon));
        }

        /**
         * The view argument is not used; with no listener registered the click is ignored.
         */
        void onReceiveClick(Coupon coupon, View v) {
            if (onCouponReceiveListener != null) {
                onCouponReceiveListener.onReceive(coupon);
            }
        }
    }

    // 加载中状态
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    // 没有更多数据状态
    public static class NoMoreViewHolder extends RecyclerView.ViewHolder {
        public NoMoreViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Can be set at any time; clicks read the field when they happen, so a later listener also
     * serves rows that are already bound.
     */
    public void setOnCouponReceiveListener(OnCouponReceiveListener listener) {
        this.onCouponReceiveListener = listener;
    }

    public interface OnCouponReceiveListener {
        void onReceive(Coupon coupon);
    }
}
