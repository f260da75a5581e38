/*
 * Models one content item. The constructor passes the common fields to VirtualContent, then
 * derives the extras, the data object, and the page and hotspot values that the getters here
 * expose. Third-party extras arrive as JSON and are parsed with Gson into ContentExtras, which
 * isHomeWork reads. The params string is a comma-separated list of key:value pairs that
 * parseParamas turns into page range, start location, transparency and hotspot coordinates, from
 * which hsRect is built. Tooltip, published and new flags are plain state that callers set and
 * read after construction.
 */
package com.altelin.livepage.utils;

import android.graphics.PointF;
import android.graphics.RectF;

import com.altelin.ToolTips.CustomToolTipView;
import com.altelin.android.constants.ContentConstant.ContentTypes;
import com.altelin.android.lib.utils.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;

public class Content extends VirtualContent {

    public final String                TAG                                   = "Content Class";
    /**
     * Keys for the params string; parseParamas matches each with equalsIgnoreCase, so page_start
     * and PAGE_START are read the same.
     */
    public final String                PARAMS_KEY_START_LOC                  = "start_loc";
    public final String                PARAMS_KEY_PAGE_START                 = "page_start";
    public final String                PARAMS_KEY_PAGE_END                   = "page_end";
    /**
     * Hotspot keys: only X turns the item into a hotspot, while Y, w and h just supply position
     * and size.
     */
    public final String	PARAMS_KEY_HS_X = "X";
	public final String PARAMS_KEY_HS_Y = "Y";
	public final String PARAMS_KEY_HS_W = "w";
	public final String PARAMS_KEY_HS_H = "h";
	public final String PARAMS_KEY_IS_TRANSPARENT = "isTransparent";


	/**
	 * Set from the constructor's string with Boolean.parseBoolean, so only true in any letter case
	 * gives true; null or other text gives false.
	 */
	public boolean showInLivePage                    = false;

    /**
     * Stay 0 unless params carries page_start or page_end; a null params string sets the start
     * page to 1 instead.
     */
    private int                        mStartPageNumber;
    private int                        mEndPageNumber;
    /**
     * Kept at 1 unless params supplies start_loc.
     */
    private float                      startLocation                         = 1;

    /**
     * Holds an ExternalFile built in the constructor; getData exposes it as Object.
     */
    private Object                     data                                  = null;

    /**
     * Inner class, so each instance belongs to a Content and logs under that Content's TAG.
     */
    public class ExternalFile implements printable {
        private String uri                  = null;
        private String displayName          = null;
        private ContentTypes contentType = null;

        public ExternalFile(String uri,String chapterName, String displayName, ContentTypes contentType) {
            this.uri = uri;
            this.displayName = displayName;
            this.contentType = contentType;
        }

        public String getUri() {
            return uri;
        }
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void printData() {
            Log.e(TAG, "uri " + this.uri);
            Log.e(TAG, "displayName " + this.displayName);
        }

        public ContentTypes getContentType(){
            return contentType;
        }
    };

    public class ExternalApplication implements printable {
        private String packageName          = null;
        private String activityName         = null;

        public ExternalApplication(String packageNameString) {

        }


        @Override
        public void printData() {
            Log.e(TAG, "packageName  " + this.packageName);
            Log.e(TAG, "activityName " + this.activityName);
        }

        public String getPackageName() {
            return packageName;
        }
        public String getActivityName() {
            return activityName;
        }
    }

    public class KeyWords implements printable {
        private ArrayList<String>   words   = new ArrayList<String>();

        /**
         * Trims only the ends of the whole string before splitting on commas, so " a, b " yields
         * "a" and " b"; an empty string yields one empty word.
         */
        public KeyWords(String keywords) {
            Collections.addAll(this.words, keywords.trim().split(","));
        }

        @Override
        public void printData() {
            for (String word : words) {
                Log.e(TAG, word);
            }
        }

        public ArrayList<String> getWords() {
            return words;
        }
    };

    /**
     * The id is the logical path stored by the constructor; ContentComparator sorts by it.
     */
    public String getId() {
        return mLogicalPath;
    }

