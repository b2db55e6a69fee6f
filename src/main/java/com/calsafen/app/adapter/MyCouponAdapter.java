/*
 * Shows the user's coupons in a paged list that also carries footers. The list mixes MyCoupon
 * objects with the LOADING_MORE and NO_MORE_DATA sentinel objects, and getItemViewType tells them
 * apart by identity so each gets its own layout and holder. Only coupon rows are bound; footer
 * rows show static layouts. Binding formats the face value by coupon type, fills in the use type,
 * validity range and optional description, and sets the status overlay, the "use now" button and
 * the row's clickability from useState. onMyCouponClick passes a coupon to the registered listener
 * or, when there is none, opens ProductListActivity with the coupon's store ID and goods IDs.
 */
package com.calsafen.app.adapter;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsafen.app.R;
import com.calsafen.app.model.MyCoupon;
import com.calsafen.app.ui.product.ProductListActivity;

import java.util.List;

public class MyCouponAdapter extends RecyclerView.Adapter<MyCouponAdapter.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private static final int VIEW_TYPE_NO_MORE = 2;
    /**
     * Sentinels are compared by reference, so a footer is marked only by adding these exact
     * instances to the list; an equal-looking object would be treated as a coupon.
     */
    public static final Object NO_MORE_DATA = new Object();
    public static final Object LOADING_MORE = new Object();

    /**
     * Any element other than the two sentinels is cast to MyCoupon when bound, so only MyCoupon
     * objects and the sentinels may appear here.
     */
    private List<Object> itemList; // Contains MyCoupon items and special objects
    private OnMyCouponClickListener listener;

    public interface OnMyCouponClickListener {
        void onCouponClick(MyCoupon coupon);
    }

    /**
     * Shared abstract base, so that one adapter type parameter covers the coupon, loading and
     * no-more holders.
     */
    public static abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        TextView tvPublishValue, tvCouponContent, tvUseTypeValue, tvValidTime, tvDescription, tvCouponStatusOverlay, btnUseNow;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            tvPublishValue = itemView.findViewById(R.id.tvPublishValue);
            tvCouponContent = itemView.findViewById(R.id.tvCouponContent);
            tvUseTypeValue = itemView.findViewById(R.id.tvUseTypeValue);
            tvValidTime = itemView.findViewById(R.id.tvValidTime);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvCouponStatusOverlay = itemView.findViewById(R.id.tvCouponStatus);
            btnUseNow = itemView.findViewById(R.id.btnUseNow);
        }
    }

    public static class LoadingViewHolder extends ViewHolder {
        ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    public static class NoMoreViewHolder extends ViewHolder {

        public NoMoreViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public MyCouponAdapter(List<Object> itemList) {
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_coupon, parent, false);
            return new ItemViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        } else {
            // VIEW_TYPE_NO_MORE
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_no_more, parent, false);
            // Any view type other than item or loading falls here and gets the no-more footer.
            return new NoMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Footer holders have nothing to bind, so only coupon rows are filled in.
        int viewType = holder.getItemViewType();
        if (viewType == VIEW_TYPE_ITEM) {
            MyCoupon coupon = (MyCoupon) itemList.get(position);
            bindMyCoupon((ItemViewHolder) holder, coupon);
        }
    }

    @Override
    public int getItemCount() {
        return itemList != null ? itemList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A position is requested only when getItemCount is positive, which requires a non-null
        // list, so no null check is needed here.
        Object item = itemList.get(position);
        if (item == LOADING_MORE) {
            return VIEW_TYPE_LOADING;
        } else if (item == NO_MORE_DATA) {
            return VIEW_TYPE_NO_MORE;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    public void setOnMyCouponClickListener(OnMyCouponClickListener listener) {
        this.listener = listener;
    }

    private void bindMyCoupon(ItemViewHolder holder, MyCoupon coupon) {
        // 设置优惠券面值或折扣
        Double publishValue = coupon.getPublishValue();
        // Unboxing here means publishValue must be non-null, or the bind throws
        // NullPointerException.
        double value = publishValue;
        // Type 2 is a discount shown as a whole number plus "折", for example 8 gives "8折". Other
        // types show a currency value, dropping the decimals when the value is whole (20.0 gives
        // "¥20") and keeping one decimal otherwise (12.5 gives "¥12.5").
        if (coupon.getCouponType() == 2) {
            // couponType为2时，publishValue带"折" 如8折
            holder.tvPublishValue.setText(String.format("%.0f折", publishValue));
            holder.tvCouponContent.setText(coupon.getCouponContent());
        } else {
            // 其他类型 publishValue前面加 ¥
            if (value == (long) value) {
                // 如果是整数值，去掉小数部分
                holder.tvPublishValue.setText(String.format("¥%.0f", publishValue));
            } else {
                // 如果是小数值，保留一位小数
                holder.tvPublishValue.setText(String.format("¥%.1f", publishValue));
            }
            holder.tvCouponContent.setText(coupon.getCouponContent());
        }

        // 设置使用类型
        holder.tvUseTypeValue.setText(coupon.getUseTypeValue());

        // 设置有效期
        holder.tvValidTime.setText(coupon.getEffectiveStart() + " ~ " + coupon.getEffectiveEnd());

        // 设置描述信息
        if (coupon.getDescription() != null && !coupon.getDescription().isEmpty()) {
            holder.tvDescription.setText(coupon.getDescription());
            holder.tvDescription.setVisibility(View.VISIBLE);
        } else {
            holder.tvDescription.setVisibility(View.GONE);
        }

        // 根据useState状态设置按钮
        Integer useState = coupon.getUseState();
        // A null useState hides both the overlay and the button and leaves the row unclickable.
        if (useState != null) {
            String statusText = "";
            int statusVisibility = View.GONE;
            // These defaults stay in place for usable and unknown states, where the overlay is
            // hidden; used and expired coupons switch both the color and the background to the
            // other pair.
            int statusColor = 2131100446;
            int statusBackground = 2131230933;
            switch (useState) {
                case 1: // 可用
                    holder.btnUseNow.setVisibility(View.VISIBLE);
                    // 优惠券点击事件
                    View.OnClickListener clickListener = new MultiTypeClickListener(this, 5, coupon);
                    // The same listener goes on both the button and the whole row, so tapping
                    // either one handles the coupon the same way.
                    holder.btnUseNow.setOnClickListener(clickListener);
                    holder.itemView.setOnClickListener(clickListener);
                    holder.itemView.setClickable(true);
                    break;
                case 2: // 已使用
                    holder.btnUseNow.setVisibility(View.GONE);
                    // Recycled holders may carry the button and clickability of a previous usable
                    // coupon, so each non-usable state clears them explicitly.
                    holder.itemView.setClickable(false);
                    statusText = "已使用";
                    statusBackground = 2131230934;
                    statusVisibility = View.VISIBLE;
                    statusColor = 2131100478;
                    break;
                case 3: // 已失效
                    holder.btnUseNow.setVisibility(View.GONE);
                    holder.itemView.setClickable(false);
                    statusText = "已失效";
                    statusBackground = 2131230934;
                    statusVisibility = View.VISIBLE;
                    statusColor = 2131100478;
                    break;
                default:
                    holder.btnUseNow.setVisibility(View.GONE);
                    holder.itemView.setClickable(false);
                    break;
            }
            // The overlay is rewritten on every non-null bind, so a recycled row cannot keep the
            // text or visibility of a previous used or expired coupon.
            holder.tvCouponStatusOverlay.setText(statusText);
            holder.tvCouponStatusOverlay.setVisibility(statusVisibility);
            holder.tvCouponStatusOverlay.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), statusColor));
            holder.tvCouponStatusOverlay.setBackgroundResource(statusBackground);
            // Clickability is set again after the overlay update, so it ends up true only for
            // usable coupons.
            if (useState == 1) {
                holder.itemView.setClickable(true);
            } else {
                holder.itemView.setClickable(false);
            }
        } else {
            holder.tvCouponStatusOverlay.setVisibility(View.GONE);
            holder.btnUseNow.setVisibility(View.GONE);
            holder.itemView.setClickable(false);
        }
    }

    /**
     * Static and given the adapter explicitly, so the caller supplies which adapter's listener to
     * use.
     */
    public static void onMyCouponClick(MyCouponAdapter adapter, MyCoupon coupon, View v) {
        if (adapter.listener != null) {
            adapter.listener.onCouponClick(coupon);
        } else {
            // 跳转到商品列表页面
            Intent intent = new Intent(v.getContext(), ProductListActivity.class);
            // 传递发券商ID
            intent.putExtra("storeId", coupon.getStoreId());
            // 传递商品ID列表（如果存在）
            if (coupon.getGoodsIds() != null && !coupon.getGoodsIds().isEmpty()) {
                // The goodsIds extra is added only when the list is non-empty, so the receiving
                // screen sees no extra at all for coupons without goods IDs.
                intent.putExtra("goodsIds", coupon.getGoodsIds());
            }
            // The activity is started from the clicked view's own context.
            v.getContext().startActivity(intent);
        }
    }
}
