/*
 * Holds shared names and values for the reader: the key provider's content URI, the path of the
 * reader page inside the app assets, activity request codes and the extra keys used for CFIs,
 * spine item ids and search results.
 */
package com.altelin.ignitorreader.ignitorlite.epub;

import android.net.Uri;

/**
 * Utility class that contains shared static final constants
 * 
 * 
 */
public final class ReaderConstants {

  private ReaderConstants() {

  }

  public static final String TABLE_NAME = "keys";
  public static final String AUTHORITY = "com.schand.mystudygear.com.altelin.android.content.providers.keyscontentprovider";
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

  public static final String ASSET_PREFIX = "file:///android_asset/readium-shared-js/";
  /**
   * EpubWebViewClient compares each finished page URL against this value to detect when the reader
   * page has loaded.
   */
  public static final String READER_SKELETON = ASSET_PREFIX + "reader.html";
  public static final String COVER_PAGE_CHAPTER_NAME = "Cover";
  public static final int BOOKMARK_REQUEST_CODE = 1;
  public static final int SEARCH_RESULT_REQUEST_CODE = 2;
  public static final String START_CFI = "startCfi";
  public static final String END_CFI = "endCfi";
  public static final String ID_REF = "idRef";
  public static final String SEARCH_RESULT = "SearchResult";
  public static final String LAST_SELECTED_RESULT_INDEX = "ResultIndex";

}
