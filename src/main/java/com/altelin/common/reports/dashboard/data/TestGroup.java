/*
 * Flat record of a group's name, test total, score and per-grade counts; avg starts equal to
 * myScore.
 */
package com.altelin.common.reports.dashboard.data;

public class TestGroup {

    public String name;
    public int totalTests;
    public int  myScore;
    public int avg;
    public int gradeA;
    public int gradeB;
    public int gradeC;
    public int gradeD;


    public TestGroup(String name, int totalTests, int myScore, int GradeA, int GradeB, int GradeC, int GradeD) {
        this.name = name;
        this.totalTests = totalTests;
        this.myScore = myScore;
        this.gradeA = GradeA;
        this.gradeB = GradeB;
        this.gradeC = GradeC;
        this.gradeD = GradeD;
        this.avg = myScore;
    }
}
