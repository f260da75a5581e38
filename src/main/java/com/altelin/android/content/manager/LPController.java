/*
 * Connects a PDF page view to a page provider and to the host fragment and handles page
 * transitions, text search, audio files, read-aloud, freehand erasing, in-place content players,
 * the orientation setting, word selection with calipers and a magnifier, and hotspot tooltips.
 * Touch, menu and lifecycle events arrive from the fragment and view listeners; the controller
 * turns them into calls on pageProvider, which holds page data, and on viewHolder, which holds the
 * widgets. The public fields viewHolder, pageProvider and content must be assigned before most
 * methods run, because the constructor sets none of them. At most one in-place player is open at a
 * time: each launch path calls closePlayer first, and lifecycle and back events go to that player.
 * Read-aloud is a loop in which each finished utterance removes its highlight and speaks the next
 * queued chunk, until the queue runs out.
 */
package com.altelin.android.content.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.NCIS;

import com.altelin.ToolTips.CustomToolTipView;
import com.altelin.Utils.LCalipListener;
import com.altelin.Utils.RCalipListener;
import com.altelin.Utils.SelectionHelper;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant;
import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationType;
import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.ThirdPartyContentLauncher;
import com.altelin.content.InValidContentException;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Chapter;
import com.altelin.livepage.utils.Content;
import com.nhaarman.supertooltips.ToolTip;
import com.radaee.pdf.Chunk;
import com.radaee.pdf.TextWord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each construction overwrites the static instance, so getInstance returns the most recently built
 * controller, or null before any has been built.
 */
public class LPController implements IInPlaceConsumer {
    private static LPController _instance = null;
    private static final String TAG = "LPC";
    private static final String TOUCH_MODE = "";

    /**
     * Decoded once in the constructor and shown on the audio icon while a file plays; stopAudio
     * puts viewHolder.playButtonIcon back.
     */
    private final Bitmap pauseButtonIcon;
    /**
     * tts reads page text and ttsToast speaks toast messages; the two flags below become true only
     * when each engine's init callback has run.
     */
    private TextToSpeech tts;
    private TextToSpeech ttsToast;
    private boolean ttsactive;
    private boolean toastSpeechInited;

    /**
     * Queue of page text chunks that playNextChunk takes from the front; null means no read-aloud
     * is under way. chunkMap is rebuilt from the same chunks, keyed by chunk id, which is also the
     * utterance id.
     */
    private ArrayList<Chunk> chunks;
    private HashMap<String, Chunk> chunkMap;

    // PDF Content Related
    public PDFContent content;
    /**
     * Replaced by gotoSearchResult and set to null by destroy, which is why onResume checks it for
     * null.
     */
    public PageProvider pageProvider;
    /**
     * Stored by setCurrentPage and pushed to the main view only when a page transition runs.
     */
    private int currentLogicalPage;

    // Inplace player
    private AbstractInplaceContentPlayer mPlayerInPlace;

    /**
     * Orientation mode 0, 1 or 2, cycled by handleOrientation and kept in the "ORIENTATION"
     * preferences.
     */
    public int orientation = 0;

    private LPView pdfFragment;

    private MediaPlayer mplayer;

    /**
     * Host contract: the controller reaches its Activity only through getActivity here, and
     * destroy uses the key and the bound of 15 to store ttsCount.
     */
    public interface LPView {
        String PREF_AN_TTSCOUNT = "pdf_an_ttscount";
        public int MAX_TTS_COUNT = 15;

        void setSearchString(String string);

        void resetSwipeCounter();

        Activity getActivity();
    }

    // View
    public LPViewHolder viewHolder;

    //Selection
    public SelectionHelper selectionHelper;
    /**
     * True while a word selection holds the page view locked; screenlock and clearScreenLock
     * change it together with the view's lock state, and removeToolTips does nothing while it is
     * true.
     */
    public boolean locked;
    private int selectionCounter;

    /**
     * Written to preferences by destroy only when it lies between 1 and MAX_TTS_COUNT.
     */
    public int ttsCount;

    /**
     * Grows across "next" searches; the page of its last entry decides where the following batch
     * starts.
     */
    public ArrayList<SearchResultEntry> searchResultArray = new ArrayList<>();
    /*
     * If the page is search result page, we keep the hint query for highlighting while we show the search result page.
     * Otherwise the hint is cleared.
     */
    private String searchHint = null;

    /**
     * Only stores the number; the view sees it on the next call to createNextPageTransition or
     * createPrevPageTransition.
     */
    public void setCurrentPage(int logicalPageNumber) {
        this.currentLogicalPage = logicalPageNumber;
    }

    public AbstractInplaceContentPlayer getmPlayerInPlace() {
        return mPlayerInPlace;
    }

    public LPView getPdfFragment() {
        return pdfFragment;
    }

    public enum Magnifier {
        LEFT,
        RIGHT
    }

    /**
     * getActivity must already return a live Activity, and the audio drawable must be a
     * BitmapDrawable, or the cast throws. Registers this object as the static instance.
     */
    public LPController(LPView pdfFragment) {
        this.pdfFragment = pdfFragment;
        _instance = this;
        Drawable d = getActivity().getResources().getDrawable(R.drawable.cmod_audio_pressed);
        this.pauseButtonIcon = ((BitmapDrawable) d).getBitmap();
        this.selectionHelper = new SelectionHelper();
    }

    public Context getContext() {
        return pdfFragment.getActivity();
    }

    @Override
    public Activity getActivity() {
        return pdfFragment.getActivity();
    }

    public static LPController getInstance() {
        return _instance;
    }

