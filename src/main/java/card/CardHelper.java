package card;

import viewcompat.LayoutDirectionCompat;
import viewcompat.SharedUpdateListener;
import viewcompat.ViewCompatState;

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

import com.bumptech.glide.e_2;
import com.google.android.material.card.MaterialCardView;

import shape.CornerStyle;
import shape.CutCorner;
import shape.RoundedCorner;
import shape.ShapeModel;
import shape.ShapedDrawable;

import anim.Interpolators;
import cardview.CardViewDelegate;
import cardview.RoundRectBackground;
import cardview.ShadowPadding;
import res.Styleables;
import ripple.RippleStates;
import tint.DrawableTint;

import java.util.WeakHashMap;

/**
 * Keeps the drawables, shape and checked-icon state of a MaterialCardView in step with the card's
 * padding and foreground.
 */
public final class CardHelper {

  public RippleDrawable rippleDrawable;
  public Drawable foreground;
  public final ShapedDrawable backgroundShape;
  public final ShapedDrawable foregroundShape;
  public ShapedDrawable fillShape;

  public ShapeModel shapeAppearance;

  public final MaterialCardView cardView;

  // Inner Drawable added to the Layers.
  public Drawable contentDrawable;

  // Placement of the checked icon.
  public int checkedIconMargin;
  public int checkedIconSize;
  public int checkedIconGravity;
  public int borderWidth;

  // State of the card.
  public boolean checkable;
  public boolean backgroundSet = false;
  public float animationProgress = 0f;

  // Colors.
  public ColorStateList rippleColor;
  public ColorStateList strokeColor;
  public ColorStateList backgroundColor;

  /**
   * Used for rounded corners. (1 - COS_45) is about 0.293, so a radius of 20 gives an edge offset
   * of about 5.86.
   */
  public static final double COS_45 = Math.cos(Math.toRadians(45));
  /**
   * On SDK P and below, a blank ColorDrawable fills the icon slot when no checked icon is set. On
   * later versions the slot gets null.
   */
  public static final ColorDrawable EMPTY_FOREGROUND =
      Build.VERSION.SDK_INT <= Build.VERSION_CODES.P ? new ColorDrawable() : null;

  public LayerDrawable foregroundLayer;
  public ValueAnimator checkAnimator;
  public final TimeInterpolator interpolator;
  public final int checkedDuration;
  public final int uncheckedDuration;

  /**
   * Order matters here. backgroundShape must exist before its model is copied into the builder.
   * foregroundShape must exist before setShape, which applies the model to it. The TypedArray is
   * recycled only after every read.
   */
  public CardHelper(MaterialCardView materialCardView, AttributeSet attrs) {
    this.cardView = materialCardView;
    // Loads Shape Appearance values from attributes.
    int defStyleRes = 2132018190;

    backgroundShape =
        new ShapedDrawable(materialCardView.getContext(), attrs, 2130969360, defStyleRes);
    backgroundShape.initWithContext(materialCardView.getContext());
    backgroundShape.refreshState();
    ShapeModel.Builder shapeAppearanceModelBuilder = backgroundShape.state.shapeModel.toBuilder();
    TypedArray attributes =
        materialCardView
            .getContext()
                .obtainStyledAttributes(attrs, Styleables.cardViewAttrs, 2130969360, 2132017442);
    // A corner size at index 3 overrides all four corners. Without it, the corner sizes from the
    // style stay as they are.
    if (attributes.hasValue(3)) {
      float cornerSize = attributes.getDimension(3, 0);
      shapeAppearanceModelBuilder.setTopLeftSize(cornerSize);
      shapeAppearanceModelBuilder.setTopRightSize(cornerSize);
      shapeAppearanceModelBuilder.setBottomRightSize(cornerSize);
      shapeAppearanceModelBuilder.setBottomLeftSize(cornerSize);
    }
    foregroundShape = new ShapedDrawable();
    setShape(shapeAppearanceModelBuilder.build());
    interpolator =
        e_2
            .K(materialCardView.getContext(),
                2130969432, Interpolators.defaultInterpolator);
    // Both durations fall back to 300 when the theme supplies none.
    checkedDuration =
        e_2.J(materialCardView.getContext(),
            2130969422, 300);
    uncheckedDuration =
        e_2.J(materialCardView.getContext(),
            2130969421, 300);
    attributes.recycle();
  }

