/*
 * Fills a grid of book tiles from a map of books keyed by grid position, showing each book's icon,
 * download progress, new-content bell, usage percentage and an update button. getView locates the
 * views in each row, picks the book's icon folder by screen density and hands off to
 * setSubjectDrawable. That method reuses a cached icon or loads it on an AsyncTask before
 * drawBookLayout fills in the tile. The icon cache and the iconsDir field are shared across rows,
 * and iconsDir must be set for a row before its icon file is resolved.
 */
package com.altelin.ignitor.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.BookUsageTableManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.R;
import com.altelin.ui.CircularProgressView;
import com.altelin.ui.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;

public class CustomGridViewAdapter extends ArrayAdapter {
	private Context context;

	private File iconsDir;
	private onRowItemClicked onClickListener;
	/**
	 * Maps an icon file path to its decoded Drawable, and is locked on every read and write
	 * because the background loader fills it; a null Drawable can be stored when decoding yields
	 * none, and drawBookLayout then shows a placeholder.
	 */
	private HashMap<String, Drawable> mSubjectIconCache = new HashMap<String, Drawable>();
    private View mCurrentBookDownloadView;
    public String contentCategory=null;
	/**
	 * Keys are grid positions, so every position from 0 to size minus one must map to a book, or
	 * getView and getIconsDir will dereference null.
	 */
	HashMap<Integer, AltelinBook> bookList;

    private HashMap<String,String> bookDownloadMap ;

	/**
	 * The adapter's own ArrayAdapter list stays empty; the row count and row data come only from
	 * bookList.
	 */
	public CustomGridViewAdapter(Context context, HashMap<Integer, AltelinBook> bookList) {
		super(context, 0);
		this.context = context;
		this.bookList = bookList;
        this.bookDownloadMap = AssetManager.getInstance().getBookDownloadMap();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Counts the map rather than the ArrayAdapter list, so the grid shows exactly as many tiles as
	 * there are books.
	 */
	public int  getCount() {
		return bookList.size();
	}

    public void setBookDownloadMap() {
        this.bookDownloadMap = AssetManager.getInstance().getBookDownloadMap();
    }
	public String getContentCategory() {
		return contentCategory;
	}

	public void setContentCategory(String contentCategory) {
		this.contentCategory = contentCategory;
	}

	public void setmCurrentBookDownloadView(View mCurrentBookDownloadView) {
		this.mCurrentBookDownloadView = mCurrentBookDownloadView;
	}

	public View getmCurrentBookDownloadView() {
		return mCurrentBookDownloadView;
	}
	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		View row = view;
		// A fresh row is inflated when there is no recycled view, and also whenever fewer than
		// four books are shown, so small grids never reuse rows.
		if (row == null || getCount() < 4) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(R.layout.grid_element, viewGroup, false);
		}

		// Sets the shared iconsDir for this book; setSubjectDrawable reads it immediately
		// afterwards, so the two calls must stay in this order.
		iconsDir = new File(getIconsDir(position));
		ImageView imageIcon = (ImageView) row.findViewById(R.id.book_icon);
		ImageView imageView = (ImageView) row.findViewById(R.id.new_content_notification_bell);
        LinearLayout bookUsageVG = (LinearLayout) row.findViewById(R.id.book_usage_layout);
        // The usage group starts hidden and is only made visible by drawBookLayout, after the icon
        // is available.
        bookUsageVG.setVisibility(View.GONE);
		CircularProgressView progressBar = (CircularProgressView) row
				.findViewById(R.id.downloadProgressBar);


        CircularProgressView bookUsageView = (CircularProgressView) row
                .findViewById(R.id.book_usage_status_view);
        bookUsageView.setShowPercentage(false);
        TextView bookUsageStatusView = (TextView) row.findViewById(R.id.usage_status_textview);


		TextView bookNameView = (TextView) row.findViewById(R.id.book_name_view);
		AltelinBook book = bookList.get(position);

