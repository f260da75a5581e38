/*
 * Shows a vertical list of text actions in a PopupWindow, placed to the right of either a raw
 * rectangle or an annotation's homing rectangle after scaling and offsetting. Actions are added
 * before show. Each action is preceded by a separator except the first, and each receives the
 * popup's scale, scroll offsets, listener and anchor. Tapping an action closes the popup silently
 * and then runs the action, while a touch outside closes it and notifies the listener. The
 * intDismiss flag is shared by the click handlers, closeAll and the dismiss listener, and it
 * decides which of these two cases applies.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.altelin.android.content.annotations.AnnotationBase;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ActionPopup {
    private LinearLayout layout;
    private PopupWindow pw;
    /**
     * True while this class itself is closing the window rather than an outside touch; the dismiss
     * listener reads it.
     */
    private boolean intDismiss = false;
    private Context context;
    private float w;
    private float h;
    private float cx;
    private float cy;
    private float scale;
    private float dx;
    private float dy;
    private View anchorView;
    private ActionBase.ActionCallback listener;
    private AnnotationBase annot;
    private ArrayList<ActionBase> actions = new ArrayList<ActionBase>();

    /**
     * The rectangle is treated as already in view coordinates: only dx and dy are added and its
     * size is not scaled. No annotation is set and no default actions are added, so callers supply
     * their own through addAction.
     */
    public ActionPopup(View anchor, ActionBase.ActionCallback l, Context context, RectF rect, float scale, float dx, float dy) {
        this.anchorView = anchor;
        this.listener = l;
        this.context = context;
        this.scale = scale;
        this.dx = dx;
        this.dy = dy;
        this.w = rect.width();
        this.h = rect.height();
        this.cx = (int) (rect.left + dx);
        this.cy = (int) (rect.top + dy);

        init(false);
    }

    public ActionPopup(View anchor, ActionBase.ActionCallback l, Context context, AnnotationBase annot, float scale, float dx, float dy) {
        this.anchorView = anchor;
        this.listener = l;
        this.context = context;
        this.annot = annot;
        this.scale = scale;
        this.dx = dx;
        this.dy = dy;

        // The homing rect is scaled and then shifted. For example, left 10, top 20 and width 30 at
        // scale 2 with dx 5 and dy 7 give cx 25, cy 47 and w 60, and show then places the popup at
        // x 85, y 47.
        RectF rect = annot.getHomingRect();
        this.w = rect.width() * scale;
        this.h = rect.height() * scale;
        this.cx = (int) (rect.left * scale + dx);
        this.cy = (int) (rect.top * scale + dy);

        init(true);
    }

    private void init(boolean addDefaultActions) {
        ViewGroup.LayoutParams mainLayouLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout = new LinearLayout(context);
        layout.setLayoutParams(mainLayouLP);
        layout.setFocusable(true);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (addDefaultActions) {
            addActions();
        }
    }

    public void show() {
        intDismiss = false;
        pw = new PopupWindow(layout);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // The popup's left edge sits at the rectangle's right edge, and its top is aligned with
        // the rectangle's top.
        int pwx = (int) (cx + w);
        int pwy = (int) cy;
        // The window is not focusable but is outside-touchable, so touches beyond it reach the
        // interceptor below as ACTION_OUTSIDE.
        pw.setFocusable(false);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming the outside touch closes the popup; intDismiss is still false on this
                // path, so the listener gets notified.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Dismissing by an outside touch notifies the listener. An action click or closeAll sets
        // intDismiss first and stays silent. Each show clears the flag.
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!intDismiss)
                    doNotify();
            }
        });

        pw.showAtLocation(anchorView, Gravity.NO_GRAVITY, pwx, pwy);
    }

    public void addActions() {
        ActionBase colorCHooserActionBase = new ColorChooserAction(this.context, this.annot);
        addAction(colorCHooserActionBase);
        addAction(new OpacityChooserAction(this.context, this.annot));
        addAction(new AnnotDeleteAction(this.context, this.annot));
    }

    /**
     * Adds a one-pixel-high, full-width line that separates the black action rows.
     */
    public void addSeperator() {
        ViewGroup.LayoutParams viewLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        ImageView sep = new ImageView(context);
        sep.setBackgroundColor(Color.WHITE);
        layout.addView(sep, viewLP);
    }

    public void addAction(final ActionBase action) {
        // Separators go only between actions, so n actions get n-1 separators.
        if (!actions.isEmpty()) addSeperator();
        actions.add(action);
        action.setScale(this.scale);
        action.setScrolls(this.dx, this.dy);
        action.setListener(listener);
        action.setAnchorView(anchorView);

        ViewGroup.LayoutParams viewLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(context);
        tv.setText(action.getLabel());
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(18);
        tv.setBackgroundColor(Color.BLACK);
        tv.setPadding(6, 8, 6, 8);
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is set before dismiss so the dismiss listener stays silent; the action
                // then runs after the window has closed, and any notification is left to the
                // action.
                intDismiss = true;
                pw.dismiss();
                action.run();
            }
        });
        layout.addView(tv, viewLP);
    }


    public void doNotify() {
        listener.handleNotify();
    }

    /**
     * Does nothing before show has created the window; otherwise it closes the window without
     * notifying the listener.
     */
    public void closeAll() {
        if (pw != null) {
            intDismiss = true;
            pw.dismiss();
        }
    }
}