  /** Returns the offset value for corner. */
  public static float cornerEdgeOffset(CornerStyle edge, float radiusValue) {
    if (edge instanceof RoundedCorner) {
      return (float) ((1 - COS_45) * radiusValue);
    } else if (edge instanceof CutCorner) {
      return radiusValue / 2;
    }
    return 0;
  }

  /**
   * This takes the largest offset of the four corners, each sized against the current background
   * bounds. It reads shapeAppearance, so setShape must have run first.
   */
  public final float getMaxCornerInset() {
    return Math.max(Math.max(
        cornerEdgeOffset(shapeAppearance.topLeftCorner, backgroundShape.getTopLeftCornerSize()),
        cornerEdgeOffset(shapeAppearance.topRightCorner,
            backgroundShape.state.shapeModel.topRightSize.getSize(backgroundShape.getBoundsRect()))),
        Math.max(cornerEdgeOffset(shapeAppearance.bottomRightCorner,
            backgroundShape.state.shapeModel.bottomRightSize.getSize(backgroundShape.getBoundsRect())),
            cornerEdgeOffset(shapeAppearance.bottomLeftCorner,
                backgroundShape.state.shapeModel.bottomLeftSize.getSize(backgroundShape.getBoundsRect()))));
  }

  /** Paddings of the CardView. */
  public final Rect userContentPadding = new Rect();

  /** Returns the foreground layer, building the ripple on first use. */
  public final LayerDrawable createForegroundLayer() {
    // The ripple and its fill shape are built once and then reused. Later shape changes reach
    // fillShape through setShape.
    if (rippleDrawable == null) {
      int[] rippleStates = RippleStates.baseStates;
      fillShape = new ShapedDrawable(shapeAppearance);
      rippleDrawable = new RippleDrawable(rippleColor, null, fillShape);
    }
    // Layers are ripple, foreground shape, then the checked icon at index 2. The id lets
    // setCheckedIcon swap the icon, and updateLayerInsets positions index 2.
    if (foregroundLayer == null) {
      Drawable[] layers = new Drawable[]{rippleDrawable, foregroundShape, contentDrawable};
      foregroundLayer = new LayerDrawable(layers);
      foregroundLayer.setId(2, 2131296892);
    }
    return foregroundLayer;
  }

  public final CardInsetDrawable createInsetDrawable(Drawable drawable) {
    int left = 0;
    int top = 0;
    int right = 0;
    int bottom = 0;
    // Insets apply only with compat padding. Vertical uses 1.5 × max elevation and horizontal uses
    // 1 ×, each plus the corner inset when required, rounded up. Elevation 4 with no corner
    // padding gives 6 top and bottom, 4 left and right.
    if (cardView.getUseCompatPadding()) {
      top = (int) Math.ceil((cardView.getMaxCardElevation()
          * 1.5f + (isCornerPaddingRequired() ? getMaxCornerInset() : 0)));
      left = (int) Math.ceil(cardView.getMaxCardElevation()
          + (isCornerPaddingRequired() ? getMaxCornerInset() : 0));
      right = left;
      bottom = top;
    }
    return new CardInsetDrawable(drawable, left, top, right, bottom);
  }

