/*
 * Opens one assessment quiz full screen inside this activity. onCreate reads the content paths,
 * names and ids from the launching intent's extras, drawQuiz wraps them in a Content item and
 * hands it to an InPlaceQuiz player, and the player calls back through the IInPlaceConsumer
 * methods to get the container view and the screen size and to close the activity. After the quiz
 * is drawn, onCreate fills the base class's usage fields with the logical path, the physical path
 * and the class type.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.altelin.android.constants.ContentConstant;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.manager.AbstractInplaceContentPlayer;
import com.altelin.android.content.manager.InPlaceQuiz;
import com.altelin.lib.AbstractUsageRecorderActivity;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Content;

public class QuizActivity extends AbstractUsageRecorderActivity implements IInPlaceConsumer {

    private ViewGroup inPlaceContainer;

    private AbstractInplaceContentPlayer mPlayerInPlace;
    private String logicalPath;
    private String physicalPath;
    private String displayName;
    private String contentType;
    private String guid;
    private String bookFilePath;
    private String src;
    private String targetId;
    private String bookId;
    private boolean isPackage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quiz_layout);
        Intent intent = getIntent();

        // getExtras must return non-null here, so the launching intent has to carry extras; a
        // missing IS_PACKAGE falls back to false.
        logicalPath = intent.getExtras().getString("LOGICAL_PATH");
        physicalPath = intent.getExtras().getString("PHYSICAL_PATH");
        displayName = intent.getExtras().getString("DISPLAY_NAME");
        contentType = intent.getExtras().getString("CONTENT_TYPE");
        bookFilePath = intent.getExtras().getString("BOOK_FILE_PATH");
        src = intent.getExtras().getString("SRC");
        bookId = intent.getExtras().getString("BOOK_ID");
        guid = intent.getExtras().getString("GUID");
        isPackage = intent.getBooleanExtra("IS_PACKAGE", false);
        drawQuiz();
        // These inherited usage-recording fields are set only after drawQuiz returns, so they are
        // still unset while the player initializes and starts.
        mContentUri = logicalPath;
        mFilePath = physicalPath;
        mClassType = "assessment-quiz";
    }

    public void drawQuiz() {
        Content content = new Content(
                logicalPath, "", "", "", "", "", "",
                ContentConstant.ContentTypes.ASSESSMENT_QUIZ, 1L, "", physicalPath,
                displayName, "", 1, "false", "", contentType, guid, "", "false", src,bookId,isPackage);
        content.setIsPublishedContent(true);
        // The book's file path is set on the shared catalog before the player is built and
        // started.
        AltelinCatalog.getinstance().setContentItemPath(bookFilePath);
        mPlayerInPlace = new InPlaceQuiz(this, content);
        if (mPlayerInPlace != null) {
            // initialize runs before start; a failure in either only shows a toast and leaves the
            // activity open.
            try {
                mPlayerInPlace.initialize();
                mPlayerInPlace.start();
            } catch (Exception e) {
                Toast.makeText(
                        this,
                        "Unable to launch in-place player - error occurred",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void resetInPlaceContainer() {
        // Does nothing until getInPlaceContainerView has been called, because only that method
        // fills inPlaceContainer.
        if (inPlaceContainer != null) {
            inPlaceContainer.removeAllViews();
            inPlaceContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public int getInPlaceContainerId() {
        return R.id.in_place_container;
    }

    @Override
    public ViewGroup getInPlaceContainerView() {
        inPlaceContainer = (ViewGroup) findViewById(R.id.in_place_container);
        return inPlaceContainer;
    }

    @Override
    protected String getFileType() {
        return ".etx";
    }

    @Override
    public void closePlayer() {
        finish();
    }

    @Override
    public Point getParentSize() {
        // Reports the whole display size in pixels from the default display, not the size of the
        // container.
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
