package com.altelin.livepage.utils;

import java.util.Comparator;

public class ContentComparator implements Comparator<Content> {

    @Override
    public int compare(Content obj1, Content obj2) {
        if (obj1 == null) {
            if (obj2 == null) {
                return 0;
            }
            return -obj2.getId().length();
        }
        if (obj2 == null) {
            return obj1.getId().length();
        }

        return obj1.getId().compareToIgnoreCase(obj2.getId());
    }
}