  /**
   * Places the checked icon (layer 2) inside a layer of the given size. This does nothing until
   * the foreground layer exists.
   */
  public final void updateLayerInsets(int layerWidth, int layerHeight) {
    if (foregroundLayer != null) {
      int additionalVerticalPadding = 0;
      int additionalHorizontalPadding = 0;
      if (cardView.getUseCompatPadding()) {
        // Compat padding is doubled, once for each side of an axis, matching createInsetDrawable.
        // Elevation 4 gives 12 vertical and 8 horizontal.
        additionalVerticalPadding =
            (int) Math.ceil((cardView.getMaxCardElevation()
                * 1.5f + (isCornerPaddingRequired() ? getMaxCornerInset() : 0)) * 2);
        additionalHorizontalPadding =
            (int) Math.ceil((cardView.getMaxCardElevation()
                + (isCornerPaddingRequired() ? getMaxCornerInset() : 0)) * 2);
      }
      // The gravity bits choose the pinned side, which gets checkedIconMargin. The other side gets
      // the remaining space, so the icon keeps checkedIconSize. Width 100, margin 8, size 24 and
      // no padding give 8 on one side and 68 on the other.
      int leftInset =
          (checkedIconGravity & 8388613) == 8388613
              ? layerWidth - checkedIconMargin - checkedIconSize - additionalHorizontalPadding
              : checkedIconMargin;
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
      WeakHashMap viewTags = ViewCompatState.viewMap;
      // In layout direction 1 the left and right insets swap.
      if (LayoutDirectionCompat.getLayoutDirection(cardView) == 1) {
        foregroundLayer.setLayerInset(2, rightInset, topInset, leftInset, bottomInset);
      } else {
        foregroundLayer.setLayerInset(2, leftInset, topInset, rightInset, bottomInset);
      }
    }
  }

  /**
   * Nothing happens while there is no icon. Without animation, alpha and progress jump straight to
   * the end state.
   */
  public final void setCheckedState(boolean checked, boolean animate) {
    Drawable checkedIcon = contentDrawable;
    if (checkedIcon != null) {
      float endProgress = 0f;
      // Progress runs from its current value to 0 or 1. The duration scales with the distance
      // left, so checking from 0.4 with 300 takes 180. Any running animator is cancelled first, so
      // that two animators never drive the icon.
      if (animate) {
        endProgress = checked ? 1 : 0;
        float endAlpha =
            checked
                ? 1f - animationProgress
                : animationProgress;
        ValueAnimator animator = checkAnimator;
        if (animator != null) {
          animator.cancel();
          checkAnimator = null;
        }
        checkAnimator =
            ValueAnimator.ofFloat(
                animationProgress, endProgress);
        checkAnimator.addUpdateListener(
            new SharedUpdateListener(1, this));
        checkAnimator.setInterpolator(interpolator);
        checkAnimator.setDuration((long) (endAlpha
            * (checked ? checkedDuration : uncheckedDuration)));
        checkAnimator.start();
      } else {
        checkedIcon.setAlpha(checked ? 255 : 0);
        animationProgress = checked ? 1 : 0;
      }
    }
  }

