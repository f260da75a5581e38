/*
 * Draws a circular progress indicator: a fixed-color full ring, a colored arc over it sweeping the
 * stored percentage of a full turn, and optional centered percentage text. setProgress stores the
 * value and invalidates; onDraw then derives the center and radius and calls drawCircle before
 * drawARC, so the arc paints on top. Both shapes share one stroke Paint, and each draw sets its
 * color anew. The flag setters do not invalidate, so their changes show on the next redraw.
 */
package com.altelin.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.altelin.ui.tools.Utils;

public class CircularProgressView extends android.view.View{
    private  Paint paint,textPaint;

    private boolean showSingleColor = false, showSingleColorWhileDownload = false;
    private int percentage = 0;
    private boolean showPercentage = false;

    public CircularProgressView(Context context) {
        super(context);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setStrokeWidth(5f);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#3bade2"));
        textPaint.setTextSize(Utils.dpToPx(8));
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void showSingleColor(boolean b) {
        this.showSingleColor = b;
    }

    public void showSingleColorWhileDownload(boolean b) {
        this.showSingleColorWhileDownload = b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division happens before the float conversion, so a 101px width gives 50, not
        // 50.5.
        float centerX = (getMeasuredWidth()/2);
        float centerY = (getMeasuredHeight()/2);
        // smaller half-dimension, inset by 2px so the stroke stays inside the view
        float radius = -2;
        if (centerX > centerY) {
            radius += centerY;
        } else {
            radius += centerX;
        }

        drawCircle(canvas, centerX, centerY, radius);
        drawARC(canvas, centerX, centerY, radius, percentage);
    }

    private void drawCircle(Canvas canvas, float x, float y, float radius) {
        paint.setColor(Color.parseColor("#bcbdbf"));
        canvas.drawCircle(x, y, radius, paint);
    }

    private void drawARC(Canvas canvas, float x, float y, float radius, int percentage) {
        RectF oval = new RectF();
        oval.set(x - radius, y - radius, x + radius, y + radius);

        if (showSingleColorWhileDownload) {
            paint.setColor(Color.parseColor("#4CAF50"));
        } else if (showSingleColor) {
            paint.setColor(Color.parseColor("#13b4d7"));
        } else {
            // Integer division picks the band: 0 to 24 gives case 0, 25 to 49 gives case 1, and 50
            // or more falls to the default color.
            switch (percentage / 25) {
                case 1:
                    paint.setColor(Color.parseColor("#63b4e3"));
                    break;
                case 0:
                    paint.setColor(Color.parseColor("#ec5564"));
                    break;
                default:
                    paint.setColor(Color.parseColor("#4CAF50"));
                    break;
            }
        }
        // The sweep uses int arithmetic starting at 0 degrees: 33 percent gives 360*33/100 = 118
        // degrees.
        canvas.drawArc(oval, 0, 360 * percentage / 100, false, paint);

        // Clearing the flag here makes the single-color setting last for one draw only, so callers
        // must set it again before each redraw.
        showSingleColor(false);

        if (showPercentage) {
            String text = new Integer(percentage).toString() + "%";

            Rect textBounds = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Subtracting the bounds' center centers the text on the point; the bounds are
            // measured from the baseline, so a negative exactCenterY moves the baseline down.
            canvas.drawText(text, x - textBounds.exactCenterX(), y - textBounds.exactCenterY(), textPaint);
        }
    }

    public void setProgress(int percentage) {
        this.percentage = percentage;
        invalidate();
    }

    public void setShowPercentage(boolean b) {
        this.showPercentage = b;
    }
}
