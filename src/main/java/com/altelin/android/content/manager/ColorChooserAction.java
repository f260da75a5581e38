/*
 * Menu action that opens a colour popup at the annotation's on-screen position. Unless the popup
 * is cancelled, it recolours the annotation while keeping its alpha, then saves it.
 */
package com.altelin.android.content.manager;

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
	public void run() {
		RectF rect = annot.getHomingRect();
		final ColorPopup popup = new ColorPopup(context);
		popup.setButtonShape(ChoiceDialog.Shape.HEXAGON);
		popup.settOnDismissListener(new ChoiceDialog.OnDismissListener() {

			@Override
			public void dismissAction() {

				// get alpha of current annotation
				if (!popup.isCancelled()) {
					int currentColor = annot.getFG();
					int alpha = 0;
					// A foreground of 0 counts as unset, so the type's default colour supplies the
					// alpha. For example, a current colour of 0x80FF0000 with blue 0xFF0000FF
					// chosen gives 0x800000FF.
					if (currentColor == 0) {
						currentColor = AnnotationPainter.getDefaultColor(annot.getType());
					}
					alpha = Color.alpha(currentColor);
					// get selected color
					int selectedColor = popup.getColorSelected();

					// now use alpha and selected color to construct ARGB color
					int newColor = Color.argb(alpha, Color.red(selectedColor), Color.green(selectedColor),
							Color.blue(selectedColor));

					// modify current annotations fg with new fg (alpha + color)
					annot.setFG(newColor);
					annot.save(context);

				}
				// The callback is notified whether or not the popup was cancelled.
				doNotify();

			}
		});
		// The position is the annotation rectangle scaled, then shifted by the scroll offsets that
		// ActionPopup sets.
		popup.show(anchorView, rect.left * getScale() + scrollX, rect.top * getScale() + scrollY);
	}

	@Override
	public String getLabel() {
		return "Color";
	}

}
