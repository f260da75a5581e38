/*
 * Opens a PDF from the intent's data URI full-screen in a ReaderController subclass that lays out
 * pages with PDFViewDual. When Constants.CHIP_TYPE_OPEN_ENCRYPTED is set, NCIS supplies the file
 * path to open and a key, which getStringFromByte turns into the password kept in the static GT.
 * Open is first tried without a password and retried with GT when it returns -1. The controller
 * tracks the current page so onSaveInstanceState can store it and onCreate can return to it.
 */
package com.radaee.altelin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.altelin.lib.AltelinSecureActivity;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.reader.ReaderController;
import com.radaee.view.PDFViewDual;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class PdfReaderActivity extends AltelinSecureActivity
{
    private Controller m_vPDF = null;
    private Document doc = new Document();
    private String filePath;
    private String contentId;
    /**
     * Static, so the last derived password is shared by every instance of this activity; it keeps
     * its initial value unless the encrypted branch of openDoc runs.
     */
    public static String GT = "PDF_PASSWORD_PLACEHOLDER";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Global.Init(this);
        m_vPDF = new Controller(this);
        doc.Close();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        filePath = Uri.decode(intent.getData().getEncodedPath());
        Bundle bundle = intent.getExtras();
        contentId = bundle.getString("CONTENT_ID");
        openDoc();
        setContentView(m_vPDF);
        if (savedInstanceState != null)
        {
            int pageNumber = savedInstanceState.getInt("PAGE_NUMBER");
            m_vPDF.goToPage(pageNumber);
        }
    }

    private void openDoc()
    {
        try
        {
            if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                EncContentInfo info = NCIS.handleNCISFilePath(new File(filePath),
                        this);
                // From here on the document is opened from the path NCIS returns, not the path in
                // the intent.
                filePath = info.getOfsFilePath();
                GT = getStringFromByte(info.getEncKey());
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }

        try
        {
            int ret = doc.Open(filePath, null);
            // -1 is the one result that gets a second try with GT; any other non-zero result goes
            // straight to finish().
            if (ret == -1) {
                Log.e("EPDF", "----" + GT.length());
                ret = doc.Open(filePath, GT);
                if (ret != 0) {
                    Log.e("Radaee", "Failed to authenticate the file");
                }
            }

            if (ret == 0)
            {
                m_vPDF.open(doc);
            } else
            {
                // Reached when the result is still non-zero after the attempts: the activity
                // finishes and shows a toast.
                finish();
                Toast.makeText(this, "Unable to open pdf", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes each byte as two hex digits, then lowercases the whole string; for example {0x0A,
     * (byte) 0xFF} gives "0A" + "FF", returned as "0aff". Negative bytes print as their unsigned
     * value, Locale.US keeps the digits ASCII, and an empty array gives "".
     */
    public static String getStringFromByte(byte[] bytes) {
        StringBuilder hashString = new StringBuilder();

        for (byte hashByte : bytes) {
            String hex = String.format(Locale.US, "%02X", hashByte);
            hashString.append(hex);
        }

        return hashString.toString().toLowerCase();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The controller's mCurrentPage, set by OnPDFPageChanged, is read back under PAGE_NUMBER
        // in onCreate.
        outState.putInt("PAGE_NUMBER", m_vPDF.getCurrentPage());
    }

    @Override
    public void onDestroy()
    {
        if (m_vPDF != null)
        {
            m_vPDF.close();
            m_vPDF = null;
        }

        if (doc != null)
        {
            doc.Close();
            doc = null;
        }

        Global.RemoveTmp();
        super.onDestroy();
    }

    private class Controller extends ReaderController
    {
        /**
         * 0-based index of the page last reported by OnPDFPageChanged; it stays 0 until the first
         * report.
         */
        public int mCurrentPage = 0;

        public int getCurrentPage()
        {
            return mCurrentPage;
        }

        public Controller(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public Controller(Context context)
        {
            super(context);
        }

        @Override
        public void open(Document doc)
        {
            m_pdv = new PDFViewDual(getContext());
            // One entry per page, all false, passed to vSetLayoutPara.
            boolean flags[] = new boolean[doc.GetPageCount()];

            for (int i = 0; i < flags.length; i++)
            {
                flags[i] = false;
            }
            m_pdv.vOpen(doc, 4, 0xFFCCCCCC, this);
            // Sized to the controller's current width and height before the layout is set;
            // invalidate then requests a redraw.
            m_pdv.vResize(getWidth(), getHeight());
            ((PDFViewDual) m_pdv).vSetLayoutPara(null, flags, false);
            invalidate();
        }

        @Override
        public void OnPDFPageChanged(int pageNo)
        {
            super.OnPDFPageChanged(pageNo);
            mCurrentPage = pageNo;
        }

        public void goToPage(int pageNumber)
        {
            // Needs m_pdv, which open sets, so this only works once open has run.
            m_pdv.vGotoPage(pageNumber);
        }

    }


}
