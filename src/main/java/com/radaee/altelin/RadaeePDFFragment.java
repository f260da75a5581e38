/*
 * Fragment that shows a PDF whose path comes from the host activity's intent extra "pdf_path".
 * onCreate resolves the path, going through NCIS when Constants.CHIP_TYPE_OPEN_ENCRYPTED is set,
 * and opens the Document; onCreateView then builds a PDFReader around it. A document that fails to
 * open is left null, and the reader is created without it. onDestroy closes the reader, then the
 * document.
 */
package com.radaee.altelin;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import c3.e1.w0.EncContentInfo;
import c3.e1.w0.NCIS;

import com.altelin.android.constants.Constants;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.reader.PDFReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Locale;

public class RadaeePDFFragment extends Fragment {


    private PDFReader m_reader;
    private Document m_doc;
    public String pdfFilePath;
    private String encPdfFilePath;
    private Context mContext;
    /**
     * Static, so it is shared by every instance; it is replaced only when the encrypted branch of
     * openDoc runs.
     */
    public static String GT = "PDF_PASSWORD_PLACEHOLDER";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The host activity is kept as the Context used for NCIS and for building the reader.
        mContext =getActivity();
        encPdfFilePath= getActivity().getIntent().getStringExtra("pdf_path");
        Global.Init(getActivity());
        openDoc();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createUI(savedInstanceState);
    }


    public  View createUI(Bundle savedInstanceState){
        // A reader from an earlier view creation is closed before it is replaced.
        if(m_reader != null)
        {
            m_reader.PDFClose();
        }
        m_reader = new PDFReader(mContext,null);
        // m_doc is null when openDoc failed; the reader is then returned without a document and
        // with no listener.
        if(m_doc != null)
        {
            m_reader.PDFOpen(m_doc,false,null);
        }

        try
        {
            m_reader.PDFSetView(7);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return m_reader;
    }


    @Override
    public void onDestroy()
    {
        if(m_reader != null)
        {
            m_reader.PDFClose();
        }
        if(m_doc != null)
        {
            m_doc.Close();
        }

        super.onDestroy();
    }



    /**
     * Same two-step open as the activities: first with no password, then with GT if the result is
     * -1. Failures are logged, and m_doc is closed and set to null.
     */
    private void openDoc()
    {
        try
        {
            m_doc = new Document();

            if (Constants.CHIP_TYPE_OPEN_ENCRYPTED) {
                EncContentInfo info = NCIS.handleNCISFilePath(new File(encPdfFilePath),
                        mContext);
                // The NCIS path replaces the intent's path for both Open attempts below.
                encPdfFilePath = info.getOfsFilePath();
                GT = getStringFromByte(info.getEncKey());
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        try
        {
            int ret = m_doc.Open(encPdfFilePath, null);
            if (ret == -1) {
                Log.e("EPDF", "----" + GT.length());
                ret = m_doc.Open(encPdfFilePath, GT);
                if (ret != 0) {
                    Log.e("Radaee", "Failed to authenticate the file");
                }
            }
            if (ret != 0) {
                m_doc.Close();
                m_doc = null;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            if (m_doc != null) {
                m_doc.Close();
            }
            m_doc = null;
        }
    }

    /**
     * Same hex conversion as in the activities: {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String getStringFromByte(byte[] bytes) {
        StringBuilder hashString = new StringBuilder();

        for (byte hashByte : bytes) {
            String hex = String.format(Locale.US, "%02X", hashByte);
            hashString.append(hex);
        }

        return hashString.toString().toLowerCase();
    }
}
