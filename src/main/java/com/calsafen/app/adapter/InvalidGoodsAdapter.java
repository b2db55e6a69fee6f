/*
 * Lists goods that can no longer be bought, one row per raw JSONObject. Binding reads each field
 * with an opt* default, so a missing key gives empty text, a price of 0 or a quantity of 1 instead
 * of an exception. Image paths are turned into full URLs against the configured base URL before
 * Glide loads them. The row's checkbox is disabled and unchecked, and the whole row is dimmed.
 */
package com.calsafen.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;

import java.util.List;

import org.json.JSONObject;

/**
 * 失效商品适配器
 * 用于显示下架/失效的商品列表
 */
public class InvalidGoodsAdapter extends RecyclerView.Adapter<InvalidGoodsAdapter.ViewHolder> {
    /**
     * Held by reference; a null list gives zero rows.
     */
    private List<JSONObject> invalidGoodsList;
    private Context context;

    public InvalidGoodsAdapter(Context context, List<JSONObject> invalidGoodsList) {
        this.context = context;
        this.invalidGoodsList = invalidGoodsList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_invalid_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        JSONObject goods = invalidGoodsList.get(position);
        
        // 加载商品主图，处理相对路径
        String imageUrl = goods.optString("productImage", "");
        // Relative paths from the server are resolved here, so Glide always receives either a full
        // URL or an empty string.
        imageUrl = processImageUrl(imageUrl);
        
        ((RequestBuilder) Glide.with(context)
                .load(imageUrl)
                .placeholder(2131231258))
                .into(holder.ivProduct);

        // 设置商品名称
        holder.tvProductName.setText(goods.optString("goodsName", ""));

        // 设置规格信息
        String specValues = goods.optString("specValues", "");
        // An empty spec string hides the view entirely, so rows without specs take up no space for
        // it.
        if (!specValues.isEmpty()) {
            holder.tvProductSpec.setVisibility(View.VISIBLE);
            holder.tvProductSpec.setText(specValues);
        } else {
            holder.tvProductSpec.setVisibility(View.GONE);
        }

        // 设置价格
        double price = goods.optDouble("productPrice", 0);
        // The "%.2f" format always gives two decimals, for example 9.9 becomes "¥9.90"; a missing
        // price shows "¥0.00".
        holder.tvProductPrice.setText(String.format("¥%.2f", price));

        // 设置数量
        int buyNum = goods.optInt("buyNum", 1);
        // A missing buyNum falls back to 1, so the row shows "x1".
        holder.tvProductNum.setText("x" + buyNum);

        // 禁用复选框（失效商品不能选中）
        holder.checkboxProduct.setEnabled(false);
        // Both flags are reset on every bind, so every invalid row stays unchecked and cannot be
        // toggled.
        holder.checkboxProduct.setChecked(false);

        // 设置整体透明度，表示失效状态
        holder.itemView.setAlpha(0.6f);
    }

    @Override
    public int getItemCount() {
        return invalidGoodsList != null ? invalidGoodsList.size() : 0;
    }

    /**
     * 处理图片URL，将相对路径转换为完整URL
     * @param imageUrl 原始图片URL
     * @return 处理后的完整URL
     */
    private String processImageUrl(String imageUrl) {
        // Null and empty input both return an empty string before the base URL is read.
        if (imageUrl == null || imageUrl.isEmpty()) {
            return "";
        }
        
        // 获取基础URL
        String baseUrl = Config.getInstance().getEnvProperty("base.url");
        
        // 如果已经是完整URL，直接返回
        if (imageUrl.startsWith("http")) {
            // Any value beginning with "http", including https URLs, is returned unchanged.
            return imageUrl;
        }
        
        // 如果是相对路径，拼接上baseUrl
        else if (imageUrl.startsWith("/")) {
            // A leading slash is kept as the separator: base B with "/img/a.jpg" gives B +
            // "/img/a.jpg", while "img/a.jpg" falls to the next branch and gets a slash inserted.
            return baseUrl + imageUrl;
        } else {
            // 相对路径，拼接上baseUrl
            return baseUrl + "/" + imageUrl;
        }
    }

    /**
     * 失效商品ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkboxProduct;
        ImageView ivProduct;
        TextView tvProductName;
        TextView tvProductSpec;
        TextView tvProductPrice;
        TextView tvProductNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkboxProduct = itemView.findViewById(R.id.checkbox_product);
            ivProduct = itemView.findViewById(R.id.iv_product);
            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvProductSpec = itemView.findViewById(R.id.tv_product_spec);
            tvProductPrice = itemView.findViewById(R.id.tv_product_price);
            tvProductNum = itemView.findViewById(R.id.tv_product_num);
        }
    }
}
