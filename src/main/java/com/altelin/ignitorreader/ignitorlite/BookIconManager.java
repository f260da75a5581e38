/*
 * Produces book cover thumbnails for the library grid and keeps them in an in-memory map and as
 * image files in a thumbcache directory. getBookIcon checks memory, then disk, then the book
 * itself. A folder is treated as a PDF book and rendered; anything else is read as an EPUB zip for
 * its cover image. If all of these fail, it uses the default icon. Each result is scaled to a
 * 250dp height, and found covers are stored and written to disk in the background. A "new" tag is
 * painted over the returned copy. getThumbnail only reads memory, so views call it first and run
 * getBookIcon off the UI thread.
 */
package com.altelin.ignitorreader.ignitorlite;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.ignitorreader.ignitorwlite.R;
import com.altelin.ignitorreader.webkit.NCIS;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

public class BookIconManager {
	
	
	protected static final String LOG_TAG = "BookIconManager";

	/**
	 * Keyed by the catalog name from getNameForBook, except in updateBookIcon(Book), which uses
	 * book.bookFileName; a hit here lets getThumbnail return without touching disk or zip files.
	 */
	private HashMap<String, Bitmap> mBookIcons = new HashMap<String, Bitmap>();
	private CatalogManager mCatalogManager = CatalogManager.getInstance();
	private Bitmap mLoadingBookBitmap = null;
	
	private BookIconManager()
	{
		
	}
	
	/**
	 * Compression runs on a new thread so the caller is not held up. An existing file is left as
	 * it is, so an old thumbnail stays until invalidateBookIcon or clearThumbnailCache deletes it.
	 */
	private void cacheThumbnailToDisk(final String bookPath, final Bitmap bookIcon)
	{
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				File thumbDir = new File("/data/data/com.example.bookapp/thumbcache/");
				
				if(!thumbDir.exists())
				{
					thumbDir.mkdirs();
				}
				

				String thumbName =  "/data/data/com.example.bookapp/thumbcache/" + mCatalogManager.getNameForBook(bookPath) + ".png";
				
				File thumbFile = new File(thumbName);
				if(thumbFile.exists())
					return;
				else
				{
					FileOutputStream outStream = null;
					// If opening or writing fails, the catch deletes the partial file so
					// getIconFromCache never decodes a truncated image. The finally closes the
					// stream again, which does nothing after a successful close.
					try
					{
						outStream = 
								new FileOutputStream(thumbFile);
						bookIcon.compress(Bitmap.CompressFormat.JPEG, 85, outStream);

						outStream.flush();
						outStream.close();
					}
					catch (Exception e) { thumbFile.delete(); }
					finally
					{
						if(outStream != null)
						{
							try { outStream.close(); } catch (IOException e) { }
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * inSampleSize 2 halves each dimension, so a 1200x1600 cover decodes as 600x800, a quarter of
	 * the pixels. inScaled false stops density rescaling of resources, since scaleIcon sets the
	 * final size.
	 */
	private BitmapFactory.Options getImageOptions()
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferQualityOverSpeed = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = 2;
		options.inDither = true;
		options.inScaled = false;
		return options;
	}
	
	private Bitmap getIconFromCache(String bookPath)
	{
		String name = mCatalogManager.getNameForBook(bookPath);
		String path = "/data/data/com.example.bookapp/thumbcache/" + name + ".png";
		
		File file = new File(path);
		
		if(file.exists())
		{
			return BitmapFactory.decodeFile(path);
		}
		else
		{
			return null;
		}
	}
	
	public void clearThumbnailCache()
	{
		
		File file = new File("/data/data/com.example.bookapp/thumbcache/");
		
		File[] files = file.listFiles();
		
		if(files != null)
		{
			for(File f : files)
				f.delete();
		}
		
		new File("/data/data/com.example.bookapp/imported_books.json").delete();
		
		ReaderContext.getInstance().showToast("Thumbnail cache cleared !!");
	}
	
	public void invalidateBookIcon(String name)
	{

		mBookIcons.remove(name);
		deleteCachedThumbnail(name);
	}
	
	private void deleteCachedThumbnail(String id) 
	{
		File file = new File("/data/data/com.example.bookapp/thumbcache/" + id + ".png");
		if(file.exists())
			file.delete();
	}
	/**
	 * Returns null on a miss instead of generating an icon, so it is cheap enough for the UI
	 * thread. The new tag is applied on every call, so it follows the book's current new status.
	 */
	public Bitmap getThumbnail(String bookName)
	{
		String id = mCatalogManager.getNameForBook(bookName);
		Bitmap icon = mBookIcons.get(id);
		return icon == null ? null : applyNewTag(bookName, icon);
	}
	
	public Bitmap getIconFromPdf(String filename)
	{
		String nameForBook = filename;
		CatalogManager.getInstance();
		return CatalogManager.pdfBooks.getPDFModel(nameForBook, null).getCore().getPageBitmap(0, 190, 250);
	}

	/**
	 * Fixes the height at 250dp in pixels and keeps the aspect ratio. Example: at density 2, 250dp
	 * is 500px, so a 600x800 bitmap becomes 500 / 800 * 600 = 375 wide and 500 high.
	 */
	private Bitmap scaleIcon(Bitmap orginalBMP)
	{

		float imageHeight = orginalBMP.getHeight();
		float imageWidth = orginalBMP.getWidth();	
		float desiredHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, IgnitorApplication.getInstance().getResources().getDisplayMetrics());
		float desiredWidth = (desiredHeight / imageHeight) * imageWidth;
		return Bitmap.createScaledBitmap(orginalBMP, (int)desiredWidth, (int)desiredHeight, false);
	}
	/**
	 * Returns a copy. When text is non-null, it is drawn centred in a translucent black band
	 * (alpha 175) along the bottom, as tall as the text bounds plus 20px. A bitmap with no config
	 * is copied as ARGB_8888.
	 */
	private Bitmap drawTextOnBitmap(String text, Bitmap bitmap)
	{
		Bitmap.Config bmpConfig = bitmap.getConfig();
		if(bmpConfig == null)
		{
			bmpConfig = Bitmap.Config.ARGB_8888;
		}
		
		Bitmap finalBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bmpConfig);
		Canvas canvas = new Canvas(finalBitmap);
		canvas.drawBitmap(bitmap, new Matrix(), null);
		
		if(text != null)
		{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.parseColor("#F5F5F5"));
			paint.setTextSize(20);
			paint.setStyle(Paint.Style.FILL);
			paint.setShadowLayer(10f, 10f, 10f, Color.BLACK);
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			// Example: on a 375x500 canvas with text bounds 15px high, the band starts at 500 - 35
			// = 465 and the baseline is at 500 - 15 / 2 = 493.
			int y = canvas.getHeight() - (bounds.height() + 20);
			
			
			Rect bgRect = new Rect(0,y,canvas.getWidth(), canvas.getHeight());
			
			Paint bgPaint = new Paint();
			bgPaint.setStyle(Paint.Style.FILL);
			bgPaint.setColor(Color.BLACK);
			bgPaint.setAlpha(175);
			canvas.drawRect(bgRect, bgPaint);
			
			canvas.drawText(text, (canvas.getWidth() - bounds.width()) / 2, canvas.getHeight() - (bounds.height()/2), paint);
		}
		
		return finalBitmap;
		
	}
	