        // Rows are recycled, so both branches reset the progress bar; otherwise a reused row would
        // keep the previous book's progress.
        if(book.isDownloading()){
            progressBar.setProgress(book.getBookDownloadingPercentage());
            progressBar.setVisibility(View.VISIBLE);

        }else{
            progressBar.setProgress(0);
            progressBar.setVisibility(View.GONE);
        }

		// Only the "MY BOOKS" and "MY TESTS" categories, compared case-insensitively, change the
		// bell; with a null or other category the bell keeps whatever visibility the reused row
		// had.
		if(getContentCategory() !=null) {
			if (getContentCategory().equalsIgnoreCase("MY BOOKS")) {
				if(book.isHasNewContent()){
					imageView.setVisibility(View.VISIBLE);
				}else{
					imageView.setVisibility(View.GONE);
				}
			} else if (getContentCategory().equalsIgnoreCase("MY TESTS")) {
				if(book.isHasNewAssessmentContent()){
					imageView.setVisibility(View.VISIBLE);
				}else{
					imageView.setVisibility(View.GONE);
				}
			}
		}

		Button bookUpdateButton = (Button) row.findViewById(R.id.book_update_button);

		setBookUpdateButton(book, bookUpdateButton);

		// The progress bar's tag carries the book id.
		progressBar.setTag(book.getBookId());
		setSubjectDrawable(imageIcon, book, position, bookUsageView, bookUsageVG, bookUsageStatusView, bookNameView);

