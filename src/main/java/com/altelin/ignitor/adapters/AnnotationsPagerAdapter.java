/*
 * Supplies a two-page pager whose pages are AnnotationListFragment instances built from the page
 * index, titled for annotations and sticky notes. The isFromHome flag is copied into each fragment
 * when getItem creates it, so setFromHome only reaches fragments made after the call.
 */
package com.altelin.ignitor.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altelin.android.content.annotations.BookMarks;
import com.altelin.ignitor.fragments.AnnotationListFragment;

public class AnnotationsPagerAdapter extends FragmentPagerAdapter {
    private static final int COUNT = 2;
    private final BookMarks mBookmarks;
    private boolean isFromHome = false;

    public AnnotationsPagerAdapter(FragmentManager fm, BookMarks bookMarks) {
        super(fm);
        mBookmarks = bookMarks;
    }

    public void setFromHome(boolean isFromHome) {
        this.isFromHome = isFromHome;
    }

    @Override
    public Fragment getItem(int index) {
        AnnotationListFragment annotationListFragment = AnnotationListFragment.newInstance(index);
        annotationListFragment.setFromHome(isFromHome);
        return annotationListFragment;
    }

    @Override
    public int getCount() {
        return COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "ANNOTATIONS";
            case 1:
                return "STICKY NOTES";
        }
        // Returned for any position other than 0 or 1, which the pager does not ask for while
        // getCount is 2.
        return "OTHERS";
    }
}
