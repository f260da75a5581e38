/*
 * Opens an OpacityPopup of hexagon swatches at the annotation's on-screen position and, when a
 * swatch is picked, keeps the annotation's foreground RGB but replaces its alpha, then saves it.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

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
		final RectF homingRect = annot.getHomingRect();
		final OpacityPopup popup = new OpacityPopup(context);

		popup.setButtonShape(ChoiceDialog.Shape.HEXAGON);
		popup.settOnDismissListener( new ChoiceDialog.OnDismissListener() {
			@Override
			public void dismissAction() {
				// Only the swatch's alpha is used; RGB comes from the current foreground, or the
				// type's default colour when it is 0. For example, foreground argb(255,0,0,255)
				// and a swatch of alpha 90 give argb(90,0,0,255).
				if( !popup.isCancelled()) {
					int fg = annot.getFG();
					if( fg == 0 )
						fg = AnnotationPainter.getDefaultColor(annot.getType() );

					int whichFG = popup.getColorSelected();
					int a = Color.alpha( whichFG );
					annot.setFG( Color.argb(a,Color.red(fg), Color.green(fg), Color.blue(fg)));
					annot.save( context );
				}
				// Runs on every dismissal, picked or cancelled.
				doNotify();
			}
		});

		// Swatches are tinted from the foreground, or opaque red when it is 0 or there is no
		// annotation; the saved colour never takes this red, only its alpha.
		popup.setInitialColor((annot != null ? (annot.getFG() != 0 ? annot.getFG()
				: Color.argb(255, 255, 0, 0)) : Color.argb(255, 255, 0,
				0)));
		popup.show(anchorView, homingRect.left * getScale() + scrollX,
				homingRect.top * getScale() + scrollY);

	}

	@Override
	public String getLabel() {
		return "Opacity"; //$NON-NLS-1$
	}
}
