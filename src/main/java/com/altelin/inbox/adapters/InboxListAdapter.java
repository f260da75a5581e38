/*
 * Binds MessageEntry rows to list items that show the subject, a timestamp, one icon for the
 * current message type, and a view, download, downloading or take-test control chosen from each
 * message's state and whether its attachment is on disk. Download requests are written as
 * DownloadEntry rows through the content resolver, updating a matching row or inserting a new one.
 * A download service is then started and the message is marked IN_DOWNLOAD_QUEUE; this runs on
 * worker threads, which post toasts and list bookkeeping back through runOnUiThread. Viewing
 * either broadcasts a launch-file intent built from dynamic-content provider data or starts an
 * activity for a plain downloaded file. Assessments go through ViewAssessments, which offers to
 * review a previous attempt.
 */
package com.altelin.inbox.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.NCIS;

import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.AssestExtras;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.app.alerts.R;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.inbox.activities.InboxActivity.MessageType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Overrides getCount, getItem and addAll to work directly on the list passed to the constructor,
 * which is the same list object given to ArrayAdapter, so both see the same entries.
 */
public class InboxListAdapter extends ArrayAdapter<MessageEntry> {

	/**
	 * The same list object handed to super; replaced in place by addAll and refreshMessage.
	 */
	private List<MessageEntry> messages;
	private Activity mContext;
	private LayoutInflater minflater;
	private Integer userid;
	/**
	 * Entries for which createDownload wrote a download row; filled on the UI thread and pruned of
	 * finished entries by getDownloadingEntries.
	 */
	private HashSet<MessageEntry> mDownloadingEntries = new HashSet<MessageEntry>();
	/**
	 * List positions whose rows changed after a download request; addToRefreshMessagesList never
	 * stores -1.
	 */
	private ArrayList<Integer> refreshList = new ArrayList<Integer>();
	/**
	 * Position passed to createDownload when no row should be refreshed; addToRefreshMessagesList
	 * ignores -1.
	 */
	private int neglect = -1;
	/**
	 * Chooses the icon for every row and whether the take-test path is used; setMessageType can
	 * change it after construction.
	 */
	private InboxActivity.MessageType mType;

	/**
	 * Compared case-insensitively with entry state; any other state renders the subject in the
	 * normal style.
	 */
	private static final String IS_UNREAD = "0";
	/**
	 * validateReport skips the acknowledgement dialog for entries already in this state.
	 */
	private static final String IS_ACKNOWLEDGED = "3";

	/**
	 * Action of the broadcast sent by both content view paths and by ViewAssessments.
	 */
	private static final String ALTELIN_INTENT_ACTION_LAUNCHFILE = "com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE";

	/**
	 * The context must be an Activity, because it is cast below and later used for runOnUiThread
	 * and dialogs.
	 */
	public InboxListAdapter(Context mContext, int layoutResourceId,
							List<MessageEntry> messages, MessageType mType) {

		super(mContext, layoutResourceId, messages);
		this.mType = mType;
		this.userid = DeviceUtils.getUserID(mContext, "content alerts 3");
		this.minflater = LayoutInflater.from(mContext);
		this.mContext = (Activity) mContext;
		String autoDownload = DeviceUtils.getValue(mContext, "auto_download");
		// Only the text "true" in any case turns auto download on; null or any other value leaves
		// it off. The setting is read once here, so a later change only affects new adapters.
		IS_AUTO_DOWNLOAD = "true".equalsIgnoreCase(autoDownload);
		this.messages = messages;
		init();
	}

	/**
	 * Prepares the progress dialog that ViewAssessments shows while it queries; one dialog is
	 * reused for every launch.
	 */
	private void init() {
		Log.d(TAG, "Loading " + mType);
		pDialog = new ProgressDialog(this.mContext);
		pDialog.setCancelable(true);
		pDialog.setMessage("Please wait ....");
	}

	/**
	 * Counts the backing list directly rather than through ArrayAdapter's own storage.
	 */
	public int getCount() {
		return messages.size();
	}

	/**
	 * Does not redraw; the new type takes effect as rows are next bound.
	 */
	public void setMessageType(MessageType mType) {
		this.mType = mType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View child = minflater.inflate(R.layout.message_list_item, parent,
				false);
		TextView t = (TextView) child.findViewById(R.id.subject);
		MessageEntry entry = messages.get(position);
		String msgBody = entry.getBody();

		final String messageState = entry.getState();

		setLaunchButton(child, entry, position);

		setTime(child, entry);

		// State "0" means unread and gets the bold style; every other state counts as read.
		if (!IS_UNREAD.equalsIgnoreCase(messageState)) {
			Log.e("InboxState", "State of message read");
			t.setTextAppearance(mContext, R.style.MessageStyle);
		} else {
			t.setTextAppearance(mContext, R.style.MessageStyle_Bold);
		}

		HashMap<String, ArrayList<String>> tkn = tokenizeBody(msgBody);
		String upperLine;
		// tokenizeBody returns null only when parsing throws, in which case the whole body stands
		// as the first line.
		if (tkn != null) {
			upperLine = tkn.keySet().iterator().next();
		} else {
			upperLine = msgBody;
		}
		t.setText(entry.getSubject());

		return child;
	}

