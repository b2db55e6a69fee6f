/*
 * Product price block that switches between a promotion layout and a normal price layout.
 * bindDetail hides one layout and shows the other. For a promotion it hands label and button
 * updates to a PromotionUIManager, which must be supplied earlier through setPromotionUIManager.
 * Otherwise it fills the current price, struck-through market price, sold count, limit, stock and
 * total sales from the current product. Without a manager, a promotion only changes which layout
 * is visible.
 */
package com.calsafen.app.widget;

import app.ui.flashsale.PromotionUIManagerImpl;
import app.ui.flashsale.PromotionUIManager;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsafen.app.R;
import com.calsafen.app.model.ProductDetail;
import com.calsafen.app.model.PromotionType;

/**
 * 商品价格和库存
 */
public class PriceBannerView extends LinearLayout {

    public final View normalPriceLayout;
    public final TextView currentPriceView;
    public final TextView marketPriceView;
    public final TextView salesView;
    public final TextView limitView;
    public final TextView stockView;
    public final TextView totalSalesView;

    public final View flashSaleLayout;
    /**
     * Stays null until setPromotionUIManager is called, and bindDetail skips the promotion updates
     * while it is null.
     */
    public PromotionUIManager promotionUIManager;

    public PriceBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.layout_price_banner_view, this, true);

        normalPriceLayout = findViewById(R.id.normal_price_layout);
        currentPriceView = findViewById(R.id.current_price);
        marketPriceView = findViewById(R.id.market_price);
        salesView = findViewById(R.id.sales_text);
        limitView = findViewById(R.id.limit_text);
        stockView = findViewById(R.id.stock_text);
        totalSalesView = findViewById(R.id.total_sales_text);

        flashSaleLayout = findViewById(R.id.flash_sale_layout);
    }

    public final void bindDetail(ProductDetail detail) {
        if (detail == null) {
            return;
        }
        // The promotion layout is used only when activity info exists and its type code maps to a
        // PromotionType that reports isPromotion. Any other case, including a type that is not a
        // promotion, uses the normal layout.
        if (detail.getPromotionActivityInfo() != null && PromotionType.fromCode(detail.getPromotionActivityInfo().getType()).isPromotion()) {
            // 活动
            if (normalPriceLayout != null) {
                normalPriceLayout.setVisibility(GONE);
            }
            if (flashSaleLayout != null) {
                flashSaleLayout.setVisibility(VISIBLE);
                // Only a PromotionUIManagerImpl works here, because the manager is cast to that
                // class before use.
                if (promotionUIManager != null) {
                    ((PromotionUIManagerImpl) promotionUIManager).updatePriceLabels(detail);
                    ((PromotionUIManagerImpl) promotionUIManager).updateButtonState(detail);
                }
            }
        } else {
            if (flashSaleLayout != null) {
                flashSaleLayout.setVisibility(GONE);
            }
            if (normalPriceLayout != null) {
                normalPriceLayout.setVisibility(VISIBLE);
                ProductDetail.Product product = detail.getCurrentProduct();
                // With no current product, the normal layout is shown but its texts keep whatever
                // they held before.
                if (product != null) {
                    // 现价
                    Double price = product.getProductPrice();
                    // "%.2f" rounds to two decimals, so 19.9 shows as 19.90. String.format uses
                    // the default locale, so the decimal separator follows that locale.
                    currentPriceView.setText(String.format("%.2f", price));
                    // 市场价
                    Double marketPrice = Double.valueOf(product.getMarketPrice());
                    marketPriceView.setText(String.format("%.2f", marketPrice));
                    // 增加删除线
                    marketPriceView.setPaintFlags(marketPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // 已售
                    salesView.setText(String.format("已售 %d", product.getActualSales()));
                    // 购买限制
                    limitView.setText("不限购");
                    // 剩余库存
                    stockView.setText(String.format("剩余库存 %d", product.getProductStock()));
                    // 总售
                    totalSalesView.setText(String.format("总售 %d", detail.getSales()));
                }
            }
        }
    }

    public View getFlashSaleLayout() {
        return flashSaleLayout;
    }

    public void setPromotionUIManager(PromotionUIManager promotionUIManager) {
        this.promotionUIManager = promotionUIManager;
    }
}
