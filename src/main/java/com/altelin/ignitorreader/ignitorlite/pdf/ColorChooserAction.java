/*
 * Lets the user recolour an annotation: run opens a ColorPopup of hexagon buttons at the
 * annotation's top-left corner, and when a colour is picked the annotation's foreground takes the
 * picked RGB, keeps its previous alpha, and is saved.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationPainter;

public class ColorChooserAction extends ActionBase {
    public ColorChooserAction(Context context, AnnotationBase annot) {
        super(context, annot);
    }

    @Override
    public String getLabel() {
        return "Color";
    }

    @Override
    public void run() {
        RectF box = annot.getHomingRect();
        final ColorPopup popup = new ColorPopup(context);
        popup.setButtonShape(ChoiceDialog.Shape.HEXAGON);
        popup.settOnDismissListener(new ChoiceDialog.OnDismissListener() {
            @Override
            public void dismissAction() {
                if (popup.isCancelled() == false) {
                    int oldColor = annot.getFG();
                    // An FG of 0 is treated as unset, so the type's default colour supplies the
                    // alpha; e.g. old 0x80FF0000 and picked 0xFF0000FF give 0x800000FF.
                    if (oldColor == 0) oldColor = AnnotationPainter
                        .getDefaultColor(annot.getType());
                    int newColor = popup.getColorSelected();
                    annot.setFG(Color.argb(Color.alpha(oldColor), Color.red(newColor),
                        Color.green(newColor), Color.blue(newColor)));
                    annot.save(context);
                }
                // Called whether or not a colour was picked.
                doNotify();
            }
        });
        // The rect's top-left corner is multiplied by getScale() and offset by scrollX/scrollY to
        // give the popup position.
        popup.show(anchorView,
            (box.left * getScale()) + scrollX,
            (box.top * getScale()) + scrollY);
    }
}
