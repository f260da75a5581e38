/*
 * Describes one content entry that hands its common fields to VirtualContent and reads its start
 * page, end page, start location and page offset from a params text. TocParser uses these values
 * to compute page offsets, ranges and end pages.
 */
package com.altelin.livepage.utils;

import com.altelin.android.constants.ContentConstant;

public class Topic extends VirtualContent implements ContentParameters {
    private String displayName;
    /**
     * Page values come from params and stay 0 when a key is absent or its value is not a number.
     */
    private int page_start;
    private int page_end;
    private int start_location;
    private int offset;

    public Topic() {
        // All page values start at 0 and the name at null.
        displayName = null;
        page_start = 0;
        page_end = 0;
        start_location = 0;
    }

    public Topic(String uri
            , String description
            , String postReq
            , String prereq
            , String acl
            , String passwd
            , String isLocked
            , ContentConstant.ContentTypes contentType
            , long rating, String params
            , String path
            , String displayName
            , int playOrder
            , String guid
            , String targetid
            , String isStreamable
            , String src
            , String bookId
            , boolean isPackage) {
        super(uri
                , description
                , postReq
                , prereq
                , acl
                , passwd
                , isLocked
                , contentType
                , rating
                , path
                , playOrder
                , guid
                , targetid
                , isStreamable
                , src
                , bookId
                , isPackage);
        this.displayName = displayName;
        // Null params leave every page value at 0.
        parseParams(params);

    }

    /*
     * Start page of the content inside the pdf file
     */
    public int getStartPage() {
        return page_start;
    }

    /*
     * End page of the content inside the pdf file
     */
    public int getEndPage() {
        return page_end;
    }

    public void setEndPage(int end) {
        page_end = end;
    }

    public int getStart_location() {
        return start_location;
    }

    /*
     * Display name of the chapter or the topic
     */
    public String getDisplayName() {
        return displayName;
    }


    /*
     * Offset of the pdf page from the physical page
     */
    public int getOffset() {
        return offset;
    }

    /*
     * Parses the params column ("key:value" pairs separated by commas) and stores the values
     */
    @Override
    public void parseParams(String params) {
        if (params == null)
            return;
        // For example "page_start:4,page_end:9,offset:2" gives start 4, end 9 and offset 2, with
        // start location left at 0.
        String paramObjects[] = params.split(",");
        for (String aParam : paramObjects) {
            String keyVal[] = aParam.split(":");
            // Keys match ignoring case but are not trimmed, so " page_end" is not recognised;
            // unknown keys are skipped.
            if ("page_start".equalsIgnoreCase(keyVal[0])) {
                try {
                    // A value that is missing (no ":") or not a number throws and is caught,
                    // setting the field to 0.
                    page_start = Integer.parseInt(keyVal[1]);
                } catch (Exception exp) {
                    page_start = 0;
                }
            } else if ("page_end".equalsIgnoreCase(keyVal[0])) {
                try {
                    page_end = Integer.parseInt(keyVal[1]);
                } catch (Exception exp) {
                    page_end = 0;
                }
            } else if ("start_loc".equalsIgnoreCase(keyVal[0])) {
                try {
                    start_location = Integer.parseInt(keyVal[1]);
                } catch (Exception exp) {
                    start_location = 0;
                }
            } else if ("offset".equalsIgnoreCase(keyVal[0])) {
                try {
                    offset = Integer.parseInt(keyVal[1]);
                } catch (Exception exp) {
                    offset = 0;
                }
            }
        }
    }

}
