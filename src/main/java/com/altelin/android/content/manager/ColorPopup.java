/*
 * Shows a popup of six shape buttons at a screen point and reports the colour chosen. show builds
 * an AbsoluteLayout of ShapeButtons, and each button paints itself in the current buttonShape. A
 * click stores that button's colour, marks the choice as made and dismisses the window. Every
 * dismissal, whether a colour was chosen or not, calls the dismiss listener, which reads
 * getColorSelected and isCancelled. The listener must be set before the window closes, because
 * dismissal calls it directly.
 */
package com.altelin.android.content.manager;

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

/**
 * Popup version of {@link ColorChooser}: two rows of three buttons in the colours of
 * ColorChooser.buttonColors. isCancelled() stays true unless a button was clicked.
 */
public class ColorPopup {
    private Context context;
    private PopupWindow popupWindow;
    /**
     * The value reported when no button was chosen.
     */
    private int colorSelected = Color.BLUE;
    private boolean cancelled = true;
    protected ChoiceDialog.OnDismissListener onDismissListenerr;
    /**
     * Every ShapeButton reads this when it draws, so it applies to drawing done after it is set.
     */
    protected ChoiceDialog.Shape buttonShape = ChoiceDialog.Shape.CIRCLE;

    public ColorPopup(Context context) {
        this.context = context;
    }

    public int getColorSelected() {
        return colorSelected;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void settOnDismissListener(ChoiceDialog.OnDismissListener onDismissListenerr) {
        this.onDismissListenerr = onDismissListenerr;
    }

    public void setButtonShape(ChoiceDialog.Shape buttonShape) {
        this.buttonShape = buttonShape;
    }

    class ShapeButton extends Button implements View.OnClickListener {
        private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int color;

        public ShapeButton(Context context, int color) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.color = color;
            setOnClickListener(this);
            // With a transparent background, only the painted shape shows.
            setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // White, then the colour, then a black outline, in the 50x50 box.
            int[] colors = {Color.WHITE, color, Color.BLACK};
            for (int i = 0; i < colors.length; i++) {
                // Two filled passes come first, so any alpha in the colour is seen over white; the
                // third pass is the stroked outline.
                paint.setStyle(i < 2 ? Paint.Style.FILL : Paint.Style.STROKE);
                paint.setColor(colors[i]);
                if (buttonShape == ChoiceDialog.Shape.CIRCLE) {
                    // A radius of 25 centred at (25, 25) fills the 50x50 button.
                    canvas.drawCircle(25, 25, 25, paint);
                } else if (buttonShape == ChoiceDialog.Shape.SQUARE) {
                    canvas.drawRect(0, 0, 50, 50, paint);
                } else if (buttonShape == ChoiceDialog.Shape.HEXAGON) {
                    Path path = new Path();
                    // Seven points, 0 to 6, are visited so the last one repeats the first at 0
                    // degrees and closes the outline.
                    for (int side = 0; side <= 6; side++) {
                        // Degrees are converted to radians. Side 1 is 60 degrees, which gives (25
                        // + 12, 25 + 21) = (37, 46) after int truncation.
                        double angle = Math.PI / 180F * (side * 60);
                        int x = 25 + (int) (25 * Math.cos(angle));
                        int y = 25 + (int) (25 * Math.sin(angle));
                        if (side == 0)
                            path.moveTo(x, y);
                        else
                            path.lineTo(x, y);
                    }
                    canvas.drawPath(path, paint);
                }
            }
        }

        @Override
        public void onClick(View arg0) {
            // Set before dismiss(), which runs the dismiss listener that reads them.
            colorSelected = color;
            cancelled = false;
            popupWindow.dismiss();
        }
    }

    public void show(View view, float xPosOnClick, float yPosOnClick) {
        AbsoluteLayout mainGroup = new AbsoluteLayout(context);
        int[] buttonColors = ColorChooser.buttonColors;
        int count = 0;
        // Two rows at y 50 and 150 and three columns at x 50, 150 and 250 use six colours,
        // buttonColors[0] to [5], row by row.
        for (int y = 50; y <= 150; y += 100) {
            for (int x = 50; x <= 250; x += 100) {
                // Each button is 50x50, the box the drawing code assumes.
                mainGroup.addView(new ShapeButton(context, buttonColors[count++]),
                        new AbsoluteLayout.LayoutParams(50, 50, x, y));
            }
        }
        popupWindow = new PopupWindow(mainGroup);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent drawable, so only the buttons are visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, including a touch outside the window, in which case
                // cancelled is still true.
                onDismissListenerr.dismissAction();
            }
        });
        // A focusable window takes key input away from the views below it.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches outside the window close it without choosing a colour.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Placed at the click point truncated to int, with no gravity offset.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int) xPosOnClick, (int) yPosOnClick);
    }
}
