/*
 * Draws a row of starCount five-pointed stars, filled from the left according to starRating. init
 * lets XML attributes override the field defaults. Setters change one value and then either
 * request a new layout (count, size, spacing) or only redraw (rating, colours). onMeasure sizes
 * the view to exactly fit the row. onDraw works out each star's fill level and passes it to
 * drawStar, which paints the star empty, full or partly filled through a clip.
 */
package com.calsafen.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.calsafen.app.R;

public class StarRatingView extends View {
    
    // 星数量
    private int starCount = 5;
    // 评分
    private float starRating = 0f;
    // 星大小
    private int starSize = 40;
    // 星间距
    private int starSpacing = 8;
    // 实心颜色
    private int starFilledColor = 0xFFFF3B30;
    // 空心颜色
    private int starEmptyColor = 0xFFE0E0E0;
    // 是否支持半星
    private boolean starHalfEnabled = true;
    
    /**
     * Both are reused by every drawStar call. The path is reset and the colour set before each
     * use.
     */
    private Paint paint;
    private Path starPath;
    
    public StarRatingView(Context context) {
        super(context);
        init(null);
    }
    
    public StarRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    public StarRatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }
    
    /**
     * With null attrs, as from the one-argument constructor, the field defaults stay. The
     * TypedArray must be recycled once the values are read.
     */
    private void init(AttributeSet attrs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        starPath = new Path();
        
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StarRatingView);
            starCount = a.getInt(R.styleable.StarRatingView_starCount, starCount);
            starRating = a.getFloat(R.styleable.StarRatingView_starRating, starRating);
            starSize = a.getDimensionPixelSize(R.styleable.StarRatingView_starSize, starSize);
            starSpacing = a.getDimensionPixelSize(R.styleable.StarRatingView_starSpacing, starSpacing);
            starFilledColor = a.getColor(R.styleable.StarRatingView_starFilledColor, starFilledColor);
            starEmptyColor = a.getColor(R.styleable.StarRatingView_starEmptyColor, starEmptyColor);
            starHalfEnabled = a.getBoolean(R.styleable.StarRatingView_starHalfEnabled, starHalfEnabled);
            a.recycle();
        }
    }
    
    /**
     * The rating is not clamped. Any value at or above starCount fills every star, and zero or
     * negative values leave all stars empty.
     */
    public void setStarRating(float rating) {
        this.starRating = rating;
        invalidate();
    }
    
    /**
     * Calls requestLayout instead of only invalidate because onMeasure derives the width from
     * count, size and spacing.
     */
    public void setStarCount(int count) {
        this.starCount = count;
        requestLayout();
    }
    
    public void setStarSize(int size) {
        this.starSize = size;
        requestLayout();
    }
    
    public void setStarSpacing(int spacing) {
        this.starSpacing = spacing;
        requestLayout();
    }
    
    public void setStarFilledColor(int color) {
        this.starFilledColor = color;
        invalidate();
    }
    
    public void setStarEmptyColor(int color) {
        this.starEmptyColor = color;
        invalidate();
    }
    
    public float getStarRating() {
        return starRating;
    }
    
    public void setStarHalfEnabled(boolean enabled) {
        this.starHalfEnabled = enabled;
        invalidate();
    }
    
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and the row's natural size is used. With 5 stars of size
        // 40, spacing 8 and no padding, the view is 5*40 + 8*4 = 232 wide and 40 high.
        int totalWidth = starSize * starCount + starSpacing * (starCount - 1) 
                + getPaddingLeft() + getPaddingRight();
        int totalHeight = starSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(totalWidth, totalHeight);
    }
    
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        for (int i = 0; i < starCount; i++) {
            float x = getPaddingLeft() + i * (starSize + starSpacing);
            float y = getPaddingTop();
            
            // fillLevel is this star's share of the rating. For a rating of 3.5: star 2 gets 1.5
            // and is full, star 3 gets 0.5 and is partly filled, and star 4 gets -0.5 and is
            // empty.
            float fillLevel = starRating - i;
            
            if (fillLevel >= 1) {
                // 完全填充
                drawStar(canvas, x, y, starSize, starFilledColor, 1f);
            } else if (fillLevel > 0) {
                // 半填充
                drawStar(canvas, x, y, starSize, starFilledColor, fillLevel);
            } else {
                // 空心
                drawStar(canvas, x, y, starSize, starEmptyColor, 1f);
            }
        }
    }
    
    /**
     * The star is centred in its size-by-size cell. The outer radius is 80% of half the size and
     * the inner radius is 40% of that, so size 40 gives radii 16 and 6.4. The ten points alternate
     * outer and inner, starting at the top.
     */
    private void drawStar(Canvas canvas, float x, float y, int size, int color, float fillLevel) {
        float cx = x + size / 2f;
        float cy = y + size / 2f;
        float outerRadius = size / 2f * 0.8f;
        float innerRadius = outerRadius * 0.4f;
        
        starPath.reset();
        
        for (int i = 0; i < 10; i++) {
            // Starts at -π/2 (straight up) and steps π/5, or 36 degrees, so ten steps make one
            // full turn.
            double angle = -Math.PI / 2 + i * Math.PI / 5;
            float radius = (i % 2 == 0) ? outerRadius : innerRadius;
            float px = (float) (cx + radius * Math.cos(angle));
            float py = (float) (cy + radius * Math.sin(angle));
            
            if (i == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
        
        paint.setStyle(Paint.Style.FILL);
        
        if (fillLevel >= 1f) {
            // 完全填充
            paint.setColor(color);
            canvas.drawPath(starPath, paint);
        } else if (fillLevel > 0) {
            // 半填充
            // 先画空心
            paint.setColor(starEmptyColor);
            canvas.drawPath(starPath, paint);
            // 再画填充部分
            paint.setColor(starFilledColor);
            // save and restore keep the clip from leaking into later stars. The clip covers the
            // left fillLevel fraction of the cell: with fillLevel 0.5 and size 40 it spans 20
            // pixels from x.
            canvas.save();
            canvas.clipRect(x, y, x + size * fillLevel, y + size);
            canvas.drawPath(starPath, paint);
            canvas.restore();
        } else {
            // 空心
            paint.setColor(color);
            canvas.drawPath(starPath, paint);
        }
    }
}
