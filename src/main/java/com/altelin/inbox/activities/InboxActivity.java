package com.altelin.inbox.activities;

import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.app.alerts.R;
import com.altelin.content.syncmanager.SyncService;
import com.altelin.inbox.InboxManager;
import com.altelin.inbox.InboxSlidingTabLayout;
import com.altelin.inbox.fragments.MessagesFragment;
import com.altelin.lib.AltelinSecureFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox: one page of messages for each message type. Opened from home, the drawer and the
 * action bar buttons; the extra "ASSESSMENTS" opens it on the assessments page.
 */
public class InboxActivity extends AltelinSecureFragmentActivity implements MessagesFragment.IInbox {

	public enum MessageType {
		CONTENT, ASSESSMENT, NOTIFICATION, REPORTS
	}

	private InboxManager mInboxManager;
	private ViewPager mPager;
	private InboxSlidingTabLayout mTabs;
	private TextView mPageInfo;
	/** A change to the downloads brings the messages' states up to date and reloads the pages. */
	private final ContentObserver mDownloads = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			syncDownloads();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inbox);
		mInboxManager = new InboxManager(this);
		mTabs = (InboxSlidingTabLayout) findViewById(R.id.inbox_tabs);
		mPageInfo = (TextView) findViewById(R.id.inbox_page_info);
		mPager = (ViewPager) findViewById(R.id.inbox_pager);
		mPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@Override
			public Fragment getItem(int position) {
				return MessagesFragment.create(MessageType.values()[position]);
			}

			@Override
			public int getCount() {
				return MessageType.values().length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return MessageType.values()[position].name();
			}
		});
		mTabs.setViewPager(mPager);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateTabsText(mInboxManager.getUnreadMessageCount(MessageType.values()[position]));
				updatePaginationInfo();
			}
		});
		int first = getIntent().getBooleanExtra("ASSESSMENTS", false) ? MessageType.ASSESSMENT.ordinal() : 0;
		mPager.setCurrentItem(first);
		updateTabsText(mInboxManager.getUnreadMessageCount(MessageType.values()[first]));
	}

	@Override
	protected void onResume() {
		super.onResume();
		getContentResolver().registerContentObserver(DownloadEntry.CONTENT_URI, true, mDownloads);
		syncDownloads();
	}

	@Override
	protected void onPause() {
		getContentResolver().unregisterContentObserver(mDownloads);
		super.onPause();
	}

	/** Copies the downloads' statuses onto their messages, then each page refreshes its downloaded rows. */
	private void syncDownloads() {
		final List<MessagesFragment> pages = new ArrayList<>();
		for (Fragment page : getSupportFragmentManager().getFragments())
			if (page instanceof MessagesFragment)
				pages.add((MessagesFragment) page);
		new Thread(new Runnable() {
			@Override
			public void run() {
				mInboxManager.syncMessagesDetailsWithDownloadDetails();
				for (MessagesFragment page : pages)
					mInboxManager.updateMessagesInDB(page.getDownloadingEntries());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (MessagesFragment page : pages)
							page.reload();
					}
				});
			}
		}).start();
	}

	@Override
	public InboxManager getInboxManager() {
		return mInboxManager;
	}

	/** Shows how many messages the current type holds. */
	@Override
	public void updatePaginationInfo() {
		MessageType type = MessageType.values()[mPager.getCurrentItem()];
		mPageInfo.setText(mInboxManager.getTotalNumberOfMessages(type) + " messages");
	}

	/**
	 * Shows each tab's unread count as InboxManager counts it: the pages call this after they load
	 * or refresh, each with a count of its own, so the count handed on is not put on a tab.
	 */
	@Override
	public void updateTabsText(int unreadCount) {
		int current = mPager.getCurrentItem();
		for (MessageType type : MessageType.values())
			mTabs.updateTabText(type.name(), type.ordinal(), current, mInboxManager.getUnreadMessageCount(type));
	}

	/** Pull to refresh: the sync service fetches new messages from the server. */
	public void syncMessages() {
		Intent intent = new Intent(this, SyncService.class);
		intent.setAction(getPackageName() + ".com.altelin.data.sync.all");
		startService(intent);
	}
}
