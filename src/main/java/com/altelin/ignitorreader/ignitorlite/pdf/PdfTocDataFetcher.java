/*
 * Builds a table-of-contents tree for one book from content-provider rows and hands it to the
 * calling activity. The constructor looks up the book's subject row, makes a root item from it,
 * and then starts a background task. That task reads every logical entry whose uri lies under the
 * root uri, first from the static provider and then from the dynamic one. It links each row to its
 * parent by uri prefix and attaches scores from the test-result provider to assessments. The
 * finished root goes back through onTocDataLoaded on the UI thread.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.ignitor.PDFTocActivity;
import com.altelin.android.lib.utils.FileUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

 /*
 * This class will fetch the content provider 
 * 	
 * 1. get table of content data
 * 2. group them sub topics
 * */
public class PdfTocDataFetcher{
	/*
	 ******************** PRIVATE INSTANCE VARIABLES ****************
	 * */
	
	private PDFTocActivity mContext;
	/**
	 * The root is created in handleData but only gets its children after the background task runs,
	 * so getRoot can return a tree that is still empty.
	 */
	private ContentItem root=null;
	private String element_icon, element_uri;
	private String bookName;
	private String bookPath;
	private String bookTitle; 
	public String getBookTitle() {
		return bookTitle;
	}



	public Context context=null;
	/*
	 ******************** CONSTRUCTOR ****************
	 * */
	public PdfTocDataFetcher(PDFTocActivity context,String bookPath) {
		this.mContext = context;
		this.bookPath = bookPath;
		bookName = FileUtils.getNameWithoutExtension(bookPath);
		
		//here elementUri will be single entry only but in cursor we are getting result 
		Cursor cursor_SC = this.mContext.getContentResolver().query(ContentLogicalEntry
				.DYNAMIC_CONTENT_URI, ContentLogicalEntry.PROJECTION, "class=?", 
				new String[] { "subject" }, bookName);

		// Only the first matching subject row is used; if there is none, element_uri and bookTitle
		// stay null and the child queries then match against the text "null/%".
		if(null != cursor_SC && cursor_SC.moveToFirst()){ 	
			element_uri = cursor_SC.getString(cursor_SC.getColumnIndex("uri"));
			bookTitle = cursor_SC.getString(cursor_SC.getColumnIndex("name"));
		}
		if (null != cursor_SC) cursor_SC.close();
		// This must run after the subject query, because the root and the child queries both use
		// element_uri.
		handleData();
	}



	/*
	 ******************** PUBLIC INTERFACE METHODS ****************
	 * */
	
	public ContentItem getRoot() {
		return root;
	}
	
	/*
	 ******************** PRIVATE MEMBER METHODS ****************
	 * */
	private void handleData()
	{
		root = new ContentItem();
        root.setName(bookName);
        root.setUri(element_uri);
        root.setIcon(element_icon);
        root.setType("subject");    
        
        //now call for children
        new ReadDB().execute();
	}
	
	/**
	 * ContentItem.contains is used here, so items are matched by their equals method. The same uri
	 * always maps to the same instance, so a row seen in both providers is not added twice.
	 */
	private boolean isItemExists(ContentItem child, ContentItem item)
	{
		return child.getChildrenArrayList().contains(item);
	}
	
	/**
	 * A non-empty uri is returned unchanged. Otherwise the physical entry is looked up through the
	 * static or dynamic variant, chosen by where the item came from. The result is bookPath plus
	 * that entry's src, which is also stored on the item. If no entry is found, the original null
	 * or empty value comes back.
	 */
	public String setPhysicalPath(String mElementUri, ContentItem item) {
		
		if (null != mElementUri && !mElementUri.isEmpty()) {
			return mElementUri;
		}
		ContentPhysicalEntry contentPhysical = null;
		if (item.isFromStaticContentProvider()) {
			contentPhysical = ContentPhysicalEntry
					.getContentPhysical(mContext, item.getUri(), bookName);
		} else {
			contentPhysical = ContentPhysicalEntry.getContentPhysical(mContext,
					item.getUri(), bookName, true);
		}

		if (null != contentPhysical) {
			String ns_path = bookPath + contentPhysical.src;
			item.setFilePath(ns_path);
			return ns_path;
		}

		return mElementUri;
	}
	public String getBookPath()
	{
		return this.bookPath;
	}

	/*
	 ******************** CLASS ****************
	 * */
	
