/*
 * Holds string fields named for a card's text, colours, image and launch target, plus books keyed
 * by grade. getViewType maps the card's name to a view type number.
 */
package com.altelin.android.lib.pojos;

import com.altelin.android.content.AltelinBook;

import java.util.HashMap;

public class IgnitorCard {

    public String title;
    public String description;

    public int imageId;
    public String imageUrl;
    public String launchUrl;

    public String name;
    public String cardBackgrndColor;
    public String cardTitleTextColor;
    public String cardBtnColor;
    public String cardDescTextColor;
    public String cardBtnText;

    public int position;
    public HashMap<Integer, AltelinBook> booklistbyGrade;

    /**
     * Matching ignores case: bookShelfCard and onlineClassCard give 0, qrScanCard and myStoreCard
     * give 1, and any other name gives 2. A null name throws NullPointerException.
     */
    public int getViewType() {
        if(name.equalsIgnoreCase("bookShelfCard"))
        {
            return 0;
        }
        else if(name.equalsIgnoreCase("qrScanCard")||name.equalsIgnoreCase("myStoreCard"))
        {
            return 1;
        }
        else if(name.equalsIgnoreCase("onlineClassCard"))
        {
            return 0;
        }
        return 2;
    }
}
