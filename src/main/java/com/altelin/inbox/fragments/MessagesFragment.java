/*
 * Shows one category of inbox messages as a paged list and fetches each page off the main thread
 * through the host's InboxManager. The host activity must implement IInbox. onAttach stores it,
 * and the loaders and count helpers all reach the manager through it. Scrolling to the last row of
 * the current page shows a footer, and after a short timer the next page loads, up to
 * mMaxPageLimit. Tapping a row opens a dialog placed next to that row. For most message types it
 * also marks the message read on a worker thread and reloads the current page.
 */
package com.altelin.inbox.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.app.alerts.R;
import com.altelin.inbox.InboxManager;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.inbox.adapters.InboxListAdapter;
import com.altelin.inbox.views.InboxListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Implements PullToRefreshListener so the list view's pull gesture ends up in pullToRefresh, which
 * asks the host activity to sync.
 */
public class MessagesFragment extends Fragment implements InboxListView.PullToRefreshListener {

	private static final String LOG_TAG = "MessagesFragment";

	/**
	 * Argument key under which create stores the message type and onCreateView reads it back.
	 */
	public static final String KEY_MESSAGE_TYPE = "MessageType";

	/**
	 * The category this fragment lists. Every manager query below is filtered by it.
	 */
	private InboxActivity.MessageType mType;

	private InboxListAdapter mAdapter;

	private InboxListView inboxListView;

	private LayoutInflater minflater;

	private FrameLayout footerView;

	/**
	 * Guard that is false while the footer timer runs, so the page-end check triggers only once
	 * per page end.
	 */
	private boolean scroll = true;

	/**
	 * Zero-based index of the latest page requested. Only showNextMessages changes it, and only
	 * upward.
	 */
	private int mCurrentPage = 0;

	/**
	 * Messages per page, used both for loading and for the page-end row check.
	 */
	private int mLimit = 500;

	/**
	 * Integer division of the total by mLimit. For example, 1200 messages give 2, so pages 0 to 2
	 * can be loaded.
	 */
	private int mMaxPageLimit;

	private RelativeLayout footer;

