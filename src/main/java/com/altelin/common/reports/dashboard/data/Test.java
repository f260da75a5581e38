/*
 * Holds one graded result: user, content id, URI, name, score, grade, submit time, attempt, class
 * type and a count. The Item_Subject, Item_Topic and Item_SubTopic classes fill it through
 * setters; the full constructor fills it in one step. setGrade also tallies per-grade counters,
 * but the full constructor stores the grade without touching them. Equality depends on the URI
 * alone.
 */
package com.altelin.common.reports.dashboard.data;

public class Test {

    private int userId;
    private String uri;
    private String name;
    private int percentage;
    private String grade;
    private long submitTime;
    private String contentId;
    private String attempt;
    private String classType;
    /**
     * The per-grade tallies change only through setGrade; count is separate and is set by the
     * constructor or setCount.
     */
    private int acount, bcount, ccount, dcount, count;

    public Test(){

    }

    /**
     * Stores grade directly, so the per-grade counters stay 0 here, unlike after setGrade.
     */
    public Test(int userId, String uri, String name, int percentage, String grade, long submitTime,String contentId,String attempt,String classType,int count) {
        this.userId = userId;
        this.uri =uri;
        this.name = name;
        this.percentage = percentage;
        this.grade = grade;
        this.submitTime = submitTime;
        this.contentId = contentId;
        this.attempt = attempt;
        this.classType = classType;
        this.count = count;
        acount = bcount = ccount = dcount = 0;
    }

    /**
     * Two instances of exactly the same class are equal when their URIs are equal; all other
     * fields are ignored. A null URI on the other object throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {

        if(obj == null){
            return false;
        }

        if(getClass() != obj.getClass()){
            return false;
        }

        Test obj2 = (Test)obj;
        if(obj2.uri.equals(this.uri)){

            return true;
        }
        else {
            return false;

        }

    }





    /**
     * A submit time of 0 or below counts as not taken.
     */
    public boolean isTestTaken() {

        if(submitTime > 0){
            return true;
        }
        else{
            return false;
        }
    }

    public String getAttempt() {
        return attempt;
    }

    public void setAttempt(String attempt) {
        this.attempt = attempt;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public long getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(long submitTime) {
        this.submitTime = submitTime;
    }

    public String getGrade() {
        return grade;
    }

    /**
     * Every call adds to a counter, so setting a grade twice counts it twice. The checks count
     * only the strings "A" to "D". The counters are never reset after construction.
     */
    public void setGrade(String grade) {
        this.grade = grade;

        if("A".equals(grade))
            acount++;
        else if("B".equals(grade))
            bcount++;
        else if("C".equals(grade))
            ccount++;
        else if("D".equals(grade))
            dcount++;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPercentage() {
        return percentage;
    }

    public void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    public int getAverage() {

        return 0;
    }

    public int getClassAverageScore() {
        return 0;
    }

    public int getClassTopperScore() {
        return 0;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return this.uri;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getClassType() {
        return classType;
    }

    /**
     * Item_Subject, Item_Topic and Item_SubTopic always pass 1 here when they create a test.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getGradeACount(){
        return acount;
    }
    public int getGradeBCount(){
        return bcount;
    }
    public int getGradeCCount(){
        return ccount;
    }
    public int getGradeDCount(){
        return dcount;
    }
}
