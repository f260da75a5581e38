/*
 * Finds the hotspot contents of a PDF page and supplies an icon bitmap for each content type,
 * caching both so later calls skip the work. getHotspotsOfPage moves the shared PDFContent to the
 * requested page, keeps only the contents whose isHotspot() is true and stores them by page index.
 * getHotspotIcon decodes a drawable for the type, passes it through changeBitmapColor to place it
 * on the hotspot background colour, and stores the result by type. Neither cache is ever cleared
 * by this class, and both are plain HashMaps with no synchronization.
 */
package com.altelin.ignitorreader.ignitorlite.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;

import com.altelin.android.constants.ContentConstant;
import com.altelin.android.content.manager.PDFContent;
import com.altelin.android.lib.utils.Log;
import com.altelin.ignitorreader.ignitorwlite.R;
import com.altelin.livepage.utils.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotspotManager {

    /**
     * Parsed by Color.parseColor in #AARRGGBB form, so the first two hex digits are the alpha of
     * the background that icons are drawn on.
     */
    private final String HOT_SPOT_BACKGROUND_COLOR = "#B3FF9D9D";
    /**
     * Hotspot lists keyed by page index; a page gets an entry only when at least one hotspot was
     * found on it.
     */
    private Map<Integer , List<Content>> mHotSpots = new HashMap<>();
    /**
     * Icons already composited onto the hotspot background, so each type's drawable is decoded
     * once for the life of the manager.
     */
    private Map<ContentConstant.ContentTypes,Bitmap> mIconMap = new HashMap<>();

    private final PDFContent pdfContent;
    private Context mContext;

    public HotspotManager(PDFContent pdfContent, Context mContext) {
        this.pdfContent = pdfContent;
        this.mContext = mContext;
    }

    /**
     * On a cache miss the page is scanned; a cache hit returns the stored list without touching
     * pdfContent.
     */
    public List<Content> getHotspotsOfPage(int pageIndex) {
        if(mHotSpots.get(pageIndex)==null) {
            // The page is selected first because the loop reads getCurrentContents() right after,
            // relying on it to reflect the page just chosen.
            pdfContent.gotoPage(pageIndex);
            List<Content> listHotspotContents = new ArrayList<>();
            for (Content content : pdfContent.getCurrentContents()) {
                if (content.isHotspot()) {
                    Log.d("content type ",content.getContentType());
                    Log.d("content type ",content.getLogicalPath());

                    listHotspotContents.add(content);
                    createToolTipView(content);
                }
            }
            // Empty results are not stored, so a page with no hotspots is rescanned, gotoPage
            // included, on every call, and the get below returns null rather than an empty list.
            if (listHotspotContents.size() > 0) {
                mHotSpots.put(pageIndex,listHotspotContents);
            }
        }
        return mHotSpots.get(pageIndex);
    }

    private void createToolTipView(Content content) {

    }

    /**
     * Builds and caches the icon on first request. FACULTY_NOTES shares the text-book drawable,
     * and any type without its own case, such as a new enum value, falls to default and gets the
     * quiz drawable. A null contentType passes the map lookup but throws NullPointerException at
     * the switch.
     */
    public Bitmap getHotspotIcon(ContentConstant.ContentTypes contentType) {
        if(mIconMap.get(contentType) == null ) {
           switch (contentType) {
               case ASSESSMENT_QUIZ:
                   Bitmap quizIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_quiz);
                   mIconMap.put(contentType, changeBitmapColor(quizIconBitmap));
                   break;
               case TEXT_BOOK:
                   Bitmap textBookIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_text_book);
                   mIconMap.put(contentType, changeBitmapColor(textBookIconBitmap));
                   break;
               case ACTIVITY:
                   Bitmap activityIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_activity);
                   mIconMap.put(contentType, changeBitmapColor(activityIconBitmap));
                   break;
               case LIVE_PAGE:
                   Bitmap liveIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_live_page);
                   mIconMap.put(contentType, changeBitmapColor(liveIconBitmap));
                   break;
               case FACULTY_NOTES:
                   Bitmap notesIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_text_book);
                   mIconMap.put(contentType, changeBitmapColor(notesIconBitmap));
                   break;
               case PRACTICE_QUESTIONS:
                   Bitmap questionsIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_question);
                   mIconMap.put(contentType, changeBitmapColor(questionsIconBitmap));
                   break;
               case WORKSHEET:
                   Bitmap worksheetIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_home_work);
                   mIconMap.put(contentType, changeBitmapColor(worksheetIconBitmap));
                   break;
               case WEBLINK:
                   Bitmap webLinkIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_web_links);
                   mIconMap.put(contentType, changeBitmapColor(webLinkIconBitmap));
                   break;
               case CONCEPT_MAP:
                   Bitmap mindMapIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_concept_map);
                   mIconMap.put(contentType, changeBitmapColor(mindMapIconBitmap));
                   break;
               case ANIMATION:
                   Bitmap videoIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_video);
                   mIconMap.put(contentType, changeBitmapColor(videoIconBitmap));
                   break;
               case AUDIO:
                   Bitmap audioIconBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_audio);
                   mIconMap.put(contentType, changeBitmapColor(audioIconBitmap));
                   break;
               default:
                   Bitmap defaultBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lp_icon_quiz);
                   mIconMap.put(contentType, changeBitmapColor(defaultBitmap));
                   break;
           }
        }
        return mIconMap.get(contentType);
    }

    // Draws the icon over the hotspot background colour and recycles the source bitmap.
    private Bitmap changeBitmapColor(Bitmap sourceBitmap)
    {
        // The new bitmap copies the source's size and config so the icon lands at (0,0) unscaled;
        // its pixels start as the background colour, which shows through the icon's transparent
        // areas.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                sourceBitmap.getConfig());
        resultBitmap.eraseColor(Color.parseColor(HOT_SPOT_BACKGROUND_COLOR));

        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        // Callers must not use the passed bitmap after this; every call in getHotspotIcon hands
        // over a freshly decoded one.
        sourceBitmap.recycle();
        return  resultBitmap;
    }
}