    //region toc
    // ----------------------------------------------- Toc Starts here ------------------------------------------------ //

    public void setSearchHint(String hint) {
        this.searchHint = hint;
    }

    public String getSearchHint() {
        return searchHint;
    }

    public void clearPopups() {
        viewHolder.clearPopups();
    }

    // Live Page Nav
    public void createNextPageTransition() {
        // Tooltips are anchored to the old page, so they are dropped before the view switches
        // page; during a locked selection removeToolTips leaves them alone.
        removeToolTips();
        final PDFView pdfView = viewHolder.mMainView;
        pdfView.setLogicalPageNumber(currentLogicalPage);

        // The page slides in from its own right edge to rest over 200 ms; for a view 1080 px wide
        // the animation starts 1080 px to the right.
        float fromx = pdfView.getWidth();
        float tox = 0;
        TranslateAnimation slide = new TranslateAnimation(fromx, tox, 0, 0);
        slide.setDuration(200);
        Bitmap newPageImage = pdfView.getPageImage(); // This fetches bitmap with appropriate tiling setting
        pdfView.startAnimation(slide);
    }

    public void createPrevPageTransition() {
        removeToolTips();
        final PDFView pdfView = viewHolder.mMainView;
        pdfView.setLogicalPageNumber(currentLogicalPage);

        // Mirror of the next-page slide: it starts one view width to the left, for example at
        // -1080 for a 1080 px view.
        float fromx = -pdfView.getWidth();
        float tox = 0;
        TranslateAnimation slide = new TranslateAnimation(fromx, tox, 0, 0);
        slide.setDuration(200);
        Bitmap newPageImage = pdfView.getPageImage(); // This fetches bitmap with appropriate tiling setting
        pdfView.startAnimation(slide);
    }

    public void doSearch(String search_string) {
        // A plain search is a new search, not a continuation.
        doSearch(search_string, false);
    }