	/**
	 * For a new book, the tag drawable is decoded at half size on each call and drawn at the
	 * top-left of a new bitmap. Otherwise the same bitmap is returned.
	 */
	private Bitmap applyNewTag(String bookName, Bitmap bitmap)
	{
		
		String name = mCatalogManager.getNameForBook(bookName);
		if(ReaderContext.getInstance().checkIfNewBook(name))
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap tag = BitmapFactory.decodeResource(IgnitorApplication.getInstance().getResources(), R.drawable.books_new_tag, options);
			bitmap = overlay(bitmap, tag);

		}
		
		return bitmap;
	}
	/**
	 * Synchronized, so loader threads from BookThumbnailImageView generate icons one at a time.
	 * The map and the disk file receive the scaled bitmap without the tag; only the returned copy
	 * carries it.
	 */
	public synchronized Bitmap getBookIcon(String filename)
	{
		String bookName = mCatalogManager.getNameForBook(filename);
		
		Bitmap bitmap = mBookIcons.get(bookName);
		boolean shouldCache = true;
		try 
		{
			if(bitmap == null)
			{
				bitmap = getIconFromCache(filename);
			}
			if(bitmap == null)
			{
				File bookFile = new File(filename);
				if(bookFile.isDirectory())
				{
					String pdfName = Utils.findPdfInFolder(filename);
					filename = filename + File.separator + pdfName;
					bitmap = getIconFromPdf(filename);
				}
				else
				{		
					bitmap = getIconFromEpub(filename);	
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		if(bitmap == null)
		{
			
			// The default icon is neither stored nor written, so the next request tries the book
			// again.
			shouldCache = false;
			bitmap = BitmapFactory.decodeResource(IgnitorApplication.getContext().getResources(), R.drawable.default_book_icon, getImageOptions());
			
		}
		
		bitmap = scaleIcon(bitmap);
		if(shouldCache)
		{
			mBookIcons.put(bookName, bitmap );
			cacheThumbnailToDisk(filename, bitmap);
		}
		bitmap = applyNewTag(filename, bitmap);
		return bitmap;
	}
	
	
	private Bitmap overlay(final Bitmap mBitmap, final Bitmap otherBitmap)
	{
	
	    Bitmap bmOverlay = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());
	    Canvas canvas = new Canvas(bmOverlay);
	    canvas.drawBitmap(mBitmap, new Matrix(), null);
	    canvas.drawBitmap(otherBitmap, new Matrix(), null);
	    
	    return bmOverlay;
	}
	/**
	 * Scans the zip for an entry whose name, with a leading slash added, equals filePath, and
	 * returns the stream positioned at its data. The caller must close it; the overridden close
	 * also closes the file stream. No match closes both streams and returns null, and an exception
	 * is rethrown as FileNotFoundException.
	 */
	private ZipInputStream getCoverPage(String fileName, String filePath) throws FileNotFoundException
	{
		
		 FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(fileName);
			final FileInputStream fileStream = inputStream;
			ZipInputStream zipStream = new ZipInputStream(inputStream)
			{
				@Override
				public void close() throws IOException {
					super.close();
					fileStream.close();
				}
			};
			ZipEntry ze = null;
			while ((ze = zipStream.getNextEntry()) != null)
			{
				String name = ze.getName();
				
				if (("/"+name).equals(filePath)) {

				    return zipStream;
				}
				
				zipStream.closeEntry();
			}
			try {
				zipStream.close();
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} 
		catch (Exception e) {
			
			e.printStackTrace();
			if(inputStream != null)
			{
				try {
					inputStream.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			
			
			throw new FileNotFoundException();
		}
		
		return null;
	}

	
	/**
	 * First asks the content provider for a row whose source_file_path is the book's cover path.
	 * If one exists, its destination_file_path (column 1) names the zip entry, and its key blob
	 * (column 6) is passed with the stream to NCIS before decoding. Otherwise
	 * /OPS/images/cover.jpg is decoded directly. Any exception yields null.
	 */
	private Bitmap getIconFromEpub(final String filename)
	{
		Bitmap resultBmp = null;
		String coverPage = null;
		Cursor cursor;
		
		try {
			String jsonFile = mCatalogManager.getNameForBook(filename);
			coverPage = "/" + jsonFile + "/OPS/images/cover.jpg";
			String[] projection = { "source_file_path", "destination_file_path", "md5o", "md5e", "mimetype", "fileSize", "key" };
			cursor = IgnitorApplication
					.getContext()
					.getContentResolver()
					.query(ReaderContext.CONTENT_URI, projection,
							"source_file_path=?", new String[] { coverPage },
							jsonFile);

			boolean hasRow = false;
			String id = null;
			byte[] decKey = null;
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						hasRow = true;
						id = cursor.getString(1);
						decKey = cursor.getBlob(6);
					}
				} finally {
					cursor.close();
				}
			}
			if (hasRow) {
				ZipInputStream coverBitmapStream = getCoverPage(filename,id);
				if(coverBitmapStream == null)
				{
					return null;
				}
				NCIS ncisStrema = new NCIS(coverBitmapStream, decKey,
						decKey, -1);
				resultBmp = BitmapFactory.decodeStream(ncisStrema,
						new Rect(0, 0, 0, 0), getImageOptions());
				coverBitmapStream.close();
			} else {
				
				ZipInputStream coverBitmapStream = getCoverPage(filename,"/OPS/images/cover.jpg");
				if(coverBitmapStream == null)
				{
					return null;
				}
				resultBmp = BitmapFactory.decodeStream(coverBitmapStream,
						new Rect(0, 0, 0, 0), getImageOptions());
				coverBitmapStream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultBmp;
	}
	
	/**
	 * Acts only when nothing is held under book.bookFileName and the Book has a cover. The bitmap
	 * is not scaled, and its disk file is named after ReaderContext's current book path.
	 */
	public void updateBookIcon(Book book) 
	{
		if(!mBookIcons.containsKey(book.bookFileName))
		{
			Resource coverResource = book.getCoverImage();
			if(coverResource == null)
				return;
			Bitmap bitmap;
			try {
				bitmap = BitmapFactory.decodeStream(coverResource.getResourceStream(book.getZipFile(), null), new Rect(0, 0, 0, 0), getImageOptions());
				mBookIcons.put(book.bookFileName, bitmap);
				cacheThumbnailToDisk(ReaderContext.getInstance().getCurrentBookPath(), bitmap);
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		
	}

	public void putBookIcon(String path, Bitmap icon)
	{
		String name = mCatalogManager.getNameForBook(path);
		mBookIcons.put(name, icon);
	}
	


	

	private static BookIconManager gInstance;

	public static BookIconManager getInstance()
	{
		if(gInstance == null)
		{
			gInstance = new BookIconManager();
		}
		
		return gInstance;
	}

	/**
	 * Runs synchronously on the caller's thread. Dropping the memory and disk copies first makes
	 * getBookIcon read the book file again. The map then holds the returned bitmap, tagged if the
	 * book is new, and the grid item is refreshed.
	 */
	public void updateBookIcon(BookIconInfo entry) {
		
		String name = entry.getName();
		invalidateBookIcon(name);
		Bitmap thumbnail = getBookIcon(entry.getBookPath());
		entry.setImage(thumbnail);
		mBookIcons.put(name, thumbnail);
		mCatalogManager.updateGridItemView( entry);
		
	}

	public Bitmap getLoadingIcon()
	{
		if(mLoadingBookBitmap == null)
		{
			mLoadingBookBitmap = BitmapFactory.decodeResource(IgnitorApplication.getInstance().getResources(), R.drawable.default_book_icon, getImageOptions());
			mLoadingBookBitmap = scaleIcon(mLoadingBookBitmap);
			mLoadingBookBitmap = drawTextOnBitmap("Loading thumbnail...", mLoadingBookBitmap);
			
		}
		
		return mLoadingBookBitmap;
		
	}


}
