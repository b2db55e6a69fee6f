/*
 * Builds and keeps in sync the background, foreground, ripple and checked-icon drawables of a
 * MaterialCardView. The constructor reads the shape from attributes and passes it to setShape,
 * which copies one ShapeAppearanceModel into every shape drawable that exists. updateForeground
 * chooses either a three-layer ripple/foreground/icon drawable or the bare foreground shape,
 * depending on clickability, and wraps it in an InsetDrawable sized for compat padding.
 * updateLayerInsets positions the icon layer, setCheckedState fades it, and updateContentPadding
 * merges the user padding with corner and shadow offsets.
 */
package card;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.cardview.widget.CardViewDelegate;
import androidx.cardview.widget.RoundRectDrawable;
import androidx.cardview.widget.RoundRectDrawableWithShadow;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;
import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.motion.MotionUtils;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.WeakHashMap;

public final class CardHelper {

  /**
   * Built lazily in createForegroundLayer, so it stays null until a clickable card first needs a
   * foreground.
   */
  public RippleDrawable rippleDrawable;
  /**
   * The drawable last chosen by updateForeground; it is compared by reference there to skip
   * re-wrapping when nothing changed.
   */
  public Drawable foreground;
  public final MaterialShapeDrawable backgroundShape;
  public final MaterialShapeDrawable foregroundShape;
  /**
   * Mask of the ripple, which keeps the ripple inside the card shape; it is null until
   * createForegroundLayer runs, and setShape updates it afterwards.
   */
  public MaterialShapeDrawable fillShape;

  /**
   * The model last passed to setShape; getMaxCornerInset reads the corner treatments from here.
   */
  public ShapeAppearanceModel shapeAppearance;

  public final MaterialCardView cardView;

  // Inner Drawable added to the Layers.
  public Drawable contentDrawable;

  // Placement of the checked icon.
  public int checkedIconMargin;
  /**
   * Size and margin of the icon, used by updateLayerInsets to inset layer 2 of foregroundLayer.
   */
  public int checkedIconSize;
  public int checkedIconGravity;
  public int borderWidth;

  // State of the card.
  public boolean checkable;
  /**
   * When true, updateBackground leaves the card's existing background in place.
   */
  public boolean backgroundSet = false;
  /**
   * Current icon alpha as a fraction from 0 to 1; each new animation starts from it, so reversing
   * mid-fade carries on from the visible alpha.
   */
  public float animationProgress = 0f;

  // Colors.
  public ColorStateList rippleColor;
  public ColorStateList strokeColor;
  public ColorStateList backgroundColor;

  /**
   * About 0.7071, so (1 - COS_45) is about 0.2929, the fraction of a rounded corner's radius that
   * cornerEdgeOffset returns.
   */
  public static final double COS_45 = Math.cos(Math.toRadians(45));
  /**
   * Stands in for the icon after it is cleared; on API levels above P it is null.
   */
  public static final ColorDrawable EMPTY_FOREGROUND =
      Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? new ColorDrawable() : null;

  /**
   * Layers are, in order, ripple, foregroundShape and icon; index 2 carries an id so
   * setCheckedIcon can swap the icon in place.
   */
  public LayerDrawable foregroundLayer;
  /**
   * Only one fade runs at a time; setCheckedState cancels the previous one before it starts
   * another.
   */
  public ValueAnimator checkAnimator;
  public final TimeInterpolator interpolator;
  public final int checkedDuration;
  public final int uncheckedDuration;

  public CardHelper(MaterialCardView materialCardView, AttributeSet attrs) {
    this.cardView = materialCardView;
    // Loads Shape Appearance values from attributes.
    int defStyleRes = 2132018190;

    // The background shape takes its style from the given attribute set with a default style; its
    // model is the starting point for the corner override below.
    backgroundShape =
        new MaterialShapeDrawable(materialCardView.getContext(), attrs, 2130969360, defStyleRes);
    backgroundShape.initializeElevationOverlay(materialCardView.getContext());
    backgroundShape.refreshState();
    // The override is built on a copy, so the drawable's model changes only when setShape applies
    // the result.
    ShapeAppearanceModel.Builder shapeAppearanceModelBuilder = backgroundShape.getShapeAppearanceModel().toBuilder();
    TypedArray attributes =
        materialCardView
            .getContext()
                .obtainStyledAttributes(attrs, R.styleable.CardView, 2130969360, 2132017442);
    // When CardView attribute index 3 is present, that one dimension replaces all four corner
    // sizes.
    if (attributes.hasValue(3)) {
      float cornerSize = attributes.getDimension(3, 0);
      shapeAppearanceModelBuilder.setTopLeftCornerSize(cornerSize);
      shapeAppearanceModelBuilder.setTopRightCornerSize(cornerSize);
      shapeAppearanceModelBuilder.setBottomRightCornerSize(cornerSize);
      shapeAppearanceModelBuilder.setBottomLeftCornerSize(cornerSize);
    }
    // Created before setShape is called so that it receives the same model as the background.
    foregroundShape = new MaterialShapeDrawable();
    setShape(shapeAppearanceModelBuilder.build());
    // Falls back to a linear interpolator and to 300 ms durations when the theme does not supply
    // values.
    interpolator =
        MotionUtils
            .resolveThemeInterpolator(materialCardView.getContext(),
                2130969432, AnimationUtils.LINEAR_INTERPOLATOR);
    checkedDuration =
        MotionUtils.resolveThemeDuration(materialCardView.getContext(),
            2130969422, 300);
    uncheckedDuration =
        MotionUtils.resolveThemeDuration(materialCardView.getContext(),
            2130969421, 300);
    // The motion values come from the theme, not from this array, so recycling it here is fine.
    attributes.recycle();
  }

