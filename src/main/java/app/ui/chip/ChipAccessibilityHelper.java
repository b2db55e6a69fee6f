package app.ui.chip;

import accessibility.AccessibilityActions;
import accessibility.NodeInfoWrapper;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;

import widget.VirtualViewHelper;

/**
 * Accessibility helper for the Chip widget. Exposes the close icon as a virtual accessibility node when the chip is closable.
 */
public final class ChipAccessibilityHelper extends VirtualViewHelper {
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
    public final void getVisibleVirtualViews(ArrayList virtualViewIds) {
        // Id 0 is always listed. Id 1 is added only when chip.c() holds, the drawable shows its
        // close icon and chip.h is set. These ids must match onPopulateNodeForVirtualView, where 1
        // is the close icon.
        virtualViewIds.add(0);
        Rect rect = Chip.x;
        Chip chip = this.chip;
        if (chip.c()) {
            ChipContentDrawable drawable = chip.e;
            if (drawable != null && drawable.closeIconVisible && chip.h != null) {
                virtualViewIds.add(1);
            }
        }
    }

    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, NodeInfoWrapper nodeInfo) {
        AccessibilityNodeInfo accessibilityNodeInfo = nodeInfo.info;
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
            accessibilityNodeInfo.setBoundsInParent(Chip.a(chip));
            nodeInfo.addAction(AccessibilityActions.CLICK);
            accessibilityNodeInfo.setEnabled(chip.isEnabled());
            return;
        }
        // Any id other than 1 gets no description and the bounds in Chip.x.
        accessibilityNodeInfo.setContentDescription("");
        accessibilityNodeInfo.setBoundsInParent(Chip.x);
    }
}
