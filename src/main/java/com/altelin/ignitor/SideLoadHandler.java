package com.altelin.ignitor;

import android.content.Context;

import com.altelin.android.content.AltelinCourse;

import java.io.File;
import java.util.ArrayList;

public class SideLoadHandler {

    private static final String TAG = "SIDELOADING";

    /**
     * Static, so every instance shares it. The setter stores the given list itself rather than
     * copying it.
     */
    private static ArrayList<AltelinCourse> courseListInfo = new ArrayList<>();
    private final Context mContext;

    public static ArrayList<AltelinCourse> getCourseListInfo() {
        return courseListInfo;
    }

    public static void setCourseListInfo(ArrayList<AltelinCourse> courseListInfo) {
        SideLoadHandler.courseListInfo = courseListInfo;
    }

    public SideLoadHandler(Context context) {
        this.mContext = context;
    }

    public static void readBookDetailsFromSDcard(Context context){
    }

    /**
     * True when a file or folder with this name exists in the fixed books folder.
     */
    private static boolean doesBookExists(String bookName) {
        if (new File("/data/data/com.schand.mystudygear/books/" + bookName).exists())
            return true;
        else
            return false;
    }
}