  /** Returns the offset value for corner. */
  public static float cornerEdgeOffset(CornerTreatment edge, float radiusValue) {
    if (edge instanceof RoundedCornerTreatment) {
      return (float) ((1 - COS_45) * radiusValue);
    } else if (edge instanceof CutCornerTreatment) {
      return radiusValue / 2;
    }
    return 0;
  }

  /**
   * Largest corner offset; three of the corner sizes are resolved against the current bounds, so
   * the result depends on bounds already being set. Example: two rounded corners of 16 and two cut
   * corners of 8 give max(4.69, 4) = 4.69.
   */
  public final float getMaxCornerInset() {
    return Math.max(Math.max(
        cornerEdgeOffset(shapeAppearance.getTopLeftCorner(), backgroundShape.getTopLeftCornerResolvedSize()),
        cornerEdgeOffset(shapeAppearance.getTopRightCorner(),
            backgroundShape.getShapeAppearanceModel().getTopRightCornerSize().getCornerSize(backgroundShape.getBoundsAsRectF()))),
        Math.max(cornerEdgeOffset(shapeAppearance.getBottomRightCorner(),
            backgroundShape.getShapeAppearanceModel().getBottomRightCornerSize().getCornerSize(backgroundShape.getBoundsAsRectF())),
            cornerEdgeOffset(shapeAppearance.getBottomLeftCorner(),
                backgroundShape.getShapeAppearanceModel().getBottomLeftCornerSize().getCornerSize(backgroundShape.getBoundsAsRectF()))));
  }

  /** Paddings of the CardView. */
  public final Rect userContentPadding = new Rect();

  /** Returns the foreground layer, building the ripple on first use. */
  public final LayerDrawable createForegroundLayer() {
    // Ripple and mask are created once; later shape changes reach the mask through setShape.
    if (rippleDrawable == null) {
      int[] rippleStates = RippleUtils.PRESSED_STATE_SET;
      fillShape = new MaterialShapeDrawable(shapeAppearance);
      rippleDrawable = new RippleDrawable(rippleColor, null, fillShape);
    }
    // Built once; later icon changes go through setDrawableByLayerId in setCheckedIcon instead of
    // rebuilding the layer.
    if (foregroundLayer == null) {
      Drawable[] layers = new Drawable[]{rippleDrawable, foregroundShape, contentDrawable};
      foregroundLayer = new LayerDrawable(layers);
      foregroundLayer.setId(2, 2131296892);
    }
    return foregroundLayer;
  }

  /**
   * With compat padding, top and bottom get ceil(maxElevation * 1.5 + corner inset) and left and
   * right get ceil(maxElevation + corner inset); otherwise all four are 0. Example: elevation 4
   * with no corner padding gives 6 vertically and 4 horizontally.
   */
  public final InsetDrawable createInsetDrawable(Drawable drawable) {
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    if (cardView.getUseCompatPadding()) {
      top = (int) Math.ceil((cardView.getMaxCardElevation()
          * 1.5f + (isCornerPaddingRequired() ? getMaxCornerInset() : 0)));
      left = (int) Math.ceil(cardView.getMaxCardElevation()
          + (isCornerPaddingRequired() ? getMaxCornerInset() : 0));
      right = left;
      bottom = top;
    }
    return new InsetDrawable(drawable, left, top, right, bottom);
  }

