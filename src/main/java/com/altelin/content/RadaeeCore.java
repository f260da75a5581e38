/*
 * Wraps a Radaee PDF document so that an Android screen can open a file, render pages into
 * bitmaps, pull out words and sentence chunks, and locate search hits. The text methods read a
 * page's character stream through ObjsStart and ObjsGetString and ObjsGetCharRect, then turn PDF
 * boxes (origin bottom-left) into Android RectF (origin top-left) by subtracting y from the page
 * height. Word extraction keeps one page's words in pageWordsMap, and the nearest-word lookup
 * reads from that. Each method fetches the Page it needs and closes it when its work ends. After
 * onDestroy the document is null, and the null checks then make queries return empty arrays, zero
 * or null.
 */
package com.altelin.content;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.artifex.mupdfdemo.LinkInfo;
import com.artifex.mupdfdemo.OutlineItem;
import com.radaee.pdf.Chunk;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.pdf.TextWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RadaeeCore {
    public static final String TAG = "Radaee";

    /**
     * Created eagerly, so isOpen is true from construction until onDestroy, whether or not openDoc
     * succeeded.
     */
    private Document m_doc = new Document();
    /**
     * Scale used only by the two-argument renderToBitmap; it stays 1, so one PDF unit maps to one
     * pixel there.
     */
    private float m_ratio = 1.0f;
    /**
     * Holds at most one entry, keyed by page index; it is read and written only inside the
     * synchronized getNativeTextWords.
     */
    private HashMap<Integer, TextWord[]> pageWordsMap = new HashMap<>();

    public RadaeeCore (final Activity activity) {
        // Global.Init receives the activity here, in the constructor, which runs before any caller
        // can use the instance.
        Global.Init (activity);
    }

    public boolean isOpen(){
        return m_doc != null;
    }

    public boolean isValid () {
        return isOpen();
    }

    public synchronized RectF [] getTextRuns (int pageindex) {
        if (m_doc == null) {
            return new RectF[0];
        }

        Page page = m_doc.GetPage(pageindex);
        float pageHeight = m_doc.GetPageHeight(pageindex);
        page.ObjsStart();
        int count = page.ObjsGetCharCount();
        ArrayList<TextWord> textWordArrayList = new ArrayList<TextWord>();
        String allText = page.ObjsGetString(0, count);
        if(allText != null && allText.length() > 0){
            // The pattern matches runs of letters, digits, underscores and apostrophes, so "don't"
            // is one match and punctuation splits words.
            Matcher m = Pattern.compile("[\\w']+").matcher(allText);
            while(m.find()){
                float [] charBox = new float[4];
                page.ObjsGetCharRect(m.start(),charBox);
                // Flipping y swaps which coordinate is the top, so the RectF below takes
                // charBox[3] as top and charBox[1] as bottom.
                charBox[1] = pageHeight - charBox[1];
                charBox[3] = pageHeight - charBox[3];
                RectF firstCharRect = new RectF(charBox[0],charBox[3],charBox[2],charBox[1]);

                // m.end() is exclusive, so m.end()-1 is the last character of the match.
                page.ObjsGetCharRect(m.end()-1,charBox);
                charBox[1] = pageHeight - charBox[1];
                charBox[3] = pageHeight - charBox[3];
                RectF secondCharRect = new RectF(charBox[0],charBox[3],charBox[2],charBox[1]);
                String word = page.ObjsGetString(m.start(),m.end());
                TextWord tw = new TextWord();
                tw.Add(firstCharRect, secondCharRect, word);
                textWordArrayList.add(tw);
            }
        }
        page.Close();
        return textWordArrayList.toArray(new RectF[textWordArrayList.size()]);
    }

    public synchronized TextWord getNativeTextWordNearestToPoint(PointF point, int pageIndex) {
        if (m_doc == null) {
            return new TextWord();
        }

        Page page = m_doc.GetPage(pageIndex);
        float pageHeight = m_doc.GetPageHeight(pageIndex);
        page.ObjsStart();
        // Only the y of a fresh array is flipped, so the caller's PointF is left untouched; the
        // returned index is then matched against the cached word ranges.
        int nearestCharIndex = page.ObjsGetCharIndex(getRadaeeCoordFromAndroidCoord(new float[]{point.x,point.y},pageHeight));
        Log.d(TAG,"nearestCharIndex = " + nearestCharIndex);
        page.Close();

        // Yields null when the index falls in no word, for example on a space or a full stop
        // between words.
        return getNearestTextWordOfCharIndex(nearestCharIndex,pageIndex, getNativeTextWords(pageIndex));
    }

    /**
     * Returns the first word whose area contains the whole character rectangle, or null when none
     * does.
     */
    private synchronized TextWord getNearestTextWordOfCharRect(RectF charRect, TextWord [] words) {
        for (int i =0 ; i < words.length ; i++){
            if(words[i].contains(charRect)){
                return words[i];
            }
        }
        return null;
    }

    /**
     * Linear scan in word order; the first word whose index range covers the character wins.
     */
    private synchronized TextWord getNearestTextWordOfCharIndex(int index, int pageIndex, TextWord [] words) {
        for (int i =0 ; i < words.length ; i++){
            TextWord currentTextWord = words[i];
            // endIndex is exclusive, so the character at endIndex does not match this word.
            if(currentTextWord.startIndex <= index && currentTextWord.endIndex > index){
                return currentTextWord;
            }
        }
        return null;
    }

    public synchronized TextWord [] getNativeTextWords (int pageIndex) {
        if (m_doc == null) {
            return new TextWord[0];
        }
        // A cache hit returns the same array instance as before, so callers share it.
        if(pageWordsMap.get(pageIndex) != null )return pageWordsMap.get(pageIndex);

        Page page = m_doc.GetPage(pageIndex);
        float pageHeight = m_doc.GetPageHeight(pageIndex);
        page.ObjsStart();
        int count = page.ObjsGetCharCount();
        ArrayList<TextWord> textWordArrayList = new ArrayList<TextWord>();
        String allText = page.ObjsGetString(0, count);
        if(allText != null && allText.length() > 0){
            Matcher m = Pattern.compile("[\\w']+").matcher(allText);

            while(m.find()){
                float [] charBox = new float[4];
                page.ObjsGetCharRect(m.start(),charBox);
                charBox[1] = pageHeight - charBox[1];
                charBox[3] = pageHeight - charBox[3];
                RectF firstCharRect = new RectF(charBox[0],charBox[3],charBox[2],charBox[1]);

                page.ObjsGetCharRect(m.end()-1,charBox);
                charBox[1] = pageHeight - charBox[1];
                charBox[3] = pageHeight - charBox[3];
                RectF secondCharRect = new RectF(charBox[0],charBox[3],charBox[2],charBox[1]);
                String word = page.ObjsGetString(m.start(),m.end());
                Log.d(TAG,"Word = "+ word + " statIndex = "+m.start()+" endIndex = "+m.end());
                TextWord tw = new TextWord();
                // For "don't stop" these are 0 and 5 for the first word and 6 and 10 for the
                // second, the same half-open range that getNearestTextWordOfCharIndex tests.
                tw.startIndex = m.start();
                tw.endIndex = m.end();
                // Ordinal of the word on the page, counted from 0 in match order.
                tw.setIndex(textWordArrayList.size());
                tw.Add(firstCharRect, secondCharRect, word);
                textWordArrayList.add(tw);
            }
        }

        page.Close();
        // only the most recently requested page is cached
        pageWordsMap.clear();
        pageWordsMap.put(pageIndex,textWordArrayList.toArray(new TextWord[textWordArrayList.size()]));

        return pageWordsMap.get(pageIndex);
    }


    public int openDoc (String file,String password)  {

        // The Radaee result code is passed through unchanged, so callers must read success or
        // failure from it.
        int result = m_doc.Open( file,password);
        return result;
    }

    // an out-of-range index falls back to the size of the first page
    public PointF getPageSize(int i) {
        if (m_doc != null) {
            if(i>=0 && i < m_doc.GetPageCount()){
                return new PointF(m_doc.GetPageWidth(i) ,m_doc.GetPageHeight(i)) ;
            }else{
                return new PointF(m_doc.GetPageWidth(0) ,m_doc.GetPageHeight(0)) ;
            }
        }
        // Null only when the document has been destroyed.
        return null ;
    }

    public void renderToBitmap( final Bitmap bmp,int index) {
        if ( m_doc == null || bmp == null)
            return ;
            bmp.eraseColor(Color.WHITE);
            Page page = m_doc.GetPage(index);
        if(page!=null) {
            // Maps PDF y to bitmap y as height*ratio - y*ratio; with height 792 and ratio 1, PDF y
            // 792 lands on bitmap row 0 and y 0 on row 792.
            Matrix mat = new Matrix(m_ratio, -m_ratio, 0, m_doc.GetPageHeight(index)*m_ratio);
            page.RenderToBmp(bmp,mat);
            mat.Destroy();
            page.Close();
        }
    }

    public void renderToBitmap( final Bitmap bmp,int index,int maxWidth, int left, int top, int width, int height,int annot_mode) {
        if ( m_doc == null || bmp == null)
            return ;
        bmp.eraseColor(Color.WHITE);
        Page page = m_doc.GetPage(index);
        float mPageHeight=m_doc.GetPageHeight(index);
        float mPageWidth=m_doc.GetPageWidth(index);
        // Scale is set by width alone; for a 612-wide page and maxWidth 600 it is about 0.98, and
        // height follows the same factor.
        float ratio = maxWidth /mPageWidth ;
        if(page!=null) {
            Matrix mat = new Matrix(ratio, -ratio, 0, mPageHeight * ratio);
            page.RenderToBmp(bmp,mat);
            mat.Destroy();
            page.Close();
        }
    }

    public synchronized void drawPage (int pageIndex, final Bitmap bmp, int maxWidth, int left, int top, int width, int height, int annot_mode) {
        if (m_doc != null) {
            // Negative indices are clamped to page 0; indices past the end are passed on
            // unchanged.
            if(pageIndex < 0)
                pageIndex = 0;
            renderToBitmap(bmp, pageIndex, maxWidth, left, top, width, height, annot_mode);
        }
    }

    public synchronized Bitmap getPageBitmap (int pageIndex, int targetWidth, int targetHeight) {
        // The bitmap is created before the null check, so a destroyed document still yields a
        // blank bitmap of the requested size.
        Bitmap bmp = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        if(m_doc != null && bmp != null) {
            bmp.eraseColor(Color.WHITE);
            Page page = m_doc.GetPage(pageIndex);
            float mPageHeight = m_doc.GetPageHeight(pageIndex);
            float mPageWidth = m_doc.GetPageWidth(pageIndex);
            // Height comes from the page's aspect ratio, not targetHeight, so rows past the scaled
            // page height stay white.
            float ratio = targetWidth / mPageWidth;
            if (page != null) {
                Matrix mat = new Matrix(ratio, -ratio, 0, mPageHeight * ratio);
                page.RenderToBmp(bmp, mat);
                mat.Destroy();
                page.Close();
            }
        }
        return bmp;
    }

    public ArrayList<Chunk> getPageChunks(int pageIndex) {
        ArrayList<Chunk> chunks = new ArrayList<>();
        try {
            if (m_doc != null && m_doc.GetPageCount() > pageIndex) {
                Page page = m_doc.GetPage(pageIndex);

                page.ObjsStart();

                int count = page.ObjsGetCharCount();
                StringBuilder builder = new StringBuilder("");
                // Starts empty; RectF.union replaces an empty rectangle with the first non-empty
                // one it is given, so the first character's box seeds each chunk.
                RectF prevRect = new RectF();
                float pageHeight = m_doc.GetPageHeight(pageIndex);

                // characters are gathered into sentence chunks ending at a '.'
                for (int i = 0; i < count; i++) {
                    float [] charBox = new float[4];
                    page.ObjsGetCharRect(i,charBox);
                    // Each step reads a single character, so "word" here holds one character.
                    String word = page.ObjsGetString(i,i+1);
                    RectF currentCharRect =  getAndroidCoordRectFromFloat(charBox,pageHeight);

                    builder.append(word);
                    prevRect.union(currentCharRect);
                    // Text after the last '.' on the page makes one last chunk (below).
                    if(word.endsWith(".")){
                        Chunk chunk = new Chunk(
                                prevRect.left,
                                prevRect.top,
                                prevRect.right,
                                prevRect.bottom
                        );
                        // Runs of line breaks become single spaces; text "Hi.\nYo" gives chunks
                        // "Hi." and "Yo", the second from the trailing block.
                        chunk.content = builder.toString().replaceAll("[\r\n]+", " ");
                        chunks.add(chunk);

                        builder.setLength(0);
                        // Resetting to empty lets the next chunk's box start from its own first
                        // character.
                        prevRect.set(0,0,0,0);
                    }
                }
                if (builder.toString().trim().length() > 0) {
                    Chunk chunk = new Chunk(prevRect.left, prevRect.top, prevRect.right, prevRect.bottom);
                    chunk.content = builder.toString().replaceAll("[\r\n]+", " ");
                    chunks.add(chunk);
                }
                page.Close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chunks;
    }

    public RectF [] getSearchRects (int pageno,String query){
        List<RectF> rectFList = new ArrayList<RectF>();
        if(m_doc != null && m_doc.GetPageCount() > pageno){
            Page page = m_doc.GetPage(pageno);
            page.ObjsStart();
            int count = page.ObjsGetCharCount();
            String text = page.ObjsGetString(0,count);
            if(text != null && text.length() > 0){
                // The lowercased query is matched literally against lowercased text.
                Matcher m = Pattern.compile(Pattern.quote(query.toLowerCase())).matcher(text.toLowerCase());

                while(m.find()){
                    float[] startCharBox = new float[4];
                    float[] endCharBox   = new float[4];
                    page.ObjsGetCharRect(m.start(),startCharBox);
                    page.ObjsGetCharRect(m.end()-1,endCharBox);
                    RectF rect = getAndroidCoordRectFromFloat(startCharBox,m_doc.GetPageHeight(pageno));
                    // The hit box is the union of its first and last character boxes, so a hit
                    // that wraps onto a new line covers both lines' span.
                    rect.union(getAndroidCoordRectFromFloat(endCharBox,m_doc.GetPageHeight(pageno)));
                    rectFList.add(rect);
                }
            }
            if(page != null){
                page.Close();
            }
        }

        return rectFList.toArray(new RectF[rectFList.size()]);
    }

    private List<RectF> getSearchRectsOfPage(int pageNo, String query){
        List<RectF> rects = new ArrayList<RectF>();
        if(m_doc != null && m_doc.GetPageCount() > pageNo){

            Page page = m_doc.GetPage(pageNo);
            page.ObjsStart();
            // The finder reports each hit by its first character index; the end is derived from
            // the query length below.
            Page.Finder finder = page.FindOpen(query, false, false);
            int pos = finder.GetCount();
            for(int k=0; k<pos; k++){
                int f = finder.GetFirstChar(k);
                int e = f+query.length();
                float [] first = new float[4];
                float [] last = new float[4];
                float [] uni = new float[4];
                page.ObjsGetCharRect(f,first);
                uni[0] = first[0];
                uni[1] = first[1];
                uni[2] = first[2];
                uni[3] = first[3];
                // widen the box with following characters on the same line
                for(int i=f+1;i<e;i++){
                    page.ObjsGetCharRect(i,last);
                    // Half the character height is the horizontal gap allowed; a 10-unit-tall box
                    // gives 5, so a character starting at x=105 joins a union ending at x=102.
                    float threshold = (last[3] - last[1])/2;
                    // Only characters with exactly the same top and bottom as the first character
                    // join the box, so the part of a hit on a following line is left out.
                    if(uni[1] == last[1] && uni[3] == last[3]
                            && (uni[2] + threshold > last[0] && uni[0] - threshold < last[2])){
                        if(uni[0] > last[0]) uni[0] = last[0];
                        if(uni[2] < last[2]) uni[2] = last[2];
                    }
                }
                // Conversion to Android coordinates happens once, after the merge, because the
                // comparisons above use raw PDF values.
                RectF rFirst = getAndroidCoordRectFromFloat(uni,m_doc.GetPageHeight(pageNo));
                rects.add(rFirst);
            }
            finder.Close();
            if(page != null){
                page.Close();
            }

        }
        return rects;
    }

    // flips the y axis of the given box in place (PDF origin is bottom-left)
    private RectF getAndroidCoordRectFromFloat(float[] r1 ,float pageHeight) {
        // With page height 792 and box [10,700,20,712], the result is RectF(10,80,20,92); the
        // input array now holds the flipped values.
        r1[1] = pageHeight - r1[1];
        r1[3] = pageHeight - r1[3];
        RectF firstCharRect = new RectF(r1[0],r1[3],r1[2],r1[1]);
        return firstCharRect;
    }

    /**
     * The same flip as above; subtracting from the page height is its own inverse, so the formula
     * serves both directions.
     */
    private RectF getRadaeeCoordRectFromFloat(float[] r1 ,float pageHeight) {
        r1[1] = pageHeight - r1[1];
        r1[3] = pageHeight - r1[3];
        RectF firstCharRect = new RectF(r1[0],r1[3],r1[2],r1[1]);
        return firstCharRect;
    }
    private float[] getRadaeeCoordFromAndroidCoord(float[] r1 ,float pageHeight) {
        // Converts a point, not a box: only index 1 is flipped, in place, and the same array is
        // returned.
        r1[1] = pageHeight - r1[1];
        return r1;
    }


    public int countPages() {
        // Zero once onDestroy has nulled the document.
        if (m_doc != null)
        return m_doc.GetPageCount() ;
        else return 0 ;
    }



    public synchronized void onDestroy() {
        if (m_doc != null) {
            m_doc.Close();
            // Nulling the document is what turns the later null checks into empty results.
            m_doc = null;
        }
    }


    /**
     * Always false; no outline is read from the document.
     */
    synchronized boolean hasOutline () {
        return false ;
    }


    /**
     * Always an empty array, matching hasOutline.
     */
    public OutlineItem [] getOutline () {
        return new OutlineItem [0];
    }

    /**
     * Always an empty array for any page index.
     */
    public LinkInfo [] getPageLinks (int page) {
        return new LinkInfo [0];
    }
}
