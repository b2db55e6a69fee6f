/*
 * Contract for a view that refreshes its price labels and purchase button state from one
 * ProductDetail.
 */
package app.ui.flashsale;

import com.calsafen.app.model.ProductDetail;

/**
 * Shows a product's promotion state: price labels and purchase buttons.
 */
public interface PromotionUIManager {
    void updatePriceLabels(ProductDetail productDetail);

    void updateButtonState(ProductDetail productDetail);
}
