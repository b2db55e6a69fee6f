package app.ui.flashsale;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calsafen.app.model.ProductDetail;

/**
 * Updates promotion price labels and purchase button states
 * according to the promotion status of the selected product.
 */
public final class PromotionUIManagerImpl implements PromotionUIManager {

    // UI components
    public final View rootView;
    public final View ongoingGroup;
    public final View upcomingGroup;
    public final View endedGroup;
    public final TextView ongoingPrice;
    public final TextView ongoingMarketPrice;
    public final TextView upcomingPrice;
    public final TextView upcomingMarketPrice;
    public final TextView endedPrice;
    public final TextView upcomingLabel;
    public final TextView ongoingLabel;
    public final TextView endedLabel;
    public final View addToCartButton;
    public final View secondaryBuyButton;
    public final TextView buyNowButton;
    public final TextView grabButton;
    public final View endedView;

    // Main thread Handler
    public final Handler mainHandler;

    // Button strategy
    public final Placeholder placeholder;

    // Countdown related
    public Runnable countdownTimer;
    public long lastUpdateTime = 0;

    /**
     * Constructor
     *
     * @param rootView Root view
     * @param ongoingP Ongoing price container
     * @param upcomingP Upcoming price container
     * @param endedP Ended price container
     * @param ongoingPrice Ongoing price text
     * @param ongoingMarketPrice Ongoing market price text
     * @param upcomingPrice Upcoming price text
     * @param upcomingMarketPrice Upcoming market price text
     * @param endedPrice Ended price text
     * @param upcomingLabel Upcoming label
     * @param ongoingLabel Ongoing label
     * @param endedLabel Ended label
     * @param addToCartButton Add to cart button
     * @param secondaryBuyButton Secondary buy button
     * @param buyNowButton Primary buy button
     * @param grabButton Grab button
     * @param endedView Ended view
     */
    public PromotionUIManagerImpl(View rootView,
                                  View ongoingP,
                                  View upcomingP,
                                  View endedP,
                                  TextView ongoingPrice,
                                  TextView ongoingMarketPrice,
                                  TextView upcomingPrice,
                                  TextView upcomingMarketPrice,
                                  TextView endedPrice,
                                  TextView upcomingLabel,
                                  TextView ongoingLabel,
                                  TextView endedLabel,
                                  View addToCartButton,
                                  View secondaryBuyButton,
                                  TextView buyNowButton,
                                  TextView grabButton,
                                  View endedView) {
        this.rootView = rootView;
        this.ongoingGroup = ongoingP;
        this.upcomingGroup = upcomingP;
        this.endedGroup = endedP;
        this.ongoingPrice = ongoingPrice;
        this.ongoingMarketPrice = ongoingMarketPrice;
        this.upcomingPrice = upcomingPrice;
        this.upcomingMarketPrice = upcomingMarketPrice;
        this.endedPrice = endedPrice;
        this.upcomingLabel = upcomingLabel;
        this.ongoingLabel = ongoingLabel;
        this.endedLabel = endedLabel;
        this.addToCartButton = addToCartButton;
        this.secondaryBuyButton = secondaryBuyButton;
        this.buyNowButton = buyNowButton;
        this.grabButton = grabButton;
        this.endedView = endedView;

        // Initialize main thread Handler
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Initialize button strategy
        this.placeholder = new Placeholder();
    }

