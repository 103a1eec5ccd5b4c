/*
 * Lays out tab views in a row and draws an underline under the selected tab, plus a bottom border
 * across the full width. onPageScrolled stores the page position and scroll fraction and triggers
 * a redraw. onDraw then moves the underline between the current and next tab and blends their
 * colors. Colors come from a custom colorizer when one is set, or otherwise from an internal array
 * colorizer that repeats its colors across tabs.
 */
package tools.kart.applock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class SlidingTabStrip extends LinearLayout {

    /**
     * Converted with screen density in the constructor: at density 2.0, 3 dp becomes 6 px.
     */
    private static final int SELECTED_INDICATOR_THICKNESS_DIPS = 3;
    /**
     * At 0 dp the border rectangle drawn in onDraw has zero height.
     */
    private static final int DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS = 0;
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int indicatorThickness;
    private final Paint indicatorPaint;
    private final int bottomBorderColor;
    private final ColorArrayColorizer defaultColorizer;
    private SlidingTabLayout.TabColorizer colorizer;
    /**
     * Index of the tab the current scroll starts from; onDraw passes it to getChildAt.
     */
    private int selectedPosition;
    /**
     * Fraction from 0 toward 1 of the way from selectedPosition to the next tab.
     */
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout otherwise skips onDraw, and the indicator and border would not be painted.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        TypedValue typedValue = new TypedValue();
        context.getTheme()
                .resolveAttribute(android.R.attr.colorForeground, typedValue, true);
        // Uses the theme's foreground color with alpha 38 out of 255 for the border.
        this.bottomBorderColor = withAlpha(typedValue.data, (byte) 38);
        this.defaultColorizer = new ColorArrayColorizer();
        // A single default color, which every tab index maps to through the modulo in
        // getIndicatorColor.
        this.defaultColorizer.setIndicatorColors(new int[]{-13388315});
        this.bottomBorderThickness = ((int) (density * DEFAULT_BOTTOM_BORDER_THICKNESS_DIPS));
        this.bottomBorderPaint = new Paint();
        this.bottomBorderPaint.setColor(this.bottomBorderColor);
        this.indicatorThickness = ((int) (SELECTED_INDICATOR_THICKNESS_DIPS * density));
        this.indicatorPaint = new Paint();

    }

    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color),
                Color.blue(color));
    }

    // Mixes color1 weighted by ratio with color2 weighted by (1 - ratio)
    private static int blendColors(int color1, int color2, float ratio) {
        float inverseRatio = 1.0F - ratio;
        return Color.rgb((int) (Color.red(color1) * ratio + Color.red(color2) * inverseRatio),
                (int) (Color.green(color1) * ratio + Color.green(color2) * inverseRatio),
                (int) (Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio));
    }

    void setCustomTabColorizer(SlidingTabLayout.TabColorizer colorizer) {
        this.colorizer = colorizer;
        invalidate();
    }

    /**
     * Clearing the custom colorizer makes onDraw fall back to the array colorizer that holds these
     * colors.
     */
    void setSelectedIndicatorColors(int... colors) {
        this.colorizer = null;
        this.defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }

    void onPageScrolled(int position, float offset) {
        this.selectedPosition = position;
        this.positionOffset = offset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int count = getChildCount();
        SlidingTabLayout.TabColorizer tabColorizer;
        if (this.colorizer != null) {
            tabColorizer = this.colorizer;
        } else {
            tabColorizer = this.defaultColorizer;
        }
        if (count > 0) {
            View selectedTitle = getChildAt(this.selectedPosition);
            int selectedLeft = selectedTitle.getLeft();
            int selectedRight = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(this.selectedPosition);
            // Blending and sliding happen only while scrolling toward an existing next tab. On the
            // last tab the offset is ignored.
            if ((this.positionOffset > 0.0F) && (this.selectedPosition < getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(this.selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor gets weight positionOffset: at offset 0.25, a channel of 0
                    // blending toward 200 gives 200 * 0.25 + 0 * 0.75 = 50.
                    color = blendColors(nextColor, color, this.positionOffset);
                }
                View nextTitle = getChildAt(this.selectedPosition + 1);
                // Linear interpolation of the edges: with offset 0.25, a current left of 0 and a
                // next left of 200, the indicator's left edge is 0.25 * 200 + 0.75 * 0 = 50.
                selectedLeft = (int) (this.positionOffset * nextTitle.getLeft() +
                        (1.0F - this.positionOffset) * selectedLeft);
                selectedRight = (int) (this.positionOffset * nextTitle.getRight() +
                        (1.0F - this.positionOffset) * selectedRight);
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(selectedLeft, height - indicatorThickness, selectedRight, height, indicatorPaint);

        }
        // Drawn even when there are no tabs.
        canvas.drawRect(0.0F, height - bottomBorderThickness, getWidth(), height, this.bottomBorderPaint);
    }

    private static class ColorArrayColorizer implements SlidingTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by index: with 3 colors, position 4 uses index 1. An empty array makes
            // the modulo throw ArithmeticException.
            return colors[(position % colors.length)];
        }

        void setIndicatorColors(int... indicatorColors) {
            colors = indicatorColors;
        }
    }
}
