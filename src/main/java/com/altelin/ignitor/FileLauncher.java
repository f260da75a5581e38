/*
 * Handles launch-file broadcasts. It looks up the content's stored password and class by its URI,
 * first in the dynamic content table and then in the logical entries. It then either opens a
 * password dialog or resolves the file's physical path and starts the viewer chosen by file type
 * or extension. onReceive stores the context, extras, URI and flags in fields that hasPassword and
 * launchFile read later, so launchFile relies on onReceive having set them first. A usage
 * broadcast is sent just before each viewer starts.
 */
package com.altelin.ignitor;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.html5apps.conceptmap.ConceptMap;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.app.filebrowser.util.MimeTypeParser;
import com.altelin.app.filebrowser.util.MimeTypes;
import com.altelin.common.app.assessment.AssessmentApplicationActivity;
import com.altelin.app.filebrowser.PasswordDialog;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.media.MediaPlayer;
import com.altelin.ignitor.video.VideoActivity;
import com.radaee.altelin.SimplePdfReaderActivity;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Receives launch-file broadcasts ({@link FileLauncher#ALTELIN_INTENT_ACTION_LAUNCHFILE}),
 * asks for a password when the content is protected and otherwise opens the
 * content in the viewer matching its file type.
 */
public class FileLauncher extends BroadcastReceiver {
    private static final String TAG = "FileLauncher";

    /**
     * Compared case-insensitively in onReceive; any broadcast with another action is ignored.
     */
    private String ALTELIN_INTENT_ACTION_LAUNCHFILE = "com.schand.mystudygear.com.altelin.intent.action.LAUNCH_FILE";
    private Context mContext;
    public MimeTypes mMimeTypes;
    /**
     * Reset from each broadcast's HAS_PASSWORD extra, defaulting to true, and forced to false when
     * LAUNCH_EXPLANATIONS is set.
     */
    private boolean extraHasPassword = true;
    private Bundle extras;
    private boolean debug = true;
    private String fileUri;
    /**
     * True when CONTENT_ID holds a file path rather than a catalogue URI; such files never get the
     * password prompt and need no catalogue class.
     */
    private boolean isPhysicalFile;
    private boolean isFromInbox = false;
    /**
     * Only forwarded to the video viewer; defaults to true when the extra is absent.
     */
    private boolean isFromTopicBrowser = true;
    /**
     * Written to the catalogue singleton in hasPassword and forwarded to the SWF and quiz viewers.
     */
    private boolean isPackage = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!action.equalsIgnoreCase(ALTELIN_INTENT_ACTION_LAUNCHFILE))
            return;
        extras = intent.getExtras();
        if (extras == null)
            return;
        mContext = context;

        // The MIME table is reparsed on every broadcast; a parse failure surfaces as a
        // RuntimeException that is caught here, so the launch continues without it.
        try {
            getMimeTypes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fileUri = extras.getString("CONTENT_ID");
        // The password check stays on unless the sender turns it off, and explanation launches
        // always skip it.
        extraHasPassword = extras
                .getBoolean("HAS_PASSWORD", true);
        if (extras.getBoolean("LAUNCH_EXPLANATIONS", false))
            extraHasPassword = false;
        Log.e(TAG, "fileUri Path " + fileUri);
        // Without a content id there is nothing to look up or launch.
        if (fileUri == null || fileUri.isEmpty()) {
            return;
        }
        isPhysicalFile = extras.getBoolean("IS_PHYSICAL_PATH", false);
        isFromInbox = extras.getBoolean("INBOX",false);
        isFromTopicBrowser = extras.getBoolean("IS_TOPIC_BROWSER",true);

        // Query failures are only printed; eduCursor then stays null, and both password and class
        // end up null.
        Cursor eduCursor = null;
        try {
            eduCursor = mContext.getContentResolver().query(
                    ContentDynamicContentProvider.CONTENT_URI,
                    ContentDynamicContentProvider.projection,
                    "uri=?", new String[]{fileUri}, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to the logical entries when the dynamic content has no match
        if (eduCursor == null || eduCursor.getCount() == 0) {
            // The empty cursor is closed before the variable is replaced by the second query's
            // cursor.
            if (eduCursor != null)
                eduCursor.close();
            try {
                eduCursor = mContext.getContentResolver().query(
                        ContentLogicalEntry.CONTENT_URI,
                        ContentLogicalEntry.PROJECTION,
                        "uri=?",
                        new String[]{fileUri}, null);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
        String password = null;
        String classType = null;
        // Only the first matching row is read, so duplicate URIs beyond it are ignored.
        if(eduCursor != null && !eduCursor.isClosed()) {
            if(eduCursor.moveToFirst()){
                password = eduCursor.getString(eduCursor
                        .getColumnIndex("passwd"));
                classType = eduCursor.getString(eduCursor.getColumnIndex("class"));
            }
            eduCursor.close();
        }
        // a file given by its path has no catalogue entry, and so no class
        if (classType == null && isPhysicalFile)
            classType = "";
        // Either opens the password dialog or launches directly; nothing after this depends on
        // which happened.
        hasPassword(password,classType);
        debug = extras.getBoolean(
                "DEBUG", true);
    }

    /**
     * The dialog is shown only when all hold: the extra asks for a check, the content is not a
     * physical file, and a non-empty stored password exists; otherwise the file is launched
     * straight away.
     */
    private void hasPassword(String encryptedPass,String classType) {
        if (extraHasPassword && !isPhysicalFile && encryptedPass!=null && !encryptedPass.isEmpty()) {
            Intent passIntent = new Intent(mContext,
                    PasswordDialog.class);
            // NEW_TASK is required because the receiver's context is not an Activity.
            passIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
            passIntent.putExtra("CLASS_TYPE", classType);
            passIntent.putExtra("PASSWORD", encryptedPass);
            // The dialog gets the class type and stored password plus every extra of the original
            // broadcast.
            passIntent.putExtras(extras);
            mContext.startActivity(passIntent);
            return;
        } else {
            // a file given by its path (IS_PHYSICAL_PATH) comes in CONTENT_ID
            String physicalPath = extras.getString("PHYSICAL_PATH", isPhysicalFile ? fileUri : null);
            String contentPath = extras.getString("PARENT_PATH");
            isPackage = extras.getBoolean("IS_PACKAGE", false);
            // Set on the shared catalogue before launching so later catalogue readers see the
            // current package flag.
            AltelinCatalog.getinstance().setPackage(isPackage);
            boolean isFromTestInbox = extras.getBoolean("from_testinbox",false);
            String bookId = extras.getString("BOOK_ID", "");
            launchFile(physicalPath, fileUri, bookId, classType, contentPath,isFromTestInbox);
        }
    }

    /**
     * Parses R.xml.mimetypes into mMimeTypes; both parser failures are rethrown as unchecked
     * exceptions.
     */
    private void getMimeTypes() {
        final MimeTypeParser mtp = new MimeTypeParser();
        final XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);
        try {
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (final IOException e) {
            e.printStackTrace();
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        }
    }

    /**
     * launchFile passes the resolved file path as fileName and the logical id as path, so
     * LAUNCH_FILE_NAME carries the path and LAUNCH_FILE_URI the id.
     */
    private void startUsageRecording(String fileName, String path) {
        Intent startSendUsageTrackerService = new Intent();
        startSendUsageTrackerService.putExtra("LAUNCH_FILE_URI", path);
        startSendUsageTrackerService.putExtra("LAUNCH_FILE_NAME", fileName);
        startSendUsageTrackerService
                .setAction("com.schand.mystudygear.com.altelin.intent.action.USAGE_TRACKER");
        // Lets receivers in apps that are in the stopped state get the broadcast too.
        startSendUsageTrackerService.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(startSendUsageTrackerService);

    }

    /**
     * Single-column update used to clear the new-content marker of the launched item.
     */
    private ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_new_content", false);
        return contentValues;
    }

    /**
     * Marks the item as seen, sets the catalogue's current item folder, then resolves the physical
     * path. It builds the viewer intent from the first type or extension test that matches and
     * starts it. Toasts report a missing book, path, viewer or app. mContext and extras must
     * already be set by onReceive.
     */
    public void launchFile(String filePath, String logicalPath, String bookId, String classType, String contentPath,boolean isFromTestInbox) {
        String originalpath = filePath;
        try {
            ContentValues contentValues = getContentValues();
            // The update is limited to the current user, the current book and this logical id; any
            // failure, including no current book, is caught so the launch still proceeds.
            int userId = DeviceUtils.getUserID(mContext, "NEW_CONTENT");
            mContext.getContentResolver().update(ContentDynamicContentProvider.CONTENT_URI,
                    contentValues,
                    "user_id = ? and book_id = ? and uri =? and is_content=?",
                    new String[]{"" + userId, AltelinCatalog.getinstance().getCurrentBook().getBookId(), logicalPath, "true"});
        } catch (Exception e){
            e.printStackTrace();
        }

        // With a known path, the folder is the given parent path (always for test-inbox launches,
        // even if null) or else the path's directory, e.g. "b1/ch1/a.pdf" gives "b1/ch1"; this
        // branch expects the path to contain '/'.
        if (filePath != null && !filePath.isEmpty()) {
            if(isFromTestInbox){
                AltelinCatalog.getinstance().setContentItemPath(contentPath);
            } else if ((contentPath != null && !contentPath.isEmpty())){
                AltelinCatalog.getinstance().setContentItemPath(contentPath);
            } else {
                AltelinCatalog.getinstance().setContentItemPath(filePath.substring(0, filePath.lastIndexOf("/")));
            }
        } else {
            // No path was given, so the physical entry for the logical id supplies it. If none
            // exists, filePath stays null and the "Filepath does not exist." toast follows.
            AltelinCatalog.getinstance().setContentItemPath(contentPath);
            ContentPhysicalEntry contentPhysicalEntry = ContentPhysicalEntry.getContentPhysical(mContext, logicalPath, null,true);
            if (contentPhysicalEntry != null) {
                originalpath = contentPhysicalEntry.src;
                filePath = originalpath;
            }
        }

        // The sender's FILE_TYPE is tested first in each branch; without it the type is NONE and
        // only the path's extension or content decides.
        FileType type = (FileType) extras.getSerializable("FILE_TYPE");
        if (type == null)
            type = FileType.NONE;

        if (filePath != null && classType != null) {

            // Relative paths get the catalogue content root prepended, while paths under
            // /data/data and web links are kept as they are.
            if (!filePath.startsWith("/data/data") && !classType.equals("weblink")) {
                filePath = AltelinCatalog.getinstance().getContentPath() + filePath;
            }

            if (!classType.equals("weblink"))
                filePath = new File(filePath).getPath();

            Intent contentIntent = null;
            AltelinBook currentBook = AltelinCatalog.getinstance().getCurrentBook();
            // Test-inbox launches may proceed with no current book; every later null check on
            // currentBook relies on this.
            if (currentBook == null && !isFromTestInbox) {
                Toast.makeText(mContext, "Book is not available", Toast.LENGTH_SHORT).show();
                return;
            }

            // Branches are tried in order and the first match wins. A path ending in .pdf opens
            // the PDF reader even when FILE_TYPE says MP4, and any path containing "htm" or "http"
            // goes to the browser before the audio, video and SWF tests.
            if (type.equals(FileType.ELP)
                    || filePath.endsWith(".elp")) {
                contentIntent = new Intent(mContext, AltelinSWFPlayerActivity.class);
                contentIntent.putExtra("IS_ALTELIN",true);
                contentIntent.putExtra("CONTENT_ID",logicalPath);
                contentIntent.setData(Uri.parse(filePath));
                contentIntent.putExtra("content_type", classType);
            } else if (type.equals(FileType.PDF)
                    || filePath.endsWith(".pdf")) {
                contentIntent = new Intent(mContext, SimplePdfReaderActivity.class);
                contentIntent.putExtra("IS_ALTELIN",true);
                contentIntent.putExtra("CONTENT_ID",logicalPath);
                contentIntent.putExtra("content_type", classType);
                contentIntent.setData(Uri.parse(filePath));
            } else if (type.equals(FileType.IGN) || filePath.endsWith(".ign")) {
                contentIntent = new Intent(mContext, VideoActivity.class);
                contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentIntent.setData(Uri.parse(filePath));
                contentIntent.putExtra("LAUNCH_FILE_PATH", filePath);
                contentIntent.putExtra("CONTENT_ID", logicalPath);
                contentIntent.putExtra("content_type", classType);
                contentIntent.putExtra("IS_TOPIC_BROWSER",isFromTopicBrowser);
                contentIntent.putExtra("INBOX", isFromInbox);
            } else if (type.equals(FileType.ECM)|| filePath.endsWith(".ecm")) {
                contentIntent = new Intent(mContext, ConceptMap.class);
                contentIntent.setData(Uri.parse(filePath));
                contentIntent.putExtra("LAUNCH_FILE_PATH", filePath);
                contentIntent.putExtra("CONTENT_ID", logicalPath);
                contentIntent.putExtra("content_type", classType);
            } else if (type.equals(FileType.URL)
                    || filePath.contains("youtube.com")
                    || filePath.contains("html")
                    || filePath.contains("htm")
                    || filePath.contains("http")) {
                // Built on the application context; NEW_TASK makes it startable outside an
                // Activity.
                contentIntent = new Intent(IgnitorApplication.getContext(), SafeBrowserActivity.class);
                contentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contentIntent.putExtra("IS_ALTELIN",true);
                contentIntent.putExtra("BOOK_FILE_PATH", currentBook != null ? currentBook.getBookFilePath() : null);
                contentIntent.putExtra("CONTENT_ID",logicalPath);
                contentIntent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
                contentIntent.putExtra("content_type", classType);
                contentIntent.putExtra("BOOK_ID", currentBook != null ? currentBook.getBookId() : bookId);
                contentIntent.setData(Uri.parse(filePath));
                // The user id is looked up with this class's name as the key.
                int userId = DeviceUtils.getUserID(IgnitorApplication.getInstance(), this.getClass().getName());
                contentIntent.putExtra("user_id",userId);
            }  else if (type.equals(FileType.MP3)
                    || filePath.endsWith(".mp3")) {
                // Implicit view intent: any installed app that handles audio may open it. If none
                // does, the start below throws and "No application available" is shown.
                contentIntent = new Intent();
                contentIntent.setAction(Intent.ACTION_VIEW);
                contentIntent.setDataAndType(Uri.fromFile(new File(filePath)), "audio/*");
                contentIntent.putExtra("content_type", classType);
            } else if (type.equals(FileType.MP4) || filePath.endsWith(".mp4") || filePath.endsWith(".flv")||filePath.endsWith(".wmv")
                    ||filePath.endsWith(".x-flv")||filePath.endsWith(".webm")||filePath.endsWith(".3gp")) {
                contentIntent = new Intent(mContext,MediaPlayer.class);
                contentIntent.setData(Uri.parse(filePath));
                contentIntent.putExtra("LAUNCH_FILE_PATH", filePath);
                contentIntent.putExtra("CONTENT_ID",logicalPath);
                contentIntent.putExtra("content_type",classType);
            } else if(type.equals(FileType.SWF) || filePath.endsWith(".swf") || filePath.endsWith(".html") ||filePath.endsWith(".htm")){
                // Explicit component in a separate package; if it is not installed, startActivity
                // throws and the toast reports it.
                contentIntent = new Intent();
                contentIntent.setComponent(new ComponentName(
                        "com.altelin.common.app.swfplayer",
                        "com.altelin.common.app.swfplayer.AltelinSWFPlayerActivity"));
                contentIntent.setData(Uri.parse(filePath));
                contentIntent.putExtra("BOOK_FILE_PATH", currentBook != null ? currentBook.getBookFilePath() : null);
                contentIntent.putExtra("CONTENT_FILE_PATH", AltelinCatalog.getinstance().getContentPath());
                contentIntent.putExtra("LAUNCH_FILE_PATH", filePath);
                contentIntent.putExtra("CONTENT_ID", logicalPath);
                contentIntent.putExtra("content_type", classType);
                contentIntent.putExtra("IS_PACKAGE", isPackage);
                contentIntent.putExtra("IS_FLASH", true);
            } else if(type.equals(FileType.ETX) ||filePath.endsWith(".etx")){
                // Quiz content gets both the resolved path and originalpath, which is the
                // unprefixed path or physical-entry src.
                if(classType.equalsIgnoreCase("assessment-quiz")){
                    contentIntent = new Intent(mContext,com.altelin.ignitor.QuizActivity.class);
                    contentIntent.putExtra("LOGICAL_PATH", logicalPath);
                    contentIntent.putExtra("PHYSICAL_PATH", filePath);
                    contentIntent.putExtra("DISPLAY_NAME", "");
                    contentIntent.putExtra("CONTENT_TYPE", classType);
                    contentIntent.putExtra("BOOK_FILE_PATH", currentBook != null ? currentBook.getBookFilePath() : null);
                    contentIntent.putExtra("BOOK_ID", bookId);
                    contentIntent.putExtra("GUID", "");
                    contentIntent.putExtra("IS_PACKAGE", isPackage);
                    contentIntent.putExtra("TARGET_ID", "");
                    contentIntent.putExtra("SRC", originalpath);
                }else{
                    contentIntent = new Intent(mContext, AssessmentApplicationActivity.class);
                    contentIntent.putExtra("CONTENT_ID", logicalPath);
                    // A null current book here can only mean a test-inbox launch, because other
                    // launches returned earlier. The else branch can therefore read the current
                    // book's id.
                    if(currentBook==null && isFromTestInbox){
                        contentIntent.putExtra("BOOK_ID", bookId);
                    }else
                    contentIntent.putExtra("BOOK_ID", AltelinCatalog.getinstance().getCurrentBook().getBookId());
                    contentIntent.putExtra("from_toc",true);
                    contentIntent.putExtra("HAS_PASSWORD",false);
                    contentIntent.putExtra("content_type", classType);
                    // Added last, so broadcast extras with the same keys, such as CONTENT_ID,
                    // BOOK_ID or HAS_PASSWORD, replace the values set above.
                    contentIntent.putExtras(extras);
                    contentIntent.setData(Uri.parse(filePath));
                }
            }

            // Null when no branch matched, e.g. type NONE with an unrecognised extension.
            if (contentIntent != null) {
                contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Sent before the start attempt, so usage is recorded even when no app can open
                // the file.
                startUsageRecording(filePath, logicalPath);
                try {
                    mContext.startActivity(contentIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "No application available", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(mContext, "No resources available", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(mContext, "Filepath does not exist.", Toast.LENGTH_SHORT).show();
        }
    }
}