	//read data from db
	//will start with chapters 
	class ReadDB extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs off the UI thread, so the whole tree is built here before onPostExecute publishes
		 * it.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			setChilds();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground finishes, so the activity gets the fully
			// linked root.
			mContext.onTocDataLoaded(root);
	
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		public void setChilds() {

			HashMap<String, ContentItem> mainHmap = new HashMap<String, ContentItem>();
			// The root is keyed by its own uri, so top-level rows find it as their parent. For
			// example, if element_uri is "s" and a row's uri is "s/ch1", its parent uri is "s",
			// which is the root.
			mainHmap.put(element_uri, root);
			
			//get data from static content logical entries here
			Cursor cursor = mContext
					.getContentResolver()
					.query(ContentLogicalEntry.CONTENT_URI,
							ContentLogicalEntry.PROJECTION,
							"uri LIKE ?",
							new String[] {element_uri + "/%"}, bookName);
			// The static pass runs first; the dynamic pass then reuses the same map. For a uri
			// that appears in both, it updates the same item and marks it as non-static.
			getData(mainHmap, cursor, true);
			
			//get data from dynamic content logical entries here
			cursor = mContext
					.getContentResolver()
					.query(ContentLogicalEntry.DYNAMIC_CONTENT_URI,
							ContentLogicalEntry.PROJECTION,
							"uri LIKE ?",
							new String[] {element_uri + "/%"}, bookName);
				getData(mainHmap, cursor, false);
		}
		
