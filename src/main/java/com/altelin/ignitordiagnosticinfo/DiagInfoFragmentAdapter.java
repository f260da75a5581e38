/*
 * Provides a four-page pager of diagnostic tabs. Each page is a DiagInfoFragment that learns its
 * tab index from its arguments. Tab 0 shows general debug info, tab 1 the log, tab 2 package info
 * and tab 3 system library info. Log and library text are built on background AsyncTasks. All four
 * texts are cached in static strings shared by every tab instance. Tab 0 also shows the last
 * exported file path and whether the portal is reachable, found by timing HTTP requests. Each
 * onResume calls refresh, which clears the caches, starts a portal check and reloads the tab's
 * text.
 */
package com.altelin.ignitordiagnosticinfo;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DiagInfoFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * The page count returned by getCount; positions 0 to 3 match the cases in queryAndUpdateInfo.
	 */
	private static int TABS = 4;

	/**
	 * Holds only fragments built by getItem, keyed by position, so getFragment returns null for a
	 * position getItem has never been given.
	 */
	private SparseArray<Fragment> mFragments;

	public DiagInfoFragmentAdapter(FragmentManager fm) {
		super(fm);
		mFragments = new SparseArray<Fragment>();
	}

	@Override
	public int getCount() {
		return TABS;
	}

	@Override
	public Fragment getItem(int position)
	{
		// Every call builds a new fragment and replaces any earlier entry for the same position.
		Fragment fragment = new DiagInfoFragment();
		mFragments.put(position, fragment);
		Bundle bdl = new Bundle();
		bdl.putInt(DiagInfoFragment.TAB_INDEX, position);
		fragment.setArguments(bdl);
		return fragment;
	}

	public Fragment getFragment(int position) {
		return mFragments.get(position);
	}

	public static class DiagInfoFragment extends Fragment {

		private DiagInfoActivity mParentActivity;

		public static final String TAB_INDEX = "tab_index";
		private static final String LIB_FILES_READ_STATUS_MSG = "Reading system libraries info...";
		private static final String LOG_FILE_STATUS_MSG = "Reading log file...";
		private static final String COULDNT_READ_LIBRARY_FILE_METADATA = "Couldn't read library file metadata.";

		private static final String CONNECTING_TO_PORTAL = "Connecting to portal...";
		private static final String PORTAL_CONNECTION_STATUS_MSG = "Last attempt to reach portal was ";
		private static final String LAST_EXPORTED_FILE_PATH_MSG = "Last exported file path : ";
		private static final String SUCCESSFUL = "successful";
		private static final String UNSUCCESSFUL = "unsuccessful";

		/**
		 * -1 means no portal check has started yet. It is static, so a fragment created later
		 * still sees the last check and init can show its result instead of the connecting
		 * message.
		 */
		private static long mLastPortalConnectionCheckTime = -1;
		private static Boolean mIsPortalReachable = false;

		// LinearLayout that contains the info tab page layout
		private LinearLayout mInfoContainer = null;
		private TextView mInfoTextView = null;
		private TextView mLastExportedFilePathTextView = null;
		private TextView mPortalConnectionInfo = null;
		private Button mCheckNowButton = null;

		private int mTabId = 0;

		/**
		 * Static caches shared by all tab fragments, where an empty string means not loaded;
		 * refresh resets all four.
		 */
		private static String mInfoStr = "";
		private static String mLogStr = "";
		private static String mPackageInfoStr = "";
		private static String mLibInfoStr = "";

		private static DiagInfoGetter mDiagInfoGetter = null;

		private List<File> mLibFileList = null;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			// The host must be a DiagInfoActivity, or this cast throws ClassCastException.
			mParentActivity = (DiagInfoActivity)activity;
			try {
				// A failure here is only printed; queryAndUpdateInfo calls getInstance again while
				// the field is still null.
				mDiagInfoGetter = DiagInfoGetter.getInstance(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.diag_info_fragment, container, false);
			Bundle args = getArguments();
			mTabId = args.getInt(TAB_INDEX);
			mInfoContainer = (LinearLayout)rootView.findViewById(R.id.info);
			mInfoTextView = (TextView)rootView.findViewById(R.id.infoTextView);
			mLastExportedFilePathTextView = (TextView)rootView.findViewById(R.id.lastExportedFilePath);
			mCheckNowButton = (Button)rootView.findViewById(R.id.checkNow);
			// The button stays disabled until the background check's onPostExecute enables it
			// again.
			mCheckNowButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					checkIfPortalIsReachable();
					mCheckNowButton.setEnabled(false);
				}
			});
			mInfoTextView.setMovementMethod(new ScrollingMovementMethod());
			mPortalConnectionInfo = (TextView)rootView.findViewById(R.id.portalConnectionInfo);
			init();
			return rootView;
		}

		/**
		 * This function handles the initialization between
		 * onCreateView(..) & onResume() lifecycle methods
		 */
		private void init() {
			// Only tab 0 shows the portal and export section; every other tab hides the whole
			// container.
			if (isInfoFragment()) {
				mLastExportedFilePathTextView.setText(LAST_EXPORTED_FILE_PATH_MSG + mParentActivity.getExportedFilePath());
				if (mLastPortalConnectionCheckTime == -1) {
					mPortalConnectionInfo.setText(CONNECTING_TO_PORTAL);
				}
				else {
					mPortalConnectionInfo.setText(PORTAL_CONNECTION_STATUS_MSG + (mIsPortalReachable ? SUCCESSFUL : UNSUCCESSFUL));
				}
			}
			else {
				mInfoContainer.setVisibility(View.GONE);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			// The path line is hidden on other tabs, and on tab 0 while no file has been exported.
			if (isInfoFragment() && !mParentActivity.getExportedFilePath().isEmpty()) {
				mLastExportedFilePathTextView.setVisibility(View.VISIBLE);
				mLastExportedFilePathTextView.setText(LAST_EXPORTED_FILE_PATH_MSG + mParentActivity.getExportedFilePath());
			}
			else {
				mLastExportedFilePathTextView.setVisibility(View.GONE);
			}
			refresh();
		}

		private Boolean isInfoFragment() {
			return mTabId == 0 ? true : false;
		}

		private void queryAndUpdateInfo() {

			if (mDiagInfoGetter == null) {
				mDiagInfoGetter = DiagInfoGetter.getInstance(mParentActivity);
			}

			try {
				switch (mTabId) {
				case 0:
					// Cases 0 and 2 fetch synchronously on the UI thread. Cases 1 and 3 start a
					// background read and show a status message until its onPostExecute replaces
					// it.
					if (mInfoStr.isEmpty()) {
						mInfoStr = mDiagInfoGetter.getDebugInfoAsString();
					}
					mInfoTextView.setText(mInfoStr);
					break;
				case 1:
					if (!mLogStr.isEmpty()) {
						mInfoTextView.setText(mLogStr);
					}
					else {
						readLog();
						mInfoTextView.setText(LOG_FILE_STATUS_MSG);
					}
					break;
				case 2:
					if (mPackageInfoStr.isEmpty()) {
						mPackageInfoStr = mDiagInfoGetter.getPackageInfoAsString();
					}
					mInfoTextView.setText(mPackageInfoStr);
					break;
				case 3:
					if (!mLibInfoStr.isEmpty()) {
						mInfoTextView.setText(mLibInfoStr);
					}
					else {
						readSystemLibInfo();
						mInfoTextView.setText(LIB_FILES_READ_STATUS_MSG);
					}
					break;
				default:
					mInfoTextView.setText("");
					break;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				Log.d("IGNITOR DIAGNOSTIC MODE", "queryAndUpdateInfo : " + e.getMessage());
			}
		}

		public void refresh() {
			// reloadInfo runs first so the fetches below read fresh data. The caches are then
			// cleared, so every case in queryAndUpdateInfo fetches again instead of reusing old
			// text.
			DiagInfoGetter.getInstance(mParentActivity).reloadInfo();
			mInfoStr = "";
			mLogStr = "";
			mPackageInfoStr = "";
			mLibInfoStr = "";
			// Runs for every tab, even those whose portal section is hidden.
			checkIfPortalIsReachable();
			queryAndUpdateInfo();
		}

		public void onFileExported() {
			// The view is null until onCreateView has run, so an export reported before that only
			// updates the activity's path.
			if (mLastExportedFilePathTextView != null) {
				mLastExportedFilePathTextView.setText(LAST_EXPORTED_FILE_PATH_MSG + mParentActivity.getExportedFilePath());
			}
		}

		public void checkIfPortalIsReachable() {
			mPortalConnectionInfo.setText(CONNECTING_TO_PORTAL);
			new AsyncTask<Void, Void, Void>() {
				private long googlePingTime;
				private long portalPingTime;
				@Override
				protected Void doInBackground(Void... params) {
					try {
						// The time is set before the requests finish. A fragment created during
						// the check therefore shows the previous result rather than the connecting
						// message.
						mLastPortalConnectionCheckTime = System.currentTimeMillis();
						googlePingTime = testConnection("http://google.com", 40000);
						portalPingTime = testConnection(DeviceUtils.getServerAddress(mParentActivity), 40000);
						// Reachability depends only on the portal request; the Google time is a
						// reference. For example, Google 120 ms and portal 300 ms display a
						// difference of 180 ms. If an exception skips this line, the previous
						// value stays.
						mIsPortalReachable = (portalPingTime != -1);
					} catch (Exception e) {
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					StringBuilder sb = new StringBuilder();
					sb.append(PORTAL_CONNECTION_STATUS_MSG + (mIsPortalReachable ? SUCCESSFUL : UNSUCCESSFUL));
					if (mIsPortalReachable) {
						// Timing lines are added only when the portal answered.
						sb.append("\nGoogle ping time = " + googlePingTime + " ms" +
								"\nPortal ping time = " + portalPingTime + " ms" +
								"\nDifference = " + (portalPingTime - googlePingTime) + " ms");
					}
					mPortalConnectionInfo.setText(sb.toString());
					mCheckNowButton.setEnabled(true);
				}
			}.execute();
		}

		private void readSystemLibInfo() {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					// The worker thread writes both mLibFileList and the mLibInfoStr cache; a null
					// list yields the fixed failure message.
					mLibFileList = mDiagInfoGetter.getLibFileList();
					String libInfo;
					if (mLibFileList != null) {
						// Formatting done in worker thread.
						libInfo = DiagInfoFormattingUtils.getLibInfoAsString(mParentActivity, mLibFileList);
					}
					else {
						libInfo = COULDNT_READ_LIBRARY_FILE_METADATA;
					}
					mLibInfoStr = libInfo;
					return libInfo;
				}
				@Override
				protected void onPostExecute(String result) {
					mInfoTextView.setText(result);
				}
			}.execute();
		}

		public void readLog() {
			// Skips a second read while cached text exists; refresh clears it first so a new read
			// can start.
			if (!mLogStr.isEmpty()) {
				return;
			}
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					String log = mDiagInfoGetter.getLogStr();
					mLogStr = log;
					return log;
				}
				@Override
				protected void onPostExecute(String result) {
					mInfoTextView.setText(result);
				}
			}.execute();
		}

		private long testConnection(String urlStr, int timeout) {
			// replaceFirst changes the first "https" anywhere in the string, which turns an https
			// scheme into http.
			urlStr = urlStr.replaceFirst("https", "http");
			HttpURLConnection conn = null;
			try {
				// The elapsed time covers opening the connection and waiting for the response
				// code. Only the read timeout is set; the connect timeout keeps its default.
				long startTime = System.currentTimeMillis();
				URL url = new URL(urlStr);
				conn = (HttpURLConnection)url.openConnection();
				conn.setReadTimeout(timeout);
				int responseCode = conn.getResponseCode();
				long endTime = System.currentTimeMillis();
				// Any 2xx or 3xx code counts as reachable and returns the elapsed milliseconds,
				// for example 250 for a 302 received after 250 ms. Other codes and an IOException
				// return -1, which the caller treats as unreachable.
				if (200 <= responseCode && responseCode <= 399) {
					return endTime - startTime;
				}
				return -1;
			} catch (IOException exception) {
				return -1;
			} finally {
				// Runs on every path, including the early returns, so the connection is always
				// disconnected.
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
