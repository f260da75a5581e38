/*
 * Turns a list of Item_Chapter objects into a three-level usage report for an ExpandableListView.
 * populateData converts each chapter, topic and subtopic into a UsageGroup that carries a
 * formatted duration string and a count of whole minutes. It also records the largest chapter
 * duration in minutes, which sets the scale for the graph bars. Chapters are the groups, and each
 * child row is a nested CustExpListview whose UsageExpandableListAdapterSub shows one topic with
 * its subtopics, found by chapter name and then topic name. setGraphicalCheck switches rows
 * between duration and count text and a horizontal bar.
 */
package com.altelin.common.reports.dashboard;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altelin.common.reports.dashboard.data.Item_Chapter;
import com.altelin.common.reports.dashboard.data.Item_SubTopic;
import com.altelin.common.reports.dashboard.data.Item_Topic;
import com.altelin.common.reports.dashboard.data.UsageGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class UsageExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Chapter rows are kept in input order, so an index here matches the same index in
	 * listOfChapters, which getChildrenCount reads directly.
	 */
	ArrayList<UsageGroup> listOfChapterGroups;
	/**
	 * These are scratch lists, reassigned for each chapter and each topic in populateData so that
	 * each map entry owns its own list.
	 */
	ArrayList<UsageGroup> listOfTopicGroups;
	ArrayList<UsageGroup> listOfSubTopicGroups;
	
	/**
	 * Maps a chapter name to its topic groups and is used by getChild.
	 */
	HashMap<String,ArrayList<UsageGroup>> childrenItems;
	/**
	 * Maps a chapter name to a map from topic name to subtopic groups, and is read when each
	 * nested topic view is built.
	 */
	HashMap<String,HashMap<String,ArrayList<UsageGroup>>> childrenItemsToPass;	
	HashMap<String,ArrayList<UsageGroup>> subChildrenItems;	
	
	LayoutInflater layoutInflater;
	private Context context;
	ArrayList<Item_Chapter> listOfChapters;
	
	private boolean graphicalCheck = false;
	/**
	 * Denominator for bar widths. It stays 1 when no chapter reaches a full minute, because it is
	 * recomputed only when a chapter beats presentMaxDuration, which starts at 0.
	 */
	private int progressbarMax = 1;
	private long presentMaxDuration = 0;
	
	/**
	 * Builds all groups at once, so listOfChapters must not be null because populateData iterates
	 * it.
	 */
	public UsageExpandableListAdapter(Context context, ArrayList<Item_Chapter> listOfChapters) 
	{
		this.context        = context;
		this.listOfChapters = listOfChapters;	
		populateData();
	}
	
	/** Here populate chapter,topic and subtopic data to each list */
	private void populateData()
	{
		listOfChapterGroups = new ArrayList<UsageGroup>();
		childrenItems   	= new HashMap<String, ArrayList<UsageGroup>>();
		subChildrenItems    = new HashMap<String, ArrayList<UsageGroup>>();
		childrenItemsToPass = new HashMap<String,HashMap<String,ArrayList<UsageGroup>>>();
		
		for(Item_Chapter chapter:listOfChapters)
		{ 
			listOfTopicGroups = new ArrayList<UsageGroup>();
			subChildrenItems  = new HashMap<String, ArrayList<UsageGroup>>();
			
			// getting list of topic
			ArrayList<Item_Topic> listOfTopics = chapter.getTopicList();
			
			// chapter level data
			UsageGroup objChapterGroup = new UsageGroup(chapter.getChapterName(),chapter.getChapterTotalDuration(),chapter.getChapterTotalCount());
			objChapterGroup.durationString = getFormattedTimeFromDuration(chapter.getChapterTotalDuration());
			// Whole minutes, truncated, drive the bar width and its label.
			objChapterGroup.duration = getMinutesForGraph(chapter.getChapterTotalDuration());
			
			if(objChapterGroup.duration>presentMaxDuration)
			{
				presentMaxDuration = objChapterGroup.duration;
				// The maximum is about 10/7 of the longest chapter, using integer division before
				// ceil. For example, 5 min gives 50/7 = 7, plus 1 = 8, and 14 min gives 140/7 =
				// 20. The extra 1 below 7 minutes keeps the scale above the longest chapter's
				// minutes, for example 1 min gives 2 rather than 1.
				if(presentMaxDuration<7)
					progressbarMax = (int) Math.ceil(presentMaxDuration*10/7)+1;
				else
					progressbarMax = (int) Math.ceil(presentMaxDuration*10/7);
			}
			
			listOfChapterGroups.add(objChapterGroup);
		
			// adding each topic to its chapter list of hashmap
			for(Item_Topic topic:listOfTopics)
			{
				listOfSubTopicGroups = new ArrayList<UsageGroup>();
				
				// getting list of subtopics of each topic
				ArrayList<Item_SubTopic> listOfSubTopics = topic.getTopicsList();
				
				// add topic(UsageGroup) data to its chapter list of hashmap
				UsageGroup objTopicGroup = new UsageGroup(topic.getTopicName(),topic.getTopicTotalDuration(),topic.getTopicTotalCount());
				objTopicGroup.durationString = getFormattedTimeFromDuration(topic.getTopicTotalDuration());
				objTopicGroup.duration = getMinutesForGraph(topic.getTopicTotalDuration());
				listOfTopicGroups.add(objTopicGroup);
				
				for(Item_SubTopic subTopic:listOfSubTopics)
				{
					UsageGroup objSubTopicGroup = new UsageGroup(subTopic.getSubTopicName(),subTopic.getSubTopicDuration(),subTopic.getSubTopicCount());
					objSubTopicGroup.durationString = getFormattedTimeFromDuration(subTopic.getSubTopicDuration());
					objSubTopicGroup.duration = getMinutesForGraph(subTopic.getSubTopicDuration());
					listOfSubTopicGroups.add(objSubTopicGroup);
				}
				// Keyed by topic name, in a map belonging to this chapter. A repeated topic
				// name within the same chapter replaces the earlier list.
				subChildrenItems.put(topic.getTopicName(),listOfSubTopicGroups);
			}
			childrenItems.put(chapter.getChapterName(),listOfTopicGroups);
			// Each chapter key points at its own subChildrenItems map.
			childrenItemsToPass.put(chapter.getChapterName(),subChildrenItems);
		}
	}
	
	/** method return duration time in format hours, minutes & seconds */
	private String getFormattedTimeFromDuration(long durationInMilliSeconds)
	{
		// Splits milliseconds into hours, minutes and seconds, showing at most two units and
		// dropping seconds once there are hours. For example, 3,725,000 ms gives hours 1 and
		// minutes 62 - 60 = 2, so "1hr 2min"; 125,000 ms gives "2min 5sec"; 45,000 ms gives
		// "45sec"; and 0 gives "0sec".
		final long mod = 60;
		long hours = durationInMilliSeconds/(mod*60*1000);
		// minutes and seconds start as totals and are reduced to remainders only in the branch
		// that displays them.
		long minutes = durationInMilliSeconds/(mod*1000);
		long seconds = durationInMilliSeconds/1000;
		String time  = "";
		
		if(hours>0)
		{
			minutes = minutes-(hours*mod);
			
			if(minutes==0)
			{
				time = hours+"hr";
			}else
			{
				time  = hours+"hr "+minutes+"min";
			}	
		}else if(minutes>0)
		{
			seconds = seconds-(minutes*mod);
			if(seconds==0)
			{
				time = minutes+"min";
			}else
			{
			  time = minutes+"min "+seconds+"sec";
			}  
		}else
		{
			time = seconds+"sec";
		}
		
		return time;
	}
	
	/** method return duration time in format minutes */
	private long getMinutesForGraph(long durationInMilliSeconds)
	{
		// Truncates, so 59,999 ms gives 0, which getGroupView labels "<1min".
		final long mod = 60;
		return durationInMilliSeconds/(mod*1000);
	}
	
	@Override
	public int getGroupCount() 
	{
		
		return listOfChapterGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) 
	{
		// Counts topics from the source chapter rather than from childrenItems. Both give the same
		// topics in the same order as long as chapter names are distinct.
		Item_Chapter chapter =listOfChapters.get(groupPosition) ;
		return chapter.getTopicList().size();
	}

	@Override
	public Object getGroup(int groupPosition) 
	{
		return listOfChapterGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		UsageGroup chapterGroup = listOfChapterGroups.get(groupPosition);
		// Looks up topics by chapter name, so if two chapters share a name, both positions read
		// the topics stored last under that name.
		return  childrenItems.get(chapterGroup.name).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		
		return true;
	}

	/** implementation of getGroupView method  */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) 
	{
		UsageGroup superGroup = (UsageGroup) getGroup(groupPosition);  
		
		// A recycled row is reused as it is, and every text and visibility below is set again so
		// nothing from its previous chapter carries over.
		if(convertView == null) 
		{
		   layoutInflater =   (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		   convertView    =  layoutInflater.inflate(R.layout.usage_data_chapter_list, null);
		}
		
		ImageView indicator   = (ImageView) convertView.findViewById(R.id.custom_group_indicator);
		TextView item_name    = (TextView)convertView.findViewById(R.id.item_header_name);
		TextView item_duration  = (TextView)convertView.findViewById(R.id.item_header_duration);
		TextView item_count  = (TextView)convertView.findViewById(R.id.item_header_count);
		
		// Handling group indicator
		if(isExpanded) 
		{
			indicator.setImageResource(R.drawable.collapse_icon);
		}else
		{
			indicator.setImageResource(R.drawable.expand_icon);
		}
		
		item_name.setText(superGroup.name);
		item_duration.setText(superGroup.durationString);
		item_count.setText(""+superGroup.count);
		
		// updating chapter level progress bar
		
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.chapter_progress);
		// The bar's share of progressbarMax as a percentage is scaled to the parent width and
		// divided by 200. For example, 14 min against a max of 20 gives 70, and 70 * 800 / 200
		// gives 280 px on an 800 px list. The longest chapter therefore comes out near 35% of the
		// width, and the height is fixed at 25 px.
		int progressbar_width = (int) ((superGroup.duration*100)/progressbarMax)*parent.getWidth()/200;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progressbar_width,25);
		params.gravity = Gravity.CENTER_VERTICAL;
		
		ImageView imageBar = (ImageView)convertView.findViewById(R.id.chapter_progress_image);
		imageBar.setLayoutParams(params);
		
		// setting text for progress bar
		TextView progressBarText = (TextView)convertView.findViewById(R.id.chapter_progress_text);
		// Durations under one minute truncate to 0, so they get a "<1min" label instead of "0min".
		if(superGroup.duration>=1)
		  progressBarText.setText("   "+superGroup.duration+"min");
		else
		  progressBarText.setText("  <1min");
		
	    // Graph mode swaps the duration and count text for the bar, its label and a separator, and
	    // list mode restores them.
	    if(graphicalCheck)
		{ 
			item_duration.setVisibility(View.GONE);
			item_count.setVisibility(View.GONE);
			convertView.findViewById(R.id.chapter_seperator).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.chapter_seperator_tmp).setVisibility(View.GONE);
			convertView.findViewById(R.id.chapter_seperator_temp).setVisibility(View.GONE);
			imageBar.setVisibility(View.VISIBLE);
			progressBarText.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
			
		}else
		{
			imageBar.setVisibility(View.GONE);
			progressBarText.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			
			convertView.findViewById(R.id.chapter_seperator).setVisibility(View.GONE);
			convertView.findViewById(R.id.chapter_seperator_tmp).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.chapter_seperator_temp).setVisibility(View.VISIBLE);
			
			item_duration.setVisibility(View.VISIBLE);
			item_count.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	/** implementation of getChildView method  */
	@Override
	/* this is for topic level, i.e., 2nd level*/
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) 
	{
		// Each topic row is itself a nested expandable list showing that topic's subtopics.
		UsageGroup childItem = (UsageGroup) getChild(groupPosition, childPosition); 
		UsageGroup superGroup = (UsageGroup) getGroup(groupPosition);
		
		if(convertView!=null)
		{
			// A recycled view is reused only when it was built for this same UsageGroup instance.
			// A new adapter creates new instances, so rows from an earlier adapter are always
			// rebuilt.
			if(convertView.getTag()==childItem)
				return convertView;
			
		}
		
		// assigning customized group to each subtopic
		CustExpListview subExpandableList = new CustExpListview(context,parent.getWidth(),parent.getHeight());
		
		// passing data to sublevel expandable list adapter for topic level adapter
		UsageExpandableListAdapterSub adapter = new UsageExpandableListAdapterSub(context,childItem,childrenItemsToPass.get(superGroup.name).get(childItem.name));
		subExpandableList.setAdapter(adapter);
		subExpandableList.setGroupIndicator(null);
		subExpandableList.setDividerHeight(0);
		
		adapter.setGraphicalCheck(graphicalCheck);
		adapter.notifyDataSetChanged();
		// Passes the chapter-level bar maximum down to the nested adapter.
		adapter.setProgressbarMax(progressbarMax);
		
		// The tag lets the identity check above reuse this view on a later call.
		subExpandableList.setTag(childItem);
		return subExpandableList;
	}
	
	public void setGraphicalCheck(boolean graphicalCheck)
	{
		// Read only while row views are built, so the change takes effect the next time rows are
		// drawn.
		this.graphicalCheck = graphicalCheck;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}
}
