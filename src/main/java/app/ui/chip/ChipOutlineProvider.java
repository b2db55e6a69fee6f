package app.ui.chip;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

/**
 * View outline provider that delegates outline retrieval to the chip's drawable.
 * Falls back to a zero-alpha outline when the chip has no drawable.
 */
public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final Chip chip;

    public ChipOutlineProvider(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        ChipDrawable drawable = (ChipDrawable) chip.getChipDrawable();
        // With zero alpha the view casts no shadow while there is no drawable to describe the
        // outline.
        if (drawable == null) {
            outline.setAlpha(0.0f);
        } else {
            drawable.getOutline(outline);
        }
    }
}
