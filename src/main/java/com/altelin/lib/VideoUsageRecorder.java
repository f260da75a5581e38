package com.altelin.lib;

import android.content.Context;
import android.util.Log;

import com.altelin.android.lib.pojos.ProductiveUsageEntry;
import com.altelin.android.lib.pojos.Session;

/**
 * VideoUsageRecorder class is responsible for recording the details of video usage
 */

public class VideoUsageRecorder {
	private Context context ;
	private String bookId;
	
	private ProductiveUsageEntry usage;
	private Session session;
	private long startDuration = 0,endDuration = 0;
		
		/**
		 * Loads the stored usage entry of the video or creates a new one
		 * @param context
		 * @param uri	URI of the video file
		 * @param book_id
		 */
		public VideoUsageRecorder(Context context, String uri, String book_id) {
			bookId	= book_id;
			this.context = context;
			// Reuses the stored usage entry for this uri and book, or starts a new one with both
			// fields filled in.
			usage = ProductiveUsageEntry.getProductiveUsage(context, uri, book_id);
			
			if(usage == null){
				usage	= new ProductiveUsageEntry(context);
				usage.uri 	=  uri;
				usage.book_id 	= book_id;
			}
		}
		public void updateMileStone(Long start,Long end){
			System.out.println( "start: "+start +", end: "+end);
			
			// The session is taken first from the stored milestones, so new milestones add to
			// earlier ones.
			if(session==null) session = usage.getMileStone();
			if(session==null) session = new Session();
			// Only ranges with both ends non-negative and end >= start are recorded. A null start
			// or end throws when unboxed.
			if(end>=start && end>=0 && start>=0)
			{
				Long[] milestone = {start,end};
				session.addMileStone(milestone);
				Log.d("Add Milestones","milestone : "+ milestone.toString());
			}
		}
		
		public void startUsage(int len){
			// The length is set only once, while duration is still 0.
			if(usage.duration==0) usage.duration=len;
		}
		
		public void updateUsage(Long startTime,Long endTime){
				updateMileStone(startTime,endTime);
				Log.d("StartEnds of Milestones", "start : "+startTime + "  ends : "+endTime);
		}
			
		public void endUsage() {
			// Falls back to the stored milestones, or an empty session, when no update was made.
			if(session==null) session = usage.getMileStone();
			if(session==null) session = new Session();
			Log.d("Usage Session","session : "+session.toString());
			usage.updateProductiveUsage(context, session,bookId);
		}
}
