/*
 * Shows the first page of a PDFCore document, scaled to fit, as a bitmap in a light panel dialog
 * with a close button. onCreate starts createImage, which reads the page count and the size of
 * page 0 on a background thread and then hands over to populateImage on the UI thread to measure
 * the window. The bitmap is rendered on a second background thread and passed back to setImage on
 * the UI thread. The dismissed flag is checked between these steps so work stops once the dialog
 * closes, and dismiss releases the core and recycles the bitmap.
 */
package com.altelin.ignitor.video;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.altelin.android.lib.utils.Log;
import com.altelin.content.PDFCore;

public class SlideDialog extends Dialog {
	private PDFCore mcore;
	PointF pSize;
	private Bitmap bm;
	/**
	 * Written on the UI thread in populateImage and read by the render thread.
	 */
	volatile int width, height;
	private ImageView slideImage;
	boolean dismissed = false;
	private Activity activity;

	public SlideDialog(Activity context) {
		super(context, android.R.style.Theme_Light_Panel);
		activity = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slide_layout);
		slideImage = (ImageView) findViewById(R.id.slide_image);
		Button button = (Button) findViewById(R.id.slide_close);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismissed = true;
				SlideDialog.this.dismiss();
			}
		});

		createImage();

	}

	private void createImage() {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				try {
					// A document with no pages shows nothing, and any exception here is only
					// printed.
					if (mcore.countPages() >= 1) {
						pSize = mcore.getPageSize(0);
						// populateImage reads the window's decor view, so it is posted back to the
						// UI thread.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								populateImage();

							}
						});

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
		
		Thread t =new Thread(r);
		t.start();

	}

	private void populateImage() {

		if (mcore != null && pSize != null && !dismissed) {
			width = getWindow().getDecorView().getWidth();
			height = getWindow().getDecorView().getHeight();
			Log.e("TTT", "w width:" + width);
			Log.e("TTT", "w height:" + height);

			// The decor view reports 0 before layout, so an 800x600 area is assumed instead.
			width = (width == 0) ? 800 : width;
			height = (height == 0) ? 600 : height;

			// compute ratios in each dimension and find the smaller one
			float rx = width / pSize.x;
			float ry = height / pSize.y;
			// Taking the smaller ratio keeps the aspect ratio: an 800x600 area and a 612x792 page
			// give rx 1.31 and ry 0.76, so r is 0.76 and the bitmap is 463x600.
			float r = Math.min(rx, ry);
			Log.e("TTT", "rx:" + rx);
			Log.e("TTT", "rx:" + ry);
			Log.e("TTT", "r:" + r);

			width = (int) (pSize.x * r);
			height = (int) (pSize.y * r);

			Runnable r1 = new Runnable() {

				@Override
				public void run() {
					try {
						// A dismissed check follows each slow step so a closed dialog neither
						// renders nor touches the view.
						if (dismissed) {
							return;
						}
						bm = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);

						if (dismissed)
							return;
						mcore.drawPage(0, bm, width, height, 0, 0, width,
								height);

						if (dismissed)
							return;

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setImage();
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			};

			Thread t = new Thread(r1);
			t.start();

		}

	}

	private void setImage() {
		if (dismissed) {
			return;
		}
		if (bm != null)
			slideImage.setImageBitmap(bm);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		dismissed = true;
		if (mcore != null) {
			try {
				mcore.onDestroy();
				if (bm != null) {
					bm.recycle();
					bm = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

}
