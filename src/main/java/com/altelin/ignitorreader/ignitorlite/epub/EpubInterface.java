/*
 * Bridges the JavaScript reader running in the WebView to the Java side: each @JavascriptInterface
 * method is called from the script and hands its data on to the shared BookController. WebView
 * runs these calls on a background thread, so methods that touch views either post their work with
 * controller.runOnHandler or wrap it in activity.runOnUiThread. Other methods write controller
 * fields or forward to the controller or its search handler directly. annotAdded2 builds a
 * BookMark from the script's selection plus controller state such as bookMarkType, idRef and
 * customBookMarkColor.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import com.altelin.android.content.annotations.BookMark;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorlite.ImageActivity;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;
import com.altelin.ignitorreader.ignitorwlite.R;

import org.readium.sdk.android.launcher.AuxiliaryWebviewActivity;

public class EpubInterface {
	/**
	 * Target of every callback; all state this bridge reads or writes lives on this controller.
	 */
	private BookController controller;

	public EpubInterface(BookController controller) {
		this.controller = controller;
	}

	@JavascriptInterface
	public String getSearchMode() {
		// Returned as a String, not a boolean, because it goes back to the script as a value it
		// compares as text.
		return "false";
	}

	/**
	 * Receives the last known CFI of the current page from the Js layer. Empty,
	 * "undefined" and "null" values clear the stored CFI.
	 * 
	 * @param pageInfo
	 */
	@JavascriptInterface
	public void sendPageInfo(String pageInfo) {

		// Whitespace-only input also clears, because of trim(); the "undefined" and "null" checks
		// are exact, so " null" with a space is stored as a CFI.
		if (pageInfo == null || pageInfo.trim().isEmpty()
				|| "undefined".equals(pageInfo) || "null".equals(pageInfo)) {
			controller.lastKnownCFI = null;
		} else {
			controller.lastKnownCFI = pageInfo;
		}
		// Receives the raw argument even when the stored CFI was cleared to null.
		controller.updateTagNumberUI(pageInfo);
	}

	/**
	 * Passes the serialized pagination information on to the controller
	 * 
	 * @param pageInfoStr
	 */
	@JavascriptInterface
	public void onPaginationChanged(String pageInfoStr) {
		controller.onPaginationChanged(pageInfoStr);
	}

	@JavascriptInterface
	public void getBookmarkData(String openPageData) {
		// The dialog is built and shown on the UI thread, since this method is entered from the
		// WebView's script thread.
		controller.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

		AlertDialog.Builder alert = new AlertDialog.Builder(
				controller.getContext()).setTitle(R.string.add_bookmark);

		final EditText input = new EditText(controller.getContext());
		input.setId(android.R.id.edit);
		input.setHint(R.string.title);
		alert.setView(input);

		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButtonConfirm) {

					}
				});

		/** If cancel button is clicked, do nothing */
		alert.setNegativeButton(android.R.string.cancel, null);

		alert.show();
			}
		});
	}

	/**
	 * called from the webview when text on the page is selected
	 * 
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 */
	@JavascriptInterface
	public void updateSelection(final int x1, final int y1, final int x2,
			final int y2) {
		// Posted through the controller's handler so the toolbar is placed off the script thread;
		// the four coordinates are passed on unchanged.
		controller.runOnHandler(new Runnable() {

			@Override
			public void run() {
				controller.showAnnotToolBar2(x1, y1, x2, y2);
			}
		});
	}

	@JavascriptInterface
	public void annotAdded(String data, String notepadcentricID, String range) {

	}

	@JavascriptInterface
	public void annotAdded2(final String cfi, final String cfiEnd,
			final String quote, final String rect) {

		// Sticky notes are switched off on every call, before the selection is checked.
		controller.mStickyNotesEnabled = false;
		// A null or empty start CFI creates no bookmark; the user only sees a toast.
		if (cfi == null || cfi.isEmpty()) {

			controller.showToast("Invalid selection");
			controller.mStickyNotesEnabled = false;

		} else {

			BookMark bookMark = new BookMark();
			bookMark.setType(controller.bookMarkType);
			bookMark.setBookId(controller.getCurrentBookID());
			bookMark.setBookName(controller.mBook.getTitle());
			// A colour of 0 means no custom colour was picked, so the bookmark keeps whatever
			// default it has; non-highlight types never get the custom colour.
			if (bookMark.getType() == BookMark.HIGHLIGHT
					&& controller.customBookMarkColor != 0)
				bookMark.setColor(controller.customBookMarkColor);
			bookMark.setSectionID(controller.idRef);
			bookMark.setData(controller.getBookPath());
			bookMark.setSectionName(controller.getSectionName(controller
					.idRef));
			bookMark.setCfi(cfi);
			bookMark.setCfiEnd(cfiEnd);
			// notes keep no quoted text and open the note dialog instead
			if (bookMark.getType() != BookMark.NOTE) {
				bookMark.setText(quote);
			}
			// Creation and update times come from two separate clock reads, so they can differ by
			// a millisecond.
			bookMark.setCreationDate(System.currentTimeMillis());
			bookMark.setUpdationDate(System.currentTimeMillis());

			// A note draws its rectangles first and then opens the note dialog; other types are
			// saved with addBookMark before the rectangles are drawn. With rect null nothing is
			// drawn, but the bookmark is still handled.
			if (bookMark.getType() == BookMark.NOTE) {
				if (rect != null) {

					controller.getViewHolder().webview.populateAnnotRects(
							rect, false, bookMark);
				}
				controller.showNoteDialog(bookMark);
			} else {
				controller.addBookMark(bookMark);
				if (rect != null) {

					controller.getViewHolder().webview.populateAnnotRects(
							rect, false, bookMark);
				}
			}

		}

	}

	@JavascriptInterface
	public void showImage(String data) {
		// Requires a dot, as in a file extension, so a value such as "img" without one is ignored.
		if (data != null && !data.isEmpty() && data.contains(".")) {
			try {
				Intent intent = new Intent(controller.getContext(),
						ImageActivity.class);

				// The same cleaned URI goes in both as the intent data and, as a string, as the
				// "imagepath" extra.
				Uri uri = Uri.parse(controller.cleanResourceUrl(data));
				intent.setData(uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
						| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("imagepath", uri.toString());
				controller.getContext().startActivity(intent);
			} catch (Exception e) {
				e.fillInStackTrace();
			}

		}
	}

	/**
	 * Open the requested url in an Auxillary Activity
	 */
	@JavascriptInterface
	public void showInWebview(String url, int width, int height)

	{
		// The raw URL is logged before any cleaning.
		Log.d(ReaderContext.LOG_TAG, "showInWebview : url = " + url);

		if (url == null) {
			return;
		}

		String cleanUrl = url;
		// Repeats until no "../" is left, since one replace pass can form a new one:
		// "....//a.html" becomes "../a.html" after the first pass and "a.html" after the second.
		while (cleanUrl.contains("../")) {
			cleanUrl = cleanUrl.replace("../", "");
		}

		launchAuxiliaryWebview(cleanUrl, width, height);
	}

	/**
	 * The auxiliary activity receives the URL and the requested size as the "url", "width" and
	 * "height" extras.
	 */
	private void launchAuxiliaryWebview(String url, int width, int height) {
		Intent intent = new Intent();
		intent.setClass(controller.getContext(),
				AuxiliaryWebviewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("width", width);
		intent.putExtra("height", height);
		controller.getContext().startActivity(intent);
	}

	/**
	 * Called from java script to indicate that the user has touched a link in
	 * the webView. The basic action is to navigate to the new link . If the
	 * link is external just open it in a browser
	 * 
	 * @param linkRef
	 */
	@JavascriptInterface
	public void showLink(final String linkRef) {
		// External http/https links open in a viewer app straight away, on the calling thread, and
		// skip the controller.
		if (linkRef != null
				&& (linkRef.startsWith("http://") || linkRef
						.startsWith("https://"))) {

			// link to an external url. start an activity and return
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkRef));
			controller.getContext().startActivity(intent);
			return;
		}

		controller.runOnHandler(new Runnable() {

			@Override
			public void run() {
				// A non-empty reference is opened as book content; a null or empty one is treated
				// as a plain tap and toggles the toolbars unless search mode is on.
				if (linkRef != null && linkRef.length() != 0) {
					String url = controller.cleanResourceUrl(linkRef);
					controller.openContentUrl(url, "");
					return;
				}
				if (!controller.inSearchMode()) {
					controller.toggleToolbars();
				}
			}
		});

	}

	@JavascriptInterface
	public void showSearch(final String locationCfi) {
		// Null or empty locations are dropped before anything is posted.
		if (locationCfi == null || locationCfi.isEmpty()) {
			return;
		}
		controller.runOnHandler(new Runnable() {

			@Override
			public void run() {
				controller.openLocation(locationCfi);

			}
		});

	}

	@JavascriptInterface
	public void hitBookMark(final String url) {
		// The lookup runs on the script thread; only the dialog is moved to the UI thread, and
		// only when a bookmark was found.
		final BookMark mark = controller.findSectionBookMark(url);
		if (mark != null)
			controller.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
			controller.showBookMarkDialog(mark);
				}
			});

	}

	@JavascriptInterface
	public void onUpdateNotes(final String data) {

		controller.runOnHandler(new Runnable() {

			@Override
			public void run() {
				// Any exception from processing the note payload is caught and printed, so it does
				// not propagate out of the posted runnable.
				try {
					controller.processNoteUpdates(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@JavascriptInterface
	public void onNoSearchResults() {
		controller.showToast("No matches");
	}

	@JavascriptInterface
	public void onSearchMessage(String msg) {
		controller.showToast(msg);
	}

	@JavascriptInterface
	public void onLoadSpineItem() {
		// Reuses showProgress, so the loading indicator appears on the UI thread whenever a spine
		// item starts loading.
		showProgress();
	}

	@JavascriptInterface
	public void addCurrentSpineItemResults(String searchResults, int capacity) {
		// Search results for the current spine item pass straight to the search handler with the
		// capacity the script reports.
		controller.mSearchHandler.addCurrentSpineItemResults(searchResults,
				capacity);
	}

	@JavascriptInterface
	public void onLastSpineItemReached() {
		controller.mSearchHandler.onLastSpineItemReached();
	}

	/**
	 * Called from the Javascript when a spine item has been loaded.
	 */
	@JavascriptInterface
	public void onSpineItemLoaded(String lastRenderedSpinePageIdRef) {

		controller.onSpineItemLoaded(lastRenderedSpinePageIdRef);

	}

	/**
	 * Function that is executed when any error occurs inside Javascript. The
	 * function logs the error and shows it as a toast
	 * 
	 * @param error
	 */

	@JavascriptInterface
	public void onError(final String error) {
		// Logged under the reader tag and also shown to the user unchanged.
		Log.d(ReaderContext.LOG_TAG, "Error in Js : " + error);
		controller.showToast(error);
	}

	@JavascriptInterface
	public void setSpineItemCount(int count) {
		controller.setSpineItemCount(count);
	}

	@JavascriptInterface
	public void showProgress() {
		controller.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				controller.showLoadingProgress();
			}
		});
	}

	@JavascriptInterface
	public void hideProgress() {
		controller.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike showProgress, the hide is conditional; the controller decides whether the
				// indicator actually goes away.
				controller.hideLoadingProgressConditional();
			}
		});
	}

}
