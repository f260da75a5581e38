/*
 * Hosts a PDF fragment, taken from the main_pdf layout, to show content whose launching intent
 * supplies a content id, a data URI path and a content type; these fill usage-recording fields
 * that this class does not declare, so they come from the base activity. The fragment drives
 * navigation: it reports content changes through updateURI, which restarts usage recording for the
 * new item, and it gets the first chance to handle Back. The .elp path is turned into a .pdf path
 * only to log whether that file exists.
 */
package com.altelin.ignitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altelin.android.lib.utils.Log;
import com.altelin.ignitor.adapters.ContentsRecyclerAdapter;
import com.altelin.lib.AbstractUsageRecorderFragmentActivity;

import java.io.File;

public class AltelinSWFPlayerActivity extends AbstractUsageRecorderFragmentActivity implements PDFFragment.OnURIChangedListener {
    /**
     * Extra key under which exit passes the current chapter id to the topic browser.
     */
    public static final String CURRENT_PDF_CHAPTER = "current_chapter_id";
    public static final String PDF_VIEWER_PREF = "PDF_ENABLED";
    public static final int REQUEST_CODE_SEARCH_RESULT = 1;
    private static final String TAG = "ContentManagerAltelinSWFPlayer";
    private RecyclerView contentsRecycler;
    private ContentsRecyclerAdapter contentsRecyclerAdapter;
    private boolean usePDF;
    private PDFFragment mPdfFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        usePDF = true;
        Intent intent = getIntent();

        mContentUri = intent.getStringExtra("CONTENT_ID");
        // The launching intent must carry a data URI, since getData() is dereferenced directly;
        // the encoded path is kept as is and decoded only for the PDF check below.
        mFilePath = intent.getData().getEncodedPath();
        mClassType = intent.getStringExtra("content_type");

        Log.i(TAG, "FilePath: " + mFilePath);

        usePDF = true;

        if (usePDF == true) {
            try {
                // The pattern is a regex, so its dot matches any character; for example, a decoded
                // path ending in book.elp becomes one ending in book.pdf.
                String pdfPath = Uri.decode(mFilePath).replaceAll(".elp", ".pdf");

                Log.i(TAG, "PDFPath: " + pdfPath);
                File pdf = new File(pdfPath);
                Log.i(TAG, "PDF content: " + pdf.exists());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        usePDF = true;
        setContentView(R.layout.main_pdf);
        FragmentManager fragmentManager = getSupportFragmentManager();
        mPdfFragment = (PDFFragment) fragmentManager.findFragmentById(R.id.pdf_frag);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // The fragment handles Back first, for example by stepping back inside its content; if
            // it declines, the activity finishes, so the first Back press is always consumed here.
            if (mPdfFragment.onBackPressed()) {
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void updateURI(String mContentUri, String mFilePath) {
        // The recording is updated while the fields still hold the previous content, and a new
        // recorder is created and started only after they are replaced, so usage switches to the
        // new item.
        updateUsageRecording();
        this.mContentUri = mContentUri;
        this.mFilePath = mFilePath;
        createUsageRecorderInstance();
        startUsageRecording();
    }

    @Override
    protected String getFileType() {
        return "elp";
    }

    public void onClickSettings(View v) {
        // Guards against the fragment not being found in the layout.
        if (mPdfFragment != null) {
            mPdfFragment.onClickSettings(v);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void exit() {
        // Needs the fragment to have current content loaded; its chapter id is passed so the topic
        // browser, brought to the front rather than stacked again, can show where reading stopped.
        String current_chapterId = mPdfFragment.getCurrentContent().getChapterId();
        Intent intent = new Intent(this, TopicBrowserActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra(CURRENT_PDF_CHAPTER, current_chapterId);
        startActivity(intent);
    }

    /**
     * Override pause activity
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Override resume activity
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning to this activity finishes it and relaunches it with the same intent, so
        // onCreate reloads the content from scratch.
        finish();
        startActivity(getIntent());
    }

    /**
     * Override stop activity
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
