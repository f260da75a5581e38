/*
 * Orders Content by id, compared case-insensitively; null sorts before a content with a non-empty
 * id, and two nulls compare equal.
 */
package com.altelin.livepage.utils;

import java.util.Comparator;

public class ContentComparator implements Comparator<Content> {

    @Override
    public int compare(Content first, Content second) {
        if (first == null) {
            if (second == null) {
                return 0;
            }
            return -second.getId().length();
        }
        if (second == null) {
            return first.getId().length();
        }

        return first.getId().compareToIgnoreCase(second.getId());
    }
}
