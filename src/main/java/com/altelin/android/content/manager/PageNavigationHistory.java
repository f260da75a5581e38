/*
 * Keeps a stack of visited pages, each a document id, PDF path and page number, so callers can
 * step back through them. All instances share the static stack and the last-page flag; getINSTANCE
 * lazily creates one instance, and each constructor call replaces the shared stack with an empty
 * one. addPage pushes and clears the flag; getPrevPage pops and sets the flag when it removes the
 * final entry.
 */
package com.altelin.android.content.manager;

import java.util.Stack;

public class PageNavigationHistory {

	private static PageNavigationHistory INSTANCE;
	private static Stack<PageNavigationData> pgNavHistory;
	private static boolean isLastPage;

	public PageNavigationHistory(){
		pgNavHistory = new Stack<PageNavigationData>();
		setPgNavHistory(pgNavHistory);
	}

	public static PageNavigationHistory getINSTANCE(){
		if(INSTANCE == null){
			INSTANCE = new PageNavigationHistory();
		}
		return INSTANCE;
	}

	public void emptyStack(){
		pgNavHistory.clear();
	}

	public static Stack<PageNavigationData> getPgNavHistory() {
		return pgNavHistory;
	}

	public static void setPgNavHistory(Stack<PageNavigationData> pgNavHistory) {
		PageNavigationHistory.pgNavHistory = pgNavHistory;
	}

	public void addPage(String docId, String pdfPath, int pg){

		if((!isSamePage(docId,pdfPath,pg))){
			pgNavHistory.push(new PageNavigationData(docId,pdfPath,pg));
			setIsLastPage(false);
		}
	}

	private boolean isSamePage(String docId, String pdfPath, int pg) {
		return false;
	}

	public static boolean getIsLastPage() {
		return isLastPage;
	}

	public static void setIsLastPage(boolean isLastPage) {
		PageNavigationHistory.isLastPage = isLastPage;
	}

	public PageNavigationData getPrevPage(){

		// An empty history yields null and leaves the last-page flag unchanged.
		if(pgNavHistory.isEmpty()){
			return null;
		}

		// Popping the only remaining entry marks it as the last page, so callers can tell the
		// history is now exhausted.
		if(pgNavHistory.size() == 1){
			setIsLastPage(true);
		}

		return pgNavHistory.pop();

	}
}
