/*
 * Shows a popup of colored shape buttons and records which one the user taps. Each button uses the
 * RGB of the initial color with one alpha value from the array, and the buttons are laid out
 * either in a ring or in rows. show builds the buttons inside an absolute layout, wraps it in a
 * PopupWindow and places it at the given coordinates. A button click stores its color, clears the
 * cancelled flag and dismisses the popup, and every dismissal then calls the registered dismiss
 * listener, where the caller can read getColorSelected and isCancelled. All settings and the
 * listener must be set before show, because the buttons are built there and the dismiss handler
 * calls the listener directly.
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

public class OpacityPopup {
    /**
     * Only the red, green and blue parts are used; its alpha is replaced per button, and if it is
     * never set it stays 0, so every button is black.
     */
    private int initialColor;
    private PopupWindow popupWindow;
    private Context context;
    /**
     * Each entry becomes the alpha of one button, so its length is the number of buttons shown,
     * and values are passed straight to Color.argb.
     */
    private int alphaArray[] = {30, 60, 90, 120, 150};
    /**
     * Holds blue until a button is clicked, so a cancelled popup still reports blue or the last
     * pick.
     */
    private int colorSelected = Color.BLUE;
    private int buttonWidth = 50;
    private int buttonHeight = 50;
    /**
     * Set to true at the start of each show and to false only by a button click, so dismissing by
     * an outside touch leaves it true.
     */
    private boolean cancelled = true;
    protected ChoiceDialog.OnDismissListener onDismissListenerr;
    protected ChoiceDialog.Shape buttonShape = ChoiceDialog.Shape.CIRCLE;
    private ChoiceDialog.Layout dialogLayout = ChoiceDialog.Layout.RECTANGLE;

    public OpacityPopup(Context context) {
        this.context = context;
    }

    public int getColorSelected() {
        return colorSelected;
    }

    private void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
    }

    public int[] getAlphaArray() {
        return alphaArray;
    }

    public void setAlphaArray(int[] alphaArray) {
        this.alphaArray = alphaArray;
    }

    public int getButtonWidth() {
        return buttonWidth;
    }

    public void setButtonWidth(int buttonWidth) {
        this.buttonWidth = buttonWidth;
    }

    public int getButtonHeight() {
        return buttonHeight;
    }

    public void setButtonHeight(int buttonHeight) {
        this.buttonHeight = buttonHeight;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public ChoiceDialog.OnDismissListener gettOnDismissListener() {
        return onDismissListenerr;
    }

    public void settOnDismissListener(ChoiceDialog.OnDismissListener onDismissListenerr) {
        this.onDismissListenerr = onDismissListenerr;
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

    public void setInitialColor(int color) {
        this.initialColor = color;
    }

    /**
     * Being an inner class, each button writes the outer popup's cancelled flag and popupWindow
     * directly.
     */
    class ShapeButton extends Button implements View.OnClickListener {

        private Paint paint;
        private int color;
        private ChoiceDialog.Shape shape;
        private OpacityPopup tDialog;

        public ShapeButton(Context context, OpacityPopup tDialog, int color, ChoiceDialog.Shape shape) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
            this.color = color;
            this.shape = shape;
            this.tDialog = tDialog;

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            paint.setDither(true);

            setOnClickListener(this);
            setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Each shape is filled white first and then in the button color, so translucent colors
            // are blended against white, and a black outline is drawn last; sizes are fixed at
            // radius 25 or 50 pixels whatever the button width and height.
            if (shape == ChoiceDialog.Shape.CIRCLE) {
                int radius = 25;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(radius, radius, radius, paint);
                paint.setColor(color);
                canvas.drawCircle(radius, radius, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(radius, radius, radius, paint);
            } else if (shape == ChoiceDialog.Shape.SQUARE) {
                int left = 0;
                int top = 0;
                int right = 50;
                int bottom = 50;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(left, top, right, bottom, paint);
                paint.setColor(color);
                canvas.drawRect(left, top, right, bottom, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawRect(left, top, right, bottom, paint);
            } else if (shape == ChoiceDialog.Shape.HEXAGON) {
                int radius = 25;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                drawPolygon(canvas, paint, radius, radius, radius, 6);
                paint.setColor(color);
                drawPolygon(canvas, paint, radius, radius, radius, 6);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                drawPolygon(canvas, paint, radius, radius, radius, 6);
            }
        }

        /**
         * Places the vertices on a circle of radius r at equal angle steps from 0 degrees; for cx
         * = cy = r = 25 the first vertex is (50, 25) and the second, at 60 degrees, is (37, 46)
         * after truncation.
         */
        private void drawPolygon(Canvas canvas, Paint paint, int cx, int cy, int r, int sides) {
            double degree = 0;
            int startpointX = 0;
            int startpointY = 0;
            Path path = new Path();
            path.reset();
            for (int i = 0; i < sides; i++) {
                int x = cx + (int) (r * Math.cos(Math.PI / 180F * degree));
                int y = cy + (int) (r * Math.sin(Math.PI / 180F * degree));
                if (i == 0) {
                    path.moveTo(x, y);
                    startpointX = x;
                    startpointY = y;
                } else path.lineTo(x, y);
                // The step uses integer division, which is exact for 6 sides; for sides that do
                // not divide 360 the steps fall short and the final line back to the start spans
                // the gap.
                degree += (360 / sides);
            }
            //this will add the starting point again,to close the Polygon
            path.lineTo(startpointX, startpointY);
            canvas.drawPath(path, paint);
        }


        @Override
        public void onClick(View arg0) {
            // Stores the color before dismissing, so the dismiss listener already sees the choice
            // and cancelled as false.
            tDialog.setColorSelected(color);
            cancelled = false;
            popupWindow.dismiss();
        }
    }

    public void show(View view, float xPosOnClick, float yPosOnClick) {
        AbsoluteLayout mainGroup = new AbsoluteLayout(context);
        // Resets the flag so a previous click does not carry over to this showing.
        cancelled = true;


        ShapeButton button;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        int buttonWidth = getButtonWidth();
        int buttonHeight = getButtonHeight();

        int yPos = buttonHeight;
        // Places buttons on a circle of radius 100 around (150, 150), starting at 50 degrees; with
        // five entries the step is 72, and the first button's corner lands at (214, 226).
        if (this.getDialogLayout() == ChoiceDialog.Layout.CIRCLE) {
            int angle = 50;
            int r = 100;
            for (int i = 0; i < alphaArray.length; i++) {
                mainGroup.addView(button = new ShapeButton(context, this, Color.argb(alphaArray[i], Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)), buttonShape), new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight, 150 + (int) (r * Math.cos(Math.PI / 180F * angle)), 150 + (int) (r * Math.sin(Math.PI / 180F * angle))));
                angle = angle + 360 / alphaArray.length;
            }
        } else if (this.getDialogLayout() == ChoiceDialog.Layout.RECTANGLE) {
            // Rows hold up to three buttons spaced two widths apart, and the labeled break stops
            // both loops once every alpha is used; for five entries the first row has three
            // buttons at x 50, 150 and 250 with y 50, and the second has two at y 150. An empty
            // array makes zero rows and no buttons.
            int counter = 0;
            rows:
            for (int i = 0; i < (int) Math.ceil(alphaArray.length / 2.0); i++) {
                int xPos = buttonWidth;
                for (int j = 0; j < 3; j++) {
                    mainGroup.addView(button = new ShapeButton(context, this, Color.argb(alphaArray[counter], Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)), buttonShape), new AbsoluteLayout.LayoutParams(buttonWidth, buttonHeight, xPos, yPos));
                    xPos = xPos + (buttonWidth * 2);
                    counter++;
                    if (counter == alphaArray.length)
                        break rows;
                }
                yPos = yPos + (buttonHeight * 2);
            }
        }
        // A new window is created on each show, replacing the reference the buttons and touch
        // handler use to dismiss.
        popupWindow = new PopupWindow(mainGroup);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs on every dismissal, whether from a button or an outside touch, so the listener must
        // not be null by then.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                gettOnDismissListener().dismissAction();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // With outside touches enabled, a touch outside the window arrives as ACTION_OUTSIDE and
        // closes the popup while leaving cancelled true; other events are not consumed.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The click coordinates are truncated to whole pixels, and with no gravity they are
        // offsets from the top left of the window holding the given view.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, (int) xPosOnClick, (int) yPosOnClick);
    }
}