    /**
     * Update promotion price labels
     *
     * @param productDetail Product detail data
     */
    @Override
    public void updatePriceLabels(ProductDetail productDetail) {
        // Without promotion info the whole block is hidden. When info exists, getCurrentProduct
        // must be non-null, because its prices are read below.
        if (productDetail == null || productDetail.getPromotionActivityInfo() == null) {
            rootView.setVisibility(View.GONE);
            return;
        }

        rootView.setVisibility(View.VISIBLE);
        ProductDetail.PromotionActivityInfo promotionInfo = productDetail.getPromotionActivityInfo();
        ProductDetail.Product currentProduct = productDetail.getCurrentProduct();
        double currentPrice = currentProduct.getProductPrice(); // Current sale price
        double originalPrice = currentProduct.getMarketPrice(); // Original price

        // Determine which flash sale status to display based on status
        int status = promotionInfo.getStatus();
        // Only 0 and 1 have their own branch; every other status, including unknown values, is
        // shown as ended.
        if (status == 0) { // not_started
            // Upcoming state: show upcoming
            ongoingGroup.setVisibility(View.GONE);
            upcomingGroup.setVisibility(View.VISIBLE);
            endedGroup.setVisibility(View.GONE);
            // "%.2f" uses the default locale: 19.9 becomes "19.90", or "19,90" in locales with a
            // decimal comma.
            String price = String.format("%.2f", currentPrice);
            upcomingPrice.setText(price);
            String marketPrice = String.format("%.2f", originalPrice);
            upcomingMarketPrice.setText(marketPrice);

        } else if (status == 1) { // ongoing
            // Ongoing state: show ongoing
            ongoingGroup.setVisibility(View.VISIBLE);
            upcomingGroup.setVisibility(View.GONE);
            endedGroup.setVisibility(View.GONE);
            String price = String.format("%.2f", currentPrice);
            ongoingPrice.setText(price);
            String marketPrice = String.format("%.2f", originalPrice);
            ongoingMarketPrice.setText(marketPrice);

        } else { // ended
            // Ended state: only show original price
            ongoingGroup.setVisibility(View.GONE);
            upcomingGroup.setVisibility(View.GONE);
            endedGroup.setVisibility(View.VISIBLE);
            // The ended state shows the market price, not the sale price.
            String price = String.format("%.2f", originalPrice);
            endedPrice.setText(price);
        }
    }

    /**
     * Update button state
     *
     * @param productDetail Product detail data
     */
    @Override
    public void updateButtonState(ProductDetail productDetail) {
        // Unlike updatePriceLabels, rootView is not touched here, and without promotion info the
        // buttons keep their previous state.
        if (productDetail == null || productDetail.getPromotionActivityInfo() == null) {
            return;
        }

        ProductDetail.PromotionActivityInfo promotionInfo = productDetail.getPromotionActivityInfo();
        int status = promotionInfo.getStatus();
        com.bumptech.glide.e_2.o("FlashSaleButtonStrategy", "更新秒杀按钮状态: status=" + status);

        // Get all button references
        View addToCartButton = this.addToCartButton;
        View secondaryBuyButton = this.secondaryBuyButton;
        View buyNowButton = this.buyNowButton;
        TextView grabButton = this.grabButton;
        View endedView = this.endedView;

        // Set button visibility according to status
        if (status == 0) { // not_started - upcoming flash sale
            com.bumptech.glide.e_2.o("FlashSaleButtonStrategy", "设置未开始状态: 隐藏加入购物车和立即购买");
            // Upcoming state
            // Only show buy now button, hide add to cart button and secondary buy button
            addToCartButton.setVisibility(View.GONE);
            secondaryBuyButton.setVisibility(View.GONE);
            buyNowButton.setVisibility(View.VISIBLE);
            // Hide grab button
            grabButton.setVisibility(View.GONE);
            // Hide ended view
            endedView.setVisibility(View.GONE);

        } else if (status == 1) { // ongoing - ongoing flash sale
            com.bumptech.glide.e_2.o("FlashSaleButtonStrategy", "设置进行中状态: 隐藏加入购物车和立即购买");
            // Ongoing flash sale
            // Hide child button display
            addToCartButton.setVisibility(View.GONE);
            secondaryBuyButton.setVisibility(View.GONE);
            buyNowButton.setVisibility(View.GONE);
            grabButton.setVisibility(View.VISIBLE);
            // Hide ended view
            endedView.setVisibility(View.GONE);
            // Set grab button text
            String buttonText = "立即购买";
            // This branch runs only with status 1, so the grab button always gets the ongoing-sale
            // text.
            if (status == 0) {
                buttonText = "距开始还剩 00:00:00";
            } else if (status == 1) {
                buttonText = "立即抢购";
            }
            grabButton.setText(buttonText);

        } else { // ended - ended flash sale
            // Ended state
            // Hide all buttons, show ended view
            addToCartButton.setVisibility(View.GONE);
            secondaryBuyButton.setVisibility(View.GONE);
            buyNowButton.setVisibility(View.GONE);
            grabButton.setVisibility(View.GONE);
            endedView.setVisibility(View.VISIBLE);
        }
    }
}
