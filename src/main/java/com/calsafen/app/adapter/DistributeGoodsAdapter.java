/*
 * Shows distributable goods as cards with name, formatted prices, commission and a remote image,
 * and reports taps on the whole card and on its promote button to one OnItemClickListener. Each
 * bind builds two DistributeGoodsClickListener instances that carry the goods item and an index of
 * 0 or 1. handleGoodsClick and handlePromoteClick forward to the listener when one is set. The
 * list can be replaced with updateData, which refreshes everything, or extended with addData,
 * which only announces the inserted range.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.model.DistributeGoods;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 可分销商品列表适配器
 */
public class DistributeGoodsAdapter extends RecyclerView.Adapter<DistributeGoodsAdapter.ViewHolder> {

    private Context context;
    private List<DistributeGoods> goodsList;
    private OnItemClickListener onItemClickListener;

    /**
     * Always two decimals, e.g. 12.5 shows as 12.50 and 3 as 3.00; one instance is reused for
     * every bind.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");

    public interface OnItemClickListener {
        void onGoodsClick(DistributeGoods goods);
        void onPromoteClick(DistributeGoods goods);
    }

    public DistributeGoodsAdapter(Context context, List<DistributeGoods> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_distribute_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DistributeGoods goods = goodsList.get(position);

        // 绑定数据
        holder.tvGoodsName.setText(goods.getGoodsName());

        // 价格
        if (goods.getGoodsPrice() != null) {
            holder.tvGoodsPrice.setText(priceFormat.format(goods.getGoodsPrice()));
        } else {
            holder.tvGoodsPrice.setText("");
        }

        // 划线价
        if (goods.getMarketPrice() != null) {
            holder.tvMarketPrice.setText("¥" + priceFormat.format(goods.getMarketPrice()));
            // The strike-through flag is OR-ed into the existing paint flags, keeping the others;
            // it stays set on the view afterwards, which shows nothing when the text is empty.
            holder.tvMarketPrice.getPaint().setFlags(holder.tvMarketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            holder.tvMarketPrice.setText("");
        }

        // 酬金
        if (goods.getCommission() != null) {
            // For a commission of 3 the label reads 酬金3.00元.
            holder.tvCommission.setText("酬金" + priceFormat.format(goods.getCommission()) + "元");
        } else {
            holder.tvCommission.setText("");
        }

        // 商品图片
        if (goods.getMainImage() != null && !goods.getMainImage().isEmpty()) {
            // The image path is appended to the configured base URL by plain concatenation, so the
            // separator between them must come from one of the two strings.
            String baseUrl = Config.getInstance().getEnvProperty("base.url");
            String imageUrl = baseUrl + goods.getMainImage();
            Glide.with(context)
                    .load(imageUrl)
                    .placeholder(R.drawable.placeholder_goods)
                    .error(R.drawable.placeholder_goods)
                    .into(holder.ivGoodsImage);
        } else {
            // Resetting to the placeholder keeps a recycled view from showing the previous item's
            // image.
            holder.ivGoodsImage.setImageResource(R.drawable.placeholder_goods);
        }

        // 点击监听
        holder.itemView.setOnClickListener(new DistributeGoodsClickListener(this, goods, 0));
        holder.btnPromote.setOnClickListener(new DistributeGoodsClickListener(this, goods, 1));
    }

    /**
     * The view argument is unused; with no listener registered the tap is dropped.
     */
    void handleGoodsClick(DistributeGoods goods, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onGoodsClick(goods);
        }
    }

    void handlePromoteClick(DistributeGoods goods, View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onPromoteClick(goods);
        }
    }

    @Override
    public int getItemCount() {
        // A null list, e.g. after updateData(null), counts as empty.
        return goodsList != null ? goodsList.size() : 0;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void updateData(List<DistributeGoods> list) {
        // The new list is held by reference and addData appends into it, so it must be mutable.
        this.goodsList = list;
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     */
    public void addData(List<DistributeGoods> newList) {
        // With a null current list nothing is appended, so after updateData(null) only another
        // updateData brings rows back.
        if (goodsList == null || newList == null) return;
        // The old size is read before adding, e.g. 10 existing plus 5 new notifies an insert of 5
        // at position 10.
        int startPosition = goodsList.size();
        goodsList.addAll(newList);
        notifyItemRangeInserted(startPosition, newList.size());
    }

    /**
     * Views are looked up once per holder and reused on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivGoodsImage;
        TextView tvGoodsName;
        TextView tvGoodsPrice;
        TextView tvMarketPrice;
        TextView tvCommission;
        Button btnPromote;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivGoodsImage = itemView.findViewById(R.id.iv_goods_image);
            tvGoodsName = itemView.findViewById(R.id.tv_goods_name);
            tvGoodsPrice = itemView.findViewById(R.id.tv_goods_price);
            tvMarketPrice = itemView.findViewById(R.id.tv_market_price);
            tvCommission = itemView.findViewById(R.id.tv_commission);
            btnPromote = itemView.findViewById(R.id.btn_promote);
        }
    }
}