		// A listener is attached on every bind, so the position it reports always matches the book
		// currently drawn in the row; with no listener set, clicks do nothing.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (onClickListener != null) {
					onClickListener.onRowItemClicked(position);
				}
			}
		});
		return row;
	}

	public void setOnItemClicked(onRowItemClicked onClick) {
		onClickListener = onClick;
	}

	/**
	 * Shows the update button only when the updated timestamp is numerically later than the stored
	 * one, for example stored "100" and updated "150" shows it, and equal values hide it.
	 */
	private void setBookUpdateButton (final AltelinBook book, Button bookUpdateButton) {
		try {
			String bookInfoTimeStamp =  book.getInfoTimeStamp();
			long timeStamp = Long.valueOf(bookInfoTimeStamp);
			String updatedTimeStamp = book.getInfoUpdatedTimeStamp();

			long updatedTimeStampLong = Long.valueOf(updatedTimeStamp);
			if(updatedTimeStampLong > timeStamp){
				bookUpdateButton.setVisibility(View.VISIBLE);

				bookUpdateButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						updateBook(book.getBookId());
					}
				});

			}else{
				bookUpdateButton.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			// A null or non-numeric timestamp lands here, and the button is hidden rather than
			// left in its recycled state.
			e.printStackTrace();
			bookUpdateButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for confirmation, then resets the book from its enabled record for the current user: it
	 * deletes the local package, queues a new info download and broadcasts that book info changed.
	 */
	private void updateBook(final String bookId) {
		String uid = DeviceUtils.getAltelinID(getContext(),"CONTENT FRAGMENT");

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
				context, android.R.style.Theme_Holo_Light));
		// The positive button is labelled "Cancel" and does nothing; the negative button labelled
		// "Update" performs the work.
		builder.setTitle("Book update available.")
				.setMessage("").setPositiveButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("Update", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				ContentResolver contentResolver = getContext().getContentResolver();
				// LIKE with no wildcards in the arguments matches the three values exactly as
				// given.
				String selection = "user_id LIKE ? and book_status LIKE ? and book_id LIKE ?";
				String[] selectionArg = {uid, "enabled", bookId};

				Cursor cursor = null;
				try {
					cursor = contentResolver.query(
							BookDetailsContentProvider.CONTENT_URI, BookDetailsContentProvider.projection, selection, selectionArg, null);
					if (cursor != null) {
						// Only the first matching row is used; if there is none, nothing is
						// deleted or queued.
						if (cursor.moveToFirst()) {
							String bookInfoUrl = cursor.getString(cursor
									.getColumnIndex("url"));
							String bookTimeStampStr = cursor.getString(cursor
									.getColumnIndex("updated_at"));

							// The package is deleted before the new download entry is created, so
							// the book is fetched again from bookInfoUrl with the updated_at
							// timestamp.
							AssetManager.getInstance().deleteBookPackage(bookId);
							AssetManager.getInstance().createBookInfoDownloadEntry(bookId, null,
									bookInfoUrl, 12345L, bookTimeStampStr);

							Intent intent = new Intent("com.altelin.books.info.updated");
							context.sendBroadcast(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed in finally so it is released even when a column lookup
					// or the asset calls throw.
					if (cursor != null) {
						cursor.close();
					}
				}

			}
		});
		AlertDialog dialog = builder.setCancelable(true).create();
		dialog.show();

	}

	// Picks the highest-density icon folder that exists for this screen, falling back to the plain icons folder.
	private String getIconsDir(int bookPos) {
		String xxxhdpi, xxhdpi, xhdpi, hdpi, mdpi, ldpi, iconsDirPath;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		iconsDirPath = bookList.get(bookPos).getBookFilePath() + "/icons";
		// Each tier is tried only when the screen's density reaches it, and the checks fall
		// through to lower tiers. For example, at 480 dpi the xxxhdpi folder is skipped, xxhdpi is
		// tried first, and then xhdpi, hdpi, mdpi and so on down.
		if (dm.densityDpi >= 640) {
			xxxhdpi = iconsDirPath + "/drawables_xxxhdpi";
			if ((new File(xxxhdpi)).exists()) {
				return xxxhdpi;
			}
		}
		if (dm.densityDpi >= 480) {
			xxhdpi = iconsDirPath + "/drawables_xxhdpi";
			if ((new File(xxhdpi)).exists()) {
				return xxhdpi;
			}
		}
		if (dm.densityDpi >= 320) {
			xhdpi = iconsDirPath + "/drawables_xhdpi";
			if ((new File(xhdpi)).exists()) {
				return xhdpi;
			}
		}
		if (dm.densityDpi >= 240) {
			hdpi = iconsDirPath + "/drawables_hdpi";
			if ((new File(hdpi)).exists()) {
				return hdpi;
			}
		}
		if (dm.densityDpi >= 160) {
			mdpi = iconsDirPath + "/drawables_mdpi";
			if ((new File(mdpi)).exists()) {
				return mdpi;
			}
		}
		if (dm.densityDpi >= 120) {
			ldpi = iconsDirPath + "/drawables_ldpi";
			if ((new File(ldpi)).exists()) {
				return ldpi;
			}
			// The subject_icons folder is a last resort checked only when density is at least 120;
			// below 120 dpi no subfolder is tried at all.
			ldpi = iconsDirPath + "/subject_icons";
			if ((new File(ldpi)).exists()) {
				return ldpi;
			}
		}
		return iconsDirPath;
	}

	private void setSubjectDrawable(final ImageView bookImageView,  final AltelinBook eBook, final int position, final CircularProgressView bookUsageView, final LinearLayout bookUsageVG, final TextView bookUsageStatusView, final TextView bookNameView) {
		final String iconName = eBook.getIcon();

		// The icon path combines the iconsDir just set in getView with the book's icon name, and
		// that path is also the cache key.
		final File subjectIconFile = new File(iconsDir,  iconName);
		// Tagging the image with this book lets the async result detect that the row has since
		// been rebound to another book.
		bookImageView.setTag(eBook);

		boolean isCached;
		synchronized (mSubjectIconCache) {
			isCached = mSubjectIconCache.containsKey(subjectIconFile.getPath());
		}
		if (isCached) {

			drawBookLayout(eBook, bookUsageView, bookUsageStatusView, bookNameView, subjectIconFile, bookImageView, bookUsageVG);
		} else {
			// When the icon is not cached, it is decoded off the main thread and the tile is drawn
			// once it is ready; until then the row shows only what was reset in getView.
			new AsyncTask<Void, Void, Drawable>() {
				Drawable iconDrawable;
				@Override
				protected Drawable doInBackground(Void[] objects) {
					try {
						InputStream inputStream;
					inputStream = new FileInputStream(subjectIconFile);

						iconDrawable = Drawable.createFromStream(inputStream,
								iconName);

						inputStream.close();

						// The drawable is cached only after a successful decode; a missing file
						// skips the put, so a later bind will try loading it again.
						synchronized (mSubjectIconCache) {
							mSubjectIconCache.put(subjectIconFile.getPath(),
									iconDrawable);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					catch (Exception e){
						e.printStackTrace();
					}
					return iconDrawable;
				}

				@Override
				protected void onPostExecute(Drawable drawable) {
					// Compares by identity with the tag set in setSubjectDrawable; if the recycled
					// row now belongs to another book, this stale result is dropped.
					if (bookImageView.getTag() != eBook) {
						return;
					}
					drawBookLayout(eBook, bookUsageView, bookUsageStatusView, bookNameView, subjectIconFile, bookImageView, bookUsageVG);
				}
			}.execute();

		}
	}

	private void drawBookLayout(AltelinBook book, CircularProgressView bookUsageView, TextView bookUsageStatusView, TextView bookNameView, File subjectIconFile, ImageView bookImageView, LinearLayout bookUsageVG) {

        Drawable mDrawable;
        synchronized (mSubjectIconCache) {
            mDrawable = mSubjectIconCache.get(subjectIconFile.getPath());
        }

        // A missing icon falls back to one of two bundled images, chosen by whether the book is
        // still downloading.
        if(mDrawable ==null){
            if(book.isDownloading()){
                mDrawable =  context.getResources().getDrawable(R.drawable.book_downloading);
            }else{
                mDrawable =  context.getResources().getDrawable(R.drawable.book_download);
            }

        }

		bookImageView.setImageDrawable(mDrawable);

        // Two builds never show the usage group; all other builds reveal it here.
        if(Constants.BUILD_NAME == BuildName.BOOKDEN || Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
            bookUsageVG.setVisibility(View.GONE);
        }else {
			bookUsageVG.setVisibility(View.VISIBLE);
		}

		int usagePercentage = getUsagePercentage(book.getBookId());
		// Usage above 100 is capped, so a stored value of 130 is drawn as 100 and labelled "100%
		// Completed".
		usagePercentage = Math.min(usagePercentage,100);
		bookUsageView.setProgress(usagePercentage);
		bookUsageStatusView.setText((usagePercentage) + "% Completed");
		// Any nonzero usage uses one colour for the label, and zero uses another.
		if (usagePercentage > 0) {
			bookUsageStatusView.setTextColor(Color.parseColor("#13b4d7"));
		} else {
			bookUsageStatusView.setTextColor(Color.parseColor("#bcbdbf"));
		}

		bookNameView.setText(book.getDisplayName());
		bookNameView.setTextColor(Color.parseColor("#4e4e4e"));
		bookNameView.setAllCaps(true);

		if (Constants.BUILD_NAME == BuildName.OXFORD_FAZAR) {
			bookNameView.setTypeface(null, Typeface.BOLD);
		}
	}

	/**
	 * Creates a new table manager on each call, so every tile drawn causes its own usage lookup.
	 */
	public int getUsagePercentage(String bookId) {
		BookUsageTableManager bookUsageTableManager = new BookUsageTableManager(context);
		return bookUsageTableManager.getUsageTask(bookId);
	}

    /**
     * After clear(), getCount reads the new map, and later getView calls bind books from it.
     */
    public void reload(HashMap<Integer, AltelinBook> bookList) {
        this.clear();
        this.bookList = bookList;
    }

    /**
     * Receives the grid position of the tapped row, which is also its key in bookList.
     */
    public interface onRowItemClicked {
		public void onRowItemClicked(int position);
	}
}
