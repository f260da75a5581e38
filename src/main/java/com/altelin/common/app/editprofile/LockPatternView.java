/*
 * Draws nine dots and records in a StringBuilder the digits of the cells touched while selectable
 * mode is on. onDraw colours a dot blue when its digit is in that pattern. clearPattern empties
 * the pattern after a delay but leaves the password box as it is.
 */
package com.altelin.common.app.editprofile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A 3 x 3 grid of dots to draw a password pattern on. Each dot the finger passes is added once,
 * as its number 1 to 9, to the password text box given by setPasswordText.
 */
public class LockPatternView extends View {

    private static final int SIZE = 3;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final StringBuilder pattern = new StringBuilder();
    private EditText passwordText;
    private boolean selectableMode = false;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
        selectedPaint.setColor(Color.BLUE);
    }

    public void setPasswordText(EditText passwordText) {
        this.passwordText = passwordText;
    }

    public void setSelectableMode(boolean selectableMode) {
        this.selectableMode = selectableMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on, and the view then gets no further events of that
        // gesture.
        if (!selectableMode) {
            return false;
        }
        int cellWidth = getWidth() / SIZE, cellHeight = getHeight() / SIZE;
        // Before layout the size is 0. The event is consumed but nothing is recorded, which also
        // keeps the division below from dividing by zero.
        if (cellWidth == 0 || cellHeight == 0) {
            return true;
        }
        // Down and move events alike are mapped to a cell. In a 300 x 300 view the cells are 100
        // px, so a touch at (250, 120) gives column 2, row 1.
        int column = (int) event.getX() / cellWidth, row = (int) event.getY() / cellHeight;
        if (column >= 0 && column < SIZE && row >= 0 && row < SIZE) {
            // The digit is '1' + row*3 + column, so column 2, row 1 gives '6' and the bottom-right
            // cell gives '9'.
            char dot = (char) ('1' + row * SIZE + column);
            // Each dot is added once, so passing back over a dot changes nothing. The whole
            // pattern is then copied into the box.
            if (pattern.indexOf(String.valueOf(dot)) < 0) {
                pattern.append(dot);
                if (passwordText != null) {
                    passwordText.setText(pattern.toString());
                }
                invalidate();
            }
        }
        return true;
    }

    /** Ends the current stroke; the pattern drawn so far stays in the password box. */
    public boolean onUpEvent() {
        return true;
    }

    /** Clears the drawn dots after the given delay in milliseconds. */
    public void clearPattern(long delayMillis) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                pattern.setLength(0);
                invalidate();
            }
        }, delayMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int cellWidth = getWidth() / SIZE, cellHeight = getHeight() / SIZE;
        // The radius is a sixth of the smaller cell side, about 16.7 px for 100 px cells.
        float radius = Math.min(cellWidth, cellHeight) / 6f;
        for (int i = 0; i < SIZE * SIZE; i++) {
            boolean selected = pattern.indexOf(String.valueOf((char) ('1' + i))) >= 0;
            canvas.drawCircle(cellWidth * (i % SIZE) + cellWidth / 2f, cellHeight * (i / SIZE) + cellHeight / 2f,
                    radius, selected ? selectedPaint : dotPaint);
        }
    }
}
