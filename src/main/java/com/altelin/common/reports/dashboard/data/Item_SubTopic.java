/*
 * Holds one subtopic parsed from a slash-separated URI: the constructor keeps only the part before
 * any "$$", names the subtopic after the last path segment, grades the score, and stores the first
 * record's score, duration and count. A record with more than four segments whose class type
 * contains "assessment" also becomes a Test in the subtopic-level list. Item_Topic creates these
 * objects and, for repeat records, adds to the public duration and count fields directly.
 */
package com.altelin.common.reports.dashboard.data;

import java.util.ArrayList;

public class Item_SubTopic {

    /**
     * Percentage of the record that created this subtopic; later records do not change it.
     */
    public int topicScore =0;
    /**
     * Public because Item_Topic adds each repeat record's submit time here.
     */
    public long subTopicDuration = 0;
    /**
     * Each holds 0 or 1: findMyGrade clears all four and then sets only the counter of the grade
     * it returns.
     */
    private int aCount =0,bCount =0,cCount =0,dCount=0;

    private  String subTopicName;
    Test test = new Test();

    // Subtopic level tests
    public int subTopicCount=0;
    ArrayList<Test> subtopicLevelTestsList = new ArrayList<>();
    private String topicGrade;



    public Item_SubTopic(int userId,String contentId, String uri, long submitTime, int percentage,int count,String attempt,String classType) {

            // Segment 0 is empty when the URI starts with "/"; e.g.
            // "/Math/Algebra/Linear/Quiz1$$x" gives ["", "Math", "Algebra", "Linear", "Quiz1"],
            // and the name becomes "Quiz1". A URI with fewer than four segments throws
            // ArrayIndexOutOfBoundsException at the next line.
            String uriSplitted[] = uri.split("\\$\\$")[0].split("/");
            subTopicName = uriSplitted[3];
            if(uriSplitted.length > 3) {
                subTopicName = uriSplitted[uriSplitted.length -1];
            }
            topicScore = percentage;
            subTopicDuration = submitTime;

            subTopicCount = count;
            topicGrade = findMyGrade(topicScore);

        // Five or more segments are needed, so the example above yields a Test named "Quiz1" with
        // count 1.
        if(uriSplitted.length > 4 && classType.contains("assessment") && checkIfTestAlreadyExists(subTopicName) < 0){
                test.setUserId(userId);
                test.setContentId(contentId);
                test.setUri(uri);
                test.setSubmitTime(submitTime);
                test.setName(subTopicName);
                test.setPercentage(percentage);
                test.setCount(1);
                test.setGrade(findMyGrade(percentage));
                test.setAttempt(attempt);
                test.setClassType(classType);
                subtopicLevelTestsList.add(test);
            }

        }

    public ArrayList<Test> getSubTopicLevelTests() {
        return subtopicLevelTestsList;
    }


    private int checkIfTestAlreadyExists(String target) {
        int size = subtopicLevelTestsList.size();
        for (int i = 0; i < size; i++) {
            if (target.equalsIgnoreCase((subtopicLevelTestsList.get(i).getName()))) {
                return i;
            }
        }
        return -1;
    }


    public int getSubTopicCount() {
        return subTopicCount;
    }


    public String getSubTopicName(){
        return subTopicName;
    }

    public int getTopicAverage() {
        return topicScore;
    }

    public long getSubTopicDuration(){
        return subTopicDuration;
    }

    public int getSubTopicLevelTestsCount() {
        return subtopicLevelTestsList.size();
    }

    /**
     * Bands: below 70 is D, 70–79 C, 80–89 B, 90 and above A; e.g. 85 gives "B" and leaves bCount
     * at 1 and the rest at 0.
     */
    private String findMyGrade(int score) {
        clearGrades();
        if(score < 70 ){
            dCount++;
            return "D";
        }else if(score >= 70 && score < 80 ){
            cCount++;
            return "C"; }

        else if(score >= 80 && score < 90 ) {
            bCount++;
            return "B";
        }
        else if(score >= 90 ) {
            aCount++;
            return "A";
        }

        return null;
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
    public String getTopicGrade(){
        return topicGrade;
    }


    private void clearGrades(){
        aCount =bCount =cCount =dCount=0;
    }

    public int getNoOfTopicLevelTests() {
        return 1;
    }
}
