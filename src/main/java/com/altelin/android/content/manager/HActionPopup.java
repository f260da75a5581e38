/*
 * Builds a horizontal strip of action buttons and shows it in a popup window near an annotation or
 * a rectangle on a scaled, scrolled page. A constructor computes the popup's top-left corner and
 * builds the layout. Buttons come from addAction, either the annotation's three default actions or
 * ones the caller adds, and show then creates the window at that corner. A button closes the popup
 * and runs its action, while a dismissal this class did not start, such as a touch outside, makes
 * the listener's handleNotify run.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.altelin.android.content.annotations.AnnotationBase;

import java.util.ArrayList;

public class HActionPopup extends ActionPopup {
    
    private ArrayList<ActionBase>  actions = new ArrayList<ActionBase>();
    private LinearLayout  layout;
    private PopupWindow   pw;
    private float         w, h;
    private float         cx, cy;
    private View          anchorView;
    private ActionBase.ActionCallback    listener;
    private Context       context;
    /**
     * Set before each dismissal this class starts itself, so the dismiss listener notifies only
     * for dismissals from elsewhere.
     */
    private boolean       intDismiss;
    private float         scale;
    private float         dx, dy;
    private AnnotationBase annot;
    
    public HActionPopup(View anchor, ActionBase.ActionCallback listener, Context ctx, AnnotationBase a, float scale, float dx, float dy) {
        super(anchor, listener, ctx, a, scale, dx, dy);
        
        this.anchorView = anchor;
        this.listener = listener;
        this.context = ctx;
        this.annot = a;
        this.scale = scale;
        this.dx = dx;
        this.dy = dy;
        
        RectF homingRect = a.getHomingRect();
        w = homingRect.width () * scale;
        h = homingRect.height () * scale;
        
        // The homing rectangle is scaled, shifted by the scroll offsets and truncated to whole
        // pixels: left 10, scale 2, dx 5.6 gives (int) 25.6 = 25.
        cx = (int)(homingRect.left * scale + dx);
        cy = (int)(homingRect.top * scale + dy);
        
        init(true);
    }
    
    public HActionPopup(View anchor, ActionBase.ActionCallback listener, Context ctx, RectF r, float scale, float dx, float dy) {
        super(anchor, listener, ctx, r, scale, dx, dy);
        
        this.anchorView = anchor;
        this.listener = listener;
        this.context = ctx;
        this.scale = scale;
        this.dx = dx;
        this.dy = dy;
        
        // This rectangle is used unscaled; only the scroll offsets shift it.
        w = r.width ();
        h = r.height ();
        
        cx = (int)(r.left + dx);
        cy = (int)(r.top + dy);
        
        // Nudge right by 2 and up by 55 px, then clamp at the top: r.top 30 with dy 0 gives -25,
        // clamped to 0. No actions are added here, so callers add their own.
        cx += 2;
        cy -= 55;
        cy = Math.max(0, cy);
        
        init(false);
    }
    
    private void init(boolean actions) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        layout = new LinearLayout(context);
        layout.setLayoutParams(lp);
        layout.setFocusable(true);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        
        if (actions) addActions();
    }
    
    public void show() {
        intDismiss = false;
        // A new window is built on every call, and the interceptor and button clicks act on
        // whichever one the field holds last.
        pw = new PopupWindow(layout);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        
        int dispCx = (int)cx;
        int dispCy = (int)cy;
        
        // Not focusable but outside-touchable, so a touch beyond the popup reaches the interceptor
        // below as ACTION_OUTSIDE and dismisses it with notification.
        pw.setFocusable(false);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    pw.dismiss();
                    return true;
                }
                return false;
            }
        });
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                if(!intDismiss) doNotify();
            }
        });
        
        pw.showAtLocation(anchorView, Gravity.NO_GRAVITY, dispCx, dispCy);
    }
    
    public void addActions() {
        addAction (new ColorChooserAction(context, annot));
        addAction (new OpacityChooserAction(context, annot));
        addAction (new AnnotDeleteAction(context, annot));
    }

	public void addSeperator() {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(6,
				ViewGroup.LayoutParams.FILL_PARENT);

		ImageView sep = new ImageView(context);
		sep.setBackgroundColor(Color.WHITE);

		layout.addView(sep, lp);
	}
    
    /**
     * A separator goes before every button but the first, so three actions give button, bar,
     * button, bar, button.
     */
    public void addAction(final ActionBase action) {
	// separate consecutive action buttons
	if (!actions.isEmpty()) {
		addSeperator ();
	} 
	
	actions.add(action);
        action.setScale(scale);
        action.setScrolls(dx, dy);
        action.setListener(listener);
        action.setAnchorView(anchorView);
 
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(40, 40);
        
        ImageButton button = new ImageButton(context);
        button.setImageResource(action.getImageResource());
	// first and third buttons get rounded ends, the rest a plain background
	if (actions.indexOf (action) == 0) {
		button.setBackgroundResource(R.drawable.roundleft);
	} else if (actions.indexOf(action) == 2) {
		button.setBackgroundResource(R.drawable.roundright);
	} else {
		// Every index other than 0 and 2, including 3 and up, gets this plain black padded
		// background.
		button.setBackgroundColor(Color.BLACK);
		button.setPadding(5, 5, 5, 5);
	}
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flag first so the dismiss listener skips handleNotify.
                intDismiss = true;
                pw.dismiss();
                action.run();
            }
        });
        
        layout.addView(button, lp);
    }
    
    public void doNotify() {
        listener.handleNotify();
    }
    
    public void closeAll() {
        // Before show() there is no window and nothing happens; otherwise the popup closes without
        // notifying.
        if(pw != null) {
            intDismiss = true;
            pw.dismiss();
        }
    }
}
