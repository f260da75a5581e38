/*
 * Groups result records by subject: setData splits the URI on "/", takes segment 1 as the subject
 * key, finds the Item_Subject whose name matches it ignoring case or creates one, and passes the
 * whole record to that subject's buildSubjectChildren. getSubjList exposes the resulting subjects
 * in insertion order.
 */
package com.altelin.common.reports.dashboard.data;

import java.util.ArrayList;

public class SubjectList {


    private ArrayList<String> idList = new ArrayList<>();
    private ArrayList<Item_Subject> subjList = new ArrayList<>();
    Item_Subject sub;
    private int subCount =0;

    public void setData(int userId,String contentId,String uri,
                        long submitTime, int percentage, int count,String attempt,String classType) {

        buildDataStructure(userId,contentId,uri,submitTime,percentage,count,attempt,classType);
    }

    private void buildDataStructure(int userId,String contentId,String uri,
                                    long submitTime, int percentage, int count,String attempt,String classType) {

        subCount++;


            // With a leading "/", segment 0 is empty, so "/Math/Algebra" gives key "Math". A URI
            // with fewer than two segments throws ArrayIndexOutOfBoundsException.
            String uriSplitted[] = uri.split("/");

            String subjectLevel = uriSplitted[1];

            // Subject Level Structure Creation
            int subIndex = checkIfSubjectAlreadyExists(subjectLevel);

            if (subIndex == -1) {
                // New Subject
                sub = new Item_Subject();
                // The subject has no name until this call, so it is built before it is listed. A
                // nameless subject would never match later lookups, because equalsIgnoreCase
                // returns false for null.
                sub.buildSubjectChildren(userId,contentId,uri, submitTime, percentage,count,attempt,classType);
                subjList.add(sub);
            } else {
                // Subject already exists, so find it and then attach your child to it
                sub = subjList.get(subIndex);
                sub.buildSubjectChildren(userId,contentId,uri, submitTime, percentage,count,attempt,classType);
            }

    }


    private boolean checkIfContentIdAlreadyExists(String target){
        int size = idList.size();
        if(size > 0) {

            for (int i = 0; i < size; i++) {
                if (idList.get(i).equalsIgnoreCase(target))
                    return true;
            }
        }
        return false;
    }

    private int checkIfSubjectAlreadyExists(String target) {
        int size = subjList.size();
        for (int i = 0; i < size; i++) {
            if (target.equalsIgnoreCase((subjList.get(i).getsubjectName()))) {
                sub = subjList.get(i);
                return i;
            }
        }
        return -1;
    }



    public ArrayList<Item_Subject> getSubjList() {
        return subjList;
    }

}