  public final void setCheckedIcon(Drawable checkedIcon) {
    if (checkedIcon != null) {
      // The icon is mutated before tinting, so the tint does not reach other users of the same
      // drawable. It then takes the card's current checked state without animation.
      contentDrawable = checkedIcon.mutate();
      DrawableTint.setTintList(contentDrawable, strokeColor);
      setCheckedState(cardView.j, false);
    } else contentDrawable = EMPTY_FOREGROUND;
    // If the layer already exists, its icon slot is replaced by id. Otherwise
    // createForegroundLayer picks up contentDrawable later.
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
  public final void setShape(ShapeModel shapeAppearance) {
    // Keeps the background, foreground and ripple fill shapes on one model. nonRoundRect is
    // recomputed against the current bounds.
    this.shapeAppearance = shapeAppearance;
    backgroundShape.setShapeAppearanceModel(shapeAppearance);
    backgroundShape.nonRoundRect =
        !backgroundShape.state.shapeModel.isRoundRect(backgroundShape.getBoundsRect());
    if (foregroundShape != null) {
      foregroundShape.setShapeAppearanceModel(shapeAppearance);
    }
    if (fillShape != null) {
      fillShape.setShapeAppearanceModel(shapeAppearance);
    }
  }

  /**
   * This is true only when corner-overlap prevention and compat padding are both on and the shape
   * is a round rect.
   */
  public final boolean isCornerPaddingRequired() {
    return cardView.getPreventCornerOverlap()
        && backgroundShape.state.shapeModel.isRoundRect(backgroundShape.getBoundsRect())
        && cardView.getUseCompatPadding();
  }

  public final boolean isClickableInHierarchy() {
    View currentView = cardView;
    if (currentView.isClickable()) {
      return true;
    }
    // The walk goes upward while duplicate-parent-state is enabled and the parent is a View. The
    // answer then comes from the view where it stops.
    while (currentView.isDuplicateParentStateEnabled()
        && currentView.getParent() instanceof View) {
      currentView = (View) currentView.getParent();
    }
    return currentView.isClickable();
  }

  public final void updateForeground() {
    Drawable previousForeground = foreground;
    Drawable futureForeground;
    // A clickable card gets the ripple layer, and any other card gets the plain foreground shape.
    if (isClickableInHierarchy()) {
      futureForeground = createForegroundLayer();
    } else {
      futureForeground = foregroundShape;
    }

    foreground = futureForeground;
    if (previousForeground != futureForeground) {
      // When the card already has an InsetDrawable, only its inner drawable is swapped, so the
      // existing insets stay.
      if (cardView.getForeground() instanceof InsetDrawable) {
        InsetDrawable insetDrawable = (InsetDrawable) cardView.getForeground();
        insetDrawable.setDrawable(futureForeground);
        return;
      }
      cardView.setForeground(createInsetDrawable(futureForeground));
    }
  }

  public final void updateContentPadding() {
    boolean shouldAddCornerPaddingOutsideCardBackground =
        cardView.getPreventCornerOverlap()
            && !backgroundShape.state.shapeModel.isRoundRect(backgroundShape.getBoundsRect());
    // This is the part of the corner offset that compat padding already covers. Radius 10 gives
    // about 2.93.
    float adjustment =
        cardView.getPreventCornerOverlap() && cardView.getUseCompatPadding()
            ? (float) ((1 - COS_45) * cardView.getCardViewRadius())
            : 0f;
    // The offset is truncated to int. A corner inset of 5.86 minus 2.93 gives 2, which is added to
    // every side of the user padding.
    int cornerOffset = (int) ((shouldAddCornerPaddingOutsideCardBackground || isCornerPaddingRequired()
        ? getMaxCornerInset()
        : 0) - adjustment);
    cardView.c.set(
        /*left=*/ userContentPadding.left + cornerOffset,
        /*top=*/ userContentPadding.top + cornerOffset,
        /*right=*/ userContentPadding.right + cornerOffset,
        /*bottom=*/ userContentPadding.bottom + cornerOffset);
    CardViewDelegate cardViewWrapper = cardView.e;
    // Without compat padding, the shadow padding is zeroed. Otherwise it comes from the
    // background's elevation and radius, rounded up, and is equal on opposite sides.
    if (!((CardView) cardViewWrapper.view).getUseCompatPadding()) {
      cardViewWrapper.setShadowPadding(0, 0, 0, 0);
      return;
    }
    RoundRectBackground backgroundDrawable =
        (RoundRectBackground) (Drawable) cardViewWrapper.background;
    float maxRadius = backgroundDrawable.elevation;
    float edge = backgroundDrawable.radius;
    CardView cardView = (CardView) cardViewWrapper.view;
    int horizontalPadding =
        (int) Math.ceil(ShadowPadding.horizontal(maxRadius, edge,
            cardView.getPreventCornerOverlap()));
    int verticalPadding =
        (int) Math.ceil(
            ShadowPadding.vertical(maxRadius, edge, cardView.getPreventCornerOverlap()));
    cardViewWrapper.setShadowPadding(
        horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
  }

  public final void updateBackground() {
    // A background the user has set is left in place. The foreground is always rewrapped with the
    // current insets.
    if (!backgroundSet) {
      cardView.setBackgroundInternal(createInsetDrawable(backgroundShape));
    }
    cardView.setForeground(createInsetDrawable(foreground));
  }
}
