package com.altelin.android.assetmanagement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.altelin.ignitor.StoreFragmentActivity;

/**
 * Handles buy options, Download Options and Asset Verification of the entries
 * within package files
 *
 */
public abstract class AbstractAsset {

	/**
	 * Path prefix for the store. With guid "abc" the extra becomes "/product_by_guid/abc".
	 */
	private static final String STORE_URL_EXTENSION = "/product_by_guid/";

	protected abstract String getTargetId();

	protected abstract String getBookId();

	protected abstract String getLogicalPath();

	protected abstract String getGuid();

	/**
	 * The positive button is always added. The negative button is added only when its listener is
	 * non-null. The dialog is shown inside this method.
	 */
	public void showBuyOption(Context context, int titleId, int positveOptionId,
			int negativeOptionId,
			DialogInterface.OnClickListener onPositiveButtonClickListener,
			DialogInterface.OnClickListener onNegativeButtonClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(titleId))
				.setPositiveButton(positveOptionId,
						onPositiveButtonClickListener)
				.setIcon(android.R.drawable.ic_dialog_alert);

		if (onNegativeButtonClickListener != null) {
			builder.setNegativeButton(negativeOptionId,
					onNegativeButtonClickListener).show();

		} else {
			builder.show();
		}

		builder.setCancelable(false);
	}

	/**
	 * 
	 * Prompts the user whether to start the download of the asset file or not
	 * 
	 * @param context
	 * @param message
	 * @param positveOptionId
	 * @param negativeOptionId
	 */
	public void showDownloadOption(Context context, String message,
			int positveOptionId, int negativeOptionId) {

		DialogInterface.OnClickListener onPositiveButtonClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			
			}
		};

		DialogInterface.OnClickListener onNegativeButtonClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(message).setPositiveButton(positveOptionId,
				onNegativeButtonClickListener);

		// Not cancelable, so only a button press closes this dialog.
		builder.setNegativeButton(negativeOptionId,
				onPositiveButtonClickListener)
				.setIcon(android.R.drawable.ic_dialog_alert).setCancelable(false)
				.show();

	}

	/**
	 * 
	 * 
	 * @param context
	 *            the Context to start from
	 * @param guid
	 *            the product for which store has to be shown
	 */
	public void startStoreActivity(Context context, String guid) {
		Intent intentToStartMe = new Intent(context,
				StoreFragmentActivity.class);
		// The extra's key is the literal text "STORE_URL_EXTENSION", and the receiving activity
		// has to read that exact key.
		intentToStartMe
				.putExtra("STORE_URL_EXTENSION", STORE_URL_EXTENSION + guid);
		context.startActivity(intentToStartMe);
	}

	/**
	 * The ids come from the subclass. The final flag is always true here.
	 */
	public void fetchDownloadUrl() {
		AssetManager
				.getInstance()
				.fetchDownloadUrl(
						new AssetManager.AssetInfo(getTargetId(),
								getBookId(), getLogicalPath(), getGuid(), true));

	}

	/**
	 * One dialog per asset, created with the context of the first call and reused afterwards.
	 */
	private ProgressDialog pDial;

	/**
	 * Repeated calls only replace the message of a dialog already on screen.
	 */
	public void showProgressDailog(final Context context,String message) {


		if (pDial == null)
			pDial = new ProgressDialog(context);

		pDial.setMessage(message);

		if (pDial != null && !pDial.isShowing())
			pDial.show();
	}
	
	/**
	 * Does nothing when no dialog exists or it is hidden. The instance is kept for the next show.
	 */
	public void removeProgressDialog(){
		if (pDial != null && pDial.isShowing())
			pDial.dismiss();
	}

	/**
	 * return true if file already exist in local otherwise false
	 */
	public abstract boolean isDownloaded();

	/**
	 * return true if file access is allowed
	 */
	public abstract boolean isAccessible();
}
