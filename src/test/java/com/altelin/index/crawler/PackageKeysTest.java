/*
 * Robolectric tests that build an unpacked package folder under the app's files directory and run
 * IndexCrawler over it. The folder holds a keys.db SQLite file with one key row and an info.json
 * listing sources. setUp clears the shared AssetManager field by reflection, sets the user id,
 * writes the folder, and calls clean first so earlier rows are gone; clean runs again after each
 * test. Each test crawls with the same INFO metadata, then reads the result back through NCISNew,
 * the content provider query in asset, or AssetManager.
 */
package com.altelin.index.crawler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import c3.e1.w0.NCISNew;

import com.altelin.Cursors;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.BooksOpenHelper;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

/**
 * A downloaded asset package entered in the books database as the execution service enters it: its
 * keys stored in keys_dynamic, where the reader finds each file's stored name, and its row in
 * content_dynamic, where a book package is then found.
 */
@RunWith(RobolectricTestRunner.class)
public class PackageKeysTest {

    /**
     * Metadata handed to the crawler; its book_id and target_guid are the keys that asset() reads
     * by and clean() deletes by.
     */
    private static final String INFO = "{\"book_id\":\"DATA-KB\",\"is_assessment\":\"false\",\"target_guid\":\"data-asset1\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    private File pkg;

    @Before
    public void setUp() throws Exception {
        // the shared asset manager keeps the application of the test that made it
        java.lang.reflect.Field shared = AssetManager.class.getDeclaredField("assetManager");
        shared.setAccessible(true);
        // The first argument is null because the field is static.
        shared.set(null, null);
        Preferences.getInstance(app).setAltelinId("ES-7077");
        pkg = new File(app.getFilesDir(), "data-pkg");
        pkg.mkdirs();
        // Runs before the folder is written as well, so rows an interrupted earlier run left under
        // the same path cannot satisfy the assertions.
        clean();
        SQLiteDatabase keys = SQLiteDatabase.openOrCreateDatabase(new File(pkg, "keys.db"), null);
        keys.execSQL("create table if not exists keys (source_file_path text, destination_file_path text, md5o text,"
                + " md5e text, mimetype text, fileSize integer, key blob)");
        // The file may already exist, so the table is created only if missing and then emptied,
        // leaving exactly the one row below.
        keys.execSQL("delete from keys");
        // The one key: source path video/intro.mp4 stored as a1.bin, which is the name the tests
        // expect back.
        keys.execSQL("insert into keys values ('video/intro.mp4', 'a1.bin', 'o1', 'e1', 'video/mp4', 2048, x'0102')");
        keys.close();
        // Lists the one source; the second test overwrites it with an empty src.
        write("[{\"src\":\"video/intro.mp4\"}]");
    }

    private void write(String json) throws Exception {
        FileWriter writer = new FileWriter(new File(pkg, "info.json"));
        writer.write(json);
        writer.close();
    }

    @After
    public void clean() throws Exception {
        BooksOpenHelper.getDatabaseInstance(app).getDatabase()
                .delete("keys_dynamic", "source_parent_file_path = ?", new String[] {pkg.getPath()});
        app.getContentResolver().delete(ContentDynamicContentProvider.CONTENT_URI, "book_id = ?", new String[] {"DATA-KB"});
    }

    /**
     * Reads one column of the DATA-KB / data-asset1 row through Cursors.one; the second test
     * expects null from it when no row was stored.
     */
    private String asset(String column) {
        return Cursors.one(app.getContentResolver().query(ContentDynamicContentProvider.CONTENT_URI, ContentDynamicContentProvider.projection,
                "book_id = ? and target_guid = ?", new String[] {"DATA-KB", "data-asset1"}, null), column);
    }

    @Test
    public void anAssetPackagesKeysAndRowAreStoredForTheReader() {
        new IndexCrawler(app).crawlOnlineAsset(false, true, pkg.getPath(), INFO);

        // The lookup spells the path VIDEO/intro.mp4 while the key was stored as video/intro.mp4,
        // and still expects a1.bin, so the path is matched without regard to case.
        assertEquals("a1.bin", NCISNew.getDynamicObfuscatedFilePath("VIDEO/intro.mp4", pkg.getPath(), app));
        assertEquals("video/intro.mp4", asset("src"));
        assertEquals("false", asset("is_content"));
    }

    @Test
    public void aPackageWithNoSourceGetsNoRowAndAnotherFoldersKeysAreNotItsOwn() throws Exception {
        // An empty src replaces the listed source before crawling.
        write("[{\"src\":\"\"}]");
        new IndexCrawler(app).crawlOnlineAsset(false, true, pkg.getPath(), INFO);

        assertNull(asset("src"));
        assertEquals("a1.bin", NCISNew.getDynamicObfuscatedFilePath("video/intro.mp4", pkg.getPath(), app));
        // The same source under the folder path with -other appended gives null, so keys are
        // matched by their parent folder as well as by source path.
        assertNull(NCISNew.getDynamicObfuscatedFilePath("video/intro.mp4", pkg.getPath() + "-other", app));
    }

    @Test
    public void aBookPackageIsFoundWhereItWasUnpacked() {
        new IndexCrawler(app).crawlPackageAsset(false, true, pkg.getPath(), INFO);

        // After crawlPackageAsset, the package path is registered under the info's target_guid.
        assertEquals(pkg.getPath(), AssetManager.getInstance().getBookPackageLocation("data-asset1"));
    }
}
