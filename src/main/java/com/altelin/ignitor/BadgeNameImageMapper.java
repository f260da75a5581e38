/*
 * Maps the three badge keys to their drawable ids; each getBdgNameImgMap() call builds a fresh
 * map, stores it in the public field and returns it.
 */
package com.altelin.ignitor;

import java.util.HashMap;

public class BadgeNameImageMapper {

    String[] badgeNames = {"completion", "execellence", "master" };

    public HashMap<String, Integer> bdgNameImgMap;

    public HashMap<String, Integer> getBdgNameImgMap() {
        bdgNameImgMap = new HashMap<String, Integer>();
        bdgNameImgMap.put(badgeNames[0], R.drawable.ic_badge_completed);
        bdgNameImgMap.put(badgeNames[1], R.drawable.ic_badge_excellence);
        bdgNameImgMap.put(badgeNames[2], R.drawable.ic_badge_mastery);

        return bdgNameImgMap;
    }
}