		/**
		 * Each row becomes, or fills in, the map entry for its uri. A parent that has not been
		 * seen yet gets a placeholder with only its uri set, and a later row for that uri
		 * completes the placeholder. Chapters, topics and subtopics become children. Every other
		 * type except assessment-iit becomes an asset of its parent.
		 */
		private void getData(HashMap<String,ContentItem> mainHmap,Cursor cursor, Boolean fromStatic) {
			if (null != cursor && cursor.moveToFirst()) {
				do {
					// Creating Nested model with data from contentprovider
					ContentItem item = null;
					
					// Column index 1 is read as the row's uri here and in the lines below.
					if (mainHmap.containsKey(cursor.getString(1))) {
						//HERE WE HAVE TO PUT DATA
						item = mainHmap.get(cursor.getString(1));
					} else {
						item = new ContentItem();
						mainHmap.put(cursor.getString(1), item);
					}

					item.setFromStaticContentProvider(fromStatic);
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					item.setUri(cursor.getString(1));
					item.setParams(cursor.getString(cursor.getColumnIndex("params")));
					item.setIcon(element_icon);
					item.setType(cursor.getString(cursor.getColumnIndex("class")));

					String extr = cursor.getString(cursor.getColumnIndex("extras"));
					
					// When extras is present but is not valid JSON, or has no container_type, the
					// homework flag is left as it was.
					if(null!=extr && !extr.isEmpty()) {
						try {
							JSONObject extrasJson = new JSONObject(extr);
							if (extrasJson.has("container_type")) {
								String container = extrasJson.getString("container_type");
								// Let's check whether it is a homework element or
								// not
								if (container.equalsIgnoreCase("homework")) {
									item.setHomeWork(true);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						item.setHomeWork(false);
					}

					// Every row matched "uri LIKE element_uri/%", so the uri holds a slash and the
					// parent uri is everything before the last one.
					String parentUri = (item.getUri().substring(0, 
							item.getUri().lastIndexOf("/")));

					ContentItem parentItem;
					if (mainHmap.containsKey(parentUri)) {
						parentItem = mainHmap.get(parentUri);
					} else {
						parentItem = new ContentItem();
						parentItem.setUri(parentUri);
						mainHmap.put(parentUri, parentItem);
					}

					//chapter, topic and subtopic will go to parent child collection
					if (item.getType().equalsIgnoreCase("chapter") || 
							item.getType().equalsIgnoreCase("topic") ||
							item.getType().equalsIgnoreCase("subtopic")) {
						if (!isItemExists(parentItem, item)) {
							parentItem.addChild(item);
						}
					} else {
						// Node Assets
						if(!item.getType().equalsIgnoreCase("assessment-iit")){
							// This is a Node Asset
							parentItem.addAsset(item);
						}

						// Checking entry in ONLINE TEST DB
						if (!(item.getType().equalsIgnoreCase("assessment-quiz"))) {
							// Every assessment type except assessment-quiz is checked against the
							// test-result provider.
							if (item.getType().startsWith("assessment")) {
								Cursor cursor2 = null;
								cursor2 = mContext
										.getContentResolver()
										.query(TestResultEntry.CONTENT_URI,
												TestResultEntry.PROJECTION_ALL,
												"uri=?",
												new String[] { item.getUri() }, bookName);
								if (cursor2 != null) {
									// The last result row for the uri is used to mark the item as
									// attempted and to fill in its time and scores.
									if (cursor2.moveToLast()) {
										item.setTestAttempted();

										item.setFirstAttemptModifiedTime(cursor2.getLong(cursor2.
												getColumnIndex("last_modified")));
										setTestScoresInfo(item, cursor2);

									}
									cursor2.close();
								}

								if (item.getType().equalsIgnoreCase("assessment-iit")) {
									// An assessment-iit that has not been attempted becomes an
									// asset only if the parent's first assessment has a result row
									// whose percentage is below 75. For example, 60 adds it and 80
									// does not. An attempted one is always added.
									if (!item.isTestAttempted()) {
										// Check basic test scores
										ContentItem basicTestAssement = parentItem.getAssessmentList().isEmpty() ? null
												: parentItem.getAssessmentList().get(0);
										cursor2 = (null == basicTestAssement) ? null : mContext
												.getContentResolver()
												.query(TestResultEntry.CONTENT_URI,
														TestResultEntry.PROJECTION_ALL,
														"uri LIKE ?",
														new String[]{basicTestAssement.getUri()}, bookName);
										if (cursor2 != null) {
											if (cursor2.moveToFirst()) {
												boolean lockTest = (cursor2.getFloat(cursor2
														.getColumnIndex("percentage")) < 75);
												if (lockTest) {
													parentItem.addAsset(item);
													item.setParentNode(parentItem);
												}
											} else {
												// Delete quiz from children
												parentItem.getChildrenArrayList().remove(item);
											}
											cursor2.close();
										} else {
											// Delete quiz from children
											parentItem.getChildrenArrayList().remove(item);
										}
									} else {
										parentItem.addAsset(item);
										item.setParentNode(parentItem);
									}
								}
							}
						}
					}

					// An assessment-iit gets a parent link only in the branches above where it is
					// added as an asset.
					if (!item.getType().equalsIgnoreCase("assessment-iit")) {
						item.setParentNode(parentItem);
					}

				} while (cursor.moveToNext());
			}
			
			if (null != cursor)	cursor.close();
		}
		
		//this method will get details about test
		private void setTestScoresInfo(ContentItem realItem, Cursor cursor) {
			// The percentage column is stored as the item's productive usage.
			realItem.setProductiveUsage(cursor.getFloat(cursor
					.getColumnIndex("percentage")));

			// Column 3 holds a ";"-separated list of element ids. Each id is cut at its first "."
			// and looked up in the extras2 JSON.
			String testElementIds = cursor.getString(3);
			String[] elementsArray = testElementIds.split(";");
			String resultsString = cursor.getString(cursor
					.getColumnIndex("extras2"));
			JSONObject resultsJson = new JSONObject();
			int noOfCorrectAnswers = 0;
			int noOfWrongAnswers = 0;
			int noOfMehAnswers = 0;
			try {
				if (resultsString != null
						&& !resultsString.equalsIgnoreCase("")) {
					resultsJson = new JSONObject(resultsString);
				}
				for (int element = 0; element < elementsArray.length; element++) {
					String tempElement = elementsArray[element];
					String[] splitElement = tempElement.split("\\.");
					tempElement = splitElement[0];
					if (resultsJson.has(tempElement)) {
						int result = resultsJson.getInt(tempElement);
						// For example, ids "q1.a;q2.b;q3" with results {"q1":1,"q2":0} give 1
						// right, 1 wrong and 0 not-answered. q3 has no entry, so it is not
						// counted.
						if (result == 1) {
							noOfCorrectAnswers++;
						} else if (result == 0) {
							noOfWrongAnswers++;
						} else if (result == 2) {
							noOfMehAnswers++;
						}
					}
				}
			} catch (JSONException e) {
				// If the JSON fails, the counts gathered so far are still stored below.
				e.printStackTrace();
			}
			realItem.setRightAnswersCount(noOfCorrectAnswers);
			realItem.setWrongAnswersCount(noOfWrongAnswers);
			realItem.setNaAnswersCount(noOfMehAnswers);

		}

	} //read data from db
	

}
