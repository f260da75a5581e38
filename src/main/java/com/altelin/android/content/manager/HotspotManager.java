/*
 * Collects the hotspot contents of each PDF page and supplies the tinted icons and colours used to
 * draw them. On a page's first request, getHotspotsOfPage asks PDFContent for its contents, keeps
 * those marked as hotspots within the current chapter, and caches non-empty results per page in
 * this instance. getHotspotIcon maps a content type to a drawable through getHotspotDrawable and
 * paints it over a coloured disc chosen by the hotspot state. It stores the result in a static
 * map, so every instance shares it. The two static colour getters give fill colours that depend on
 * the build name.
 */
package com.altelin.android.content.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.livepage.utils.Content;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description This class handles the creation of Hotspots belonging to particular PDFPage. A page can have
 *              multiple hotspots
 * */
public class HotspotManager {

    private final PDFContent pdfContent;
    private Context mContext;

    /**
     * Maps a page number to its hotspots; only pages with at least one hotspot get an entry.
     */
    private Map<Integer, List<Content>> mHotSpots = new HashMap<Integer, List<Content>>();
    /**
     * Static, so icons made by one manager are seen by all; keyed by type only, not by state.
     */
    private static Map<ContentConstant.ContentTypes, Bitmap> mIconMap = new HashMap<ContentConstant.ContentTypes, Bitmap>();
    private static final String HOT_SPOT_BACKGROUND_COLOR = "#80059ed8";
    private static final String HOT_SPOT_ASSESSMENT_BACKGROUND_COLOR = "#008000";

    public HotspotManager(PDFContent pdfContent, Context context) {
        this.pdfContent = pdfContent;
        this.mContext = context;
    }

    public List<Content> getHotspotsOfPage(int pageNumber) {
        List<Content> hotspots = null;
        if (this.mHotSpots.get(pageNumber) == null) {
            hotspots = new ArrayList<Content>();
            // Moving pdfContent to the page comes before reading the chapter id, which the filter
            // below compares each logical path against.
            pdfContent.gotoPage(pageNumber);
            String currentChapterId = pdfContent.getChapterId();
            List<Content> contentsOfPage = pdfContent.getContentsOfPage(pageNumber);
            for (Content content : contentsOfPage) {
                // A content is kept only if it is a hotspot and its logical path begins with the
                // chapter id, e.g. chapter id "c1" keeps "c1/s2" and drops "c2/s1".
                if (content.isHotspot() && content.getLogicalPath().startsWith(currentChapterId)) {
                    hotspots.add(content);
                    createToolTipView(content);
                }
            }

            // Empty results are not cached, so a page without hotspots is scanned again on every
            // call and the method returns null for it rather than an empty list.
            if (hotspots.size() > 0) {
                this.mHotSpots.put(pageNumber, hotspots);
            }
        }
        return this.mHotSpots.get(pageNumber);
    }

    private void createToolTipView(Content content) {
    }

    public Bitmap getHotspotIcon(ContentConstant.ContentTypes type, int hsState) {
        int iconId = HotspotManager.getHotspotDrawable(type);
        // When the type maps to a drawable, the icon is decoded and tinted anew on each call and
        // replaces the static entry for that type, so the map holds the tint from the most recent
        // hsState for each type.
        if (0 != iconId) {
            Resources res = this.mContext.getResources();
            Bitmap bmImg = BitmapFactory.decodeResource(res, iconId);
            Bitmap bitmap = changeBitmapColor(bmImg, hsState);
            HotspotManager.mIconMap.put(type, bitmap);
        }
        return HotspotManager.mIconMap.get(type);
    }

