/*
 * Aggregates one subject from URI-keyed result records: each buildSubjectChildren call takes
 * segment 1 as the subject name, adds a subject-level Test for three-segment assessment records,
 * and forwards every record with three or more segments to the Chapter named by segment 2,
 * creating that Chapter the first time the name appears. Averages, totals, test counts and grade
 * tallies are computed on demand from the subject-level tests and the figures each Chapter
 * reports. The grade counters are filled only by calculateIndividualGrades, so it must run before
 * they are read.
 */
package com.altelin.common.reports.dashboard.data;

import java.util.ArrayList;

public class Item_Subject {


    private String subjName;
    private String id;

    /**
     * Number of buildSubjectChildren calls, returned by getSubjectTotalCount.
     */
    private  int subCount;
    private int subjAverage =0;
    private int subjectTotalCount;
    public long subjectTotalDuration;
    private int aCount =0,bCount =0,cCount =0,dCount=0;
    private long curDuration = 0;

    // Subject Level Tests
    ArrayList<Test> subjectLevelTestsList = new ArrayList<>();
    ArrayList<Chapter> chapterList = new ArrayList<>();
    /**
     * Last chapter looked up or created; checkIfChapterAlreadyExists also sets it as a side
     * effect.
     */
    Chapter curChapter;


    public Item_Subject() {
        subCount =0;

    }


    public String getId() {
        return id;
    }

    public void buildSubjectChildren(int userId,String contentId, String uri, long submitTime, int percentage, int count,String attempt,String classType) {

        // Text after the first "$$" is dropped before splitting; with a leading "/", segment 0 is
        // empty, so "/Math/Algebra" gives subject "Math" and chapter "Algebra".
        String uriSplitted[] = uri.split("\\$\\$")[0].split("/");

        // Overwritten on every call; SubjectList matches later records against this name, ignoring
        // case.
        subjName = uriSplitted[1];
        subCount++;

        // Only three-segment assessment records become subject-level tests. A second record with
        // the same name, ignoring case, is not added again, so the first percentage and grade are
        // kept.
        if(uriSplitted.length == 3 && classType.contains("assessment") && checkIfTestAlreadyExists(uriSplitted[2]) < 0){
            Test test = new Test();

            test.setUserId(userId);
            test.setContentId(contentId);
            test.setUri(uri);
            test.setName(uriSplitted[2]);
            test.setSubmitTime(submitTime);
            test.setPercentage(percentage);
            test.setCount(1);
            test.setGrade(findMyGrade(percentage));
            test.setAttempt(attempt);
            test.setClassType(classType);

            subjectLevelTestsList.add(test);
        }

        // A three-segment record therefore reaches both the subject-level list and the chapter of
        // the same name. The chapter always receives a count of 1, not the caller's count.
        if(uriSplitted.length >= 3) {
            // Check if Chapter level already exists
            int chapterIndex = checkIfChapterAlreadyExists(uriSplitted[2]);

            if (chapterIndex == -1) {
                curChapter = new Chapter();
                curChapter.setChapterData(userId,contentId,uri, submitTime, percentage,1,attempt,classType);
                chapterList.add(curChapter);
            } else {
                curChapter = chapterList.get(chapterIndex);
                curChapter.setChapterData(userId,contentId,uri, submitTime, percentage,1,attempt,classType);
            }
        }

        if(uriSplitted.length == 2){
            curDuration +=submitTime;

        }

    }

    private int checkIfTestAlreadyExists(String target) {
        int size = subjectLevelTestsList.size();
        for (int i = 0; i < size; i++) {
            if (target.equalsIgnoreCase((subjectLevelTestsList.get(i).getName()))) {
                return i;
            }
        }
        return -1;
    }

    private String getIdFromUri(String type, String uri, String subjofplace) {
        String id =  uri.replace(subjofplace,"")+type;
        return  id;
    }

    private int checkIfChapterAlreadyExists(String target) {
        int size = chapterList.size();
        for (int i = 0; i < size; i++) {
            if (target.equalsIgnoreCase(chapterList.get(i).getChapterName())) {
                curChapter = chapterList.get(i);
                return i;
            }
        }
        return -1;
    }

    public String getsubjectName(){
        return subjName;
    }

