/*
 * Flat record of one test's name, own score and grade, and the top and average scores it is
 * compared with.
 */
package com.altelin.common.reports.dashboard.data;

public class TestLeaf {

    public String name;
    public String myGrade;
    public int averageScore;
    public int myScore;
    public int topperScore;


    public TestLeaf(String name,int myScore,String myGrade,int topperScore,int averageScore) {
        this.name = name;
        this.myScore = myScore;
        this.myGrade = myGrade;
        this.topperScore=topperScore;
        this.averageScore=averageScore;
    }
}
