/*
 * Plain holder of the promotion views. The caller assigns each public field before passing the
 * holder on, and any field left unset stays null.
 */
package promotion;

import android.view.View;
import android.widget.TextView;

/**
 * 促销区域用到的视图集合，用于创建促销UI管理器
 */
public class PromotionViews {
    // UI容器
    public View flashSaleLayout;
    public View processingLayout;
    public View pendingLayout;
    public View endedLayout;
    // 价格/倒计时
    public TextView flashSalePriceView;
    public TextView flashSaleOriginalPriceView;
    public TextView pendingPriceView;
    public TextView pendingOriginalPriceView;
    public TextView endedPriceView;
    /**
     * Hours, minutes and seconds each have their own view, so a countdown writes three separate
     * texts.
     */
    public TextView hoursView;
    public TextView minutesView;
    public TextView secondsView;
    // 按钮
    public TextView addToCartButton;
    public TextView buyNowButton;
    public TextView pendingButton;
    public TextView processingButton;
    public TextView endedButton;
}
