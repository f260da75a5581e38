package com.altelin.android.content.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;

import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationPainter;

public class OpacityChooserAction extends ActionBase {

	public OpacityChooserAction(Context context, AnnotationBase annot) {
		super(context, annot);
	}

	@Override
	public void run() {
		RectF rect = annot.getHomingRect();
		final OpacityPopup popup = new OpacityPopup(context);
		popup.setButtonShape(ChoiceDialog.Shape.HEXAGON);
		popup.settOnDismissListener(new ChoiceDialog.OnDismissListener() {

			@Override
			public void dismissAction() {
				if (!popup.isCancelled()) {
					int currentColor = annot.getFG();
					// An FG of 0 counts as unset, so the type's default colour supplies the RGB.
					if (currentColor == 0) {
						currentColor = AnnotationPainter.getDefaultColor(annot.getType());
					}
					// Only the alpha comes from the choice; the annotation keeps its RGB.
					int alpha = Color.alpha(popup.getColorSelected());
					annot.setFG(Color.argb(alpha, Color.red(currentColor), Color.green(currentColor),
							Color.blue(currentColor)));
					annot.save(context);
				}
				doNotify();
			}
		});
		// The buttons show the annotation's colour, or opaque red when it has none.
		popup.setInitialColor(annot.getFG() != 0 ? annot.getFG() : Color.argb(255, 255, 0, 0));
		popup.show(anchorView, rect.left * getScale() + scrollX, rect.top * getScale() + scrollY);
	}

	@Override
	public String getLabel() {
		return "Opacity";
	}

}
