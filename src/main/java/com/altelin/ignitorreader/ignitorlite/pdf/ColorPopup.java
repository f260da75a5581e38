/*
 * Shows six colour buttons in a PopupWindow and records which one is tapped. show builds an
 * AbsoluteLayout of ShapeButtons, in either a circle or a 2x3 grid, and each button paints itself
 * in the chosen shape. A tap stores that button's colour and clears the cancelled flag before
 * dismissing. Any dismissal, including a touch outside, then calls the OnDismissListener, which
 * reads isCancelled and getColorSelected. The listener has to be set before the popup can close,
 * because onDismiss calls it directly.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.PopupWindow;

public class ColorPopup {
    private Context context;
    private PopupWindow pw;
    /**
     * Stays true unless a button is clicked, so closing by an outside touch reads as a cancel.
     */
    private boolean cancelled = true;
    /**
     * Selected colour; 0 until a button is clicked.
     */
    private int color = 0;
    protected ChoiceDialog.OnDismissListener onDismissListenerr;
    protected ChoiceDialog.Shape buttonShape = ChoiceDialog.Shape.CIRCLE;
    private ChoiceDialog.Layout dialogLayout = ChoiceDialog.Layout.RECTANGLE;
    /**
     * show reads six entries by index, so a replacement array needs at least six; extra entries
     * are ignored. In the grid, BLUE, GREEN and MAGENTA fill the first row and CYAN, RED and
     * YELLOW the second.
     */
    private int[] buttonColors = {
        Color.BLUE,
        Color.GREEN,
        Color.MAGENTA,
        Color.CYAN,
        Color.RED,
        Color.YELLOW
    };

    public ColorPopup(Context context) {
        this.context = context;
    }

    /**
     * xPos and yPos are truncated to ints and, with NO_GRAVITY, used as the popup's offset from
     * the top-left of v's window.
     */
    public void show(View v, float xPos, float yPos) {
        int x, y;
        Button item;

        AbsoluteLayout layout = new AbsoluteLayout(context);

        int defLength = ViewGroup.LayoutParams.MATCH_PARENT;
        new ViewGroup.LayoutParams(defLength, defLength);
        if (getDialogLayout() == ChoiceDialog.Layout.CIRCLE) {
            // buttons on a circle of radius 100 around (150, 150), 60 degrees apart
            double angle = 50;
            double radius = 100;
            for (int index = 0; index < 6; index++) {
                // The first angle is 50 degrees, so the first button goes at (int)(100·cos50°)=64,
                // (int)(100·sin50°)=76, i.e. (214, 226); these are each 50x50 button's top-left
                // corner, not its centre.
                double radians = angle * (Math.PI / 180.0);
                x = (int) (radius * Math.cos(radians));
                y = (int) (radius * Math.sin(radians));

                item = new ShapeButton(context,buttonColors[index], buttonShape);
                layout.addView(item, new AbsoluteLayout.LayoutParams(50, 50, x + 150, y + 150));
                angle += 60;
            }
        } else if (getDialogLayout() == ChoiceDialog.Layout.RECTANGLE) {
            // Grid of 50px buttons with 50px gaps, top-left corners at x 50, 150, 250 and y 50,
            // 150; ci walks buttonColors in row order. A layout that is neither CIRCLE nor
            // RECTANGLE adds no buttons.
            y = 50;
            int ci = 0;
            for (int row = 0; row < 2; row++) {
                x = 50;
                for (int column = 0; column < 3; column++) {
                    item = new ShapeButton(context,buttonColors[ci], buttonShape);
                    layout.addView(item, new AbsoluteLayout.LayoutParams(50, 50, x, y));
                    x += 100;
                    ci+=1;
                }
                y += 100;
            }
        }

        pw = new PopupWindow(layout);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background leaves only the drawn shapes visible.
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs for every dismissal, whether from a button click or an outside touch.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                gettOnDismissListener().dismissAction();
            }
        });
        pw.setFocusable(true);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        // ACTION_OUTSIDE arrives because outside touches are enabled above; it closes the popup
        // and is consumed, while other events return false and reach the buttons.
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });
        pw.showAtLocation(v, Gravity.NO_GRAVITY, (int) xPos, (int) yPos);
    }

    public void setButtonColors(int[] colorArray) {
        this.buttonColors=colorArray;
    }

    public int[] getButtonColors() {
        return buttonColors;
    }

    /**
     * Draws a filled shape in its own colour instead of the usual button look, sized for the 50x50
     * layout slots.
     */
    class ShapeButton extends Button implements View.OnClickListener {
        private int color;
        private ChoiceDialog.Shape shape;

        public ShapeButton(Context context,int color, ChoiceDialog.Shape shape) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.color = color;
            this.shape = shape;
            this.setOnClickListener(this);
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        /**
         * super.onDraw is not called, so no text or default button drawing appears; each shape is
         * filled white, then filled with the colour, then outlined in black, so a translucent
         * colour shows over white.
         */
        @Override
        public void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            if (shape == ChoiceDialog.Shape.CIRCLE) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                // Centre (25,25) and radius 25 fill the 50x50 slot.
                canvas.drawCircle(25, 25, 25, paint);
                paint.setColor(color);
                canvas.drawCircle(25, 25, 25, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(25, 25, 25, paint);
            } else if (shape == ChoiceDialog.Shape.SQUARE) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(0, 0, 50, 50, paint);
                paint.setColor(color);
                canvas.drawRect(0, 0, 50, 50, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawRect(0, 0, 50, 50, paint);
            } else if (shape == ChoiceDialog.Shape.HEXAGON) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                drawPolygon(canvas, paint, 25, 25, 25, 6);
                paint.setColor(color);
                drawPolygon(canvas, paint, 25, 25, 25, 6);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                drawPolygon(canvas, paint, 25, 25, 25, 6);
            }
        }

        /**
         * Builds a closed path of sides vertices around (xCenter, yCenter), starting at angle 0
         * (the rightmost point) and turning clockwise on screen; offsets are truncated to ints.
         * For the hexagon here the first vertices are (50,25), (37,46), (13,46), (0,25).
         */
        private void drawPolygon(Canvas canvas, Paint p, int xCenter, int yCenter, int radius, int sides) {

            Path polygonPath = new Path();
            int cx, cy;
            int x0 = 0, y0 = 0;
            polygonPath.reset();

            // angle in degrees
            double angle = 0;

            for (int index = 0; index < sides; index++) {
                double radians = (Math.PI / 180.0) * angle;
                cx = (int) (radius * Math.cos(radians));
                cy = (int) (radius * Math.sin(radians));
                if (index == 0) {
                    x0 = cx;
                    y0 = cy;
                    polygonPath.moveTo(cx + xCenter, cy + yCenter);
                } else {
                    polygonPath.lineTo(cx + xCenter, cy + yCenter);
                }
                // Integer division, so the step is a whole number of degrees; for 6 sides it is
                // exactly 60.
                angle += 360 / sides;
            }
            // Returns to the first vertex so the stroke pass also draws the last edge.
            polygonPath.lineTo(x0 + xCenter, y0 + yCenter);
            canvas.drawPath(polygonPath, p);
        }

        @Override
        public void onClick(View v) {
            // Both fields are written before dismiss because dismiss triggers the listener that
            // reads them.
            ColorPopup.this.color = this.color;
            ColorPopup.this.cancelled = false;
            pw.dismiss();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getColorSelected() {
        return color;
    }

    public ChoiceDialog.OnDismissListener gettOnDismissListener() {
        return onDismissListenerr;
    }

    public void settOnDismissListener(ChoiceDialog.OnDismissListener onDismissListener) {
        this.onDismissListenerr = onDismissListener;
    }

    public ChoiceDialog.Shape getButtonShape() {
        return buttonShape;
    }

    public void setButtonShape(ChoiceDialog.Shape buttonShape) {
        this.buttonShape = buttonShape;
    }

    public ChoiceDialog.Layout getDialogLayout() {
        return dialogLayout;
    }

    public void setDialogLayout(ChoiceDialog.Layout dialogLayout) {
        this.dialogLayout = dialogLayout;
    }
}