	/**
	 * Set in onAttach. Every method that reaches the manager needs it to be non-null.
	 */
	private IInbox inbox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Relies on the arguments bundle written by create. Without it, getArguments returns null.
		mType = (InboxActivity.MessageType) getArguments().getSerializable(KEY_MESSAGE_TYPE);
		View view = inflater.inflate(R.layout.message_fragment, container,
				false);
		minflater = LayoutInflater.from(getActivity());
		footerView = (FrameLayout) minflater.inflate(R.layout.footer_view,
				null, false);
		footer = (RelativeLayout) footerView.findViewById(R.id.footer);
		// onAttach has already run by now, so inbox is set. For example, 1200 messages with mLimit
		// 500 gives 1200 / 500 = 2.
		mMaxPageLimit = inbox.getInboxManager().getTotalNumberOfMessages(mType)
				/ mLimit;
		// The layout's root view is cast directly, so message_fragment must have an InboxListView
		// as its root.
		inboxListView = (InboxListView) view;
		inboxListView.addFooterView(footerView);
		// A retained instance keeps its adapter across view recreation, so the existing rows are
		// reattached instead of page 0 being fetched again.
		if (mAdapter != null) {
			inboxListView.setAdapter(mAdapter);
		} else {
			loadMessagesForPage(mCurrentPage);
		}
		inboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				int lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
				// This fires when the last visible row reaches (mCurrentPage + 1) * mLimit, for
				// example 500 on page 0 and 1000 on page 1. Clearing scroll stops it firing again on
				// every scroll event until the timer below finishes.
				if (lastVisibleItem == ((mCurrentPage + 1) * mLimit) && scroll) {
					scroll = false;
					footer.setVisibility(View.VISIBLE);

					// The tick interval equals the total time, so only onFinish matters. It hides
					// the footer, loads the next page and re-arms the guard after 350 ms.
					new CountDownTimer(350, 350) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							footer.setVisibility(View.GONE);
							showNextMessages();
							scroll = true;
						}
					}.start();
				}
				/* update pagination information */
				inbox.updatePaginationInfo();
			}
		});
		
		inboxListView.setPullToRefreshListener(this);
		
		inboxListView.setPullToRefreshListener(this);
		inboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {				
				// The code treats list position 1 as adapter item 0, so the adapter index is one
				// less than the list position.
				final int p = position-1;
				// Any exception from the lookup, the dialog or the type check is caught and
				// printed, and the tap then has no further effect.
				try {
					final MessageEntry currentMessageEntry = mAdapter.getItem(p);
					// The raw list position is passed on, because the dialog needs it to find the
					// tapped row's child view.
					showDialogForMessage(position, currentMessageEntry);
					if(!currentMessageEntry.message_type.equalsIgnoreCase("centerreport")){
						// The read flag is written off the main thread. The page reload starts
						// only after that call returns, so the reloaded rows reflect it.
						new Thread(new Runnable() {
						@Override
						public void run() {
							//Mark the message as read and acknowledged
							InboxManager ibm = inbox.getInboxManager();
							ibm.setMessageReadAndAcknowledged(currentMessageEntry);
							// This runs after the message is marked read. Its result replaces the
							// adapter's entries (the adapter's addAll replaces, not appends).
							loadMessagesForPage(mCurrentPage);
						}
						}).start();						
					}	
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps mAdapter, mCurrentPage and mMaxPageLimit alive across configuration changes, which
		// onCreateView depends on to skip reloading.
		setRetainInstance(true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdapter != null) {
			// Redraws the rows from the adapter's current data when the fragment returns to the
			// foreground.
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Enforces the host contract at attach time, before any code can call inbox.
		if (!(activity instanceof IInbox)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet Inbox Interface");
		}
		setInboxActivity((IInbox) activity);
	}

	/**
	 * The first result creates the adapter. Later results replace the adapter's entries, so
	 * calling this for a loaded page shows it again as stored.
	 */
	private void loadMessagesForPage(final int page) {
		final InboxManager ibm = inbox.getInboxManager();
		// doInBackground queries one page on a worker thread. onPostExecute then updates the
		// adapter and the host on the main thread.
		new AsyncTask<Void, Void, List<MessageEntry>>() {

			@Override
			protected List<MessageEntry> doInBackground(Void... arg0) {
				return ibm.getMessageListOfPage(mType, page, mLimit);
			}

			@Override
			protected void onPostExecute(List<MessageEntry> result) {
				super.onPostExecute(result);
				if (mAdapter == null) {
					/*
					 * set adapter and set adapter to inbox list view
					 */
					mAdapter = new InboxListAdapter(getActivity(),
							R.layout.message_list_item, result, mType);
					
					inboxListView.setAdapter(mAdapter);
				} else {
					mAdapter.setMessageType(mType);
					mAdapter.addAll(result);
					mAdapter.notifyDataSetChanged();
				}
				
				/* update pagination information */
				inbox.updatePaginationInfo();
				/* update unread message count in tab text */
				inbox.updateTabsText(result.size());	
				
			}

		}.execute();
	}

	/**
	 * Reloads one entry. The row is updated, and its position removed from the adapter's refresh
	 * list, only when the entry's state is "downloaded". Other states leave the position listed,
	 * so a later reload tries it again.
	 */
	private void refreshMessageAtPosition(final int pos) {
		final InboxManager ibm = inbox.getInboxManager();
		new AsyncTask<Void, Void, MessageEntry>() {
			@Override
			protected MessageEntry doInBackground(Void... arg0) {
				return ibm.getMessageAtPosition(mType, pos);
			}

			@Override
			protected void onPostExecute(MessageEntry result) {
				super.onPostExecute(result);
				if(result.getState().equalsIgnoreCase("downloaded")){
					/* update unread message count in tab */
					inbox.updateTabsText(getUnreadMsgCount() - 1);
					mAdapter.refreshMessage(result, pos);
					mAdapter.notifyDataSetChanged();
					mAdapter.removeFromRefreshMessagesList(pos);
				}				
			}
		}.execute();
	}

	private void showDialogForMessage(int position,
			final MessageEntry currentMessageEntry) {
		Dialog dialog;
		int firstPosition = inboxListView.getFirstVisiblePosition();
		int[] location = new int[2];
		// getChildAt counts from the first visible row. For example, position 12 with first
		// visible position 10 gives child 2.
		View v = inboxListView.getChildAt(position - firstPosition);
		v.getLocationOnScreen(location);
		// Rows whose top is at or above screen y 240 get the bottom-style theme, and the dialog
		// opens below them. Lower rows get the dialog above them.
		if (location[1] <= 240) {
			dialog = new Dialog(getActivity(),
					R.style.Theme_Transparent_Bottom);
		} else {
			dialog = new Dialog(getActivity(), R.style.Theme_Transparent_Top);
		}
		dialog.setCanceledOnTouchOutside(true);
		LinearLayout customPreferenceDialogLayout = (LinearLayout) ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.message_dialog_layout, null);
		dialog.setContentView(customPreferenceDialogLayout);
		TextView mTextView = (TextView) customPreferenceDialogLayout
				.findViewById(R.id.message_dialog_layout_textview);
		mTextView.setMovementMethod(LinkMovementMethod.getInstance());
		String msgBody = currentMessageEntry.getBody();
		// The dialog shows only the text before the first "$:" marker, or the whole body if
		// tokenizing returned null.
		HashMap<String, ArrayList<String>> hashMap = tokenizeBody(msgBody);
		if (null == hashMap) {
			mTextView.setText("" + msgBody);
		} else {
			mTextView.setText("" + hashMap.keySet().iterator().next());
		}

		// Fixed width of 300 pixels, with height following the content.
		dialog.getWindow().setLayout(300, ViewGroup.LayoutParams.WRAP_CONTENT);

		if (null != msgBody) {
			WindowManager.LayoutParams wmlp = dialog.getWindow()
					.getAttributes();
			WindowManager mWinMgr = (WindowManager) getActivity()
					.getSystemService(Context.WINDOW_SERVICE);
			int displayHeight = mWinMgr.getDefaultDisplay().getHeight();
			if (location[1] <= 240) {
				wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				// The dialog's top sits 12 pixels below the row's top. For example, a row at y 100
				// puts the dialog at 112.
				wmlp.y = location[1] + 0 + 12;
				TextView heading = (TextView) customPreferenceDialogLayout
						.findViewById(R.id.message_dialog_layout_heading);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) heading.getLayoutParams();
				// Converts 20 dp to pixels with rounding. For example, density 1.5 gives 30.5,
				// which truncates to 30.
				params.topMargin = (int) ((20 * getActivity().getResources()
						.getDisplayMetrics().density) + 0.5f);

			} else {
				wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				// With bottom gravity, y is the distance from the screen bottom. For example, an
				// 800 px display and a row at y 500 give 300, so the dialog's bottom edge sits at
				// the row's top.
				wmlp.y = displayHeight - location[1] + 0;
				TextView body = (TextView) customPreferenceDialogLayout
						.findViewById(R.id.message_dialog_layout_textview);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) body.getLayoutParams();
				params.bottomMargin = (int) ((20 * getActivity().getResources()
						.getDisplayMetrics().density) + 0.5f);
			}

			dialog.getWindow().setAttributes(wmlp);

			// Only bodies with non-whitespace text are shown. A null body skips placement and
			// showing entirely.
			if (msgBody != null && !msgBody.isEmpty()
					&& !"".equalsIgnoreCase(msgBody.trim())) {
				dialog.show();
			}
		}
	}

	/**
	 * Splits on the literal two characters "$:" (the brackets stop "$" acting as an anchor).
	 * "Hi$:a$:b" gives key "Hi" with values [a, b]. A null body throws, the exception is
	 * swallowed, and the method returns null.
	 */
	private HashMap<String, ArrayList<String>> tokenizeBody(final String msgBody) {
		try {
			HashMap<String, ArrayList<String>> messageSplitterHashMap = new HashMap<String, ArrayList<String>>(
					1);
			String[] tokens = msgBody.split("[$][:]");
			String key = null;
			if (null != tokens) {
				key = tokens[0];
			}
			ArrayList<String> valueList = new ArrayList<String>(
					tokens.length - 1);
			for (int i = 1; i < tokens.length; i++) {
				valueList.add(tokens[i]);
			}
			messageSplitterHashMap.put(key, valueList);
			return messageSplitterHashMap;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * The type goes into the arguments so it survives recreation of the fragment. It is also set
	 * directly so getTitle works before onCreateView.
	 */
	public static Fragment create(InboxActivity.MessageType type) {
		MessagesFragment fragment = new MessagesFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_MESSAGE_TYPE, type);
		fragment.mType = type;
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The ASSESSMENT label depends on the build constant. Any type without a case returns an empty
	 * string.
	 */
	public String getTitle() {
		switch (mType) {
		case ASSESSMENT: {
			if (Constants.BUILD_NAME == BuildName.AAKASH) {
				return "CLASS TEST";
			}
			return "ASSESSMENT";
		}
		case REPORTS:
			return "REPORTS";
		case CONTENT:
			return "Content";
		case NOTIFICATION:
			return "Notifications";
		}
		return "";
	}

	private void setInboxActivity(IInbox activity) {
		this.inbox = activity;
	}

	/**
	 * Increments before loading. At mMaxPageLimit nothing more is requested.
	 */
	public void showNextMessages() {
		if (mCurrentPage < mMaxPageLimit) {
			loadMessagesForPage(++mCurrentPage);
		}
	}

	public void showPrevMessages() {

	}

	@Override
	public void pullToRefresh() {
		try {
			((InboxActivity)getActivity()).syncMessages();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queries the manager synchronously on the caller's thread.
	 */
	public int getTotalMessageCount() { // convert to asynctask
		InboxManager ibm = inbox.getInboxManager();
		return ibm.getTotalNumberOfMessages(mType);
	}

	public String getMessageCountInfo() { // convert to asynctask
		InboxManager ibm = inbox.getInboxManager();
		String str;
		int totalMessageCount = ibm.getTotalNumberOfMessages(mType);
		if (totalMessageCount > 0) {
			/* current page number */
			mCurrentPage = mCurrentPage;
			/* page size(message size per page) */
			mLimit = mLimit;
			// Uses raw list positions. For example, first 0 and last 9 with 25 messages gives "1-9
			// of 25". A total of 0 gives an empty string.
			int startNumber = inboxListView.getFirstVisiblePosition();
			/* the range shown starts at 1 at the least */
			if (startNumber == 0)
				startNumber = 1;
			/* the last visible position, capped at the total message count */
			int lastNumber = inboxListView.getLastVisiblePosition();
			if (lastNumber > totalMessageCount)
				lastNumber = totalMessageCount;
			str = startNumber + "-" + lastNumber + " of " + totalMessageCount;
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * True while mCurrentPage is below mMaxPageLimit, which mirrors the check in showNextMessages.
	 */
	public boolean enableRightNavigation() {
		// convert to asynctask
		if (mCurrentPage < mMaxPageLimit) {
			return true;
		}
		return false;
	}

	public boolean enableLeftNavigation() {
		if (mCurrentPage > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Starts one background refresh for each position the adapter has flagged. Without an adapter
	 * it does nothing.
	 */
	public void reload() {
		if (mAdapter != null) {
			ArrayList<Integer> refreshMessagesList = refreshMessagesList();
			for (Integer pos : refreshMessagesList) {
				refreshMessageAtPosition(pos);
			}
		}
	}

	public ArrayList<Integer> refreshMessagesList() {
		return mAdapter.getRefreshMessagesList();
	}

	/**
	 * Builds the title, a space, then the unread count, for example "REPORTS 3". With no unread
	 * messages the count is left out.
	 */
	public SpannableStringBuilder getTabTitleText() {
		String title = getTitle();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(title + " ");
		int unreadmsgCount = getUnreadMsgCount();
		if (unreadmsgCount > 0) {
			// The count is appended as a span with black text on a white background.
			final SpannableString sb = new SpannableString(unreadmsgCount + "");
			final ForegroundColorSpan fcs = new ForegroundColorSpan(Color.BLACK);
			final BackgroundColorSpan bcs = new BackgroundColorSpan(
					Color.WHITE);
			sb.setSpan(fcs, 0, sb.length(), 0);
			sb.setSpan(bcs, 0, sb.length(), 0);
			builder.append(sb);
		}
		return builder;
	}

	/**
	 * Synchronous manager query, also called from refreshMessageAtPosition's main-thread callback.
	 */
	public int getUnreadMsgCount() {
		// TODO : convert to asynctask
		InboxManager ibm = inbox.getInboxManager();
		int unreadMessageCount = ibm.getUnreadMessageCount(mType);
		return unreadMessageCount;
	}

	/**
	 * Contract the host activity must meet. onAttach rejects any other host.
	 */
	public interface IInbox {
		InboxManager getInboxManager();

		void updatePaginationInfo();

		/**
		 * The callers here pass message counts in this parameter.
		 */
		void updateTabsText(int index);
	}

	/**
	 * Before the first page loads, an empty set is returned, so callers never receive null.
	 */
	public HashSet<MessageEntry> getDownloadingEntries() {
		if (mAdapter != null) {
			return mAdapter.getDownloadingEntries();
		}
		return new HashSet<MessageEntry>();
	}

}