	/**
	 * created_at holds seconds since the epoch as text; for example "1700000000" becomes
	 * 1700000000000 ms. Non-numeric text throws NumberFormatException.
	 */
	private void setTime(View child, MessageEntry entry) {
		TextView dt = (TextView) child.findViewById(R.id.date);
		long ts = Long.valueOf(entry.getCreated_at()) * 1000;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts);
		dt.setText(formateTime(c));
	}

	/**
	 * The year is compared first because day-of-year repeats every year; without that check, day
	 * 45 of an earlier year would be shown as a time of day. Same year and same day gives "hh:mm
	 * aaa" (such as "09:05 AM"); any other date gives "dd-MMM-yyyy".
	 */
	private String formateTime(Calendar c) {
		Calendar now = Calendar.getInstance();

		SimpleDateFormat formatter;
		if (now.get(Calendar.YEAR) != c.get(Calendar.YEAR)) {
			formatter = new SimpleDateFormat("dd-MMM-yyyy");
		} else if (now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)) { // today's
																					// message
			formatter = new SimpleDateFormat("hh:mm aaa");
		} else {
			formatter = new SimpleDateFormat("dd-MMM-yyyy");
		}
		return formatter.format(c.getTime());
	}

	/**
	 * Picks the visible controls by testing entry.state in order: downloaded or IS_VIEWED,
	 * IN_DOWNLOAD_QUEUE, error, chip error, corrupted, then the auto-download setting. Click
	 * listeners are attached afterwards in every case, including on hidden buttons.
	 */
	private void setLaunchButton(View v, MessageEntry entry, Integer position) {
		ImageView messageImageView = (ImageView) v.findViewById(R.id.msg_img);
		TextView mTakeTestTextView = (TextView) v
				.findViewById(R.id.take_test_text);
		ImageButton vbtn = (ImageButton) v.findViewById(R.id.view_btn);
		ImageButton dbtn = (ImageButton) v.findViewById(R.id.download_btn);
		ImageButton dingbtn = (ImageButton) v.findViewById(R.id.downloading_view);
		TextView dingTextBtn = (TextView) v
				.findViewById(R.id.downloading_text);
		// putMessageIcon reads this field, so it must be assigned before that call.
		this.mMessageIcon = messageImageView;

		// put images first time
		putMessageIcon();

		// Rows without assets make the download button INVISIBLE rather than GONE, so it still
		// takes layout space.
		if (entry.hasAssets()) {
			/* if message has assets */
			if (entry.state.endsWith("downloaded")
					|| "IS_VIEWED".equalsIgnoreCase(entry.state)) {
				// isViewable is false for csv files and for zip files without a content URI; in
				// those cases all four controls stay hidden.
				boolean showBtn = isViewable(entry);
				vbtn.setVisibility(View.GONE);
				dbtn.setVisibility(View.GONE);
				dingbtn.setVisibility(View.GONE);
				dingTextBtn.setVisibility(View.GONE);
				if(showBtn) {
					/* view button */
					if(hasContentUri(entry)) {
						// The first URI in the body has the form "<bookid>/<path>"; for example,
						// "42/a/b.html" gives book id "42" and logical id "/a/b.html". Presence is
						// checked through the dynamic-content provider, not by a file path.
						boolean fileAvailable = isPhysicalFilePresent(getCleanUri(getFirstUri(entry)),getBookidFromUri(getFirstUri(entry)));
						Log.e(TAG,"physicalFilePresent "+fileAvailable);
						Log.d(TAG,"Message type: "+mType);
						if(fileAvailable) {
							String state = entry.getState();
							// Assessment lists show the take-test text in place of the view
							// button.
							if(mType.equals(MessageType.ASSESSMENT)) {
								String fileLogicalId = getCleanUri(getFirstUri(entry));
								String bookId = getBookidFromUri(getFirstUri(entry));
								// Uses the part after the first '-' of the altelin id. An id
								// without '-' throws ArrayIndexOutOfBoundsException.
								String id = DeviceUtils.getAltelinID(mContext, "NEW_CONTENT").split("-")[1];
								// Looks for completed results (edit not "Paused") for this user,
								// URI and book. Any such row switches the label to "Re-Take Test",
								// whatever the viewed state.
								Cursor cursor = mContext.getContentResolver().query(TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL,
										"user_id = ? and uri=? AND bookid=? AND edit <> ?",
										new String[] {id,fileLogicalId, bookId, "Paused"},
										"last_modified DESC");

								// A viewed entry with no results reads "Re-Take"; an unviewed one
								// keeps the layout's text, shown in bold.
								if("IS_VIEWED".equalsIgnoreCase(state)) {
									mTakeTestTextView.setTypeface(Typeface.DEFAULT);
									mTakeTestTextView.setText("Re-Take");
								} else {
									mTakeTestTextView.setTypeface(Typeface.DEFAULT_BOLD);
								}

								if(cursor != null && cursor.getCount() != 0) {
									mTakeTestTextView.setTypeface(Typeface.DEFAULT);
									mTakeTestTextView.setText("Re-Take Test");
								}
								if(cursor != null)
									cursor.close();

								mTakeTestTextView.setVisibility(View.VISIBLE);
							} else {
								// Viewed entries get the disabled image, but the button stays
								// visible and clickable.
								if("IS_VIEWED".equalsIgnoreCase(entry.state)) {
									vbtn.setImageResource(R.drawable.view_btn_disable);
								} else {
									vbtn.setImageResource(R.drawable.view_btn);
								}
								vbtn.setVisibility(View.VISIBLE);
							}
						} else {
							// If the provider has no usable record for the content, the download
							// button is offered instead.
							dbtn.setVisibility(View.VISIBLE);
						}
					} else {
						// Attachments that have no content URI live at <app data>/content/<userid>/downloads/
						// <message_id>/<first asset name>, or under /assesments/ for assessments (createDownload).
						String filePath = "/data/data/" + mContext.getPackageName()
								+ (entry.message_type.equalsIgnoreCase("assessment") ? "/assesments/" : "/content/") + userid + "/downloads/"
								+ entry.message_id + File.separator
								+ entry.assets[0].attachment_file_name;
						File f = new File(filePath);
						boolean exists = f.exists();
						Log.e("viewable", "exists " + exists);
						// For this path-based case, presence is decided by the file existing on
						// disk.
						if (exists) {
							/* old altelin case */
							if("IS_VIEWED".equalsIgnoreCase(entry.state)) {
								vbtn.setImageResource(R.drawable.view_btn_disable);
							} else {
								vbtn.setImageResource(R.drawable.view_btn);
							}
							vbtn.setVisibility(View.VISIBLE);
						} else {
							dbtn.setVisibility(View.VISIBLE);
						}
					}
				}
			} else if ("IN_DOWNLOAD_QUEUE".equalsIgnoreCase(entry.state)) {
				/* currently download queued */
				vbtn.setVisibility(View.GONE);
				dbtn.setVisibility(View.GONE);
				// Queued downloads show the downloading indicator with the layout's default text.
				dingbtn.setVisibility(View.VISIBLE);
				dingTextBtn.setVisibility(View.VISIBLE);
			} else if ("error".equalsIgnoreCase(entry.state)) {
				vbtn.setVisibility(View.GONE);
				dbtn.setVisibility(View.GONE);
				dingbtn.setVisibility(View.VISIBLE);
				dingTextBtn.setVisibility(View.VISIBLE);
				// The "Error" label is what the long-click listeners on dbtn and dingbtn check
				// before offering a re-download.
				dingTextBtn.setText("Error");
			} else if ("chip error".equalsIgnoreCase(entry.state)) {
				vbtn.setVisibility(View.GONE);
				// After a failed transfer the download button is offered again; tapping it shows a
				// retry toast first.
				dbtn.setVisibility(View.VISIBLE);
				dingbtn.setVisibility(View.GONE);
				dingTextBtn.setVisibility(View.GONE);
			} else if ("corrupted".equalsIgnoreCase(entry.state)) {
				vbtn.setVisibility(View.GONE);
				dbtn.setVisibility(View.GONE);
				dingbtn.setVisibility(View.VISIBLE);
				dingTextBtn.setVisibility(View.VISIBLE);
				dingTextBtn.setText("Error");
			} else if (IS_AUTO_DOWNLOAD) {
				// Auto download applies only to assessments and starts a background createDownload
				// each time such a row is bound. createDownload's duplicate check posts a start
				// event instead of writing another row while one is in progress.
				if (entry.message_type.equalsIgnoreCase("assessment")) {
					try {
						Thread td = new Thread() {
							public void run() {
								createDownload(entry, neglect);
							}
						};
						td.start();
						vbtn.setVisibility(View.GONE);
						dbtn.setVisibility(View.GONE);
						dingbtn.setVisibility(View.VISIBLE);
						dingTextBtn.setText("Downloading");
						dingTextBtn.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						dingbtn.setVisibility(View.GONE);
						vbtn.setVisibility(View.GONE);
						dbtn.setVisibility(View.VISIBLE);
						dingTextBtn.setVisibility(View.GONE);
					}
				} else {
					// Other message types still need a tap on the download button, even with auto
					// download on.
					dingbtn.setVisibility(View.GONE);
					vbtn.setVisibility(View.GONE);
					dbtn.setVisibility(View.VISIBLE);
					dingTextBtn.setVisibility(View.GONE);
				}
			} else {
				// to download and do not auto download
				dingbtn.setVisibility(View.GONE);
				vbtn.setVisibility(View.GONE);
				dbtn.setVisibility(View.VISIBLE);
				dingTextBtn.setVisibility(View.GONE);
			}
		} else {
			/* Message without attachment */
			vbtn.setVisibility(View.GONE);
			dbtn.setVisibility(View.INVISIBLE);
			dingbtn.setVisibility(View.GONE);
			dingTextBtn.setVisibility(View.GONE);
		}

		// Attached for every branch; hidden buttons simply cannot receive taps.
		dbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling the button stops repeated taps from starting more threads. It stays
				// unclickable until getView builds the row again.
				v.setClickable(false);
				if (entry.state.equalsIgnoreCase("chip error")) {
					toast("The previous download attempt of this file failed. Re-attempting download");
				}

				// An entry that is already queued gets no new request.
				if (entry.state.equalsIgnoreCase("IN_DOWNLOAD_QUEUE"))
					return;

				// The network check and createDownload both touch the content resolver, so they
				// run off the UI thread; toast posts back to it.
				Thread td = new Thread() {
					public void run() {
						// check whether the network connection is there or not.
						if (!NetworkUtils.hasNetworkConectivity(mContext)) {
							toast("Please check your internet connection");
							return;
						}

						/* create download request into download queues */
						createDownload(entry, position);
					}
				};
				td.start();
			}
		});

		vbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The viewed state is stored before opening, so the row shows the disabled image
				// now and renders as viewed on later binds.
				entry.setState("IS_VIEWED");
				mContext.getContentResolver().update(
						MessageEntry.CONTENT_URI,
						entry.getValues(mContext, "" + userid),
						"message_id=? and recipient_id=?",
						new String[] {
								entry.message_id,
								"" + String.valueOf(userid)
						});
				vbtn.setImageResource(R.drawable.view_btn_disable);
				// Opening checks the provider and the disk, so it runs on a worker thread; the
				// view methods post UI work through runOnUiThread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(hasContentUri(entry))
							viewDownloadedFile(getFirstUri(entry), entry);
						else
							viewDownloadedFile(entry);
					}
				}).start();
			}
		});

		// A long press on the view button asks for confirmation, then re-downloads; returning true
		// consumes the press.
		vbtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				redownloadMessage(entry);
				return true;
			}
		});

		dbtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Only rows labelled "Error" by the error or corrupted states reach the
				// re-download dialog. Returning false leaves the long press unconsumed.
				if (dingTextBtn.getText().equals("Error")) {

					redownloadMessage(entry);
				}
				return false;
			}
		});

		dingbtn.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (dingTextBtn.getText().equals("Error")) {

					redownloadMessage(entry);
				}
				return false;
			}
		});

		// Opens the content the same way as the view button, but without marking the entry viewed.
		mTakeTestTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(hasContentUri(entry))
							viewDownloadedFile(getFirstUri(entry), entry);
						else
							viewDownloadedFile(entry);
					}
				}).start();
			}
		});

	}

	/**
	 * The icon comes from the adapter's mType, so every row in one list shows the same icon; any
	 * other type keeps the layout's image.
	 */
	private void putMessageIcon() {
		switch(mType) {
			case ASSESSMENT: mMessageIcon.setImageResource(R.drawable.test_icon_new);break;
			case CONTENT: mMessageIcon.setImageResource(R.drawable.content_icon);break;
			case NOTIFICATION: mMessageIcon.setImageResource(R.drawable.notify_icon);break;
			case REPORTS: mMessageIcon.setImageResource(R.drawable.reports_icon);break;
			default:
				break;
		}
	}

	/**
	 * Keeps everything from the first '/' onward, inclusive. Without a '/', indexOf returns -1 and
	 * substring throws StringIndexOutOfBoundsException.
	 */
	private String getCleanUri(String firstUri) {
		return firstUri.substring(firstUri.indexOf('/'));
	}

	/**
	 * Keeps the text before the first '/'; for example, "42/a/b.html" gives "42". Without a '/',
	 * this throws as well.
	 */
	private String getBookidFromUri(String firstUri) {
		return firstUri.substring(0, firstUri.indexOf('/'));
	}

	/**
	 * Runs on a worker thread, in this order: presence check (re-download if missing), hand-off of
	 * assessments to ViewAssessments, catalog check for the book, provider lookup of src and
	 * parent_path, then the broadcast.
	 */
	private void viewDownloadedFile(String firstUri, MessageEntry entry) {
		String cleanUri;
		if(firstUri == null)
			Toast.makeText(mContext, "Sorry unable to launch content",
					Toast.LENGTH_SHORT).show();
		cleanUri = getCleanUri(firstUri);
		String bookId = getBookidFromUri(firstUri);
		final String uri = cleanUri;
		final String bookid = bookId;
		boolean fileAvailable = isPhysicalFilePresent(uri,bookId);
		// A missing file triggers a new download with no row refresh, and nothing is launched.
		if(!fileAvailable) {
			toast("Content unavailable - Requesting re-download");
			createDownload(entry, neglect);
			return;
		}
		if (entry.getMessage_type().equalsIgnoreCase("assessment")) { // assessment
			Log.e("Inbox", "2.Viewing Assessment");

			// ViewAssessments is executed from the UI thread because AsyncTask's onPreExecute and
			// onPostExecute touch views and dialogs.
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new ViewAssessments().execute(uri, bookid);
				}
			});

			return;
		}

		// The book id must be set before getCurrentBook; null means the catalog does not hold that
		// book.
		AltelinCatalog instance = AltelinCatalog.getinstance();
		instance.setCurrentBookId(bookId);
		if (instance.getCurrentBook() == null) {
			toast("The book to which this asset has been published is not available");
			return;
		}

		// Lookup errors are printed and swallowed; the broadcast below still goes out, with null
		// paths.
		Cursor c = null;
		String physicalFile = null;
		String parentPath = null;
		try {
			c = mContext.getContentResolver().query(
					ContentDynamicContentProvider.CONTENT_URI,
					ContentDynamicContentProvider.projection, "uri=? and book_id=?",
					new String[] { uri, bookid },
					null);
			if(c != null && c.moveToFirst()) {
				physicalFile = c.getString(c
						.getColumnIndex("src"));
				parentPath = c
						.getString(c
								.getColumnIndex("parent_path"));
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}

		Intent i = new Intent();
		i.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
		i.putExtra("CONTENT_ID", uri);
		// FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach receivers in packages that are in
		// the stopped state.
		i.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

		// The from_testinbox extra is added for ASSESSMENT and CONTENT lists only.
		if(mType == MessageType.ASSESSMENT || mType == MessageType.CONTENT)
			i.putExtra("from_testinbox", true);

		i.putExtra("BOOK_ID", bookid);
		i.putExtra("from_toc", false);
		i.putExtra("HAS_PASSWORD", false);
		i.putExtra("PHYSICAL_PATH", physicalFile);
		i.putExtra("PARENT_PATH", parentPath);
		i.putExtra("INBOX", true);
		i.putExtra("IS_TOPIC_BROWSER",false);
		mContext.sendBroadcast(i);
		boolean isCenterReport = entry.message_type
				.equalsIgnoreCase("centerreport");
		// Center-report PDFs also show the acknowledgement dialog, which must be built on the UI
		// thread.
		if (firstUri.endsWith(".pdf") && isCenterReport)
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					validateReport(entry);
				}
			});
	}

	/**
	 * A URI containing "/Curriculum/HomeWork" counts at once. Otherwise the ContentLogicalEntry
	 * row counts if its extras JSON has container_type "homework" or its class is "home-work",
	 * both case-insensitive. A missing row gives false, and a bad extras JSON only drops that one
	 * test.
	 */
	boolean isHomeWork(String uri) {
		if(uri.contains("/Curriculum/HomeWork"))
			return true;
		Cursor c = null;
		boolean isHomeWork = false;
		try {
			String[] projection = new String[] {
				"uri","class","name","extras"
			};
			c = mContext.getContentResolver().query(ContentLogicalEntry.CONTENT_URI, projection,
					"uri=?", new String[] { uri }, null);

			if (c == null)
				return false;
			// moveToFirst precedes the count check, so columns are read only when a row exists.
			c.moveToFirst();
			int count = c.getCount();
			if(count <=0 )
				return false;

			try {
				// Indexes follow the projection above: 1 is class and 3 is extras.
				String extras = c.getString(3);
				JSONObject object = new JSONObject(extras);
				String container_type = object.getString("container_type");
				isHomeWork = container_type.equalsIgnoreCase("homework");
			} catch(Exception e) {}

			String clazz = c.getString(1);
			if(clazz == null)
				return isHomeWork;

			return  isHomeWork || clazz.equalsIgnoreCase("home-work");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}

		return isHomeWork;
	}

	/**
	 * Builds the same path that setLaunchButton tests, which is the download directory
	 * createDownload writes plus the first asset's name. The file is opened by starting an
	 * activity of this package.
	 */
	private void viewDownloadedFile(MessageEntry entry) {
		String filePath = "/data/data/" + mContext.getPackageName()
				+ (entry.message_type.equalsIgnoreCase("assessment") ? "/assesments/" : "/content/") + userid + "/downloads/" + entry.message_id
				+ File.separator + entry.assets[0].attachment_file_name;
		File f = new File(filePath);
		String action = null;
		if (!f.exists()) {
			toast("Content unavailable - Requesting re-download");
			createDownload(entry, neglect);
			return;
		}
		// The file extension selects the activity class: PDF viewer for .pdf, media player for
		// .mp4.
		if (filePath.endsWith(".pdf")) {
			action = "com.radaee.altelin.PdfActivity";
		} else if (filePath.endsWith(".mp4")) {
			action = "com.altelin.ignitor.media.MediaPlayer";
		}
		try {
			Intent mIntent = new Intent(Intent.ACTION_MAIN);
			mIntent.setComponent(new ComponentName(mContext.getPackageName(),
					action));
			mIntent.setData(Uri.parse(filePath));

			mContext.startActivity(mIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean isCenterReport = entry.message_type
				.equalsIgnoreCase("centerreport");
		// As in the URI-based path, center-report PDFs then ask for acknowledgement on the UI
		// thread.
		if (filePath.endsWith(".pdf") && isCenterReport)
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					validateReport(entry);
				}
			});
	}

	/**
	 * Builds a dialog, so it must be called on the UI thread. YES runs createDownload on a new
	 * thread with no row refresh; NO or cancel does nothing.
	 */
	@SuppressWarnings("deprecation")
	public void redownloadMessage(final MessageEntry entry) {
		try {
			new AlertDialog.Builder(mContext)
					.setTitle("Re-download message ")
					.setMessage("Are you sure you want to re-download the message ")
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (entry.state.equalsIgnoreCase("chip error")) {
										toast("The previous download attempt of this file failed. Re-attempting download");
									}
									Thread t = new Thread() {
										@Override
										public void run() {
											createDownload(entry, neglect);
										}
									};
									t.start();
								}
							}).setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setCancelable(true).create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The pattern matches the literal "$:"; brackets escape both characters. For example,
	 * "Intro$:42/a/b.html" gives "42/a/b.html". A body without the separator gives null, and only
	 * the second token is used.
	 */
	private String getFirstUri(MessageEntry entry) {
		String sep = "[$][:]";
		String[] atts = entry.body.split(sep);
		if (atts == null || atts.length <= 1)
			return null;
		return atts[1];
	}

	/**
	 * True only when the first asset is a .zip and the body holds at least one "$:" part; any
	 * exception gives false.
	 */
	private boolean hasContentUri(MessageEntry entry) {
		try {
			if (entry.hasAssets() && entry.assets.length >= 1) {
				String filePath = entry.assets[0].attachment_file_name;
				Log.e("viewable", "has asset " + filePath);
				Log.e("viewable", "has asset " + entry.body);
				if (filePath.endsWith(".zip")) {
					String uri = entry.body;
					String sep = "[$][:]";
					String[] atts = uri.split(sep);
					if (atts == null || atts.length <= 1)
						return false;
					else
						return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Assets ending in .csv are never viewable, .zip files only with a content URI, and any other
	 * file always.
	 */
	private boolean isViewable(MessageEntry entry) {
		try {
			boolean has_asset = entry.hasAssets() && entry.assets.length >= 1;
			Log.e("viewable", "has asset " + has_asset);
			if (has_asset) {
				String filePath = entry.assets[0].attachment_file_name;
				Log.e("viewable", "has asset " + filePath);
				if (filePath.endsWith(".csv"))
					return false;

				if (filePath.endsWith(".zip")) {
					boolean has_contenturi = hasContentUri(entry);
					Log.e("viewable", "has asset " + has_contenturi);
					return has_contenturi;
				}

				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}


	/**
	 * Checks if the physical entity exists. The file stored under the parent
	 * path is checked first; if it is not on the device, a src that is a valid
	 * URL also counts as present.
	 */
	private boolean isPhysicalFilePresent(String fileLogicalId,
										  String bookId){
		boolean fileExists = false;
		try {
			// Only the first row matching the logical id and book id is examined.
			Cursor c = mContext.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI,
					ContentDynamicContentProvider.projection,
					"uri=? and book_id=?",
					new String[]{fileLogicalId, bookId},
					null);

			if (c == null) {
				// no record? hold on board
				return fileExists;
			}

			File f = null;
			try {
				if(c.moveToFirst()) {
					String src = c
							.getString(c
									.getColumnIndex("src"));
					String parentPath = c
							.getString(c
									.getColumnIndex("parent_path"));
					// The file on disk is parentPath plus the name NCIS returns for src, not src
					// itself.
					String isNew = NCIS.getDynamicObfuscatedFilePath(src, parentPath, mContext);
					f = new File(parentPath + "/" + isNew);
					if(f.exists())
						fileExists = true;
					else {
						try {
							// The URL constructor checks syntax only and opens no connection, so
							// any src with a known protocol such as http counts as present.
							new URL(src);
							fileExists = true; // a remote URI exists
						} catch (MalformedURLException e) {
							/*
							 * no action here since the boolean by default is false,
							 * and hence, actually we're good.
							 */
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(c != null)
					c.close();
			}
		} catch(Exception e) {
				e.printStackTrace();
		}

		return fileExists;

	}

	/**
	 * Shows the acknowledgement dialog only when severity is non-zero and the state is not "3".
	 * Submit compares the typed text case-insensitively with the stored center-report password.
	 */
	@SuppressWarnings("static-access")
	private void validateReport(final MessageEntry entry) {

		if (entry.severity != 0 && !entry.state.equalsIgnoreCase(IS_ACKNOWLEDGED)) {

			final Dialog dialog = new Dialog(mContext);

			dialog.setContentView(R.layout.feedback_bubble);
			dialog.setTitle("Report Card Acknowledgement");
			dialog.setCancelable(true);

			TextView t = (TextView) dialog.findViewById(R.id.subject_field);
			String sub = entry.subject;
			if (sub != null)
				t.setText(sub);
			TextView t2 = (TextView) dialog.findViewById(R.id.body_field);
			sub = entry.body;
			if (sub != null)
				t2.setText(sub);
			Button submit = (Button) dialog.findViewById(R.id.submit);
			final TextView error = (TextView) dialog
					.findViewById(R.id.errorMessage);

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText passET = (EditText) dialog
							.findViewById(R.id.password_field);
					String password = passET.getText().toString();
					// Empty input shows an error and keeps the dialog open.
					if (password == null || password.equalsIgnoreCase("")) {
						error.setText("Please Enter Password");
						return;
					}

					if (password
							.equalsIgnoreCase(DeviceUtils
									.getCenterReportPassword(mContext))) {
						Toast.makeText(mContext, "Thank You!",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();

						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
							}
						});
						t.start();

					} else {
						error.setText(" Invalid Password!");
					}
				}
			});

			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * A DownloadEntry row for this message and user with status start_download or execution counts
	 * as in progress; rows with other statuses do not block a new request.
	 */
	private boolean isDownloadAlreadyCreated(MessageEntry entry) {
		String id = entry.message_id;
		String user = "" + userid;
		Cursor c = mContext.getContentResolver().query(
				DownloadEntry.CONTENT_URI,
				DownloadEntry.PROJECTION,
				"request_id=? and user_id=? and status in ('start_download','execution')",
				new String[] { id, user }, null);
		if (c.getCount() > 0) {
			c.close();
			return true;
		}
		if (c != null) {
			c.close();
		}
		return false;
	}

	/**
	 * Runs off the UI thread. For each asset it builds a DownloadEntry whose directory depends on
	 * the message type, upserts it, and starts the download service. The database state and
	 * refresh lists change only when a row was written; position -1 skips the refresh list.
	 */
	private void createDownload(MessageEntry entry, Integer position) {

		/* check for duplication */
		if (isDownloadAlreadyCreated(entry)) {
			/*
			 * if the download was already created, the worker thread shall
			 * pick it up
			 */
			Object message_obj = "com.schand.mystudygear.com.altelin.start.download";
			// The posted string lets EventBus subscribers start work on the request that already
			// exists.
			EventBus.getDefault().post(message_obj);
			return;
		}

		AssestEntry[] assets = entry.assets;
		// One timestamp is shared by every asset of the message.
		long timeInMillis = Calendar.getInstance().getTimeInMillis();
		for (AssestEntry asset : assets) {
			try {
				DownloadEntry downlaod_entry = null;
				JSONObject object = null;
				AssestExtras extras = asset.extras;
				String asset_extras = null;
				if(extras != null)
					asset_extras = extras.toJson();
				Log.d("CreateDownload","Download url: "+asset.src);
				Log.d("CreateDownload","Download url: "+asset.attachment_file_name);
				Log.d("CreateDownload","Download url: "+asset.attachment_file_size);
				Log.d("CreateDownload","Download url: "+asset.attachment_file_name);
				Log.d("CreateDownload","Download url: "+asset.mime_type);
				// Assessment extras carry only create_timestamp, and files extract under
				// /assesments/<userid>.
				if (entry.message_type.equalsIgnoreCase("assessment")) {
					 object = new JSONObject();
					object.put("create_timestamp", true);
					downlaod_entry = new DownloadEntry(0,
							entry.message_id, asset.attachment_file_name,
							asset.attachment_content_type,
							asset.attachment_file_size, timeInMillis,
							timeInMillis, asset.src, asset.mime_type,
							object.toString(), "start_download", "" + userid, null,
							0, 0,
							null, "/data/data/"
						+ mContext.getPackageName() + "/assesments/"
						+ userid + "/downloads/" + entry.message_id + "/",
							0);
					downlaod_entry.extract_des_dir = "/data/data/"
							+ mContext.getPackageName() + "/assesments/"
							+ userid;
				} else {
					downlaod_entry = new DownloadEntry(0, entry.message_id,
							asset.attachment_file_name,
							asset.attachment_content_type,
							asset.attachment_file_size, timeInMillis,
							timeInMillis, asset.src, asset.mime_type,
							asset_extras, "start_download", "" + userid, null, 0,
							0, null,
							"/data/data/" + mContext.getPackageName()
									+ "/content/" + userid + "/downloads/"
									+ entry.message_id + "/", 0);
					// Content and Content Update messages replace the asset extras with their own
					// flag object and extract under /content/<userid>. Other types keep the asset
					// extras and get no extract directory here.
					if (entry.message_type.equalsIgnoreCase("content")
							|| entry.message_type
									.equalsIgnoreCase("Content Update")) {
						if (entry.message_type.equalsIgnoreCase("content")) {
							object = new JSONObject();
							object.put("create_timestamp", true);
							downlaod_entry.extras = object.toString();
						} else {
							object = new JSONObject();
							object.put("content_update", true);
							downlaod_entry.extras = object.toString();
						}
						downlaod_entry.extract_des_dir = "/data/data/"
								+ mContext.getPackageName() + "/content/"
								+ userid;
					}
				}
				ContentValues vlaues = downlaod_entry.getVlaues();

				// Updating if there is any message with the same id.
				int ret = 0;
				try {
					// Acts as an upsert per asset: an existing row for the same message, user and
					// file is updated, and an insert happens only when no row changed.
					ret = mContext.getContentResolver().update(DownloadEntry.CONTENT_URI, vlaues, "request_id=? and user_id=? and download_file_name=?",
							new String[]{entry.message_id, userid + "", asset.attachment_file_name});
				} catch (Exception e) {
					e.printStackTrace();
				}

				Uri uri = null;
				boolean IS_DOWNLAOD_CREATED = false;
				try {
					// An insert happens only when the update matched no row.
					if(ret == 0)
						uri = mContext.getContentResolver().insert(
								DownloadEntry.CONTENT_URI, vlaues);
					// The row counts as created if an update changed it or the insert returned a
					// URI.
					if (uri == null && ret == 0) { // nothing is inserted or no
													// document --> problem
						IS_DOWNLAOD_CREATED = false;
					} else {
						// everything is normal
						IS_DOWNLAOD_CREATED = true;
					}

					/* create a intent and bind it to the starter */
					Intent intent = null;
					intent = new Intent();
					String packageName = "com.schand.mystudygear";
					// The service is started through an action restricted to a fixed package, once
					// for each asset after the write attempt.
					intent.setPackage(packageName);
					String action = "com.schand.mystudygear.com.altelin.start.download.service";
					intent.setAction(action);
					mContext.startService(intent);
					toast("Requesting download");
				} catch (Exception e) {
					e.printStackTrace();
					IS_DOWNLAOD_CREATED = false;
				}

				// The in-memory entry is marked queued; the message row in the database is updated
				// only when a download row was written.
				entry.setState("IN_DOWNLOAD_QUEUE");
				if (IS_DOWNLAOD_CREATED) {
					/* update the view for the fast UX :) */
					mContext.getContentResolver().update(
							MessageEntry.CONTENT_URI,
							entry.getValues(mContext, "" + userid),
							"message_id=? and recipient_id=?",
							new String[] {
									entry.message_id, "" + userid
							});
					// mDownloadingEntries and refreshList are changed only inside this UI-thread
					// runnable here, so their readers on the UI thread see consistent data.
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							mDownloadingEntries.add(entry);
							addToRefreshMessagesList(position);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Set by the constructor from the stored auto_download value.
	 */
	private boolean IS_AUTO_DOWNLOAD = false;
	private final String TAG = "InboxListAdapter";
	public ProgressDialog pDialog;
	private ImageView mMessageIcon;

	/**
	 * Safe to call from any thread, because the toast is always shown through runOnUiThread.
	 */
	private void toast(final String toastText) {
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Maps the text before the first "$:" to the remaining parts, in order; for example,
	 * "Hi$:42/a$:42/b" gives {"Hi": ["42/a", "42/b"]}. A body without the separator maps to an
	 * empty list, and a null body makes this return null.
	 */
	private HashMap<String, ArrayList<String>> tokenizeBody(String msgBody) {
		try {
			HashMap<String, ArrayList<String>> parse = new HashMap<>(
					1);
			String sep = "[$][:]";
			String upperLine = null;
			String[] tokens = msgBody.split(sep);
			if (tokens != null) {
				upperLine = tokens[0];
			}

			ArrayList<String> contents = new ArrayList<>(
					tokens.length - 1);
			for (int i = 1; i < tokens.length; i++) {
				contents.add(tokens[i]);
			}
			parse.put(upperLine, contents);
			return parse;
		} catch (Exception e) {

		}
		return null;
	}

	protected String mContentLocation = "";

	@Override
	public void addAll(Collection<? extends MessageEntry> messages) {
		this.messages.clear();
		this.messages.addAll(messages);
	}

	/**
	 * Swaps in a new entry at the same position; an out-of-range position throws
	 * IndexOutOfBoundsException.
	 */
	public void refreshMessage(MessageEntry entry,int position) {
		messages.remove(position);
		messages.add(position,entry);
	}

	public MessageEntry getItem(int i) {
		return messages.get(i);
	}

	/**
	 * Drops entries whose state equals "downloaded", ignoring case, and returns the adapter's own
	 * set; a state that merely ends with "downloaded" stays.
	 */
	public HashSet<MessageEntry> getDownloadingEntries() {

		Iterator<MessageEntry> iterator = mDownloadingEntries.iterator();
		while(iterator.hasNext()) {
			MessageEntry entry = iterator.next();
			if(entry.state.equalsIgnoreCase("downloaded")) {
				iterator.remove();
			}
		}

		return mDownloadingEntries;
	}

	/**
	 * Returns the adapter's own list, so the caller's changes affect it directly.
	 */
	public ArrayList<Integer> getRefreshMessagesList() {
		return refreshList;
	}

	public void addToRefreshMessagesList(Integer position) {
		if(position != -1)
			refreshList.add(position);
	}

	public void removeFromRefreshMessagesList(Integer position) {
		if(refreshList.contains(position)) {
			// The Integer argument selects remove(Object), so the value is removed rather than the
			// element at that index.
			refreshList.remove(position);
		}
	}

	/**
	 * Takes params[0] as the logical id and params[1] as the book id. The background step clears
	 * the new-content flag and finds the latest completed attempt (-1 when none). The final step
	 * dismisses the progress dialog and broadcasts the launch, offering review or retake when an
	 * earlier attempt exists.
	 */
	class ViewAssessments extends AsyncTask<String, Void, Long> {
		private String fileLogicalId;
		private String bookId;
		private String physicalFile;
		private String parentPath;


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Long doInBackground(String... params) {
			fileLogicalId = params[0];
			bookId = params[1];
			AltelinCatalog instance = AltelinCatalog.getinstance();
			instance.setCurrentBookId(bookId);

			final int mUserId = DeviceUtils.getUserID(mContext, "NEW_CONTENT");
			boolean isNewContent = false;
			Cursor c = mContext.getContentResolver().query(
					ContentDynamicContentProvider.CONTENT_URI,
					ContentDynamicContentProvider.projection,
					"user_id = ? and uri=? and book_id=?",
					new String[] { ""+mUserId, fileLogicalId, bookId },
					null);
			if(c != null && c.moveToFirst()) {
				physicalFile = c.getString(c
						.getColumnIndex("src"));
				parentPath = c
						.getString(c
								.getColumnIndex("parent_path"));
				// is_new_content is read as text, and any value containing "true" counts.
				isNewContent = c.getString(c.getColumnIndex("is_new_content")).contains("true");
			}
			if(isNewContent) {
				// Update the database to show that this IS an old content.
				ContentValues values = new ContentValues();
				values.put("is_new_content",false);
				// Clears the flag for this user, book and URI, so the content is no longer treated
				// as new once opened.
				mContext.getContentResolver().update (ContentDynamicContentProvider.CONTENT_URI,values,
						"user_id = ? and book_id = ? and uri =? ",new String[]{""+mUserId,bookId,fileLogicalId});

			}

			Cursor cursor = null;
			try {
				cursor = mContext.getContentResolver().query(
						TestResultEntry.CONTENT_URI, TestResultEntry.PROJECTION_ALL,
						"user_id = ? and uri=? AND bookid=? AND edit <> ?",
						new String[] {""+mUserId,params[0], bookId, "Paused"},
						"last_modified DESC");
				if(cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					// Rows are sorted by last_modified DESC, so the first one is the most recent
					// attempt.
					return cursor.getLong(cursor.getColumnIndex("last_modified"));
				} else {
					Log.e("Inbox","Test first time attempting");
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				if(cursor != null)
					cursor.close();
				if(c != null)
					c.close();
			}

			return -1L;
		}

		@Override
		protected void onPostExecute(final Long lastAttemptedTime) {
			super.onPostExecute(lastAttemptedTime);
			pDialog.dismiss();

			final Intent launchFile = new Intent();
			launchFile.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
			launchFile.putExtra("CONTENT_ID", fileLogicalId);
			// Only ASSESSMENT adds from_testinbox here, while the content view path adds it for
			// CONTENT too.
			if(mType == MessageType.ASSESSMENT)
				launchFile.putExtra("from_testinbox", true);
			launchFile.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			launchFile.putExtra("BOOK_ID", bookId);
			launchFile.putExtra("from_toc", false);
			launchFile.putExtra("HAS_PASSWORD", false);
			launchFile.putExtra("PHYSICAL_PATH", physicalFile);
			launchFile.putExtra("PARENT_PATH", parentPath);
			// With an earlier attempt, Review adds LAUNCH_EXPLANATIONS and LAST_MODIFIED, and
			// Retake sets FIRST_ATTEMPT to false. Cancelling the dialog sends nothing.
			if(lastAttemptedTime != -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_Holo_Light));
				builder.setTitle("Retake this Test?").setMessage("You have attempted this test previously!")
						.setPositiveButton("Review Previous Attempt", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.e("Inbox","Launching review for test last attempted at "+lastAttemptedTime);
								launchFile.putExtra("LAUNCH_EXPLANATIONS",true);
								launchFile.putExtra("LAST_MODIFIED",lastAttemptedTime);
								mContext.sendBroadcast(launchFile);
							}
						}).setNegativeButton("Retake the Test", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.e("Inbox","Retaking test");
								launchFile.putExtra("FIRST_ATTEMPT",false);
								mContext.sendBroadcast(launchFile);
							}
				}).setCancelable(true).create().show();
			} else {
				mContext.sendBroadcast(launchFile);
			}
		}
	}
}
