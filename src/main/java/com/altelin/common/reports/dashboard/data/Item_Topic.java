/*
 * Aggregates one topic from URI-keyed records: setTopicData takes segment 2 as the topic name,
 * adds a topic-level Test for four-segment assessment records, and, for records with four or more
 * segments, creates or updates the Item_SubTopic named by the last segment. Three-segment records
 * only add to the topic's own count and duration. Averages, test counts, grade tallies and totals
 * are rebuilt on each call from the topic-level tests and the subtopics. getChapterGrade reads the
 * value stored by the last getTopicAverage call, so that call must come first.
 */
package com.altelin.common.reports.dashboard.data;

import java.util.ArrayList;

public class Item_Topic {

    private String id;
    private String topicName;
    private int topicAverage =0;
    private int aCount =0,bCount =0,cCount =0,dCount=0;

    // Topic Level Tests
    ArrayList<Test> topicLevelTestsList = new ArrayList<>();

    ArrayList<Item_SubTopic> subTopicList = new ArrayList<>();
    /**
     * Set by checkIfSubTopicAlreadyExists when it finds a match, then updated in place by
     * setTopicData.
     */
    Item_SubTopic curSubTopic;

    /**
     * Submit time of three-segment records; the total getters add the subtopics' figures to it.
     */
    public long topicDuration = 0;
    private int topicCount =0;
    public long topicTotalDuration;
    private int topicTotalCount;



    public Item_Topic() {
        topicName = "";
    }


    public String getId() {
        return id;
    }

    public void setTopicData(int userId,String contentId, String uri, long submitTime,int percentage, int count,String attempt,String classType) {
        // With a leading "/", "/Math/Algebra/Linear" gives ["", "Math", "Algebra", "Linear"]:
        // topic "Algebra" and subtopic "Linear".
        String uriSplitted[] = uri.split("\\$\\$")[0].split("/");
        topicName = uriSplitted[2];
        // Only four-segment assessment records become topic-level tests. A repeat name, ignoring
        // case, is skipped and the first result is kept.
        if(uriSplitted.length ==4 && classType.contains("assessment") && checkIfTestAlreadyExists(uriSplitted[3]) < 0){

            Test test = new Test();

            test.setUserId(userId);
            test.setContentId(contentId);
            test.setUri(uri);
            test.setSubmitTime(submitTime);
            test.setName(uriSplitted[3]);
            test.setPercentage(percentage);
            test.setCount(1);
            test.setGrade(findMyGrade(percentage));
            test.setAttempt(attempt);
            test.setClassType(classType);
            topicLevelTestsList.add(test);

        }

        // A four-segment record therefore becomes both a topic-level test and a subtopic.
        // Item_SubTopic adds its own test only for five or more segments, so the result is not
        // listed twice.
        if(uriSplitted.length >= 4) {

            int size = uriSplitted.length;
            // The lookup must come first because it sets curSubTopic, which the else branch
            // updates.
            int topicIndex = checkIfSubTopicAlreadyExists(uriSplitted[size - 1]);
            if (topicIndex == -1) {
                // New Subtopic
                Item_SubTopic subtopicOb = new Item_SubTopic(userId,contentId,uri, submitTime, percentage,1,attempt,classType);
                subTopicList.add(subtopicOb);
            } else {
                // Increment current subtopic duration / count
                curSubTopic.subTopicDuration += submitTime;
                curSubTopic.subTopicCount ++;
            }
        }

        if(uriSplitted.length == 3){
            // Subtopics add 1 per record, but the topic's own count adds the caller's count.
            topicCount+=count;
            topicDuration +=submitTime;

        }

    }

    private int checkIfTestAlreadyExists(String target) {
        int size = topicLevelTestsList.size();
        for (int i = 0; i < size; i++) {
            if (target.equalsIgnoreCase((topicLevelTestsList.get(i).getName()))) {
                return i;
            }
        }
        return -1;
    }

    private String getIdFromUri(String type, String uri, String subjofplace) {
        String id =  uri.replace(subjofplace,"")+type;
        return  id;
    }


    public String getTopicName(){
        return topicName;
    }

    /**
     * Weights every topic-level test with a submit time of 0 or more and every subtopic-level test
     * equally, then divides as integers; e.g. 85, 90 and 70 give 245 / 3 = 81. The result is also
     * stored for getChapterGrade. Returns 0 when there are no tests.
     */
    public int getTopicAverage() {
        topicAverage =0;
        int t=0, c=0;

        int itemSize = topicLevelTestsList.size();
        int subTopicSize = subTopicList.size();

        // ItemLevel
        for(int i=0; i<itemSize; i++) {
            if(topicLevelTestsList.get(i).getSubmitTime() >= 0){
                t+=1;
                topicAverage += topicLevelTestsList.get(i).getPercentage();
            }
        }

        // SubtopicLevel

        for(int i=0; i<subTopicSize; i++) {
            Item_SubTopic tempSt = subTopicList.get(i);

            for(int j=0; j<tempSt.getSubTopicLevelTestsCount();j++){
                c++;
                Test tempTest = tempSt.getSubTopicLevelTests().get(j);
                topicAverage += tempTest.getPercentage();
            }
        }


        int temp = t+c;
        if(temp == 0){
            return 0 ;
        }

        topicAverage = topicAverage / temp ;
        return topicAverage;
    }

