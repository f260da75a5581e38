/*
 * Holds DRM expiry data, given directly or read from the child elements of a DOM node. The node
 * constructor skips children with empty text, passes expiry_date to setExpiryDate and parses
 * buffer_days as a whole number stored in a float field. Absent values stay null and 0.
 */
package com.altelin.livepage.utils;

import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Drm{

    private Date	mExpiryDate	= null;

    private float	mBufferDays	= 0;

    public Drm() {

    }

    public Drm(Date expiry_date,float buffer_days) {
        this.mExpiryDate = expiry_date;
        this.mBufferDays = buffer_days;
    }


    public Drm(Node drm){

        NodeList nodeList = drm.getChildNodes();
        int nodeListLength = nodeList.getLength();

        for (int i = 0; i < nodeListLength; i++) {
            Node drmNode = nodeList.item(i);
            String drmNodeTextContent = drmNode.getTextContent();
            if ("".equalsIgnoreCase(drmNodeTextContent)) {
                continue;
            }
            if ("expiry_date"
                    .equalsIgnoreCase(drmNode.getNodeName())) {
                setExpiryDate(drmNodeTextContent);
            } else if ("buffer_days"
                    .equalsIgnoreCase(drmNode.getNodeName())) {
                try {
                    // Whole numbers only: 1.5 throws NumberFormatException, which is printed and
                    // leaves 0.
                    mBufferDays = Integer
                            .parseInt(drmNodeTextContent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setExpiryDate(String expiry_date) {
        if ("".equalsIgnoreCase(expiry_date)) {
            return;
        }

        int year, month, day;
        // Expects year-month-day split on dashes; fewer than three parts or non-numeric parts
        // throw out of the constructor uncaught.
        String dateSplit[] = expiry_date.split("-");
        year = Integer.parseInt(dateSplit[0]);
        month = Integer.parseInt(dateSplit[1]);
        day = Integer.parseInt(dateSplit[2]);
        // Date's year argument counts from 1900 and its month from 0, hence the offsets: month 3
        // becomes index 2.
        mExpiryDate = new Date(year - 1900, month - 1, day);
    }

    public Date getExpiry_date() {
        return mExpiryDate;
    }

    public float getBuffer_days() {
        return mBufferDays;
    }
}
