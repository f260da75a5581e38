package com.altelin.inbox.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.altelin.app.alerts.R;
import com.altelin.content.syncmanager.SyncService;
import com.altelin.inbox.InboxManager;
import com.altelin.inbox.InboxSlidingTabLayout;
import com.altelin.inbox.fragments.MessagesFragment;
import com.altelin.lib.AltelinSecureFragmentActivity;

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
	public InboxManager getInboxManager() {
		return mInboxManager;
	}

	/** Shows how many messages the current type holds. */
	@Override
	public void updatePaginationInfo() {
		MessageType type = MessageType.values()[mPager.getCurrentItem()];
		mPageInfo.setText(mInboxManager.getTotalNumberOfMessages(type) + " messages");
	}

	/** Shows the unread count on the current type's tab. */
	@Override
	public void updateTabsText(int unreadCount) {
		int current = mPager.getCurrentItem();
		mTabs.updateTabText(MessageType.values()[current].name(), current, current, unreadCount);
	}

	/** Pull to refresh: the sync service fetches new messages from the server. */
	public void syncMessages() {
		Intent intent = new Intent(this, SyncService.class);
		intent.setAction(getPackageName() + ".com.altelin.data.sync.all");
		startService(intent);
	}
}
