package app.ui.chip;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

import java.util.List;

/**
 * Accessibility helper for the Chip widget. Exposes the close icon as a virtual accessibility node when the chip is closable.
 */
public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    /**
     * The chip whose virtual nodes are described.
     */
    public final Chip chip;

    /**
     * The first chip supplies the node content; the second is passed to the superclass.
     */
    public ChipAccessibilityHelper(Chip chip, Chip chip2) {
        super(chip2);
        this.chip = chip;
    }

    @Override
    public final void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        // Id 0 is always listed. Id 1 is added only when the chip has a close icon, the drawable shows
        // it and a close-icon click listener is set. These ids must match onPopulateNodeForVirtualView, where 1
        // is the close icon.
        virtualViewIds.add(0);
        Rect rect = Chip.EMPTY_BOUNDS;
        Chip chip = this.chip;
        if (chip.hasCloseIcon()) {
            ChipDrawable drawable = chip.chipDrawable;
            if (drawable != null && drawable.closeIconVisible && chip.onCloseIconClickListener != null) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat nodeInfo) {
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfo.unwrap();
        CharSequence charSequence = "";
        if (virtualViewId == 1) {
            Chip chip = this.chip;
            CharSequence closeIconContentDescription = chip.getCloseIconContentDescription();
            if (closeIconContentDescription != null) {
                accessibilityNodeInfo.setContentDescription(closeIconContentDescription);
            } else {
                CharSequence text = chip.getText();
                Context context = chip.getContext();
                // The resource string takes the chip text as its format argument. Empty text is
                // passed as an empty sequence, and the result is trimmed.
                int descriptionRes = 2131951735;
                if (!TextUtils.isEmpty(text)) {
                    charSequence = text;
                }
                accessibilityNodeInfo.setContentDescription(context.getString(descriptionRes, charSequence).trim());
            }
            accessibilityNodeInfo.setBoundsInParent(chip.getCloseIconTouchBoundsInt());
            nodeInfo.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        // Any id other than 1 gets no description and the empty bounds.
        accessibilityNodeInfo.setContentDescription("");
        accessibilityNodeInfo.setBoundsInParent(Chip.EMPTY_BOUNDS);
    }
}
