/*
 * Models one node of a content tree: a parent link, an ordered list of child nodes and an ordered
 * list of asset nodes, plus flags and values describing the node itself. addAsset adds each asset
 * to the flat asset list and also files it by its type string into a per-type list, registering
 * that same list in a type-to-list map on first use. calculateProgress replaces this node's
 * productiveUsage with the two-decimal average of the stored values of its direct children and
 * assets, so a whole tree has to be computed from the leaves upward. The node also carries
 * download ids, test attempt and score counters, and Android views and a table row attached by
 * display code.
 */
package com.altelin.ignitor.application;

import android.view.View;
import android.widget.TableRow;

import com.altelin.android.constants.ContentConstant;
import com.altelin.android.constants.FileType;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ContentItem
{
	/**
	 * Holds a single view and is replaced by its setter, unlike the three view lists below, whose
	 * setters append.
	 */
	private View mTocElementView;
	/**
	 * Null until the first setPrimaryAssetView call, so getPrimaryAssetView can return null.
	 */
	private ArrayList<View> mPrimaryAssetView;
	private  ArrayList<View> mSecondaryAssetVerticalView;
	private ArrayList<View> mSecondaryAssetGridView;
	private String parentPath;
	private TableRow row;

	/**
	 * Null for a root node, and getParentNode(type) stops its upward walk here.
	 */
	private ContentItem parentNode;
	private String name;
	private String icon;
	private String uri;
	private String dataUri;
	/**
	 * For a leaf this is whatever value a caller sets. For a node with any child or asset,
	 * calculateProgress overwrites it with the rounded average of their values.
	 */
	private double productiveUsage;
	private boolean isBookMarked;
	private String type;
	private String analyticsMessage;
	private boolean isBookMarkUpdated = false;
	/**
	 * Created eagerly and never replaced by any setter, so this list and the asset list below are
	 * never null and the null checks in the count methods always pass.
	 */
	private ArrayList<ContentItem> childrenArrayList = new ArrayList<ContentItem>();
	private ArrayList<ContentItem> assetArrayList = new ArrayList<ContentItem>();
	/**
	 * Null until the first addAsset call or a call to setAssetToAssetListMap; getPrimaryAssetList
	 * depends on it being set.
	 */
	private  HashMap<String, ArrayList<ContentItem>> assetToAssetListMap;
	private String filePath;
	private boolean isTestAttempted = false;
	private long testFirstAttemptTime = 0;
	/**
	 * Public and set only by setTestlaunched; no method here resets it to false.
	 */
	public boolean updateTestDetails = false;
	/**
	 * Each typed list stays null until addAsset sees the first asset of its type, so its getter
	 * returns null rather than an empty list when there are none.
	 */
	private ArrayList<ContentItem> assessmentPracticeTestList = null;
	private ArrayList<ContentItem> livePageList = null;
	private ArrayList<ContentItem> epubList = null;
	private ArrayList<ContentItem> headerList = null;
	private ArrayList<ContentItem> animationList = null;
	private ArrayList<ContentItem> activityList = null;
	private ArrayList<ContentItem> tspList = null;
	private ArrayList<ContentItem> conceptMapList = null;
	private ArrayList<ContentItem> webLinkList = null;
	private ArrayList<ContentItem> textBookList = null;
	private ArrayList<ContentItem> audioBookList = null;
	private ArrayList<ContentItem> glossaryList = null;
	private ArrayList<ContentItem> videoLectureList = null;
	private ArrayList<ContentItem> modelPaperList = null;
	private ArrayList<ContentItem> selfAssessList = null;
	private ArrayList<ContentItem> examPracticeList = null;
	private ArrayList<ContentItem> zoomInList = null;
	private ArrayList<ContentItem> icImageGalleryList = null;
	private ArrayList<ContentItem> icConceptMapList = null;
	private ArrayList<ContentItem> icFlashcardList = null;
	private ArrayList<ContentItem> icNametheImageList = null;
	private ArrayList<ContentItem> icMatchtheitemList = null;
	private ArrayList<ContentItem> imageGalleryList = null;
	private ArrayList<ContentItem> powerPointList = null;
	private ArrayList<ContentItem> summaryList = null;
	private ArrayList<ContentItem> knowDiscoveryList = null;
	private ArrayList<ContentItem> learnObjectivesList = null;
	private ArrayList<ContentItem> additionalResourceList = null;
	private ArrayList<ContentItem> workSheetList = null;
	private  ArrayList<ContentItem> classRoomQuestions = null;
	private ArrayList<ContentItem> assessmentQuizList = null;
	private ArrayList<ContentItem> assessmentIITList = null;
	private ArrayList<ContentItem> assessmentInstituteList = null;
	private ArrayList<ContentItem> assessmentMockList = null;
	private ArrayList<ContentItem> facultyNotesList = null;
	private  ArrayList<ContentItem> questionsList = null;
	private ArrayList<ContentItem> practiceQuestionsList = null;
	private ArrayList<ContentItem> homeWorkList = null;
	private ArrayList<ContentItem> thirdPartyList = null;
	private String bookId = null;
	private boolean isContent = false;
	private boolean isAssessment = false;
	private boolean isHomeWork = false;
	private boolean showInLivePage = false;
	private boolean showInToc = false;
	/**
	 * Starts true, unlike the other boolean flags here, which start false.
	 */
	private boolean fromStaticContentProvider = true;
	private boolean isPasswordProtected = false;
	private String contentPassword;
	private int rightAnswersCount = 0;
	private int wrongAnswersCount = 0;
	private int naAnswersCount = 0;
	/**
	 * Zero by default; the class only stores and returns it and never compares it with a clock.
	 */
	private long showTestScoresAfterTime = 0l;
	private boolean showTestScores = true;
	private boolean isNewContent = false;
	private int noOfNewContent = 0;
	private String parentGuid;
	private boolean isPackage;
	private boolean isDownloaded = false;
	/**
	 * Starts true while isDownloaded starts false, so a fresh node reports complete but not
	 * downloaded until callers set both flags.
	 */
	private boolean isCompletelyDownloaded = true;
	/**
	 * Maps an id to its download id. Each id holds at most one entry, so getDownloadCount counts
	 * distinct ids.
	 */
	private HashMap<String, String> downloadIds = new HashMap<String, String>();;

	private  String guid;
	private  String targetId;
	private boolean isStreamable;
	/**
	 * The value that getParentNode(type) compares against on each node as it walks upward.
	 */
	private ContentConstant.ContentTypes classType;
	private boolean isAccessible;
	private FileType fileType;
	private String extras;

	/**
	 * Counts map entries, not calls: adding ids "a", "b", then "a" again gives 2.
	 */
	public int getDownloadCount(){
		return downloadIds.size();
	}

	/**
	 * Replaces any download id already stored under the same id, so repeated calls for one id
	 * never raise the count.
	 */
	public void addDownloadId(String id, String downloadId){
		downloadIds.put(id,downloadId);
	}

	/**
	 * Returns the live map, so a caller that edits it also changes what getDownloadCount reports.
	 */
	public HashMap<String, String> getDownloadIds(){
		return downloadIds;
	}

	public boolean isCompletelyDownloaded() {
		return isCompletelyDownloaded;
	}

	public void setCompletelyDownloaded(boolean isCompletelyDownloaded) {
		this.isCompletelyDownloaded = isCompletelyDownloaded;
	}

	public boolean isDownloaded() {
		return isDownloaded;
	}

	public void setDownloaded(boolean isDownloaded) {
		this.isDownloaded = isDownloaded;
	}

	public boolean isPackage() {
		return isPackage;
	}

	public void setPackage(boolean isPackage) {
		this.isPackage = isPackage;
	}

	public String getParentGuid() {
		return parentGuid;
	}

	public void setParentGuid(String parentGuid) {
		this.parentGuid = parentGuid;
	}

	public boolean isNewContent() {
		return isNewContent;
	}

	public void setNewContent(boolean isNewContent) {
		this.isNewContent = isNewContent;
	}

	public int getNoOfNewContent() {
		return noOfNewContent;
	}

	public void setNoOfNewContent(int noOfNewContent) {
		this.noOfNewContent = noOfNewContent;
	}


	public String getName()
	{
		return name;
	}
	

	public void setName(String name)
	{
		this.name = name;
	}

	public String getUri()
	{
		return uri;
	}
	

	public void setUri(String uri)
	{
		this.uri = uri;
	}

	public String getDataUri()
	{
		return dataUri;
	}
	

	public void setDataUri(String dataUri)
	{
		this.dataUri = dataUri;
	}



	public String getIcon()
	{
		return icon;
	}
	

	public void setIcon(String icon)
	{
		this.icon = icon;
	}

	public double getProductiveUsage()
	{
		return productiveUsage;
	}
	

	public void setProductiveUsage(double productiveUsage)
	{
		this.productiveUsage = productiveUsage;
	}
	

	public boolean isBookMarked()
	{
		return isBookMarked;
	}
	

	public void setBookMarked(boolean isBookMarked)
	{
		this.isBookMarked = isBookMarked;
	}
	

	public String getType()
	{
		return type;
	}
	

	public void setType(String type)
	{
		this.type = type;
	}

	public String getAnalyticsMessage() {
		return analyticsMessage;
	}


	public void setAnalyticsMessage(String analyticsMessage) {
		this.analyticsMessage = analyticsMessage;
	}


	public ContentItem getParentNode()
	{
		return parentNode;
	}

	/**
	 * Walks from this node up through the parent links and returns the nearest one, counting this
	 * node itself, whose classType equals the given enum constant. A walk that reaches the root
	 * without a match returns null. If this node has type TOPIC and its parent has type CHAPTER,
	 * asking for CHAPTER returns the parent.
	 */
	public ContentItem getParentNode(ContentConstant.ContentTypes type)
	{
		// Enum constants are singletons, so == is an exact comparison. If the argument is null, a
		// node whose classType was never set matches it.
		if(type == classType)
			return this;
		if(parentNode != null)
			return parentNode.getParentNode(type);
		return null;
	}

	/**
	 * Returns true when the type string case-insensitively equals "chapter", "topic" or one of the
	 * "sub-...-topic" levels down to four "sub-" prefixes, and false for any other type. The type
	 * must be set first, because calling equalsIgnoreCase on a null getType() throws
	 * NullPointerException.
	 */
	public boolean isVirtualNode()
	{
		return (getType().equalsIgnoreCase("chapter")
				|| getType().equalsIgnoreCase("topic")
				|| getType().equalsIgnoreCase("sub-topic")
				|| getType().equalsIgnoreCase("sub-sub-topic")
				|| getType().equalsIgnoreCase("sub-sub-sub-topic") || getType()
				.equalsIgnoreCase("sub-sub-sub-sub-topic")) ? true : false;
	}


	public void setParentNode(ContentItem parentNode)
	{
		this.parentNode = parentNode;
	}

	/**
	 * Returns the size of the child list; the null branch is never taken because that list is
	 * never null.
	 */
	public int getNoOfChildren()
	{
		if(childrenArrayList != null)
			return childrenArrayList.size();
		return 0;
	}

	public int getNoOfAssets()
	{
		if(assetArrayList != null)
			return assetArrayList.size();
		return 0;
	}


	/**
	 * Appends without checking for duplicates and without setting the child's parentNode; a caller
	 * building the tree must call setParentNode on the child as well for getParentNode(type) to
	 * climb past it.
	 */
	public void addChild(ContentItem childNode)
	{
		childrenArrayList.add(childNode);
	}

	/**
	 * Files an asset both in the flat asset list and in a list for its type, matched
	 * case-insensitively against fixed type strings. The asset's type must already be set, since
	 * getType() is dereferenced in every branch and a null type throws NullPointerException.
	 */
	public void addAsset(ContentItem assetNode)
	{
		// Creates the map on first use, so a node that never receives an asset keeps a null map.
		if(assetToAssetListMap == null){
			assetToAssetListMap = new HashMap<String, ArrayList<ContentItem>>();
		}

		// Added before any type is matched, so getAsset and getNoOfAssets include assets whose
		// type matches no branch below.
		assetArrayList.add(assetNode);
		// Matching ignores case but the map key is always the fixed lowercase literal, so an asset
		// typed "Live-Page" is filed under "live-page".
		if(assetNode.getType().equalsIgnoreCase("assessment-practice-tests")){
			if(assessmentPracticeTestList == null){
				assessmentPracticeTestList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("assessment-practice-tests", assessmentPracticeTestList);
			}
			assessmentPracticeTestList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("assessment-subjective-test")){
			if(assessmentPracticeTestList == null){
				assessmentPracticeTestList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("assessment-subjective-test", assessmentPracticeTestList);
			}
			assessmentPracticeTestList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("live-page")){
			// Each branch follows the same pattern: the first asset of a type creates the list and
			// puts that same list object into the map, so later adds to the list are also seen
			// through getPrimaryAssetList without another put.
			if(livePageList == null){
				livePageList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("live-page", livePageList);
			}
			livePageList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("epub")){
			if(epubList == null){
				epubList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("epub", epubList);
			}
			epubList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("header")){
			if(headerList == null){
				headerList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("header", headerList);
			}
			headerList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("animation")){
			if(animationList == null){
				animationList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("animation", animationList);
			}
			animationList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("activity")){
			if(activityList == null){
				activityList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("activity", activityList);
			}
			activityList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("tsp")){
			if(tspList == null){
				tspList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("tsp", tspList);
			}
			tspList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("concept-map")){
			if(conceptMapList == null){
				conceptMapList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("concept-map", conceptMapList);
			}
			conceptMapList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("weblink")){
			if(webLinkList == null){
				webLinkList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("weblink", webLinkList);
			}
			webLinkList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("text-book")){
			if(textBookList == null){
				textBookList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("text-book", textBookList);
			}
			textBookList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("assessment-quiz")){
			if(assessmentQuizList == null){
				assessmentQuizList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("assessment-quiz", assessmentQuizList);
			}
			assessmentQuizList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("assessment-mock")){
			if(assessmentMockList == null){
				assessmentMockList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("assessment-mock", assessmentMockList);
			}
			assessmentMockList.add(assetNode);
        }else if(assetNode.getType().equalsIgnoreCase("assessment-iit")){
			if(assessmentIITList == null){
				assessmentIITList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("assessment-iit", assessmentIITList);
			}
			assessmentIITList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("homework")){
			if(homeWorkList == null){
				homeWorkList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("homework", homeWorkList);
			}
			homeWorkList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("audio")){
			if(audioBookList == null){
				audioBookList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("audio", audioBookList);
			}
			audioBookList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("glossary")){
			if(glossaryList == null){
				glossaryList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("glossary", glossaryList);
			}
			glossaryList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("video-lecture")){
			if(videoLectureList == null){
				videoLectureList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("video-lecture", videoLectureList);
			}
			videoLectureList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("image-gallery")){
			if(imageGalleryList == null){
				imageGalleryList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("image-gallery", imageGalleryList);
			}
			imageGalleryList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("ic-imagegallery")){
			if(icImageGalleryList == null){
				icImageGalleryList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("ic-imagegallery", icImageGalleryList);
			}
			icImageGalleryList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("ic-conceptmap")){
			if(icConceptMapList == null){
				icConceptMapList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("ic-conceptmap", icConceptMapList);
			}
			icConceptMapList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("ic-flashcard")){
			if(icFlashcardList == null){
				icFlashcardList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("ic-flashcard", icFlashcardList);
			}
			icFlashcardList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("ic-matchtheitem")){
			if(icMatchtheitemList == null){
				icMatchtheitemList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("ic-matchtheitem", icMatchtheitemList);
			}
			icMatchtheitemList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("ic-nametheimage")){
			if(icNametheImageList == null){
				icNametheImageList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("ic-nametheimage", icNametheImageList);
			}
			icNametheImageList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("power-point")){
			if(powerPointList == null){
				powerPointList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("power-point", powerPointList);
			}
			powerPointList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("summary")){
			if(summaryList == null){
				summaryList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("summary", summaryList);
			}
			summaryList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("know-discovery")){
			if(knowDiscoveryList == null){
				knowDiscoveryList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("know-discovery", knowDiscoveryList);
			}
			knowDiscoveryList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("learn-objectives")){
			if(learnObjectivesList == null){
				learnObjectivesList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("learn-objectives", learnObjectivesList);
			}
			learnObjectivesList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("additional-resource")){
			if(additionalResourceList == null){
				additionalResourceList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("additional-resource", additionalResourceList);
			}
			additionalResourceList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("worksheet")){
			if(workSheetList == null){
				workSheetList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("worksheet", workSheetList);
			}
			workSheetList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("classroom-questions")){
			if(classRoomQuestions == null){
				classRoomQuestions = new ArrayList<ContentItem>();
				assetToAssetListMap.put("classroom-questions", classRoomQuestions);
			}
			classRoomQuestions.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("faculty-notes") || assetNode.getType().equalsIgnoreCase("practice-questions")){
			if(facultyNotesList == null){
				facultyNotesList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("faculty-notes", facultyNotesList);
			}
			facultyNotesList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("practice-questions")){
			if(practiceQuestionsList == null){
				practiceQuestionsList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("practice-questions", practiceQuestionsList);
			}
			practiceQuestionsList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("question")){
			if(questionsList == null){
				questionsList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("question", questionsList);
			}
			questionsList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("assessment-insti-tests")){
			if(assessmentInstituteList == null){
				assessmentInstituteList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("assessment-insti-tests", assessmentInstituteList);
			}
			assessmentInstituteList.add(assetNode);
		}else if(assetNode.getType().equalsIgnoreCase("thirdparty")){
			if(thirdPartyList == null){
				thirdPartyList = new ArrayList<ContentItem>();
				assetToAssetListMap.put("thirdparty", thirdPartyList);
			}
			thirdPartyList.add(assetNode);
		}
	}

	/**
	 * Returns null for a position at or past the child count. A negative position is not caught
	 * here and goes on to ArrayList.get, which throws IndexOutOfBoundsException.
	 */
	public ContentItem getChild(int position)
	{
		if(position < getNoOfChildren())
			return childrenArrayList.get(position);
		return null;
	}


	/**
	 * Same bounds rule as getChild: null at or past the asset count, an exception for a negative
	 * position.
	 */
	public ContentItem getAsset(int position)
	{
		if(position < getNoOfAssets())
			return assetArrayList.get(position);
		return null;
	}

	/**
	 * Returns the live list, so a caller that adds to it skips anything addChild would do and
	 * changes what getNoOfChildren reports.
	 */
	public ArrayList<ContentItem> getChildrenArrayList()
	{
		return childrenArrayList;
	}

	/**
	 * Returns the live list. Assets added through it are not filed into the per-type lists or the
	 * map the way addAsset files them.
	 */
	public ArrayList<ContentItem> getAssetArrayList()
	{
		return assetArrayList;
	}

	/**
	 * Reads the stored productiveUsage of direct children and assets without recursing, so callers
	 * must run this on the deepest nodes first and then move up. Children with 50 and 100 and one
	 * asset with 0 give (50 + 100 + 0) / 3 = 50.
	 */
	public void calculateProgress()
	{
		// A node with no children and no assets keeps its own value, which is how leaf values set
		// through setProductiveUsage survive. This return also keeps the division below from ever
		// dividing by zero.
		if(childrenArrayList.isEmpty() && assetArrayList.isEmpty())
			return;
		
		productiveUsage = 0;
		for(ContentItem child : childrenArrayList)
			productiveUsage = productiveUsage + child.getProductiveUsage();
		
		for(ContentItem asset : assetArrayList)
			productiveUsage = productiveUsage + asset.getProductiveUsage();
		
		// Children and assets carry equal weight per item: one child at 90 plus three assets at 10
		// gives 120 / 4 = 30.
		productiveUsage = productiveUsage/(childrenArrayList.size() + assetArrayList.size());
		// The sum is narrowed to float before rounding, and the float result is widened back to
		// double when stored. For 100 / 3 = 33.333..., the stored value becomes 33.33 as nearly as
		// a float allows.
		setProductiveUsage(roundTwoDecimals((float)productiveUsage));
	}


    /**
     * Formats with the pattern "#.##", which keeps at most two decimal places and drops trailing
     * zeros, then parses that text back to a float. DecimalFormat rounds HALF_EVEN by default, so
     * 66.666 becomes "66.67" and 50.0 becomes "50".
     */
    private float roundTwoDecimals(float val)
	{
        // US symbols force '.' as the decimal separator. Float.valueOf only accepts '.', so a
        // device locale that formats "33,33" would otherwise end in the catch below.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		try {
			return Float.valueOf(twoDForm.format(val));
		}catch (NumberFormatException e){
			e.printStackTrace();
			return 0;
		}

    }

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * One-way: nothing here sets isTestAttempted back to false.
	 */
	public void setTestAttempted(){
		this.isTestAttempted = true;
	}

	public boolean isTestAttempted(){
		return isTestAttempted;
	}



	/**
	 * Stores any value given, including later attempts; getTestAttemptedTime returns this same
	 * field.
	 */
	public void setFirstAttemptModifiedTime(long firstAttemptedTime){
		this.testFirstAttemptTime = firstAttemptedTime;
	}

	public long getTestAttemptedTime(){
		return testFirstAttemptTime;
	}

	/**
	 * Sets the public updateTestDetails field; it only sets the flag and resets no other test
	 * field.
	 */
	public void setTestlaunched(){
		updateTestDetails = true;
	}

	public boolean isBookMarkUpdated() {
		return isBookMarkUpdated;
	}

	public void setBookMarkUpdated(boolean isBookMarkUpdated) {
		this.isBookMarkUpdated = isBookMarkUpdated;
	}

	public ArrayList<ContentItem> getAssessmentPracticeTestList() {
		return assessmentPracticeTestList;
	}

	/**
	 * This and the other list setters below replace only the field. The map and the flat asset
	 * list keep pointing at any list made earlier by addAsset, and a later addAsset of that type
	 * adds to the new list without putting it into the map.
	 */
	public void setAssessmentPracticeTestList(
			ArrayList<ContentItem> assessmentPracticeTestList) {
		this.assessmentPracticeTestList = assessmentPracticeTestList;
	}

	public ArrayList<ContentItem> getLivePageList() {
		return livePageList;
	}

	public ArrayList<ContentItem> getEpubList() {
		return epubList;
	}

	public void setLivePageList(ArrayList<ContentItem> livePageList) {
		this.livePageList = livePageList;
	}

	public void setEpubList(ArrayList<ContentItem> epubList) {
		this.epubList = epubList;
	}

	public ArrayList<ContentItem> getHeaderList() {
		return headerList;
	}

	public void setHeaderList(ArrayList<ContentItem> headerList) {
		this.headerList = headerList;
	}

	public ArrayList<ContentItem> getAnimationList() {
		return animationList;
	}

	public void setAnimationList(ArrayList<ContentItem> animationList) {
		this.animationList = animationList;
	}

	public ArrayList<ContentItem> getActivityList() {
		return activityList;
	}

	public void setActivityList(ArrayList<ContentItem> activityList) {
		this.activityList = activityList;
	}

	public ArrayList<ContentItem> getTspList() {
		return tspList;
	}

	public void setTspList(ArrayList<ContentItem> tspList) {
		this.tspList = tspList;
	}

	public ArrayList<ContentItem> getConceptMapList() {
		return conceptMapList;
	}

	public void setConceptMapList(ArrayList<ContentItem> conceptMapList) {
		this.conceptMapList = conceptMapList;
	}

	public ArrayList<ContentItem> getWebLinkList() {
		return webLinkList;
	}

	public void setWebLinkList(ArrayList<ContentItem> webLinkList) {
		this.webLinkList = webLinkList;
	}

	public ArrayList<ContentItem> getTextBookList() {
		return textBookList;
	}

	public void setTextBookList(ArrayList<ContentItem> textBookList) {
		this.textBookList = textBookList;
	}

	public ArrayList<ContentItem> getAssessmentQuizList() {
		return assessmentQuizList;
	}

	public void setAssessmentQuizList(ArrayList<ContentItem> assessmentQuizList) {
		this.assessmentQuizList = assessmentQuizList;
	}

	public ArrayList<ContentItem> getAssessmentIITList() {
		return assessmentIITList;
	}

	public void setAssessmentIITList(ArrayList<ContentItem> assessmentIITList) {
		this.assessmentIITList = assessmentIITList;
	}

	public ArrayList<ContentItem> getAssessmentMockList() {
		return assessmentMockList;
	}

	public void setAssessmentMockList(ArrayList<ContentItem> assessmentMockList) {
		this.assessmentMockList = assessmentMockList;
	}

	public ArrayList<ContentItem> getHomeWorkList() {
		return homeWorkList;
	}

	/**
	 * Filled by addAsset for assets typed "question".
	 */
	public ArrayList<ContentItem> getQuestionsList(){
		return questionsList;
	}

	public ArrayList<ContentItem> getThirdPartyList(){
		return thirdPartyList;
	}

	public void setHomeWorkList(ArrayList<ContentItem> homeWorkList) {
		this.homeWorkList = homeWorkList;
	}
	public boolean isHomeWork() {
		return isHomeWork;
	}

	public void setHomeWork(boolean isHomeWork) {
		this.isHomeWork = isHomeWork;
	}

	public boolean isFromStaticContentProvider() {
		return fromStaticContentProvider;
	}

	public void setFromStaticContentProvider(boolean fromStaticContentProvider) {
		this.fromStaticContentProvider = fromStaticContentProvider;
	}

	public boolean isPasswordProtected() {
		return isPasswordProtected;
	}

	public void setPasswordProtected(boolean isPasswordProtected) {
		this.isPasswordProtected = isPasswordProtected;
	}

	public String getContentPassword() {
		return contentPassword;
	}

	public void setContentPassword(String contentPassword) {
		this.contentPassword = contentPassword;
	}

	public int getRightAnswersCount() {
		return rightAnswersCount;
	}

	public void setRightAnswersCount(int rightAnswersCount) {
		this.rightAnswersCount = rightAnswersCount;
	}

	/**
	 * Defaults to true; the stored flag is returned as is, whatever showTestScoresAfterTime holds.
	 */
	public boolean showTestScores() {
		return showTestScores;
	}

	public void setShowTestScores(boolean showTestScores) {
		this.showTestScores = showTestScores;
	}

	public long getShowTestScoresAfterTime() {
		return showTestScoresAfterTime;
	}

	public void setShowTestScoresAfterTime(long showTestScoresAfterTime) {
		this.showTestScoresAfterTime = showTestScoresAfterTime;
	}

	public int getWrongAnswersCount() {
		return wrongAnswersCount;
	}

	public void setWrongAnswersCount(int wrongAnswersCount) {
		this.wrongAnswersCount = wrongAnswersCount;
	}

	public int getNaAnswersCount() {
		return naAnswersCount;
	}

	public void setNaAnswersCount(int naAnswersCount) {
		this.naAnswersCount = naAnswersCount;
	}

	public ArrayList<ContentItem> getAudioBookList() {
		return audioBookList;
	}

	public void setAudioBookList(ArrayList<ContentItem> audioBookList) {
		this.audioBookList = audioBookList;
	}

	public ArrayList<ContentItem> getGlossaryList() {
		return glossaryList;
	}

	public void setGlossaryList(ArrayList<ContentItem> glossaryList) {
		this.glossaryList = glossaryList;
	}

	public ArrayList<ContentItem> getVideoLectureList() {
		return videoLectureList;
	}

	public void setVideoLectureList(ArrayList<ContentItem> videoLectureList) {
		this.videoLectureList = videoLectureList;
	}

	public ArrayList<ContentItem> getImageGalleryList() {
		return imageGalleryList;
	}

	public void setImageGalleryList(ArrayList<ContentItem> imageGalleryList) {
		this.imageGalleryList = imageGalleryList;
	}

	public ArrayList<ContentItem> getIcImageGalleryList() {
		return icImageGalleryList;
	}

	public void setIcImageGalleryList(ArrayList<ContentItem> icImageGalleryList) {
		this.icImageGalleryList = icImageGalleryList;
	}

	public ArrayList<ContentItem> getIcConceptMapList() {
		return icConceptMapList;
	}

	public void setIcConceptMapList(ArrayList<ContentItem> icConceptMapList) {
		this.icConceptMapList = icConceptMapList;
	}

	public ArrayList<ContentItem> getModelPaperList() {
		return modelPaperList;
	}

	/**
	 * Sets the list returned by getModelPaperList; addAsset has no branch that fills this list.
	 */
	public void setModelPapereList(ArrayList<ContentItem> modelPaperList) {
		this.modelPaperList = modelPaperList;
	}

	public ArrayList<ContentItem> getSelfAssessList() {
		return selfAssessList;
	}

	public void setSelfAssessList(ArrayList<ContentItem> selfAssessList) {
		this.selfAssessList = selfAssessList;
	}

	public ArrayList<ContentItem> getExamPracticeList() {
		return examPracticeList;
	}

	public void setExamPracticeList(ArrayList<ContentItem> examPracticeList) {
		this.examPracticeList = examPracticeList;
	}

	public ArrayList<ContentItem> getZoomInList() {
		return zoomInList;
	}

	public void setZoomInList(ArrayList<ContentItem> zoomInList) {
		this.zoomInList = zoomInList;
	}

	public ArrayList<ContentItem> getIcFlashcardList() {
		return icFlashcardList;
	}

	public void setIcFlashcardList(ArrayList<ContentItem> icFlashcardList) {
		this.icFlashcardList = icFlashcardList;
	}

	public ArrayList<ContentItem> getIcMatchtheitemList() {
		return icMatchtheitemList;
	}

	public void setIcMatchtheitemList(ArrayList<ContentItem> icMatchtheitemList) {
		this.icMatchtheitemList = icMatchtheitemList;
	}

	public ArrayList<ContentItem> getIcNametheImageList() {
		return icNametheImageList;
	}

	public void setIcNametheImageList(ArrayList<ContentItem> icNametheImageList) {
		this.icNametheImageList = icNametheImageList;
	}

	public ArrayList<ContentItem> getPowerPointList() {
		return powerPointList;
	}

	public void setPowerPointList(ArrayList<ContentItem> powerPointList) {
		this.powerPointList = powerPointList;
	}

	public ArrayList<ContentItem> getSummaryList() {
		return summaryList;
	}

	public void setSummaryList(ArrayList<ContentItem> summaryList) {
		this.summaryList = summaryList;
	}

	public ArrayList<ContentItem> getKnowDiscoveryList() {
		return knowDiscoveryList;
	}

	public void setKnowDiscoveryList(ArrayList<ContentItem> knowDiscoveryList) {
		this.knowDiscoveryList = knowDiscoveryList;
	}

	public ArrayList<ContentItem> getLearnObjectivesList() {
		return learnObjectivesList;
	}

	public void setLearnObjectivesList(ArrayList<ContentItem> learnObjectivesList) {
		this.learnObjectivesList = learnObjectivesList;
	}

	public ArrayList<ContentItem> getAdditionalResourceList() {
		return additionalResourceList;
	}

	public void setAdditionalResourceList(
			ArrayList<ContentItem> additionalResourceList) {
		this.additionalResourceList = additionalResourceList;
	}

	public ArrayList<ContentItem> getWorkSheetList() {
		return workSheetList;
	}

	/**
	 * Filled by addAsset for "faculty-notes" assets.
	 */
	public ArrayList<ContentItem> getFacultyNotesList() {
		return facultyNotesList;
	}

	public ArrayList<ContentItem> getPracticeQuestionsList() {
		return practiceQuestionsList;
	}

	public void setWorkSheetList(ArrayList<ContentItem> workSheetList) {
		this.workSheetList = workSheetList;
	}

	public ArrayList<ContentItem> getClassRoomQuestions() {
		return classRoomQuestions;
	}

	public void setClassRoomQuestions(ArrayList<ContentItem> classRoomQuestions) {
		this.classRoomQuestions = classRoomQuestions;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public boolean isContent() {
		return isContent;
	}

	public void setContent(boolean isContent) {
		this.isContent = isContent;
	}

	public boolean isAssessment() {
		return isAssessment;
	}

	public void setAssessment(boolean isAssessment) {
		this.isAssessment = isAssessment;
	}

	public boolean isShowInLivePage() {
		return showInLivePage;
	}

	public void setShowInLivePage(boolean showInLivePage) {
		this.showInLivePage = showInLivePage;
	}

	public boolean isShowInToc() {
		return showInToc;
	}

	public void setShowInToc(boolean showInToc) {
		this.showInToc = showInToc;
	}

	/**
	 * Returns the live map, or null before any asset has been added.
	 */
	public HashMap<String, ArrayList<ContentItem>> getAssetToAssetListMap() {
		return assetToAssetListMap;
	}

	public void setAssetToAssetListMap(
			HashMap<String, ArrayList<ContentItem>> assetToAssetListMap) {
		this.assetToAssetListMap = assetToAssetListMap;
	}

	/**
	 * Looks up the list for a lowercase type string such as "epub". It returns null for a type
	 * with no assets yet, and throws NullPointerException if the map was never created, meaning no
	 * addAsset call and no setAssetToAssetListMap call came first.
	 */
	public ArrayList<ContentItem> getPrimaryAssetList(String key){
		return assetToAssetListMap.get(key);
	}

	/**
	 * Filled by addAsset for "assessment-insti-tests" assets, and null until the first one.
	 */
	public ArrayList<ContentItem> getAssessmentInstituteList(){
		return assessmentInstituteList;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	/**
	 * The row is only stored here for display code; the class itself never reads it.
	 */
	public TableRow getRow() {
		return row;
	}

	public void setRow(TableRow row) {
		this.row = row;
	}


	public View getTocElementView() {
		return mTocElementView;
	}

	public void setTocElementView(View view) {
		this.mTocElementView = view;
	}

	public ArrayList<View> getSecondaryAssetGridView() {
		return mSecondaryAssetGridView;
	}

	/**
	 * Appends rather than replaces, creating the list on the first call, so calling it once per
	 * rendered view builds up every view made for this node.
	 */
	public void setSecondaryAssetGridView(View view) {
		if(this.mSecondaryAssetGridView == null) {
			this.mSecondaryAssetGridView = new ArrayList<View>();
		}
		this.mSecondaryAssetGridView.add(view);
	}

	public ArrayList<View> getSecondaryAssetVerticalView() {
		return mSecondaryAssetVerticalView;
	}

	/**
	 * Same append-and-create-on-first-call rule as the grid view list.
	 */
	public void setSecondaryAssetVerticalView(View view) {
		if(this.mSecondaryAssetVerticalView == null) {
			this.mSecondaryAssetVerticalView = new ArrayList<View>();
		}
		this.mSecondaryAssetVerticalView.add(view);
	}

	public ArrayList<View> getPrimaryAssetView() {
		return mPrimaryAssetView;
	}

	/**
	 * The parameter shares the list field's name, so this. is needed to reach the field; the view
	 * is appended to the list, not assigned to it.
	 */
	public void setPrimaryAssetView(View mPrimaryAssetView) {
		if(this.mPrimaryAssetView == null) {
			this.mPrimaryAssetView = new ArrayList<View>();
		}
		this.mPrimaryAssetView.add(mPrimaryAssetView);
	}
	
	public  String getExtras(){
		return extras;
	}

	/**
	 * Stores the string unchanged; the class never parses it.
	 */
	public void setExtras(String assetExtraArrayList){
		this.extras = assetExtraArrayList;
	}
	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public  String getTargetId(){
		return targetId;
	}

	public void settargetId(String targetId){
		this.targetId = targetId;
	}

	public boolean isStreamable() {
		return isStreamable;
	}

	public void setIsStreamable(boolean isStreamable) {
		this.isStreamable = isStreamable;
	}

	public ContentConstant.ContentTypes getClassType() {
		return classType;
	}

	/**
	 * Must be set on the nodes that getParentNode(type) should be able to find as it climbs the
	 * tree.
	 */
	public void setClassType(ContentConstant.ContentTypes classType) {
		this.classType = classType;
	}

	public boolean isAccessible() {
		return isAccessible;
	}

	public void setIsAccessible(boolean isAccessible) {
		this.isAccessible = isAccessible;
	}

	public FileType getFileType() {
		return fileType;
	}

	public void setFileType(FileType fileType) {
		this.fileType = fileType;
	}

}
