/*
 * Builds a table indexed by PromotionType ordinal, with FLASH_SALE as 1, LIMITED_TIME_DISCOUNT as
 * 2 and GROUP_BUY as 3; every other constant keeps the default 0, so a switch over the table sends
 * it to the default branch.
 */
package app.ui.flashsale;

import com.calsafen.app.model.PromotionType;

/**
 * Maps PromotionType constants to switch case labels.
 */
public abstract class PromotionTypeOrdinals {
    /**
     * Sized from values() at class load, giving one slot per constant present then.
     */
    public static final int[] $SwitchMap$com$calsafen$app$model$PromotionType = new int[PromotionType.values().length];

    static {
        // Constants missing at runtime are skipped
        try {
            $SwitchMap$com$calsafen$app$model$PromotionType[PromotionType.FLASH_SALE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calsafen$app$model$PromotionType[PromotionType.LIMITED_TIME_DISCOUNT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$calsafen$app$model$PromotionType[PromotionType.GROUP_BUY.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
