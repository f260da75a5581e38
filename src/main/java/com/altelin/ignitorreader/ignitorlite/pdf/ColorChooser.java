/*
 * Full-screen translucent dialog that places six colour buttons on an AbsoluteLayout, either in a
 * ring or in a two-by-three grid, and records the one tapped. Each ShapeButton draws its own
 * circle, square or hexagon. On a click it stores its colour in the dialog and calls the dialog's
 * dismiss callback, which by default logs the choice and dismisses. Callers read getColorSelected
 * afterwards.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import com.altelin.android.lib.utils.Log;

@SuppressWarnings("unused")
public class ColorChooser extends ChoiceDialog {


    /**
     * The palette is static, so setButtonColors changes it for every ColorChooser. Both layouts
     * read indices 0 to 5, so an array needs at least six entries.
     */
    public static int[] buttonColors = {0xff0000ff, 0xff00ff00, 0xffff00ff,
            0xff00ffff, 0xffff0000, 0xffffff00};
    /**
     * Starts equal to the first entry of the default palette, which is the value returned if no
     * button has been tapped.
     */
    private int colorSelected = 0xff0000ff;

    public void setButtonColors(int[] buttonColors) {
        ColorChooser.buttonColors = buttonColors;
    }

    public int[] getButtonColors() {
        return buttonColors;
    }

    public ColorChooser(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        this.context = context;
        // Default callback; settOnDismissListener can replace it, and the replacement then takes
        // over closing the dialog.
        onDismissListenerr = new OnDismissListener() {

            @Override
            public void dismissAction() {
                Log.i("", "Color selected>>" + getColorSelected());
                dismiss();
            }
        };
    }

    public int getColorSelected() {
        return colorSelected;
    }

    private void setColorSelected(int colorSelected) {
        this.colorSelected = colorSelected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        AbsoluteLayout layout = new AbsoluteLayout(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(layout);
        // ------------ Circular Layout ---------------//
        if (getDialogLayout() == Layout.CIRCLE) {
            // Places six buttons 60 degrees apart starting at 50 degrees, each 50 by 50 with its
            // top-left corner on a circle of radius 100 around (150, 150). At 50 degrees cos gives
            // 64 and sin gives 76, so the first button sits at (214, 226).
            int angle = 50;
            Button newButtonColor;
            for (int i = 0; i < 6; i++) {
                newButtonColor = new ShapeButton(context, this,
                        buttonColors[i], buttonShape);
                layout.addView(newButtonColor, new AbsoluteLayout.LayoutParams(
                        50, 50, 150 + (int) (100 * Math.cos(angle
                        * (Math.PI / 180))), 150 + (int) (100 * Math
                        .sin(angle * (Math.PI / 180)))));
                angle += 60;
            }
        }
        // -------- End of circular layout ----------//

        // ------------ Rectangular Layout ---------------//
        else if (getDialogLayout() == Layout.RECTANGLE) {
            Button newButtonColor;
            // Two rows of three with a 100-pixel pitch: x runs 50, 150, 250 in each row, y is 50
            // then 150, and count walks the palette from 0 to 5.
            int x = 50;
            int y = 50;
            int count = 0;
            for (int i = 0; i < 2; i++) {
                x = 50;
                for (int j = 0; j < 3; j++) {
                    newButtonColor = new ShapeButton(context, this,
                            buttonColors[count], buttonShape);
                    layout.addView(newButtonColor,
                            new AbsoluteLayout.LayoutParams(50, 50, x, y));
                    count++;
                    x += 100;
                }
                y += 100;
            }
        }
        // --------------- End of Rectangle Layout -----------------//
    }

    /**
     * Drawing assumes a 50 by 50 view, which matches the layout params both layouts give it.
     */
    class ShapeButton extends Button implements View.OnClickListener {
        private Shape shape;
        private int color;
        private ColorChooser tDialog;

        public ShapeButton(Context context, ColorChooser tDialog, int color,
                           Shape shape) {
            super(context);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.color = color;
            this.shape = shape;
            this.tDialog = tDialog;
            this.setOnClickListener(this);
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void onDraw(Canvas c) {
            // Each shape is filled white, filled again in the button colour and then outlined in
            // black, so a colour with partial alpha shows over white rather than over the
            // translucent dialog.
            Paint p = new Paint();
            p.setAntiAlias(true);
            if (shape == Shape.CIRCLE) {
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.WHITE);
                c.drawCircle(25, 25, 25, p);

                p.setColor(color);
                c.drawCircle(25, 25, 25, p);

                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.BLACK);
                c.drawCircle(25, 25, 25, p);
            } else if (shape == Shape.SQUARE) {
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.WHITE);
                c.drawRect(0, 0, 50, 50, p);

                p.setColor(color);
                c.drawRect(0, 0, 50, 50, p);

                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.BLACK);
                c.drawRect(0, 0, 50, 50, p);
            } else if (shape == Shape.HEXAGON) {
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.WHITE);
                drawPolygon(c, p, 25, 25, 25, 6);

                p.setColor(color);
                drawPolygon(c, p, 25, 25, 25, 6);

                p.setStyle(Paint.Style.STROKE);
                p.setColor(Color.BLACK);
                drawPolygon(c, p, 25, 25, 25, 6);
            }
        }

        /**
         * Vertices start at angle 0 and step by 360/side using integer division. With six sides
         * the step is 60 degrees, giving (50, 25), then (37, 46), and so on. The path is closed
         * with a line back to the first vertex. A side count that does not divide 360, such as 7,
         * steps 51 degrees.
         */
        private void drawPolygon(Canvas canvas, Paint paint, int cx, int cy, int r, int side) {
            double i = 0;
            int x = 0;
            int y = 0;
            int xinitial = 0;
            int yinitial = 0;
            Path myPath = new Path();
            myPath.reset();

            for (int count = 0; count < side; count++) {
                x = cx + (int) (r * Math.cos(i * (Math.PI / 180)));
                y = cy + (int) (r * Math.sin(i * (Math.PI / 180)));
                if (count == 0) {
                    myPath.moveTo(x, y);
                    xinitial = x;
                    yinitial = y;
                } else {
                    myPath.lineTo(x, y);
                }
                i = i + (360 / side);
            }
            myPath.lineTo(xinitial, yinitial);
            canvas.drawPath(myPath, paint);
        }

        @Override
        public void onClick(View v) {
            tDialog.setColorSelected(color);
            tDialog.gettOnDismissListener().dismissAction();
        }
    }

}
