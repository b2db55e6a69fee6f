/*
 * Shows a shopping cart as a list of store cards, each holding the product rows from every
 * promotion group in that store's JSON. onBindViewHolder walks store → promotionCartGroupList →
 * cartList, inflates one row per product and fills it. It wires click handlers on each row, and
 * the static click methods forward events to one shared OnCartCheckChangedListener, each doing
 * nothing when no listener is set. Quantities are read back from the row's TextView rather than
 * the product JSON, and product checks are refused in the UI when the item is unavailable.
 */
package com.calsafen.app.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.calsafen.app.R;
import com.calsafen.app.config.Config;
import com.calsafen.app.ui.product.ProductDetailActivity;

import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartGoodsAdapter extends RecyclerView.Adapter<CartGoodsAdapter.StoreViewHolder> {

    /**
     * Kept by reference, not copied, so the caller's list and this adapter see the same store
     * objects.
     */
    private List<JSONObject> storeList;
    private OnCartCheckChangedListener checkChangedListener;
    private boolean isEditMode = false; // 控制是否处于编辑模式

    /**
     * notifyDataSetChanged rebinds every store card, so each row is rebuilt from scratch.
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public CartGoodsAdapter(List<JSONObject> storeList) {
        this.storeList = storeList;
    }

    public void setOnCartCheckChangedListener(OnCartCheckChangedListener listener) {
        this.checkChangedListener = listener;
    }

    @Override
    public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The margins below are raw pixel values, not dp, applied to each store card; the cast
        // holds because RecyclerView item layout params extend MarginLayoutParams.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = 10;
        params.bottomMargin = 10;
        params.leftMargin = 10;
        params.rightMargin = 10;
        view.setLayoutParams(params);
        return new StoreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreViewHolder holder, int position) {
        // Each position is one store; its products are nested two levels down and are not separate
        // adapter items.
        JSONObject store = storeList.get(position);
        String storeName = store.optString("storeName","");

        // 添加日志查看店铺信息
        com.bumptech.glide.e_2.o("CartGoodsAdapter", "绑定店铺视图 position=" + position + ", storeName=" + storeName);

        holder.tvStoreName.setText(storeName);

        // 设置店铺复选框状态
        boolean isStoreChecked = store.optBoolean("checkedAll", false);
        holder.checkboxStore.setChecked(isStoreChecked);

        // The store checkbox and the store info area share one listener class and are told apart
        // by the trailing code, 0 and 1 here.
        holder.checkboxStore.setOnClickListener(new CartGoodsClickListener(this, holder, store, 0));

        holder.layoutStoreInfo.setOnClickListener(new CartGoodsClickListener(this, storeName, store, 1));

        // Holders are recycled, so rows from the store this holder last showed must be cleared
        // first or they would pile up under the new store.
        holder.layoutProducts.removeAllViews();

        // A missing promotionCartGroupList, a null group or a missing cartList is skipped, leaving
        // the card with no product rows.
        JSONArray promotionGroups = store.optJSONArray("promotionCartGroupList");

        // 添加日志查看促销组数据
        com.bumptech.glide.e_2.o("CartGoodsAdapter", "店铺 " + storeName + " 促销组数量: " + (promotionGroups != null ? promotionGroups.length() : 0));

        if (promotionGroups != null) {
            for (int k = 0; k < promotionGroups.length(); k++) {
                JSONObject promoGroup = promotionGroups.optJSONObject(k);
                if (promoGroup != null) {
                    JSONArray cartList = promoGroup.optJSONArray("cartList");

                    // 添加日志查看商品数据
                    com.bumptech.glide.e_2.o("CartGoodsAdapter", "促销组 " + k + " 商品数量: " + (cartList != null ? cartList.length() : 0));

                    if (cartList != null) {
                        for (int j = 0; j < cartList.length(); j++) {
                            JSONObject product = cartList.optJSONObject(j);
                            if (product != null) {
                                String goodsName = product.optString("goodsName", "");

                                // 添加日志查看商品信息
                                com.bumptech.glide.e_2.o("CartGoodsAdapter", "创建商品视图: " + goodsName);

                                // Inflated with attachToRoot false so the row gets its layout
                                // params from the container but is only attached by the addView
                                // call at the end of this loop.
                                View productItem = LayoutInflater.from(holder.layoutProducts.getContext())
                                        .inflate(R.layout.item_product, holder.layoutProducts, false);

                                // 绑定商品数据
                                ImageView productImage = productItem.findViewById(R.id.productImage);
                                String imageUrl  = product.optString("productImage", "");

                                // An empty image path stays empty; otherwise it becomes an
                                // absolute URL on a randomly picked proxy port.
                                imageUrl = processImageUrl(imageUrl); // 处理图片URL，添加代理前缀

                                RequestBuilder<Drawable> rrequest = Glide.with(productImage.getContext())
                                        .load(imageUrl)
                                        .placeholder(R.drawable.placeholder_image);
                                rrequest.into(productImage);

                                TextView tvGoodsName = productItem.findViewById(R.id.tvGoodsName);
                                tvGoodsName.setText(product.optString("goodsName", ""));

                                TextView tvPrice = productItem.findViewById(R.id.tvPrice);
                                // The price string is shown as is after a yuan sign, e.g. "19.9"
                                // gives "¥19.9", and a missing price gives just "¥".
                                tvPrice.setText("¥" + product.optString("productPrice", ""));

                                // 查找数量调整控件
                                TextView tvQuantity = productItem.findViewById(R.id.tvQuantity);
                                ImageButton btnMinus = productItem.findViewById(R.id.btnMinus);
                                ImageButton btnPlus = productItem.findViewById(R.id.btnPlus);

                                // 显示购买数量
                                tvQuantity.setText(String.valueOf(product.optInt("buyNum", 1)));

                                // The quantity controls are made visible on every bind, whatever
                                // the edit mode is.
                                LinearLayout layoutQuantity = productItem.findViewById(R.id.layoutQuantity);
                                layoutQuantity.setVisibility(View.VISIBLE); // 显示调整数量布局
                                // Minus and plus share one listener class, told apart by code 0
                                // and 1, and both get the same TextView so they act on the shown
                                // number.
                                btnMinus.setOnClickListener(new CartTextClickListener(this, tvQuantity, product, 0));

                                btnPlus.setOnClickListener(new CartTextClickListener(this, tvQuantity, product, 1));

                                // 查找并设置复选框状态
                                CheckBox checkboxProduct = productItem.findViewById(R.id.checkboxProduct);

                                // === 调试日志开始 ===
                                com.bumptech.glide.e_2.o("CartGoodsAdapter", "商品信息开始 -------------------");
                                com.bumptech.glide.e_2.o("CartGoodsAdapter", "商品名称: " + product.optString("goodsName"));
                                com.bumptech.glide.e_2.o("CartGoodsAdapter", "商品ID: " + product.optString("goodsId"));

                                // 获取isChecked的原始值和类型
                                Object isCheckedObj = product.opt("isChecked");
                                com.bumptech.glide.e_2.o("CartGoodsAdapter",
                                        "isChecked原始值类型: " + (isCheckedObj != null ? isCheckedObj.getClass().getSimpleName() : "null"));
                                com.bumptech.glide.e_2.o("CartGoodsAdapter", "isChecked原始值: " + isCheckedObj);

                                // isChecked may arrive as a boolean, an integer or a string: true,
                                // 1, "1" or "TRUE" check the box; 0, "0", other strings or a
                                // missing field leave it unchecked.
                                boolean isChecked = false;

                                // 根据类型进行转换
                                if (isCheckedObj instanceof Boolean) {
                                    isChecked = (Boolean) isCheckedObj;
                                    com.bumptech.glide.e_2.o("CartGoodsAdapter", "检测到布尔类型，直接转换");
                                } else if (isCheckedObj instanceof Integer) {
                                    isChecked = ((Integer) isCheckedObj) == 1;
                                    com.bumptech.glide.e_2.o("CartGoodsAdapter", "检测到整数类型，转换结果: " + isChecked);
                                } else if (isCheckedObj instanceof String) {
                                    String strValue = (String) isCheckedObj;
                                    isChecked = "1".equals(strValue) || "true".equalsIgnoreCase(strValue);
                                    com.bumptech.glide.e_2.o("CartGoodsAdapter", "检测到字符串类型，转换结果: " + isChecked);
                                } else {
                                    android.util.Log.w("CartGoodsAdapter", "未知的 isChecked 类型，默认为未选中");
                                    isChecked = false;
                                }

                                com.bumptech.glide.e_2.o("CartGoodsAdapter", "最终复选框状态: " + isChecked);
                                com.bumptech.glide.e_2.o("CartGoodsAdapter", "商品信息结束 -------------------");
                                // === 调试日志结束 ===

                                checkboxProduct.setChecked(isChecked);

                                // ====== 商品可用性检查逻辑 ======
                                // 检查商品是否可选：需要同时满足状态正常和库存>0
                                int productState = product.optInt("productState", 0);
                                int productNum = product.optInt("productStock", 0);
                                // Missing productState or productStock default to 0, so a product
                                // lacking either field counts as unavailable; e.g. state 1 with
                                // stock 0 is unavailable.
                                boolean isProductAvailable = (productState == 1) && (productNum > 0);

                                com.bumptech.glide.e_2.o("CartGoodsAdapter", "商品可用性检查: productState=" + productState + ", productStock=" + productNum + ", isAvailable=" + isProductAvailable);

                                // 创建final变量供lambda表达式使用
                                final boolean finalIsProductAvailable = isProductAvailable;
                                // Copies taken at bind time, so the click check uses the values as
                                // they were when the row was built, not later edits to the JSON.
                                final int finalProductState = productState;
                                final int finalProductNum = productNum;

                                // 商品复选框点击事件
                                checkboxProduct.setOnClickListener(v -> {
                                    // With no listener set the click has no effect here, and the
                                    // box keeps whatever state the click toggled it to.
                                    if (checkChangedListener != null) {
                                        boolean isCheckedNow = checkboxProduct.isChecked();
                                        com.bumptech.glide.e_2.o("CartGoodsAdapter", "商品复选框点击: " + product.optString("goodsName") +
                                                ", cartId: " + product.optString("cartId") +
                                                ", 新状态: " + isCheckedNow);

                                        // ====== 商品状态检查逻辑 ======
                                        // 检查商品是否可选择（状态和库存）
                                        if (isCheckedNow && !finalIsProductAvailable) {
                                            // Only checking is blocked; unchecking an unavailable
                                            // product always reaches the listener. State is tested
                                            // before stock, so state 0 with stock 0 reports the
                                            // state message.
                                            String reason = "";
                                            if (finalProductState != 1) {
                                                reason = "商品状态异常";
                                            } else if (finalProductNum <= 0) {
                                                reason = "商品库存不足";
                                            } else {
                                                reason = "商品暂时无法选择";
                                            }

                                            // 阻止选中商品，显示提示信息
                                            Toast.makeText(v.getContext(), reason + "，无法选中", Toast.LENGTH_SHORT).show();
                                            // The click has already toggled the box on, so it is
                                            // turned back off and the listener is never told.
                                            checkboxProduct.setChecked(false); // 强制设为未选中状态
                                            return; // 不执行后续逻辑
                                        }
                                        // ====== 检查逻辑结束 ======

                                        // 立即调用监听器通知状态更新
                                        checkChangedListener.onProductCheckChanged(product, isCheckedNow);
                                    }
                                });

                                // 点击商品跳转详情页
                                productItem.setOnClickListener(v -> openProductDetailClick(product, v));

                                // 将视图添加到商品列表容器中
                                holder.layoutProducts.addView(productItem);

                                com.bumptech.glide.e_2.o("CartGoodsAdapter", "商品视图已添加到布局: " + goodsName);
                            }
                        }
                    }
                }
            }
        }

        com.bumptech.glide.e_2.o("CartGoodsAdapter", "店铺 " + storeName + " 商品视图创建完成，子视图数量: " + holder.layoutProducts.getChildCount());
    }

    @Override
    public int getItemCount() {
        // One adapter item per store, however many products each holds.
        return storeList.size();
    }

    /**
     * Holds the views of one store card; layoutProducts is refilled on every bind.
     */
    public static class StoreViewHolder extends RecyclerView.ViewHolder {
        TextView tvStoreName; // 店铺名称
        LinearLayout layoutProducts; // 商品列表容器
        CheckBox checkboxStore; // 店铺复选框
        LinearLayout layoutStoreInfo; // 店铺信息容器，用于处理点击事件

        public StoreViewHolder(View itemView) {
            super(itemView);
            tvStoreName = itemView.findViewById(R.id.tvStoreName);
            layoutProducts = itemView.findViewById(R.id.layoutProducts);
            checkboxStore = itemView.findViewById(R.id.checkboxStore);
            layoutStoreInfo = itemView.findViewById(R.id.layoutStoreInfo);
        }
    }

    // 接口：处理店铺和商品的复选框状态变化
    public interface OnCartCheckChangedListener {
        /**
         * isChecked is the store box's state after the click toggled it.
         */
        void onStoreCheckChanged(JSONObject store, boolean isChecked);
        void onProductCheckChanged(JSONObject product, boolean isChecked);
        void onStoreClicked(JSONObject store);
        /**
         * quantity is the new value already shown in the row.
         */
        void onQuantityChanged(JSONObject product, int quantity);
        /**
         * Raised from the minus button when the shown quantity is exactly 1, instead of lowering
         * it to 0.
         */
        void onProductDeleted(JSONObject product);
    }

    private String processImageUrl(String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            return "";
        }
        String ports=Config.getInstance().getEnvProperty("image.proxy.ports");
        String [] arr=ports.split(",");
        // Math.random() is in [0, 1), so the index runs from 0 to length-1; with three ports, 0.7
        // gives 2.1, which truncates to 2.
        String randomPort=arr[(int)(Math.random()*arr.length)];
        String baseUrl=Config.getInstance().getEnvProperty("base.url");

        try {
            // 解析baseUrl获取协议和域名
            URL url = new URL(baseUrl);
            // Only protocol and host are kept, so a base URL with "/api" loses that path before
            // the proxy port is added.
            String newBaseUrl = url.getProtocol() + "://" + url.getHost();
            // 拼接最终URL
            return newBaseUrl + ":" + randomPort + imageUrl + "?port="+randomPort;
        } catch (Exception e) {
            // When base.url cannot be parsed as a URL, it is used whole, with the port and path
            // appended after it.
            e.printStackTrace();
            // 解析失败时直接使用原始baseUrl
            return baseUrl + ":" + randomPort + imageUrl + "?port=" + randomPort;
        }
    }


    /**
     * Reads the current count from the TextView, so the view, not the product JSON, is the source
     * of the quantity; non-numeric text throws NumberFormatException.
     */
    public static void incrementQuantityClick(CartGoodsAdapter adapter, TextView textView, JSONObject product, View v) {
        // 增加商品数量
        int quantity = Integer.parseInt(textView.getText().toString());
        // Capped by productStock when it is given: buyNum 3 and
        // stock 3 gives the toast, while stock 4 goes to 4.
        if(quantity < product.optInt("productStock", Integer.MAX_VALUE)) {
            // The view is updated before the listener runs, and the product JSON is not changed
            // here.
            quantity++;
            textView.setText(String.valueOf(quantity));
            if (adapter.checkChangedListener != null) {
                adapter.checkChangedListener.onQuantityChanged(product, quantity);
            }
        } else {
            Toast.makeText(v.getContext(), "库存不足", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing when goodsId is missing or empty.
     */
    public static void openProductDetailClick(JSONObject product, View v) {
        // 从商品数据中获取必要信息
        String goodsId = product.optString("goodsId", "");
        // An empty productId is passed on as null rather than as an empty string.
        String productId = product.optString("productId", ""); // 购物车商品可能没有productId

        // 验证goodsId不为空
        if (!goodsId.isEmpty()) {
            // 显式指定购物车来源参数 source="cart", fromPage="cart"
            ProductDetailActivity.startWithSource(
                    v.getContext(),
                    goodsId,
                    null,
                    productId.isEmpty() ? null : productId, // 如果购物车有规格信息则传递
                    "cart",  // source=cart 标识来自购物车
                    "cart"   // fromPage=cart 标识来自购物车页面
            );
        }
    }


    /**
     * Minus-button handler: at 1 it deletes, and below 1 it
     * does nothing.
     */
    public static void decrementQuantityClick(CartGoodsAdapter adapter, TextView textView, JSONObject product, View v) {
        // 减少商品数量
        int quantity = Integer.parseInt(textView.getText().toString());
        // Greater than 1 lowers the count by one, updates the view and reports it; e.g. 3 becomes
        // 2.
        if(quantity > 1) {
            quantity--;
            textView.setText(String.valueOf(quantity));
            if (adapter.checkChangedListener != null) {
                adapter.checkChangedListener.onQuantityChanged(product, quantity);
            }
        }else if(quantity==1){
            // At 1 the shown count stays 1 and only the deletion is reported.
            if (adapter.checkChangedListener != null) {
                adapter.checkChangedListener.onProductDeleted(product);
            }
        }
    }


    /**
     * storeName is passed separately from the store JSON; only the JSON reaches the listener.
     */
    public static void storeInfoClick(CartGoodsAdapter adapter, String storeName, JSONObject store, View v) {
        // 点击店铺信息区域，触发店铺点击事件
        if (adapter.checkChangedListener != null) {
            com.bumptech.glide.e_2.o("CartGoodsAdapter", "店铺信息点击: " + storeName + ", storeId: " + store.optString("storeId"));
            adapter.checkChangedListener.onStoreClicked(store);
        }
    }


    public static void storeCheckClick(CartGoodsAdapter adapter, StoreViewHolder holder, JSONObject store, View v) {
        // 点击店铺复选框，调用店铺选择逻辑
        if (adapter.checkChangedListener != null) {
            // Read after the click has toggled the box, so this is the new state; the store JSON's
            // checkedAll is not updated here.
            boolean isChecked = holder.checkboxStore.isChecked(); // 获取店铺复选框的选中状态
            adapter.checkChangedListener.onStoreCheckChanged(store, isChecked); // 通知状态变化
        }
    }
}
