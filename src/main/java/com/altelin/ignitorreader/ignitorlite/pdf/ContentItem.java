/*
 * Holds one node of a content tree: its descriptive fields, an ordered list of child nodes, and an
 * ordered list of assets that addAsset also files into a per-type list chosen by a
 * case-insensitive type string. Progress flows upward: setProductiveUsage stores a value and asks
 * the parent to recompute. calculateProgress averages the usage of all children and assets, rounds
 * it to two decimals and stores it through setProductiveUsage, which repeats the step at the next
 * parent until a node has no parent. setParams parses a comma-separated key:value string into a
 * Params record of page and view settings.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Structure which represents a single element in the content tree. Each
 * asset is also sorted into a list according to its type.
 */
public class ContentItem {

    // tree specific data.
    private String name;
    private String uri;
    private String icon;
    private double productiveUsage;
    private boolean isBookMarked;
    private String type;
    private String analyticsMessage;
    private String filePath;
    /**
     * Set only through setParentNode; addChild and addAsset do not set it, so progress reaches a
     * parent only where the caller links both sides.
     */
    private ContentItem parentNode;
    private boolean isBookMarkUpdated = false;

    /**
     * These maps start null and change only through their setters; addChild and addAsset fill the
     * array lists, not these maps.
     */
    private HashMap<String, ContentItem> assetList = null;
    private HashMap<String, ContentItem> childrenList = null;
    private ArrayList<ContentItem> childrenArrayList = new ArrayList<>();
    private ArrayList<ContentItem> assetArrayList = new ArrayList<>();
    private boolean isTestAttempted=false;
    private long testFirstAttemptTime =0;
    private Params params = new Params();

    /**
     * Set true by setTestlaunched; no method here clears it.
     */
    public boolean updateTestDetails= false;

    /**
     * Per-type views of assetArrayList filled by addAsset; an asset whose type matches none of
     * them is kept only in assetArrayList.
     */
    private ArrayList<ContentItem> assessmentList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> livePageList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> animationList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> activityList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> tspList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> conceptMapList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> webLinkList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> textBookList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> assessmentQuizList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> assessmentIITList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> assessmentInstituteList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> assessmentMockList = new ArrayList<ContentItem>();
    private ArrayList<ContentItem> assessmentHomeWorkList = new ArrayList<ContentItem>();

    private boolean isHomeWork = false;

    private boolean fromStaticContentProvider = true;


    private boolean isPasswordProtected=false;
    private String contentPassword;