    public void doSearch(String search_string, Boolean nextSearch) {
        try {
            // Repeating the current query without asking for more results does nothing. searchHint
            // is stored lower-cased, so "Cell" never equals a stored "cell" and always starts a
            // fresh search.
            if (search_string.equals(searchHint) && !nextSearch) {
                return;
            }

            int startPage;

            // A continuation resumes one page before the last hit so that page is searched again;
            // if the last result is on logical page 12, startPage is 11. With no earlier results
            // the search starts over from page 0 with the list cleared.
            if ((search_string.equals(searchHint) || nextSearch == true) && !searchResultArray.isEmpty())
                startPage = searchResultArray.get(searchResultArray.size() - 1).mLogicalPageNumber - 1;
            else {
                startPage = 0;
                nextSearch = false;
                searchResultArray.clear();
            }

            ArrayList<SearchResultEntry> firstResults = pageProvider.searchAllPages(search_string.toLowerCase(), startPage, nextSearch);
            // An empty batch leaves searchHint unchanged. Each hit is copied into a new entry with
            // its chapter and topic names, and the copy is appended after the earlier results.
            if (!firstResults.isEmpty()) {
                searchHint = search_string.toLowerCase();
                int counter = 1;
                for (SearchResultEntry entry : firstResults) {
                    SearchResultEntry tempEntry = new SearchResultEntry(entry.mLogicalPageNumber, entry.search_result);
                    tempEntry.mChapterDisplayName = entry.mChapterDisplayName;
                    tempEntry.mTopicDisplayName = entry.mTopicDisplayName;
                    if (searchResultArray == null)
                        searchResultArray = new ArrayList<>();
                    searchResultArray.add(tempEntry);
                    Log.d("PDFFragment- Search results logicalPageNumbers:", counter++ + ". " + entry.mLogicalPageNumber);
                    Log.d("PDFFragment- Search results content", "> " + entry.search_result);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the controller's own list, which later searches change in place.
     */
    public ArrayList<SearchResultEntry> getSearchResult() {
        return searchResultArray;

    }

    /**
     * Rebuilds the page provider for the topic that contains pageNo and opens that page with the
     * current query highlighted.
     */
    public void gotoSearchResult(int pageNo) {
        String filePath = pageProvider.pdfContent.getFilePath();
        String selectedTopic = null;
        // If several chapters contain the page, the last one checked wins; if none does,
        // selectedTopic stays null.
        for (Chapter chapter : pageProvider.pdfContent.getBook().getToc().getChapters()) {

            if (chapter.isPageInChapter(pageNo))
                selectedTopic = pageProvider.pdfContent.getBook().getToc().getIDWithChapter(chapter);
        }

        try {
            // The new provider reuses the old one's file path and BW and BH values, plus the user
            // id for "LivePage" turned into a string.
            pageProvider = new PageProvider(filePath,
                    pageProvider.BW, pageProvider.BH, getActivity(), content, selectedTopic, String.valueOf(DeviceUtils.getUserID(getActivity(), "LivePage")));

        } catch (InValidContentException e1) {

            e1.printStackTrace();
            // Toast.makeText must run on the UI thread, so the message is posted there before the
            // activity is asked to finish. The assignment above did not happen in this case, so
            // the lines after the catch still use the previous provider.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "Invalid Content", Toast.LENGTH_LONG).show();
                }
            });

            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewHolder.mMainView.setPageProvider(pageProvider);
        // The hint is set before gotoPage so that the page opened here can show the query.
        pageProvider.hint = searchHint;
        pageProvider.gotoPage(pageNo);
    }

    // ----------------------------------------------- Toc Ens here ------------------------------------------------ //
    //endregion

    //region PlayAudio

    public boolean playAudio(String filepath) {
        try {
            if (mplayer != null && mplayer.isPlaying()) {
                stopAudio();
                return true;
            } else {
                // The pause image goes on the icon before the file is opened.
                viewHolder.mAudioIcon.setImageBitmap(pauseButtonIcon);

                String newFilePath = LivePageUtil.getPhysicalPath(filepath, getActivity());
                InputStream tempinputStream = null;
                // With CHIP_TYPE_OPEN_ENCRYPTED set, NCIS.getNCIS supplies the stream; otherwise
                // the path is resolved under the power chip location and opened directly.
                if (Constants.CHIP_TYPE_OPEN_ENCRYPTED)
                    tempinputStream = NCIS.getNCIS(newFilePath, getActivity().getBaseContext());
                else {
                    String powerFilepath = Constants.getPowerChipLocation() + File.separator + newFilePath;
                    tempinputStream = new FileInputStream(powerFilepath);
                }

                // MediaPlayer is fed a file descriptor, so only a FileInputStream can be played.
                // Any other stream is closed, and the exception thrown here lands in the outer
                // catch, so the method returns false.
                if (tempinputStream instanceof FileInputStream) {
                    final FileInputStream inputStream = (FileInputStream) tempinputStream;
                    Log.e(TAG, "path " + filepath);
                    mplayer = new MediaPlayer();
                    try {
                        // MediaPlayer documents that the caller may close the descriptor as soon
                        // as setDataSource returns, so the stream is closed right away in finally.
                        mplayer.setDataSource(inputStream.getFD());
                    } finally {
                        inputStream.close();
                    }
                    mplayer.prepare();
                    mplayer.start();
                    // When playback ends, stopAudio restores the play icon and releases the
                    // player.
                    mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            try {
                                stopAudio();
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Returning false tells MediaPlayer the error was not handled, so it
                            // also calls the completion listener, which runs stopAudio.
                            return false;
                        }
                    });

                    return mplayer.isPlaying();
                } else {
                    if (tempinputStream != null)
                        tempinputStream.close();
                    throw new UnsupportedEncodingException();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return false;
    }

    /**
     * Besides ending playback this clears the search highlight and hides the search entry bar. The
     * player is released and set to null so the next playAudio builds a fresh one; errors such as
     * stop on a player in the wrong state are printed and ignored.
     */
    public void stopAudio() {
        viewHolder.mMainView.showSearchHL(null);
        viewHolder.searchEntryBar.setVisibility(View.GONE);
        viewHolder.mAudioIcon.setImageBitmap(viewHolder.playButtonIcon);
        try {
            if (mplayer != null) {
                mplayer.stop();
                mplayer.release();
                mplayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initSpeech() {
        try {
            // The volume keys then control the music stream, the same stream playNextChunk asks
            // the engine to speak on.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            // Both engines start asynchronously; speech only works once their init callbacks have
            // set the ready flags.
            tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    speechInitialized();
                }
            });
            ttsToast = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int i) {
                    initToastSpeech();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Speech failed to initialize", e);
        }
    }

    private void speechInitialized() {
        this.ttsactive = true;
        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        audio.setSpeakerphoneOn(true);
        // Each finished utterance removes the current highlight and starts the next chunk on the
        // UI thread. This chain drives the whole read-aloud, because playNextChunk speaks only one
        // chunk per call.
        this.tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeSpeechHL();
                        playNextChunk();
                    }
                });
            }
        });
        viewHolder.mMainView.invalidate();
    }


    /**
     * The queue is emptied and then dropped, so a completion callback that arrives later reaches
     * the page-end branch of playNextChunk and speaks nothing more.
     */
    public void stopSpeech() {
        if (this.chunks != null) {
            this.chunks.clear();
        }
        removeSpeechHL();
        this.chunks = null;
        if (this.tts != null && this.tts.isSpeaking()) {
            tts.stop();
        }

        viewHolder.speechButton.setSelected(false);
    }

    public void resetSpeech() {
        // Runs only while the engine is ready and the speech button is selected, and then starts
        // reading the current page from its first chunk.
        if (this.tts != null && ttsactive && viewHolder.speechButton.isSelected()) {
            tts.stop();
            this.chunkMap = new HashMap<String, Chunk>();
            ArrayList<Chunk> chunks1 = pageProvider.getContentText();
            // Chunk ids are map keys here and utterance ids in playNextChunk, so each utterance
            // can be matched to its chunk.
            for (Chunk c : chunks1) {
                this.chunkMap.put(c.id, c);
            }
            this.chunks = chunks1;
            playNextChunk();
        }
    }

    /**
     * Speaks only the head of the queue. For chunks whose b values are 40, 65 and 120, the first
     * two are dropped by the recursive calls and the third is highlighted and spoken; each dropped
     * chunk costs one extra stack frame.
     */
    private void playNextChunk() {
        if (this.chunks != null && !this.chunks.isEmpty() && this.tts != null) {
            Chunk c = this.chunks.remove(0);
            if (c.b < 70) {   // skip chunks lying near the top of the page
                playNextChunk();
            } else {
                addSpeechHL(c);
                HashMap<String, String> params = new HashMap<String, String>();
                // QUEUE_FLUSH cuts off anything still queued in the engine; the utterance id is
                // needed for the completion listener to fire.
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, c.id);
                params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
                tts.speak(c.content, TextToSpeech.QUEUE_FLUSH, params);
            }
        } else {
            // Page end
            viewHolder.speechButton.setSelected(false);
            content.isEndPage();
        }
    }

    private void addSpeechHL(Chunk c) {
        // Passes the chunk's l, t, r and b values to the view and redraws it.
        viewHolder.mMainView.addSpeechHL(c.l, c.t, c.r, c.b);
        viewHolder.mMainView.invalidate();
    }

    private void removeSpeechHL() {
        viewHolder.mMainView.removeSpeechHL();
        // A redraw is forced only when the queue is empty; when more chunks follow, the next
        // addSpeechHL redraws anyway.
        if (chunks != null && chunks.size() == 0) {
            viewHolder.mMainView.invalidate();
        }
    }

    private void initToastSpeech() {
        toastSpeechInited = true;
    }

    /**
     * Toast speech is skipped while page reading is speaking, so it never cuts into the
     * read-aloud; QUEUE_FLUSH makes a new toast replace any toast still being spoken.
     */
    private void playToast(String toast) {
        if (tts != null && tts.isSpeaking())
            return;
        if (ttsToast != null && toastSpeechInited) {
            ttsToast.speak(toast, TextToSpeech.QUEUE_FLUSH, new HashMap<String, String>());
        }
    }

    public void makeToast(String toast, int duration, boolean speak) {
        // The toast is centered and handed to viewHolder before it is shown, and it is spoken only
        // when speak is true.
        Toast to = Toast.makeText(getActivity(), toast, duration);
        to.setGravity(Gravity.CENTER, 0, 0);
        viewHolder.addToast(to);
        to.show();
        if (speak)
            playToast(toast);
    }
    //endregion

    //region PlayNCIS

    public void destroy() {
        // Both engines are stopped and shut down to release their resources; they are set to null
        // at the end.
        if (tts != null) {
            if (tts.isSpeaking()) {
                tts.stop();
            }
            tts.shutdown();
        }
        if (ttsToast != null) {
            if (ttsToast.isSpeaking()) {
                ttsToast.stop();
            }
            ttsToast.shutdown();
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        // Only counts from 1 to 15 are stored; a count of 0 or 16 leaves the stored preference as
        // it was. commit writes synchronously.
        if (this.ttsCount > 0 && this.ttsCount <= LPView.MAX_TTS_COUNT)
            sp.edit().putInt(LPView.PREF_AN_TTSCOUNT, ttsCount).commit();

        tts = null;
        ttsToast = null;
        pageProvider = null;
    }


    /**
     * Hands the scale flag to the provider, which rebuilds the page tiles.
     */
    public void regenerate(boolean scale) {
        pageProvider.generateTiles(scale);
    }

    //endregion

    //region Erase and replay tsp
    public void erase(float lx, float ly) {
        List<AnnotationBase> eraseList = pageProvider.findPaintedAnnots(lx, ly);
        for (AnnotationBase annot : eraseList) {
            if (annot.getType() == AnnotationType.FREEDRAW) {
                List<FreeDrawAnnotation.Segment> plist = ((FreeDrawAnnotation) annot).getSegments();
                List<FreeDrawAnnotation.Segment> elist = new ArrayList<FreeDrawAnnotation.Segment>();
                for (FreeDrawAnnotation.Segment seg : plist) {
                    // If pt lies in a seg erase whole segment
                    Path path = seg.getPathActions().toPath(pageProvider.getScale());
                    if (LPHelper.intersects(path, lx, ly))
                        elist.add(seg);
                }
                // Hit segments are collected first and removed after the loop, because removing
                // from plist while iterating over it would throw ConcurrentModificationException.
                // If no segment is left the annotation is deleted; otherwise it is saved with the
                // rest.
                if (!elist.isEmpty()) {
                    plist.removeAll(elist);
                    if (plist.isEmpty())
                        annot.delete(getContext());
                    else
                        annot.save(getContext());
                    // Tiles are regenerated once per annotation that lost segments, and only when
                    // something was erased; the cached bitmaps still hold the erased strokes.
                    pageProvider.clearCachedPages();
                    this.regenerate(false);
                }
            }
        }
    }


    /**
     * Any open player is closed first so only one player uses the in-place container.
     */
    public void launchInPlaceVideoCipher(Content content, String src) {
        closePlayer();
        mPlayerInPlace = new InPlaceVideoCipherPlayer(this, content, src);
        mPlayerInPlace.initialize();
        mPlayerInPlace.start();
    }

    /**
     * Decides how to open a content item and stops read-aloud first. Third-party items go to their
     * launcher, streamable items to the video cipher player, and other items are brought up to
     * date from asset metadata, tried in place, and finally handed to audio playback or an
     * external opener.
     */
    public void launchFile(ContentConstant.ContentTypes contentType, final Content item) {
        stopSpeech();
        // The item's data must be an ExternalFile or this cast throws.
        Content.ExternalFile extFile = (Content.ExternalFile) item.getData();
        String filePath = extFile.getUri();

        if (contentType.equals(ContentConstant.ContentTypes.THIRD_PARTY)) {
            String extras = item.getThirdPartyExtras();
            ThirdPartyContentLauncher.launch(getContext(), extras);
            return;
        }

        // Compared without regard to case, so "TRUE" also counts as streamable.
        if (item.getIsStreamable().equalsIgnoreCase("true")) {
            launchInPlaceVideoCipher(item, item.getSrc());
            return;
        } else {
            // Web links and glossary entries need no downloaded asset, so they go straight to the
            // in-place attempt.
            if (item.getContentType() == ContentConstant.ContentTypes.WEBLINK || item.getContentType() == ContentConstant.ContentTypes.GLOSSARY) {

            } else {
                // update the content object
                AssetMetadata assetMetadata = AssetManager.getInstance().getMetadata(item.getLogicalPath(), item.getBookId());
                // With no metadata the asset is not on the device: a dialog offers to fetch it,
                // and the launch ends here whatever the user chooses.
                if (null == assetMetadata) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Asset is not downloaded")
                            .setMessage("Do you want to download this asset?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    AssetManager.getInstance().fetchDownloadUrl(new AssetManager.AssetInfo(item.getTargetId(),
                                            item.getBookId(), item.getLogicalPath(),
                                            item.getGuid(), false));
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                    return;
                }
                // Packaging flag, source and physical path are copied into the item because
                // launchInPlaceContent reads the physical path.
                item.setIsPackage(assetMetadata.isPackage());
                item.setSrc(assetMetadata.getSrc());
                item.setPhysicalPath(assetMetadata.getFilePath());
            }
            if (launchInPlaceContent(item)) return;

            if (contentType == ContentConstant.ContentTypes.AUDIO) {
                // The fallbacks use the URI read from the item at the start, not the physical path
                // set from metadata.
                if (!playAudio(filePath)) {
                    LivePageUtil.openFile(getActivity(), filePath);
                }
            } else {
                LivePageUtil.openFileContent(getActivity(), filePath, item);
            }
        }
    }

    /**
     * Returns true when a glossary tooltip was shown or a player started. Any open player is
     * closed first, even when nothing new launches.
     */
    public boolean launchInPlaceContent(Content content) {
        closePlayer();
        String filePath = content.getPhysicalPath();

        AbstractInplaceContentPlayer.Type playerType = null;
        boolean handled = false;
        if (content.getContentType() == ContentConstant.ContentTypes.GLOSSARY) {
            showGlossary(content);
            handled = true;
        } else {
            // Checks run in order and the first match wins: a file path containing "http" and
            // ending in ".mp4" gets the media player, because that check comes before the web
            // check. Quiz needs both the quiz type and ".etx"; the image gallery is chosen by type
            // once the earlier extension checks have not matched.
            if (filePath.endsWith(".ign")) {
                playerType = AbstractInplaceContentPlayer.Type.IGN_VIDEO_PLAYER;
            } else if (filePath.endsWith(".mp3")) {
                playerType = AbstractInplaceContentPlayer.Type.AUDIO_PLAYER;
            } else if (filePath.endsWith(".ecm")) {
                playerType = AbstractInplaceContentPlayer.Type.CONCEPT_MAP;
            } else if (content.getContentType() == ContentConstant.ContentTypes.ASSESSMENT_QUIZ && filePath.endsWith(".etx")) {
                playerType = AbstractInplaceContentPlayer.Type.QUIZ;
            } else if (content.getContentType() == ContentConstant.ContentTypes.IMAGE_GALLERY) {
                playerType = AbstractInplaceContentPlayer.Type.IMAGE_GALLERY;
            } else if (filePath.endsWith(".mp4")) {
                playerType = AbstractInplaceContentPlayer.Type.MEDIA_PLAYER;
            } else if (filePath.endsWith(".pdf")) {
                playerType = AbstractInplaceContentPlayer.Type.TEXT_BOOK_READER;
            } else if (content.getContentType() == ContentConstant.ContentTypes.WEBLINK || filePath.endsWith("html") || filePath.endsWith("htm") || filePath.contains("http") || filePath.contains("www")) {
                playerType = AbstractInplaceContentPlayer.Type.WEBVIEW;
            } else {
                if (content.getIsStreamable().equalsIgnoreCase("true"))
                    playerType = AbstractInplaceContentPlayer.Type.VIDEOCIPHER_PLAYER;
            }
        }

        if (playerType != null) {
            mPlayerInPlace = getInPlacePlayer(playerType, content);
        }

        // closePlayer has just cleared the field, so it is non-null here only if a player was
        // created above. A failure in initialize or start shows a toast and returns false.
        if (mPlayerInPlace != null) {
            try {
                mPlayerInPlace.initialize();
                mPlayerInPlace.start();
                return true;
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Unable to launch in-place player - error occurred", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Reached with no player; true only for the glossary case.
        return handled;
    }

    /**
     * The local variable hides the field and the content parameter hides the field of the same
     * name. Only the audio case reads this.content, using the current chapter's display name as
     * the topic name. A type not listed returns null.
     */
    private AbstractInplaceContentPlayer getInPlacePlayer(AbstractInplaceContentPlayer.Type globalType, Content content) {
        AbstractInplaceContentPlayer mPlayerInPlace = null;
        switch (globalType) {
            case AUDIO_PLAYER: {
                String topicName = this.content.getmCurrentChapter().getDisplayName().getDisplayName();
                mPlayerInPlace = new InPlaceAudioPlayer(this, content, topicName);
                break;
            }

            case IGN_VIDEO_PLAYER:
                mPlayerInPlace = new InPlaceIgnVideo(this, content);
                break;

            case CONCEPT_MAP:
                mPlayerInPlace = new InPlaceConceptMap(this, content);
                break;

            case IMAGE_GALLERY:
                mPlayerInPlace = new InPlaceImageGallery(this, content);
                break;

            case TEXT_BOOK_READER:
                mPlayerInPlace = new InPlaceReader(this, content);
                break;

            case QUIZ:
                mPlayerInPlace = new InPlaceQuiz(this, content);
                break;

            case MEDIA_PLAYER:
                mPlayerInPlace = new InPlaceMediaPlayer(this, content);
                break;

            case WEBVIEW:
                mPlayerInPlace = new InPlaceWebView(this, content);
                break;

            case VIDEOCIPHER_PLAYER:
                mPlayerInPlace = new InPlaceVideoCipherPlayer(this, content, content.getSrc());
                break;

        }
        return mPlayerInPlace;
    }

    public void handleOrientation() {
        // Cycles 0 to 1 to 2 and back to 0, then stores the result and applies it at once through
        // setOrientation.
        if (orientation == 2)
            orientation = 0;
        else if (orientation == 0) {
            orientation = 1;
        } else if (orientation == 1) {
            orientation = 2;
        }

        getActivity().getSharedPreferences("ORIENTATION", Activity.MODE_PRIVATE).edit().putInt("orientation", orientation).commit();
        setOrientation();

    }

    public void setOrientation() {

        ImageView orientationImage = viewHolder.mTopControlBarHolder.orientationImage;
        TextView orientationText = viewHolder.mTopControlBarHolder.orientationText;

        // The stored value replaces the field; -1, which means nothing is stored, leaves the
        // control and the requested orientation untouched.
        orientation = getActivity().getSharedPreferences("ORIENTATION", Activity.MODE_PRIVATE).getInt("orientation", -1);
        if (orientation != -1) {

            // Each mode shows the label of the orientation the next handleOrientation call will
            // request: mode 0 requests sensor rotation and shows "Landscape", mode 1 requests
            // landscape and shows "Portrait", and mode 2 requests portrait and shows "Auto".
            if (orientation == 0) {

                orientationImage.setImageResource(R.drawable.landscape);
                orientationText.setText("Landscape");
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

            }

            if (orientation == 1) {
                orientationImage.setImageResource(R.drawable.portraiat);
                orientationText.setText("Portrait");
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == 2) {

                orientationImage.setImageResource(R.drawable.auto);
                orientationText.setText("Auto");
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

    }


    public void onPause() {
        // Lifecycle events are forwarded only to the player that is open.
        if (mPlayerInPlace != null) {

            mPlayerInPlace.onPause();
        }
    }

    public void onDestroy() {
        if (mPlayerInPlace != null)
            mPlayerInPlace.onDestroy();
    }


    public void onResume() {
        if (mPlayerInPlace != null)
            mPlayerInPlace.onResume();

        // pageProvider is null after destroy.
        if (pageProvider != null)
            pageProvider.onResume();
    }
    //endregion


    public LPViewHolder getViewHolder() {
        return viewHolder;
    }


    // ----------------------------------------------- Selection starts here ----------------------------------------------- //

    public void updateSelection(PointF p1, MotionEvent event) {

        // Moves the selection place holder to the touch point and then puts the calipers on the
        // new selection ends.
        viewHolder.pdfView.updatePlaceHolder(p1, event);
        setCalipersFromSelection();
    }

    /**
     * The calipers go to the start of the first selection rect and the end of the last one. The
     * rects are scaled by the page scale first, so with scale 2 a rect whose left is 10 moves to
     * 20. The magnifier is hidden on every call.
     */
    public void setCalipersFromSelection() {
        if (viewHolder.pdfView.tempSelection != null) {
            List<RectF> rects = viewHolder.pdfView.tempSelection.rects;
            if (rects.size() > 0) {

                RectF rect1 = rects.get(0);
                RectF rect2 = rects.get(rects.size() - 1);
                float scale = pageProvider.getScale();
                rect1 = new RectF(rect1.left * scale, rect1.top * scale, rect1.right * scale, rect1.bottom * scale);
                rect2 = new RectF(rect2.left * scale, rect2.top * scale, rect2.right * scale, rect2.bottom * scale);
                initializeCalipers(rect1, rect2);
            }
        }
        viewHolder.magnifierLayout.setVisibility(View.GONE);
    }


    public void showCalipers(final float x, final float y, float deltax, float deltay) {

        // A selection already in progress is cleared before a new one starts.
        if (locked)
            removeCalipers();
        int width = viewHolder.pdfView.getWidth();
        int height = viewHolder.pdfView.getHeight();

        selectionHelper.reset(width, height, viewHolder.lCalip.getWidth(), viewHolder.lCalip.getHeight());


        // The touch point is moved by the view's total scroll offsets and by the deltas before the
        // word hit test. When no word is found nothing changes; otherwise the place holder, both
        // calipers on that one word, the highlight tooltip and the screen lock are set up.
        WordData res = pageProvider.findWord(x - viewHolder.pdfView.mTotalX - deltax, y - viewHolder.pdfView.mTotalY - deltay); // offsetting with touchdown point
        if (res != null) {

            viewHolder.pdfView.initPlaceHolder(res);

            initializeCalipers(res.rect, res.rect);
            RectF highlightToolTiprect = viewHolder.pdfView.getScreenRectFromPdfViewRectF(res.rect);
            showHighlightToolTipView(highlightToolTiprect);
            screenlock();


        }
    }

    /**
     * Anchors the selection 5 px inside the outer edges and at the bottoms of the rects; a screen
     * rect with left 100 and bottom 300 gives x1 105 and y1 300.
     */
    private void initializeCalipers(RectF rect1, RectF rect2) {
        RectF screenRect1 = viewHolder.pdfView.getScreenRectFromPdfViewRectF(rect1);
        RectF screenRect2 = viewHolder.pdfView.getScreenRectFromPdfViewRectF(rect2);
        this.selectionHelper.x1 = (int) (screenRect1.left + 5);
        this.selectionHelper.y1 = (int) screenRect1.bottom;
        selectionHelper.x2 = (int) (screenRect2.right - 5);
        selectionHelper.y2 = (int) screenRect2.bottom;

        RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams) viewHolder.lCalip.getLayoutParams();
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) viewHolder.rCalip.getLayoutParams();
        // Handles are 40 px square, and a left margin 20 px before the edge centers each handle on
        // it; with left 100 the left caliper sits at margin 80, top 300.
        llp.height = 40;    /// TODO make constant from the drawable
        llp.width = 40;
        rlp.height = 40;
        rlp.width = 40;

        llp.leftMargin = (int) screenRect1.left - 20;
        llp.topMargin = (int) screenRect1.bottom;
        rlp.leftMargin = (int) screenRect2.right - 20;
        rlp.topMargin = (int) screenRect2.bottom;
        this.viewHolder.caliperLayout.setVisibility(View.VISIBLE);
        this.viewHolder.caliperLayout.requestLayout();

        // Fresh touch listeners are installed each time the calipers are placed.
        viewHolder.setrCalipTouchListener(new RCalipListener(this));
        viewHolder.setlCalipTouchListener(new LCalipListener(this));
    }


    /**
     * Undoes showCalipers: unlocks the view, hides the calipers, and removes the place holder and
     * the highlight tooltip.
     */
    public void removeCalipers() {
        clearScreenLock();
        viewHolder.caliperLayout.setVisibility(View.GONE);
        viewHolder.pdfView.removePlaceHolder();
        removeHightlightToolTip();
    }


    private void removeHightlightToolTip() {
        // Cleared to null so a second call does nothing.
        if (viewHolder.mTempHighlightToolTipView != null) {
            viewHolder.mTempHighlightToolTipView.remove();
            viewHolder.mTempHighlightToolTipView = null;
        }
    }

    private void removeToolTips() {
        // Tooltips stay while a selection is locked. After removal, every current content item is
        // marked as not showing so its tooltip can be shown again.
        if (viewHolder.mToolTipFrameLayout != null && !locked) {
            if (viewHolder.mToolTipFrameLayout.getChildCount() > 0) {
                viewHolder.mToolTipFrameLayout.removeAllViews();
                for (Content c : content.getCurrentContents()) {
                    c.setToolTipShowing(false);
                }
            }
        }
    }

    /**
     * The view is kept in viewHolder so removeHightlightToolTip can take it down later.
     */
    public void showHighlightToolTipView(RectF rectF) {

        Rect targetRect = new Rect();
        rectF.round(targetRect);
        ToolTip highLightToolTip = viewHolder.getHighLightToolTip(this);
        viewHolder.mTempHighlightToolTipView = viewHolder.mToolTipFrameLayout.showToolTipForRect(highLightToolTip, targetRect);
    }

    /**
     * The highlight is made from tempSelection before removeCalipers takes the place holder down.
     */
    public void saveHighlightAnnotWithColor(Integer option) {
        addHighlightOnSelectedText(option);
        removeCalipers();
    }

    public void setCaliperHandles() {
        // Copies the four handle coordinates held in selectionHelper into the view's place holder.
        viewHolder.pdfView.updatePlaceHolder(selectionHelper.x1, selectionHelper.y1, selectionHelper.x2, selectionHelper.y2);
    }

    public void addHighlightOnSelectedText(Integer textColor) {
        //add NewAnnotation for selectedText
        PDFView.TempSelectionHolder tempSelection = viewHolder.pdfView.tempSelection;
        // An empty or missing selection adds nothing.
        if (tempSelection != null && tempSelection.rects.size() > 0) {
            pageProvider.addHighLightForSelectedText(tempSelection.rects, AnnotationType.HIGHLIGHT, getContext(), textColor);
        }
    }

    /**
     * The field and the view's lock are changed together in both methods so they stay in step.
     */
    private void clearScreenLock() {
        locked = false;
        viewHolder.pdfView.unlock();
    }

    private void screenlock() {
        viewHolder.pdfView.lock();
        locked = true;
    }

    // ----------------------------------------------- Selection ends here ------------------------------------------------ //


    public Content findHotspot(float x, float y) {

        // Coordinates go to the provider unchanged.
        return pageProvider.findHotspot(x, y);
    }

    /**
     * The in-place container calls are delegated to viewHolder.
     */
    @Override
    public int getInPlaceContainerId() {
        return viewHolder.getInPlaceContainerId();
    }

    @Override
    public void resetInPlaceContainer() {
        viewHolder.resetInPlaceContainer();
    }

    @Override
    public ViewGroup getInPlaceContainerView() {
        return viewHolder.getInPlaceContainerView();
    }

    /**
     * The back press counts as consumed whenever a player exists, whatever the player does with
     * it; the player is not closed here.
     */
    public boolean onBackPressed() {
        boolean consumed = false;
        if (mPlayerInPlace != null) {

            mPlayerInPlace.onBackPressed();
            consumed = true;
        }
        return consumed;
    }

    @Override
    public void closePlayer() {
        if (mPlayerInPlace != null) {
            mPlayerInPlace.close();
            mPlayerInPlace = null;
        }
        // The container is reset even when no player was open.
        resetInPlaceContainer();
    }

    private void showGlossary(final Content content) {
        // The showing flag stops a second tooltip for the same entry while one is visible.
        if (!content.isToolTipShowing()) {
            try {
                content.setToolTipShowing(true);
                ToolTip mToolTip = viewHolder.getGlossaryToolTip(content, this);
                // The hotspot rect goes from page coordinates to view coordinates, then to screen
                // coordinates rounded to whole pixels.
                final RectF rectF = pageProvider.getConvertedHsRectF(content.getHsRect());
                RectF screenRect = viewHolder.pdfView.getScreenRectFromPdfViewRectF(rectF);
                final Rect targetRect = new Rect();
                screenRect.round(targetRect);
                final CustomToolTipView view = viewHolder.mToolTipFrameLayout.showToolTipForRect(mToolTip, targetRect);
                // The tooltip removes itself after 7000 ms, which is 7 seconds, and clears the
                // flag so it can be shown again.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        content.setToolTipShowing(false);
                        view.remove();
                    }
                }, 7000);
            } catch (Exception e) {
                // On failure the flag is cleared so a later tap can try again.
                content.setToolTipShowing(false);
            }
        }
    }

    public void onConfigurationChanged(Configuration configuration) {
        if (mPlayerInPlace != null)
            mPlayerInPlace.onConfigurationChanged(configuration);
    }

    /**
     * Returns the full display size in pixels.
     */
    @Override
    public Point getParentSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Point p = new Point(metrics.widthPixels, metrics.heightPixels);
        return p;
    }

    public void handleSearchBack() {
        // Clears hint and results, so the next doSearch with any query starts over at page 0.
        setSearchHint(null);
        this.searchResultArray.clear();
        pageProvider.handleSearchBack();
        viewHolder.searchText.setText("");
        viewHolder.searchBar.setVisibility(View.GONE);
    }

    public void onPageLoadComplete() {
        // The tooltip layer is matched to the page's scroll offset and size before the initial
        // tooltips are placed on it.
        updateToolTipLayout();
        showInitialToolTips();
        pageProvider.drawTspAssests();
        this.pdfFragment.resetSwipeCounter();
    }


    public void updateToolTipLayout() {
        PointF scrollOffset = viewHolder.pdfView.getScrollOffset();
        Point pageSize = pageProvider.getSize();
        viewHolder.updateToolTipLayout(scrollOffset, pageSize);
    }

    private void showInitialToolTips() {
        List<Content> contents = pageProvider.getHotspots();
        if (contents == null)
            return;
        // Glossary entries are left out; their tooltips appear only on demand through
        // showGlossary.
        for (Content content : contents) {
            if (!content.getContentType().equals(ContentConstant.ContentTypes.GLOSSARY) && content.showInLivePage) {
                showHotspotToolTip(content);
                content.isHsInitialToolTipShown = true;
            }
        }
    }

    public void showHotspotToolTip(final Content content) {
        // Uses the same page, view and screen conversion as showGlossary, then lets viewHolder
        // show the tooltip.
        RectF rectF = pageProvider.getConvertedHsRectF(content.getHsRect());
        RectF screenRect = viewHolder.pdfView.getScreenRectFromPdfViewRectF(rectF);
        Rect targetRect = new Rect();
        screenRect.round(targetRect);
        viewHolder.showHotspotToolTip(content, targetRect);
    }

    public void webSearch(InPlaceWebView.SearchType type) {
        // tempSelection must not be null. When offline, a toast is shown and the selection and
        // calipers stay.
        String query = viewHolder.pdfView.tempSelection.getSelectionText();
        if (DeviceUtils.isConnectivityEnabled(getActivity())) {
            closePlayer();
            // Any open player is replaced by a web view, which runs the search; the selection is
            // then dropped.
            mPlayerInPlace = new InPlaceWebView(this);
            mPlayerInPlace.initialize();
            ((InPlaceWebView) mPlayerInPlace).search(query, type);
            removeCalipers();
        } else {
            Toast.makeText(getActivity(), "Please connect to internet and try again", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Places the magnifier centered above the chosen caliper with a 5 px gap; a caliper at x 300,
     * y 500 and a 200 by 80 magnifier give a position of 200, 415. Each selection rect must be a
     * TextWord, since its w text is shown.
     */
    public void showMagnifier(Magnifier magnifier) {
        List<RectF> rects = viewHolder.pdfView.tempSelection.rects;
        if (rects.size() > 0) {
            viewHolder.magnifierLayout.setVisibility(View.VISIBLE);
            int width = viewHolder.magnifierLayout.getWidth();
            int height = viewHolder.magnifierLayout.getHeight();

            if (magnifier.equals(Magnifier.LEFT)) {
                float lxCal = viewHolder.lCalip.getX();
                float lyCal = viewHolder.lCalip.getY();

                int lx = ((int) lxCal) - width / 2;
                int ly = ((int) lyCal) - height - 5;
                viewHolder.magnifierLayout.setX(lx);
                viewHolder.magnifierLayout.setY(ly);

                // The left caliper shows the first word unless y1 is below y2, and the right
                // caliper shows the opposite end; when the handles have crossed vertically, each
                // shows the word at the other end.
                if (selectionHelper.y1 <= selectionHelper.y2) {
                    viewHolder.magnifierTextView.setText(((TextWord) rects.get(0)).w);
                }
                else {
                    viewHolder.magnifierTextView.setText(((TextWord) rects.get(rects.size() - 1)).w);

                }
            } else {
                float rxCal = viewHolder.rCalip.getX();
                float ryCal = viewHolder.rCalip.getY();

                int rx = ((int) rxCal) - width / 2;
                int ry = ((int) ryCal) - height - 5;
                viewHolder.magnifierLayout.setX(rx);
                viewHolder.magnifierLayout.setY(ry);
                if (selectionHelper.y1 > selectionHelper.y2) {
                    viewHolder.magnifierTextView.setText(((TextWord) rects.get(0)).w);
                }
                else{
                    viewHolder.magnifierTextView.setText(((TextWord) rects.get(rects.size() - 1)).w);

                }
            }
        }
    }
}
