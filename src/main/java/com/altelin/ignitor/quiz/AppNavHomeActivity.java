/*
 * Hosts a quiz: sets the content layout, finds the assessment_quiz container and hands it to
 * AssessmentQuiz with a content id, book id and question file path read from the intent extras.
 */
package com.altelin.ignitor.quiz;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Creates an {@link AssessmentQuiz} in the assessment quiz container.
 *
 * Intent Arguments 'CONTENT_ID','BOOK_ID','FILEPATH'
 *
 */

public class AppNavHomeActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_category);
        ViewGroup v = (ViewGroup)findViewById(R.id.assessment_quiz);

        // startQuiz runs after setContentView, so the container view already exists.
        startQuiz(v);
    }

    public void startQuiz(ViewGroup v)
    {

        Bundle intentArguments = getIntent().getExtras();
        String contentId = null;
        String bookId = null;
        String filepath = null;
        // When extras are present, each missing key falls back on its own: content id and file
        // path to fixed values, and book id to the content id.
        if(intentArguments != null)
        {

            if(intentArguments.containsKey("CONTENT_ID"))
            {
                contentId = intentArguments.getString("CONTENT_ID");
            }
            else
            {
                contentId = "/book/123/123/123/123";//For testing
            }
            if(intentArguments.containsKey("BOOK_ID"))
            {
                bookId = intentArguments.getString("BOOK_ID");
            }
            else
            {
                bookId = contentId;
            }
            if(intentArguments.containsKey("FILEPATH"))
            {
                filepath = intentArguments.getString("FILEPATH");
            }
            else
            {
                filepath = "/data/data/com.schand.mystudygear/assessment_213998.etx";//testing
            }
            new AssessmentQuiz(v, contentId, bookId, filepath, this).startQuiz();
        }
        else
        {
            // When there are no extras at all, fixed values are used, and the book id here differs
            // from the fallback above.
            new AssessmentQuiz(v, "/book/123/123/123/123", "123", "/data/data/com.schand.mystudygear/assessment_213998.etx", this).startQuiz();// For
            // testing
        }

    }

}
