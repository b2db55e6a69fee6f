package app.ui.chip;

import android.graphics.Typeface;

import text.TextSizeListener;
import text.TextSizeTracker;

import com.google.android.material.chip.Chip;

import resources.FontCallback;

/**
 * 字体加载回调。
 * <p>
 * kind=0: Chip 字体加载完成后重新设置文本并刷新布局。
 * 其他 kind: 标记 TextSizeTracker 的文字尺寸需重新计算并通知其监听者。
 */
public final class ChipFontCallback extends FontCallback {
    public final Object target;
    public final int kind;

    public ChipFontCallback(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    private final void clearPending(int reason) {
    }

    @Override
    public final void onFontRetrievalFailed(int reason) {
        // A failed load does nothing to a chip, which keeps its current text. A tracker is marked
        // dirty so its size is recomputed with the fallback font.
        switch (kind) {
            case 0:
                break;
            default:
                TextSizeTracker tracker = (TextSizeTracker) target;
                tracker.textSizeDirty = true;
                // The referenced listener may be gone; it is notified only while still present.
                TextSizeListener listener = (TextSizeListener) tracker.listenerRef.get();
                if (listener != null) {
                    listener.onTextSizeChange();
                }
                break;
        }
    }

    @Override
    public final void onFontRetrieved(Typeface typeface, boolean isSynchronous) {
        switch (kind) {
            case 0:
                Chip chip = (Chip) target;
                ChipContentDrawable drawable = chip.e;
                // Setting the text again makes the chip measure with the new typeface. The
                // drawable's own text is used when drawText is set. requestLayout then resizes the
                // chip and invalidate redraws it.
                chip.setText(drawable.drawText ? drawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // Only asynchronous results mark the size dirty and notify; a synchronous result
                // changes nothing here.
                if (!isSynchronous) {
                    TextSizeTracker tracker = (TextSizeTracker) target;
                    tracker.textSizeDirty = true;
                    TextSizeListener listener = (TextSizeListener) tracker.listenerRef.get();
                    if (listener != null) {
                        listener.onTextSizeChange();
                    }
                }
                return;
        }
    }
}