    private int rightAnswersCount=0;
    private int wrongAnswersCount=0;
    private int naAnswersCount=0;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String urikey) {
        this.uri = urikey;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getProductiveUsage() {
        return productiveUsage;
    }

    /**
     * Stores the value, then makes the parent recompute its average; that recompute calls this
     * setter on the parent, so one change ripples up to the root.
     */
    public void setProductiveUsage(double productiveUsage) {
        this.productiveUsage = productiveUsage;

        if (getParentNode() != null) {
            getParentNode().calculateProgress();
        }
    }


    public boolean isBookMarked() {
        return isBookMarked;
    }

    public void setBookMarked(boolean isBookMarked) {
        this.isBookMarked = isBookMarked;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAnalyticsMessage() {
        return analyticsMessage;
    }

    public void setAnalyticsMessage(String analyticsMessage) {
        this.analyticsMessage = analyticsMessage;
    }

    public ContentItem getParentNode() {
        return parentNode;
    }

    public void setParentNode(ContentItem parentNode) {
        this.parentNode = parentNode;
    }

    public HashMap<String, ContentItem> getAssetList() {
        return assetList;
    }

    public void setAssetList(HashMap<String, ContentItem> assetList) {
        this.assetList = assetList;
    }

    public HashMap<String, ContentItem> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(HashMap<String, ContentItem> childrenList) {
        this.childrenList = childrenList;
    }

    public int getNoOfChildren() {
        int childLength = 0;

        if (assetArrayList != null) {
            childLength = childrenArrayList.size();
        }

        return childLength;
    }

    public int getNoOfAssets() {
        int assetLength = 0;

        if (assetArrayList != null) {
            assetLength = assetArrayList.size();
        }

        return assetLength;
    }

    /**
     * Appends in order and keeps duplicates; the new child's parent is not set here.
     */
    public void addChild(ContentItem newItem) {
        childrenArrayList.add(newItem);
    }

    /**
     * newItem's type must be non-null since it is compared with equalsIgnoreCase. The first
     * matching branch wins, so each asset lands in at most one per-type list besides
     * assetArrayList; e.g. type "FACULTY-NOTES" goes to livePageList.
     */
    public void addAsset(ContentItem newItem) {
        assetArrayList.add(newItem);

        if (newItem.getType().equalsIgnoreCase("assessment-practice-tests") || newItem.getType().equalsIgnoreCase("assessment-subjective-test")) {
            assessmentList.add(newItem);
        } else if (newItem.getType().equalsIgnoreCase("live-page")
            || newItem.getType().equalsIgnoreCase("faculty-notes")
            || newItem.getType().equalsIgnoreCase("practice-questions")) {
            livePageList.add(newItem);
        } else if (newItem.getType().equalsIgnoreCase("animation")) {
            animationList.add(newItem);
        }else if(newItem.getType().equalsIgnoreCase("activity")){
            activityList.add(newItem);
        } else if(newItem.getType().equalsIgnoreCase("tsp")){
            tspList.add(newItem);
        } else if(newItem.getType().equalsIgnoreCase("concept-map")){
            conceptMapList.add(newItem);
        }else if(newItem.getType().equalsIgnoreCase("weblink")){
            webLinkList.add(newItem);
        }else if(newItem.getType().equalsIgnoreCase("text-book")){
            textBookList.add(newItem);
        }else if(newItem.getType().equalsIgnoreCase("assessment-quiz")){
            assessmentQuizList.add(newItem);
        }else if(newItem.getType().equalsIgnoreCase("assessment-mock-tests")){
            assessmentMockList.add(newItem);
        }else if(newItem.getType().equalsIgnoreCase("assessment-insti-tests")){
            assessmentInstituteList.add(newItem);
        }else if(newItem.getType().equalsIgnoreCase("assessment-iit")){
            assessmentIITList.add(newItem);
        } else if (newItem.getType().equalsIgnoreCase("assessment-home-work")){
            assessmentHomeWorkList.add(newItem);
        }
    }

    /**
     * Indexes at or past the child count return null instead of throwing.
     */
    public ContentItem getChild(int index) {
        if (index < getNoOfChildren()) {
            return childrenArrayList.get(index);
        } else {
            return null;
        }
    }

    /**
     * Indexes at or past the asset count return null.
     */
    public ContentItem getAsset(int index) {
        if (index < getNoOfAssets()) {
            return assetArrayList.get(index);
        } else {
            return null;
        }
    }

    public ArrayList<ContentItem> getChildrenArrayList() {
        return childrenArrayList;
    }

    public ArrayList<ContentItem> getAssetArrayList() {
        return assetArrayList;
    }

    /**
     * A leaf keeps its own value because of the early return. Otherwise the value is the plain
     * mean over children and assets together; e.g. children at 0.5 and 1.0 plus an asset at 0.2
     * give 1.7/3 = 0.5666…, stored as 0.57.
     */
    public void calculateProgress() {
        if (childrenArrayList.isEmpty() && assetArrayList.isEmpty()) {
            return;
        }

        productiveUsage = 0;

        for (ContentItem tempItem : childrenArrayList) {
            productiveUsage += tempItem.getProductiveUsage();
        }

        for (ContentItem tempItem : assetArrayList) {
            productiveUsage += tempItem.getProductiveUsage();
        }


        productiveUsage = productiveUsage/(childrenArrayList.size()+assetArrayList.size());

        // Goes through the setter rather than the field so the parent is recomputed in turn.
        this.setProductiveUsage(roundTwoDecimals((float)productiveUsage));

    }

    /**
     * Round floats to two decimals
     *
     * @param d
     * <p/>
     * Value to round
     * @return Float value, or 0 if the formatted value cannot be parsed
     */
    private float roundTwoDecimals(float d) {
        // "#.##" keeps at most two fraction digits with no grouping, and Locale.US fixes '.' as
        // the decimal point so Float.valueOf can parse the text in any default locale.
        // DecimalFormat rounds half-even, so 0.125f becomes "0.12" and 2.0f becomes "2".
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        double tempdoubleValue=(double) d;
        try {
            return Float.valueOf(twoDForm.format(tempdoubleValue));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0f;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    /**
     * One-way: nothing here clears the flag.
     */
    public void setTestAttempted(){
        isTestAttempted = true;
    }

    // Test attempted the first time or not
    public boolean isTestAttempted(){
        return isTestAttempted;
    }

    // set the time when the first test is attempted
    public void setFirstAttemptModifiedTime(long time){
        testFirstAttemptTime = time;
    }
    public long getTestAttemptedTime(){
        return testFirstAttemptTime;
    }
    public void setTestlaunched(){
        updateTestDetails = true;
    }

    public boolean isBookMarkUpdated() {
        return isBookMarkUpdated;
    }

    public void setBookMarkUpdated(boolean isBookMarkUpdated) {
        this.isBookMarkUpdated = isBookMarkUpdated;
    }

    public ArrayList<ContentItem> getAssessmentList() {
        return assessmentList;
    }

    /**
     * Replacing one of these lists changes where later addAsset calls put that type.
     */
    public void setAssessmentList(ArrayList<ContentItem> assessmentList) {
        this.assessmentList = assessmentList;
    }

    public ArrayList<ContentItem> getLivePageList() {
        return livePageList;
    }

    public void setLivePageList(ArrayList<ContentItem> livePageList) {
        this.livePageList = livePageList;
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

    public ArrayList<ContentItem> getAssessmentInstituteList() {
        return assessmentInstituteList;
    }

    public void setAssessmentInstituteList(ArrayList<ContentItem> assessmentInstituteList) {
        this.assessmentInstituteList = assessmentInstituteList;
    }

    public ArrayList<ContentItem> getAssessmentMockList() {
        return assessmentMockList;
    }

    public void setAssessmentMockList(ArrayList<ContentItem> assessmentMockList) {
        this.assessmentMockList = assessmentMockList;
    }

    public ArrayList<ContentItem> getAssessmentHomeWorkList() {
        return assessmentHomeWorkList;
    }

    public void setAssessmentHomeWorkList(ArrayList<ContentItem> assessmentHomeWorkList) {
        this.assessmentHomeWorkList = assessmentHomeWorkList;
    }

    public boolean isHomeWork() {
        return isHomeWork;
    }

    public void setHomeWork(boolean homeWorkListModified) {
        this.isHomeWork = homeWorkListModified;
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

    public void setPasswordProtected(boolean passwordProtected) {
        isPasswordProtected = passwordProtected;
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

    public Params getParams() {
        return params;
    }

    /**
     * 0-based, since setParams subtracts one from page_start.
     */
    public int getStartPage() {
        return params.startPage;
    }

    /**
     * A null string leaves the current params; otherwise a fresh Params replaces them, so keys
     * missing from the string reset to 0. Pairs split on ',' then ':', keys match exactly, and
     * unknown keys or pairs without exactly one ':' are skipped. E.g. "page_start:3,max_scale:2"
     * gives startPage 2 and maxScale 2.
     */
    public void setParams(String parmsStr) {
        if (parmsStr != null) {
            try {
                params = new Params();

                String[] paramsArr = parmsStr.split(",");
                for (String p: paramsArr) {
                    String[] kv = p.split(":");
                    if (kv.length == 2) {
                        int value = Integer.parseInt(kv[1]);
                        if (kv[0].equals("max_scale")) {
                            params.maxScale = value;
                        } else if (kv[0].equals("offset")) {
                            params.offset = value;
                        } else if (kv[0].equals("page_start")) {
                            // page_start and page_end are read as 1-based and stored 0-based.
                            params.startPage = value - 1;
                        } else if (kv[0].equals("page_end")) {
                            params.endPage = value - 1;
                        } else if (kv[0].equals("start_loc")) {
                            params.startLocation = value;
                        }
                    }
                }
            } catch (Exception e) {
                // A non-integer value stops parsing there; pairs read earlier stay set in the new
                // Params.
                e.printStackTrace();
            }
        }
    }


    /**
     * Holder filled by setParams; every field defaults to 0.
     */
    public static class Params {
        public int maxScale;
        public int offset;
        public int startPage;
        public int endPage;
        public int startLocation;
    }
}
