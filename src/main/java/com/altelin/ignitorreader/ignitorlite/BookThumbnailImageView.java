/*
 * Square ImageView for a book cover. setBookPath shows an in-memory thumbnail at once. Otherwise
 * it shows a loading placeholder while a background thread builds the icon with
 * BookIconManager.getBookIcon and posts it to the UI thread.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BookThumbnailImageView extends ImageView{
	
	
	private Thread mLoaderThread = null;

	public BookThumbnailImageView(Context context) {
		super(context);
	}

	public BookThumbnailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BookThumbnailImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Height is set to the measured width, so the view is square.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());

	}
	
	public void setBookPath(final String bookPath)
	{
		if(mLoaderThread != null)
		{
			// Interrupting only sets the earlier loader's flag, and that thread keeps running
			// getBookIcon. Afterwards it skips posting its result, so a reused view does not show
			// the previous book's cover.
			mLoaderThread.interrupt();
		}
		
		Bitmap iconBitmap = BookIconManager.getInstance().getThumbnail(bookPath);
		if(iconBitmap == null)
		{
			iconBitmap = BookIconManager.getInstance().getLoadingIcon();
			loadImageAsync(bookPath);
		}
		
		setImageBitmap(iconBitmap);
	
	}
	
	private void loadImageAsync(final String bookPath)
	{
		mLoaderThread = new Thread(new Runnable() 
		{
			@Override
			public void run() {
				 final Bitmap iconBitmap = BookIconManager.getInstance().getBookIcon(bookPath);
				 if(!Thread.interrupted())
				 {
					 post(new Runnable() {
						
						@Override
						public void run() {
							setImageBitmap(iconBitmap);
						}
					 });
					 
				 }
				
				
			}
		});
	
		mLoaderThread.start();
	}

}
