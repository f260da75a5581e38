/*
 * Holds the chapter list of a ChapterList by sharing the same list object; the list is empty until
 * setData is called.
 */
package com.altelin.common.reports.dashboard.data;

import java.util.ArrayList;

public class DataHandler {
	
	private ArrayList<Item_Chapter> subjList;
	
	public DataHandler(){
		subjList = new ArrayList<Item_Chapter>();
	}
	
	public void setData(ChapterList chapList){
		subjList = chapList.getChapList();
	}
	
	public ArrayList<Item_Chapter> getSubjList(){
		return subjList;
	}

}
