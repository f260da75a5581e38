/*
 * Dashboard screen listing kinds of tests; a tap opens TestsHandlerActivity with an assessment
 * type, a category and the syllabus type this screen received in its launch Intent. onCreate must
 * run first so syllabusType is set before any tap.
 */
package com.altelin.common.reports.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

public class TestScores extends DashboardHomeActivity {

    private String syllabusType;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_scores);
        LinearLayout testLayout = (LinearLayout) findViewById(R.id.iit_tests_layout);
        LinearLayout olympaidLayout = (LinearLayout) findViewById(R.id.olympiad_tests_layout);

        setTitleFromActivityLabel (R.id.title_text);

        // getExtras returns null when the Intent carries no extras, so this screen must be started
        // with a syllabusType extra.
        Bundle extras = getIntent().getExtras();

        syllabusType = extras.getString("syllabusType");

    }


    public void onClickTests(View view)
    {
        // Maps each button id to an assessment type; all use the Assessment category except home
        // work, and any other id does nothing.
        int id = view.getId();
        if (id == R.id.id_practice_tests) {
            handleTests("assessment-practice-tests", "Assessment");
        } else if (id == R.id.id_iit_tests) {
            handleTests("assessment-iit", "Assessment");
        } else if (id == R.id.id_olympiod_tests) {
            handleTests("assessment-olympiad", "Assessment");
        } else if (id == R.id.id_tests) {
            handleTests("assessment-insti-tests", "Assessment");
        } else if (id == R.id.id_inclass_assignments) {
            handleTests("assessment-inclass", "Assessment");
        } else if (id == R.id.id_home_work) {
            handleTests("assessment", "HomeWork");
        }

    }

    /**
     * Packs the three values under fixed keys and starts TestsHandlerActivity with them.
     */
    private void handleTests(String assessmentType, String category){
        Intent i = new Intent(TestScores.this, TestsHandlerActivity.class);

        Bundle extras = new Bundle();
        extras.putString("category", category);
        extras.putString("assessmentType", assessmentType);
        extras.putString("syllabusType", syllabusType);
        i.putExtras(extras);
        startActivity(i);
    }
}
