package com.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A 3x3 grid of dots numbered 0 to 8, row by row. A drag joins the dots it passes over, each once,
 * and on release the listener gets them in order as a string such as "0125".
 */
public class PatternGridView extends View
{
    public interface OnPatternListener
    {
        void onPatternDrawn(String pattern);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String pattern = "";
    private OnPatternListener listener;

    public PatternGridView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.paint.setStrokeWidth(12);
    }

    public void setOnPatternListener(OnPatternListener listener)
    {
        this.listener = listener;
    }

    public void clear()
    {
        this.pattern = "";
        invalidate();
    }

    private float centerX(int dot)
    {
        return getWidth() * (dot % 3 * 2 + 1) / 6f;
    }

    private float centerY(int dot)
    {
        return getHeight() * (dot / 3 * 2 + 1) / 6f;
    }

    private void addDotAt(float x, float y)
    {
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        for (int dot = 0; dot < 9; dot++)
        {
            if (Math.hypot(x - centerX(dot), y - centerY(dot)) < radius && !this.pattern.contains(String.valueOf(dot)))
            {
                this.pattern += dot;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            this.pattern = "";
        }
        for (int i = 0; i < event.getHistorySize(); i++)
        {
            addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
        }
        addDotAt(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_UP && this.listener != null && this.pattern.length() > 0)
        {
            this.listener.onPatternDrawn(this.pattern);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float radius = Math.min(getWidth(), getHeight()) / 16f;
        for (int dot = 0; dot < 9; dot++)
        {
            this.paint.setColor(this.pattern.contains(String.valueOf(dot)) ? Color.CYAN : Color.WHITE);
            canvas.drawCircle(centerX(dot), centerY(dot), radius, this.paint);
        }
        this.paint.setColor(Color.CYAN);
        for (int i = 1; i < this.pattern.length(); i++)
        {
            int from = this.pattern.charAt(i - 1) - '0';
            int to = this.pattern.charAt(i) - '0';
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), this.paint);
        }
    }
}