    public boolean	isHsInitialToolTipShown	= false;
	/**
	 * Built in the constructor only for hotspots and rebuilt by getHsRect while the item is a
	 * hotspot; stays null otherwise.
	 */
	private RectF	hsRect;
	private CustomToolTipView	hsToolTipView;
	private boolean	isTransparent;
	private String	extras;
	/**
	 * Parsed from the third-party JSON for any content type; null when that JSON is null or fails
	 * to parse.
	 */
	private ContentExtras mExtras;
	private boolean	isToolTipShowing	= false;
	private boolean	isPublishedContent	= false;
	private boolean	isNewContent	= false;
	private String mGlossaryMeaning;
	private String mDisplayName;
	private String mClassString;
	/**
	 * Raw third-party JSON, kept only when the content type is THIRD_PARTY.
	 */
	private String thirdPartyExtras;

	/**
	 * contentType must not be null, because the equals check and the switch both dereference it.
	 */
	public Content(String logical_path, String parent_path, String type,
			String display_name, String thumbnail_url,
			String description, String chapter_name, ContentTypes contentType,
			long version, String params, String window_name,String display_name2,
			String thirdPartyExtras2, int order, String showInLivePage, String glossarymeaning, String classString, String sourceUrl, String sourceType, String hash, String tag, String status, boolean isEncrypted) {

		super(logical_path, parent_path, type, display_name, thumbnail_url,
				description, chapter_name, contentType, version, window_name, order, sourceUrl, sourceType, hash, tag, status, isEncrypted);

		// The equality check and switch below read this field, so it is set first.
		mContentType = contentType;
		this.showInLivePage = Boolean.parseBoolean(showInLivePage);
		mGlossaryMeaning = glossarymeaning;
		mDisplayName = display_name2;
		mClassString = classString;

		// Gson maps the JSON's fields onto ContentExtras; a parse exception is printed and leaves
		// mExtras null, so construction still completes.
		try {
			if(thirdPartyExtras2 != null) {
				GsonBuilder gsonBuilder = new GsonBuilder();
				Gson gson = gsonBuilder.create();
				mExtras = gson.fromJson(thirdPartyExtras2, ContentExtras.class);
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		if (mContentType.equals(ContentTypes.THIRD_PARTY)){
			thirdPartyExtras = thirdPartyExtras2;
		}
		// Every case, including default, builds an ExternalFile from logical_path, display_name2
		// and the content type, so data is set whenever construction succeeds.
		switch (mContentType) {
			case FACULTY_NOTES:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			case LIVE_PAGE:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			case CONCEPT_MAP:
				data = new ExternalFile(logical_path,"chapter_name",display_name2, mContentType);
				break;
			case TSP:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			case ANIMATION:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			case ACTIVITY:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			case TEXT_BOOK:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			case PRACTICE_QUESTIONS:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			case ASSESSMENT_PRACTICE_TESTS:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			case ASSESSMENT_QUIZ:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			case ASSESSMENT_SUBJECTIVE_TESTS:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
			default:
				data = new ExternalFile(logical_path,window_name,display_name2, mContentType);
				break;
		}

		mLogicalPath = logical_path;
		// Parsing runs before the rectangle is built because it sets isHotspot and the
		// coordinates; an exception is printed, leaving later pairs unread and hsRect unset.
		try {
			parseParamas(params);
			if (isHotspot)
				hsRect = new RectF(hsX, hsY, hsX + hsWidth, hsY + hsHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// params is a comma-separated list of key:value pairs
	private void parseParamas(String params) {
        // A null params string sets the start page and parses nothing else.
        if (params == null) {
            mStartPageNumber = 1;
            return;
        }

        for (String string : params.split(",")) {

            // A value containing a colon is cut at it, and a matched key with no value throws
            // ArrayIndexOutOfBoundsException, which the constructor catches.
            String[] paramsString2 = string.split(":");

            if (PARAMS_KEY_START_LOC.equalsIgnoreCase(paramsString2[0])) {
                // This is parsed as a float to match the field, so "2.5" is accepted.
                startLocation = Float.parseFloat(paramsString2[1]);
            } else if (PARAMS_KEY_PAGE_START.equalsIgnoreCase(paramsString2[0])) {
                // Page numbers fall back to 0 on a bad number, unlike the float keys, whose parse
                // errors leave this method.
                try {
                    mStartPageNumber = Integer.parseInt(paramsString2[1]);
                } catch (Exception e) {
                    mStartPageNumber = 0;
                }
            } else if (PARAMS_KEY_PAGE_END.equalsIgnoreCase(paramsString2[0])) {
                try {
                    mEndPageNumber = Integer.parseInt(paramsString2[1]);
                } catch (Exception e) {
                    mEndPageNumber = 0;
                }
            } else if (PARAMS_KEY_HS_X.equalsIgnoreCase(paramsString2[0])) {
				// For example, X:10,Y:20,w:100,h:50 stores these four values, and the constructor
				// then builds a RectF from (10,20) to (110,70).
				hsX = Float.parseFloat(paramsString2[1]);
				isHotspot = true;
			} else if (PARAMS_KEY_HS_Y.equalsIgnoreCase(paramsString2[0])) {
				hsY = Float.parseFloat(paramsString2[1]);
			} else if (PARAMS_KEY_HS_W.equalsIgnoreCase(paramsString2[0])) {
				hsWidth = Float.parseFloat(paramsString2[1]);
			} else if (PARAMS_KEY_HS_H.equalsIgnoreCase(paramsString2[0])) {
				hsHeight = Float.parseFloat(paramsString2[1]);
			} else if (PARAMS_KEY_IS_TRANSPARENT.equalsIgnoreCase(paramsString2[0])) {
				isTransparent = Boolean.parseBoolean(paramsString2[1]);
			}
        }
    }

    /**
     * True only when the extras parsed and their container_type equals homework ignoring case;
     * missing extras give false.
     */
    public boolean isHomeWork(){
        if (mExtras != null){
            return "homework".equalsIgnoreCase(mExtras.container_type);
        }

        return false;
    }

    public Object getData() {
        return data;
    }

    @Override
    public ContentTypes getContentType() {
        return mContentType;
    }

	public boolean isToolTipShowing() {
		return isToolTipShowing;
	}

	public void setToolTipShowing(boolean isToolTipShowing) {
		this.isToolTipShowing = isToolTipShowing;
	}

	public boolean isPublishedContent() {
		return isPublishedContent;
	}

	public void setIsPublishedContent(boolean isPublishedContent) {
		this.isPublishedContent = isPublishedContent;
	}

	public boolean isNewContent() {
		return isNewContent;
	}

	public void setIsNewContent(boolean isNewContent) {
		this.isNewContent = isNewContent;
	}


    public int getStartPageNumber() {
        return mStartPageNumber;
    }
    public int getEndPageNumber() {
        return mEndPageNumber;
    }
    public float getStartLocation() {
        return startLocation;
    }

    /**
     * When isHotspot() reports true, the rectangle is rebuilt from the getter values at call time;
     * otherwise the stored value, possibly null, is returned.
     */
    public RectF getHsRect() {
		if(isHotspot()) {
			float x = getHsX();
			float y = getHsY();
			float w = getHsWidth();
			float h = getHsHeight();
			PointF mAnchorPoint = new PointF(x,y);
			PointF mAnchorPointEnd = new PointF((x + w),(y + h));

			hsRect = new RectF(mAnchorPoint.x,mAnchorPoint.y,
					mAnchorPointEnd.x,mAnchorPointEnd.y);
		}
		return hsRect;
	}

	public CustomToolTipView getHsToolTipView() {
		return hsToolTipView;
	}

	public void setHsToolTipView(CustomToolTipView hsToolTipView) {
		this.hsToolTipView = hsToolTipView;
	}

	public boolean isTransparent() {
		return isTransparent;
	}

	public String getGlossarymeaning() {
		return mGlossaryMeaning;
		
	}

	public String getmDisplayName() {
		return mDisplayName;
	}

	public String getmClassString() {
		return mClassString;
	}

	public String getThirdPartyExtras() {
		return thirdPartyExtras;
	}
};
