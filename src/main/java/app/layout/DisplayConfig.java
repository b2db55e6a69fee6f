/*
 * Reads elevation-overlay settings from the context's Material theme once, when constructed. It
 * stores whether overlays are enabled, the overlay, accent and surface colours, and the screen
 * density. A missing boolean attribute gives false and a missing colour gives 0.
 */
package app.layout;

import android.content.Context;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public final class DisplayConfig {
    public final boolean flag;
    public final int valueA;
    public final int valueB;
    public final int valueC;
    public final float density;

    /**
     * Math.round returns the long 5 here, which is then cast to int.
     */
    public static final int ROUNDED_VALUE = (int) Math.round(5.1000000000000005);

    public DisplayConfig(Context context) {
        boolean b = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        this.flag = b;

        int oA = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        this.valueA = oA;

        int oB = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        this.valueB = oB;

        int oC = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        this.valueC = oC;

        // Display density of the context's resources, for example 3.0 on a screen where one dp is
        // three pixels.
        float density = context.getResources().getDisplayMetrics().density;
        this.density = density;
    }
}
