/*
 * Shows the user's books in a grid and opens the chosen one in a PDF or EPUB reader screen.
 * onCreate wires the views and starts a background extraction of the bundled MathJax archive. It
 * then registers a listener with the catalog singleton. That listener refills the whole grid on
 * the UI thread whenever the catalog reports a change, and redraws single thumbnails as their
 * images arrive. Tapping a book, or the last-read label, picks the screen and start position from
 * entries in the "lastBookPrefs" preferences, some keyed by the book path and some global.
 * onDestroy removes the listener so the catalog stops calling back.
 */
package com.altelin.ignitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.constants.EConstants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.ignitorreader.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.ignitorreader.ignitorlite.BookIconInfo;
import com.altelin.ignitorreader.ignitorlite.BookThumbnailImageView;
import com.altelin.ignitorreader.ignitorlite.BooksListener;
import com.altelin.ignitorreader.ignitorlite.CatalogManager;
import com.altelin.ignitorreader.ignitorlite.ShelfGridViewAdapter;
import com.altelin.ignitorreader.ignitorlite.pdf.PDFReaderActivity;
import com.altelin.ignitorreader.ignitorlite.pdf.SearchResultsDialog;
import com.altelin.ignitorreader.ignitorlite.view.ReaderContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The Shelf Manager activity
 */

public class ShelfManagerActivity extends Activity {

    /**
     * Greeting label; it shows the user's name, or a no-books message, and is rewritten after each
     * catalog change.
     */
    private TextView welcomeNote;
    /**
     * Application context, set in onCreate; used for toasts and passed to writeFile.
     */
    private Context context;
    private TextView lastReadLoc;
    private TextView importBooks;
    /**
     * Backs the grid; its contents are replaced wholesale from the catalog's grid items on every
     * dataChanged.
     */
    private ShelfGridViewAdapter customGridAdapter;
    GridView gridView;
    private ZipInputStream zipinputstream;

