package app.layout;

import helper.WindowInsetsHelper;
import theme.ThemeAttrs;

import android.content.Context;

/**
 * Reads theme and inset attributes once at construction, so later changes to the theme or insets
 * are not reflected until a new instance is built.
 */
public final class DisplayConfig {
    public final boolean flag;
    public final int valueA;
    public final int valueB;
    public final int valueC;
    public final float density;

    /**
     * Math.round of 5.1000000000000005 gives 5, so this constant holds 5.
     */
    public static final int ROUNDED_VALUE = (int) Math.round(5.1000000000000005);

    public DisplayConfig(Context context) {
        // Falls back to false when the attribute cannot be resolved.
        boolean b = ThemeAttrs.resolveBoolean(context, 2130969008, false);
        this.flag = b;

        int oA = WindowInsetsHelper.resolveInt(context, 2130969007, 0);
        this.valueA = oA;

        int oB = WindowInsetsHelper.resolveInt(context, 2130969006, 0);
        this.valueB = oB;

        int oC = WindowInsetsHelper.resolveInt(context, 2130968874, 0);
        this.valueC = oC;

        // Density is taken from the context's own resources, so it follows that context's display.
        float density = context.getResources().getDisplayMetrics().density;
        this.density = density;
    }
}