    public static int getHotspotDrawable(ContentConstant.ContentTypes contentType) {
        int returnType;
        // A null type throws NullPointerException here, as switching on a null enum does.
        switch (contentType) {
            case ANIMATION: {
                returnType = R.drawable.lp_animation;
                break;
            }
            case ASSESSMENT_QUIZ: {
                returnType = R.drawable.lp_assessment_quiz;
                break;
            }
            case ASSESSMENT_INSTITUTE_TESTS: {
                returnType = R.drawable.lp_test;
                break;
            }
            case ASSESSMENT_IIT: {
                returnType = R.drawable.lp_assessment_iit;
                break;
            }
            case ASSESSMENT_PRACTICE_TESTS: {
                returnType = R.drawable.lp_assessment_practice_tests;
                break;
            }
            case ASSESSMENT_SUBJECTIVE_TESTS: {
                returnType = R.drawable.lp_assessment_subjective_tests;
                break;
            }
            case TEXT_BOOK: {
                returnType = R.drawable.lp_text_book;
                break;
            }
            // Faculty notes reuse the text book icon, and third-party content below falls through
            // to the video lecture icon.
            case FACULTY_NOTES: {
                returnType = R.drawable.lp_text_book;
                break;
            }
            case WORKSHEET: {
                returnType = R.drawable.lp_worksheet;
                break;
            }
            case HOMEWORK: {
                returnType = R.drawable.lp_home_work;
                break;
            }
            case PRACTICE_QUESTIONS: {
                returnType = R.drawable.lp_practice_questions;
                break;
            }
            case LIVE_PAGE: {
                returnType = R.drawable.lp_live_page;
                break;
            }
            case CONCEPT_MAP: {
                returnType = R.drawable.lp_concept_map;
                break;
            }
            case ACTIVITY: {
                returnType = R.drawable.lp_activity;
                break;
            }
            case TSP: {
                returnType = R.drawable.lp_tsp;
                break;
            }
            case QUESTION: {
                returnType = R.drawable.lp_question;
                break;
            }
            case GLOSSARY: {
                returnType = R.drawable.lp_glossary;
                break;
            }
            case THIRD_PARTY:
            case VIDEO_LECTURE: {
                returnType = R.drawable.lp_video_lecture;
                break;
            }
            case AUDIO: {
                returnType = R.drawable.lp_audio;
                break;
            }
            case IMAGE_GALLERY: {
                returnType = R.drawable.lp_image_gallery;
                break;
            }
            case CLASSROOM_QUESTIONS: {
                returnType = R.drawable.lp_classroom_questions;
                break;
            }
            case WEBLINK: {
                returnType = R.drawable.lp_web_link;
                break;
            }
            case POWER_POINT: {
                returnType = R.drawable.lp_power_point;
                break;
            }
            case SUMMARY: {
                returnType = R.drawable.lp_summary;
                break;
            }
            case KNOW_DISCOVERY: {
                returnType = R.drawable.lp_know_discovery;
                break;
            }
            case LEARN_OBJECTIVES: {
                returnType = R.drawable.lp_learn_objectives;
                break;
            }
            case ADDITIONAL_RESOURCE: {
                returnType = R.drawable.lp_additional_resource;
                break;
            }
            case IC_FLASH_CARD: {
                returnType = R.drawable.lp_flash_card;
                break;
            }
            case MODEL_PAPER: {
                returnType = R.drawable.lp_model_paper;
                break;
            }
            case SELF_ASSESS: {
                returnType = R.drawable.lp_self_assess;
                break;
            }
            case EXAM_PRACTICE: {
                returnType = R.drawable.lp_exam_practice;
                break;
            }
            case ZOOM_IN: {
                returnType = R.drawable.lp_zoom_in;
                break;
            }
            // Any type without its own case gets the quiz icon, so every type yields a drawable
            // id.
            default: {
                returnType = R.drawable.lp_assessment_quiz;
            }
        }
        return returnType;
    }

    private Bitmap changeBitmapColor(Bitmap sourceBitmap, int hsState) {
        // The output has the source's size and pixel format and starts fully transparent, so areas
        // outside the disc and icon stay see-through.
        Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                sourceBitmap.getConfig());
        resultBitmap.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(resultBitmap);

        // The disc is centred at (width/2, width/2) with radius width/2: a 48×48 icon gets a disc
        // at (24, 24) of radius 24 filling the square; the height is not used.
        int center = canvas.getWidth() / 2;

        Paint paint = new Paint();

        paint.setAntiAlias(true);

        paint.setStrokeCap(Paint.Cap.ROUND);

        paint.setStyle(Paint.Style.FILL);
        // State 0 picks the normal hotspot colour; any other value picks the assessment colour.
        if (hsState == 0) {
            paint.setColor(Color.parseColor(HOT_SPOT_BACKGROUND_COLOR));
        } else {
            paint.setColor(Color.parseColor(HOT_SPOT_ASSESSMENT_BACKGROUND_COLOR));
        }

        // filled circle behind the icon
        canvas.drawCircle(center, center, center, paint);
        // The icon is drawn over the disc at the top-left, and the source is recycled afterwards,
        // so callers must not use the decoded bitmap again.
        canvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, null);
        sourceBitmap.recycle();
        return resultBitmap;
    }

    public static int getDefaultHsColor() {
        // Transparent for the build constant tested here, so hotspot fills are invisible in that
        // build; otherwise the normal hotspot colour.
        return Constants.BUILD_NAME == BuildName.OXFORD_FAZAR ? Color.TRANSPARENT : Color
                .parseColor(HOT_SPOT_BACKGROUND_COLOR);
    }

    /**
     * The mask keeps RGB and caps alpha at 0x80: parseColor gives 0xFF008000, and 0xFF008000 &
     * 0x80FFFFFF = 0x80008000.
     */
    public static int getAssessmentHsColor() {
        // The assessment colour at the hotspot colour's half alpha, so the page stays readable.
        return Constants.BUILD_NAME == BuildName.OXFORD_FAZAR ? Color.TRANSPARENT : Color
                .parseColor(HOT_SPOT_ASSESSMENT_BACKGROUND_COLOR) & 0x80ffffff;
    }
}
