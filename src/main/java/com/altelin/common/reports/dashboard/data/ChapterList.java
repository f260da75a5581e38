/*
 * Groups incoming usage records into Item_Chapter objects, one per distinct chapter name matched
 * case-insensitively, and hands each record to that chapter to build its topics and tests. setData
 * is the entry point, and getChapList returns the live list.
 */
package com.altelin.common.reports.dashboard.data;

import java.util.ArrayList;

public class ChapterList {

	private ArrayList<String> idList;
	Item_Chapter chap;
	private ArrayList<Item_Chapter> chapList;
	private int chapCount = 0;
	
	public ChapterList() {
		idList = new ArrayList<String>();
		chapList = new ArrayList<Item_Chapter>();
	}
	
	public void setData(int userId, String contentId, String uriAndTitle, long submitTime, int percentage,
			int count, String attempts, String classType){
		
		buildDataStructure(userId, contentId, uriAndTitle, submitTime, percentage, count,
				attempts, classType);
		
	}
	
	private void buildDataStructure(int userId, String contentId, String uriAndTitle,
			long submitTime, int percentage, int count, String attempts, String classType){
		
		// Counts every record received, new chapter or not.
		chapCount++;
        
		// The chapter key is the second "/" segment of the raw string, so each record must contain
		// at least one slash.
		String uri = uriAndTitle.split("/")[1];
		int i = checkIfChapterAlreadyExists(uri);
		if(i == -1){
			chap = new Item_Chapter();
			chap.buildChapterChildren(userId, contentId, uriAndTitle, submitTime, percentage, count, attempts, classType);
			chapList.add(chap);
		}
		else{
			chap = chapList.get(i);
			chap.buildChapterChildren(userId, contentId, uriAndTitle, submitTime, percentage, count, attempts, classType);
		}
		
    }
	
	private boolean checkIfContentIdAlreadyExists(String id){
		int count = idList.size();
		if(count > 0)
			for(int i = 0; i < count; ++i){
				if(idList.get(i).equalsIgnoreCase(id))
					return true;
			}
		return false;
	}
	
	/**
	 * Also sets chap to the match, although the caller fetches it again by index.
	 */
	private int checkIfChapterAlreadyExists(String uri){
		int count = chapList.size();
		for(int i = 0; i < count; ++i){
			if(uri.equalsIgnoreCase(chapList.get(i).getChapterName())){
				chap = chapList.get(i);
				return i;
			}
		}
		return -1;
	}
	
	public ArrayList<Item_Chapter> getChapList(){
		return chapList;
	}

}
