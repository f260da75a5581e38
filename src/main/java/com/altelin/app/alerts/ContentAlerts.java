/*
 * An inbox screen lists the current user's messages from the message provider and shows a
 * Download, View or in-progress marker on each row, chosen from the message state and its first
 * asset's file name. Download requests become rows in the download provider, and the message is
 * then marked IN_DOWNLOAD_QUEUE. A ContentObserver on that provider copies finished download
 * statuses back into the message states and re-queries the list. View actions broadcast a
 * launch-file intent; assessments first check for earlier attempts, and centre-report PDFs ask for
 * a password before acknowledgement. Background threads do the provider work and post UI changes
 * through runOnUiThread, sharing the cursor, userid and dialog fields.
 */
package com.altelin.app.alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.inbox.utils.Utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ContentAlerts extends ListActivity {
	/**
	 * Action of the broadcast that asks another component to open a file; every view path sends it
	 * with the file path or URI in the CONTENT_ID extra.
	 */
	private static final String ALTELIN_INTENT_ACTION_LAUNCHFILE = "com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE";
	/**
	 * Message state codes: setMessageReadAndAcknowledged only moves a message from "0" to "3", the
	 * ViewBinder bolds rows still in "0", and validateReport skips messages already in "3".
	 */
	private static final String IS_UNREAD = "0";
	private static final String IS_ACKNOWLEDGED = "3";

	protected Context context;
	protected int userid;
	public static final String MSG_STR_EXTRACTING = "EXTRACTING";
	/**
	 * Passed as the location of each AcknowledgementEntry; no code in this class reassigns it.
	 */
	protected String mContentLocation = "";
	protected static final String TAG = "Inbox";

	/**
	 * Current message query. setCursorQuery replaces it, reQuery and setCursorQueryUI re-run it on
	 * the UI thread, and onDestroy closes it.
	 */
	private Cursor cursor = null;

	/**
	 * Toggled by the hide button. Only correctInbox reads it, to choose its selection;
	 * setCursorQuery's selection does not depend on it.
	 */
	private boolean showHidden = false;

	protected Button mSyncButton;
	protected Button mHideButton;

	private SimpleCursorAdapter mAdapter = null;

	private ContentObserver observer;

	/**
	 * Shown by ViewAssessments while it looks up earlier test attempts, and dismissed in its
	 * onPostExecute.
	 */
	private ProgressDialog pDialog;

	/**
	 * Read once in onCreate. When true, an assessment row whose state matches none of the known
	 * states starts its download as soon as it is bound.
	 */
	private boolean IS_AUTO_DOWNLOAD = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_layout);
		context = this;
		mSyncButton = (Button) findViewById(R.id.sync_messages);
		mHideButton = (Button) findViewById(R.id.hide_messages);

		// Fetched before correctInbox and updateMessagesDB, because their threads put userid into
		// their selection arguments.
		userid = DeviceUtils.getUserID(context,"content alerts 3");

		// Run first so that messages left IN_DOWNLOAD_QUEUE with no active download row are reset
		// before the list shows them.
		correctInbox();

		updateMessagesDB();

		pDialog = new ProgressDialog(ContentAlerts.this);
		pDialog.setCancelable(true);
		pDialog.setMessage("Please wait ....");

		// Both columns go through the ViewBinder below, which picks the formatting by column index
		// rather than by these names.
		final String[] columnsToBind = new String[] { "subject", "created_at" };
		final int[] layoutIdsToBind = new int[] { R.id.field_I, R.id.field_II };

		// Formats the bound created_at, for example 14:05 03 Mar.
		final SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm dd MMM");

		// A missing setting gives false, as equalsIgnoreCase on null returns false.
		IS_AUTO_DOWNLOAD = "true".equalsIgnoreCase(DeviceUtils.getValue(context,"auto_download"));

		// The cursor is still null here; setCursorQuery later swaps in the real one with
		// changeCursor.
		mAdapter = new SimpleCursorAdapter(this,
				R.layout.content_task_entry, cursor, columnsToBind,
				layoutIdsToBind) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Passing null instead of convertView inflates a fresh row each time, so
				// visibilities and listeners set for an earlier row are never carried over.
				final View view = super.getView(position, null, parent);

				// Even and odd rows get different selector drawables; CustomMessageDialog.dismiss
				// repaints by the same parity.
				if (position % 2 == 0) {
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_alter));
				} else {
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector));
				}
				final ImageView downloadFileImage = (ImageView) view
						.findViewById(R.id.download_file_icon);

				final TextView mDownloadingImageTextView = (TextView) view
						.findViewById(R.id.downloading_icon);

				final Button mDownloadButton = (Button) view
						.findViewById(R.id.entry_download);
				final Button mViewButton = (Button) view
						.findViewById(R.id.entry_view);

					// The adapter's item is its cursor moved to this row, so the entry reflects
					// that row's columns.
					final MessageEntry entry = getMessageFromCursor((Cursor) this
							.getItem(position));

					// Centre reports and attendance share one icon, mock tests and assessments
					// share another, and any other type falls back to the content icon.
					if (entry.message_type.equalsIgnoreCase("centerreport")) {
						downloadFileImage
								.setImageResource(R.drawable.attendance);
					} else if (entry.message_type.equalsIgnoreCase("attendance")) {
						downloadFileImage
								.setImageResource(R.drawable.attendance);
					} else if (entry.message_type.equalsIgnoreCase("content")) {
						downloadFileImage
								.setImageResource(R.drawable.content_icon);
					} else if (entry.message_type.equalsIgnoreCase("mocktest")) {
						downloadFileImage
								.setImageResource(R.drawable.test);
					} else if (entry.message_type.equalsIgnoreCase("assessment")) {
						downloadFileImage
								.setImageResource(R.drawable.test);
					} else {
						downloadFileImage
								.setImageResource(R.drawable.content_icon);
					}

					// Without assets none of the branches below run, so the row keeps the
					// visibilities its layout declares.
					boolean hasAssets = entry.hasAssets();

					if (hasAssets) {

						// endsWith accepts any state that ends in "downloaded". Non-viewable
						// files, such as .csv, end with neither button shown.
						if (entry.state.endsWith("downloaded")) {
							mDownloadButton.setVisibility(View.GONE);
							mDownloadingImageTextView.setVisibility(View.GONE);
							boolean viewable = isViewable(entry);

							Log.e("viewable", "viewable " + viewable);
							
							if (viewable) {

								// A zip whose body carries a "$:" URI is checked through the
								// physical-content provider; any other file is looked up on disk
								// by its download path.
								boolean contentUriPresent = hasContentUri(entry);
								Log.e("viewable", "hasContentUri " + contentUriPresent);

								if(contentUriPresent) {
									boolean physicalFilePresent = isPhysicalFilePresent(getFirstUri(entry));
									Log.e("viewable", "physicalFilePresent " + physicalFilePresent);
									if (physicalFilePresent) {
										mViewButton.setVisibility(View.VISIBLE);
									} else {
										mDownloadButton.setVisibility(View.VISIBLE);
									}

								} else {
									// Same layout as the download directory in createDownload. For
									// example, user 7, message 42 and content file a.pdf give
									// /data/data/<package>/content/7/downloads/42/a.pdf.
									String path = "/data/data/"
											+ context.getPackageName()
											+ (entry.message_type.equalsIgnoreCase("assessment") ? "/assesments/" : "/content/") + userid
											+ "/downloads/"
											+ entry.message_id + File.separator
											+ entry.assets[0].attachment_file_name;

									boolean exists = new File(path).exists();

									Log.e("viewable", "exists " + exists);

									if (exists) {
										mViewButton.setVisibility(View.VISIBLE);
									} else {
										mDownloadButton.setVisibility(View.VISIBLE);
									}

                                }

							}

						} else if ("IN_DOWNLOAD_QUEUE"
								.equalsIgnoreCase(entry.state)) {
							mViewButton.setVisibility(View.GONE);
							mDownloadButton.setVisibility(View.GONE);
							mDownloadingImageTextView.setVisibility(View.VISIBLE);
						} else if ("error".equalsIgnoreCase(entry.state)) {
							mViewButton.setVisibility(View.GONE);
							mDownloadButton.setVisibility(View.GONE);
							mDownloadingImageTextView.setVisibility(View.VISIBLE);
							mDownloadingImageTextView.setText("Error");
						} else if ("chip error".equalsIgnoreCase(entry.state)) {
							mViewButton.setVisibility(View.GONE);
							mDownloadButton.setVisibility(View.VISIBLE);
							mDownloadingImageTextView.setVisibility(View.GONE);
						} else if ("corrupted".equalsIgnoreCase(entry.state)) {
							mViewButton.setVisibility(View.GONE);
							mDownloadButton.setVisibility(View.GONE);
							mDownloadingImageTextView.setVisibility(View.VISIBLE);
							mDownloadingImageTextView.setText("Error");
						} else if(IS_AUTO_DOWNLOAD && entry.message_type.equalsIgnoreCase("assessment")) {

							try {
								new Thread() {
									public void run() {
										createDownload(entry);
									}
								}.start();

								mViewButton.setVisibility(View.GONE);
								mDownloadButton.setVisibility(View.GONE);
								mDownloadingImageTextView.setVisibility(View.VISIBLE);
							}catch(Exception ex){
								ex.printStackTrace();

								mDownloadingImageTextView.setVisibility(View.GONE);
								mViewButton.setVisibility(View.GONE);
								mDownloadButton.setVisibility(View.VISIBLE);
							}

						} else {
							mDownloadingImageTextView.setVisibility(View.GONE);
							mViewButton.setVisibility(View.GONE);
							mDownloadButton.setVisibility(View.VISIBLE);
						}

					}

					// The tapped button is made unclickable to stop repeat taps. A later rebind
					// inflates a fresh, clickable button.
					mDownloadButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							v.setClickable(false);

							if(entry.state.equalsIgnoreCase("chip error")) {
								toast("The previous download attempt of this file failed. Re-attempting download");
							}

							// createDownload does provider I/O, so it runs off the UI thread.
							new Thread() {
								public void run() {
									createDownload(entry);

								}
							}.start();
						}
					});

					// A body carrying a content URI launches by URI, otherwise by file path.
					// Either way the message is then acknowledged; both view methods request a new
					// download when the file is missing.
					mViewButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									if(hasContentUri(entry)) {
										viewDownloadedFile(getFirstUri(entry),entry);
									}else {
										viewDownloadedFile(entry);
									}

									setMessageReadAndAcknowledged(entry);
								}
							}).start();
						}
					});



				// A long press on View offers to download the message again after a confirmation.
				mViewButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						redownloadMessage(entry);
						return true;
					}
				});

				return view;
			}
		};

		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {

				// The binder treats index 7 as the status and indexes 3 and 9 as the two bound
				// columns, so these numbers must match the order of MessageEntry.PROJECTION.
				final String statusString = cursor.getString(7);
				final TextView tv = (TextView) view;

				if (columnIndex == 3) {
					tv.setText(cursor.getString(columnIndex).trim());
				} else if (columnIndex == 9) {
					// SQLITE3 stores unixtime in seconds. Java uses milli-seconds
					long unixtime = cursor.getLong(columnIndex);
					// For example, 1700000000 seconds becomes 1700000000000 milliseconds.
					Date commDate = new Date(unixtime*1000L);
					tv.setText(sdfDate.format(commDate));
				}

				if (IS_UNREAD.equalsIgnoreCase(statusString)) {
					tv.setTypeface(null, Typeface.BOLD);
				} else {
					tv.setTypeface(null, Typeface.NORMAL);
				}

				// Returning true tells the adapter that this view is already bound, so its default
				// text binding does not overwrite the formatting.
				return true;
			}
		});

		// The query runs off the UI thread; setListAdapter touches views, so it is posted back to
		// the UI thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				setCursorQuery();



				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						setListAdapter(mAdapter);
					}
				});

			}
		}).start();

		// The Handler is made on the UI thread, so onChange runs there. It only starts
		// updateMessagesDB's thread, which ends by posting reQuery.
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				updateMessagesDB();
			}
		};

		// With notifyForDescendants true, a change to any URI under the download content URI
		// triggers the observer.
		getApplicationContext().getContentResolver().registerContentObserver(
				DownloadEntry.CONTENT_URI, true, observer);

		// The button is disabled for one second by the timer. onFinish restores it whether or not
		// any sync has happened, because syncMessages only sends broadcasts.
		mSyncButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSyncButton.setText("Syncing ...");
				mSyncButton.setEnabled(false);
				mSyncButton.refreshDrawableState();

				new CountDownTimer(1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
					}

					@Override
					public void onFinish() {
						mSyncButton.setText("Sync Messages");
						mSyncButton.setEnabled(true);
						mSyncButton.refreshDrawableState();
					}
				}.start();
				syncMessages();
			}
		});

		// Flips showHidden and its label, then rebuilds the list query on the UI thread.
		mHideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!showHidden) {
					showHidden = true;
					mHideButton.setText("Un-Hide");
				} else {
					showHidden = false;
					mHideButton.setText("Hide");
				}
				setCursorQueryUI();

			}
		});

		// A sync is requested each time the screen is created.
		syncMessages();
	}

	@Override
	protected void onDestroy() {
		// Closing the cursor and unregistering the observer stops further provider callbacks from
		// reaching the destroyed activity.
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		getApplicationContext().getContentResolver().unregisterContentObserver(observer);

		super.onDestroy();
	}

	/**
	 * Both the new query and the requery run on the UI thread, because changeCursor and requery
	 * notify the adapter.
	 */
	protected void setCursorQueryUI() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setCursorQuery();
				if(cursor != null && !cursor.isClosed())
					cursor.requery();

			}
		});

	}
	
	/**
	 * Launches a message's first asset by its on-disk path. It is called from a worker thread, so
	 * the re-download in the missing-file case also runs there.
	 */
	private void viewDownloadedFile(MessageEntry entry) {

		String path = "/data/data/"
				+ context.getPackageName() + (entry.message_type.equalsIgnoreCase("assessment") ? "/assesments/" : "/content/") + userid
				+ "/downloads/"
				+ entry.message_id + File.separator
				+ entry.assets[0].attachment_file_name;
		
		File file = new File(path);
		
		if(!file.exists()) {
			toast("Content unavailable - Requesting re-download");
			createDownload(entry);
			return;
		}

		final Intent playIntent = new Intent();
		playIntent.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
		// IS_PHYSICAL_PATH tells the receiver that CONTENT_ID holds a file path, not a content
		// URI.
		playIntent.putExtra("IS_PHYSICAL_PATH", true);
		playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		playIntent.putExtra("CONTENT_ID", path);

		playIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(playIntent);

		boolean isReport = entry.message_type.equalsIgnoreCase("centerreport");

		// Only a centre report delivered as a PDF asks for the acknowledgement password after
		// launch.
		if (path.endsWith(".pdf") && isReport) {
			// This runs on a worker thread, and the password dialog must be made on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					validateReport(entry);
				}
			});
		}
	}
	
	/**
	 * Can be called from any thread, because the Toast is always made on the UI thread.
	 */
	private void toast(final String toastText) {
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The body is split on the literal "$:" marker, for example "Read this$:uriA$:uriB" gives
	 * uriA. A body without the marker gives null.
	 */
	private String getFirstUri(MessageEntry entry) {
		String body = entry.body;
		String[] split = body.split("[$][:]");
		if(split != null && split.length > 1)
			return split[1];
		return null;
	}

	/**
	 * Lists the user's messages newest first, leaving out state "4" and the four control-type
	 * message kinds. On an exception the previous cursor stays in place.
	 */
	private void setCursorQuery() {
		try {

			String selection = null;
			String[] selectionArgs = null;

			selectionArgs = new String[] {
					"4",
					"Control Message",
					"Timetable","Micro Scheduler",
					"Content Update",
					userid + "" };
			selection = "state<>? and message_type<>? and message_type<>? and message_type<>? and message_type<>? and recipient_id=?";


			cursor = getContentResolver().query(MessageEntry.CONTENT_URI,
					MessageEntry.PROJECTION, selection, selectionArgs,
					"created_at desc");
			// A null result leaves the adapter on its previous cursor.
			if(cursor == null)
				return;
			cursor.moveToFirst();
			// The activity owns the cursor's lifecycle. The cursor the adapter held before leaves
			// its care first, as changeCursor closes it.
			startManagingCursor(cursor);

			// On the first call, from onCreate's thread, mAdapter already exists, so the new
			// cursor is handed over at once.
			if (mAdapter != null) {
				stopManagingCursor(mAdapter.getCursor());
				mAdapter.changeCursor(cursor);
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * requery notifies the adapter's observers, so it is posted to the UI thread; a closed cursor
	 * is skipped.
	 */
	protected void reQuery() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (cursor != null && !cursor.isClosed()) {
					cursor.requery();
				}
			}
		});
	}

	/**
	 * Confirms with the user and then requests the download again on a worker thread, telling them
	 * when the last attempt ended in chip error.
	 */
	public void redownloadMessage(final MessageEntry entry){

		try {
			AlertDialog alert = new AlertDialog.Builder(this)
					.setTitle("Redownload message ")
					.setMessage("Are you sure you want to Redownload message ")
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {

									if(entry.state.equalsIgnoreCase("chip error")) {
										toast("The previous download attempt of this file failed. Re-attempting download");
									}

									new Thread() {
										public void run() {
											createDownload(entry);

										}
									}.start();

								}
							}).setNegativeButton("NO",new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();

								}
							}).setCancelable(true).create();

			alert.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies each finished download status into its message. For example, a download row with
	 * request_id 42 and status error sets message 42 to error, unless that message is already
	 * downloaded. It then posts a requery.
	 */
	private void updateMessagesDB() {
		new Thread(new Runnable() {

			public void run() {

				String[] projection = new String[]{"request_id",
						"status"};
				Cursor downloadedCursor = null;
				try {
					// Only the four terminal statuses are copied; active downloads are handled by
					// correctInbox.
					downloadedCursor = getContentResolver().query(DownloadEntry.CONTENT_URI, projection, "user_id=? and ( status=? or status=? or status=? or status=? )",
							new String[]{userid + "", "downloaded", "error", "corrupted", "chip error"},null);
					if (downloadedCursor != null && downloadedCursor.moveToFirst()) {
						if (downloadedCursor.getCount() > 0) {
							while (!downloadedCursor.isAfterLast()) {
								try {
									String id = downloadedCursor.getString(0);
									String state = downloadedCursor.getString(1);

									ContentValues values = new ContentValues();
									values.put("state", state);
									getContentResolver().update(
											MessageEntry.CONTENT_URI, values,
											"message_id=? and state<>? and recipient_id=?",
											new String[]{id,
													"downloaded",
													userid + ""});

									downloadedCursor.moveToNext();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					if (downloadedCursor != null) {
						downloadedCursor.close();
					}

					// Posts the requery so the list reflects the new states.
					reQuery();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (downloadedCursor != null) {
						downloadedCursor.close();
					}
				}
			}
		}).start();
	}

	/**
	 * Resets stale queue markers. Messages in IN_DOWNLOAD_QUEUE with no download row still in
	 * start_download or execution get an empty state, so their rows show Download again. For
	 * example, queued message 42 with no active row for 42 is reset.
	 */
	void correctInbox() {

		new Thread(new Runnable() {

			public void run() {

				String[] projection = new String[]{"request_id",
						"status"};
				Cursor downloadedCursor = null;

				// Used as a set of request_ids that still have an active download.
				HashMap<String, String> downloadIds = new HashMap<String, String>();

				try {
					downloadedCursor = getContentResolver().query(DownloadEntry.CONTENT_URI, projection, "user_id=? and ( status=? or status=? )",
							new String[]{userid + "", "start_download", "execution"},null);

					if (downloadedCursor != null && downloadedCursor.moveToFirst()) {
						if (downloadedCursor.getCount() > 0) {

							while (!downloadedCursor.isAfterLast()) {
								try {
									final String id = downloadedCursor
											.getString(0);
									downloadedCursor.moveToNext();
									downloadIds.put(id, id);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (downloadedCursor != null) {
						downloadedCursor.close();
					}
				}

				ArrayList<String> toBeResetEntries = new ArrayList<String>();
				Cursor messageCursor = null;
				try {
					String selection = null;
					String[] selectionArgs = null;

					// With showHidden set, the selection adds a pattern condition on state;
					// otherwise it takes every queued message of the user.
					if (showHidden) {
						selectionArgs = new String[] {
								"4",
								"Control Message",
								"Timetable", "Micro Scheduler", "Content Update",
								userid + "",
								"IN_DOWNLOAD_QUEUE" };
						selection = "state<>? and message_type<>? and message_type<>? and message_type<>? and message_type<>? and recipient_id=? and state=?"
								+ " and state like \".%\"";

					} else {
						selectionArgs = new String[] {
								"4",
								"Control Message",
								"Timetable","Micro Scheduler",
								"Content Update",
								userid + "", "IN_DOWNLOAD_QUEUE" };
						selection = "state<>? and message_type<>? and message_type<>? and message_type<>? and message_type<>? and recipient_id=? and state=?";


					}

					messageCursor = getContentResolver().query(
							MessageEntry.CONTENT_URI, new String[] {
									"message_id" }, selection,
							selectionArgs, "created_at desc");

					if (messageCursor != null
							&& messageCursor.moveToFirst()) {
						if (messageCursor.getCount() > 0) {

							while (!messageCursor.isAfterLast()) {
								try {
									final String id = messageCursor
											.getString(0);
									messageCursor.moveToNext();
									// Only queued messages without an active download row are
									// collected for reset.
									if (downloadIds.get(id) == null) {
										toBeResetEntries.add(id);
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (messageCursor != null) {
						messageCursor.close();
					}
				}

				// The update checks again for IN_DOWNLOAD_QUEUE, so a message whose state changed
				// after the query is left alone.
				for (String id : toBeResetEntries) {
					try {

						ContentValues values = new ContentValues();
						values.put("state", "");
						getContentResolver().update(
								MessageEntry.CONTENT_URI,
								values,

								"message_id=? and state=? and recipient_id=?",
								new String[] {
										id,
										"IN_DOWNLOAD_QUEUE",
										userid + "" });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * True only when the first asset is a .zip and the body contains the "$:" marker. An
	 * exception, such as a null asset list or file name, gives false.
	 */
	private boolean hasContentUri(MessageEntry entry) {

		try {
			if (entry.hasAssets() && entry.assets.length >= 1) {
				String fileName = entry.assets[0].attachment_file_name;
				Log.e("viewable", "has asset " + fileName);
				Log.e("viewable", "has asset " + entry.body);
				if ( fileName.endsWith(".zip")) {
					String[] split = entry.body.split("[$][:]");
					return split.length > 1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Decides whether a downloaded message can be opened. A .csv never can, a .zip only when its
	 * body carries a content URI, and any other file name always can. Without assets it returns
	 * false; for example, notes.zip with no marker in the body hides both buttons in getView.
	 */
	private boolean isViewable(MessageEntry entry) {

		try {
			boolean hasAsset = entry.hasAssets() && entry.assets.length >= 1 ;

			Log.e("viewable", "has asset " + hasAsset);

			if (hasAsset) {
				String fileName = entry.assets[0].attachment_file_name;
				Log.e("viewable", "has asset " + fileName);
				
				if(fileName.endsWith(".csv")){
					return false;
				}
				if(fileName.endsWith(".zip")){
					boolean zipHasContent = hasContentUri(entry);
					Log.e("viewable", "has asset " + zipHasContent);
					return  zipHasContent;
				}

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds one download row per asset with status start_download, upserts it into the download
	 * provider, and, when it is stored, marks the message IN_DOWNLOAD_QUEUE. The download
	 * directory and extract directory depend on the message type.
	 */
	private void createDownload(MessageEntry entry) {

		AssestEntry[] assets = entry.assets;
		// One timestamp serves as both time fields of every asset row in this request.
		long modifiedTime = Calendar.getInstance().getTimeInMillis();

		// Any unread message but a centre report (acknowledged after the password check in
		// validateReport) is acknowledged once a download is requested, whether or not the assets
		// are saved. This comes first, as the loop replaces the unread state.
		if (!entry.message_type.equalsIgnoreCase("centerreport"))
			setMessageReadAndAcknowledged(entry);

		for (AssestEntry assetEntry : assets) {
			boolean savedInProvider = false;

			try {
				String extrasJson = null;

				if (assetEntry.extras != null) {
					extrasJson = assetEntry.extras.toJson();
				}

				DownloadEntry downloadRow = null;

				// Assessments replace the asset's extras with create_timestamp and download under
				// the assessment tree.
				if(entry.message_type.equalsIgnoreCase("assessment")) {
					JSONObject imageJsonObj = new JSONObject();
					imageJsonObj.put("create_timestamp",true);
					downloadRow  = new DownloadEntry(0,
							entry.message_id, assetEntry.attachment_file_name,
							assetEntry.attachment_content_type,
							assetEntry.attachment_file_size, modifiedTime,
							modifiedTime, assetEntry.src,
							assetEntry.mime_type, imageJsonObj.toString() ,
							"start_download", userid + "", null,
							0, 0, null,"/data/data/" + context.getPackageName() + "/assesments/" + userid
							+ "/downloads/" + entry.message_id + "/",0);

					downloadRow.extract_des_dir = "/data/data/"
							+ context.getPackageName() + "/assesments/" +userid;

				}else { //Everything else other than assessments
					downloadRow  = new DownloadEntry(0,
							entry.message_id, assetEntry.attachment_file_name,
							assetEntry.attachment_content_type,
							assetEntry.attachment_file_size, modifiedTime,
							modifiedTime, assetEntry.src,
							assetEntry.mime_type, extrasJson,
							"start_download", userid + "", null,
							0, 0, null,"/data/data/" + context.getPackageName() + "/content/" + userid
							+ "/downloads/" + entry.message_id + "/",0);

					// Content gets create_timestamp extras and Content Update gets content_update
					// extras; both also get an extract directory. Other types keep the asset's own
					// extras and no extract directory.
					if (entry.message_type.equalsIgnoreCase("content")
							|| entry.message_type.equalsIgnoreCase("Content Update")) {
						if(entry.message_type.equalsIgnoreCase("content")) {
							JSONObject imageJsonObj = new JSONObject();
							imageJsonObj.put("create_timestamp",true);
							downloadRow.extras = imageJsonObj.toString();
						}else{

							JSONObject contentUpdateJsonObj = new JSONObject();
							contentUpdateJsonObj.put("content_update",true);
							downloadRow.extras = contentUpdateJsonObj.toString();
						}
						downloadRow.extract_des_dir = "/data/data/"
								+ context.getPackageName() + "/content/" + userid;

					}
				}
				int rowsAffected = 0;
				ContentValues vlaues = downloadRow.getVlaues();
				// All assets of one message share request_id = message_id. The update is tried
				// first, on the row of the same file, and a row is inserted only when nothing
				// matched, so each asset keeps a row of its own.
				try {
					rowsAffected = getContentResolver().update(
							DownloadEntry.CONTENT_URI, vlaues,
							"request_id=? and user_id=? and download_file_name=?",
							new String[] { entry.message_id, userid + "", assetEntry.attachment_file_name });
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// A row is inserted only when the update matched none; a null insert result
					// leaves savedInProvider false.
					if (rowsAffected == 0) {

						Uri updatedRow = getContentResolver().insert(
								DownloadEntry.CONTENT_URI, vlaues);

						if (updatedRow != null) {
							savedInProvider = true;
						}
					} else {
						savedInProvider = true;
					}

					// Shown once for each asset that reaches this point, whether or not it was
					// stored.
					toast("Requesting download");

				} catch (Exception e) {
					e.printStackTrace();
					savedInProvider = false;
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failure while building the row skips the state update for this asset.
				continue;
			}

			try {
				// The in-memory entry is set to IN_DOWNLOAD_QUEUE in every case, but the provider
				// is updated only when this asset's download row was stored.
				entry.setState("IN_DOWNLOAD_QUEUE");
				if (savedInProvider) {
					getContentResolver().update(
							MessageEntry.CONTENT_URI,
							entry.getValues(context, userid + ""),
							"message_id=? and recipient_id=?",
							new String[] { entry.message_id, userid + "" });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Launches content by its logical URI after the physical-content provider confirms a file or
	 * URL for it; otherwise it requests a new download. Assessments go through ViewAssessments,
	 * which must start on the UI thread because its onPreExecute shows the progress dialog.
	 */
	private void viewDownloadedFile(final String contentId, final MessageEntry entry) {

		if(contentId == null)
			Toast.makeText(context, "Sorry, unable to launch content", Toast.LENGTH_SHORT).show();

		boolean physicalFilePresent = isPhysicalFilePresent(contentId);

		if(!physicalFilePresent) {
			toast("Content unavailable - Requesting re-download");
			createDownload(entry);
			return;
		}
		if(entry.getMessage_type().equalsIgnoreCase("assessment")){
			Log.e(TAG,"2.Viewing Assessment");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new ViewAssessments().execute(new String[]{contentId});
				}
			});


		}else {
			final Intent playIntent = new Intent();
			playIntent.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);

			// Homework content gets its own display label on the launch intent.
			if (isHomeWork(contentId))
				playIntent
						.putExtra("DISPLAY_LABEL", "Do Homework");

			playIntent.putExtra("CONTENT_ID", contentId);

			playIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(playIntent);

			boolean isReport = entry.message_type.equalsIgnoreCase("centerreport");

			if (contentId.endsWith(".pdf") && isReport) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						validateReport(entry);
					}
				});
			}
		}

	}

	/**
	 * Looks up the newest non-paused test result for the URI before launching. With no earlier
	 * result it launches at once; otherwise it offers to review the previous attempt or retake the
	 * test.
	 */
	class ViewAssessments extends AsyncTask<String,Void,Long> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask orders the two, so the value
		 * is visible there.
		 */
		private String fileLogicalId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();//start progress
			pDialog.show();
		}
		@Override
		protected Long doInBackground(String... params) {
			Cursor cur = null;
			fileLogicalId = params[0];
			try {

				cur = getContentResolver().query(TestResultEntry.CONTENT_URI,
						TestResultEntry.PROJECTION_ALL,
						"uri=? AND edit <> ?",
						new String[]{params[0],"Paused"},
						"last_modified DESC");
				if(cur == null || cur.getCount() == 0){
					Log.e(TAG,"Test first time attempting");
					// -1 is the no-earlier-attempt marker, and onPostExecute checks for it.
					return -1l;
				}

				cur.moveToFirst();
				return cur.getLong(cur.getColumnIndex("last_modified"));

			}catch(Exception ex){
				ex.printStackTrace();
			}
			finally{
				if(cur != null){
					cur.close();
				}

			}
			return -1l;
		}

		@Override
		protected void onPostExecute(final Long lastAttemptedTime) {
			super.onPostExecute(lastAttemptedTime);//stop the progress
			pDialog.dismiss();

			final Intent playIntent = new Intent();
			playIntent.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);

			if (isHomeWork(fileLogicalId))
				playIntent
						.putExtra("DISPLAY_LABEL", "Do Homework");

			playIntent.putExtra("CONTENT_ID", fileLogicalId);
			playIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

			// A review launch adds LAUNCH_EXPLANATIONS and the attempt time; a retake sends the
			// plain intent.
			if(lastAttemptedTime != -1){
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
				builder.setTitle("Retake this Test?")
						.setMessage("You have attempted this test previously!")
						.setPositiveButton("Review Previous Attempt", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Log.e(TAG,"Launching review for test last attempted at " + String.valueOf(lastAttemptedTime));
								playIntent.putExtra("LAUNCH_EXPLANATIONS",true);
								playIntent.putExtra("LAST_MODIFIED",lastAttemptedTime);
								sendBroadcast(playIntent);
							}
						})
						.setNegativeButton("Retake the Test", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								Log.e(TAG,"Retaking test");
								sendBroadcast(playIntent);
							}
						});
				AlertDialog alert = builder.setCancelable(true).create();
				alert.show();
			}else{
				sendBroadcast(playIntent);
			}
		}
	}

	/**
	 * A URI containing /Curriculum/HomeWork is homework without a lookup. Otherwise the logical
	 * entry counts as homework when its class is home-work or its extras' container_type is
	 * homework. No row, or a failed query, gives false.
	 */
	boolean isHomeWork(String contentId) {
		if(contentId.contains("/Curriculum/HomeWork"))
			return true;
		
		Cursor cursor = null;
		boolean isHomeWork = false;
		try {

			String[] projection = new String[] { "uri",
					"class", "name", "extras"};
			cursor = getContentResolver().query(ContentLogicalEntry.CONTENT_URI,
					projection, "uri=?", new String[]{contentId}, null);

			if (cursor == null) {
				return false;
			}

			cursor.moveToFirst();

			// An empty result returns false before any column is read.
			if(cursor.getCount() <= 0)
				return false;

			// Missing or unparsable extras leave isHomeWork false, and the class column then
			// decides.
			try {
				String extras = cursor.getString(3);

				JSONObject extrasJsonObj = new JSONObject(extras);

				String containerType = extrasJsonObj.getString("container_type");

				isHomeWork = containerType.equalsIgnoreCase("homework");

			}catch (Exception ex) {}

			String className = cursor.getString(1);
			if(className == null)
				return isHomeWork;

			if (className.equalsIgnoreCase("home-work")) {
				return true;
			} else {
				return isHomeWork;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}

		}

		return isHomeWork;
	}

	/**
	 * Reads the stored path, column 2, for the URI. It returns true when that file exists, or when
	 * the path parses as a URL, for example an http address, even if nothing is on disk. No row,
	 * or an exception, gives false.
	 */
	private boolean isPhysicalFilePresent(final String contentId) {
		try {
			
			Cursor cursor = context.getContentResolver().query(ContentPhysicalEntry.DYNAMIC_CONTENT_URI, ContentPhysicalEntry.PROJECTION, "uri=?", new String[]{contentId}, null);
			if (cursor == null) {
				return false;
			}
			try {
				if (cursor.moveToFirst()) {
					String path = cursor.getString(2);
					
					File physicalFile = new File(path);
					
					if(physicalFile.exists())
						return true;
					
					try{
						URL url = new URL(path);
						return true;
						
					}catch(MalformedURLException malFormed){
						malFormed.printStackTrace();
					}
				} else {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	

	

	protected MessageEntry getMessageFromCursor(Cursor cursor) {
		return Utils.getMessageFromCursor(cursor, context, userid);
	}

	/**
	 * Opens a popup with the message body next to the tapped row and, for non-report messages,
	 * acknowledges the message.
	 */
	@Override
	protected void onListItemClick(final ListView l, View v, final int position,
			long id) {
		super.onListItemClick(l, v, position, id);
		try {
			Cursor cursor = (Cursor) l.getItemAtPosition(position);
			MessageEntry currentMessageEntry = getMessageFromCursor(cursor);

			CustomMessageDialog dialog = null;
			int listViewFirstItem = l.getFirstVisiblePosition();

			int[] screenLocation = new int[2];
			// getChildAt counts only visible children, so the list position is made relative. For
			// example, position 12 with the first visible item at 10 gives child 2.
			int relativePos = position-listViewFirstItem;
			l.getChildAt(relativePos).getLocationOnScreen(
					screenLocation);
			// Rows in the top 240 pixels get a popup below them; lower rows get one above them.
			if (screenLocation[1] <= 240) {
				dialog = new CustomMessageDialog(context,
						R.style.Theme_Transparent_Bottom,position,relativePos);
			} else {
				dialog = new CustomMessageDialog(context, R.style.Theme_Transparent_Top,position,relativePos);
			}

			dialog.setCanceledOnTouchOutside(true);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout layout1 = (LinearLayout) inflater.inflate(
					R.layout.message_dialog_layout, null);
			dialog.setContentView(layout1);

			TextView bodyTextView = (TextView) layout1
					.findViewById(R.id.message_dialog_layout_textview);

			bodyTextView.setMovementMethod(LinkMovementMethod.getInstance());

			final String orgBody = currentMessageEntry.getBody();

			HashMap<String,ArrayList<String>> tokenizedBody = tokenizeBody(orgBody);

			final ListView navigationListView = (ListView) dialog
					.findViewById(R.id.content_uris);

			// tokenizeBody returns null only when it throws, such as on a null body, so the raw
			// body is shown instead.
			if(tokenizedBody == null) {
				bodyTextView.setText("" + orgBody);
			}else{
				// The map holds exactly one key, the text before the first marker, which serves as
				// the heading.
				Iterator<String> iterator = tokenizedBody.keySet().iterator();
				String heading = iterator.next();
				bodyTextView.setText("" + heading);

				final ArrayList<String> uris = tokenizedBody.get(heading);



				if(uris != null && uris.size() > 0) {
					navigationListView.setVisibility(View.VISIBLE);
				}

				// Labels each URI from its "/" parts. For example, a/b/Content/x/y/z splits into
				// five parts with y/z last, giving "Hit Books : y -> z".
				navigationListView.setAdapter(new ArrayAdapter<String>(context,R.layout.content_uri_entry,uris){

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View view = super.getView(position, null, parent);

						String uri = getItem(position);

						String[] split = uri.split("/",5);

						TextView txtView = (TextView) view.findViewById(R.id.uri_text);

						String str = split[2];
						str = (str.startsWith("Content")) ? "Hit Books" : str;
						str = (str.startsWith("Assessment")) ? "Crack the test": str;

						str += " : " + split[split.length - 1].replaceAll("/", " -> ");

						txtView.setText(str);

						return view;
					}
				});

				// URI entries open content only when the message's state ends in downloaded.
				if(currentMessageEntry.state.endsWith("downloaded"))
				{
					navigationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> adapterView, View view,final int i, long l) {
							new Thread(new Runnable() {
								@Override
								public void run() {

									viewDownloadedFile(uris.get(i), currentMessageEntry);

								}
							}).start();
						}
					});
				}
			}


			// The width is a fixed 300 pixels, and the height wraps the content.
			dialog.getWindow().setLayout(300, WindowManager.LayoutParams.WRAP_CONTENT);

			if (orgBody != null) {

				WindowManager.LayoutParams wmlp = dialog.getWindow()
						.getAttributes();

				WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = windowManager.getDefaultDisplay();

				if (screenLocation[1] <= 240) {

					wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
					// With top gravity, y places the popup 12 pixels below the row's top edge.
					wmlp.y = screenLocation[1] + 0 + 12;
					TextView mHeadingTextView = (TextView) layout1
							.findViewById(R.id.message_dialog_layout_heading);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mHeadingTextView
							.getLayoutParams();
					// 20 dp in pixels, rounded, for example 40 at density 2.0.
					layoutParams.topMargin = (int) (20.0f
							* getResources().getDisplayMetrics().density + 0.5f);

				} else {

					wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					// With bottom gravity, y is measured up from the screen's bottom. For example,
					// a row at 600 on a 1280-pixel display gives 680, which places the popup above
					// the row.
					wmlp.y = display.getHeight() - screenLocation[1] + 0;

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bodyTextView
							.getLayoutParams();
					layoutParams.bottomMargin = (int) (20.0f
							* getResources().getDisplayMetrics().density + 0.5f);

				}

				dialog.getWindow().setAttributes(wmlp);

				// The popup is laid out in any case, but shown only for a body with non-blank
				// text.
				if (orgBody != null && !orgBody.isEmpty()
						&& !"".equalsIgnoreCase(orgBody.trim())) {
					dialog.show();
				}

			}
			// Centre reports are acknowledged only after validateReport's password check.
			if (!currentMessageEntry.message_type.equalsIgnoreCase("centerreport")) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						setMessageReadAndAcknowledged(currentMessageEntry);
					}
				}).start();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits a body on "$:" into its heading and its URIs. For example, "Read$:u1$:u2" gives
	 * {Read: [u1, u2]}, and a body without the marker gives {body: []}.
	 */
	private HashMap<String,ArrayList<String>> tokenizeBody(String orgBody) {
		try {
			HashMap<String,ArrayList<String>> contentURIs = new HashMap<String,ArrayList<String>>(1);
			String[] split = orgBody.split("[$][:]");

			String key = null;
			if(split != null)
				key = split[0];

			// split always returns at least one element, so the capacity is never negative.
			ArrayList<String> tokenizedBody = new ArrayList<String>(split.length - 1);

			for(int i = 1;i < split.length; i++)
				tokenizedBody.add(split[i]);

			contentURIs.put(key,tokenizedBody);

			return contentURIs;

		}catch (Exception ex){
			return null;
		}
	}

	/**
	 * The popup repaints its row when closed.
	 */
	private class CustomMessageDialog extends Dialog {

		int selectedPosition = 0;
		int adapterPosition = 0;

		/**
		 * Callers pass (position, relativePos). selectedPosition is the index among visible
		 * children, which getChildAt needs, and adapterPosition is the list position, which sets
		 * the colour parity.
		 */
		public CustomMessageDialog(Context context, int theme,
								   int adapterPosition,int selectedPosition) {
			super(context, theme);
			this.selectedPosition = selectedPosition;
			this.adapterPosition = adapterPosition;
		}

		@Override
		public void dismiss() {

			try {
				ListView listView = getListView();
				if (listView != null) {
					View childAt = listView.getChildAt(selectedPosition);
					if(childAt != null) {
						if (adapterPosition % 2 == 0) {
							// A plain colour, chosen by parity, replaces the row's selector
							// drawable until getView rebuilds the row.
							childAt.setBackgroundColor(Color.rgb(208, 216, 232));
						} else {
							childAt.setBackgroundColor(Color.rgb(233, 237, 244));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.dismiss();
		}
	}

	/**
	 * Acts only on state "0": it sets state "3" and updated_at in seconds, writes the message, and
	 * inserts an acknowledgement with code 4. As the entry object itself is changed, a second call
	 * on the same object inserts nothing more.
	 */
	private void setMessageReadAndAcknowledged(MessageEntry currentMessageEntry) {

		try {

			if (IS_UNREAD.equalsIgnoreCase(currentMessageEntry.state)) {
				currentMessageEntry.state = IS_ACKNOWLEDGED;
				currentMessageEntry.updated_at = Calendar.getInstance().getTimeInMillis()
						/ 1000 + "";

				getContentResolver().update(
						MessageEntry.CONTENT_URI,
						currentMessageEntry.getValues(context, userid + ""),
						"message_id=? and recipient_id=?",
						new String[] { currentMessageEntry.message_id,
								userid + "" });

				AcknowledgementEntry acknowledgementEntry = new AcknowledgementEntry(
						currentMessageEntry.message_id, 4,
						userid + "", mContentLocation);

				getContentResolver().insert(AcknowledgementEntry.CONTENT_URI,
						acknowledgementEntry.getValues());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shown only for reports with non-zero severity that are not yet acknowledged. It must run on
	 * the UI thread because it builds and shows a Dialog.
	 */
	private void validateReport(final MessageEntry currentMessageEntry) {
		if (currentMessageEntry.severity != 0 && !currentMessageEntry.state.equalsIgnoreCase("3")) {

			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.feedback_bubble);
			dialog.setTitle("Report Card Acknowledgement");
			dialog.setCancelable(true);

			TextView subjectField = (TextView) dialog
					.findViewById(R.id.subject_field);

			String subject = currentMessageEntry.subject;

			if (subject != null) {
				subjectField.setText(subject);
			}

			TextView mBodyField = (TextView) dialog
					.findViewById(R.id.body_field);
			String body = currentMessageEntry.body;

			if (body != null) {
				mBodyField.setText(body);
			}

			Button submitButton = (Button) dialog.findViewById(R.id.submit);
			final TextView error = (TextView) dialog
					.findViewById(R.id.errorMessage);

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			submitButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					EditText passwordTextBox = (EditText) dialog
							.findViewById(R.id.password_field);
					String password = passwordTextBox.getText().toString();

					// An empty entry asks for the password; any other mismatch shows Invalid
					// password and leaves the dialog open.
					if (password == null || password.equalsIgnoreCase("")) {
						error.setText("Please Enter Password");

					} else if (password.equalsIgnoreCase(DeviceUtils
							.getCenterReportPassword(context))) {
						Toast.makeText(context, "Thank You!",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();

						new Thread(new Runnable() {
							@Override
							public void run() {
								setMessageReadAndAcknowledged(currentMessageEntry);
							}
						}).start();

					} else {
						error.setText("Invalid password");
					}

				}
			});

			Button cancelbtn = (Button) dialog.findViewById(R.id.cancel);

			cancelbtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.dismiss();

				}
			});

		}
	}

	/**
	 * Sends two fixed broadcast actions from a worker thread. FLAG_INCLUDE_STOPPED_PACKAGES lets
	 * receivers in stopped apps get them.
	 */
	private void syncMessages() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				final Intent playIntent = new Intent(
						"com.schand.mystudygear.com.altelin.data.sync.important");
				playIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				playIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(playIntent);

				final Intent dataIntet = new Intent(
						"com.schand.mystudygear.com.altelin.android.apps.updated");
				dataIntet
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				dataIntet.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(dataIntet);

			}
		}).start();

	}

	/**
	 * Re-reads userid so that downloads and queries started after returning use the current value;
	 * the open cursor keeps its old selection until it is rebuilt.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			userid = DeviceUtils.getUserID(context, "content alerts 1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same refresh as onRestart, run on every resume, including the first after onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			userid = DeviceUtils.getUserID(context,"content alerts 2");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
