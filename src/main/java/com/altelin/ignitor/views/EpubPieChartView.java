/*
 * Draws a pie chart of per-book usage with a legend below it in portrait or beside it in
 * landscape, and shades the legend row of a touched slice. The constructor copies the slice
 * angles, totals the usages and fixes the pie rectangle, centre and label radius once, from the
 * orientation and screen size at that moment; onDraw, drawLegends, onMeasure and onTouch all read
 * that geometry. onTouch maps a tap to a slice index, stores it in selectedBookIndex and calls
 * invalidate, so the next drawLegends shades that row. The angles, bookIds and bookUsages are
 * matched by index.
 */
package com.altelin.ignitor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitor.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EpubPieChartView extends View implements View.OnTouchListener {
    /**
     * Bounding square of the pie, used both for drawing and for hit testing.
     */
    private RectF rectf;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Running start angle, in degrees, of the slice being drawn.
     */
    private float temp = 0;
    private Context mContext;
    private int screenWidth;
    private int screenHeight;
    private int centerX;
    private int centerY;
    private int angleTextRadius;
    private int orientaion;
    /**
     * Sweep of each slice in degrees, index-aligned with bookIds; a copy of the caller's list.
     */
    private ArrayList<Float> angles_array;
    /**
     * Sum of all sweeps; onTouch divides by it to scale each slice to a share of 360 degrees.
     */
    private float angles_sum = 0;
    private ArrayList<String> bookIds;
    /**
     * Usage per book id in milliseconds, as passed to getFormattedTimeFromDuration; every id in
     * bookIds needs an entry, because the Integer is unboxed.
     */
    private HashMap<String, Integer> bookUsages;
    /**
     * Slice i and legend row i use colors[i % 15], so a 16th book reuses the first colour.
     */
    private String[] colors = {"#DBA714", "#391FEA", "#46385C", "#E5154B", "#3E9A71",
            "#3495F5", "#57510C", "#D9B182", "#8625B8", "#83CA5D", "#6252A1",
            "#DB5E3A", "#122B53", "#B1CDE4", "#59DA63"};
    /**
     * -1 means no slice has been touched yet; otherwise it is the legend row drawn shaded.
     */
    private int selectedBookIndex = -1;
    private int totalUsage = 0;
    private int fontSize;
    private int epubBooksCount;
    private int piePadding = 30; //in pixels
    /**
     * 1 and 2 are the values Configuration uses for portrait and landscape; any other orientation
     * leaves rectf and the centre unset.
     */
    private int PORTRAIT = 1;
    private int LANDSCAPE = 2;

    public EpubPieChartView(Context context, ArrayList<Float> mAngles, ArrayList<String> bookIds, HashMap<String, Integer> bookUsages) {
        super(context);
        mContext = context;
        this.bookIds = bookIds;
        this.bookUsages = bookUsages;
        this.angles_array = new ArrayList<Float>();
        for (int n = 0; n < mAngles.size(); n++) {
            angles_array.add(mAngles.get(n));
            angles_sum += angles_array.get(n);
        }
        setOnTouchListener(this);
        orientaion = mContext.getResources().getConfiguration().orientation;
        // Must follow the bookIds and bookUsages assignments above, since it reads both.
        calculateTotalUsage();
        screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        screenHeight = mContext.getResources().getDisplayMetrics().heightPixels;

        if (orientaion == PORTRAIT) {
            portraitOrientation();
        } else if (orientaion == LANDSCAPE) {
            landscapeOrientation();
        }
        // fontSize and epubBooksCount are read by onMeasure and drawLegends, so both are set here
        // before the first layout pass.
        fontSize = getResources().getDimensionPixelSize(R.dimen.epub_stats_font_size);
        epubBooksCount = bookIds.size();

    }

    /**
     * Centres a pie whose radius is 35% of the screen width, 30 px from the top; for example,
     * width 1080 gives radius 378, rect (162, 30, 918, 786), centre (540, 408) and labels 302 px
     * out.
     */
    private void portraitOrientation() {
        int radius = (int) (0.35 * screenWidth);
        rectf = new RectF((screenWidth / 2) - radius, piePadding, (screenWidth / 2)
                + radius, radius * 2 + piePadding);
        centerX = ((int) (rectf.left + rectf.right) / 2);
        centerY = ((int) (rectf.top + rectf.bottom) / 2);
        angleTextRadius = (int) ((int) ((rectf.right - rectf.left) / 2) * 0.80);
    }

    /**
     * Sizes the pie from the screen height instead, 30 px from the left and vertically centred,
     * leaving the right half for the legend.
     */
    private void landscapeOrientation() {
        int radius = (int) (0.35 * screenHeight);
        rectf = new RectF(piePadding, (screenHeight / 2) - radius, radius * 2 + piePadding, (screenHeight / 2)
                + radius);
        centerX = ((int) (rectf.left + rectf.right) / 2);
        centerY = ((int) (rectf.top + rectf.bottom) / 2);
        angleTextRadius = (int) ((int) ((rectf.right - rectf.left) / 2) * 0.80);
    }

    /***
     * Get formatted time in hr, min and sec from the milliseconds
     */

    private String getFormattedTimeFromDuration(long duration_millis) {
        // Each unit is counted from the whole duration, so the lower unit is reduced by the one
        // above: 3,900,000 ms gives hr 1 and min 65, then 5, returning "1hr 5min" with seconds
        // dropped; 90,000 ms gives "1min 30sec"; under 1000 ms gives "0sec".
        long hr = (duration_millis / (3600 * 1000));
        long min = (duration_millis / (60 * 1000));
        long sec = (duration_millis / (1000));
        if (hr > 0) {
            min = min - (60 * hr);
            if (min == 0) {
                return hr + "hr";
            }
            return hr + "hr " + min + "min";
        } else if (min > 0) {
            sec = sec - (60 * min);
            if (sec == 0) {
                return min + "min";
            }
            return min + "min " + sec + "sec";
        }
        return sec + "sec";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // slices are laid out from angle 0 on every draw
        temp = 0;
        for (int i = 0; i < angles_array.size(); i++) {
            paint.setColor(Color.parseColor(colors[i % colors.length]));
            if (i == 0) {
                canvas.drawArc(rectf, 0, angles_array.get(i), true, paint);
            } else {
                // Each slice starts where the previous one ended: with sweeps 90, 180 and 90, the
                // starts are 0, 90 and 270.
                temp += angles_array.get(i - 1);
                canvas.drawArc(rectf, temp, angles_array.get(i), true, paint);
            }
            if (angles_array.get(i) > 0) {
                String bookId = bookIds.get(i);
                // The label sits at the middle of the slice, converted to radians for cos and sin
                // and placed at 80% of the radius; with y growing downward, these and drawArc both
                // turn clockwise from 3 o'clock.
                float angle = (temp + (angles_array.get(i) / 2));
                angle = angle * (float) Math.PI / 180;
                Paint textPaint = getPaint(Color.WHITE, 26);
                // The percentage comes from the usage totals, not the angle, and is truncated to
                // int: 300 of 1000 gives 30. Only values above 8 get a label, so thin slices stay
                // bare.
                int usageInPercent = (int) (((float) bookUsages.get(bookId) / (float) totalUsage) * 100f);
                if (usageInPercent > 8)
                    canvas.drawText(usageInPercent + "%", (float) (centerX + (angleTextRadius * Math.cos(angle))),
                            (float) (centerY + (angleTextRadius * Math.sin(angle))), textPaint);
            }
        }
        drawLegends(canvas);
    }

    private void drawLegends(Canvas canvas) {
        int spaceBetweenElements = fontSize + 5;
        int elementHeight = fontSize * 2;
        int boxWidth;
        int x = 0, y = 0;
        // Portrait puts the legend below the half-screen line on the left; landscape puts it in
        // the right half from the top. boxWidth caps the name column, and the value text starts
        // one spacing past it.
        if (orientaion == PORTRAIT) {
            x = piePadding;
            y = (screenHeight / 2) + piePadding;
            boxWidth = (int) (0.4 * screenWidth);
        } else if (orientaion == LANDSCAPE) {
            x = (screenWidth / 2) + piePadding;
            y = piePadding;
            boxWidth = (int) (0.2 * screenWidth);
        } else {
            boxWidth = 0;
        }

        // Total usage label
        TextPaint labelPaint = getTextPaint(Color.BLACK, fontSize, Paint.Align.LEFT);
        String label = "Total Usage";
        label = TextUtils.ellipsize(label, labelPaint, boxWidth, TextUtils.TruncateAt.END).toString();
        // The total usage row comes first, with its baseline one elementHeight below y.
        canvas.drawText(label, x, y + (elementHeight), labelPaint);
        String capacity = " : " + getTotalUsage();

        canvas.drawText(capacity, x + boxWidth + spaceBetweenElements, y + (elementHeight), labelPaint);


        for (int i = 0; i < epubBooksCount; i++) {
            String bookId = bookIds.get(i);
            String bookName = AltelinCatalog.getinstance().getBookName(bookId, mContext);
            int color = Color.parseColor(colors[i % colors.length]);
            String times = getFormattedTimeFromDuration(bookUsages.get(bookId));
            Paint filledPaint = new Paint();
            filledPaint.setColor(color);
            // Book row i ends at (i+2)·elementHeight below y, and its swatch is the lower half of
            // that row, a fontSize square; fontSize 20 and i 0 give top y+60 and bottom y+80,
            // which is also the text baseline.
            int top = y + elementHeight + (elementHeight / 2) + (i * elementHeight);
            int right = x + fontSize;
            int bottom = y + elementHeight + ((i + 1) * elementHeight);
            RectF box = new RectF(x, top, right, bottom);
            canvas.drawRect(box, filledPaint);

            TextPaint textPaint = getTextPaint(color, fontSize, Paint.Align.LEFT);
            String name = TextUtils.ellipsize(bookName, textPaint, boxWidth, TextUtils.TruncateAt.END).toString();
            canvas.drawText(name, x + spaceBetweenElements, bottom, textPaint);
            canvas.drawText(" : " + times, x + boxWidth + spaceBetweenElements, bottom, textPaint);
            // The touched row gets a translucent dark grey band two name columns wide, extending a
            // quarter row above and below the swatch.
            if (selectedBookIndex >= 0 && selectedBookIndex == i) {
                int rectTop = (int) box.top;
                int leftMargin = x + spaceBetweenElements;
                int bottomMargin = ((int) box.bottom) + (elementHeight / 4);
                int h = elementHeight / 4;
                RectF rect = new RectF(leftMargin, rectTop - h, leftMargin + (boxWidth * 2), bottomMargin);
                filledPaint.setColor(Color.DKGRAY);
                filledPaint.setAlpha(80);
                canvas.drawRect(rect, filledPaint);
            }
        }
    }

    private TextPaint getTextPaint(int color, int fontSize, Paint.Align align) {
        TextPaint paint = new TextPaint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);
        paint.setTextAlign(align);
        paint.setLinearText(true);
        return paint;
    }

    private Paint getPaint(int colorCode, int textSize) {
        Paint paint = new Paint();
        paint.setColor(colorCode);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.SANS_SERIF);
        return paint;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int requiredHeight = 0;
        // The parent's specs are ignored: width is always the screen width, and height fits the
        // legend rows (books plus two, each fontSize*2) plus the pie region, never less than the
        // screen height.
        int heightBySpec = (fontSize * 2) * (epubBooksCount + 2);    //Each book element has a rect and the text box of same width and height

        if (orientaion == PORTRAIT) {
            requiredHeight = heightBySpec + (screenHeight / 2) + piePadding;    //Height of the pie chart is screenHeight/2 in portrait mode
        } else if (orientaion == LANDSCAPE) {
            requiredHeight = heightBySpec + (2 * piePadding);
        }
        if (requiredHeight < screenHeight) {
            requiredHeight = screenHeight;
        }

        setMeasuredDimension(screenWidth, requiredHeight);
    }

    private void calculateTotalUsage() {
        for (String bookId : bookIds) {
            int usage = bookUsages.get(bookId);
            totalUsage += usage;
        }
    }

    private String getTotalUsage() {
        return getFormattedTimeFromDuration(totalUsage);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only ACTION_DOWN selects. The touch angle around the pie centre is converted to degrees
        // and folded into 0 to 360, the same clockwise frame drawArc uses.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float diffX = event.getX() - rectf.centerX();
            float diffY = event.getY() - rectf.centerY();
            double angle = (Math.atan2(diffY, diffX) * 180 / Math.PI);
            if (angle < 0) {
                angle += 360;
            }
            float startAngle = 0f;
            int index = 0;
            for (Float entryAngle : angles_array) {
                float sweep;
                if (entryAngle == 0f) {
                    // keep the index aligned with bookIds
                    index++;
                    continue;
                }
                // Scaling by 360 / angles_sum makes the hit areas match the drawn slices when the
                // angles sum to 360.
                sweep = (angles_sum == 0) ? 0 : (entryAngle * 360) / angles_sum;
                // The touch must lie in the bounding square and strictly between the slice edges;
                // a tap on an edge or outside every slice keeps the previous selection.
                if (rectf.contains(event.getX(), event.getY()) && (angle > startAngle)
                        && (angle < (startAngle + sweep))) {
                    selectedBookIndex = index;
                    invalidate();
                    break;
                } else {
                    startAngle += sweep;
                }
                index++;
            }
        }
        // Returning false leaves the event unconsumed, so the view's own onTouchEvent still
        // receives it.
        return false;
    }

}