  /**
   * Does nothing until foregroundLayer exists. It sizes the icon box to checkedIconSize by
   * insetting the far sides; the extra padding is doubled because compat insets sit on both edges.
   * Example: width 200, margin 8, size 24, no padding, right side chosen gives left inset 168 and
   * right inset 8.
   */
  public final void updateLayerInsets(int layerWidth, int layerHeight) {
    if (foregroundLayer != null) {
      int additionalVerticalPadding = 0;
      int additionalHorizontalPadding = 0;
      if (cardView.getUseCompatPadding()) {
        additionalVerticalPadding =
            (int) Math.ceil((cardView.getMaxCardElevation()
                * 1.5f + (isCornerPaddingRequired() ? getMaxCornerInset() : 0)) * 2);
        additionalHorizontalPadding =
            (int) Math.ceil((cardView.getMaxCardElevation()
                + (isCornerPaddingRequired() ? getMaxCornerInset() : 0)) * 2);
      }
      // When every bit of 8388613 is set in the gravity, the icon sits against the right edge,
      // otherwise against the left.
      int leftInset =
          (checkedIconGravity & 8388613) == 8388613
              ? layerWidth - checkedIconMargin - checkedIconSize - additionalHorizontalPadding
              : checkedIconMargin;
      // When every bit of 80 is set, the icon is anchored to the bottom, otherwise to the top.
      int bottomInset =
          (checkedIconGravity & 80) == 80
              ? checkedIconMargin
              : layerHeight - checkedIconMargin - checkedIconSize - additionalVerticalPadding;
      int rightInset =
          (checkedIconGravity & 8388613) == 8388613
              ? checkedIconMargin
              : layerWidth - checkedIconMargin - checkedIconSize - additionalHorizontalPadding;
      int topInset =
          (checkedIconGravity & 80) == 80
              ? layerHeight - checkedIconMargin - checkedIconSize - additionalVerticalPadding
              : checkedIconMargin;
      WeakHashMap viewTags = ViewCompat.sViewPropertyAnimatorMap;
      // For layout direction 1 (right-to-left), the left and right insets are swapped, which
      // mirrors the icon.
      if (ViewCompat.getLayoutDirection(cardView) == 1) {
        foregroundLayer.setLayerInset(2, rightInset, topInset, leftInset, bottomInset);
      } else {
        foregroundLayer.setLayerInset(2, leftInset, topInset, rightInset, bottomInset);
      }
    }
  }

  /**
   * Does nothing when no icon is set. The fade time is scaled by the distance still to travel:
   * checking from progress 0.4 with a 300 ms duration takes 0.6 * 300 = 180 ms.
   */
  public final void setCheckedState(boolean checked, boolean animate) {
    Drawable checkedIcon = contentDrawable;
    if (checkedIcon != null) {
      float endProgress = 0f;
      if (animate) {
        endProgress = checked ? 1 : 0;
        float endAlpha =
            checked
                ? 1f - animationProgress
                : animationProgress;
        // Cancelled first, so an older animator cannot keep writing alpha and progress alongside
        // the new one.
        ValueAnimator animator = checkAnimator;
        if (animator != null) {
          animator.cancel();
          checkAnimator = null;
        }
        checkAnimator =
            ValueAnimator.ofFloat(
                animationProgress, endProgress);
        checkAnimator.addUpdateListener(
            animation -> {
              float progress = (float) animation.getAnimatedValue();
              // Reads the field at each frame, so an icon swapped in mid-animation receives the
              // alpha.
              contentDrawable.setAlpha((int) (255 * progress));
              animationProgress = progress;
            });
        checkAnimator.setInterpolator(interpolator);
        checkAnimator.setDuration((long) (endAlpha
            * (checked ? checkedDuration : uncheckedDuration)));
        checkAnimator.start();
      } else {
        // Without animation, alpha and progress jump straight to the end state.
        checkedIcon.setAlpha(checked ? 255 : 0);
        animationProgress = checked ? 1 : 0;
      }
    }
  }

  public final void setCheckedIcon(Drawable checkedIcon) {
    if (checkedIcon != null) {
      // mutate() keeps tint and alpha changes from spreading to other drawables that share the
      // same constant state.
      contentDrawable = checkedIcon.mutate();
      DrawableCompat.setTintList(contentDrawable, strokeColor);
      // Applies the card's current checked state at once, without animation.
      setCheckedState(cardView.isChecked(), false);
    } else contentDrawable = EMPTY_FOREGROUND;
    LayerDrawable checkedLayerDrawable = foregroundLayer;
    if (checkedLayerDrawable != null) {
      checkedLayerDrawable.setDrawableByLayerId(2131296892, contentDrawable);
    }
  }

  /**
   * Sets the shapeAppearanceModel of the card.
   *
   * @param shapeAppearance the target shapeAppearanceModel.
   */
  public final void setShape(ShapeAppearanceModel shapeAppearance) {
    this.shapeAppearance = shapeAppearance;
    backgroundShape.setShapeAppearanceModel(shapeAppearance);
    // Shadow bitmap drawing is enabled only when the shape is not a plain round rect at the
    // current bounds.
    backgroundShape.setShadowBitmapDrawingEnable(
        !backgroundShape.getShapeAppearanceModel().isRoundRect(backgroundShape.getBoundsAsRectF()));
    if (foregroundShape != null) {
      foregroundShape.setShapeAppearanceModel(shapeAppearance);
    }
    // Null until the ripple has been built.
    if (fillShape != null) {
      fillShape.setShapeAppearanceModel(shapeAppearance);
    }
  }