    /**
     * Callback given to the catalog singleton at the end of onCreate and cleared in onDestroy.
     * Each method moves its view work onto the UI thread, through runOnUiThread or the thumbnail
     * view's post.
     */
    private BooksListener booksListener = new BooksListener() {
        @Override
        public void dataChanged() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Clear, refill and notify run together in one UI-thread step, so the grid
                    // never draws a half-filled list.
                    customGridAdapter.clear();
                    customGridAdapter.addAll(CatalogManager.getInstance().getGridItems());
                    customGridAdapter.notifyDataSetChanged();
                    // The greeting depends on the book count, so it is refreshed along with the
                    // grid.
                    updateWelcomeText();
                }
            });
        }

        @Override
        public void updateGridItemView(final BookIconInfo bookIconInfo) {

            // getPosition gives -1 for an item not in the adapter, and getChildAt returns null for
            // a negative index or one past the current children, so such items are skipped.
            int pos = customGridAdapter.getPosition(bookIconInfo);
            // getChildAt counts only the visible children, so the adapter position is shifted by
            // the first visible one; for example, item 12 with item 10 at the top is child 2.
            final BookThumbnailImageView iconImageView = (BookThumbnailImageView) gridView.getChildAt(pos - gridView.getFirstVisiblePosition());

            if (iconImageView != null) {
                iconImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        iconImageView.setImageBitmap(bookIconInfo.getImage());
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Extraction runs on its own thread, so the layout is shown without waiting for it.
        unzipMathJax();
        setContentView(R.layout.dynamic_books);
        context = getApplicationContext();

        welcomeNote = (TextView) findViewById(R.id.welcomeNote);
        importBooks = (TextView) findViewById(R.id.import_books);

        // Hide import for encrypted-only builds
        if (EConstants.BUILD_TYPE == EConstants.BuildType.ENCRYPTED_BOOKS_ONLY) {
            importBooks.setVisibility(View.GONE);
        }

        lastReadLoc = (TextView) findViewById(R.id.bshelf_lastview);

        // Sets the greeting before the catalog has reported any books; updateWelcomeText replaces
        // it after each change.
        setUserDisplayName();

        gridView = (GridView) findViewById(R.id.gridView1);

        importBooks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(context, "Scanning...",
                        Toast.LENGTH_SHORT).show();
                // The scan is handed this activity; a toast shows first because the call returns
                // before the scan result is shown.
                CatalogManager.getInstance().scanForUnencryptedBooks(ShelfManagerActivity.this);
            }
        });

        lastReadLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLastBook();
            }
        });

        // Applies the saved orientation, writing the default of 0 (sensor) on first run.
        setOrientation();

        // The adapter starts empty; in this class it is filled only through
        // booksListener.dataChanged.
        if (this.customGridAdapter == null)
            this.customGridAdapter = new ShelfGridViewAdapter(
                    this, R.layout.row_grid,
                    new ArrayList<BookIconInfo>()
            ) {
            };

        gridView.setAdapter(this.customGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                BookIconInfo item = (BookIconInfo) gridView.getItemAtPosition(position);
                String path = item.getBookPath();
                // Books that are not yet readable only show a toast, and nothing is opened.
                if (!item.isBookReadable()) {
                    Toast.makeText(context, "Preparing book  ", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (item.isPDFBook()) {
                    SharedPreferences pref = getSharedPreferences("lastBookPrefs", MODE_PRIVATE);
                    // The resume page is stored per book under the book path plus
                    // LAST_READ_PAGE_NUM; 0 means none was saved, and that case also opens at page
                    // 0.
                    int lastPageNum = pref.getInt(path.concat("LAST_READ_PAGE_NUM"), 0);
                    if (lastPageNum != 0) {
                        launchPdf(path, lastPageNum);
                    } else {
                        launchPdf(path);
                    }
                } else {
                    // Non-PDF books use the file name without its extension as the title.
                    String title = FileUtils.getNameWithoutExtension(path);
                    handleIntents(path, title);
                }
            }
        });
        // Registered last, after the adapter is attached, since dataChanged writes into that
        // adapter.
        CatalogManager.getInstance().setBookListner(booksListener);
    }

    /**
     * Extracts the bundled MathJax files on a background thread if they are not present yet.
     */

    private void unzipMathJax() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // A marker file is written only after a complete extraction, so a partly
                // extracted folder is extracted again.
                File doneMarker = new File("/data/data/com.schand.mystudygear//MathJax/.extracted");
                // The marker is created only when unzipMathJaxFiles returns true, so any failure
                // leaves no marker and the next onCreate extracts again.
                if (!doneMarker.exists() && unzipMathJaxFiles()) {
                    try {
                        // The folder may not exist yet if extraction created nothing there, and
                        // createNewFile needs it.
                        doneMarker.getParentFile().mkdirs();
                        doneMarker.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * To unzip MathJax files from assets folder to data/data/com.schand.mystudygear/MathJax/
     *
     * @requires a MathJax.zip file in to the assets folder
     */

    public boolean unzipMathJaxFiles() {
        try {
            byte[] buffer = new byte[1024];
            String fileName;

            // Entries are taken in archive order: directory entries become folders, and file
            // entries are copied through writeFile.
            zipinputstream = new ZipInputStream(getAssets().open("MathJax.zip"));

            ZipEntry zipentry = null;
            // getNextEntry positions the stream at that entry's data, which writeFile then reads
            // until the entry ends.
            while ((zipentry = zipinputstream.getNextEntry()) != null) {
                fileName = zipentry.getName();

                if (zipentry.isDirectory()) {
                    createDirectoryIfDoesntExist(zipentry.getName());
                } else {
                    try {
                        // Both Error and Exception are caught, so one bad file ends the whole
                        // extraction with false instead of ending the background thread.
                        writeFile(buffer, zipinputstream, fileName, context);
                    } catch (Error e) {
                        // zip is a field so that the zipinputstream can be closed in the finally block
                        e.printStackTrace();
                        zipinputstream.closeEntry();
                        zipinputstream.close();
                        return false;
                    } catch (Exception e) {
                        e.printStackTrace();
                        zipinputstream.closeEntry();
                        zipinputstream.close();
                        return false;
                    }
                }
                zipinputstream.closeEntry();
            }
            zipinputstream.close();
        } catch (Exception e1) {
            e1.printStackTrace();
            // A failure to open the asset or to read an entry header also returns false, so no
            // marker is written.
            return false;
        }
        finally {
            // Runs after every path, including the earlier closes; an IOException from these
            // repeated calls is only logged.
            try {
                if(zipinputstream!=null)
                zipinputstream.closeEntry();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if(zipinputstream!=null)
                zipinputstream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after every entry was handled.
        return true;
    }

    /**
     * Write an unzipped file to a given directory
     *
     * @param buffer   byte buffer used for copying
     * @param zip      stream positioned at the entry to write
     * @param fileName location to create the file
     * @throws FileNotFoundException
     */

    private void writeFile(byte[] buffer, ZipInputStream zip, String fileName, Context c) throws FileNotFoundException {
        // Copies the current entry to a fixed base path plus the entry name, creating missing
        // parent folders first. A failed open reaches the caller as FileNotFoundException; read
        // and write failures reach it as RuntimeException.
        int size;
        // The target is the base folder plus the raw entry name; for example, an entry
        // MathJax/x.js lands inside that folder's MathJax subfolder.
        String path = "/data/data/com.schand.mystudygear/" + fileName;
        File file = new File(path);
        File parentFile = file.getParentFile();
        // Parent folders are created here, because a file entry may come before its directory
        // entry or have none.
        if (!(parentFile.exists())) {
            parentFile.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(path);
        try {
            // read returns -1 at the end of the current entry, not the end of the archive, so the
            // loop copies exactly one entry.
            while ((size = zip.read(buffer, 0, buffer.length)) > -1) {

                try{
                    fos.write(buffer, 0, size);
                }catch (Exception e){
                    e.printStackTrace();
                    throw new RuntimeException(e);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                fos.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }finally {
                try{
                    fos.close();
                }catch (IOException e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Create folders in MathJax directory
     *
     * @param directoryName location to create the directory
     */

    private void createDirectoryIfDoesntExist(String directoryName) {
        // Directory entries are placed beneath the MathJax folder; mkdirs also creates any missing
        // parents.
        final String path = "/data/data/com.schand.mystudygear//MathJax/" + directoryName;
        File file = new File(path);
        if (!(file.isDirectory()))
            file.mkdirs();
    }

    /***
     * Update display name
     */

    private void setUserDisplayName() {
        // If the name is null or blank, the plain greeting set below stays.
        String userName = DeviceUtils.getUserName(context);
        String welcome = "  Welcome";
        welcomeNote.setText(welcome);

        if (userName == null || userName.trim().isEmpty()) {
            return;
        }

        // Capitalize the first letter of the name
        userName = userName.trim();
        // For example, " sam " trims to "sam" and shows "  Welcome Sam".
        welcome = welcome + " " + userName.substring(0, 1).toUpperCase() +
                userName.substring(1);

        welcomeNote.setText(welcome);
    }

    private void updateWelcomeText() {
        try {
            // A null or empty list shows the no-books text; the catch keeps a catalog failure from
            // escaping this UI-thread callback.
            if (CatalogManager.getInstance().getBooksList() == null ||
                    CatalogManager.getInstance().getBooksList().size() == 0)
                welcomeNote.setText("   No books available");
            else
                setUserDisplayName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setOrientation();
        // The catalog is asked for its books again each time the activity resumes.
        CatalogManager.getInstance().populateBooks();

        SearchResultsDialog.clearCache();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the listener stops the catalog from calling into this activity's views after it
        // is gone.
        CatalogManager.getInstance().setBookListner(null);
        super.onDestroy();
    }


    /**
     * The page goes in the pagenum extra; the one-argument overload passes 0.
     */
    private void launchPdf(String pdfFile, int pageIndex) {
        Intent pdfIntent = new Intent(this, PDFReaderActivity.class);
        pdfIntent.putExtra("bookpath", pdfFile);
        pdfIntent.putExtra("pagenum", pageIndex);
        startActivity(pdfIntent);
    }

    private void launchPdf(String pdfFile) {
        launchPdf(pdfFile,0);
    }

    private void handleIntents(String onlyPath, String prefix) {

        // The reader's shared book path is set before either screen is started.
        ReaderContext.getInstance().setBookPath(onlyPath);
        // the book opened from the shelf is the catalog's current book, named by its file
        AltelinCatalog.getinstance().setCurrentBook(new AltelinBook(this, prefix, prefix));

        SharedPreferences pref = getSharedPreferences("lastBookPrefs", MODE_PRIVATE);
        // The saved position is keyed by the book path plus OPEN_PAGE_REQUEST_DATA; when it is
        // absent, the value is the empty string.
        String pathEpub = pref.getString(onlyPath.concat("OPEN_PAGE_REQUEST_DATA"), "");

        // No saved reading position: open the table of contents,
        // otherwise resume at the last viewed page

        if (pathEpub == "") {
            Intent epubIntent = new Intent(getApplicationContext(), TOCActivity.class);
            epubIntent.putExtra("bookpath", onlyPath);
            epubIntent.putExtra("DIRECT_LAUNCH_FROM_SHELF", true);

            // If a contents screen is already in the task, these flags bring it forward instead of
            // adding another.
            epubIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(epubIntent);
        } else {
            // Passing the book path makes openLastReadEpub read that book's own keys.
            openLastReadEpub(pref, onlyPath);
        }


    }

    private void setOrientation() {

        SharedPreferences pref = getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);
        // Stored values, from the branches below: missing gives -1, 0 is sensor, 1 is landscape
        // and 2 is portrait.
        int orientation = pref.getInt("orientation", -1);
        if (orientation != -1) {
            if (orientation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            if (orientation == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                if (orientation == 2) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

        } else {
            // First run: stores 0 and uses the sensor.
            addOrientationToPreferences(0);
        }

    }

    private void addOrientationToPreferences(int orinetaion) {
        SharedPreferences.Editor editor = getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE).edit();
        editor.putInt("orientation", orinetaion);
        // commit writes the value synchronously before returning.
        editor.commit();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }


    private void openLastReadEpub(SharedPreferences pref, String path) {
        String bookPath;
        String openPageRequestData;
        String lastPageIdRef;
        String lastPageCfi;

        // An empty path comes from the last-read label and reads the global last-session keys; any
        // other path reads the keys prefixed by that book path.
        if (path == "") {
            bookPath = pref.getString("bookpath", null);
            openPageRequestData = pref.getString("openPageRequestData", "");
            lastPageIdRef = pref.getString("lastpageidref", "");
            lastPageCfi = pref.getString("lastpagecfi", "");

        } else {
            bookPath = path;
            openPageRequestData = pref.getString(bookPath.concat("OPEN_PAGE_REQUEST_DATA"), "");
            lastPageIdRef = pref.getString(bookPath.concat("LAST_PAGE_IDREF"), "");
            lastPageCfi = pref.getString(bookPath.concat("LAST_PAGE_CFI"), "");
        }

        Intent epubIntent = new Intent(this, WebViewActivity.class);

        // Opening needs a stored path whose file still exists and non-empty page data; for
        // example, a deleted book gives the "No book available" toast.
        if (null != bookPath && bookPath.length() > 0 && (new File(bookPath)).exists() &&
                null != openPageRequestData && openPageRequestData.length() > 0) {

            epubIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            epubIntent.putExtra("bookpath", bookPath);
            epubIntent.putExtra("openPageRequestData", openPageRequestData);
            epubIntent.putExtra("lastpageidref", lastPageIdRef);
            epubIntent.putExtra("lastpagecfi", lastPageCfi);
            startActivity(epubIntent);
        } else {
            Toast.makeText(context, "No book available", Toast.LENGTH_SHORT).show();
        }
    }

    private void openLastReadPdf(SharedPreferences pref) {
        String path = pref.getString("LastReadPdf", null);
        int pageNum = pref.getInt("LastReadPageNum", 0);
        launchPdf(path, pageNum);
    }


    private void openLastBook() {
        try {
            SharedPreferences pref = getSharedPreferences("lastBookPrefs", MODE_PRIVATE);
            // The type defaults to epub when nothing is saved; any value other than epub or pdf
            // opens nothing.
            String lastbook = pref.getString("LastReadBookType", "epub");

            if (lastbook.equals("epub")) {
                openLastReadEpub(pref, "");
            } else if (lastbook.equals("pdf")) {
                openLastReadPdf(pref);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Exit from activity hierarchy
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        }
        super.onBackPressed();
    }

}