    /**
     * Gives each submitted subject-level test (submit time above 0) and each chapter's average
     * equal weight, then divides as integers; e.g. tests 80 and 90 plus chapters averaging 70 and
     * 75 give 315 / 4 = 78. Returns 0 when there is nothing to average.
     */
    public int getSubjectAverage() {
        subjAverage = 0;
        int t=0, c=0;

        int itemSize = subjectLevelTestsList.size();
        int subTopicSize = chapterList.size();

        // SubjectLevel
        if(itemSize > 0) {
            for (int i = 0; i < itemSize; i++) {
                if(subjectLevelTestsList.get(i).getSubmitTime() > 0){
                t+=1;
                subjAverage += subjectLevelTestsList.get(i).getPercentage();
                }
            }
        }
        // ChapterLevel
        if(subTopicSize > 0) {
            for (int i = 0; i < subTopicSize; i++) {
                c++;
                subjAverage += chapterList.get(i).getChapterAverage();
            }
        }

        if((t+c) == 0){
            return 0;
        }

        subjAverage = subjAverage / (t+c);
        return subjAverage;
    }

    public ArrayList<Test> getSubjectLevelTests() {
        return subjectLevelTestsList;
    }

    public ArrayList<Chapter> getChapterList() {
        return chapterList;
    }

    /**
     * Subject-level tests count only when submitted (submit time above 0); each chapter adds its
     * own test count.
     */
    public int getTotalTestsInSubject() {
        int item=0, subTopic=0;
        int itemSize = subjectLevelTestsList.size();
        if(itemSize > 0) {
            for (int i = 0; i < itemSize; i++) {
                if( subjectLevelTestsList.get(i).getSubmitTime() > 0)
                    item++;
            }
        }

        int subTopicSize = chapterList.size();
        for (int i = 0; i < subTopicSize; i++) {
            subTopic+=chapterList.get(i).getTotalTestsInchapter();
        }


        return (item+subTopic);
    }


    /**
     * Recounts from zero on every call. Subject-level tests are counted by their stored grade
     * regardless of submit time. Each chapter recomputes its own tallies before they are added, so
     * the sums are current.
     */
    public void calculateIndividualGrades() {

        clearGrades();


        int itemSize = subjectLevelTestsList.size();
        int subTopicSize = chapterList.size();


        // Item Level Information
        if(itemSize > 0) {
            for (int i = 0; i < itemSize; i++) {
            if(subjectLevelTestsList.get(i).getGrade() == "A")
                aCount++;
            else if(subjectLevelTestsList.get(i).getGrade() == "B")
                bCount++;
            else if(subjectLevelTestsList.get(i).getGrade() == "C")
                cCount++;
            else if(subjectLevelTestsList.get(i).getGrade() == "D")
                dCount++;
            }
        }
        // Chapter Level Information
        if(subTopicSize > 0) {
            for (int i = 0; i < subTopicSize; i++) {
                Chapter subTopicOb =   chapterList.get(i);
                subTopicOb.calculateIndividualGrades();
                aCount+= subTopicOb.getGradeACount();
                bCount+= subTopicOb.getGradeBCount();
                cCount+= subTopicOb.getGradeCCount();
                dCount+= subTopicOb.getGradeDCount();

            }
        }

    }

    public int getGradeACount(){
        return aCount;
    }
    public int getGradeBCount(){
        return bCount;
    }
    public int getGradeCCount(){
        return cCount;
    }
    public int getGradeDCount(){
        return dCount;
    }

    private void clearGrades(){
        aCount =bCount =cCount =dCount=0;


    }

    /**
     * An empty list leaves the current list in place. A non-empty one is kept by reference, so
     * later changes the caller makes to it show here.
     */
    public void setSubjectLevelTests(ArrayList<Test> itemLevelTestsList) {
        if(itemLevelTestsList.size()>0) {
            this.subjectLevelTestsList = itemLevelTestsList;
        }
    }

    /**
     * Sums only the chapters' durations and is recomputed on every call.
     */
    public long getSubjectTotalDuration() {

        int subTopicSize;
        subjectTotalDuration = 0;

            subTopicSize = chapterList.size();

            // Chapter Level Data
            if(subTopicSize > 0){
                for(int i =0;i<subTopicSize;i++){
                    subjectTotalDuration += chapterList.get(i).getChapterTotalDuration();
                }
            }
        return subjectTotalDuration;
    }

    public int getSubjectTotalCount() {

       return subCount;
    }



    /**
     * Same bands as the other graders: below 70 D, 70–79 C, 80–89 B, 90 and above A.
     */
    private String findMyGrade(int score) {
        if(score < 70 ){
            return "D";
        }else if(score >= 70 && score < 80 ){
            return "C"; }

        else if(score >= 80 && score < 90 ) {
            return "B";
        }
        else if(score >= 90 ) {
            return "A";
        }
        return "";
    }
}