  /**
   * True only when corner overlap prevention is on, the shape is a round rect and compat padding
   * is in use.
   */
  public final boolean isCornerPaddingRequired() {
    return cardView.getPreventCornerOverlap()
        && backgroundShape.getShapeAppearanceModel().isRoundRect(backgroundShape.getBoundsAsRectF())
        && cardView.getUseCompatPadding();
  }

  /**
   * Climbs ancestors while the view duplicates its parent's state; a non-clickable card inside a
   * clickable parent whose state it duplicates counts as clickable.
   */
  public final boolean isClickableInHierarchy() {
    View currentView = cardView;
    if (currentView.isClickable()) {
      return true;
    }
    while (currentView.isDuplicateParentStateEnabled()
        && currentView.getParent() instanceof View) {
      currentView = (View) currentView.getParent();
    }
    return currentView.isClickable();
  }

  public final void updateForeground() {
    Drawable previousForeground = foreground;
    Drawable futureForeground;
    if (isClickableInHierarchy()) {
      futureForeground = createForegroundLayer();
    } else {
      futureForeground = foregroundShape;
    }

    foreground = futureForeground;
    // If the card already has an InsetDrawable foreground, only its inner drawable is replaced and
    // the existing insets are kept.
    if (previousForeground != futureForeground) {
      if (cardView.getForeground() instanceof InsetDrawable) {
        InsetDrawable insetDrawable = (InsetDrawable) cardView.getForeground();
        insetDrawable.setDrawable(futureForeground);
        return;
      }
      cardView.setForeground(createInsetDrawable(futureForeground));
    }
  }

  /**
   * Offset is the max corner inset, taken when the shape is not a round rect or corner padding is
   * required, minus (1 - COS_45) * card radius under compat padding, then truncated. Example: a
   * round rect of radius 16 gives 4.69 - 4.69 = 0.
   */
  public final void updateContentPadding() {
    boolean shouldAddCornerPaddingOutsideCardBackground =
        cardView.getPreventCornerOverlap()
            && !backgroundShape.getShapeAppearanceModel().isRoundRect(backgroundShape.getBoundsAsRectF());
    float adjustment =
        cardView.getPreventCornerOverlap() && cardView.getUseCompatPadding()
            ? (float) ((1 - COS_45) * cardView.getCardViewRadius())
            : 0f;
    int cornerOffset = (int) ((shouldAddCornerPaddingOutsideCardBackground || isCornerPaddingRequired()
        ? getMaxCornerInset()
        : 0) - adjustment);
    // The same offset is added to each side of the user's padding.
    cardView.mContentPadding.set(
        /*left=*/ userContentPadding.left + cornerOffset,
        /*top=*/ userContentPadding.top + cornerOffset,
        /*right=*/ userContentPadding.right + cornerOffset,
        /*bottom=*/ userContentPadding.bottom + cornerOffset);
    CardViewDelegate cardViewWrapper = cardView.mCardViewDelegate;
    // Without compat padding, the shadow padding is zeroed; otherwise it comes from the
    // RoundRectDrawable background's padding and radius, rounded up.
    if (!((CardView) cardViewWrapper.getCardView()).getUseCompatPadding()) {
      cardViewWrapper.setShadowPadding(0, 0, 0, 0);
      return;
    }
    RoundRectDrawable backgroundDrawable =
        (RoundRectDrawable) cardViewWrapper.getCardBackground();
    float maxRadius = backgroundDrawable.getPadding();
    float edge = backgroundDrawable.getRadius();
    CardView cardView = (CardView) cardViewWrapper.getCardView();
    int horizontalPadding =
        (int) Math.ceil(RoundRectDrawableWithShadow.calculateHorizontalPadding(maxRadius, edge,
            cardView.getPreventCornerOverlap()));
    int verticalPadding =
        (int) Math.ceil(
            RoundRectDrawableWithShadow.calculateVerticalPadding(maxRadius, edge, cardView.getPreventCornerOverlap()));
    cardViewWrapper.setShadowPadding(
        horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
  }

  /**
   * The background is replaced only when no background has been set; the foreground is always
   * re-wrapped, so its insets follow the current elevation.
   */
  public final void updateBackground() {
    if (!backgroundSet) {
      cardView.setBackgroundInternal(createInsetDrawable(backgroundShape));
    }
    cardView.setForeground(createInsetDrawable(foreground));
  }
}