    /**
     * Counts every listed test, without the submit-time check used by getTotalTestsInTopic.
     */
    public int getAttemptedTestsCount() {

        int SubTopicCount =0;
        int subTopicSize = subTopicList.size();
        for(int i=0; i<subTopicSize; i++)
            SubTopicCount+= subTopicList.get(i).getSubTopicLevelTestsCount();
        return topicLevelTestsList.size()+SubTopicCount;
    }

    public ArrayList<Test> getTopicLevelTests() {
        return topicLevelTestsList;
    }

    public ArrayList<Item_SubTopic> getTopicsList() {
        return subTopicList;
    }

    public int getTotalTestsInTopic() {
        int item=0, subTopic=0;
        int itemSize = topicLevelTestsList.size();
        if(itemSize > 0) {
            for (int i = 0; i < itemSize; i++) {
                if( topicLevelTestsList.get(i).getSubmitTime() >= 0)
                    item++;
            }
        }

        for (int i = 0; i < subTopicList.size(); i++) {
            Item_SubTopic tempTopic = subTopicList.get(i);
            subTopic += tempTopic.getSubTopicLevelTestsCount();
        }


        return (item+subTopic);
    }


    /**
     * Recounts from zero on each call. It reads the stored grades of the topic-level tests and of
     * each subtopic's tests directly, not the subtopics' own counters.
     */
    public void calculateIndividualGrades() {

        clearGrades();

        int itemSize = topicLevelTestsList.size();


        // Item Level Information
        if(itemSize > 0) {
            for (int i = 0; i < itemSize; i++) {
                if(topicLevelTestsList.get(i).getGrade() == "A")
                    aCount++;
                else if(topicLevelTestsList.get(i).getGrade() == "B")
                    bCount++;
                else if(topicLevelTestsList.get(i).getGrade() == "C")
                    cCount++;
                else if(topicLevelTestsList.get(i).getGrade() == "D")
                    dCount++;
            }
        }
        // SubTopic Level Information
        for (int i = 0; i < subTopicList.size(); i++) {
            Item_SubTopic tempTopic = subTopicList.get(i);
            for (int j = 0; j < tempTopic.getSubTopicLevelTestsCount(); j++) {
                Test tempTest = tempTopic.getSubTopicLevelTests().get(j);
                if(tempTest.getGrade() == "A")
                    aCount++;
                else if(tempTest.getGrade() == "B")
                    bCount++;

                else if(tempTest.getGrade() == "C")
                    cCount++;
                else if(tempTest.getGrade() == "D")
                    dCount++;

            }
        }

    }

    private void clearGrades(){
        aCount =bCount =cCount =dCount=0;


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

    private int checkIfSubTopicAlreadyExists(String target) {
        int size = subTopicList.size();
        for (int i = 0; i < size; i++) {
            if (target.equalsIgnoreCase((subTopicList.get(i).getSubTopicName()))) {
                curSubTopic = subTopicList.get(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses topicAverage as left by the last getTopicAverage call; before any such call it is 0,
     * which grades as "D".
     */
    public String getChapterGrade() {

        String Grade = findMyGrade(topicAverage);
        return Grade;
    }

    private String findMyGrade(int average) {
        int avg = average;

        if(avg < 70 ){
            return "D";
        }else if(avg >= 70 && avg < 80 ){
            return "C"; }

        else if(avg >= 80 && avg < 90 ) {
            return "B";
        }
        else if(avg >= 90 ) {
            return "A";
        }
        return "";

    }

    /**
     * Own three-segment duration plus every subtopic's duration, including time added by repeat
     * records.
     */
    public long getTopicTotalDuration() {

        topicTotalDuration = 0;
        long  currentDuration = topicDuration;
        int subTopicSize;

        topicTotalDuration = currentDuration + topicTotalDuration;
        subTopicSize = subTopicList.size();

        // SubTopic Level Data
        if(subTopicSize > 0){
            for(int i =0;i<subTopicSize;i++){

                topicTotalDuration += subTopicList.get(i).getSubTopicDuration();
            }
        }
        return topicTotalDuration;
    }

    /**
     * Same pattern as the duration total: own count plus each subtopic's count.
     */
    public int getTopicTotalCount() {
        topicTotalCount = 0;
        topicTotalCount = topicCount+topicTotalCount;
        int subTopicSize;
        subTopicSize = subTopicList.size();

        // SubTopic Level Data
        if(subTopicSize > 0){
            for(int i =0;i<subTopicSize;i++){
                topicTotalCount += subTopicList.get(i).getSubTopicCount();
            }
        }
        return topicTotalCount;
    }


}
