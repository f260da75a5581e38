/*
 * Covers DeviceUtils licence checks against rows in the book details provider, ZipUtils
 * extraction, and the FileUtils hashing and name helpers. licensedBook signs in a user and writes
 * that user's licence row. dropLicences removes, after each test, every row whose user id starts
 * with the ES-9 prefix both test users share. Licence dates are stored as seconds in strings while
 * the checks take milliseconds, hence the multiplications by 1000.
 */
package com.altelin.android.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.ignitor.application.Preferences;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Book licences, unpacking of downloaded archives and the file hashes that name key databases. */
@RunWith(RobolectricTestRunner.class)
public class LibUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One day in seconds, 86400, the unit the licence dates are stored in.
     */
    private static final long DAY = 24 * 60 * 60;

    /**
     * Runs after each test so licence rows do not carry over into other tests or reruns.
     */
    @After
    public void dropLicences() {
        RuntimeEnvironment.getApplication().getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI,
                "user_id LIKE ?", new String[] {"ES-9%"});
    }

    /**
     * Signs the user in through Preferences before inserting, so checks made with the returned
     * context run as the row's user.
     */
    private static Context licensedBook(String userId, String bookId, long start, long end, String status) {
        Context app = RuntimeEnvironment.getApplication();
        Preferences.getInstance(app).setAltelinId(userId);
        ContentValues row = new ContentValues();
        row.put("user_id", userId);
        row.put("book_id", bookId);
        // Dates are stored as decimal strings of seconds.
        row.put("start_date", "" + start);
        row.put("end_date", "" + end);
        row.put("book_status", status);
        app.getContentResolver().insert(BookDetailsContentProvider.CONTENT_URI, row);
        return app;
    }

    @Test
    public void aBookOpensOnlyWithinItsLicence() {
        // A fixed instant makes the licence boundaries exact.
        long now = 1_700_000_000L;
        Context app = licensedBook("ES-90042", "B7", now - 10 * DAY, now, "enabled");

        // The licence runs from now - 864000 to now, in seconds. At now*1000 ms the end itself
        // still counts as valid. One second later it has expired. Eleven days before now lies
        // before the start, so the licence is not yet activated.
        assertTrue(DeviceUtils.isLicenseValid(app, "B7", now * 1000).isLicenseStatus());
        LicenseInfo expired = DeviceUtils.isLicenseValid(app, "B7", (now + 1) * 1000);
        assertFalse(expired.isLicenseStatus());
        assertTrue(expired.getMessage().startsWith("Sorry, your license has been expired on "));
        LicenseInfo early = DeviceUtils.isLicenseValid(app, "B7", (now - 11 * DAY) * 1000);
        assertFalse(early.isLicenseStatus());
        assertTrue(early.getMessage().startsWith("Your license is not activated yet."));
        assertTrue(DeviceUtils.isValidBook(app, "B7"));
    }

    @Test
    public void withoutAnEnabledBookNoBookIsValid() {
        // With status disabled, the book is invalid whatever its dates.
        Context app = licensedBook("ES-90043", "B8", 0, 1, "disabled");

        assertFalse(DeviceUtils.isValidBook(app, "B8"));
    }

    @Test
    public void unzipExtractsTheArchiveAndSkipsEntriesLeavingIt() throws Exception {
        File zip = tmp.newFile("book.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("OEBPS/ch1.html"));
            out.write("<p>1</p>".getBytes(StandardCharsets.UTF_8));
            // This entry resolves to a sibling of the destination folder, and the test requires
            // that it is never written.
            out.putNextEntry(new ZipEntry("../outside.txt"));
            out.write("x".getBytes(StandardCharsets.UTF_8));
        }
        File dest = new File(tmp.getRoot(), "books/b1");

        // Extraction reports success even though the escaping entry was skipped.
        assertTrue(ZipUtils.unzip(zip.getPath(), dest.getPath()));

        assertEquals("<p>1</p>", FileUtils.getFileData(new File(dest, "OEBPS/ch1.html")).trim());
        assertFalse(new File(dest.getParentFile(), "outside.txt").exists());
        // A missing archive gives false rather than an exception.
        assertFalse(ZipUtils.unzip(new File(tmp.getRoot(), "none.zip").getPath(), dest.getPath()));
    }

    @Test
    public void md5IsTheZeroPaddedHexDigest() {
        // Standard MD5 vectors for "abc" and for empty input, each 32 lowercase hex characters;
        // the string and byte overloads are both covered.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FileUtils.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", FileUtils.md5(new byte[0]));
    }

    @Test
    public void aNameWithoutExtensionUnderADottedFolderIsItsWholeName() {
        // The dot in the package-style folder name is not taken as an extension, because the last
        // path segment has none.
        assertEquals("B1", FileUtils.getNameWithoutExtension("/data/data/com.schand.mystudygear/books/B1"));
    }
}
