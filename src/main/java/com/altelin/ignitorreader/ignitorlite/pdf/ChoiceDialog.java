/*
 * Base dialog that consumes the back key and stores a button shape, a dialog layout and its own
 * dismiss callback for subclasses to read when they build their views. Because the back key is
 * consumed, closing is left to code such as that callback.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

@SuppressWarnings("unused")
public class ChoiceDialog extends Dialog {
    protected Context context;
    /**
     * Separate from Dialog's own dismiss listener; nothing in this class calls it, so subclasses
     * invoke dismissAction themselves.
     */
    protected OnDismissListener onDismissListenerr;
    protected Shape buttonShape = Shape.CIRCLE;
    private Layout dialogLayout = Layout.RECTANGLE;

    public ChoiceDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ChoiceDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public ChoiceDialog(Context context, boolean cancelable,
                        DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public OnDismissListener gettOnDismissListener() {
        return onDismissListenerr;
    }

    public void settOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListenerr = onDismissListener;
    }

    public Shape getButtonShape() {
        return buttonShape;
    }

    public void setButtonShape(Shape buttonShape) {
        this.buttonShape = buttonShape;
    }

    public Layout getDialogLayout() {
        return dialogLayout;
    }

    public void setDialogLayout(Layout dialogLayout) {
        this.dialogLayout = dialogLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the event as handled, so Dialog never sees the back key and does
        // not cancel.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public enum Layout {
        CIRCLE, RECTANGLE;
    }

    public static enum Shape {
        CIRCLE, SQUARE, HEXAGON;
    }

    public interface OnDismissListener {
        void dismissAction();
    }

}
