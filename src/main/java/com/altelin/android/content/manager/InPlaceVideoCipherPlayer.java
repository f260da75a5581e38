package com.altelin.android.content.manager;

import android.content.res.Configuration;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.videocipher.VideoCipherPlayer;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.livepage.utils.Content;

import de.greenrobot.event.EventBus;

/**
 * Plays a VideoCipher video in the holder, either from a known video id or after requesting one.
 * The three-argument constructor takes the id from hash and registers with the default EventBus.
 * initialize builds the player with the book's cached AccessInfo for the asset guid. start plays
 * when an id exists; for streamable content without a src, it shows a progress dialog and asks
 * AssetManager for a download URL. The id arrives as a VdoStreamEvent, and onEvent stores it and
 * calls start again on the UI thread. Registration is dropped on pause, on close and when the
 * event arrives, and restored on resume while the id is still empty.
 */
public class InPlaceVideoCipherPlayer extends AbstractInplaceContentPlayer {
	private String videoId = "16eb29da60060aa2bd4088a542fe06f8";
	private VideoCipherPlayer player;
	private String assetGuid;
	private Content content;
	
	public InPlaceVideoCipherPlayer(IInPlaceConsumer controller, Type type) {
		super(controller, type);
	}
	
	public InPlaceVideoCipherPlayer(IInPlaceConsumer controller,
			Content content, String hash) {
		super(controller, content, Type.VIDEOCIPHER_PLAYER);
		assetGuid = content.getGuid();
		this.content = content;
		videoId = hash;
		
		mAllowRecording = false;
		// The check prevents a second registration, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void initialize() {
		super.initialize();
		AccessInfo accessInfo = (AccessInfo) AltelinCatalog.getinstance().getCurrentBook()
				.getAccessInfoCacheMap().get(assetGuid);
		player = new VideoCipherPlayer(videoId, mController.getActivity(),
				inPlaceHolder, accessInfo);
	}

	@Override
	public void start() {
		// super.start runs only in the branch that actually plays.
		if(videoId != null && !videoId.isEmpty()) {
			super.start();
			player.setUsageRecording(contentId,
					content.getBookId());
			player.start();	
		} else if(content.getIsStreamable().equalsIgnoreCase("true") && (content.getSrc() == null || content.getSrc().isEmpty())) {
			/*Request the video id; it arrives through a VdoStreamEvent*/
			content.showProgressDailog(mActivity, "Generating video link");
			AssetManager.AssetInfo assetInfo = new AssetManager.AssetInfo(content.getTargetId(),
					content.getBookId(), content.getLogicalPath(),
					content.getGuid(), true);

			AssetManager.getInstance().fetchDownloadUrl(assetInfo);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		player.onPause();
		// While paused, an id that arrives is not delivered, because the player is not
		// registered; onResume registers again if the id is still awaited.
		unRegisterFromEventBus();
	}
	
	private void unRegisterFromEventBus() {
		if (EventBus.getDefault().isRegistered(InPlaceVideoCipherPlayer.this)) {
			EventBus.getDefault().unregister(InPlaceVideoCipherPlayer.this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		player.onResume();
		// Registration is restored only while the id is still awaited.
		if ((videoId == null || videoId.isEmpty())
				&& !EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void close() {
		super.close();
		player.close();
		// Unregistering keeps a late event from calling start on a closed player.
		unRegisterFromEventBus();
	}

	@Override
	public void setPlayerMode(Mode mode) {
		super.setPlayerMode(mode);
		if(player != null) {
			Point parentSize = mController.getParentSize();
			View view = player.getmPlayerlayout();
			int parentHeight = parentSize.y;
			int parentWidth = parentSize.x;
			
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			int mConfiguration = mActivity.getResources().getConfiguration().orientation;
			// Full screen in portrait gives a 4:3 box centred vertically. For example, a 1080x1920
			// parent gives a height of 810 and top and bottom margins of 555. Side margins work
			// out to 0.
			if(mode == Mode.FULL_SCREEN) {
				if(mConfiguration == Configuration.ORIENTATION_PORTRAIT) {
					int height = parentWidth * 3 / 4;
					marginLayoutParams.leftMargin = (parentWidth - parentWidth) / 2;
					marginLayoutParams.rightMargin = marginLayoutParams.leftMargin;
					marginLayoutParams.topMargin = (parentHeight - height) / 2;
					marginLayoutParams.bottomMargin = marginLayoutParams.topMargin;
	
				} else if(mConfiguration == Configuration.ORIENTATION_LANDSCAPE) {
					marginLayoutParams.leftMargin = 0;
					marginLayoutParams.rightMargin = 0;
					marginLayoutParams.topMargin = 0;
					marginLayoutParams.bottomMargin = 0;
				}
			} else {
				marginLayoutParams.leftMargin = 0;
				marginLayoutParams.rightMargin = 0;
				marginLayoutParams.topMargin = 0;
				marginLayoutParams.bottomMargin = 0;
			}
		}
		// Runs even when player is null, so the holder is laid out again with any new margins.
		inPlaceFrameLayout.requestLayout();
	}
	
	/**
	 * Events for other guids are ignored. The UI work is posted to the UI thread because start
	 * touches views.
	 */
	public void onEvent(final VdoStreamEvent event) {
		if (content.getGuid().equals(event.guid)) {
			unRegisterFromEventBus();
			content.removeProgressDialog();
			// Only the first id is used; later events find videoId already set.
			if (videoId == null || videoId.isEmpty()) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						videoId = event.vdoId;
						// The id is written to the content's src and to the player, so start takes
						// the play branch.
						content.setSrc(videoId);
						player.setVideoId(videoId);
						start();
					}
				});
			}
		}
	};
}
