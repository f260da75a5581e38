/*
 * An action showing the highlight emblem. When run, it calls doNotify and then asks the
 * PageProvider to add a HIGHLIGHT annotation over the stored rectangle at the stored scale.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.RectF;

import com.altelin.android.content.annotations.AnnotationType;

public class InlineHighlightAction extends ActionBase{
    private PageProvider provider;
    private RectF rect;
    private float scale;

    public InlineHighlightAction(final Context context,final PageProvider provider, final RectF rect, final float offsetX, final float offsetY, final float scale) {
        super(context);
        this.provider = provider;
        this.rect = rect;
        this.scale = scale;
        this.setImageResource(R.drawable.emblem_highlight);
    }

    @Override
    public void run() {
        doNotify();
        if (provider != null && rect != null) {
            // The area is inset by 1 at left and top and by 2 at right and bottom: rect
            // (10,20,110,60) sends 11, 21, 108, 58. Nothing is added when provider or rect is
            // null.
            provider.addHighLight(rect.left + 1, rect.top + 1, rect.right - 2,
                    rect.bottom - 2, AnnotationType.HIGHLIGHT, context, scale);
            }
    }

    @Override
    public String getLabel() {
        return "Highlight";
    }
}
