/*
 * Finishes a font load for one of two kinds of target, picked by kind. With kind 0 the target is a
 * Chip: a loaded font makes the chip set its text again (the drawable's text when the drawable
 * draws text, else the chip's own) and then lay out and redraw, while a failed load does nothing.
 * Any other kind treats the target as a TextDrawableHelper: it marks the text size dirty and tells
 * the delegate, on failure every time and on success only when the font came asynchronously.
 */
package app.ui.chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.google.android.material.internal.TextDrawableHelper;
import com.google.android.material.resources.TextAppearanceFontCallback;

/**
 * 字体加载回调。
 * <p>
 * kind=0: Chip 字体加载完成后重新设置文本并刷新布局。
 * 其他 kind: 标记 TextDrawableHelper 的文字尺寸需重新计算并通知其监听者。
 */
public final class ChipFontCallback extends TextAppearanceFontCallback {
    public final Object target;
    /**
     * Selects the cast applied to target, so a kind paired with the wrong object type throws
     * ClassCastException.
     */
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
        switch (kind) {
            case 0:
                break;
            default:
                TextDrawableHelper tracker = (TextDrawableHelper) target;
                tracker.textSizeDirty = true;
                // The delegate reference can give null, in which case only the dirty flag is set.
                TextDrawableHelper.TextDrawableDelegate listener = tracker.delegate.get();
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
                ChipDrawable drawable = chip.chipDrawable;
                // Setting the text again, followed by requestLayout and invalidate, makes the chip
                // measure and draw again once the font has arrived.
                chip.setText(drawable.shouldDrawText ? drawable.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // A synchronous result changes nothing here.
                if (!isSynchronous) {
                    TextDrawableHelper tracker = (TextDrawableHelper) target;
                    tracker.textSizeDirty = true;
                    TextDrawableHelper.TextDrawableDelegate listener = tracker.delegate.get();
                    if (listener != null) {
                        listener.onTextSizeChange();
                    }
                }
                return;
        }
    }
}
